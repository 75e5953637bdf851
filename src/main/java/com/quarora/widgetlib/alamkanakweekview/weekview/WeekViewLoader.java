/*
 * Converts a Calendar to a period index and loads the events for an integer period index.
 */
package com.quarora.widgetlib.alamkanakweekview.weekview;

import java.util.Calendar;
import java.util.List;

public interface WeekViewLoader {

    public double toWeekViewPeriodIndex(Calendar instance);

    public List<? extends WeekViewEvent> onLoad(int periodIndex);
}
