/*
 * A BaseAdapter that uses one row layout. getView inflates layoutId only when the list has no view
 * to recycle; otherwise it takes the BaseViewHolder stored in the recycled view's tag. It then
 * calls convert to fill the row. The data list is used directly and is changed in place by
 * refreshList, addList, clearAll and remove, each followed by notifyDataSetChanged.
 */
package com.quarora.widgetlib.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView / GridView 的单一布局 adapter：每项用 layoutId 的布局，由 convert 填充
 */
public abstract class BaseViewCommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData;
    protected int layoutId;
    protected LayoutInflater mInflater;

    public BaseViewCommonAdapter(Context context, int layoutId, List<T> data) {
        this.mContext = context;
        this.layoutId = layoutId;
        // A null list becomes a new empty ArrayList; a given list is kept as it is, so it must
        // support clear and add.
        this.mData = data == null ? new ArrayList<T>() : data;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with items when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        if (convertView == null) {
            // The BaseViewHolder constructor stores itself in the view's tag, which the else
            // branch relies on.
            holder = new BaseViewHolder(mInflater.inflate(layoutId, parent, false));
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    protected abstract void convert(BaseViewHolder holder, T item, int position);

    public List<T> getData() {
        return mData;
    }

    public void refreshList(List<T> list) {
        // Passing the adapter's own list skips the clear, which would otherwise empty the source
        // before copying; passing null just clears the list.
        if (list != mData) {
            mData.clear();
            if (list != null) {
                mData.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    public void addList(List<T> list) {
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearAll() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        mData.remove(position);
        notifyDataSetChanged();
    }
}
