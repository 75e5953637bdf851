package com.quarora.widgetlib.alamkanakweekview;

import android.graphics.RectF;
import android.os.Bundle;

import com.quarora.widgetlib.R;
import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.alamkanakweekview.weekview.DateTimeInterpreter;
import com.quarora.widgetlib.alamkanakweekview.weekview.MonthLoader;
import com.quarora.widgetlib.alamkanakweekview.weekview.WeekView;
import com.quarora.widgetlib.alamkanakweekview.weekview.WeekViewEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 
 * @Description:拓展基类
 */
public abstract class WeekViewBaseActivity extends QuaroraBasicActivity implements WeekView.EventClickListener, MonthLoader.MonthChangeListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, WeekView.IHeaderTitleInitListener,WeekView.HeaderTitleClickListener{

    private WeekView mWeekView;
    private WeekView.IHeaderTitleInitListener headerTitleInitListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekviewbase);

        // Get a reference for the week view in the layout.
        mWeekView = (WeekView) findViewById(R.id.weekView);

        // Set click listener for events.
        mWeekView.setOnEventClickListener(this);

        // Provide the events of a month when the month changes on the week view.
        mWeekView.setMonthChangeListener(this);

        // Set long press listener for events.
        mWeekView.setEventLongPressListener(this);

        // Set long press listener for empty view
        mWeekView.setEmptyViewLongPressListener(this);

        // Set up a date time interpreter to interpret how the date and time will be formatted in
        // the week view.
        setupDateTimeInterpreter(false);

        // The activity registers itself here, so interpretDate returns onHeaderTitleInit's result
        // unless a subclass passes null to setHeaderTitleInitListener.
        setHeaderTitleInitListener(this);

        mWeekView.setOnHeaderClickListener(this);
    }

    /**
     * shortDate is captured by the anonymous interpreter below, so it stays fixed for this
     * interpreter.
     */
    private void setupDateTimeInterpreter(final boolean shortDate) {
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                String weekday = weekdayNameFormat.format(date.getTime());
                SimpleDateFormat format = new SimpleDateFormat(" M/d", Locale.getDefault());

                // Use only the first letter of the week day name for short dates.
                if (shortDate)
                    weekday = String.valueOf(weekday.charAt(0));

                // When a header listener is set, the weekday and " M/d" text computed above is
                // discarded.
                if (headerTitleInitListener != null) {
                    return headerTitleInitListener.onHeaderTitleInit(date);
                }

                return weekday.toUpperCase() + format.format(date.getTime());
            }

            @Override
            public String interpretTime(int hour) {
                // Hour 0 is the all-day row, and every other row shows one hour earlier than its
                // index: 1 gives "0:00" and 9 gives "8:00".
                if (hour==0)
                    return getString(R.string.schedule_allday);
                else {
                    return (hour - 1) + ":00";
                }
            }
        });
    }

    @Override
    public void onEmptyViewLongPress(Calendar time) {

    }

    protected String getEventTitle(Calendar time) {
        // MONTH is zero-based, hence +1. For 09:05 on the 14th of March this gives "Event of 09:05
        // 3/14".
        return String.format("Event of %02d:%02d %s/%d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.MONTH)+1, time.get(Calendar.DAY_OF_MONTH));
    }

    public WeekView getWeekView() {
        return mWeekView;
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {

    }

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {

    }

    /**
     * Passing null restores the default header, for example "MON 3/14".
     */
    public void setHeaderTitleInitListener(WeekView.IHeaderTitleInitListener listener) {
        this.headerTitleInitListener = listener;
    }

}
