/*
 * Builds one grey, centred label per entry of weekDayDatas, in array order from left to right,
 * with all labels equally wide.
 */
package com.quarora.widgetlib.calendarview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 日历上方的星期栏：日 一 二 三 四 五 六
 */
public class WeekDayBar extends LinearLayout {

    /**
     * Seven labels; their array order is the left-to-right column order, and the array is read
     * only when a bar is constructed.
     */
    public static final String[] weekDayDatas = {"\u65E5", "\u4E00", "\u4E8C", "\u4E09", "\u56DB", "\u4E94", "\u516D"};

    public WeekDayBar(Context context) {
        this(context, null);
    }

    public WeekDayBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (String day : weekDayDatas) {
            TextView text = new TextView(context);
            text.setText(day);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.GRAY);
            // Width 0 with weight 1 splits the bar's width equally among the labels.
            addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
