/*
 * A schedule-tab button that copies its schedule (getData()) into the device calendar. A click
 * first asks for calendar read and write permission through RxPermissions, and only the answer
 * callback touches the calendar. The Uri returned by addCalendarEvent ties the two
 * CalendarRemindUtils calls together: the reminder is attached to that event, with a lead time
 * computed from the same schedule. The icon is the platform's built-in today drawable, and
 * getIconUrl gives null.
 */
package net.quarora.crm.ui.schedule.scheduletabmenu.buttonmodel;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.net.Uri;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;

import net.quarora.crm.R;
import net.quarora.crm.util.CalendarRemindUtils;
import net.quarora.crm.data.model.schedule.ScheduleListModel;
import net.quarora.crm.ui.schedule.scheduletabmenu.ScheduleTabButtonModel;

import rx.functions.Action1;

/**
 * Copies the schedule into the phone's calendar, with its reminder.
 */
public class ScheduleSyncButtonModel extends ScheduleTabButtonModel<ScheduleListModel> {

    public ScheduleSyncButtonModel(Context context, String key, ScheduleListModel data) {
        super(context, key, data);
    }

    @Override
    public void onClick(View v) {
        // The copy waits for the user's answer when the calendar permission is not yet granted.
        RxPermissions.getInstance(mContext).request(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isGranted) {
                        // A refused permission and a failed insert both end as a null Uri, so the
                        // one failure toast covers both cases and no reminder is added.
                        Uri event = isGranted ? CalendarRemindUtils.addCalendarEvent(mContext, getData()) : null;
                        if (event == null) {
                            Toast.makeText(mContext, "日历同步失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        CalendarRemindUtils.addCalendarAlarm(mContext, event, CalendarRemindUtils.getAheadMinutes(getData()));
                        Toast.makeText(mContext, R.string.common_success, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, android.R.drawable.ic_menu_today);
    }

    @Override
    public String getIconUrl() {
        return null;
    }
}
