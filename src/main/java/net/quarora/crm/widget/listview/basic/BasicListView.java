/*
 * Hooks a list view's pull-to-refresh, footer and header scroll events to an adapter, but only for
 * the behaviours that adapter enables. Only a BasicAdapter is inspected, and each enabled feature
 * registers that same adapter as its listener.
 */
package net.quarora.crm.widget.listview.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import net.quarora.crm.widget.ScrollRefreshListView;

public class BasicListView extends ScrollRefreshListView {

    public BasicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private BasicAdapter mAdapter;

    @Override
    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter is still shown, but it gets no listeners here and footLoadingAble is
        // left as it was.
        if (adapter instanceof BasicAdapter) {
            mAdapter = (BasicAdapter) adapter;
            if (mAdapter.isRefreshAble()) {
                setOnRefreshListener(mAdapter);
            }
            if (mAdapter.isScrollFootAble()) {
                setOnScrollFootListener(mAdapter);
            } else {
                // With footer scrolling off, no foot listener is registered and the inherited
                // footLoadingAble flag is cleared instead.
                footLoadingAble = false;
            }
            if (mAdapter.isScrollHeadAble()) {
                setOnScrollHeadListener(mAdapter);
            }
        }
    }

}
