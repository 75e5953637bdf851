/*
 * Week pages for the looping pager, each a CalendarPagerView of type WeekType drawn from the
 * WeekDataModel stored under its position string. The first page created shares its
 * RecycledViewPool with the later ones, as the month adapter does. A day tap marks the selection
 * in the current week's model by cell index and never changes page. Selection and scroll-stop
 * events report both the week's model and the pager position.
 */
package com.quarora.widgetlib.calendarview.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.quarora.widgetlib.calendarview.CalendarPagerView;
import com.quarora.widgetlib.calendarview.CalendarViewBase;
import com.quarora.widgetlib.calendarview.OnDayItemClicklistener;
import com.quarora.widgetlib.calendarview.model.WeekDataModel;
import com.quarora.widgetlib.calendarview.model.WorkDayDataModel;
import com.quarora.widgetlib.calendarview.view.WeekDayBar;

import java.util.Map;

/**
 * desc: 周滑动适配器
 */

public class WeekPagerNewAdapter extends LoopVPNewAdapter<CalendarPagerView> {
    private OnCalendarWeekScrollListener weekScrollListener;
    /**
     * Keyed by pager position as a string; getItemView and refreshView expect an entry for each
     * position that is instantiated.
     */
    private Map<String, WeekDataModel> weekDataCacheMap;
    private OnDayItemClicklistener onDayItemClicklistener;
    private RecyclerView.RecycledViewPool recycledViewPool;

    public WeekPagerNewAdapter(Context mContext, Map<String, WeekDataModel> weekDataCacheMap, ViewPager viewPager) {
        super(mContext, viewPager);
        this.weekDataCacheMap = weekDataCacheMap;
    }

    @Override
    protected CalendarPagerView getItemView(int position) {

        CalendarPagerView calendarPagerView = new CalendarPagerView(mContext, CalendarViewBase.CalendarType.WeekType);
        // A missing entry for this position fails here, because the model is read without a null
        // check.
        calendarPagerView.initView(weekDataCacheMap.get(position + "").getWeekDayDatas());

        // Only the first page creates the pool, and later pages adopt it; the cap applies to view
        // type 1, the only type QuaroraCalendarAdapter uses, and is one full grid of cells.
        if (recycledViewPool == null) {
            recycledViewPool = calendarPagerView.getPool();
            recycledViewPool.setMaxRecycledViews(1, WeekDayBar.weekDayDatas.length * CalendarViewBase.Config_FixedRow);
        } else {
            calendarPagerView.setPool(recycledViewPool);
        }

        calendarPagerView.setOnDayItemClicklistener(new OnDayItemClicklistener() {
            @Override
            public void onDayItemClick(View v, WorkDayDataModel model, int position) {
                // Passes the cell index within the week, where the month adapter passes the day
                // number, and it always uses the pager's current week.
                weekDataCacheMap.get(mViewPager.getCurrentItem() + "").updateSelectedStatus(position);
                Log.d("mytest", "-----WeekPagerNewAdapter onPageSelected  position : " + mViewPager.getCurrentItem());
                // Runs after the model update, with the same cell index.
                if (onDayItemClicklistener != null) {
                    onDayItemClicklistener.onDayItemClick(v, model, position);
                }
            }
        });

        return calendarPagerView;
    }

    /**
     * Redraws each attached page that has a week model, whatever the argument.
     */
    public void refreshAll(int currentPosition) {
        for (String key : viewMapCaches.keySet()) {
            WeekDataModel dataModel = weekDataCacheMap.get(key);
            if (dataModel != null) {
                viewMapCaches.get(key).refreshView(dataModel.getWeekDayDatas());
            }
        }
    }

    /**
     * Redraws every attached page that has a model, exactly as refreshAll does.
     */
    public void refresh(int position) {
        for (String key : viewMapCaches.keySet()) {
            WeekDataModel dataModel = weekDataCacheMap.get(key);
            if (dataModel != null) {
                viewMapCaches.get(key).refreshView(dataModel.getWeekDayDatas());
            }
        }
    }

    @Override
    protected void refreshView(CalendarPagerView calendarPagerView, int position) {
        calendarPagerView.refreshView(weekDataCacheMap.get(position + "").getWeekDayDatas());
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        if (weekScrollListener != null) {
            // Reports the current item's model together with that item's index; the model is null
            // if the map lacks that entry.
            weekScrollListener.onWeekSelected(weekDataCacheMap.get(mViewPager.getCurrentItem() + ""), mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only IDLE reports, so the listener hears once the pager has settled on a week;
        // onPageSelected may fire earlier, during settling.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                if (weekScrollListener != null) {
                    weekScrollListener.onWeekScrollStop(weekDataCacheMap.get(mViewPager.getCurrentItem() + ""), mViewPager.getCurrentItem());
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
        }
    }

    /**
     * Callbacks from this adapter: both receive the week's model and its pager position.
     */
    public interface OnCalendarWeekScrollListener {
        void onWeekSelected(WeekDataModel weekCache, int position);

        void onWeekScrollStop(WeekDataModel weekCache, int position);
    }

    /**
     * 设置周选择监听器
     */
    public void setOnCalendarWeekScrollListener(OnCalendarWeekScrollListener weekScrollListener) {
        this.weekScrollListener = weekScrollListener;
    }

    /**
     * 设置Item点击监听器
     */
    public void setOnDayItemClicklistener(OnDayItemClicklistener onDayItemClicklistener) {
        this.onDayItemClicklistener = onDayItemClicklistener;
    }


}
