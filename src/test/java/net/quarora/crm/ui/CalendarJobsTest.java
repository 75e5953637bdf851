/*
 * Works through the Office tab's calendar, schedules and tasks against a logged-in CrmServer,
 * checking each write both in the server store and on screen. Helpers do the shared steps.
 * openCalendar reaches the calendar from home. write and writeTask fill an add screen and check
 * that the store grew by one record. tapDay swipes the month pager to a date and clicks that day's
 * cell. shownMonth waits out the calendar's loading before reading its month. page returns the
 * texts of whichever pager page is in view, which the task tests compare after switching tabs.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.CrmTestSupport.confirmMessage;
import static net.quarora.crm.CrmTestSupport.done;
import static net.quarora.crm.CrmTestSupport.edits;
import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.CrmTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quarora.widgetlib.calendarview.MonthCalendarView;
import com.quarora.widgetlib.calendarview.WeekCalendarView;
import com.quarora.widgetlib.calendarview.model.WeekDataModel;
import com.quarora.widgetlib.calendarview.model.WorkDayDataModel;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.ui.schedule.CalendarOtherPersonActivity;
import net.quarora.crm.ui.schedule.ScheduleAddActivity;
import net.quarora.crm.ui.schedule.ScheduleEditActivity;
import net.quarora.crm.ui.schedule.ScheduleInfoActivity;
import net.quarora.crm.ui.schedule.ScheduleSheetActivity;
import net.quarora.crm.ui.task.TaskAddActivity;
import net.quarora.crm.ui.task.TaskInfoActivity;
import net.quarora.crm.ui.task.TaskListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.CrmServer;
import net.quarora.crm.ui.fragment.OfficeFragment;

/** The calendar, schedules and tasks, from the Office tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarJobsTest {

    /**
     * Keys passed to server.store().records(...) to read the schedule records and the task
     * records.
     */
    private static final String SCHEDULE = "d5e35dd1-2b89-4fcf-9fd0-c4b28821849d";
    private static final String TASK = "10597921-6b57-4064-a0f8-6f7ba52758e0";

    private CrmServer server;

    @Before
    public void logIn() throws Exception {
        server = loggedIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Two schedules written from the calendar's "+" on picked days, each listed on its day. */
    @Test
    public void schedulesAreWrittenAndListedOnTheirDays() throws Exception {
        CalendarActivity calendar = openCalendar();
        shot(calendar, "calendar-to-write");
        LocalDate first = LocalDate.now().plusDays(2);
        write(calendar, first, "星辰科技合同谈判");
        write(calendar, first.plusDays(1), "云帆贸易回访");
        // The assertions read these records with the later write at index 0, so index 1 is the
        // first schedule written here; the edit check further down reads index 0, the second one.
        JsonObject schedule = server.store().records(SCHEDULE).get(1);
        assertEquals("星辰科技合同谈判", schedule.get("recname").getAsString());
        assertTrue(schedule.get("starttime").getAsString().startsWith(first.toString()));
        assertEquals("1001", schedule.get("participant").getAsString());
        tapDay(calendar, first);
        waitFor(() -> shot(calendar, "day-19").contains("星辰科技合同谈判"));
        // Each day lists only its own schedule, not the one on the next day.
        assertFalse(shot(calendar, "day-19").contains("云帆贸易回访"));
        tapDay(calendar, first.plusDays(1));
        waitFor(() -> shot(calendar, "day-20").contains("云帆贸易回访"));

        Screens.tap(calendar, "云帆贸易回访");
        ScheduleInfoActivity detail = follow(calendar, ScheduleInfoActivity.class);
        waitFor(() -> shot(detail, "schedule-detail").contains("云帆贸易回访") && detail.getDefaultNavigation().getRightButton().hasOnClickListeners());
        detail.getDefaultNavigation().getRightButton().performClick();
        idle();
        // The right button may open a menu with an edit entry; when that entry is on screen it is
        // tapped, and either way the edit screen must follow.
        if (Screens.view(detail.getWindow().getDecorView(), detail.getString(R.string.common_edit)) != null) {
            Screens.tap(detail, detail.getString(R.string.common_edit));
        }
        ScheduleEditActivity edit = follow(detail, ScheduleEditActivity.class);
        // The edit form fills in asynchronously; its first edit field holds the schedule's name.
        waitFor(() -> !edits(edit.getWindow().getDecorView()).isEmpty());
        edits(edit.getWindow().getDecorView()).get(0).setText("云帆贸易续约回访");
        shot(edit, "schedule-edit");
        Screens.tap(edit, "Submit");
        confirmMessage();
        assertEquals("云帆贸易续约回访", server.store().records(SCHEDULE).get(0).get("recname").getAsString());
        waitFor(() -> shot(calendar, "day-20-edited").contains("云帆贸易续约回访"));
    }

    /** A colleague picked from the calendar; the colleague's column in the week sheet opens the colleague's calendar. */
    @Test
    public void colleaguesCalendarShowsTheColleaguesDay() throws Exception {
        CalendarActivity calendar = openCalendar();
        Screens.tap(calendar, "Colleagues");
        // The colleague chooser is started for a result but built on its own, so its result code
        // and intent are handed back to the calendar by hand; the calendar then opens the week
        // sheet.
        Intent pick = shadowOf(calendar).getNextStartedActivityForResult().intent;
        ContactMutipleChoiceActivity chooser = Robolectric.buildActivity(ContactMutipleChoiceActivity.class, pick).setup().get();
        waitFor(() -> shot(chooser, "calendar-colleague-pick").contains("李四"));
        Screens.tap(chooser, "李四");
        idle();
        Screens.tap(chooser, "Confirm(1/3)");
        shadowOf(calendar).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        ScheduleSheetActivity sheet = follow(calendar, ScheduleSheetActivity.class);
        shot(sheet, "sheet");
        View week = sheet.getWeekView();
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point, 60% across the week view and 5 pixels
        // from its top, make a tap on the colleague's column. The looper then runs a second of
        // time so any delayed click handling fires.
        week.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, week.getWidth() * 0.6f, 5, 0));
        week.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, week.getWidth() * 0.6f, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CalendarOtherPersonActivity colleague = follow(sheet, CalendarOtherPersonActivity.class);
        // CalendarOtherPersonActivity is a CalendarActivity, so the same day-tapping helper works
        // on it.
        tapDay(colleague, LocalDate.now().plusDays(1));
        waitFor(() -> shot(colleague, "colleague-day").contains("李四拜访上海云帆贸易"));
    }

    /** A day picked in a month's last row, which the next month shares; the week after it in the week strip is the following week. */
    @Test
    public void weekAfterAMonthsLastRowIsTheFollowingWeek() throws Exception {
        CalendarActivity calendar = openCalendar();
        YearMonth month = YearMonth.now().plusMonths(2);
        // Moves on until a month, laid out in rows that start on Monday, needs six rows and does
        // not end on a Sunday, so its last row also holds days of the next month. For example, a
        // 31-day month starting on a Saturday has offset 5, and 5 + 31 = 36 > 35 cells, so it
        // needs a sixth row. It ends on a Monday, so that row holds six days of the next month.
        while (month.atDay(1).getDayOfWeek().getValue() - 1 + month.lengthOfMonth() <= 35 || month.atEndOfMonth().getDayOfWeek() == DayOfWeek.SUNDAY) {
            month = month.plusMonths(1);
        }
        LocalDate day = month.atEndOfMonth();
        tapDay(calendar, day);
        WeekCalendarView weeks = calendar.findViewById(R.id.calender_week);
        // Week pages are cached under their position as a string key; the page after the current
        // one should be the week after the picked day.
        WeekDataModel next = weeks.getWeekDataCacheMap().get((weeks.getCurrentItem() + 1) + "");
        // day.with(MONDAY) gives the Monday of the picked day's week, so one week later is the
        // first day of the next page.
        assertEquals(day.with(DayOfWeek.MONDAY).plusWeeks(1).toString(), next.getWeekDayDatas().get(0).getDateFormatString());
    }

    /** Two tasks written from the task list, listed on the tabs of their deadlines; one finished from its detail. */
    @Test
    public void tasksAreWrittenListedAndFinished() throws Exception {
        NewHomeActivity home = home(OfficeFragment.TAG);
        shot(home, "office");
        Screens.tap(home, "任务");
        TaskListActivity tasks = follow(home, TaskListActivity.class);
        // The task list is ready once its today tab label shows.
        waitFor(() -> shot(tasks, "tasks").contains("今天"));
        // A deadline at hour 23 of today puts the first task on the today tab; one a year ahead
        // puts the second on the future tab.
        writeTask(tasks, "整理星辰科技回款计划", 0, 23);
        writeTask(tasks, "筹备明年星辰科技续约", 1, 10);
        TabLayout tabs = tasks.findViewById(R.id.tab_stage);
        waitFor(() -> page(tasks, R.id.pager_content, "tasks-today").contains("整理星辰科技回款计划"));
        assertFalse(page(tasks, R.id.pager_content, "tasks-today").contains("筹备明年星辰科技续约"));
        tabs.getTabAt(1).select();
        waitFor(() -> page(tasks, R.id.pager_content, "tasks-future").contains("筹备明年星辰科技续约"));
        tabs.getTabAt(0).select();
        idle();
        Screens.tap(tasks, "整理星辰科技回款计划");
        TaskInfoActivity detail = follow(tasks, TaskInfoActivity.class);
        waitFor(() -> shot(detail, "task-detail").contains("整理星辰科技回款计划") && detail.getDefaultNavigation().getRightButton().hasOnClickListeners());
        detail.getDefaultNavigation().getRightButton().performClick();
        idle();
        shot(detail, "task-menu");
        Screens.tap(detail, "完成");
        confirmMessage();
        // Index 1 is the first task written, the one just finished, since records put the later
        // write first; finishing it stores affairstatus 1.
        assertEquals(1, server.store().records(TASK).get(1).get("affairstatus").getAsInt());
        // Tab 2 lists finished tasks, and the finished task has left the today tab.
        tabs.getTabAt(2).select();
        waitFor(() -> page(tasks, R.id.pager_content, "tasks-finished").contains("整理星辰科技回款计划"));
        tabs.getTabAt(0).select();
        waitFor(() -> !page(tasks, R.id.pager_content, "tasks-today").contains("整理星辰科技回款计划"));

        // The title with its down-pointing triangle opens a popup; picking the assigned-tasks
        // entry switches the list, where tab 1 then holds the finished tasks.
        Screens.tap(tasks, "我的任务 \u25BE");
        Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "我交派的任务");
        idle();
        waitFor(() -> page(tasks, R.id.pager_content, "assigned-underway").contains("筹备明年星辰科技续约"));
        tabs.getTabAt(1).select();
        waitFor(() -> page(tasks, R.id.pager_content, "assigned-finished").contains("整理星辰科技回款计划"));
    }

    /** Taps "+", names the task, sets its deadline on the picker's wheels (years ahead, hour) and submits it. */
    private void writeTask(TaskListActivity tasks, String name, int yearsAhead, int hour) throws Exception {
        // The title bar's right button is the plus that opens the add screen.
        tasks.getTitleMenuNavigation().getRightButton().performClick();
        TaskAddActivity add = follow(tasks, TaskAddActivity.class);
        waitFor(() -> edits(add.getWindow().getDecorView()).size() >= 1);
        edits(add.getWindow().getDecorView()).get(0).setText(name);
        Screens.tap(add, "截止时间");
        idle();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The picker's wheels are taken in layout order, with the first as the year and the fourth
        // as the hour; yearsAhead 1 therefore moves the year wheel one step on.
        List<NumberPicker> wheels = wheels(picker);
        wheels.get(0).setValue(wheels.get(0).getValue() + yearsAhead);
        wheels.get(3).setValue(hour);
        shot(add, "date-picker");
        Screens.tap(picker, add.getString(android.R.string.ok));
        idle();
        shot(add, "task-add-" + yearsAhead);
        // Counting the records before and after the submit shows that it added exactly one.
        int before = server.store().records(TASK).size();
        Screens.tap(add, "Submit");
        confirmMessage();
        assertTrue(add.isFinishing());
        assertEquals(before + 1, server.store().records(TASK).size());
    }

    /**
     * Collects every NumberPicker under the view, depth first in child order; the children of a
     * NumberPicker itself are not searched.
     */
    private static List<NumberPicker> wheels(View view) {
        List<NumberPicker> out = new ArrayList<>();
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(wheels(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private CalendarActivity openCalendar() throws Exception {
        NewHomeActivity home = home(OfficeFragment.TAG);
        shot(home, "office");
        Screens.tap(home, "日程");
        return follow(home, CalendarActivity.class);
    }

    /** Picks the day, taps "+", names the schedule and submits it. */
    private void write(CalendarActivity calendar, LocalDate day, String name) throws Exception {
        tapDay(calendar, day);
        calendar.getTitleMenuNavigation().getRightButton().performClick();
        ScheduleAddActivity add = follow(calendar, ScheduleAddActivity.class);
        // The add form loads asynchronously; its first edit field is the schedule's name.
        waitFor(() -> !edits(add.getWindow().getDecorView()).isEmpty());
        edits(add.getWindow().getDecorView()).get(0).setText(name);
        shot(add, "schedule-add-" + day.getDayOfMonth());
        int before = server.store().records(SCHEDULE).size();
        Screens.tap(add, "Submit");
        confirmMessage();
        assertTrue(add.isFinishing());
        assertEquals(before + 1, server.store().records(SCHEDULE).size());
    }

    /** Taps the day on the month page, first swiping the months over to the day's month. */
    public static void tapDay(CalendarActivity calendar, LocalDate day) throws Exception {
        MonthCalendarView months = calendar.findViewById(R.id.calendar_month);
        // Swipes one month per pass and fails after 12 passes. A drag of minus 80% of the width
        // turns to a later month, plus 80% to an earlier one.
        for (int swipe = 0; !shownMonth(calendar).equals(YearMonth.from(day)); swipe++) {
            assertTrue("the months do not turn to " + day, swipe < 12);
            boolean later = shownMonth(calendar).isBefore(YearMonth.from(day));
            months.beginFakeDrag();
            months.fakeDragBy(months.getWidth() * (later ? -0.8f : 0.8f));
            months.endFakeDrag();
            // Lets a second pass so the pager's scroll can settle before the month is read again.
            SystemClock.sleep(1000);
            shot(calendar, "calendar"); // the pager settles as it is drawn
        }
        // Month pages are cached under their position as a string; the current page's day list is
        // searched for the date, and a date not on the page runs the index past the list's end.
        List<WorkDayDataModel> days = months.getMonthDataCacheMap().get(months.getCurrentItem() + "").getMonthDayDatas();
        int cell = 0;
        while (!days.get(cell).getDateFormatString().equals(day.toString())) {
            cell++;
        }
        ((RecyclerView) page(calendar, R.id.calendar_month).findViewById(R.id.xrecyclerview_monthpager))
                .findViewHolderForAdapterPosition(cell).itemView.performClick();
        idle();
    }

    /** The month the calendar shows (its date bar reads "yyyy-M"), once its loading box is closed (a tap meanwhile is dropped). */
    private static YearMonth shownMonth(CalendarActivity calendar) throws Exception {
        // Polls until the screen draws, no progress box is showing and the activity's
        // refreshDataTask is done.
        waitFor(() -> shot(calendar, "calendar") != null && !loading(false) && done(calendar, CalendarActivity.class, "refreshDataTask"));
        // The date bar shows the month without a leading zero, hence the pattern uuuu-M.
        return YearMonth.parse(((TextView) calendar.findViewById(R.id.tv_date)).getText(), DateTimeFormatter.ofPattern("uuuu-M"));
    }

    /** Whether a loading box is up (or, with messages, any box of the app). */
    public static boolean loading(boolean messages) {
        for (Dialog box : ShadowDialog.getShownDialogs()) {
            // With messages false only progress boxes count; with messages true any showing
            // SweetAlertDialog does.
            if (box instanceof SweetAlertDialog && box.isShowing() && (messages || ((SweetAlertDialog) box).getAlerType() == SweetAlertDialog.PROGRESS_TYPE)) {
                return true;
            }
        }
        return false;
    }

    /** The texts of the page in view of a pager (laid out by a shot first). */
    static String page(android.app.Activity activity, int pager, String name) throws Exception {
        shot(activity, name);
        return texts(page(activity, pager));
    }

    private static View page(android.app.Activity activity, int id) {
        ViewGroup pager = activity.findViewById(id);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, so the child whose left edge equals the pager's horizontal
            // scroll is the one on screen. For example, with pages as wide as the pager, a scrollX
            // of 2 × width picks the third page.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page in view");
    }
}
