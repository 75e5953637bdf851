/*
 * A TextView styled as a red pill-shaped badge with white centered text. setUnread hides it for
 * counts of zero or less and caps the number shown.
 */
package com.quarora.widgetlib.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 未读数红点：0 时隐藏，超过 99 显示 99+
 */
public class UnreadView extends TextView {

    public UnreadView(Context context) {
        this(context, null);
    }

    public UnreadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(11);
        setGravity(Gravity.CENTER);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        setMinWidth((int) (18 * getResources().getDisplayMetrics().density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        // A 100 px radius fully rounds the ends for any badge shorter than 200 px.
        bg.setCornerRadius(100);
        setBackground(bg);
    }

    public void setUnread(int count) {
        if (count <= 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Counts above 99 show "99+": 5 shows "5", and 150 shows "99+".
        setText(count > 99 ? "99+" : String.valueOf(count));
    }
}
