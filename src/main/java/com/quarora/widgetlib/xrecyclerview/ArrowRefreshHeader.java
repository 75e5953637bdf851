/*
 * Pull-to-refresh header for a RecyclerView that grows and shrinks by changing its own
 * layout-param height. A caller feeds drag distance to onMove, calls releaseAction when the finger
 * lifts, and calls refreshComplete when loading ends. These move state through normal,
 * release-to-refresh, refreshing and done, and each state picks an arrow glyph and a status text.
 * state is shared by all methods and indexes texts, so it must stay between 0 and 3. After
 * completion, a delayed task on the main thread collapses the header back to height 0.
 */
package com.quarora.widgetlib.xrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的头部：随手指拉出，超过自身高度后松手即刷新，刷新完成后收回
 */
public class ArrowRefreshHeader extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    public static final int White_Style = 0;
    public static final int Blue_Style = 1;

    private final TextView arrowView;
    private final TextView statusView;
    private final TextView timeView;
    /**
     * Full header height, 60 dp in pixels (120 at density 2). Pulling past it arms the refresh,
     * and refreshing holds the header at this height.
     */
    private final int measuredHeight;
    private int state = STATE_NORMAL;
    /**
     * Indexed by state value, so the order must match the STATE constants.
     */
    private String[] texts = {"下拉刷新", "释放立即刷新", "正在刷新...", "刷新完成"};
    private boolean showTime = true;
    /**
     * Uses the main looper so the delayed collapse runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ArrowRefreshHeader(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        measuredHeight = (int) (60 * getResources().getDisplayMetrics().density);
        arrowView = new TextView(context);
        arrowView.setTextSize(20);
        addView(arrowView);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding((int) (10 * getResources().getDisplayMetrics().density), 0, 0, 0);
        statusView = new TextView(context);
        timeView = new TextView(context);
        timeView.setTextSize(12);
        timeView.setVisibility(GONE);
        texts.addView(statusView);
        texts.addView(timeView);
        addView(texts);
        // Starts at height 0 so the header stays hidden until pulled; the params are RecyclerView
        // params because the header sits in a RecyclerView.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setStyle(Blue_Style);
        setState(STATE_NORMAL);
    }

    public void setStyle(int style) {
        // Any style other than White_Style gets the blue color.
        int color = style == White_Style ? Color.GRAY : Color.rgb(0x1E, 0x88, 0xE5);
        arrowView.setTextColor(color);
        statusView.setTextColor(color);
        timeView.setTextColor(color);
    }

    /**
     * 四种状态的文字：下拉、松开、刷新中、完成；showTime 为是否显示上次刷新时间
     */
    public void setRefreshDetail(String normal, String release, String refreshing, String done, boolean showTime) {
        texts = new String[]{normal, release, refreshing, done};
        this.showTime = showTime;
        // The current state's text updates at once, without waiting for the next state change.
        statusView.setText(texts[state]);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // Each of the four states has its own glyph, and any value past refreshing gets the last
        // one.
        arrowView.setText(state == STATE_NORMAL ? "\u2193" : state == STATE_RELEASE_TO_REFRESH ? "\u2191"
                : state == STATE_REFRESHING ? "\u21BB" : "\u2714");
        statusView.setText(texts[state]);
        // Entering refreshing always snaps the header to full height, whatever height the drag
        // left.
        if (state == STATE_REFRESHING) {
            setVisibleHeight(measuredHeight);
        }
    }

    public int getVisibleHeight() {
        // The layout-param height is the visible height; the constructor sets params, so the null
        // case is only a fallback.
        return getLayoutParams() == null ? 0 : getLayoutParams().height;
    }

    public void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Clamped at 0 so an upward drag cannot produce a negative height.
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    /**
     * 手指下拉 delta 像素
     */
    public void onMove(float delta) {
        // Upward moves act only while the header is showing, so an upward scroll with the header
        // hidden leaves it alone.
        if (getVisibleHeight() > 0 || delta > 0) {
            // The fractional part of the drag is dropped.
            setVisibleHeight(getVisibleHeight() + (int) delta);
            // Only normal and release-to-refresh follow the height; while refreshing or done, the
            // drag resizes the header but keeps the state. With a 120 px threshold, 130 px arms
            // the release and 110 px goes back to normal.
            if (state <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > measuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /**
     * 松手：拉过头部高度则进入刷新并返回 true，否则收回
     */
    public boolean releaseAction() {
        boolean refreshing = false;
        if (state == STATE_RELEASE_TO_REFRESH) {
            setState(STATE_REFRESHING);
            refreshing = true;
        }
        // If the header was not armed and is not refreshing, it collapses. If it is already
        // refreshing, it stays at full height, so a drag during loading springs back.
        if (state != STATE_REFRESHING) {
            reset();
        } else {
            setVisibleHeight(measuredHeight);
        }
        return refreshing;
    }

    /**
     * 刷新完成：显示完成和刷新时间，然后收回
     */
    public void refreshComplete(String time) {
        setState(STATE_DONE);
        timeView.setText(time);
        // The time line shows only when setRefreshDetail enabled it and the time is non-empty.
        timeView.setVisibility(showTime && !TextUtils.isEmpty(time) ? View.VISIBLE : View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the state left done within the 200 ms, for example through releaseAction's
                // reset or a new refresh, the collapse is skipped.
                if (state == STATE_DONE) {
                    reset();
                }
            }
        }, 200);
    }

    public void reset() {
        // Height is reset first, then state, so the header is already collapsed when its text goes
        // back to the pull hint.
        setVisibleHeight(0);
        setState(STATE_NORMAL);
    }
}
