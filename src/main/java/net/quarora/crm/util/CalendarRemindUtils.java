/*
 * Writes schedule entries into the device calendar provider, under a calendar of its own that it
 * finds by display name or creates as a sync-adapter account. addCalendarEvent gets the calendar
 * id through getAccount and inserts the event. Its returned URI is what addCalendarAlarm needs to
 * attach a reminder, with the minute count that getAheadMinutes derives from the remind type.
 * delete and update find events by title and start time rather than by stored ids, and check only
 * logs matching events.
 */
package net.quarora.crm.util;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.quarora.widgetlib.calendarview.model.DateInfoModel;

import java.util.TimeZone;

import net.quarora.crm.data.model.schedule.ScheduleListModel;

import rx.functions.Action1;

public class CalendarRemindUtils {
    /**
     * getSystemCalendarAccount matches only on CALENDARS_DISPLAY_NAME, so if that value changes, a
     * new calendar is created on the next call and events in the old one are no longer found
     * through it.
     */
    private static String CALENDARS_NAME = "CrmCalendar";
    private static String CALENDARS_ACCOUNT_NAME = "calendar@crm.example";
    private static String CALENDARS_ACCOUNT_TYPE = "net.quarora.crm";
    private static String CALENDARS_DISPLAY_NAME = "玄讯UK100CRM日历";

    /**
     * Content URIs of the calendar provider's calendars, events and reminders tables.
     */
    private static String CALENDER_URL = "content://com.android.calendar/calendars";
    private static String CALENDER_EVENT_URL = "content://com.android.calendar/events";
    private static String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";

    /**
     * 检查是否已经添加了日历账户，如果没有添加先添加一个日历账户再查询
     * 获取账户成功返回账户id，否则返回-1
     */
    private static int getAccount(final Context context) {
        // An array lets the permission callback write the result. -1 means no calendar, because
        // permission was denied or the insert failed. The callback writes it before the return
        // only when both permissions are already granted, so callers ask for them first.
        final int[] result = {-1};
        // From API 23 the calendar permissions are granted at runtime. On older versions they are
        // granted at install time, so the lookup runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(context)
                    .request(Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_CALENDAR)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isGranted) {
                            if (isGranted) {
                                result[0] = getSystemCalendarAccount(context);
                                if (result[0] < 0) {
                                    long id = addCalendarAccount(context);
                                    // The row id is narrowed to int, and a failed insert keeps the
                                    // value -1 that addCalendarAccount returns.
                                    result[0] = (int) id;
                                }
                            }
                        }
                    });
        } else {
            result[0] = getSystemCalendarAccount(context);
            if (result[0] < 0) {
                long id = addCalendarAccount(context);
                result[0] = (int) id;
            }
        }
        return result[0];
    }

    /**
     * 检查是否存在本应用的日历账户
     *
     * @param context
     * @return
     */
    private static int getSystemCalendarAccount(Context context) {
        Cursor cursor = null;
        try {
            // With no projection or selection, every calendar row is returned, and the loop stops
            // at the first one whose display name matches, returning its _id.
            cursor = context.getContentResolver().query(
                    Uri.parse(CALENDER_URL), null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                int accountId = cursor.getInt(cursor.getColumnIndex("_id"));
                String displayName = cursor.getString(cursor.getColumnIndex("calendar_displayName"));
                if (CALENDARS_DISPLAY_NAME.equals(displayName)) {
                    return accountId;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the early return from
            // inside the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 添加本应用的日历账户
     *
     * @param context
     */
    private static long addCalendarAccount(Context context) {
        ContentValues values = new ContentValues();
        values.put("name", CALENDARS_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        values.put("calendar_displayName", CALENDARS_DISPLAY_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // The provider accepts inserts into the calendars table only from a sync adapter, which is
        // why the caller-is-sync-adapter flag and the matching account name and type are appended
        // to the URI.
        Uri uri = Uri.parse(CALENDER_URL).buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();
        uri = context.getContentResolver().insert(uri, values);
        // parseId reads the trailing path segment, so ".../calendars/5" gives 5.
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /**
     * 添加日历事件
     *
     * @param context
     * @param model
     */
    public static Uri addCalendarEvent(Context context, ScheduleListModel model) {
        int calId = getAccount(context);
        // Without a calendar no event is written, and the null result tells the caller there is
        // nothing to add a reminder to.
        if (calId < 0) {
            return null;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(CalendarContract.Events.CALENDAR_ID, calId);
        contentValues.put(CalendarContract.Events.TITLE, model.getRecname());
        // model.getAddress() must not be null, or this line throws before anything is inserted.
        contentValues.put(CalendarContract.Events.EVENT_LOCATION, model.getAddress().getAddressName());
        contentValues.put(CalendarContract.Events.DESCRIPTION, model.getDescription());
        // The provider reads DTSTART and DTEND as UTC milliseconds since the epoch.
        contentValues.put(CalendarContract.Events.DTSTART, model.getStarttimeLong());
        contentValues.put(CalendarContract.Events.DTEND, model.getEndtimeLong());
        // HAS_ALARM marks the event so that reminders added later through addCalendarAlarm are
        // honoured.
        contentValues.put(CalendarContract.Events.HAS_ALARM, 1);

        contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Log.d("mytest", "------------ addCalendarEvent ---------> contentValues = " + contentValues.toString());
        // Returns the new event's URI, whose last segment is the event id, or null if the insert
        // fails.
        return context.getContentResolver().insert(Uri.parse(CALENDER_EVENT_URL), contentValues);
    }

    /**
     * 添加日历事件提醒
     *
     * @param context
     * @param atMinutes
     * @param eventUri  事件的uri
     */
    public static Uri addCalendarAlarm(Context context, Uri eventUri, int atMinutes) {
        Log.d("mytest", "------------ addCalendarAlarm 设置提醒 ---------> minuteAhead = " + atMinutes);
        ContentValues values = new ContentValues();
        // eventUri must be non-null, because parseId takes the event id from its last path
        // segment.
        values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        // MINUTES is the lead time before the start; for example, 30 from getAheadMinutes alerts
        // half an hour early.
        values.put(CalendarContract.Reminders.MINUTES, atMinutes);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        return context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), values);
    }

    public static int delete(Context context, ScheduleListModel model) {
        String deleteOrder = String.format("title =? AND dtstart =? ",
                model.getReccreator_name(), String.valueOf(model.getStarttimeLong()));
        Log.d("mytest", "------------ 日历删除 --------->  "+ deleteOrder);
        // Deletes every event in every calendar whose title equals the model's name and whose
        // start equals its start time, and returns the number of rows removed, which is 0 if none
        // match.
        return context.getContentResolver().delete(Uri.parse(CALENDER_EVENT_URL), "title =? AND dtstart =? "
                , new String[]{model.getRecname(), String.valueOf(model.getStarttimeLong())});
    }

    // Logs the calendar events with the given title
    public void check(Context pContext, String locTitle) {
        Cursor locEvent = null;
        try {
            Uri calendars = Uri.parse(CALENDER_EVENT_URL);

            // The title is passed as a selection argument, so quotes in it need no escaping.
            locEvent = pContext.getContentResolver().query(calendars, null, "title =? ", new String[]{locTitle}, null);

            if (locEvent != null && locEvent.getCount() > 0) {
                while (locEvent.moveToNext()) {
                    Log.d("Calendar Title", locEvent.getString(locEvent.getColumnIndex("title")));
                    Log.d("Calendar Description", locEvent.getString(locEvent.getColumnIndex("description")));
                    // dtstart is stored as milliseconds, so it is logged as that number in text
                    // form.
                    Log.d("Calendar Date", locEvent.getString(locEvent.getColumnIndex("dtstart")));
                }
            } else {
                Log.d("Calendar Local", "none");
            }
        } catch (Exception pE) {
            pE.printStackTrace();
        } finally {
            if (null != locEvent) {
                locEvent.close();
            }
        }
    }

    /**
     * Matches on the old model's title and start time, so oldModel must hold the values as they
     * are currently stored. Returns the number of events changed, across all calendars.
     */
    public int update(Context context, ScheduleListModel oldModel, ScheduleListModel newModel) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, newModel.getRecname());
        values.put(CalendarContract.Events.EVENT_LOCATION, newModel.getAddress().getAddressName());
        values.put(CalendarContract.Events.DESCRIPTION, newModel.getDescription());
        values.put(CalendarContract.Events.DTSTART, newModel.getStarttimeLong());
        values.put(CalendarContract.Events.DTEND, newModel.getEndtimeLong());

        return context.getContentResolver().update(Uri.parse(CALENDER_EVENT_URL), values, "title =? AND dtstart =? "
                , new String[]{oldModel.getRecname(), String.valueOf(oldModel.getStarttimeLong())});
    }

    /**
     * 根据提醒类型，获取日历的提前提醒时间
     *
     * @param model
     * @return
     */
    public static int getAheadMinutes(ScheduleListModel model) {
        // -1 means no reminder; it is returned for remind types outside 2 to 9, and for type 8
        // when the start is before 9:00.
        int atMinutes = -1;
        switch (model.getRemindtype()) {
            // Types 2 to 7 are fixed lead times: 2 alerts at the start, and 3 to 7 alert 10, 30,
            // 60, 120 and 360 minutes before it.
            case 2:
                atMinutes = 0;
                break;
            case 3:
                atMinutes = 10;
                break;
            case 4:
                atMinutes = 30;
                break;
            case 5:
                atMinutes = 60;
                break;
            case 6:
                atMinutes = 120;
                break;
            case 7:
                atMinutes = 360;
                break;
            case 8:
                DateInfoModel infoModel = new DateInfoModel(model.getStarttime());
                // Type 8 counts the minutes from 9:00 to the start on the same day. A start at
                // 14:30 gives (14−9)·60+30 = 330, an alert at 9:00. A start at 08:15 gives −45,
                // which becomes −1.
                atMinutes = (infoModel.getHour() - 9) * 60 + infoModel.getMinute();
                if (atMinutes < 0) {
                    atMinutes = -1;
                }
                break;
            case 9:
                infoModel = new DateInfoModel(model.getStarttime());
                // Type 9 adds 1440 to the same count, which is 9:00 on the previous day. A start
                // at 14:30 gives 1770, and a start at 08:00 gives −60+1440 = 1380, both alerting
                // at 9:00 the day before.
                atMinutes = (infoModel.getHour() - 9) * 60 + infoModel.getMinute() + 1440;
                break;
            default:
                break;
        }
        return atMinutes;
    }

}
