/*
 * Lays out a row of equally weighted text segments separated by thin dividers, and keeps one
 * segment highlighted as selected. addSegment rebuilds the whole row and binds each Segment to its
 * TextView and a drawable chosen by its place in the row. Clicks and selectSegment then move the
 * highlight by calling onNormal on the other segments and onSelected on the target.
 * lastSelectedPosition, together with the position-keyed map, lets a click find the previously
 * selected segment so it can be cleared. In Click mode the highlight follows the finger instead of
 * staying on the selected segment.
 */
package com.quarora.widgetlib.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarora.widgetlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"UseSparseArrays", "NewApi"})
public class CustomerSegment extends LinearLayout {
    // Index of the highlighted segment. addSegment does not reset it, so a default index that is
    // out of range leaves the old value in place.
    private int lastSelectedPosition = 0;
    HashMap<Integer, Segment> segmentsMap = new HashMap<>();
    List<Segment> segments = new ArrayList<>();
    // Segment.onSelected reads this when it is called, so setMode must come before addSegment for
    // the default selection to use it.
    Mode mode = Mode.Selected;

    public enum Mode {Click, Selected}

    public CustomerSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.btn_frame_r5);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    private void setSelectedPosition(int lastSelectedPosition) {
        this.lastSelectedPosition = lastSelectedPosition;
    }

    // Replaces every child view and every segment, and rewrites each caller-supplied Segment's
    // position to its list index. A null or empty list leaves the row empty.
    @SuppressLint("NewApi")
    public void addSegment(Context context, List<Segment> segments,
                           int defaultSelectedPosition) {
        segmentsMap.clear();
        this.segments.clear();
        if (segments != null)
            this.segments.addAll(segments);
        removeAllViews();
        if (segments == null || segments.size() == 0)
            return;
        int size = segments.size();
        for (int i = 0; i < size; i++) {
            final Segment segment = segments.get(i);
            segment.position = i;
            TextView imageView = new TextView(context);
            segmentsMap.put(segment.position, segment);
            // Segments get weight 1.0 and dividers a fixed width, so the segments share the
            // remaining width equally. For example, three segments produce five children: segment,
            // divider, segment, divider, segment.
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
            imageView.setGravity(Gravity.CENTER);
            imageView.setTextSize(14);
            imageView.setSingleLine();
            imageView.setText(segment.title);
            boolean selected = i == defaultSelectedPosition;
            if (size == 0) {
                return;
            } else if (size == 1) {
                imageView.setBackgroundResource(R.drawable.segment_single_press);
                imageView.setTextColor(getResources().getColor(R.color.blue_crm));
                return;
            } else {
                if (i != size - 1) {
                    View line = new View(context);
                    line.setBackgroundColor(getResources().getColor(
                            R.color.blue_crm));
                    addView(line, new LayoutParams(2, LayoutParams.MATCH_PARENT));
                }

                // The leftmost and rightmost segments use edge drawables, and every segment
                // between them uses the center one.
                if (i == 0) {
                    segment.setSegmentButton(imageView,
                            R.drawable.img_segment_left_press);
                } else if (i == size - 1) {
                    segment.setSegmentButton(imageView,
                            R.drawable.img_segment_right_press);
                } else {
                    segment.setSegmentButton(imageView,
                            R.drawable.img_segment_center_press);
                }
                // Every segment starts in the normal state. The default segment is then selected,
                // which also fires its listener while the row is still being built.
                segment.onNormal();
                if (selected) {
                    setSelectedPosition(segment.position);
                    segment.onSelected();
                }
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the previous selection before selecting this segment. Clicking
                        // the segment that is already selected clears it and selects it again, so
                        // its listener fires again.
                        if (segmentsMap.get(lastSelectedPosition) != null)
                            segmentsMap.get(lastSelectedPosition).onNormal();
                        setSelectedPosition(segment.position);
                        segment.onSelected();
                    }
                });
            }
        }
    }

    // Only the upper bound is checked. A negative index matches no segment, so every segment goes
    // normal and lastSelectedPosition keeps its value.
    public void selectSegment(int index) {
        if (index >= segments.size()) {
            return;
        }
        for (int i = 0; i < segments.size(); i++) {
            if (i == index) {
                setSelectedPosition(index);
                segments.get(i).onSelected();
            } else {
                segments.get(i).onNormal();
            }
        }
    }

    public Segment initSegment(String title, OnSegmentSelectedListener listener) {
        return new Segment(title, listener);
    }

    public Segment initSegment(String title) {
        return new Segment(title, null);
    }

    public interface OnSegmentSelectedListener {
        void onSelected(int position);
    }

    public class Segment {
        String title;
        int position;
        private TextView textview;
        int selectResource;
        OnSegmentSelectedListener listener;

        public Segment(String title, OnSegmentSelectedListener listener) {
            this.title = title;
            this.listener = listener;
        }

        public void setSegmentButton(TextView textview, int selectResource) {
            this.textview = textview;
            this.selectResource = selectResource;
        }

        /**
         * Does nothing unless setSegmentButton has bound a TextView. Otherwise it highlights that
         * view and reports the position to the listener.
         */
        public void onSelected() {
            if (textview != null) {
                if (mode == Mode.Click) {
                    // Each call replaces the view's touch listener. Returning false passes the
                    // event on to the click listener, so a tap still selects the segment. A down
                    // event and any other action show the pressed look, while up or cancel restore
                    // the normal look.
                    textview.setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    textview.setBackgroundResource(selectResource);
                                    textview.setTextColor(getResources().getColor(
                                            R.color.white));
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    textview.setBackgroundResource(0);
                                    textview.setTextColor(getResources().getColor(
                                            R.color.blue_crm));
                                    break;
                                default:
                                    textview.setBackgroundResource(selectResource);
                                    textview.setTextColor(getResources().getColor(
                                            R.color.white));
                                    break;
                            }
                            return false;
                        }
                    });
                } else {
                    textview.setBackgroundResource(selectResource);
                    textview.setTextColor(getResources().getColor(R.color.white));
                }

                if (listener != null)
                    listener.onSelected(position);
            }
        }

        /**
         * Removes the highlight by clearing the background and restoring the normal text color.
         * The listener is not notified.
         */
        public void onNormal() {
            if (textview != null) {
                textview.setBackgroundResource(0);
                textview.setTextColor(getResources().getColor(R.color.blue_crm));
            }
        }
    }
}
