/*
 * Base adapter for lists with one layout: each row inflates layoutId into a
 * BaseRecyclerViewHolder, and the subclass's convert fills it from mData. The list given to the
 * constructor is kept rather than copied, so caller and adapter share it. The editing methods
 * change it in place and then call notifyDataSetChanged.
 */
package com.quarora.widgetlib.xrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的列表 adapter：每项用 layoutId 的布局，由 convert 填充
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    protected Context mContext;
    protected List<T> mData;
    protected int layoutId;
    protected LayoutInflater mInflater;
    protected BaseRecyclerViewAdapter.OnRecyclerItemClickListener<T> onClickListener;
    protected BaseRecyclerViewAdapter.OnItemLongClickLitener<T> onItemLongClickLitener;

    public BaseRecyclerViewAdapter(Context context, int layoutId, List<T> data) {
        this.mContext = context;
        this.layoutId = layoutId;
        // A null list is replaced by an empty one, so mData is never null.
        this.mData = data == null ? new ArrayList<T>() : data;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, parent only supplies layout params; RecyclerView adds the row
        // itself.
        return new BaseRecyclerViewHolder(mInflater.inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        convert(holder, mData.get(position), position);
    }

    protected abstract void convert(BaseRecyclerViewHolder holder, T item, int position);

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

    /**
     * 用新数据替换全部数据
     */
    public void refreshList(List<T> list) {
        // Passing mData itself skips the clear, which would empty the list before it could be
        // copied back. A null list simply empties the data.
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
        // The list is redrawn even when nothing was added.
        notifyDataSetChanged();
    }

    public void clearList() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // An index outside 0 to size - 1 throws from List.remove before any notification is sent.
        mData.remove(position);
        notifyDataSetChanged();
    }

    public void setOnRecyclerItemClickListener(BaseRecyclerViewAdapter.OnRecyclerItemClickListener<T> listener) {
        this.onClickListener = listener;
    }

    public void setOnItemLongClickLitener(BaseRecyclerViewAdapter.OnItemLongClickLitener<T> listener) {
        this.onItemLongClickLitener = listener;
    }

    /**
     * 点击某项（由子类在 convert 里触发）
     */
    public interface OnRecyclerItemClickListener<T> {
        void OnItemClick(T item, int position);
    }

    /**
     * 长按某项（由子类在 convert 里触发）
     */
    public interface OnItemLongClickLitener<T> {
        void onItemLongClick(View view, T item);
    }
}
