/*
 * Shows a temporary coloured text banner at the top of an activity's content area. makeText only
 * builds the TextView: white centred text, the style's background colour and equal padding. show
 * adds it to the android.R.id.content frame with top gravity and posts its removal after the
 * style's duration. Style pairs a duration in milliseconds with a background colour, and the three
 * presets use either 5000 or 3000 ms.
 */
package com.quarora.widgetlib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 页面顶部显示一段时间的消息条
 */
public class AppMsg {

    /**
     * Durations are in milliseconds, because they are passed straight to postDelayed in show.
     */
    public static final int LENGTH_SHORT = 3000;
    public static final int LENGTH_LONG = 5000;

    public static final Style STYLE_ALERT = new Style(LENGTH_LONG, Color.rgb(0xFF, 0x44, 0x44));
    public static final Style STYLE_CONFIRM = new Style(LENGTH_SHORT, Color.rgb(0x99, 0xCC, 0x00));
    public static final Style STYLE_INFO = new Style(LENGTH_SHORT, Color.rgb(0x33, 0xB5, 0xE5));

    public static class Style {
        final int duration;
        final int background;

        public Style(int duration, int background) {
            this.duration = duration;
            this.background = background;
        }
    }

    private final Activity activity;
    private final TextView view;
    private final int duration;

    private AppMsg(Activity activity, CharSequence text, Style style) {
        this.activity = activity;
        this.duration = style.duration;
        view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(style.background);
        // Converts 10dp to pixels, so a screen with density 3.0 gets 30 px of padding on every
        // side.
        int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
    }

    public static AppMsg makeText(Activity activity, CharSequence text, Style style) {
        return new AppMsg(activity, text, style);
    }

    public void show() {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // If the activity has no content frame, the banner is not added and no removal is
        // scheduled.
        if (content == null) {
            return;
        }
        content.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // The removal is posted on the banner view itself, so it runs on the UI thread `duration`
        // ms after the banner is added.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(view);
            }
        }, duration);
    }
}
