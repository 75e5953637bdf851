/*
 * Base ViewPager for the calendar views: it stores MonthDataModel.getDateInfoNow() once, sorts
 * each touch sequence into horizontal paging or vertical dragging, and sends vertical drags to an
 * OnCalendarUpDownTouchListener instead of the pager. The constructor calls the overridable
 * initView, which subclasses extend to build their pages. Subclasses share lastSelectedDay,
 * dateInfoNow and dayChangeListener with this class. They override refresh and refreshData, which
 * do nothing here.
 */
package com.quarora.widgetlib.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.quarora.widgetlib.R;
import com.quarora.widgetlib.calendarview.adapter.QuaroraCalendarAdapter;
import com.quarora.widgetlib.calendarview.loopviewpager.SuperViewPager;
import com.quarora.widgetlib.calendarview.model.MonthDataModel;
import com.quarora.widgetlib.calendarview.model.WorkDayDataModel;

public class CalendarViewBase extends SuperViewPager {
    public static final int Config_AppointedDayOfMonth = 1;
    public static final int Config_AppointedDayOfWeek = 2;
    public static final int Config_FirstDayOfWeek = 2;
    public static final int Config_OffScreenPageLimit = 1;
    public static final boolean Config_OtherMonthDayClickEnable = true;
    public static final boolean Config_OtherMonthDayClickJumpEnable = true;
    public static final String Config_YEARMONTHDAYBAR_STYLE_YYYYMM = "yearMonthDayBar_style_yyyymm";
    /**
     * Number of week rows a month page is sized for; autoResetHeight multiplies the row height by
     * it.
     */
    public static int Config_FixedRow = 6;
    /**
     * Page count of the pagers; the week view starts at half of it, 600, so it can page both ways.
     */
    public static final int Config_ViewpagerMaxCount = 1200;
    /**
     * Current selection; subclasses reassign it on page changes, day clicks and refresh calls.
     */
    protected WorkDayDataModel lastSelectedDay;
    /**
     * Filled once in initView; subclasses read indices 1, 2 and 3 in the same order they pass
     * getYear, getMonth and getDayNum.
     */
    protected int[] dateInfoNow;
    protected OnDayChangeListener dayChangeListener;
    /**
     * Direction of the current touch sequence: reset to NotDefineMove on each ACTION_DOWN and
     * fixed by the first move that passes mTouchSlop.
     */
    private CalendarMoveType calendarMoveType;
    private OnCalendarUpDownTouchListener calendarUpDownTouchListener;
    private int appointedMonthPosition = 0;
    private int appointedDay = 1;
    private CalendarType calendarType = CalendarType.MonthType;
    /**
     * Raw screen position of the last ACTION_DOWN as seen by dispatchTouchEvent; mXDown is kept
     * separately for onInterceptTouchEvent.
     */
    private float xDown = 0;
    private float yDown = 0;
    private int mTouchSlop;   // 类似滑动的临界值
    private float mXDown;

    /**
     * initView is overridden by subclasses and runs here, so a subclass field initializer would
     * run after it and overwrite what it set.
     */
    public CalendarViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QuaroraCalendarAttr);
        int anInt = typedArray.getInt(R.styleable.QuaroraCalendarAttr_calendarType, CalendarType.MonthType.getValue());
        calendarType = CalendarType.match(anInt);
        typedArray.recycle();
    }

    /**
     * 初始化界面
     */
    public void initView() {
        // The paging slop is used both to decide when to take horizontal moves from child views
        // and to sort a drag into vertical or horizontal.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
        dateInfoNow = MonthDataModel.getDateInfoNow();
        appointedMonthPosition = dateInfoNow[0];
        appointedDay = dateInfoNow[3];
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getAction is compared without masking, so only the plain single-pointer action codes
        // match the cases below.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mXDown = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                float diff = Math.abs(ev.getRawX() - mXDown);
                // Once the finger has moved horizontally past the slop, for example 20 against a
                // slop of 16, the pager takes the gesture, so day cells below it stop receiving it
                // and paging can start.
                if (diff > mTouchSlop) {
                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = event.getRawX();
                yDown = event.getRawY();
                // Each new touch starts unclassified, and the listener gets action 0 with distance
                // 0 at its start.
                calendarMoveType = CalendarMoveType.NotDefineMove;
                if (calendarUpDownTouchListener != null) {
                    calendarUpDownTouchListener.onCalendarUpDownTouch(event, 0, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The direction is decided only once per touch; vertical is checked first, so a
                // move that passes the slop on both axes counts as vertical.
                if (calendarMoveType == CalendarMoveType.NotDefineMove) {
                    float dy = Math.abs(event.getRawY() - yDown);
                    float dx = Math.abs(event.getRawX() - xDown);
                    if (dy > mTouchSlop) {
                        calendarMoveType = CalendarMoveType.VerticalMove;
                    } else if (dx > mTouchSlop) {
                        calendarMoveType = CalendarMoveType.HorizontalMove;
                    }
                }
                // Vertical moves go to the listener as action 2 with the signed distance raw Y
                // minus down Y, positive when dragging down, and return false without calling
                // super, so the pager never receives them.
                if (calendarUpDownTouchListener != null && calendarMoveType == CalendarMoveType.VerticalMove) {
                    calendarUpDownTouchListener.onCalendarUpDownTouch(event, 2, (int) (event.getRawY() - yDown));
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A vertical drag ends with action 1 and the final signed distance; horizontal or
                // unclassified sequences fall through to normal ViewPager handling.
                if (calendarUpDownTouchListener != null && calendarMoveType == CalendarMoveType.VerticalMove) {
                    calendarUpDownTouchListener.onCalendarUpDownTouch(event, 1, (int) (event.getRawY() - yDown));
                    return false;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }


    /**
     * Sizes the pager to Config_FixedRow rows of the adapter's current row height, e.g. 6 × 50 =
     * 300, and calls setLayoutParams only when the height differs, so repeated calls with no
     * change request no new layout; layout params must already be present.
     */
    public void autoResetHeight() {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        int heightNow = QuaroraCalendarAdapter.IFUNConfirmVisible ? QuaroraCalendarAdapter.HeightWithUnConfirm : QuaroraCalendarAdapter.HeightWithOutUnConfirm;
        boolean ifLayoutParamsModified = false;
        if (layoutParams.height != heightNow * Config_FixedRow) {
            layoutParams.height = heightNow * Config_FixedRow;
            ifLayoutParamsModified = true;
        }
        if (ifLayoutParamsModified) {
            setLayoutParams(layoutParams);
        }
    }


    public void setOnCalendarUpDownTouchListener(OnCalendarUpDownTouchListener calendarUpDownTouchListener) {
        this.calendarUpDownTouchListener = calendarUpDownTouchListener;
    }

    public void setOnDayChangeListener(OnDayChangeListener onDayChangeListener) {
        this.dayChangeListener = onDayChangeListener;
    }

    public void setLastSelectedDay(WorkDayDataModel lastSelectedDay) {
        this.lastSelectedDay = lastSelectedDay;
    }

    /**
     * Hooks for subclasses: refresh moves the view to a given day and reloads data, refreshData
     * only redraws it.
     */
    public void refresh(WorkDayDataModel lastSelectedDay) {
    }

    public void refreshData(WorkDayDataModel lastSelectedDay) {
    }


    public enum CalendarType {
        MonthType(0), WeekType(1);

        int value;

        CalendarType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps an attribute value back to its type; any unknown value, such as 5, falls back to
         * MonthType.
         */
        public static CalendarType match(int calendarType) {
            for (CalendarType type : CalendarType.values()
                    ) {
                if (type.getValue() == calendarType) {
                    return type;
                }
            }
            return MonthType;
        }
    }

    /**
     * 日历上下滑动监听
     */
    public interface OnCalendarUpDownTouchListener {
        /**
         * action is 0 on touch down, 2 while dragging and 1 on release, the same values as
         * MotionEvent.ACTION_DOWN, ACTION_MOVE and ACTION_UP; distance is the raw vertical offset
         * from the down point.
         */
        void onCalendarUpDownTouch(MotionEvent event, int action, int distance);
    }

    /**
     * 日历滑动监听
     */
    public interface OnDayChangeListener {
        /**
         * Subclasses pass scrollStop false when a page has just been selected and true once
         * scrolling stops or a day is clicked.
         */
        void onDayChange(WorkDayDataModel lastSelectedDay, boolean scrollStop);
    }
    enum CalendarMoveType {
        VerticalMove, HorizontalMove, NotDefineMove
    }
}
