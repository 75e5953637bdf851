/*
 * Serializable photo record with a display name, file path and a selection flag.
 * AlbumIndexActivity sets the flag for preselected photos. Equality stays by object identity.
 */
package com.quarora.widgetlib.media.photo.album;

import java.io.Serializable;

/**
 * 相册里的一张照片：名称、路径、是否选中
 */
public class AlbumPhotoItem implements Serializable {

    private String name;
    private String path;
    private boolean select;

    public AlbumPhotoItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
