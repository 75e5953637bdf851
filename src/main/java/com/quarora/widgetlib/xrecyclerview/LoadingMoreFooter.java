/*
 * Draws the footer row that XRecyclerView appends after the data: a small spinner and a grey text,
 * centred in a full-width row. setState is the one place that turns a state into spinner, text and
 * row visibility, and the constructor and setText both go through it.
 */
package com.quarora.widgetlib.xrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载更多的尾部：加载中、加载完成（隐藏）、没有更多
 */
public class LoadingMoreFooter extends LinearLayout {

    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NOMORE = 2;

    private final ProgressBar progressBar;
    private final TextView textView;
    private String loadingText = "正在加载...";
    private String noMoreText = "没有更多了";
    private boolean hideNoMore;
    private int state = STATE_COMPLETE;

    public LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12 dp converted to pixels for the current screen, e.g. 24 px at density 2; the same
        // amount is reused as the gap left of the text.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        textView = new TextView(context);
        textView.setTextColor(Color.GRAY);
        textView.setPadding(pad, 0, 0, 0);
        addView(textView);
        // RecyclerView layout params are set here, so the holder that wraps this row keeps them
        // instead of supplying its own.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setState(STATE_COMPLETE);
    }

    public void setText(String loading, String noMore) {
        loadingText = loading;
        noMoreText = noMore;
        // Reapplies the current state so that new text shows at once.
        setState(state);
    }

    public void setHideNoMore(boolean hide) {
        // Takes effect on the next setState call; the row's current visibility is left as it is.
        hideNoMore = hide;
    }

    public int getState() {
        return state;
    }

    /**
     * Loading shows the spinner and the loading text. No-more shows only the no-more text, or
     * hides the whole row when hideNoMore is set. Complete, or any other value, hides the row.
     */
    public void setState(int state) {
        this.state = state;
        progressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        textView.setText(state == STATE_LOADING ? loadingText : noMoreText);
        setVisibility(state == STATE_LOADING || (state == STATE_NOMORE && !hideNoMore) ? VISIBLE : GONE);
    }
}
