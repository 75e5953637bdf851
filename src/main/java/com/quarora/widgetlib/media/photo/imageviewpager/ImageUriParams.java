/*
 * Serializable wrapper around a copy of an image list, with null turned into an empty list. get
 * returns the held list itself, so changes made through it stay in this object.
 */
package com.quarora.widgetlib.media.photo.imageviewpager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通过 Intent 传给 ImageViewPagerActivity 的图片列表
 */
public class ImageUriParams implements Serializable {

    private final ArrayList<ImageUri> uris;

    public ImageUriParams(List<ImageUri> uris) {
        this.uris = uris == null ? new ArrayList<ImageUri>() : new ArrayList<>(uris);
    }

    public List<ImageUri> get() {
        return uris;
    }
}
