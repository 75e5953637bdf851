/*
 * ViewPager whose touch handling swallows any IllegalArgumentException thrown by the base class,
 * so a bad multi-touch event is dropped instead of crashing. Both the intercept path and the touch
 * path are wrapped, since either can throw.
 */
package com.quarora.widgetlib.media.photo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 忽略多点触控时 ViewPager 抛出的 IllegalArgumentException（pointerIndex out of range）
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false reports the event as not handled, so the gesture at that point is
            // lost rather than partly processed.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False here means the pager does not take the gesture away from its children.
            return false;
        }
    }
}
