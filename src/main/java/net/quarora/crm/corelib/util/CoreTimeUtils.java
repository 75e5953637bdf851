package net.quarora.crm.corelib.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server and SQLite's date() write them: "yyyy-MM-dd HH:mm:ss" unless a format is
 * given. Text is read in any of PATTERNS; a text none of them reads is returned as it is by the
 * formatting methods.
 */
public class CoreTimeUtils {

    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd"};

    private static SimpleDateFormat format(String format) {
        return new SimpleDateFormat(format, Locale.getDefault());
    }

    /**
     * Reads a date text in any of PATTERNS, or milliseconds since 1970; null when none fits.
     */
    public static Date parse(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        date = date.trim();
        if (date.matches("\\d{10,}")) {
            return new Date(Long.parseLong(date));
        }
        for (String pattern : PATTERNS) {
            try {
                return format(pattern).parse(date);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static Date parse(String date, String format) {
        try {
            return format(format).parse(date);
        } catch (Exception e) {
            return parse(date);
        }
    }

    public static String transformLongToDate(String format, long millis) {
        return format(format).format(new Date(millis));
    }

    /**
     * The time given in milliseconds (e.g. the server time), as "yyyy-MM-dd HH:mm:ss"; the
     * device time when it is empty.
     */
    public static String getTime(String millis) {
        return getTime(FORMAT, millis);
    }

    public static String getTime(String format, String millis) {
        return transformLongToDate(format, TextUtils.isEmpty(millis) ? System.currentTimeMillis() : Long.parseLong(millis.trim()));
    }

    public static String getNowTime() {
        return transformLongToDate(FORMAT, System.currentTimeMillis());
    }

    public static String dateToFormat(String format, Date date) {
        return date == null ? "" : format(format).format(date);
    }

    /**
     * The date text in the format, e.g. ("yyyy-MM-dd HH:mm", "2024-03-05 09:30:00") gives
     * "2024-03-05 09:30"; "" for null.
     */
    public static String dateToFormat(String format, String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        Date d = parse(date);
        return d == null ? date : dateToFormat(format, d);
    }

    public static String getDateFormate(String date, String format) {
        return dateToFormat(format, date);
    }

    public static String dateToYYYYMMdd(String date) {
        return dateToFormat("yyyy-MM-dd", date);
    }

    public static String dateToYYYYMMddHHMM(String date) {
        return dateToFormat("yyyy-MM-dd HH:mm", date);
    }

    public static String dateToHHmm(String date) {
        return dateToFormat("HH:mm", date);
    }

    public static String dateToMMdd(String date) {
        return dateToFormat("MM-dd", date);
    }

    /**
     * The day of the week of the date in the context's language, e.g. "Tuesday" or "星期二".
     */
    public static String dateToEEEE(String date, Context context) {
        Date d = parse(date);
        Locale locale = context.getResources().getConfiguration().locale;
        return d == null ? "" : new SimpleDateFormat("EEEE", locale).format(d);
    }

    /**
     * Milliseconds since 1970 of the date text, 0 when it cannot be read.
     */
    public static long date2Long(String date) {
        Date d = parse(date);
        return d == null ? 0 : d.getTime();
    }

    public static Calendar dateToCalendar(String date) {
        return toCalendar(parse(date));
    }

    public static Calendar dateToCalendar(String date, String format) {
        return toCalendar(parse(date, format));
    }

    private static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }

    public static String calendarToDate(Calendar calendar, String format) {
        return dateToFormat(format, calendar.getTime());
    }

    /**
     * The day as "yyyy-MM-dd".
     */
    public static String calendarToDate(Calendar calendar) {
        return calendarToDate(calendar, "yyyy-MM-dd");
    }

    /**
     * 1 when a is later than b, -1 when earlier, 0 when equal, both read in the format (only its
     * fields count, e.g. "HH:mm" compares the clock time).
     */
    public static int compare_date(String a, String b, String format) {
        Date da = parse(a, format);
        Date db = parse(b, format);
        if (da == null || db == null) {
            return 0;
        }
        return Long.signum(da.getTime() - db.getTime());
    }

    public static int compare_date(String a, String b) {
        return compare_date(a, b, FORMAT);
    }

    /**
     * As compare_date, to the millisecond of texts in any of PATTERNS.
     */
    public static int compare_date_byMilliSecond(String a, String b) {
        return Long.signum(date2Long(a) - date2Long(b));
    }

    private static int daysAgo(Date date) {
        Calendar day = toCalendar(date);
        Calendar today = Calendar.getInstance();
        for (Calendar c : new Calendar[]{day, today}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / 86400000.0);
    }

    private static boolean thisYear(Date date) {
        return toCalendar(date).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * The time of a chat message: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year,
     * else "yyyy-MM-dd HH:mm".
     */
    public static String parseDate(String date) {
        Date d = parse(date);
        if (d == null) {
            return date == null ? "" : date;
        }
        int days = daysAgo(d);
        if (days == 0) {
            return dateToFormat("HH:mm", d);
        } else if (days == 1) {
            return "昨天 " + dateToFormat("HH:mm", d);
        }
        return dateToFormat(thisYear(d) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", d);
    }

    /**
     * The day of a recent chat: "HH:mm" today, "昨天" yesterday, "MM-dd" this year, else
     * "yyyy-MM-dd".
     */
    public static String parseRecentlyDate(String date) {
        Date d = parse(date);
        if (d == null) {
            return date == null ? "" : date;
        }
        int days = daysAgo(d);
        if (days == 0) {
            return dateToFormat("HH:mm", d);
        } else if (days == 1) {
            return "昨天";
        }
        return dateToFormat(thisYear(d) ? "MM-dd" : "yyyy-MM-dd", d);
    }

    /**
     * The time of a mail: "HH:mm" today, "MM-dd" this year, else "yyyy-MM-dd"; "" for no date.
     */
    public static String parseRecentlyMailDate(String date) {
        Date d = parse(date);
        if (d == null) {
            return date == null ? "" : date;
        }
        if (daysAgo(d) == 0) {
            return dateToFormat("HH:mm", d);
        }
        return dateToFormat(thisYear(d) ? "MM-dd" : "yyyy-MM-dd", d);
    }
}
