package com.quarora.widgetlib.alamkanakweekview.weekview;

import java.util.Calendar;

/**
 * 
 * @Description: The interface to provide dynamic time and dates to the view. This class gets the date and time for the calendar dynamically with respect to the locale.
 */
public interface DateTimeInterpreter {
    String interpretDate(Calendar date);

    /**
     * The interpreter in WeekViewBaseActivity maps hour 0 to the all-day label.
     */
    String interpretTime(int hour);
}
