package net.quarora.crm.ui.schedule;

import static net.quarora.crm.CrmTestSupport.confirmMessage;
import static net.quarora.crm.CrmTestSupport.done;
import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;

import net.quarora.crm.R;
import net.quarora.crm.ui.CalendarActivity;
import net.quarora.crm.ui.CalendarJobsTest;
import net.quarora.crm.ui.NewHomeActivity;
import net.quarora.crm.ui.Screens;
import net.quarora.crm.ui.customize.CustomizeInfoActivity;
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
import org.robolectric.shadows.ShadowToast;

import server.CrmServer;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.ui.fragment.OfficeFragment;

/** Schedules answered, left, deleted and copied to the phone's calendar from the calendar's rows, and the invitations waiting for an answer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleJobsTest {

    private static final String SCHEDULE = "d5e35dd1-2b89-4fcf-9fd0-c4b28821849d";

    private CrmServer server;

    @Before
    public void logIn() throws Exception {
        server = loggedIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** From the calendar's "waiting for your answer" bar, one invitation accepted and one refused with a reason. */
    @Test
    public void invitationsAreAcceptedAndRefused() throws Exception {
        CalendarActivity calendar = openCalendar();
        waitFor(() -> shot(calendar, "calendar-waiting-answers").contains("Waiting for your answer"));
        Screens.tap(calendar, "Waiting for your answer");
        ScheduleUnconfirmListActivity list = follow(calendar, ScheduleUnconfirmListActivity.class);
        waitFor(() -> shot(list, "unconfirmed").contains("星辰科技需求评审会") && shot(list, "unconfirmed").contains("云帆贸易年终答谢会"));
        Screens.tap(row(list, "星辰科技需求评审会"), list.getString(R.string.schedule_accept));
        confirmMessage();
        assertEquals("", record("sched-1").get("notconfirmparticipant").getAsString());
        assertEquals("1001,1002", record("sched-1").get("participant").getAsString());
        Screens.tap(row(list, "云帆贸易年终答谢会"), list.getString(R.string.schedule_refuse));
        refuse(list, "时间冲突");
        assertEquals("时间冲突", record("sched-3").getAsJsonObject("rejectreasons").get("1001").getAsString());
        waitFor(() -> !shot(list, "answered").contains("云帆贸易年终答谢会"));
    }

    /** From the rows of the calendar's days, an invitation accepted and then left, another refused, and an own schedule deleted. */
    @Test
    public void schedulesAreAnsweredLeftAndDeleted() throws Exception {
        CalendarActivity calendar = openCalendar();
        CalendarJobsTest.tapDay(calendar, LocalDate.now().plusDays(1));
        action(calendar, "星辰科技需求评审会", calendar.getString(R.string.schedule_accept));
        confirmMessage();
        assertEquals("", record("sched-1").get("notconfirmparticipant").getAsString());
        action(calendar, "星辰科技需求评审会", calendar.getString(R.string.quit));
        confirmMessage();
        assertEquals("1002", record("sched-1").get("participant").getAsString());
        waitFor(() -> !shot(calendar, "left").contains("星辰科技需求评审会"));

        CalendarJobsTest.tapDay(calendar, LocalDate.now().plusDays(5));
        action(calendar, "云帆贸易年终答谢会", calendar.getString(R.string.schedule_refuse));
        refuse(calendar, "客户另有安排");
        assertEquals("", record("sched-3").get("notconfirmparticipant").getAsString());
        waitFor(() -> !shot(calendar, "refused").contains("云帆贸易年终答谢会"));

        CalendarJobsTest.tapDay(calendar, LocalDate.now().plusDays(2));
        // the day's load has ended (its box blocks a user's taps meanwhile): the saved schedule's reload is not dropped
        waitFor(() -> !CalendarJobsTest.loading(false) && done(calendar, CalendarActivity.class, "refreshDataTask"));
        calendar.getTitleMenuNavigation().getRightButton().performClick();
        ScheduleAddActivity add = follow(calendar, ScheduleAddActivity.class);
        waitFor(() -> Screens.field(add.getWindow().getDecorView()) != null);
        Screens.field(add.getWindow().getDecorView()).setText("内部周会");
        Screens.tap(add, "Submit");
        confirmMessage();
        action(calendar, "内部周会", calendar.getString(R.string.schedule_delete));
        Screens.tapDialog(calendar.getString(R.string.common_confirm));
        confirmMessage();
        for (JsonObject rec : server.store().records(SCHEDULE)) {
            assertFalse("内部周会".equals(rec.get("recname").getAsString()));
        }
        waitFor(() -> !shot(calendar, "schedule-deleted").contains("内部周会"));
    }

    /** A seeded schedule copied from its row into the phone's calendar, with its place and start. */
    @Test
    public void scheduleIsCopiedToThePhonesCalendar() throws Exception {
        PhoneCalendar phone = PhoneCalendar.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CalendarActivity calendar = openCalendar();
        CalendarJobsTest.tapDay(calendar, LocalDate.now().plusDays(1));
        action(calendar, "星辰科技需求评审会", calendar.getString(R.string.schedule_calendarsync));
        shot(calendar, "synced");
        assertEquals(calendar.getString(R.string.common_success), ShadowToast.getTextOfLatestToast());
        long start = LocalDateTime.parse(record("sched-1").get("starttime").getAsString().replace(' ', 'T'))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(Collections.singletonList("星辰科技需求评审会 | 北京市海淀区 | " + start), phone.events());
    }

    /** A seeded schedule copied from its row before the phone's calendar is allowed: Android asks, the user allows, the copy is made. */
    @Test
    public void scheduleIsCopiedOnceTheCalendarIsAllowed() throws Exception {
        PhoneCalendar phone = PhoneCalendar.install();
        CalendarActivity calendar = openCalendar();
        CalendarJobsTest.tapDay(calendar, LocalDate.now().plusDays(1));
        action(calendar, "星辰科技需求评审会", calendar.getString(R.string.schedule_calendarsync));
        Intent ask;
        do {
            ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!Arrays.asList(ask.getStringArrayExtra("permissions")).contains(Manifest.permission.WRITE_CALENDAR));
        com.tbruyelle.rxpermissions.ShadowActivity dialog = Robolectric.buildActivity(com.tbruyelle.rxpermissions.ShadowActivity.class, ask).setup().get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(dialog).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] allowed = new int[asked.requestedPermissions.length]; // each PERMISSION_GRANTED (0)
        dialog.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, allowed);
        idle();
        shot(calendar, "synced-once-allowed");
        assertEquals(calendar.getString(R.string.common_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, phone.events().size());
    }

    /** An invitation to a task, listed among the user's tasks, accepted from the task's detail. */
    @Test
    public void taskInvitationIsAcceptedInItsDetail() throws Exception {
        NewHomeActivity home = home(OfficeFragment.TAG);
        shot(home, "office");
        Screens.tap(home, "任务");
        TaskListActivity tasks = follow(home, TaskListActivity.class);
        ((TabLayout) tasks.findViewById(R.id.tab_stage)).getTabAt(1).select();
        waitFor(() -> shot(tasks, "task-invited").contains("审核云帆贸易合同条款"));
        Screens.tap(tasks, "审核云帆贸易合同条款");
        TaskInfoActivity detail = follow(tasks, TaskInfoActivity.class);
        waitFor(() -> shot(detail, "task-invitation-detail").contains(detail.getString(R.string.schedule_accept)));
        Field plugins = CustomizeInfoActivity.class.getDeclaredField("dynamicPluginTask");
        plugins.setAccessible(true);
        Object loaded = plugins.get(detail);
        Screens.tap(detail, detail.getString(R.string.schedule_accept));
        confirmMessage();
        // the answer reloads the detail: its last load (the plugins) answers before the server stops, or its failure box comes up in the next test and holds its waits
        waitFor(() -> plugins.get(detail) != loaded && done(detail, CustomizeInfoActivity.class, "dynamicPluginTask"));
        JsonObject task = null;
        for (JsonObject rec : server.store().records(EntityDALEx.Entity_Task)) {
            task = rec.get("recid").getAsString().equals("task-3") ? rec : task;
        }
        assertEquals("", task.get("notconfirmparticipant").getAsString());
    }

    /** A task invitation accepted from the task list's "waiting for your answer" bar: the bar, which counted it, goes. */
    @Test
    public void acceptedTaskInvitationLeavesTheTaskListsWaitingBar() throws Exception {
        TaskListActivity tasks = openTasks();
        View bar = tasks.findViewById(R.id.unconfirmlayout);
        ScheduleUnconfirmListActivity list = unconfirmedTasks(tasks);
        Screens.tap(row(list, "审核云帆贸易合同条款"), list.getString(R.string.schedule_accept));
        confirmMessage();
        waitFor(() -> bar.getVisibility() == View.GONE);
    }

    /** Offline, a pull on the invitations waiting for an answer (schedules, then tasks) fails and its header closes. */
    @Test
    public void invitationsPulledOfflineCloseTheirRefreshHeader() throws Exception {
        CalendarActivity calendar = openCalendar();
        waitFor(() -> shot(calendar, "calendar-waiting-answers").contains("Waiting for your answer"));
        Screens.tap(calendar, "Waiting for your answer");
        ScheduleUnconfirmListActivity schedules = follow(calendar, ScheduleUnconfirmListActivity.class);
        waitFor(() -> shot(schedules, "unconfirmed").contains("星辰科技需求评审会"));
        ScheduleUnconfirmListActivity taskList = unconfirmedTasks(openTasks());
        server.stop(); // the phone loses its connection
        for (ScheduleUnconfirmListActivity list : new ScheduleUnconfirmListActivity[]{schedules, taskList}) {
            XRecyclerView pulled = list.findViewById(R.id.unconfirmlist);
            pulled.refresh(); // pulled down
            waitFor(() -> done(list, ScheduleUnconfirmListActivity.class, "refreshTask"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shot(list, "unconfirmed-offline");
            assertFalse("affair type " + list.getIntent().getIntExtra(ScheduleUnconfirmListActivity.TAG_AFFAIRTYPE, 1), pulled.isRefreshing());
        }
    }

    /** Opens the task list's "waiting for your answer" bar, once it has counted, and waits for the invitation to a task. */
    private ScheduleUnconfirmListActivity unconfirmedTasks(TaskListActivity tasks) throws Exception {
        waitFor(() -> shot(tasks, "tasks-waiting-answers").contains("Waiting for your answer") && done(tasks, TaskListActivity.class, "unConfirmListTask"));
        Screens.tap(tasks, "Waiting for your answer");
        ScheduleUnconfirmListActivity list = follow(tasks, ScheduleUnconfirmListActivity.class);
        waitFor(() -> shot(list, "unconfirmed-tasks").contains("审核云帆贸易合同条款"));
        return list;
    }

    private TaskListActivity openTasks() throws Exception {
        NewHomeActivity home = home(OfficeFragment.TAG);
        shot(home, "office");
        Screens.tap(home, "任务");
        return follow(home, TaskListActivity.class);
    }

    private CalendarActivity openCalendar() throws Exception {
        NewHomeActivity home = home(OfficeFragment.TAG);
        shot(home, "office");
        Screens.tap(home, "日程");
        return follow(home, CalendarActivity.class);
    }

    /** Opens the row's action strip with its arrow and taps the action. */
    private static void action(CalendarActivity calendar, String schedule, String action) throws Exception {
        // once the day's list has reloaded after the last answer and no box is up (a reload meanwhile would take the answer's box)
        waitFor(() -> {
            if (CalendarJobsTest.loading(true) || !done(calendar, CalendarActivity.class, "refreshDataTask") || !shot(calendar, "day").contains(schedule)) {
                return false;
            }
            row(calendar, schedule).findViewById(R.id.iv_more).performClick();
            idle();
            shot(calendar, "actions");
            if (Screens.view(row(calendar, schedule), action) != null) {
                return true;
            }
            row(calendar, schedule).findViewById(R.id.iv_more).performClick(); // closes the strip again
            return false;
        });
        Screens.tap(row(calendar, schedule), action);
        idle();
    }

    /** The list row that shows the text. */
    private static View row(Activity activity, String text) {
        View v = Screens.view(activity.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Types the reason into the refusal dialog and refuses. */
    private static void refuse(Activity activity, String reason) throws Exception {
        idle();
        View dialog = ((ScheduleRefuseDialog) activity.getFragmentManager().findFragmentByTag("ScheduleRefuseDialog")).getView();
        ((EditText) dialog.findViewById(R.id.edittext_schedule_refusereason)).setText(reason);
        dialog.findViewById(R.id.button_schedulerefuse_refuse).performClick();
        confirmMessage();
    }

    private JsonObject record(String recid) {
        for (JsonObject rec : server.store().records(SCHEDULE)) {
            if (rec.get("recid").getAsString().equals(recid)) {
                return rec;
            }
        }
        throw new AssertionError("no " + recid);
    }
}
