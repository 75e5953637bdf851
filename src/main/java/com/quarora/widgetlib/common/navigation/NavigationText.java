/*
 * A navigation bar whose center area shows one single-line white title. The title is set and read
 * through the TextView built here, and the overridden setters return this type so calls can chain.
 */
package com.quarora.widgetlib.common.navigation;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 文字标题的标题栏
 */
public class NavigationText extends NavigationContainer {

    private TextView titleView;

    public NavigationText(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        // One line only, with an ellipsis at the end, so a long title never wraps to a second
        // line.
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        centerLayout.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public NavigationText setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * Reads back the displayed text, so it reflects the last setTitle call.
     */
    public String getTitle() {
        return titleView.getText().toString();
    }

    @Override
    public NavigationText setRightButton(String text, OnClickListener listener) {
        super.setRightButton(text, listener);
        return this;
    }

    @Override
    public NavigationText setRightButton(int resId, OnClickListener listener) {
        super.setRightButton(resId, listener);
        return this;
    }

    @Override
    public NavigationText build() {
        return this;
    }
}
