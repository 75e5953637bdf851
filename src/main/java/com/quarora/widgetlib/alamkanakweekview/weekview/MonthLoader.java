/*
 * Adapts a MonthChangeListener to the WeekViewLoader interface. WeekView maps its first and last
 * day to period indices with toWeekViewPeriodIndex, truncates them, and calls onLoad once for each
 * whole index from the first to the last.
 */
package com.quarora.widgetlib.alamkanakweekview.weekview;

import java.util.Calendar;
import java.util.List;

/**
 * 按月加载事件：周期序号为 年*12 + 月(0-11)，加载时向 MonthChangeListener 要该月（月份 1-12）的事件
 */
public class MonthLoader implements WeekViewLoader {

    private MonthChangeListener onMonthChangeListener;

    public interface MonthChangeListener {
        List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }

    public MonthLoader(MonthChangeListener listener) {
        this.onMonthChangeListener = listener;
    }

    @Override
    public double toWeekViewPeriodIndex(Calendar instance) {
        // Adds the day as a fraction of 30 to the month index: day 1 adds 0 and day 16 adds 0.5.
        // WeekView truncates the result to an int period.
        return instance.get(Calendar.YEAR) * 12 + instance.get(Calendar.MONTH) + (instance.get(Calendar.DAY_OF_MONTH) - 1) / 30.0;
    }

    @Override
    public List<? extends WeekViewEvent> onLoad(int periodIndex) {
        // Inverts the index with integer division and remainder: 24002 gives year 24002 / 12 =
        // 2000 and month 24002 % 12 + 1 = 3.
        return onMonthChangeListener.onMonthChange(periodIndex / 12, periodIndex % 12 + 1);
    }

    public MonthChangeListener getOnMonthChangeListener() {
        return onMonthChangeListener;
    }
}
