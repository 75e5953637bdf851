/*
 * Lays out a month calendar header above a RecyclerView in a vertical LinearLayout and slides the
 * header by changing its topMargin. Downward drags on the list pull the header open from its
 * collapsed margin, and upward drags reported by the calendar through
 * OnCalendarUpDownTouchListener push it shut. On release, MyScroller animates the margin, and
 * computeScroll applies each step. Both gestures share headerLayoutParams, moveDistance and
 * mScroller, and they compare drag distance with row-height thresholds to tell the
 * OnWeekCalendarVisibleListener when to show or hide a week calendar. onLayout must run before any
 * touch arrives, because it sets header, listView and headerLayoutParams.
 */
package com.quarora.widgetlib.calendarview.refresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.quarora.widgetlib.calendarview.CalendarViewBase;
import com.quarora.widgetlib.calendarview.MonthCalendarView;
import com.quarora.widgetlib.calendarview.adapter.QuaroraCalendarAdapter;

//下拉刷新自定义控件
public class RefreshableView extends LinearLayout implements View.OnTouchListener {
    /**
     * 下拉刷新的回调接口
     */
    public interface PullToRefreshListener {
        void onRefresh();
    }

    /**
     * 将下拉刷新的控件的状态分为下面6种：<br/>
     * 0、下拉刷新;<br/>
     * 1、松开刷新;<br/>
     * 2、正在刷新;<br/>
     * 3、刷新完成;<br/>
     * 4、开始下拉;<br/>
     * 5、全屏显示
     */
    public static final int STATUS_PULL_TO_REFRESH = 0;
    public static final int STATUS_RELEASE_TO_REFRESH = 1;
    public static final int STATUS_REFRESHING = 2;
    public static final int STATUS_REFRESH_FINISHED = 3;
    public static final int STATUS_BEGIN_PULL = 4;
    public static final int STATUS_FULL_SCREEN = 5;

    /**
     * 当前状态
     */
    private int currentStatus = STATUS_REFRESH_FINISHED;

    /**
     * 上次的状态
     */
    private int lastStatus = currentStatus;

    /**
     * 控制头视图topMargin变化的滚动器
     */
    private MyScroller mScroller = null;

    /**
     * 下拉头的View
     */
    private View header;

    /**
     * 需要去下拉刷新的ListView
     */
    private RecyclerView listView;

    /**
     * 标志位，滑动到顶部时，如果再拉一段距离，才允许下拉刷新
     */
    private boolean ableToPull;


    private int headerHeight = 0;
    private int calendarItemHeight = 0;

    /**
     * Returns the same listener instance that onLayout installs on the header, so events fed in
     * from elsewhere share its saved starting margin.
     */
    public CalendarViewBase.OnCalendarUpDownTouchListener getMonthCalenderUpDownTouchListener() {
        return onCalendarUpDownTouchListener;
    }

    public interface OnWeekCalendarVisibleListener {
        void onWeekCalendarVisible(boolean visible);
    }

    private OnWeekCalendarVisibleListener onWeekCalendarVisibleListener;

    /**
     * Drives the header from vertical drags on the month calendar, where moveDistance is negative
     * for an upward drag measured from ACTION_DOWN.
     */
    private CalendarViewBase.OnCalendarUpDownTouchListener onCalendarUpDownTouchListener = new CalendarViewBase.OnCalendarUpDownTouchListener() {
        private int headerOriginalMargin;

        @Override
        public void onCalendarUpDownTouch(MotionEvent event, int eventType, int moveDistance) {
            switch (eventType) {
                case MotionEvent.ACTION_DOWN:
                    // Each gesture is measured from the margin the header had when the finger went
                    // down, so the header may already be partly open.
                    headerOriginalMargin = headerLayoutParams.topMargin;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Only upward drags on the month calendar move the header. A drag back past
                    // the start point returns the header to the margin it had at ACTION_DOWN.
                    moveDistance = Math.min(moveDistance, 0);
                    // Writing the outer moveDistance lets
                    // moveMonthCalendarControlWeekCalendarVisible compare the upward distance with
                    // the rows that come before the current week.
                    if (moveDistance < 0 || headerLayoutParams.topMargin != headerOriginalMargin) {
                        headerLayoutParams.topMargin = headerOriginalMargin + moveDistance;
                        header.setLayoutParams(headerLayoutParams);
                        RefreshableView.this.moveDistance = moveDistance;
                        moveMonthCalendarControlWeekCalendarVisible();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    Log.d("mytest", "---------- 月日历 进入up ");
                    // The ACTION_UP value is the raw parameter, not clamped as in ACTION_MOVE, so
                    // only a net upward drag starts an animation.
                    if (moveDistance < 0) {
                        // With a row height of 100, an upward drag of 150 passes this test and
                        // collapses the header, while a drag of 80 springs back.
                        if (-moveDistance - getCalendarItemHeight() > 0) {
                            if (onWeekCalendarVisibleListener != null) {
                                isWeekCalenderLastVisible = true;
                                onWeekCalendarVisibleListener.onWeekCalendarVisible(true);
                                Log.d("mytest", "---------- 月日历 up 2 week control " + (isWeekCalenderLastVisible ? "VISIBLE" : "INVISIBLE"));
                            }
                            // With startY -topMargin and dy topMargin + H - item, the scroll ends
                            // at H - item, which computeScroll turns into a margin of item - H,
                            // leaving one row of height item visible.
                            mScroller.startScroll(0, -headerLayoutParams.topMargin, 0, headerLayoutParams.topMargin + getHeaderHeight() - getCalendarItemHeight(), 500);
                            postInvalidate();
                        } else {
                            // Ending at -topMargin + moveDistance gives a final margin of
                            // topMargin - moveDistance, which is the margin saved at ACTION_DOWN,
                            // because moveDistance is the negative offset already applied.
                            mScroller.startScroll(0, -headerLayoutParams.topMargin, 0, moveDistance, 500);
                            mScroller.setOnFinishListener(new MyScroller.OnFinishListener() {
                                @Override
                                public void onFinish() {
                                    if (onWeekCalendarVisibleListener != null) {
                                        isWeekCalenderLastVisible = false;
                                        onWeekCalendarVisibleListener.onWeekCalendarVisible(false);
                                        Log.d("mytest", "---------- 月日历 up 2 month control " + (isWeekCalenderLastVisible ? "VISIBLE" : "INVISIBLE"));
                                    }
                                    mScroller.setOnFinishListener(null);
                                }
                            });
                            postInvalidate();
                        }
                    }

                    break;
            }


        }
    };
    /**
     * Holds the value last sent to the listener, starting true, so that each helper below flips it
     * and notifies only when a threshold is crossed.
     */
    private boolean isWeekCalenderLastVisible = true;

    /**
     * 下拉刷新控件的构造函数
     */
    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // touchSlop is the platform's minimum movement in pixels before a drag counts. The list
        // listener ignores smaller downward moves.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOrientation(VERTICAL);
        mScroller = new MyScroller(context);

    }


    /**
     * The full header height is one row height, chosen by the adapter's IFUNConfirmVisible flag,
     * times MonthCalendarView.Config_FixedRow rows.
     */
    public int getHeaderHeight() {
        int i = QuaroraCalendarAdapter.IFUNConfirmVisible ?
                QuaroraCalendarAdapter.HeightWithUnConfirm * MonthCalendarView.Config_FixedRow :
                QuaroraCalendarAdapter.HeightWithOutUnConfirm * MonthCalendarView.Config_FixedRow;
        return i;
    }

    public int getHideHeaderHeight() {
        // Negating before dividing keeps the result truncated toward zero. With H = 600 it gives
        // -500, so 100 pixels of the header stay visible when collapsed.
        return -getHeaderHeight() * 5 / 6;
    }

    public int getCalendarItemHeight() {
        int i = QuaroraCalendarAdapter.IFUNConfirmVisible ?
                QuaroraCalendarAdapter.HeightWithUnConfirm :
                QuaroraCalendarAdapter.HeightWithOutUnConfirm;
        if (i == 0) {
            Log.e("mytest", "------------>单项高度为0");
        }
        return i;
    }

    /**
     * A fully open header (margin 0) is left alone. Any other margin is reset to the collapsed
     * value recomputed from the current adapter heights, without animation.
     */
    public void updateTopMarginAuto() {
        if (headerLayoutParams.topMargin != 0) {
            headerLayoutParams.topMargin = getHideHeaderHeight();
            header.setLayoutParams(headerLayoutParams);
        }
    }


    /**
     * yDown is the raw screen Y that list drag distances are measured from.
     */
    private float yDown;
    private int touchSlop;

    /**
     * 头布局的参数，通过设置topMargin控制头视图的显示高度
     */
    private MarginLayoutParams headerLayoutParams;

    private int hideHeaderHeight;
    private boolean loadOnce;
    /**
     * Signed drag distance shared by both gestures: positive downward on the list, negative upward
     * on the calendar. The week-visibility helpers read it.
     */
    private int moveDistance = 0;

    /**
     * 核心内容视图均初始化后，立刻设置它们的高度和隐藏头视图
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        // Runs the setup once, on the first layout pass that reports a change. Later layouts keep
        // the margin that the gestures set.
        if (changed && !loadOnce) {
            if (header == null) {
                // Child 0 must be a MonthCalendarView and child 1 a RecyclerView. Otherwise these
                // casts throw.
                header = (MonthCalendarView) getChildAt(0);
                ((MonthCalendarView) header).setOnCalendarUpDownTouchListener(onCalendarUpDownTouchListener);
            }
            calendarItemHeight = getCalendarItemHeight();

            listView = (RecyclerView) getChildAt(1);
            // 为listView注册touch监听器
            // 只关心ListView的上下滑动事件，以此控制listView解决与月日历滑动手势冲突的问题
            listView.setOnTouchListener(touchListener);

            headerHeight = getHeaderHeight();
            // LinearLayout.LayoutParams extends MarginLayoutParams, which is why the cast that
            // follows succeeds.
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getHeaderHeight()));
            // 将header的topMargin设为隐藏高度，使header收缩
            hideHeaderHeight = getHideHeaderHeight();
            // This one params object is mutated by every gesture and animation, and
            // setLayoutParams is called again each time so the new margin is laid out.
            headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
            headerLayoutParams.topMargin = getHideHeaderHeight();
            header.setLayoutParams(headerLayoutParams);

            loadOnce = true;
        }

    }


    /**
     * Lets the header open by dragging the list down while the list shows its first item at the
     * top. Otherwise events pass on to the RecyclerView.
     */
    View.OnTouchListener touchListener = new OnTouchListener() {
        public boolean onTouch(final View v, MotionEvent event) {
            // 首先调用setIsAbleToPull()判断一下RefreshableView是否可以进行下拉刷新
            setIsAbleToPull(event);
            if (ableToPull) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // 手指按下时，记录当前按下的位置
                        yDown = event.getRawY();
                        // Clearing ableToPull makes the next setIsAbleToPull call re-record yDown,
                        // so the first ACTION_MOVE gives distance 0 and the drag counts from that
                        // point.
                        moveDistance = 0;

                        ableToPull = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float yMove = event.getRawY();
                        moveDistance = (int) (yMove - yDown);
                        // 如果手指是上滑状态，并且下拉头已收缩到隐藏高度，就屏蔽下拉事件
                        if (moveDistance <= 0 && headerLayoutParams.topMargin <= getHideHeaderHeight()) {
                            return false;
                        }
                        // 下滑距离还未超过touchSlop时，不处理
                        if (moveDistance > 0 && moveDistance < touchSlop) {
                            return false;
                        }
                        // The status is chosen from the margin before this move updates it, so it
                        // describes the previous frame.
                        if (currentStatus != STATUS_REFRESHING) {
                            if (headerLayoutParams.topMargin > 0) {
                                currentStatus = STATUS_RELEASE_TO_REFRESH;
                            } else {
                                currentStatus = STATUS_PULL_TO_REFRESH;
                            }
                            // The header follows the finger from its collapsed margin. With a
                            // collapsed margin of -500 and a drag of 300, the margin becomes -200.
                            headerLayoutParams.topMargin = (moveDistance + getHideHeaderHeight());

                            header.setLayoutParams(headerLayoutParams);
                            moveListControlWeekCalendarVisible();
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    // The default branch also handles ACTION_CANCEL and other actions, settling
                    // the header as a release would.
                    default:
                        // 拖动距离不足一个单项高度时收回头视图，否则完全展开
                        if (moveDistance < getCalendarItemHeight()) {
                            // The scroll ends at -topMargin + topMargin - hide = -hide, so the
                            // margin returns to the collapsed value. Week visibility is decided
                            // only after the animation ends.
                            mScroller.startScroll(0, -headerLayoutParams.topMargin, 0, (headerLayoutParams.topMargin - getHideHeaderHeight()), 500);
                            mScroller.setOnFinishListener(new MyScroller.OnFinishListener() {
                                @Override
                                public void onFinish() {
                                    upListControlWeekCalendarVisible();
                                    // Clearing the callback stops it from firing again when a
                                    // later animation on the shared mScroller sets no callback of
                                    // its own, such as a full expand.
                                    mScroller.setOnFinishListener(null);
                                }
                            });
                            postInvalidate();
                        } else {
                            currentStatus = STATUS_FULL_SCREEN;
                            // moveDistance is replaced by five row heights, 500 for rows of 100,
                            // before the visibility check, so that check sees a fixed distance
                            // rather than the actual drag.
                            moveDistance = 5 * getCalendarItemHeight();
                            moveListControlWeekCalendarVisible();
                            // A delta equal to topMargin ends the scroll at 0, which means a
                            // margin of 0 and a fully shown header.
                            mScroller.startScroll(0, -headerLayoutParams.topMargin, 0, headerLayoutParams.topMargin, 500);
                            postInvalidate();
                        }
                        ableToPull = false;
                        break;
                }
                // While pulling, returning true consumes the event so the RecyclerView neither
                // scrolls nor keeps a pressed item.
                if (currentStatus == STATUS_PULL_TO_REFRESH || currentStatus == STATUS_RELEASE_TO_REFRESH) {

                    // 当前正处于下拉或释放状态，要让ListView失去焦点，否则被点击的那一项会一直处于选中状态
                    listView.setPressed(false);
                    listView.setFocusable(false);
                    listView.setFocusableInTouchMode(false);
                    lastStatus = currentStatus;
                    // 当前正处于下拉或释放状态，通过返回true屏蔽掉ListView的滚动事件
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * 根据当前ListView的滚动状态来设定 {@link #ableToPull}
     * 的值，每次都需要在onTouch中第一个执行，这样可以判断出当前应该是滚动ListView，还是应该进行下拉。
     */
    private void setIsAbleToPull(MotionEvent event) {
        // The list counts as at the top when its first attached child is adapter position 0 with
        // its top edge at 0. An empty list also allows pulling.
        View firstChild = listView.getChildAt(0);
        if (firstChild != null) {
            int firstVisiblePos = listView.getChildLayoutPosition(firstChild);
            if (firstVisiblePos == 0 && firstChild.getTop() == 0) {
                // yDown is recorded only when pulling becomes possible, so distance counts from
                // where the list reached the top rather than from the original touch.
                if (!ableToPull) {
                    yDown = event.getRawY();
                }
                ableToPull = true;
            } else {
                // Once the list has scrolled away from the top, the header snaps to the collapsed
                // margin at once, without animation.
                if (headerLayoutParams.topMargin != getHideHeaderHeight()) {
                    // 更新 headerLayout 的状态
                    headerLayoutParams.topMargin = getHideHeaderHeight();
                    header.setLayoutParams(headerLayoutParams);
                }
                ableToPull = false;
            }
        } else {
            // 如果RecyclerView中没有元素，也应该允许下拉刷新
            ableToPull = true;
        }
    }

    /**
     * Returns the same instance installed on the list, so any view that forwards events to it
     * moves the same header state.
     */
    public OnTouchListener getTouchListener() {
        return touchListener;
    }


    /**
     * Toggles at weekNumBefore * rowHeight of upward drag. With 2 rows before the current week and
     * rows of 100, crossing 200 shows the week calendar and dropping below 200 hides it. Because
     * && binds tighter than ||, the two cases are tested separately.
     */
    private void moveMonthCalendarControlWeekCalendarVisible() {
        if (onWeekCalendarVisibleListener != null) {
            if (!isWeekCalenderLastVisible &&
                    -moveDistance >= ((MonthCalendarView) header).getWeekNumBeforeInMonth() * getCalendarItemHeight() ||
                    isWeekCalenderLastVisible &&
                            -moveDistance < ((MonthCalendarView) header).getWeekNumBeforeInMonth() * getCalendarItemHeight()
                    ) {
                isWeekCalenderLastVisible = !isWeekCalenderLastVisible;
                onWeekCalendarVisibleListener.onWeekCalendarVisible(isWeekCalenderLastVisible);
            }
        }
    }

    /**
     * Mirrors the month helper for downward list drags: reaching weekNumBehind * rowHeight flips
     * the week calendar to hidden, and falling back below the threshold shows it again.
     */
    private void moveListControlWeekCalendarVisible() {
        if (onWeekCalendarVisibleListener != null) {
            if (isWeekCalenderLastVisible &&
                    moveDistance >= ((MonthCalendarView) header).getWeekNumBehindInMonth() * getCalendarItemHeight() ||
                    !isWeekCalenderLastVisible &&
                            moveDistance < ((MonthCalendarView) header).getWeekNumBehindInMonth() * getCalendarItemHeight()

                    ) {
                isWeekCalenderLastVisible = !isWeekCalenderLastVisible;
                onWeekCalendarVisibleListener.onWeekCalendarVisible(isWeekCalenderLastVisible);
            }
        }
    }

    /**
     * 手指抬起且头视图收回后，根据拖动距离切换周日历的可见性
     */
    private void upListControlWeekCalendarVisible() {
        if (onWeekCalendarVisibleListener != null) {
            // Runs after the header has collapsed. A drag that reached the threshold flips the
            // visibility once more, and a shorter drag leaves it unchanged.
            if (moveDistance >= ((MonthCalendarView) header).getWeekNumBehindInMonth() * getCalendarItemHeight()) {
                isWeekCalenderLastVisible = !isWeekCalenderLastVisible;
                onWeekCalendarVisibleListener.onWeekCalendarVisible(isWeekCalenderLastVisible);
                android.util.Log.i("mytest", " --- upListControlWeekCalendarVisible  : " + (isWeekCalenderLastVisible ? "VISIBLE" : "INVISIBLE"));
            }
            // moveDistance is reset only when a listener is set.
            moveDistance = 0;
        }
    }

    /**
     * Delegates to touchListener, so using this view itself as an OnTouchListener shares the same
     * pull state.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return touchListener.onTouch(v, event);
    }

    public void setOnWeekCalendarVisibleListener(OnWeekCalendarVisibleListener onWeekCalendarVisibleListener) {
        this.onWeekCalendarVisibleListener = onWeekCalendarVisibleListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In the BEGIN_PULL or REFRESHING status this layout claims every gesture from its
        // children. Otherwise LinearLayout's default applies.
        if (currentStatus == STATUS_BEGIN_PULL||currentStatus == STATUS_REFRESHING)
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void computeScroll() {

        // 判断当前滚动是否仍在进行
        if (mScroller.computeScrollOffset()) {

            // The scroller's Y is the negated topMargin, matching the -topMargin start values
            // passed to startScroll. Each frame posts another invalidate until computeScrollOffset
            // returns false.
            int realHidHeigth = mScroller.getCurrY();

            // 将计算出来的偏移量设置为header的topMargin
            headerLayoutParams.topMargin = -realHidHeigth;
            header.setLayoutParams(headerLayoutParams);

            // 重绘View，在View重绘过程中会调用本方法来获取新的偏移量，直到整个滚动过程结束
            postInvalidate();
        }
    }

    public View getHeaderView() {
        return header;
    }
}
