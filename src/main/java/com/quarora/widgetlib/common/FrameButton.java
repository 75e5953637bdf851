/*
 * A FrameLayout made clickable in its constructor, so it accepts presses and click listeners; what
 * it shows comes from its child views.
 */
package com.quarora.widgetlib.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 可点击的帧布局按钮，内容由布局里的子视图给出
 */
public class FrameButton extends FrameLayout {

    public FrameButton(Context context) {
        this(context, null);
    }

    public FrameButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
