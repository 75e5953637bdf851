/*
 * Tests XRecyclerView's refresh header, load-more footer and empty view against a string adapter,
 * counting onRefresh and onLoadMore calls in two fields. Refresh is driven through refresh and
 * refreshComplete. Load more is driven by calling onScrollStateChanged with the idle state after
 * layout, as a finished scroll would. JUnit makes a new instance for each test, so the counters
 * start at zero.
 */
package com.quarora.widgetlib.xrecyclerview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pull to refresh, load more at the end, "no more" and the empty view of the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class XRecyclerViewTest {

    private Context context;
    private XRecyclerView list;
    private TextAdapter adapter;
    private int refreshes;
    private int loads;

    /**
     * Binds each string into text1 of the platform's one-line item layout.
     */
    static class TextAdapter extends BaseRecyclerViewAdapter<String> {
        TextAdapter(Context context, List<String> data) {
            super(context, android.R.layout.simple_list_item_1, data);
        }

        @Override
        protected void convert(BaseRecyclerViewHolder holder, String item, int position) {
            ((TextView) holder.getView(android.R.id.text1)).setText(item);
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        list = new XRecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new TextAdapter(context, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
    }

    /**
     * Robolectric does not lay views out on its own. Tests call this at 480 by 800 before any
     * check that needs item views or the end of the list.
     */
    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void refreshShowsTheHeaderUntilCompleteAndAsksOnce() {
        // refresh calls onRefresh at once and leaves the header refreshing with a height above
        // zero.
        list.refresh();
        assertEquals(1, refreshes);
        assertTrue(list.isRefreshing());
        assertEquals(ArrowRefreshHeader.STATE_REFRESHING, list.getRefreshHeader().getState());
        assertTrue(list.getRefreshHeader().getVisibleHeight() > 0);

        // The header turns done at once but returns to normal only after a delay.
        list.refreshComplete("2024-03-05 09:00");
        assertEquals(ArrowRefreshHeader.STATE_DONE, list.getRefreshHeader().getState());
        // Advancing the main looper's clock by a second runs that delayed reset, which collapses
        // the header and ends refreshing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ArrowRefreshHeader.STATE_NORMAL, list.getRefreshHeader().getState());
        assertEquals(0, list.getRefreshHeader().getVisibleHeight());
        assertFalse(list.isRefreshing());
    }

    @Test
    public void reachingTheEndLoadsMoreOnceUntilComplete() {
        // Three one-line rows fit in 800 pixels, so after layout the end of the list is in view.
        adapter.refreshList(Arrays.asList("a", "b", "c"));
        layout();
        // An idle state with the end in view asks for more once and puts the footer into loading.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, loads);
        assertTrue(list.isLoadingData());
        assertEquals(LoadingMoreFooter.STATE_LOADING, list.getFootView().getState());

        // A second idle while loading asks nothing more.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, loads);

        // Completing clears the loading flag, so the next idle state asks again and the count
        // reaches 2.
        list.loadMoreComplete();
        assertFalse(list.isLoadingData());
        assertEquals(LoadingMoreFooter.STATE_COMPLETE, list.getFootView().getState());
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(2, loads);
    }

    @Test
    public void noMoreAndDisabledLoadingStopLoadMoreUntilARefresh() {
        adapter.refreshList(Arrays.asList("a", "b"));
        layout();
        // No more puts the footer into its no-more state, and an idle at the end then asks
        // nothing.
        list.setNoMore(true);
        assertEquals(LoadingMoreFooter.STATE_NOMORE, list.getFootView().getState());
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(0, loads);

        // A refresh cycle resets the no-more flag, even with an empty time text.
        list.refresh();
        list.refreshComplete("");
        assertFalse(list.isNoMore());

        // With loading more disabled, even a fresh layout and idle state ask nothing.
        list.setLoadingMoreEnabled(false);
        layout();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(0, loads);
    }

    @Test
    public void dataItemsFollowTheHeadersAndTheEmptyViewFollowsTheData() {
        TextView header = new TextView(context);
        list.addHeaderView(header);
        TextView empty = new TextView(context);
        list.setEmptyView(empty);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // New data hides the empty view at once, before any layout.
        adapter.refreshList(Arrays.asList("a", "b"));
        assertEquals(View.GONE, empty.getVisibility());
        layout();
        // Position 0 is the refresh header, 1 the added header, then the data.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(2);
        assertTrue(first instanceof BaseRecyclerViewHolder);
        assertEquals("a", ((TextView) ((BaseRecyclerViewHolder) first).getView(android.R.id.text1)).getText().toString());
        // The added header keeps its own view at position 1, and getAdapter answers the adapter
        // that was set.
        assertSame(header, list.findViewHolderForAdapterPosition(1).itemView);
        assertSame(adapter, list.getAdapter());

        adapter.clearList();
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
