/*
 * The constructor does all the parsing with one regex and sets every field in one pass; if the
 * input is null or does not match, all fields stay 0 and isDateValid stays false, and the getters
 * only return the stored values.
 */
package com.quarora.widgetlib.calendarview.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把 "yyyy-MM-dd HH:mm:ss"（也可只有日期或到分钟，分隔符可为 - / 或 .）拆成年、月（1-12）、日、时、分、秒；
 * 解析不了时 isDateValid 为 false
 */
public class DateInfoModel {

    /**
     * Anchored at the start after optional spaces, and anything after the matched part is ignored.
     * The date and time may be separated by spaces or T, and the seconds group is optional inside
     * the optional time group.
     */
    private static final Pattern PATTERN = Pattern.compile(
            "^\\s*(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2})(?:[ T]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");

    private boolean dateValid;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;

    public DateInfoModel(String date) {
        if (date == null) {
            return;
        }
        Matcher m = PATTERN.matcher(date);
        // Null or non-matching input leaves every field at 0 and dateValid false.
        if (!m.find()) {
            return;
        }
        year = Integer.parseInt(m.group(1));
        month = Integer.parseInt(m.group(2));
        day = Integer.parseInt(m.group(3));
        hour = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
        minute = m.group(5) == null ? 0 : Integer.parseInt(m.group(5));
        second = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
        // Only range checks are applied, and the day limit of 31 does not depend on the month.
        // Fields are set even when this check fails, so callers should test isDateValid before
        // using them.
        dateValid = month >= 1 && month <= 12 && day >= 1 && day <= 31 && hour < 24 && minute < 60 && second < 60;
    }

    public boolean isDateValid() {
        return dateValid;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }
}
