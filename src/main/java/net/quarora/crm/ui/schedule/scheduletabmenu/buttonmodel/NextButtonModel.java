/*
 * Opens ScheduleAddActivity for a date. The date is the day set through setSelectedDay, or today
 * when none has been set.
 */
package net.quarora.crm.ui.schedule.scheduletabmenu.buttonmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.quarora.widgetlib.calendarview.model.WorkDayDataModel;

import java.util.Calendar;

import net.quarora.crm.ui.schedule.ScheduleAddActivity;
import net.quarora.crm.data.model.schedule.ScheduleListModel;
import net.quarora.crm.ui.schedule.scheduletabmenu.ScheduleTabButtonModel;

/**
 * Plans the next step: a new schedule on the day selected in the calendar (today when none).
 */
public class NextButtonModel extends ScheduleTabButtonModel<ScheduleListModel> {

    public NextButtonModel(Context context, String key, ScheduleListModel data) {
        super(context, key, data);
    }

    /**
     * Stays null until the calendar calls setSelectedDay. While it is null, a click falls back to
     * today.
     */
    private WorkDayDataModel selectedDay;

    public void setSelectedDay(WorkDayDataModel selectedDay) {
        this.selectedDay = selectedDay;
    }

    @Override
    public void onClick(View v) {
        Calendar today = Calendar.getInstance();
        if (selectedDay == null) {
            // Calendar.MONTH counts from 0, so one is added. For example, March reads as 2 and is
            // sent as 3.
            ScheduleAddActivity.startActivity(mContext, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        } else {
            // The model's year, month and day go through as it holds them, with no adjustment.
            ScheduleAddActivity.startActivity(mContext, selectedDay.getYear(), selectedDay.getMonth(), selectedDay.getDayNum());
        }
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, android.R.drawable.ic_media_next);
    }

    @Override
    public String getIconUrl() {
        return null;
    }
}
