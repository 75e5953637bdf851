/*
 * Serializable image record whose equality and hash depend only on path, compared without regard
 * to case, so it can serve as a key in hash-based collections.
 */
package com.quarora.widgetlib.media.photo.bean;

import java.io.Serializable;

/**
 * 一张图片：名称、路径、是否原图（1 为原图）；路径相同即为同一张
 */
public class ImageItem implements Serializable {

    public String name;
    public String path;
    public long size;
    public String mimeType;
    public long addTime;
    public int isOrigin;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageItem)) {
            return false;
        }
        ImageItem other = (ImageItem) o;
        // An item with a null path equals no other item, only the same instance matched above.
        return path != null && path.equalsIgnoreCase(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}
