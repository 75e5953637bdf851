/*
 * Callback for a tapped day cell, given the clicked view, its day model and a dayOfWeek value.
 */
package com.quarora.widgetlib.calendarview;

import android.view.View;

import com.quarora.widgetlib.calendarview.model.WorkDayDataModel;

public interface OnDayItemClicklistener {
    public void onDayItemClick(View view, WorkDayDataModel workDayDataModelNow, int dayOfWeek);
}
