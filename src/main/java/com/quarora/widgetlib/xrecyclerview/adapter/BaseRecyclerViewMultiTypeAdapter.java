/*
 * Base adapter for lists with several layouts: the subclass registers a layout per view type with
 * addItemType, reports each position's type through getItemMultiViewType, and fills rows in
 * bindView. The data list is shared with the caller and edited in place, and each edit is followed
 * by notifyDataSetChanged.
 */
package com.quarora.widgetlib.xrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 多布局的列表 adapter：addItemType 登记每种类型的布局，getItemMultiViewType 给出每项的类型，bindView 填充
 */
public abstract class BaseRecyclerViewMultiTypeAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    protected Context mContext;
    protected List<T> mData;
    protected LayoutInflater mInflater;
    protected BaseRecyclerViewAdapter.OnRecyclerItemClickListener<T> onClickListener;
    protected BaseRecyclerViewAdapter.OnItemLongClickLitener<T> onItemLongClickLitener;
    /**
     * Maps each view type to a layout resource id.
     */
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseRecyclerViewMultiTypeAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.mData = data == null ? new ArrayList<T>() : data;
        this.mInflater = LayoutInflater.from(context);
    }

    protected void addItemType(int type, int layoutResId) {
        // Registering the same type again replaces its layout.
        layouts.put(type, layoutResId);
    }

    protected abstract int getItemMultiViewType(int position);

    protected abstract void bindView(BaseRecyclerViewHolder holder, T item, int position);

    @Override
    public int getItemViewType(int position) {
        return getItemMultiViewType(position);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 stands for a type never passed to addItemType; such a type fails here with
        // IllegalStateException.
        int layout = layouts.get(viewType, -1);
        if (layout == -1) {
            throw new IllegalStateException("no layout for view type " + viewType);
        }
        return new BaseRecyclerViewHolder(mInflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        // Positions are data indices: under XRecyclerView, the wrapper has already subtracted the
        // header count.
        bindView(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public List<T> getData() {
        return mData;
    }

    public void refreshList(List<T> list) {
        // Passing mData itself skips the clear, which would empty the list before it could be
        // copied back; a null list leaves the data empty.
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

    public void clearList() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // An out-of-range index throws before any notification is sent.
        mData.remove(position);
        notifyDataSetChanged();
    }

    public void setOnRecyclerItemClickListener(BaseRecyclerViewAdapter.OnRecyclerItemClickListener<T> listener) {
        this.onClickListener = listener;
    }

    public void setOnItemLongClickLitener(BaseRecyclerViewAdapter.OnItemLongClickLitener<T> listener) {
        this.onItemLongClickLitener = listener;
    }
}
