/*
 * A non-cancelable dialog with no title. It shows a progress spinner above a fixed message on a
 * rounded, mostly opaque black panel, centered in a transparent window.
 */
package com.quarora.widgetlib.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 居中的半透明等待框：转圈加“请稍候”
 */
public class IphoneWaitingDialog extends Dialog {

    public IphoneWaitingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This is 20 dp in pixels; half of it becomes the panel's corner radius.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(0xB0, 0, 0, 0));
        bg.setCornerRadius(pad / 2);
        root.setBackground(bg);
        root.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setText("\u8BF7\u7A0D\u5019...");
        root.addView(text);
        setContentView(root);
        // Clears the window's default background so that only the rounded panel shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside taps do not close it, so the caller must dismiss it.
        setCancelable(false);
    }
}
