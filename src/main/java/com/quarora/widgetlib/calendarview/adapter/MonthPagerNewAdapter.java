/*
 * Month pages for the looping pager, each a CalendarPagerView drawn from the MonthDataModel stored
 * under its position string in a map the caller supplies. The first page created shares its
 * RecycledViewPool with every later page. A tap on a greyed day of the previous or next month
 * marks that day in the neighbouring month's model, redraws the attached neighbour page and
 * scrolls the pager to it. Selection and scroll-stop events report the current month's model to an
 * optional listener.
 */
package com.quarora.widgetlib.calendarview.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quarora.widgetlib.calendarview.CalendarPagerView;
import com.quarora.widgetlib.calendarview.CalendarViewBase;
import com.quarora.widgetlib.calendarview.OnDayItemClicklistener;
import com.quarora.widgetlib.calendarview.model.MonthDataModel;
import com.quarora.widgetlib.calendarview.model.WorkDayDataModel;
import com.quarora.widgetlib.calendarview.view.WeekDayBar;

import java.util.Map;

/**
 * desc: 月份滑动适配器
 */

public class MonthPagerNewAdapter extends LoopVPNewAdapter<CalendarPagerView> {
    /**
     * Shared with the caller and keyed by pager position as a string; getItemView and refreshView
     * read it without a null check, so each position that is instantiated needs an entry.
     */
    private Map<String, MonthDataModel> monthDataCacheMap;

    private OnCalendarMonthScrollListener monthScrollListener;

    private OnDayItemClicklistener onDayItemClicklistener;
    private RecyclerView.RecycledViewPool recycledViewPool;

    public MonthPagerNewAdapter(Context context, Map<String, MonthDataModel> monthDataCacheMap, ViewPager viewPager) {
        super(context, viewPager);
        this.monthDataCacheMap = monthDataCacheMap;
    }

    @Override
    protected CalendarPagerView getItemView(int position) {
        MonthDataModel model = monthDataCacheMap.get(position + "");
        // Pages are built as MonthType, which makes QuaroraCalendarAdapter size the cells by row.
        CalendarPagerView calendarPagerView = new CalendarPagerView(mContext, CalendarViewBase.CalendarType.MonthType);
        calendarPagerView.initView(model.getMonthDayDatas());

        // The first page's pool is handed to every later page, so day cells are recycled across
        // months. Its cap for view type 1, the only type QuaroraCalendarAdapter reports, is one full
        // grid: weekday count times fixed rows.
        if (recycledViewPool == null) {
            recycledViewPool = calendarPagerView.getPool();
            recycledViewPool.setMaxRecycledViews(1, WeekDayBar.weekDayDatas.length * CalendarViewBase.Config_FixedRow);
        } else {
            calendarPagerView.setPool(recycledViewPool);
        }

        calendarPagerView.setOnDayItemClicklistener(new OnDayItemClicklistener() {
            @Override
            public void onDayItemClick(View v, WorkDayDataModel model, int position) {
                // Works from the pager's current item, not from the click's position argument,
                // which is the cell index inside the page.
                int currPostion = mViewPager.getCurrentItem();
                switch (model.getDayType()) {
                    // E.g. current item 10 and a last-month day: the code switches to page 9,
                    // marks the day in model 9, redraws page 9 and animates to it. The redraw
                    // relies on page 9 being in viewMapCaches, which the offscreen limit of 1
                    // keeps true for adjacent pages.
                    case LASTMONTH:
                        currPostion--;
                        monthDataCacheMap.get(currPostion + "").updateSelectedStatus(model.getDayNum());
                        viewMapCaches.get(currPostion + "").refreshView(monthDataCacheMap.get(currPostion + "").getMonthDayDatas());
                        mViewPager.setCurrentItem(currPostion, true);
                        break;
                    case NEXTMONTH:
                        currPostion++;
                        monthDataCacheMap.get(currPostion + "").updateSelectedStatus(model.getDayNum());
                        viewMapCaches.get(currPostion + "").refreshView(monthDataCacheMap.get(currPostion + "").getMonthDayDatas());
                        mViewPager.setCurrentItem(currPostion, true);
                        break;
                    // A day of this month only updates the model; this branch does not redraw a
                    // page or change page.
                    default:
                        monthDataCacheMap.get(currPostion + "").updateSelectedStatus(model.getDayNum());
                        break;
                }

                // The outside listener runs after the model update and gets the unchanged cell
                // position.
                if (onDayItemClicklistener != null) {
                    onDayItemClicklistener.onDayItemClick(v, model, position);
                }
            }
        });
        return calendarPagerView;
    }

    @Override
    protected void refreshView(CalendarPagerView calendarPagerView, int position) {
        calendarPagerView.refreshView(monthDataCacheMap.get(position + "").getMonthDayDatas());
    }

    public void refresh(int position) {
        // A detached position has no view, so the call then does nothing.
        if (viewMapCaches.get(position + "") != null) {
            viewMapCaches.get(position + "").refreshView(monthDataCacheMap.get(position + "").getMonthDayDatas());
        }
    }

    /**
     * Redraws each attached page that has a month model, whatever the argument.
     */
    public void refreshAll(int currentPosition) {
        for (String key : viewMapCaches.keySet()) {
            MonthDataModel dataModel = monthDataCacheMap.get(key);
            if (dataModel != null) {
                viewMapCaches.get(key).refreshView(dataModel.getMonthDayDatas());
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Passes the model of the pager's current item, which is null if the map has no entry for
        // it.
        if (monthScrollListener != null) {
            monthScrollListener.onMonthSelected(monthDataCacheMap.get(mViewPager.getCurrentItem() + ""));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only IDLE reports, once a drag or animation has settled, so the listener gets the month
        // the pager came to rest on; onPageSelected can fire earlier, while the scroll is still
        // settling.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                if (monthScrollListener != null) {
                    monthScrollListener.onMonthScrollStop(monthDataCacheMap.get(mViewPager.getCurrentItem() + ""));
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
        }
    }

    /**
     * Callbacks from this adapter: onMonthSelected on selection and onMonthScrollStop once
     * scrolling goes idle.
     */
    public interface OnCalendarMonthScrollListener {
        void onMonthSelected(MonthDataModel monthDataCache);

        void onMonthScrollStop(MonthDataModel monthDataCache);
    }

    /**
     * 设置月份选择监听器
     */
    public void setOnMonthScrollListener(OnCalendarMonthScrollListener monthScrollListener) {
        this.monthScrollListener = monthScrollListener;
    }

    public void setOnDayItemClicklistener(OnDayItemClicklistener onDayItemClicklistener) {
        this.onDayItemClicklistener = onDayItemClicklistener;
    }

}
