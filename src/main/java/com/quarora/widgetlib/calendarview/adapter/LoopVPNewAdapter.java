/*
 * A ViewPager adapter that reuses page views, for subclasses that supply views of type V. The
 * constructor installs it as the pager's adapter and as its page-change listener. instantiateItem
 * takes a parked view and rebinds it through refreshView, and calls getItemView only when none is
 * parked. destroyItem detaches a page and parks it for reuse. viewMapCaches always holds the views
 * attached at that moment, keyed by position, so subclasses can reach live pages.
 */
package com.quarora.widgetlib.calendarview.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.quarora.widgetlib.calendarview.CalendarViewBase;

/**
 * desc: ViewPager无限循环适配器
 */

public abstract class LoopVPNewAdapter<V extends View> extends PagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Detached views waiting for reuse: destroyItem fills it and instantiateItem drains it from
     * the front.
     */
    private List<V> viewcaches;
    /**
     * Attached pages keyed by their position as a decimal string, e.g. position 12 becomes "12";
     * subclasses look pages up with the same form of key.
     */
    protected Map<String, V> viewMapCaches;
    protected Context mContext;// 上下文
    /**
     * Set only by onPageSelected, so it stays 0 until the first selection event even if the pager
     * starts elsewhere.
     */
    protected int currentPosition = 0;//当前页
    protected ViewPager mViewPager;

    public LoopVPNewAdapter(Context mContext, ViewPager viewPager) {
        this.mContext = mContext;
        viewcaches = new ArrayList<V>();
        viewMapCaches = new HashMap<String, V>();
        mViewPager = viewPager;
        mViewPager.setAdapter(this);
        // With a limit of 1 the pager keeps the current page and one neighbour on each side, so
        // viewMapCaches normally holds about three entries.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(this);
    }

    protected abstract V getItemView(int position);

    protected abstract void refreshView(V v, int position);

    @Override
    public int getCount() {
        // The page count is a shared config constant and does not depend on how much data the
        // subclasses hold, so every position the pager creates needs an entry in their data maps.
        return CalendarViewBase.Config_ViewpagerMaxCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        V view = null;
        // getItemView runs only while nothing is parked, so after the first few pages every new
        // position is a reused view rebound by refreshView.
        if (viewcaches.size() > 0) {
            view = viewcaches.remove(0);
            refreshView(view, position);
        } else {
            view = getItemView(position);
        }
        container.addView(view);
        // Overwrites any earlier entry for the same position.
        viewMapCaches.put(position + "", view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view=(View)object;
        // The view is removed from the container before it is parked, so it has no parent when
        // instantiateItem adds it again.
        container.removeView(view);
        viewcaches.add((V) view);
        viewMapCaches.remove(position + "");

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
