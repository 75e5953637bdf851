/*
 * Adds pull-to-refresh, load-more at the bottom, extra header views and an empty view to
 * RecyclerView. setAdapter wraps the caller's adapter in WrapAdapter, which orders the rows as the
 * refresh header at position 0, then the header views, the data rows and, while load-more is on,
 * one footer row. mDataObserver forwards the caller's change notifications, shifted by the header
 * count. Touch events move the refresh header and call onRefresh on release, and an idle scroll
 * that reveals the footer calls onLoadMore. The caller ends each round with refreshComplete,
 * loadMoreComplete or setNoMore, and each of these resets isLoadingData and the footer.
 */
package com.quarora.widgetlib.xrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持下拉刷新、滑到底部加载更多、头部视图与空视图的 RecyclerView
 */
public class XRecyclerView extends RecyclerView {

    /**
     * View types of the rows this class adds itself. Header views take types from
     * HEADER_INIT_INDEX upward, one per header, so the second header view gets 10003. Data types
     * pass through unchanged, so a data type equal to one of these values would be treated as an
     * added row.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int HEADER_INIT_INDEX = 10002;
    /**
     * Finger travel is divided by this before it moves the refresh header: a 90 px drag moves the
     * header 30 px.
     */
    private static final float DRAG_RATE = 3;

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * True from the moment onLoadMore is called until loadMoreComplete or setNoMore runs; while it
     * is true, no second load-more starts.
     */
    private boolean isLoadingData = false;
    /**
     * Set by setNoMore(true). It blocks load-more until refresh, a pull release, refreshComplete
     * or setNoMore(false) clears it.
     */
    private boolean isNoMore = false;
    private ArrowRefreshHeader mRefreshHeader;
    private LoadingMoreFooter mFootView;
    private final List<View> mHeaderViews = new ArrayList<>();
    private WrapAdapter mWrapAdapter;
    private Adapter mAdapter;
    private LoadingListener mLoadingListener;
    private View mEmptyView;
    /**
     * Raw Y of the previous touch event; -1 means there is no baseline yet.
     */
    private float mLastY = -1;
    private int refreshProgressStyle;
    private int loadingMoreProgressStyle;
    /**
     * Index into mHeaderViews of the header watched for FixedListener; -1 turns the check off.
     */
    private int mFixItem = -1;
    /**
     * Last state reported to FixedListener, so each listener method fires only when the state
     * changes.
     */
    private boolean fixed = false;
    private FixedListener mFixedListener;

    /**
     * Shifts each position by getHeadersCount(). With two header views, an insert at data position
     * 0 is reported to the wrapper at position 3.
     */
    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyDataSetChanged();
            }
            // Full changes, inserts and removals can switch the list between empty and non-empty,
            // so they recheck the empty view; range changes and moves do not.
            checkEmpty();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mWrapAdapter.notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeInserted(positionStart + getHeadersCount(), itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeRemoved(positionStart + getHeadersCount(), itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mWrapAdapter.notifyItemMoved(fromPosition + getHeadersCount(), toPosition + getHeadersCount());
        }
    };

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 第 mFixItem 个头部视图滑出顶部 / 回到顶部时通知
     */
    public interface FixedListener {
        void onScrollFixItem();

        void onLeaveFixItem();
    }

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both views are created once and reused by every holder the wrapper builds for them.
        mRefreshHeader = new ArrowRefreshHeader(context);
        mFootView = new LoadingMoreFooter(context);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    /**
     * Turning load-more off also puts the footer into its hidden complete state. The wrapper is
     * refreshed because the footer row is counted only while load-more is on.
     */
    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            mFootView.setState(LoadingMoreFooter.STATE_COMPLETE);
        }
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public boolean isLoadingMoreEnabled() {
        return loadingMoreEnabled;
    }

    public void setRefreshProgressStyle(int style) {
        refreshProgressStyle = style;
    }

    public void setLoadingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
    }

    public void setRefreshHeaderStyle(int style) {
        mRefreshHeader.setStyle(style);
    }

    public void setRefreshDetail(String normal, String release, String refreshing, String done, boolean showTime) {
        mRefreshHeader.setRefreshDetail(normal, release, refreshing, done, showTime);
    }

    public void setFootViewText(String loading, String noMore) {
        mFootView.setText(loading, noMore);
    }

    /**
     * 聊天列表：没有更多时不显示提示
     */
    public void setIsChatXRecyclerView(boolean isChat) {
        // Only sets the footer's flag, which applies from the footer's next state change.
        mFootView.setHideNoMore(isChat);
    }

    public ArrowRefreshHeader getRefreshHeader() {
        return mRefreshHeader;
    }

    public LoadingMoreFooter getFootView() {
        return mFootView;
    }

    /**
     * Header views show in the order they were added. The wrapper is refreshed because every data
     * row shifts down by one position.
     */
    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
        checkEmpty();
    }

    /**
     * Counts header views from 0, as indices into mHeaderViews, not as adapter positions.
     */
    public void setmFixItem(int fixItem) {
        mFixItem = fixItem;
    }

    public void setFixedListener(FixedListener listener) {
        mFixedListener = listener;
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        checkEmpty();
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * 空视图在列表没有数据时显示（有头部视图时列表仍显示）
     */
    private void checkEmpty() {
        // Does nothing until both an empty view and an adapter are set. The count comes from the
        // caller's adapter, so the refresh header, header views and footer never count as data.
        if (mEmptyView == null || mAdapter == null) {
            return;
        }
        boolean empty = mAdapter.getItemCount() == 0;
        mEmptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty && mHeaderViews.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * 显示刷新中并通知 onRefresh
     */
    public void refresh() {
        // Without a listener nothing happens, not even a change to the header state.
        if (mLoadingListener == null) {
            return;
        }
        // With pull-to-refresh off, the header is left alone and only the listener is called.
        if (pullRefreshEnabled) {
            mRefreshHeader.setState(ArrowRefreshHeader.STATE_REFRESHING);
            scrollToPosition(0);
        }
        // A refresh starts the list over, so load-more is allowed again.
        isNoMore = false;
        mLoadingListener.onRefresh();
    }

    public boolean isRefreshing() {
        return mRefreshHeader.getState() == ArrowRefreshHeader.STATE_REFRESHING;
    }

    public void refreshComplete() {
        refreshComplete("");
    }

    /**
     * 刷新结束，time 为显示的刷新时间
     */
    public void refreshComplete(String time) {
        mRefreshHeader.refreshComplete(time);
        // Also clears isLoadingData and isNoMore and hides the footer, which ends any load-more
        // round started before the refresh.
        setNoMore(false);
    }

    public boolean isLoadingData() {
        return isLoadingData;
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        // The footer shows no-more only if setNoMore(true) was called during the round; otherwise
        // it hides.
        mFootView.setState(isNoMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    public boolean isNoMore() {
        return isNoMore;
    }

    /**
     * 没有更多数据：不再触发加载更多
     */
    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        mFootView.setState(noMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    /**
     * Header views plus the refresh header, which always takes position 0, even when
     * pull-to-refresh is off.
     */
    private int getHeadersCount() {
        return mHeaderViews.size() + 1;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaches the observer from the previous adapter, so that adapter's changes no longer
        // reach the new wrapper.
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mAdapter = adapter;
        // A null adapter clears both the wrapper and the caller's adapter.
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        checkEmpty();
    }

    /**
     * 返回使用者设置的原始 adapter
     */
    @Override
    public Adapter getAdapter() {
        // RecyclerView itself was given the WrapAdapter through super.setAdapter; callers get
        // their own adapter back.
        return mAdapter;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more starts only when scrolling stops and no load, refresh or no-more state blocks
        // it. Checking loadingMoreEnabled also ensures the footer row exists.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || !loadingMoreEnabled
                || isNoMore || isRefreshing()) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // Needs a LinearLayoutManager, or a GridLayoutManager, which extends it, to find the last
        // visible position.
        if (!(layoutManager instanceof LinearLayoutManager) || mWrapAdapter == null) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // Fires when the footer, the last row, is visible and at least one data row exists. With
        // no header views and three data rows the count is 1 + 3 + 1 = 5, which is more than 2,
        // and the last visible position must reach 4.
        if (layoutManager.getChildCount() > 0 && lastVisible >= mWrapAdapter.getItemCount() - 1
                && mWrapAdapter.getItemCount() > getHeadersCount() + 1) {
            // Set before the listener runs, so further idle scrolls during the load do nothing.
            isLoadingData = true;
            mFootView.setState(LoadingMoreFooter.STATE_LOADING);
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (mFixedListener == null || mFixItem < 0 || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // Adapter position of the watched header: position 0 is the refresh header, so header view
        // 0 sits at position 1.
        int position = mFixItem + 1;
        int first = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        View view = getLayoutManager().findViewByPosition(position);
        // Counts as pinned once the header has scrolled past the top, or while it is the first
        // visible row with its top at or above the list's top edge.
        boolean nowFixed = first > position || (first == position && view != null && view.getTop() <= 0);
        if (nowFixed != fixed) {
            fixed = nowFixed;
            if (fixed) {
                mFixedListener.onScrollFixItem();
            } else {
                mFixedListener.onLeaveFixItem();
            }
        }
    }

    /**
     * The refresh header has a parent only while its row is attached to the list, that is, while
     * the list shows its top.
     */
    private boolean isOnTop() {
        return mRefreshHeader.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event after a reset sets the baseline. This covers a gesture whose ACTION_DOWN
        // was never seen.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // At the top of the list, each move passes a third of the drag to the header.
                // While the header is visible the event is not handed to RecyclerView, so the list
                // does not scroll under the pulled header.
                if (isOnTop() && pullRefreshEnabled && mLoadingListener != null && !isRefreshing()) {
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    if (mRefreshHeader.getVisibleHeight() > 0) {
                        return false;
                    }
                }
                break;
            // UP, CANCEL and any other action end the gesture. The baseline is cleared, and if
            // releaseAction returns true the listener is asked to refresh.
            default:
                mLastY = -1;
                if (isOnTop() && pullRefreshEnabled && mLoadingListener != null && !isRefreshing()) {
                    if (mRefreshHeader.releaseAction()) {
                        isNoMore = false;
                        mLoadingListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 包住使用者的 adapter：0 为刷新头部，然后是头部视图、数据项，最后是加载更多尾部
     */
    private class WrapAdapter extends Adapter<ViewHolder> {

        /**
         * The caller's adapter; the positions handed to it are wrapped positions minus
         * getHeadersCount().
         */
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        /**
         * True for the refresh header and for every header view.
         */
        boolean isHeader(int position) {
            return position < getHeadersCount();
        }

        boolean isFooter(int position) {
            // With load-more off there is no footer, so no position matches.
            return loadingMoreEnabled && position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            // Example: two header views, five data rows and load-more on give 3 + 5 + 1 = 9 rows,
            // with data at positions 3 to 7 and the footer at 8.
            return getHeadersCount() + adapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (isHeader(position)) {
                // Position 1 gives type 10002, which maps to the first header view.
                return HEADER_INIT_INDEX + position - 1;
            }
            if (isFooter(position)) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(position - getHeadersCount());
        }

        @Override
        public long getItemId(int position) {
            if (isHeader(position) || isFooter(position)) {
                // Added rows have no stable id.
                return NO_ID;
            }
            return adapter.getItemId(position - getHeadersCount());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleViewHolder(mRefreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(mFootView);
            }
            if (viewType >= HEADER_INIT_INDEX && viewType < HEADER_INIT_INDEX + mHeaderViews.size()) {
                return new SimpleViewHolder(mHeaderViews.get(viewType - HEADER_INIT_INDEX));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Added rows are complete views and need no binding.
            if (isHeader(position) || isFooter(position)) {
                return;
            }
            adapter.onBindViewHolder(holder, position - getHeadersCount());
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            // Header and footer rows span the whole width of a grid. The lookup is installed only
            // here, when the wrapper is attached, so a GridLayoutManager set after setAdapter gets
            // none.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isHeader(position) || isFooter(position) ? gridManager.getSpanCount() : 1;
                    }
                });
            }
        }
    }

    /**
     * The same header and footer views are wrapped again whenever a new holder is needed. A View
     * can have only one parent, so it is first removed from its previous one.
     */
    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
            if (itemView.getParent() != null) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
            // Views without layout params get full width and content height.
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * 数据项之间的分割线：height 为高度（像素）；hasHead 为第一项上方也画一条；onlyHead 为只在第一项上方画
     */
    public static class DivItemDecoration extends ItemDecoration {

        /**
         * Gap size in pixels, used both as the item offset and as the height of the painted strip.
         */
        private final int height;
        private final boolean hasHead;
        private final boolean onlyHead;
        private final Paint paint = new Paint();

        public DivItemDecoration(Context context, int height, boolean hasHead) {
            this(context, height, hasHead, false);
        }

        public DivItemDecoration(Context context, int height, boolean hasHead, boolean onlyHead) {
            this.height = height;
            this.hasHead = hasHead;
            this.onlyHead = onlyHead;
            paint.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
        }

        /**
         * Outside XRecyclerView every child counts as a data row. Inside it, header rows, the
         * footer and a child with no adapter position (-1) are skipped.
         */
        private boolean isItem(RecyclerView parent, View view) {
            if (!(parent instanceof XRecyclerView)) {
                return true;
            }
            XRecyclerView xrv = (XRecyclerView) parent;
            int position = parent.getChildAdapterPosition(view);
            return position >= xrv.getHeadersCount() && xrv.mWrapAdapter != null && !xrv.mWrapAdapter.isFooter(position);
        }

        private boolean isFirstItem(RecyclerView parent, View view) {
            // The first data row sits at getHeadersCount() in an XRecyclerView and at 0 otherwise.
            int first = parent instanceof XRecyclerView ? ((XRecyclerView) parent).getHeadersCount() : 0;
            return parent.getChildAdapterPosition(view) == first;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            if (!isItem(parent, view)) {
                return;
            }
            boolean first = isFirstItem(parent, view);
            // Example with height 2 and hasHead: the first row gets 2 above and 2 below, and later
            // rows get 0 above and 2 below. With onlyHead, the first row gets 2 above and no row
            // gets anything below.
            outRect.top = first && (hasHead || onlyHead) ? height : 0;
            outRect.bottom = onlyHead ? 0 : height;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (!isItem(parent, child)) {
                    continue;
                }
                if (isFirstItem(parent, child) && (hasHead || onlyHead)) {
                    // Paints into the gap that getItemOffsets left, using the child's own edges.
                    c.drawRect(child.getLeft(), child.getTop() - height, child.getRight(), child.getTop(), paint);
                }
                if (!onlyHead) {
                    c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
                }
            }
        }
    }
}
