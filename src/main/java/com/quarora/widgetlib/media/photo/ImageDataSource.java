/*
 * Queries the external images table of the media store once, inside the constructor, newest first.
 * When a path text is given, only files whose path contains it are read. Each row with a path
 * becomes an image item that goes into the overall list and into a folder for its parent
 * directory. When any image is found, a combined folder holding all of them is put first. The
 * folder list is stored in the picker singleton and handed to the listener before the constructor
 * returns.
 */
package com.quarora.widgetlib.media.photo;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.quarora.widgetlib.media.photo.bean.ImageFolder;
import com.quarora.widgetlib.media.photo.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从媒体库读出图片（path 不为空时只读该目录），按所在文件夹分组；第一组“全部图片”包含所有图片，
 * 结果存入 ImagePicker 并交给监听
 */
public class ImageDataSource {

    /**
     * The column order here fixes the cursor indexes 0 to 4 read below.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED};

    public interface OnImagesLoadedListener {
        void onImagesLoaded(List<ImageFolder> imageFolders);
    }

    public ImageDataSource(Activity activity, String path, OnImagesLoadedListener listener) {
        // A null path means no filter. Otherwise a LIKE matches the text anywhere in the file
        // path; for example, Camera becomes %Camera%.
        String selection = path == null ? null : MediaStore.Images.Media.DATA + " like ?";
        String[] args = path == null ? null : new String[]{"%" + path + "%"};
        ArrayList<ImageFolder> folders = new ArrayList<>();
        ArrayList<ImageItem> allImages = new ArrayList<>();
        // The query runs on the calling thread. A null cursor leaves both lists empty.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.name = cursor.getString(0);
                item.path = cursor.getString(1);
                item.size = cursor.getLong(2);
                item.mimeType = cursor.getString(3);
                item.addTime = cursor.getLong(4);
                // Rows without a file path are skipped entirely and counted in no folder.
                if (item.path == null) {
                    continue;
                }
                allImages.add(item);
                File parent = new File(item.path).getParentFile();
                ImageFolder folder = new ImageFolder();
                folder.name = parent == null ? "" : parent.getName();
                folder.path = parent == null ? "" : parent.getAbsolutePath();
                // The lookup compares a freshly built folder through ImageFolder.equals. On a hit,
                // the existing folder and its image list are used instead.
                int index = folders.indexOf(folder);
                if (index < 0) {
                    // Only a newly added folder gets a list, so images collect in the folder first
                    // seen for their directory.
                    folder.images = new ArrayList<>();
                    folders.add(folder);
                } else {
                    folder = folders.get(index);
                }
                folder.images.add(item);
            }
            cursor.close();
        }
        // No combined folder is added when nothing was found, so an empty result is an empty list.
        if (!allImages.isEmpty()) {
            ImageFolder all = new ImageFolder();
            all.name = "\u5168\u90E8\u56FE\u7247";
            all.path = "/";
            all.images = allImages;
            // Inserted at index 0 after the loop, so the per-directory folders keep their
            // first-seen order behind it.
            folders.add(0, all);
        }
        // Stored before the listener is called, so the listener can already read the folders from
        // the picker.
        ImagePicker.getInstance().setImageFolders(folders);
        listener.onImagesLoaded(folders);
    }
}
