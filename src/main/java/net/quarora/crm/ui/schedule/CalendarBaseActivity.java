/*
 * Hosts a week calendar and a month calendar above a refreshable schedule list, and keeps both
 * calendars, the year-month bar and selectedWorkDayData in step. When either calendar reports a
 * month-level change, its callback refreshes the other calendar and passes a real date change on
 * to a single OnDayChangeListener. gotoDate moves both calendars from code, as the today button
 * does. onCreate must run before gotoDate, because it binds the views and seeds
 * selectedWorkDayData with today, which isSelectedDayChange reads without a null check.
 */
package net.quarora.crm.ui.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarora.widgetlib.calendarview.CalendarViewBase;
import com.quarora.widgetlib.calendarview.MonthCalendarView;
import com.quarora.widgetlib.calendarview.WeekCalendarView;
import com.quarora.widgetlib.calendarview.adapter.QuaroraCalendarAdapter;
import com.quarora.widgetlib.calendarview.model.MonthDataModel;
import com.quarora.widgetlib.calendarview.model.WorkDayDataModel;
import com.quarora.widgetlib.calendarview.refresh.RefreshableView;
import com.quarora.widgetlib.calendarview.view.ScheduleListEmptyLayout;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreScreenUtil;
import net.quarora.crm.ui.BasicSherlockActivity;

public class CalendarBaseActivity extends BasicSherlockActivity {
    RelativeLayout calendarbaselayout;
    LinearLayout weekdaybar;
    protected RelativeLayout unconfirmlayout;
    protected TextView tv_unconfirmcount;
    private Button todayButton; // 返回到今天

    private TextView tv_date;
    protected TextView tv_othersschedule;

    protected WeekCalendarView weekcalendarView;
    protected MonthCalendarView monthCalendarView;
    protected RefreshableView refreshableView;

    protected ScheduleListEmptyLayout emptyLayout; // 空列表页

    protected XRecyclerView listview;
    private LinearLayoutManager layoutManager;

    // 日期的选择
    protected WorkDayDataModel selectedWorkDayData;

    private boolean isSelectedDayChange; // 标记日历选择的日期是否变化

    private OnDayChangeListener onDayChangeListener;

    // 更改了日期的监听
    public interface OnDayChangeListener {
        /**
         * 当日期发生改变的时候，回调
         */
        void onDayChange(WorkDayDataModel workDayDataModel);
    }


    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, CalendarBaseActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cell heights in pixels are written to static adapter fields, so every adapter sees the
        // values from the latest onCreate. Each is screen height minus a fixed dp strip minus the
        // status bar, divided by Config_FixedRow with integer truncation. The two strips differ
        // only in the last term, 10 versus 45 dp. For example, at density 3 with a 1920 px screen
        // and a 72 px status bar, 120 dp is 360 px, which leaves 1488 px to split across the rows.
        QuaroraCalendarAdapter.HeightWithOutUnConfirm = ( CoreScreenUtil.getScreenHeight(CalendarBaseActivity.this) -
                CoreScreenUtil.dip2px(CalendarBaseActivity.this, 35+45+30+10) -
                CoreScreenUtil.getStatusBarHeight(CalendarBaseActivity.this)) / CalendarViewBase.Config_FixedRow;
        QuaroraCalendarAdapter.HeightWithUnConfirm = ( CoreScreenUtil.getScreenHeight(CalendarBaseActivity.this) -
                CoreScreenUtil.dip2px(CalendarBaseActivity.this, 35+45+30+45) -
                CoreScreenUtil.getStatusBarHeight(CalendarBaseActivity.this)) / CalendarViewBase.Config_FixedRow;

        setContentView(R.layout.activity_calendarbase);
        refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
        listview = (XRecyclerView) findViewById(R.id.list_view);
        monthCalendarView = (MonthCalendarView) findViewById(R.id.calendar_month);
        weekcalendarView = (WeekCalendarView) findViewById(R.id.calender_week);

        weekdaybar = (LinearLayout) findViewById(R.id.weekdaybar);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_othersschedule = (TextView) findViewById(R.id.othersschedule);
        todayButton = (Button) findViewById(R.id.todayBackButton);
        calendarbaselayout = (RelativeLayout) findViewById(R.id.calendarbaselayout);
        unconfirmlayout = (RelativeLayout) findViewById(R.id.unconfirmlayout);
        tv_unconfirmcount = (TextView) findViewById(R.id.tv_unconfirmcount);

        emptyLayout = (ScheduleListEmptyLayout) findViewById(R.id.emptyview);

        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 返回今天
                int nowDateInfo[] = MonthDataModel.getDateInfoNow();
                // Indices 1, 2 and 3 of the now-array are used as year, month and day, the same
                // order as WorkDayDataModel's constructor; index 0 is not read here.
                WorkDayDataModel todayWorkDayDataModel = new WorkDayDataModel(nowDateInfo[1], nowDateInfo[2], nowDateInfo[3]);
                gotoDate(todayWorkDayDataModel);

            }
        });

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listview.setLayoutManager(layoutManager);
        // The list shows emptyLayout in place of rows when it has no items.
        listview.setEmptyView(emptyLayout);

        refreshableView.setOnWeekCalendarVisibleListener(new RefreshableView.OnWeekCalendarVisibleListener() {
            @Override
            public void onWeekCalendarVisible(boolean weekCalendarVisible) {
                // INVISIBLE rather than GONE keeps the week strip's layout space reserved while it
                // is hidden.
                weekcalendarView.setVisibility(weekCalendarVisible? View.VISIBLE : View.INVISIBLE);
            }
        });

        weekcalendarView.setOnCalendarUpDownTouchListener(new CalendarViewBase.OnCalendarUpDownTouchListener() {
            @Override
            public void onCalendarUpDownTouch(MotionEvent event, int startY, int endY) {
                // Vertical drags on the week strip go to the same touch listener that the
                // refreshable view uses, with a null view.
                refreshableView.getTouchListener().onTouch(null, event);
            }
        });

        weekcalendarView.setOnDayChangeListener(new CalendarViewBase.OnDayChangeListener() {
            @Override
            public void onDayChange(WorkDayDataModel workDayDataModel, boolean changedMonth) {
                // The year-month bar updates on every callback, but the selection and the other
                // calendar change only when changedMonth is true.
                updateDateBar(workDayDataModel);
                if (changedMonth) {
                    // The comparison must run before selectedWorkDayData is overwritten on the
                    // next line; done afterwards, it would always compare the date with itself and
                    // report no change.
                    isSelectedDayChange = isSelectedDayChange(workDayDataModel);
                    selectedWorkDayData = workDayDataModel;

                    monthCalendarView.refresh(workDayDataModel);

                    if (onDayChangeListener != null && isSelectedDayChange) {
                        onDayChangeListener.onDayChange(workDayDataModel);
                    }
                }

            }
        });

        monthCalendarView.setOnDayChangeListener(new CalendarViewBase.OnDayChangeListener() {
            @Override
            public void onDayChange(WorkDayDataModel workDayDataModel, boolean changedMonth) {
                updateDateBar(workDayDataModel);
                if (changedMonth) {
                    isSelectedDayChange = isSelectedDayChange(workDayDataModel);
                    selectedWorkDayData = workDayDataModel;

                    weekcalendarView.refresh(workDayDataModel);

                    if (onDayChangeListener != null && isSelectedDayChange) {
                        onDayChangeListener.onDayChange(workDayDataModel);
                    }
                }
            }
        });

        // Being clickable lets the view's own touch handling consume ACTION_DOWN after the
        // listener below returns false. Later MOVE and UP events therefore keep arriving and are
        // forwarded too.
        emptyLayout.setClickable(true);
        emptyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                refreshableView.getTouchListener().onTouch(null, event);
                return false;
            }
        });


        /************************初始化数据***************************/
        int[] nowDateInfo = MonthDataModel.getDateInfoNow();
        // The selection is seeded with today before initScheduleListView runs, so subclasses can
        // read a non-null selection from the start.
        selectedWorkDayData = new WorkDayDataModel(nowDateInfo[1], nowDateInfo[2], nowDateInfo[3]);
        updateDateBar(selectedWorkDayData);

        initScheduleListView();
    }


    /**
     * 提供给子类使用， 初始化日程列表
     */
    protected void initScheduleListView(){

    }


    /**
     * 跳转到某个日期
     *
     * @param targetWorkDayDataModel
     */
    public void gotoDate(WorkDayDataModel  targetWorkDayDataModel) {
        if (targetWorkDayDataModel == null) return;

        // ① 如果没有发生日期变化 ， 不需要非得回调 onDayChange()方法
        if (isSelectedDayChange(targetWorkDayDataModel)) {

            weekcalendarView.refresh(targetWorkDayDataModel);
            monthCalendarView.refresh(targetWorkDayDataModel);
            updateDateBar(targetWorkDayDataModel);

            if (onDayChangeListener != null) {
                selectedWorkDayData = targetWorkDayDataModel;
                onDayChangeListener.onDayChange(targetWorkDayDataModel);
            }

        }
    }

    protected void updateDateBar(WorkDayDataModel workDayDataModel) {
        // Neither value is zero-padded, so month 3 prints as "3", not "03".
        tv_date.setText(String.format("%s-%s", workDayDataModel.getYear(), workDayDataModel.getMonth()));
    }

    /**
     * 日历的选择日期与跳转的日期不相同
     */
    private boolean isSelectedDayChange(WorkDayDataModel workDayDataModel) {
        // A change in any one of year, month or day counts as a change.
        if (selectedWorkDayData.getYear() != workDayDataModel.getYear()
                || selectedWorkDayData.getMonth() != workDayDataModel.getMonth()
                || selectedWorkDayData.getDayNum() != workDayDataModel.getDayNum())
            return true;
        else
            return false;
    }


    /**
     * Only one listener is held; each call replaces the previous one, and null turns the callbacks
     * off.
     */
    public void setOnDayChangeListener(OnDayChangeListener onDayChangeListener) {
        this.onDayChangeListener = onDayChangeListener;
    }
}
