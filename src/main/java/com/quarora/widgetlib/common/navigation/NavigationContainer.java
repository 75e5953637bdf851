/*
 * A horizontal title bar with a fixed blue background and a minimum height of 48 dp. It holds a
 * left NavigationButton, a center FrameLayout that takes the spare width, and a right LinearLayout
 * that starts with one hidden rightButton. The left button shows a single-character label and
 * calls onBackPressed when the context is an Activity. addRightButton places one extra button
 * before rightButton, replacing any earlier one, and setCustomRightButton clears the right area
 * for a given view. Setters return the container for chaining, and build returns it unchanged.
 */
package com.quarora.widgetlib.common.navigation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 标题栏：左边返回按钮（默认关闭当前页面），中间标题区，右边一到两个按钮
 */
public abstract class NavigationContainer extends LinearLayout {

    protected NavigationButton leftButton;
    protected NavigationButton rightButton;
    protected NavigationButton rightButton2;
    /**
     * Empty area for the title; this class adds nothing to it.
     */
    protected FrameLayout centerLayout;
    protected LinearLayout rightLayout;

    public NavigationContainer(final Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        // This is 48 dp in pixels.
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        leftButton = new NavigationButton(context);
        leftButton.setButton("\u2039", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For any other context, the click does nothing.
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
        // A larger size for the single-character label set above.
        leftButton.getTextView().setTextSize(26);
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        centerLayout = new FrameLayout(context);
        // A width of 0 with weight 1 lets the center take all the width the side areas leave.
        addView(centerLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        rightLayout = new LinearLayout(context);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        rightButton = new NavigationButton(context);
        // Stays hidden until setRightButton, or setButton on it, is called.
        rightLayout.addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public NavigationButton getLeftButton() {
        return leftButton;
    }

    public NavigationButton getRightButton() {
        return rightButton;
    }

    /**
     * 第二个右按钮，没有添加时为 null
     */
    public NavigationButton getRightButton2() {
        return rightButton2;
    }

    public NavigationContainer setRightButton(String text, OnClickListener listener) {
        rightButton.setButton(text, listener);
        return this;
    }

    public NavigationContainer setRightButton(int resId, OnClickListener listener) {
        rightButton.setButton(resId, listener);
        return this;
    }

    /**
     * 在右按钮左边再加一个按钮
     */
    public NavigationContainer addRightButton(NavigationButton button) {
        if (rightButton2 != null) {
            // Removes the previous extra button, so at most one sits before rightButton.
            rightLayout.removeView(rightButton2);
        }
        rightButton2 = button;
        // Index 0 places the new button to the left of rightButton.
        rightLayout.addView(button, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    public NavigationContainer addRightButton(String text, OnClickListener listener) {
        NavigationButton button = new NavigationButton(getContext());
        button.setButton(text, listener);
        return addRightButton(button);
    }

    /**
     * 用自定义的视图代替右按钮
     */
    public NavigationContainer setCustomRightButton(View view) {
        // This also takes rightButton out of the bar; the rightButton field still refers to it,
        // now detached.
        rightLayout.removeAllViews();
        rightButton2 = null;
        // A view that already has a parent must be removed from it first, because addView throws
        // IllegalStateException for such a view.
        if (view.getParent() != null) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        rightLayout.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    public NavigationContainer build() {
        return this;
    }
}
