/*
 * A flag set in startScroll makes the finish callback fire exactly once per startScroll, on the
 * first computeScrollOffset call that reports the scroll done.
 */
package com.quarora.widgetlib.calendarview.refresh;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller：滚动结束（computeScrollOffset 返回 false 的第一次）时通知 OnFinishListener
 */
public class MyScroller extends Scroller {

    private OnFinishListener onFinishListener;
    /**
     * True from startScroll until the first finished computeScrollOffset; motion started by any
     * other Scroller method leaves it false and sends no notification.
     */
    private boolean running;

    public interface OnFinishListener {
        void onFinish();
    }

    public MyScroller(Context context) {
        super(context);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        running = true;
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public boolean computeScrollOffset() {
        boolean more = super.computeScrollOffset();
        // The flag is cleared before the callback, so the listener can start a new scroll and
        // receive its own notification.
        if (!more && running) {
            running = false;
            if (onFinishListener != null) {
                onFinishListener.onFinish();
            }
        }
        return more;
    }
}
