/*
 * Month pager that keeps MonthDataModel pages in a cache keyed by the decimal string of each
 * month's pager position; CalendarUtils.getMonthPagerData fills the cache and MonthPagerNewAdapter
 * renders it. When the adapter reports a newly selected month, the cache is trimmed to nearby
 * months and reloaded around the selected day. The week rows above and below that day are then
 * recomputed before dayChangeListener is told. refresh moves the view to a given day and reloads
 * data, while refreshData only redraws what is already cached.
 */
package com.quarora.widgetlib.calendarview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.quarora.widgetlib.calendarview.adapter.MonthPagerNewAdapter;
import com.quarora.widgetlib.calendarview.model.MonthDataModel;
import com.quarora.widgetlib.calendarview.model.WorkDayDataModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MonthCalendarView extends CalendarViewBase {


    private MonthPagerNewAdapter monthPagerNewAdapter;

    /**
     * Keys are decimal strings of getPositionByYearMonth results and must stay numeric, since
     * eviction parses them with Integer.valueOf.
     */
    private Map<String, MonthDataModel> monthDataCacheMap;

    private int weekNumBehindInMonth; // 当前被选中的天数在月视图中的位置后的星期数
    private int weekNumBeforeInMonth; // 当前被选中的天数在月视图中的位置前的星期数
    private OnMonthDataUpdateListener monthDataUpdateListener;

    public MonthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from the base constructor, before setMonthDataUpdateListener can be called, so the
     * first data load gets a null listener.
     */
    public void initView() {
        super.initView();
        initMonthPager(this);
    }

    private void initMonthPager(final ViewPager calendarMonthPager) {
        monthDataCacheMap = new HashMap<>();
        // 装载月视图数据
        lastSelectedDay = new WorkDayDataModel(dateInfoNow[1], dateInfoNow[2], dateInfoNow[3]);
        int position = MonthDataModel.getPositionByYearMonth(dateInfoNow[1], dateInfoNow[2]); // 当天的月视图在ViewPager中的位置position

        CalendarUtils.getMonthPagerData(dateInfoNow[1], dateInfoNow[2], dateInfoNow[3], monthDataCacheMap, monthDataUpdateListener);

        monthPagerNewAdapter = new MonthPagerNewAdapter(getContext(), monthDataCacheMap, calendarMonthPager);

        monthPagerNewAdapter.setOnMonthScrollListener(new MonthPagerNewAdapter.OnCalendarMonthScrollListener() {

            @Override
            public void onMonthSelected(MonthDataModel monthDataModelNow) {
                lastSelectedDay = monthDataModelNow.getMonthDayDatas().get(monthDataModelNow.getLastSelectedDayPosition());

                int currentPosition = MonthDataModel.getPositionByYearMonth(lastSelectedDay.getYear(), lastSelectedDay.getMonth());

                // Eviction only starts past 7 entries and then keeps months within 3 positions of
                // the current one, at most 7: with current position 100, key 96 is dropped and 103
                // kept; the current month itself is never evicted, which updateWeekPositionInMonth
                // below relies on.
                if (monthDataCacheMap.size() > 7) { // 当前保存的monthData超过7个，开始淘汰
                    Iterator<Map.Entry<String, MonthDataModel>> iterator = monthDataCacheMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, MonthDataModel> entry = iterator.next();
                        Integer key = Integer.valueOf(entry.getKey());
                        if (Math.abs(key - currentPosition) > 3) { // 超过3个月的数据，舍弃
                            iterator.remove();
                        }
                    }
                }

                // The reload runs after eviction, so the months around the new one are filled in
                // again.
                CalendarUtils.getMonthPagerData(lastSelectedDay.getYear(), lastSelectedDay.getMonth(), lastSelectedDay.getDayNum(),
                        monthDataModelNow, monthDataCacheMap, monthDataUpdateListener);
                updateWeekPositionInMonth();
                if (dayChangeListener != null) {
                    dayChangeListener.onDayChange(lastSelectedDay, false);
                }
            }

            @Override
            public void onMonthScrollStop(MonthDataModel monthDataModelNow) {
                // A stop only re-reads the selection and reports it as final; no data is loaded.
                lastSelectedDay = monthDataModelNow.getMonthDayDatas().get(monthDataModelNow.getLastSelectedDayPosition());
                if (dayChangeListener != null) {
                    dayChangeListener.onDayChange(lastSelectedDay, true);
                }
            }
        });

        calendarMonthPager.setCurrentItem(position);
        monthPagerNewAdapter.setOnDayItemClicklistener(new OnDayItemClicklistener() {
            @Override
            public void onDayItemClick(View view, WorkDayDataModel workDayDataModelNow, int dayOfWeek) {
                // A tapped day becomes the selection directly; its month must be in the cache for
                // updateWeekPositionInMonth.
                lastSelectedDay = workDayDataModelNow;
                updateWeekPositionInMonth();
                if (dayChangeListener != null) {
                    dayChangeListener.onDayChange(lastSelectedDay, true);
                }
            }
        });
    }

    /**
     * Counts whole week rows after and before the selected day's row using integer division: with
     * 42 cells, getLastMonthDayNum 3 and day 10, behind is (42 - 3 - 10) / 7 = 4 and before is 42
     * / 7 - 4 - 1 = 1, so behind plus before plus the selected row equals the page's row count;
     * throws if the month is not cached.
     */
    private void updateWeekPositionInMonth() {
        int position = MonthDataModel.getPositionByYearMonth(lastSelectedDay.getYear(), lastSelectedDay.getMonth());
        MonthDataModel currentMonthDataModel = monthDataCacheMap.get(""+position);
        weekNumBehindInMonth = (currentMonthDataModel.getMonthDayDatas().size() - currentMonthDataModel.getLastMonthDayNum() - lastSelectedDay.getDayNum()) / 7;
        weekNumBeforeInMonth = currentMonthDataModel.getMonthDayDatas().size() / 7 - weekNumBehindInMonth - 1 ;
        Log.d("mytest","------------ updateWeekPositionInMonth -> weekNumBehindInMonth = "+ weekNumBehindInMonth + " , id = " + getId());
    }

    public int getWeekNumBehindInMonth() {
        Log.d("mytest","-------------> weekNumBehindInMonth = "+ weekNumBehindInMonth + " , id = " + getId());
        return weekNumBehindInMonth;
    }

    public int getWeekNumBeforeInMonth() {
        return weekNumBeforeInMonth;
    }

    public Map<String, MonthDataModel> getMonthDataCacheMap() {
        return monthDataCacheMap;
    }

    /**
     * Redraws without changing the cache; a position of -1 stops after notifyDataSetChanged,
     * otherwise the pager jumps to the month and all pages are refreshed.
     */
    public void refreshData(WorkDayDataModel lastSelectedDay){
        super.refreshData(lastSelectedDay);
        int position = MonthDataModel.getPositionByYearMonth(lastSelectedDay.getYear(), lastSelectedDay.getMonth());


        monthPagerNewAdapter.notifyDataSetChanged();

        Log.e("mytest","---------------> 仅刷新数据显示，不做数据的增删 月日历: " + position + " , "+lastSelectedDay.getDateFormatString());

        if(position == -1){
            return;
        }
        setCurrentItem(position);
        monthPagerNewAdapter.refreshAll(position);
    }

    @Override
    public void refresh(WorkDayDataModel lastSelectedDay) {
        super.refresh(lastSelectedDay);
        // 日历视图刷新数据
        if(monthDataCacheMap.size()>0 && this.lastSelectedDay.getYear() == lastSelectedDay.getYear() && this.lastSelectedDay.getMonth() == lastSelectedDay.getMonth() && this.lastSelectedDay.getDayNum() == lastSelectedDay.getDayNum()){
            Log.d("mytest","周日历 refresh "+"月日历: " + lastSelectedDay.getYear() +"-" + lastSelectedDay.getMonth() + "-" + lastSelectedDay.getDayNum() + "  相同日期不刷新");
            return;
        }
        CalendarUtils.getMonthPagerData(lastSelectedDay.getYear(), lastSelectedDay.getMonth(), lastSelectedDay.getDayNum(), monthDataCacheMap, monthDataUpdateListener);

        int position = MonthDataModel.getPositionByYearMonth(lastSelectedDay.getYear(), lastSelectedDay.getMonth());

        // The selection is taken from the freshly loaded model, so the field holds the cached
        // instance rather than the argument.
        this.lastSelectedDay = monthDataCacheMap.get(""+position).getLastSelectedDWorkDay();
        // The adapter is told of the new data before the pager moves to the month.
        monthPagerNewAdapter.notifyDataSetChanged();

        setCurrentItem(position);
        monthPagerNewAdapter.refresh(position);
    }

    /**
     * The stored listener is passed to every later getMonthPagerData call.
     */
    public void setMonthDataUpdateListener(OnMonthDataUpdateListener calendarDataUpdateListener) {
        this.monthDataUpdateListener = calendarDataUpdateListener;
    }

    public interface OnMonthDataUpdateListener {
        void OnMonthDataUpdate();
    }

}
