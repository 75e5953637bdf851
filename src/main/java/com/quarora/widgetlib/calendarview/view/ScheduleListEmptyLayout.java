/*
 * Builds a vertical, centred LinearLayout in code with an add icon above a grey caption. Callers
 * replace the caption with setText and attach a click handler to the icon only.
 */
package com.quarora.widgetlib.calendarview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 日程/任务列表为空时的提示：一个可点的加号图标和一行文字
 */
public class ScheduleListEmptyLayout extends LinearLayout {

    private final ImageView imageView;
    private final TextView textView;

    public ScheduleListEmptyLayout(Context context) {
        this(context, null);
    }

    public ScheduleListEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        // Uses a platform drawable, so no app resource is needed.
        imageView.setImageResource(android.R.drawable.ic_input_add);
        addView(imageView);
        textView = new TextView(context);
        textView.setTextColor(Color.GRAY);
        textView.setGravity(Gravity.CENTER);
        // Default caption, replaced by any setText call.
        textView.setText("\u6682\u65E0\u65E5\u7A0B");
        addView(textView);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setImageClickListener(View.OnClickListener listener) {
        // Only the icon becomes clickable; the caption and the layout itself are not.
        imageView.setOnClickListener(listener);
    }
}
