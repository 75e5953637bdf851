/*
 * Week pager that caches WeekDataModel pages keyed by the decimal string of their pager position
 * and shows the starting week at position 600, half of Config_ViewpagerMaxCount, so it can page
 * both ways. On each page selection it trims the cache to nearby weeks and reloads around the
 * selected day before telling dayChangeListener. refresh moves to a given day, reusing a cached
 * week that holds it or else clearing the cache and rebuilding it around position 600. refreshData
 * only redraws, and the view's height is a single row.
 */
package com.quarora.widgetlib.calendarview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.quarora.widgetlib.calendarview.adapter.WeekPagerNewAdapter;
import com.quarora.widgetlib.calendarview.adapter.QuaroraCalendarAdapter;
import com.quarora.widgetlib.calendarview.model.WeekDataModel;
import com.quarora.widgetlib.calendarview.model.WorkDayDataModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WeekCalendarView extends CalendarViewBase {

    /**
     * Keys are pager positions as strings; eviction parses them with Integer.valueOf.
     */
    private Map<String, WeekDataModel> weekDataCacheMap;
    private WeekPagerNewAdapter weekPagerNewAdapter;

    public WeekCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from the base constructor, so a field initializer here would overwrite the cache
     * built in it.
     */
    public void initView() {
        super.initView();
        initWeekPager(this);
    }
    /**
     * 初始化 周日历 ViewPager
     */
    private void initWeekPager(final ViewPager viewPager) {
        weekDataCacheMap = new HashMap<>();
        // 装载周视图数据，当前周位于ViewPager的中间位置
        CalendarUtils.getWeekPagerData(dateInfoNow[1], dateInfoNow[2], dateInfoNow[3], Config_ViewpagerMaxCount / 2, weekDataCacheMap);

        weekPagerNewAdapter = new WeekPagerNewAdapter(getContext(), weekDataCacheMap, viewPager);
        weekPagerNewAdapter.setOnCalendarWeekScrollListener(new WeekPagerNewAdapter.OnCalendarWeekScrollListener() {

            @Override
            public void onWeekSelected(WeekDataModel weekDataModelNow, int position) {
                Log.d("mytest","-----WeekPagerNewAdapter onWeekSelected :  "
                        + " , position : " + position);
                lastSelectedDay = weekDataModelNow.getLastSelectedWeekDay(); // weekDataModelNow的选中日期

                // Past 13 entries, weeks more than 6 positions from the selected page are dropped,
                // leaving at most 13: with position 600, key 593 goes and 606 stays; distance is
                // measured in pager positions, not dates.
                if (weekDataCacheMap.size() > 13) { // 当前保存的weekData超过13个，开始淘汰
                    Iterator<Map.Entry<String, WeekDataModel>> iterator = weekDataCacheMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, WeekDataModel> entry = iterator.next();
                        Integer key = Integer.valueOf(entry.getKey());
                        if (Math.abs(key - position) > 6) { // 超过6个星期的数据，舍弃
                            iterator.remove();
                        }
                    }
                }
                // Reloading after eviction refills the neighbours of the selected page.
                CalendarUtils.getWeekPagerData(lastSelectedDay.getYear(), lastSelectedDay.getMonth(), lastSelectedDay.getDayNum(),
                        position, weekDataCacheMap);

                if (dayChangeListener != null) {
                    dayChangeListener.onDayChange(lastSelectedDay, false);
                }
            }

            @Override
            public void onWeekScrollStop(WeekDataModel weekDataModelNow, int position) {
                Log.d("mytest","-----onWeekScrollStop:  "
                        + " , position : " + position);
                // A stop re-reads the selection and reports it as final without loading data.
                lastSelectedDay = weekDataModelNow.getLastSelectedWeekDay();
                if (dayChangeListener != null) {
                    dayChangeListener.onDayChange(lastSelectedDay, true);
                }
            }

        });
        weekPagerNewAdapter.setOnDayItemClicklistener(new OnDayItemClicklistener() {
            @Override
            public void onDayItemClick(View view, WorkDayDataModel workDayDataModelNow, int dayOfWeek) {
                lastSelectedDay = workDayDataModelNow;
                if(dayChangeListener!=null){
                    dayChangeListener.onDayChange(lastSelectedDay, true);
                }
            }
        });

        // viewPager 使用 int 做为索引值
        lastSelectedDay = weekDataCacheMap.get(Config_ViewpagerMaxCount / 2+"").getLastSelectedWeekDay();
        viewPager.setCurrentItem(Config_ViewpagerMaxCount / 2);
    }

    public Map<String, WeekDataModel> getWeekDataCacheMap() {
        return weekDataCacheMap;
    }
    /**
     * Looks up the cached page holding the day; -1 means none, and then only notifyDataSetChanged
     * runs; no data is added or removed.
     */
    public void refreshData(WorkDayDataModel lastSelectedDay){
        int position = CalendarUtils.getWeekDataFormCache(lastSelectedDay, weekDataCacheMap);
        weekPagerNewAdapter.notifyDataSetChanged();
        if(position == -1){
            return;
        }
        Log.e("mytest","---------------> 仅刷新数据显示，不做数据的增删 周日历: " + position + " , "+lastSelectedDay.getDateFormatString());
        setCurrentItem(position);
        weekPagerNewAdapter.refreshAll(position);
    }

    @Override
    public void refresh(WorkDayDataModel lastSelectedDay) {
        // 日历视图刷新数据
        if(weekDataCacheMap.size()>0 && this.lastSelectedDay.getYear() == lastSelectedDay.getYear() && this.lastSelectedDay.getMonth() == lastSelectedDay.getMonth() && this.lastSelectedDay.getDayNum() == lastSelectedDay.getDayNum()){
            return;
        }
        int position = CalendarUtils.getWeekDataFormCache(lastSelectedDay, weekDataCacheMap);
        if(position != -1){
            // A cached week first marks the day as selected, then its neighbours are reloaded at
            // the same position.
            weekDataCacheMap.get(""+position).updateSelectedStatusByDayNum(lastSelectedDay.getDayNum());
            Log.d("mytest"," 月日历更新周日历数据  周日历数据存在 : " + position);
            CalendarUtils.getWeekPagerData(lastSelectedDay.getYear(), lastSelectedDay.getMonth(), lastSelectedDay.getDayNum(), position, weekDataCacheMap);
            weekPagerNewAdapter.notifyDataSetChanged();

            setCurrentItem(position);
            weekPagerNewAdapter.refresh(position);
            // Read back after the refresh so the field holds the cache's selected day for that
            // week.
            this.lastSelectedDay = weekDataCacheMap.get(""+position).getLastSelectedWeekDay();
        }else{
            Log.d("mytest"," 月日历更新周日历数据  周日历数据不存在 : " + position);
            // With no cached week the cache is rebuilt from scratch around position 600, so
            // positions from before this call no longer match their old weeks.
            weekDataCacheMap.clear();
            CalendarUtils.getWeekPagerData(lastSelectedDay.getYear(), lastSelectedDay.getMonth(), lastSelectedDay.getDayNum(), Config_ViewpagerMaxCount / 2, weekDataCacheMap);
            weekPagerNewAdapter.notifyDataSetChanged();

            setCurrentItem(Config_ViewpagerMaxCount / 2);
            Log.d("mytest","--------->周日历数据更新 ：" +" position = " + Config_ViewpagerMaxCount / 2+ "   , " + TextUtils.join(",",weekDataCacheMap.keySet().toArray()));
            weekPagerNewAdapter.refresh(Config_ViewpagerMaxCount / 2);
            this.lastSelectedDay = weekDataCacheMap.get(Config_ViewpagerMaxCount / 2+"").getLastSelectedWeekDay();
        }
    }

    /**
     * Sets the height to exactly one row, e.g. 50 rather than the base version's 6 × 50, and calls
     * setLayoutParams only on change.
     */
    @Override
    public void autoResetHeight() {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        int heightNow = QuaroraCalendarAdapter.IFUNConfirmVisible ? QuaroraCalendarAdapter.HeightWithUnConfirm : QuaroraCalendarAdapter.HeightWithOutUnConfirm;
        boolean ifLayoutParamsModified = false;
        if (layoutParams.height != heightNow) {
            layoutParams.height = heightNow;
            ifLayoutParamsModified = true;
        }
        if (ifLayoutParamsModified) {
            setLayoutParams(layoutParams);
        }
    }
}
