/*
 * Serializable album holder pairing a name with a photo list that callers fill directly through
 * getBitList.
 */
package com.quarora.widgetlib.media.photo.album;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册：名称和其中的照片
 */
public class AlbumIndexItem implements Serializable {

    private String name;
    private final List<AlbumPhotoItem> bitList = new ArrayList<>();

    public AlbumIndexItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so adding to it changes the album.
     */
    public List<AlbumPhotoItem> getBitList() {
        return bitList;
    }
}
