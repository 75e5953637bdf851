/*
 * Caches child-view lookups for one row view and records its layout type. The constructor stores
 * the holder in the view's tag so adapters can get it back from a recycled view.
 */
package com.quarora.widgetlib.common.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * ListView / GridView 的 ViewHolder，保存在 convertView 的 tag 里
 */
public class BaseViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private final int itemViewType;

    public BaseViewHolder(View convertView) {
        this(convertView, 0);
    }

    public BaseViewHolder(View convertView, int itemViewType) {
        this.convertView = convertView;
        this.itemViewType = itemViewType;
        convertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // Each id is looked up with findViewById once, and later calls use the SparseArray. A
        // missing id caches null and is searched for again next time.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // This cast is unchecked: if the caller's type does not match the view, a
        // ClassCastException occurs at the caller's assignment.
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getItemViewType() {
        return itemViewType;
    }
}
