/*
 * A BaseAdapter whose rows can use different layouts. Subclasses register pairs of type and layout
 * with addItemType, say which type each position uses through getItemMultiViewType, and fill rows
 * in bindView. getView reuses a recycled view only when the type stored in its holder equals the
 * row's type; otherwise it inflates the registered layout. getItemViewType maps each type to its
 * index among the registered keys, so ListView keeps a separate recycling pool per type.
 */
package com.quarora.widgetlib.common.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView / GridView 的多布局 adapter：addItemType 登记每种类型的布局（类型从 0 起），
 * getItemMultiViewType 给出每项的类型，bindView 填充
 */
public abstract class BaseViewMultiITypeCommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData;
    protected LayoutInflater mInflater;
    /**
     * Maps each registered type to its layout resource; SparseIntArray keeps the keys in ascending
     * order.
     */
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseViewMultiITypeCommonAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.mData = data == null ? new ArrayList<T>() : data;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Call this before the adapter is set on a list, because ListView reads getViewTypeCount when
     * the adapter is set.
     */
    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    protected abstract int getItemMultiViewType(int position);

    protected abstract void bindView(BaseViewHolder holder, T item, int position);

    @Override
    public int getViewTypeCount() {
        // Returns at least 1, as BaseAdapter requires, even when no types are registered.
        return Math.max(1, layouts.size());
    }

    /**
     * BaseAdapter 要求类型在 0 到 getViewTypeCount()-1 之间，所以返回登记顺序
     */
    @Override
    public int getItemViewType(int position) {
        // With types 10 and 20 registered, they get indexes 0 and 1. An unregistered type gives a
        // negative index, which is clamped to 0.
        return Math.max(0, layouts.indexOfKey(getItemMultiViewType(position)));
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemMultiViewType(position);
        BaseViewHolder holder;
        // Compares the raw type stored by the holder, not the index returned by getItemViewType.
        if (convertView == null || ((BaseViewHolder) convertView.getTag()).getItemViewType() != type) {
            holder = new BaseViewHolder(mInflater.inflate(layouts.get(type), parent, false), type);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        bindView(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public List<T> getData() {
        return mData;
    }

    public void refreshList(List<T> list) {
        // Passing the adapter's own list skips the clear that would empty it before copying;
        // passing null just clears the list.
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

    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }
}
