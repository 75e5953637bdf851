/*
 * A vertical letter index that draws each string in its list in an equal-height slot and tracks
 * which slot a finger is on. dispatchTouchEvent maps the touch's y position to a slot index. Only
 * when that index changes does it store the index in choose, notify the listener and show the
 * letter in an optional overlay TextView. Lifting or cancelling the touch resets choose to -1 and
 * hides the overlay. onDraw draws the chosen slot in blue and the others in gray.
 */
package com.quarora.widgetlib.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引条：竖排显示字母，手指按到的字母通知 OnTouchingLetterChangedListener，并显示在浮层 TextView 上
 */
public class SideBar extends View {

    private List<String> letters = new ArrayList<>();
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index of the highlighted slot, or -1 when no finger is down.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 12 sp in pixels, so the letters follow the user's font scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLettersList(List<String> letters) {
        // The given list is stored by reference, not copied, so later changes to it appear on the
        // next redraw.
        this.letters = letters == null ? new ArrayList<String>() : letters;
        invalidate();
    }

    /**
     * 按住时显示当前字母的浮层
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        // Height of each slot; for example, 27 letters on a 540 px bar give 20 px per slot.
        float single = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == choose ? Color.rgb(0x1E, 0x88, 0xE5) : Color.GRAY);
            // The baseline is the slot center plus half the text size, which places the glyphs
            // roughly in the middle of the slot.
            canvas.drawText(letters.get(i), getWidth() / 2f, single * i + single / 2 + paint.getTextSize() / 2, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With no letters, the touch goes to normal View handling.
        if (letters.isEmpty()) {
            return super.dispatchTouchEvent(event);
        }
        // Finds the slot under the finger: y 250 on a 540 px bar with 27 letters gives (int) 12.5
        // = 12. Values outside 0 to size-1 are skipped by the range check below.
        int index = (int) (event.getY() / getHeight() * letters.size());
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textView != null) {
                textView.setVisibility(INVISIBLE);
            }
        } else if (index != choose && index >= 0 && index < letters.size()) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters.get(index));
            }
            if (textView != null) {
                textView.setText(letters.get(index));
                textView.setVisibility(VISIBLE);
            }
        }
        invalidate();
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }
}
