/*
 * Date-and-time picker built on DatePickerPopWin. It creates a date popup with the fixed pattern
 * yyyy-MM-dd, then appends hour, minute and second wheels to that popup's row, seeded from the
 * same parsed start date. On confirm, the date popup's listener reads the three time wheels, pads
 * them to two digits, and reports all six parts plus a combined text built by concatenation. The
 * date popup's own formatted text is not used.
 */
package com.quarora.widgetlib.wheelview.popwindow;

import android.app.Activity;
import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 底部弹出的日期时间选择：年、月、日、时、分、秒六个滚轮；确定后各部分两位补零，并给出 "yyyy-MM-dd HH:mm:ss"
 */
public class DateTimePickerPopWin {

    public interface OnDateTimePickedListener {
        void onDateTimePickCompleted(String year, String month, String day, String hour, String minute, String second,
                                     String dateTimeDesc);
    }

    private final DatePickerPopWin popWin;

    public static class Builder {
        private final Context context;
        private final OnDateTimePickedListener listener;
        private int minYear = 1900;
        private int maxYear = 2100;
        private String dateChose;
        private String title;

        public Builder(Context context, OnDateTimePickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder minYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder maxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        public Builder dateChose(String dateChose) {
            this.dateChose = dateChose;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public DateTimePickerPopWin build() {
            return new DateTimePickerPopWin(this);
        }
    }

    private DateTimePickerPopWin(final Builder builder) {
        // Filled only after the date popup exists, because the wheels need its row. The listener
        // reads the array later, when confirm is tapped, by which time all three slots are set.
        final NumberPicker[] time = new NumberPicker[3];
        popWin = new DatePickerPopWin(builder.context, builder.title, builder.dateChose, builder.minYear, builder.maxYear,
                new DatePickerPopWin.OnDatePickedListener() {
                    @Override
                    public void onDatePickCompleted(String year, String month, String day, String dateDesc) {
                        String hour = DatePickerPopWin.two(time[0].getValue());
                        String minute = DatePickerPopWin.two(time[1].getValue());
                        String second = DatePickerPopWin.two(time[2].getValue());
                        builder.listener.onDateTimePickCompleted(year, month, day, hour, minute, second,
                                year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
                    }
                }, "yyyy-MM-dd");
        // Hour uses the 24-hour field, matching the 0-to-23 range.
        time[0] = popWin.addWheel(0, 23, popWin.chosen.get(Calendar.HOUR_OF_DAY));
        time[1] = popWin.addWheel(0, 59, popWin.chosen.get(Calendar.MINUTE));
        time[2] = popWin.addWheel(0, 59, popWin.chosen.get(Calendar.SECOND));
    }

    public void showPopWin(Activity activity) {
        // Only the date popup is a window; this class just holds it and shows it.
        popWin.showPopWin(activity);
    }
}
