/*
 * A single shared picker state: the mode and limit, the loaded folders, the current folder index
 * and the selected images. Selection changes go through addSelectedImageItem and
 * removeSelectedImageItem. Each one updates the list and then notifies every registered listener
 * with the position, the item and whether it was added. The limit is held here for callers to
 * read.
 */
package com.quarora.widgetlib.media.photo;

import com.quarora.widgetlib.media.photo.bean.ImageFolder;
import com.quarora.widgetlib.media.photo.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图的共享状态：单选/多选、上限、图片文件夹、已选图片，选中变化时通知监听者
 */
public class ImagePicker {

    /**
     * Created lazily on the first getInstance call. Its state stays until clear is called.
     */
    private static ImagePicker instance;

    /**
     * Defaults to multi-select with up to 9 images.
     */
    private boolean multiMode = true;
    private int selectLimit = 9;
    private List<ImageFolder> imageFolders;
    private int currentImageFolderPosition = 0;
    /**
     * Keeps the order of selection. Adding through addSelectedImageItem never creates duplicates.
     */
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private final List<OnImageSelectedListener> listeners = new ArrayList<>();

    public interface OnImageSelectedListener {
        void onImageSelected(int position, ImageItem item, boolean isAdd);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the other methods are
     * not synchronized.
     */
    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public List<ImageFolder> getImageFolders() {
        return imageFolders;
    }

    public void setImageFolders(List<ImageFolder> imageFolders) {
        this.imageFolders = imageFolders;
    }

    public int getCurrentImageFolderPosition() {
        return currentImageFolderPosition;
    }

    public void setCurrentImageFolderPosition(int position) {
        this.currentImageFolderPosition = position;
    }

    /**
     * Returns the live list, so changes made through it send no notifications.
     */
    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public int getSelectImageCount() {
        return selectedImages.size();
    }

    public boolean isSelect(ImageItem item) {
        // Membership depends on ImageItem.equals.
        return selectedImages.contains(item);
    }

    /**
     * 单选模式下新选一张会替换原来的
     */
    public void addSelectedImageItem(int position, ImageItem item) {
        if (!multiMode) {
            // Single mode clears the list first, so the new image replaces the previous one, and
            // the replaced image gets no removal notice.
            selectedImages.clear();
        }
        if (!selectedImages.contains(item)) {
            selectedImages.add(item);
        }
        // Listeners are notified even when the item was already selected.
        notifyImageSelectedChanged(position, item, true);
    }

    public void removeSelectedImageItem(int position, ImageItem item) {
        // Listeners are notified even if the item was not in the list.
        selectedImages.remove(item);
        notifyImageSelectedChanged(position, item, false);
    }

    /**
     * 已选图片全部标为原图 / 非原图
     */
    public void setSelectImageItemsOrigin(boolean isOrigin) {
        for (ImageItem item : selectedImages) {
            // Stored as 1 or 0 on each selected item. Images selected later are not marked.
            item.isOrigin = isOrigin ? 1 : 0;
        }
    }

    public void addOnImageSelectedListener(OnImageSelectedListener listener) {
        // Registering the same listener twice has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnImageSelectedListener(OnImageSelectedListener listener) {
        listeners.remove(listener);
    }

    /**
     * 清空已选图片和文件夹
     */
    public void clear() {
        // Listeners, the mode and the limit are kept through clear.
        selectedImages.clear();
        imageFolders = null;
        currentImageFolderPosition = 0;
    }

    private void notifyImageSelectedChanged(int position, ImageItem item, boolean isAdd) {
        // Iterates over a copy, so a listener may unregister itself during the callback.
        for (OnImageSelectedListener listener : new ArrayList<>(listeners)) {
            listener.onImageSelected(position, item, isAdd);
        }
    }
}
