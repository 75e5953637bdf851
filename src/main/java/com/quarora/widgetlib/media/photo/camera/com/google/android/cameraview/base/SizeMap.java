/*
 * Groups sizes by reduced aspect ratio in a TreeMap ordered by ratio value; each group is a
 * TreeSet ordered by area.
 */
package com.quarora.widgetlib.media.photo.camera.com.google.android.cameraview.base;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 按宽高比分组的尺寸
 */
public class SizeMap {

    private final TreeMap<AspectRatio, SortedSet<Size>> mRatios = new TreeMap<>();

    /**
     * 加入一个尺寸；已有同样的尺寸时返回 false
     */
    public boolean add(Size size) {
        // Scans for an existing matching ratio. After 1920x1080 has created 16:9, adding 1280x720
        // lands in that set, and the set's add result is returned, false for a repeat.
        for (AspectRatio ratio : mRatios.keySet()) {
            if (ratio.matches(size)) {
                return mRatios.get(ratio).add(size);
            }
        }
        SortedSet<Size> sizes = new TreeSet<>();
        sizes.add(size);
        mRatios.put(AspectRatio.of(size.getWidth(), size.getHeight()), sizes);
        return true;
    }

    public void remove(AspectRatio ratio) {
        mRatios.remove(ratio);
    }

    public Set<AspectRatio> ratios() {
        // Returns the TreeMap's live key view, in ascending ratio order.
        return mRatios.keySet();
    }

    public SortedSet<Size> sizes(AspectRatio ratio) {
        // Null when no size of that ratio was added.
        return mRatios.get(ratio);
    }

    public void clear() {
        mRatios.clear();
    }

    public boolean isEmpty() {
        return mRatios.isEmpty();
    }
}
