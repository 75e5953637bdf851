/*
 * Scrollable grid of days by hours, drawn entirely on a Canvas. A GestureDetector updates scrollY
 * and firstColumn, carrying partial horizontal drags in dragX. It handles taps and long presses by
 * hit-testing eventRects, which onDraw rebuilds in step with events. Each onDraw first loads
 * events through getEvents when refreshEvents is set, then draws the hour rows, the event blocks
 * for visible columns and finally the header on top. Column n means today plus n days; dayOf
 * computes it from the current clock on every call.
 */
package com.quarora.widgetlib.alamkanakweekview.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日程表视图：从今天起共 mNumberOfAllDays 列（每列一天），一屏显示 numberOfVisibleDays 列，左右拖动换列、上下拖动看时间。
 * 第 0 行为全天事件，第 h 行（1-24）为 h-1 点。列标题与时间文字由 DateTimeInterpreter 给出，事件由 MonthLoader 按月加载
 */
public class WeekView extends View {

    /**
     * One all-day row plus 24 hourly rows; this count also fixes the total scrollable height used
     * by maxScrollY.
     */
    private static final int ROWS = 25;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private DateTimeInterpreter dateTimeInterpreter;
    private WeekViewLoader weekViewLoader;
    private EventClickListener eventClickListener;
    private EventLongPressListener eventLongPressListener;
    private EmptyViewLongPressListener emptyViewLongPressListener;
    private HeaderTitleClickListener headerTitleClickListener;
    /**
     * events and eventRects are parallel lists: onDraw adds exactly one rect per event, in order,
     * with null for an event it did not draw, so an index from eventAt selects the matching event.
     */
    private final List<WeekViewEvent> events = new ArrayList<>();
    private final List<RectF> eventRects = new ArrayList<>();
    /**
     * When true, the next getEvents or onDraw call reloads events through loadEvents.
     */
    private boolean refreshEvents = true;
    private int numberOfVisibleDays = 3;
    private int mNumberOfAllDays = 7;
    private int columnGap = 2;
    private float textSize;
    private float eventTextSize;
    private float hourHeight;
    private boolean showIntervalZoneColor;
    /**
     * Index of the leftmost visible day; 0 is today.
     */
    private int firstColumn = 0;
    /**
     * Vertical offset in px; onScroll keeps it between 0 and maxScrollY.
     */
    private float scrollY = 0;
    /**
     * Horizontal drag not yet turned into whole columns; drawing uses only firstColumn, so this
     * value only decides when to shift.
     */
    private float dragX = 0;

    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    public interface EventLongPressListener {
        void onEventLongPress(WeekViewEvent event, RectF eventRect);
    }

    public interface EmptyViewLongPressListener {
        void onEmptyViewLongPress(Calendar time);
    }

    public interface IHeaderTitleInitListener {
        String onHeaderTitleInit(Calendar date);
    }

    public interface HeaderTitleClickListener {
        void onHeaderTitleClick(String date);
    }

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Defaults are given in dp and converted to px with the screen density.
        textSize = 12 * density;
        eventTextSize = 11 * density;
        hourHeight = 50 * density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is what makes GestureDetector deliver the later
                // scroll, tap and long-press callbacks.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which moves the content up; the
                // result is clamped to the scroll range.
                scrollY = Math.max(0, Math.min(scrollY + distanceY, maxScrollY()));
                dragX += distanceX;
                float column = columnWidth();
                // Each full column width of drag shifts one day: with 200 px columns, a dragX of
                // 450 shifts twice and leaves 50. Shifting stops once the last day is visible.
                while (dragX > column && firstColumn + numberOfVisibleDays < mNumberOfAllDays) {
                    dragX -= column;
                    firstColumn++;
                }
                while (dragX < -column && firstColumn > 0) {
                    dragX += column;
                    firstColumn--;
                }
                // At either edge, any drag carry that points further past the edge is dropped, so
                // reversing direction responds at once.
                if ((dragX > 0 && firstColumn + numberOfVisibleDays >= mNumberOfAllDays) || (dragX < 0 && firstColumn <= 0)) {
                    dragX = 0;
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap in the header reports the tapped day as yyyy-MM-dd; a tap left of the day
                // columns or past the last day is consumed silently.
                if (e.getY() < headerHeight()) {
                    int column = columnAt(e.getX());
                    if (column >= 0 && headerTitleClickListener != null) {
                        headerTitleClickListener.onHeaderTitleClick(
                                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(dayOf(column).getTime()));
                    }
                    return true;
                }
                // A tap in the grid reports the first event whose rect from the last onDraw
                // contains the point.
                int index = eventAt(e.getX(), e.getY());
                if (index >= 0 && eventClickListener != null) {
                    eventClickListener.onEventClick(events.get(index), eventRects.get(index));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = eventAt(e.getX(), e.getY());
                if (index >= 0) {
                    if (eventLongPressListener != null) {
                        eventLongPressListener.onEventLongPress(events.get(index), eventRects.get(index));
                    }
                } else if (emptyViewLongPressListener != null && e.getY() > headerHeight()) {
                    int column = columnAt(e.getX());
                    if (column >= 0) {
                        Calendar time = dayOf(column);
                        // Row under the finger in content coordinates: with hourHeight 150,
                        // scrollY 300 and a touch 100 px below the header, (100 + 300) / 150 = 2,
                        // which gives hour 1. Rows 0 and 1 both map to hour 0 and row 24 maps to
                        // 23.
                        int row = (int) ((e.getY() - headerHeight() + scrollY) / hourHeight);
                        time.set(Calendar.HOUR_OF_DAY, Math.max(0, Math.min(23, row - 1)));
                        emptyViewLongPressListener.onEmptyViewLongPress(time);
                    }
                }
            }
        });
    }

    public void setOnEventClickListener(EventClickListener listener) {
        this.eventClickListener = listener;
    }

    public void setEventLongPressListener(EventLongPressListener listener) {
        this.eventLongPressListener = listener;
    }

    public void setEmptyViewLongPressListener(EmptyViewLongPressListener listener) {
        this.emptyViewLongPressListener = listener;
    }

    public void setOnHeaderClickListener(HeaderTitleClickListener listener) {
        this.headerTitleClickListener = listener;
    }

    public void setMonthChangeListener(MonthLoader.MonthChangeListener listener) {
        // Replaces any earlier loader without setting refreshEvents; once the first load has
        // happened, notifyDatasetChanged is needed before the new listener is asked for events.
        this.weekViewLoader = new MonthLoader(listener);
    }

    public void setDateTimeInterpreter(DateTimeInterpreter interpreter) {
        this.dateTimeInterpreter = interpreter;
        invalidate();
    }

    public void setNumberOfVisibleDays(int days) {
        // At least 1, so columnWidth never divides by zero.
        this.numberOfVisibleDays = Math.max(1, days);
        invalidate();
    }

    public void setmNumberOfAllDays(int days) {
        // The number of days also decides which months are loaded, so events are marked for
        // reload.
        this.mNumberOfAllDays = days;
        refreshEvents = true;
        invalidate();
    }

    public void setShowIntervalZoneColor(boolean show) {
        this.showIntervalZoneColor = show;
        invalidate();
    }

    public void setColumnGap(int gap) {
        this.columnGap = gap;
        invalidate();
    }

    /**
     * Takes pixels directly, unlike the dp-based defaults set in the constructor.
     */
    public void setTextSize(int size) {
        this.textSize = size;
        invalidate();
    }

    public void setEventTextSize(int size) {
        this.eventTextSize = size;
        invalidate();
    }

    /**
     * 滚到 hour 点所在的行
     */
    public void goToHour(double hour) {
        // Adds 1 because row 0 is the all-day row: hour 8 scrolls to 9 * hourHeight, so row 9 (8
        // o'clock) sits at the top of the grid.
        scrollY = (float) Math.max(0, (hour + 1) * hourHeight);
        invalidate();
    }

    /**
     * 重新向 MonthLoader 要事件
     */
    public void notifyDatasetChanged() {
        refreshEvents = true;
        invalidate();
    }

    /**
     * Returns the live internal list, which the next reload clears and refills.
     */
    public List<WeekViewEvent> getEvents() {
        if (refreshEvents) {
            loadEvents();
        }
        return events;
    }

    private void loadEvents() {
        // The flag is cleared first, so with no loader or no days the list stays empty until
        // notifyDatasetChanged sets the flag again.
        refreshEvents = false;
        events.clear();
        if (weekViewLoader == null || mNumberOfAllDays <= 0) {
            return;
        }
        // Loads every month from today's month through the month of the last column, each once;
        // seven days that cross a month end cause two onLoad calls.
        int first = (int) weekViewLoader.toWeekViewPeriodIndex(dayOf(0));
        int last = (int) weekViewLoader.toWeekViewPeriodIndex(dayOf(mNumberOfAllDays - 1));
        for (int period = first; period <= last; period++) {
            List<? extends WeekViewEvent> loaded = weekViewLoader.onLoad(period);
            if (loaded != null) {
                events.addAll(loaded);
            }
        }
    }

    private Calendar dayOf(int column) {
        // Today at midnight in the default time zone, moved forward by `column` days.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, column);
        return day;
    }

    private float timeColumnWidth() {
        paint.setTextSize(textSize);
        // Width of a sample time label plus two spaces at the current textSize; as a side effect
        // it sets textSize on the shared paint.
        return paint.measureText("00:00  ");
    }

    private float headerHeight() {
        // The header is two and a half text heights tall.
        return textSize * 2.5f;
    }

    private float columnWidth() {
        // The width left after the time column is split equally among the visible days.
        return (getWidth() - timeColumnWidth()) / numberOfVisibleDays;
    }

    private float maxScrollY() {
        // Total content height of 25 rows minus the visible grid height, or 0 when everything
        // fits: hourHeight 150 with a 2000 px grid gives 3750 − 2000 = 1750.
        return Math.max(0, ROWS * hourHeight - (getHeight() - headerHeight()));
    }

    private int columnAt(float x) {
        if (x < timeColumnWidth()) {
            return -1;
        }
        // Converts x to a visible column offset and adds firstColumn; it returns -1 past the last
        // day.
        int column = firstColumn + (int) ((x - timeColumnWidth()) / columnWidth());
        return column < mNumberOfAllDays ? column : -1;
    }

    private int eventAt(float x, float y) {
        for (int i = 0; i < eventRects.size(); i++) {
            RectF rect = eventRects.get(i);
            // Skips the null rects of events that were not drawn.
            if (rect != null && rect.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gives the gesture detector the first chance and falls back to the default View handling.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Makes sure events are loaded before the rows and blocks are drawn.
        getEvents();
        float timeWidth = timeColumnWidth();
        float header = headerHeight();
        float column = columnWidth();
        canvas.drawColor(Color.WHITE);

        canvas.save();
        // Clips to the grid area so rows scrolled above the grid cannot paint into the header; the
        // header is drawn after restore.
        canvas.clipRect(0, header, getWidth(), getHeight());
        paint.setTextSize(textSize);
        for (int row = 0; row < ROWS; row++) {
            // Top of the row in view coordinates; scrollY shifts every row up.
            float top = header + row * hourHeight - scrollY;
            if (showIntervalZoneColor && row % 2 == 1) {
                paint.setColor(Color.rgb(0xF7, 0xF7, 0xF7));
                canvas.drawRect(timeWidth, top, getWidth(), top + hourHeight, paint);
            }
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(timeWidth, top, getWidth(), top, paint);
            paint.setColor(Color.GRAY);
            // Default labels: empty for the all-day row, otherwise the hour number row − 1.
            String time = dateTimeInterpreter == null ? (row == 0 ? "" : String.valueOf(row - 1)) : dateTimeInterpreter.interpretTime(row);
            canvas.drawText(time == null ? "" : time, 4, top + textSize, paint);
        }

        // Rebuilt in the same order as events, so indices keep matching.
        eventRects.clear();
        paint.setTextSize(eventTextSize);
        for (WeekViewEvent event : events) {
            RectF rect = null;
            // The column comes only from the start day's offset from today; events outside the
            // visible window keep a null rect.
            int day = daysFromToday(event.getStartTime());
            if (day >= firstColumn && day < firstColumn + numberOfVisibleDays && day < mNumberOfAllDays) {
                float left = timeWidth + (day - firstColumn) * column + columnGap;
                float top;
                float bottom;
                // All-day events fill row 0.
                if (event.isAllDay()) {
                    top = header - scrollY;
                    bottom = top + hourHeight;
                } else {
                    // Timed events start at row 1 plus the fractional hour: 9:30 starts at row
                    // 10.5.
                    top = header + (1 + hourOf(event.getStartTime())) * hourHeight - scrollY;
                    // Events ending on a later day run to the bottom of the start day, and every
                    // event is at least half an hour tall: 9:00–9:10 ends at row 10.5.
                    float end = sameDay(event.getStartTime(), event.getEndTime()) ? hourOf(event.getEndTime()) : 24;
                    bottom = header + (1 + Math.max(end, hourOf(event.getStartTime()) + 0.5f)) * hourHeight - scrollY;
                }
                // The block is inset by columnGap on the left, right and bottom.
                rect = new RectF(left, top, left + column - columnGap * 2, bottom - columnGap);
                // A colour of 0 is treated as unset and replaced by the default block colour.
                paint.setColor(event.getColor() == 0 ? Color.rgb(0x59, 0xDB, 0xE0) : event.getColor());
                canvas.drawRect(rect, paint);
                paint.setColor(Color.WHITE);
                String name = event.getName() == null ? "" : event.getName();
                // The name is cut to the characters that fit inside the block, leaving a 4 px
                // margin on each side.
                int count = paint.breakText(name, true, rect.width() - 8, null);
                canvas.drawText(name.substring(0, count), rect.left + 4, rect.top + eventTextSize + 4, paint);
            }
            eventRects.add(rect);
        }
        canvas.restore();

        paint.setColor(Color.WHITE);
        // Paints the header strip white over any grid or event drawing beneath it.
        canvas.drawRect(0, 0, getWidth(), header, paint);
        paint.setTextSize(textSize);
        paint.setColor(Color.DKGRAY);
        // Draws at most numberOfVisibleDays titles and fewer when the remaining days run out.
        for (int i = 0; i < numberOfVisibleDays && firstColumn + i < mNumberOfAllDays; i++) {
            Calendar day = dayOf(firstColumn + i);
            String title = dateTimeInterpreter == null
                    ? new SimpleDateFormat("M/d", Locale.getDefault()).format(day.getTime())
                    : dateTimeInterpreter.interpretDate(day);
            title = TextUtils.isEmpty(title) ? "" : title;
            float left = timeWidth + i * column;
            int count = paint.breakText(title, true, column - 4, null);
            // The title is truncated to the column width, centred in its column and drawn on a
            // baseline at 60% of the header height.
            canvas.drawText(title.substring(0, count), left + (column - paint.measureText(title, 0, count)) / 2, header * 0.6f, paint);
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(left, 0, left, getHeight(), paint);
            paint.setColor(Color.DKGRAY);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, header, getWidth(), header, paint);
    }

    private int daysFromToday(Calendar time) {
        Calendar day = (Calendar) time.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Rounding keeps the day difference whole across days with 23 or 25 hours; days before
        // today give negative values, which onDraw never draws.
        return (int) Math.round((day.getTimeInMillis() - dayOf(0).getTimeInMillis()) / 86400000.0);
    }

    private static float hourOf(Calendar time) {
        // Hour with minutes as a fraction: 14:45 gives 14.75.
        return time.get(Calendar.HOUR_OF_DAY) + time.get(Calendar.MINUTE) / 60f;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Compares both year and day of year, so the same calendar date in different years does
        // not match.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
