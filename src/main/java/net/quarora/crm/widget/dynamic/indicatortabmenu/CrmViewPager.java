/*
 * A ViewPager that lets a linked SwipeRefreshLayout refresh only during mostly vertical gestures,
 * and that sizes its own height to its tallest child. onInterceptTouchEvent sums absolute x and y
 * movement since the last down event. It disables refresh while the horizontal total is larger and
 * re-enables it on down and up. Every event is still passed to the pager's own interception. No
 * gating happens until setSwipeRefreshLayout supplies the layout.
 */
package net.quarora.crm.widget.dynamic.indicatortabmenu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 处理滑动事件
 */

public class CrmViewPager extends ViewPager {
    /**
     * Accumulated travel and the previous touch point, reset on each down event.
     */
    float xDistance, yDistance, xLast, yLast;
    SwipeRefreshLayout swipeRefreshLayout;

    public CrmViewPager(Context context) {
        super(context);
    }

    public CrmViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Distances add up over the whole gesture. For example, moves of (5,2) then (3,4)
                // total x=8 and y=6, so refresh stays off.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;
                if (xDistance > yDistance) {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(false);
                    }
                } else {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP: {
                if (swipeRefreshLayout != null) {
                    // Lifting the finger re-enables refresh, so the next gesture starts
                    // unrestricted.
                    swipeRefreshLayout.setEnabled(true);
                }
            }


        }

        return super.onInterceptTouchEvent(ev);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is measured with an unspecified height to get its natural height. For
            // example, children of 120 and 200 px make the pager exactly 200 px tall.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height)
                height = h;
        }


        // With no children the height stays 0.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }


}
