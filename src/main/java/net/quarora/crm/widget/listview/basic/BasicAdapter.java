package net.quarora.crm.widget.listview.basic;

import android.widget.BaseAdapter;

import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.ScrollRefreshListView;

/**
 * Adapter that also serves its BasicListView's refresh, foot and head loading. A subclass turns on
 * what it supports through the is...Able methods and overrides the matching callbacks.
 */
public abstract class BasicAdapter extends BaseAdapter implements CustomListView.OnRefreshListener,
        ScrollRefreshListView.OnScrollFootListener, ScrollRefreshListView.OnScrollHeadListener {

    public boolean isRefreshAble() {
        return false;
    }

    public boolean isScrollFootAble() {
        return false;
    }

    public boolean isScrollHeadAble() {
        return false;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public boolean loadFromLocal() {
        return false;
    }

    @Override
    public boolean loadFromService() {
        return false;
    }

    @Override
    public void onScrollHead() {
    }
}
