/*
 * A ViewPager whose paging by touch can be switched off: when disableShuffle is true, both touch
 * handlers return false, so the pager neither intercepts nor handles touches.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean disableShuffle;

  public CustomViewPager(Context context) {
    super(context);
  }

  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

    public void setDisableShuffle(boolean disableShuffle) {
        this.disableShuffle = disableShuffle;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(disableShuffle)
            return false;
        else
            return super.onInterceptTouchEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if(disableShuffle)
            return false;
        else
            return super.onTouchEvent(event);
    }

  @Override
  public boolean dispatchTrackballEvent(MotionEvent ev) {
    // Trackball events are always reported as handled and never reach the pager's own handling.
    return true;
  }
}
