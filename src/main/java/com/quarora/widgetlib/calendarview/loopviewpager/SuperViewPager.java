/*
 * Swaps ViewPager's internal scroller for one with a quintic ease-out curve, and makes page
 * changes jump instantly when they skip more than one page. The constructor installs the scroller
 * through reflection. setCurrentItem sets the scroller's zero-duration flag around the call to the
 * base class, so any scroll started during that call gets no duration.
 */
package com.quarora.widgetlib.calendarview.loopviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class SuperViewPager extends ViewPager {

    public SuperViewPager(Context context) {
        this(context, null);
    }

    public SuperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        scroller = new MScroller(getContext());
        try {
            // The private base-class field is found by name. If lookup or access fails, the stack
            // trace is printed and the base scroller stays in place, so setNoDuration then changes
            // nothing.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mField.set(this, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private MScroller scroller;
    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // A jump of more than one page runs with zero duration, e.g. item 3 to item 5, while item
        // 3 to 4 animates normally. The flag is cleared right after the call so later scrolls
        // animate again.
        if (Math.abs(getCurrentItem() - item) > 1) {
            scroller.setNoDuration(true);
            super.setCurrentItem(item, smoothScroll);
            scroller.setNoDuration(false);
        } else {
            scroller.setNoDuration(false);
            super.setCurrentItem(item, smoothScroll);
        }
    }

    static class MScroller extends Scroller {

        MScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        MScroller(Context context) {
            this(context, sInterpolator);
        }

        /**
         * f(x) = (x-1)^5 + 1 gives f(0)=0, f(0.5)=0.96875 and f(1)=1, so most of the motion
         * happens early.
         */
        private static final Interpolator sInterpolator = new Interpolator() {

            @Override
            public float getInterpolation(float input) {
                float t = input - 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };
        private boolean noDuration;

        void setNoDuration(boolean noDuration) {
            this.noDuration = noDuration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            if (noDuration) {
                super.startScroll(startX, startY, dx, dy, 0);
            } else {
                super.startScroll(startX, startY, dx, dy, duration);
            }
        }

    }

}
