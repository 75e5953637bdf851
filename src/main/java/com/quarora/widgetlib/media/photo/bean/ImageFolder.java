/*
 * Holds a folder's name, path and image list, and counts two folders as equal when both path and
 * name match, ignoring case.
 */
package com.quarora.widgetlib.media.photo.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageFolder implements Serializable {

    public String name;         //当前文件夹的名字
    public String path;         //当前文件夹的路径
    public ArrayList<ImageItem> images;   //当前文件夹下所有图片的集合


    //路径和名称都相同（忽略大小写）即认为是同一个文件夹
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        try {
            ImageFolder other = (ImageFolder) o;
            return this.path.equalsIgnoreCase(other.path) && this.name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Reached only when the cast fails, so o is not this object and the identity check in
        // Object.equals returns false.
        return super.equals(o);
    }
}
