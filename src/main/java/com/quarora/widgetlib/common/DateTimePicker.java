/*
 * Shows an AlertDialog with a DatePicker above a 24-hour TimePicker, both starting from the given
 * Calendar, and reports the result to an ICustomDateTimeListener. showDialog builds new views on
 * each call. OK reads both pickers into a fresh Calendar with seconds and milliseconds set to zero
 * and passes it to notifySet, which splits it into the many onSet arguments. Cancel calls
 * onCancel. The stored calendar only sets the pickers' starting values and is never updated by a
 * selection.
 */
package com.quarora.widgetlib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期加时间的选择对话框，选定后把各部分交给 ICustomDateTimeListener
 */
public class DateTimePicker {

    private final Activity activity;
    private final ICustomDateTimeListener listener;
    private final Calendar calendar;

    public interface ICustomDateTimeListener {
        void onSet(Calendar calendarSelected, Date dateSelected, int year, String monthFullName,
                   String monthShortName, int monthNumber, int date, String weekDayFullName,
                   String weekDayShortName, int hour24, int hour12, int min, int sec, String AM_PM);

        void onCancel();
    }

    public DateTimePicker(Activity activity, ICustomDateTimeListener listener, Calendar calendar) {
        this.activity = activity;
        this.listener = listener;
        // A null calendar argument is replaced by the current time.
        this.calendar = calendar == null ? Calendar.getInstance() : calendar;
    }

    public void showDialog() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(activity);
        // With a null listener, date changes are only read when OK is pressed; the month is
        // zero-based, as in Calendar.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new Calendar is filled rather than the seed one, so the Calendar
                        // passed to the constructor is left unchanged.
                        Calendar c = Calendar.getInstance();
                        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        c.set(Calendar.MILLISECOND, 0);
                        notifySet(c);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the Cancel button reaches onCancel; the dialog has no cancel
                        // listener, so closing it with back calls nothing.
                        listener.onCancel();
                    }
                })
                .show();
    }

    private void notifySet(Calendar c) {
        Date date = c.getTime();
        Locale locale = Locale.getDefault();
        int hour24 = c.get(Calendar.HOUR_OF_DAY);
        // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12. For example, 00:30 gives hour12 12
        // and AM, and 13:05 gives 1 and PM.
        int hour12 = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
        // Month and weekday names come from SimpleDateFormat in the default locale, in full (MMMM,
        // EEEE) and short (MMM, EEE) forms; monthNumber stays zero-based, and sec is 0 on this
        // path.
        listener.onSet(c, date, c.get(Calendar.YEAR),
                new SimpleDateFormat("MMMM", locale).format(date), new SimpleDateFormat("MMM", locale).format(date),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                new SimpleDateFormat("EEEE", locale).format(date), new SimpleDateFormat("EEE", locale).format(date),
                hour24, hour12, c.get(Calendar.MINUTE), c.get(Calendar.SECOND), hour24 < 12 ? "AM" : "PM");
    }
}
