/*
 * Bottom popup for picking a date. The constructor parses the start date, builds a bar with
 * cancel, title and confirm buttons above a row of year, month and day NumberPickers, and makes
 * year and month changes recompute how many days the day wheel allows. Confirm dismisses the
 * popup, then onConfirm builds a Calendar from the wheels. It reports the year unpadded, month and
 * day padded to two digits, and the date formatted with format. The package-visible constructor,
 * addWheel, chosen and two let DateTimePickerPopWin add wheels to the same row and reuse the
 * parsed start time.
 */
package com.quarora.widgetlib.wheelview.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 底部弹出的日期选择：年、月、日三个滚轮；确定后给出两位补零的年月日和按 format 格式化的文字
 */
public class DatePickerPopWin extends PopupWindow {

    public interface OnDatePickedListener {
        void onDatePickCompleted(String year, String month, String day, String dateDesc);
    }

    /**
     * Package-visible so DateTimePickerPopWin can read the parsed start time and append wheels to
     * the same row.
     */
    final Context context;
    final LinearLayout wheels;
    /**
     * Parsed once in the constructor; the wheels start from it, and it is not updated afterwards.
     */
    final Calendar chosen;
    private final OnDatePickedListener listener;
    private final String format;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public static class Builder {
        final Context context;
        final OnDatePickedListener listener;
        /**
         * Defaults apply when a setter is not called; format ignores empty strings, so the default
         * pattern stays.
         */
        String format = "yyyy-MM-dd";
        int minYear = 1900;
        int maxYear = 2100;
        String dateChose;
        String title;

        public Builder(Context context, OnDatePickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder format(String format) {
            if (!TextUtils.isEmpty(format)) {
                this.format = format;
            }
            return this;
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

        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }

    private DatePickerPopWin(Builder builder) {
        // Builder values are passed through unchanged; the range handling happens in the main
        // constructor.
        this(builder.context, builder.title, builder.dateChose, builder.minYear, builder.maxYear, builder.listener, builder.format);
    }

    DatePickerPopWin(Context context, String title, String dateChose, int minYear, int maxYear,
                     OnDatePickedListener listener, String format) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.format = format;
        // Parsed before the wheels are built, since every wheel's start value comes from it.
        chosen = parse(dateChose);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bar.addView(cancel);
        TextView titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first, so the popup is already closed when the listener is called.
                dismiss();
                onConfirm();
            }
        });
        bar.addView(confirm);
        root.addView(bar);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        root.addView(wheels);
        // The upper bound is at least minYear, so a maxYear below minYear collapses the wheel to
        // minYear alone. The start year is clamped into range: min 1900, max 2100 and a parsed
        // year of 2200 start at 2100.
        yearPicker = addWheel(minYear, Math.max(minYear, maxYear), Math.max(minYear, Math.min(maxYear, chosen.get(Calendar.YEAR))));
        // Calendar months run 0 to 11, so one is added for the 1-to-12 wheel.
        monthPicker = addWheel(1, 12, chosen.get(Calendar.MONTH) + 1);
        // The day range is sized from the start month, e.g. 29 for February in a leap year.
        dayPicker = addWheel(1, chosen.getActualMaximum(Calendar.DAY_OF_MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Finds the last day of the month now shown, using day 1 so the date cannot roll
                // into the next month. NumberPicker.setMaxValue lowers a day value that is past
                // the new end, so 31 becomes 30 on switching to a 30-day month.
                Calendar c = Calendar.getInstance();
                c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
                dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        yearPicker.setOnValueChangedListener(dayRange);
        monthPicker.setOnValueChangedListener(dayRange);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set here too, as in the usual setup for an outside-touchable
        // PopupWindow.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * 解析 "yyyy-MM-dd[ HH:mm[:ss]]"，解析不了时为当前时间
     */
    static Calendar parse(String date) {
        Calendar c = Calendar.getInstance();
        if (date != null) {
            // Any run of non-digits separates fields, so both '-' and '/' work; fewer than three
            // groups leaves the current time unchanged.
            String[] parts = date.trim().split("[^0-9]+");
            try {
                if (parts.length >= 3) {
                    // Missing hour, minute and second default to 0. Calendar is lenient by
                    // default, so out-of-range values roll over: month 13 becomes January of the
                    // next year.
                    c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]),
                            parts.length > 3 ? Integer.parseInt(parts[3]) : 0, parts.length > 4 ? Integer.parseInt(parts[4]) : 0,
                            parts.length > 5 ? Integer.parseInt(parts[5]) : 0);
                }
            } catch (NumberFormatException e) {
                // A group too large for an int, or an empty first group from a leading non-digit,
                // throws during parsing and falls back to the current time.
                c = Calendar.getInstance();
            }
        }
        return c;
    }

    /**
     * Pads to two digits with Locale.US so the digits stay ASCII whatever the device locale, e.g.
     * 7 gives "07".
     */
    static String two(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /**
     * Appends a wheel with equal weight to the right end of the row, so the wheel order is the
     * call order.
     */
    NumberPicker addWheel(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Blocking descendant focus keeps the picker's text field from being edited or raising the
        // keyboard, so values change only by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    void onConfirm() {
        Calendar c = Calendar.getInstance();
        // The time of day is set to 0:00:00, so a pattern that includes time fields shows
        // midnight.
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue(), 0, 0, 0);
        String desc = new SimpleDateFormat(format, Locale.getDefault()).format(c.getTime());
        // The year is passed as its plain number without padding, while month and day go through
        // two.
        listener.onDatePickCompleted(String.valueOf(yearPicker.getValue()), two(monthPicker.getValue()), two(dayPicker.getValue()), desc);
    }

    public void showPopWin(Activity activity) {
        // Anchored to the activity's decor view at the bottom edge, full width and as tall as its
        // content.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
