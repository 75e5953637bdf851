/*
 * Serializable description of one previewable image. It holds a server URL that setUploadUrl can
 * replace later, an optional local path, a free-form type string and an origin flag. The shorter
 * constructors leave type null and origin false.
 */
package com.quarora.widgetlib.media.photo.imageviewpager;

import java.io.Serializable;

/**
 * 一张可预览的图片：服务器地址、本地路径（有则优先显示本地）、来源类型（Uri_Camera / Uri_Album）、是否原图
 */
public class ImageUri implements Serializable {

    private String uploadUrl;
    private String localPath;
    /**
     * Any string or null; nothing here checks it.
     */
    private String type;
    private boolean origin;

    public ImageUri(String uploadUrl, String localPath) {
        this(uploadUrl, localPath, null, false);
    }

    public ImageUri(String uploadUrl, String localPath, String type) {
        this(uploadUrl, localPath, type, false);
    }

    public ImageUri(String uploadUrl, String localPath, String type, boolean origin) {
        this.uploadUrl = uploadUrl;
        this.localPath = localPath;
        this.type = type;
        this.origin = origin;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getType() {
        return type;
    }

    public boolean isOrigin() {
        return origin;
    }
}
