package net.quarora.crm.ui;

import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quarora.widgetlib.calendarview.model.WorkDayDataModel;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.ui.schedule.ScheduleAddActivity;
import net.quarora.crm.ui.task.TaskAddActivity;
import net.quarora.crm.ui.task.TaskListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CrmServer;

/** Jobs 51, 53, 56 and 57: the calendar, schedules and tasks. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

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

    /** Job 51: the day picked in the calendar lists the schedules the user takes part in. */
    @Test
    public void pickedDayListsItsSchedules() throws Exception {
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        calendar.gotoDate(new WorkDayDataModel(2026, 12, 18));
        waitFor(() -> shot(calendar, "51-calendar").contains("星辰科技需求评审会"));
    }

    /** Job 53: a schedule added from the calendar's "+" on the picked day is saved with the writer taking part. */
    @Test
    public void scheduleIsAddedOnThePickedDay() throws Exception {
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        ScheduleAddActivity.startActivity(calendar, 2026, 12, 19);
        ScheduleAddActivity add = Robolectric.buildActivity(ScheduleAddActivity.class, shadowOf(calendar).getNextStartedActivity()).setup().get();
        waitFor(() -> !edits(add.getWindow().getDecorView()).isEmpty());
        edits(add.getWindow().getDecorView()).get(0).setText("星辰科技合同谈判");
        shot(add, "53-schedule-add");
        add.getDefaultNavigation().getRightButton().performClick();
        waitFor(() -> server.store().records(SCHEDULE).size() == 2);
        JsonObject schedule = server.store().records(SCHEDULE).get(0);
        assertEquals("星辰科技合同谈判", schedule.get("recname").getAsString());
        assertTrue(schedule.get("starttime").getAsString().startsWith("2026-12-19"));
        assertEquals("1001", schedule.get("participant").getAsString());
    }

    /** Job 56: my tasks, one tab per state: the finished one under "已完成". */
    @Test
    public void myTasksAreListedByState() throws Exception {
        TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        TabLayout tabs = tasks.findViewById(R.id.tab_stage);
        tabs.getTabAt(2).select();
        waitFor(() -> shot(tasks, "56-tasks-finished").contains("准备星辰科技报价单"));
    }

    /** Job 57: a task written through the form lands on the server with the writer as its participant. */
    @Test
    public void taskIsCreated() throws Exception {
        TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        TaskAddActivity.startActivity(tasks);
        Intent next = shadowOf(tasks).getNextStartedActivity();
        TaskAddActivity add = Robolectric.buildActivity(TaskAddActivity.class, next).setup().get();
        waitFor(() -> edits(add.getWindow().getDecorView()).size() >= 2);
        edits(add.getWindow().getDecorView()).get(0).setText("整理星辰科技回款计划");
        shot(add, "57-task-add");
        add.getDefaultNavigation().getRightButton().performClick();
        waitFor(() -> server.store().records(TASK).size() == 3);
        JsonObject task = server.store().records(TASK).get(0);
        assertEquals("整理星辰科技回款计划", task.get("recname").getAsString());
        assertEquals("1001", task.get("participant").getAsString());
    }

    private static List<EditText> edits(View view) {
        List<EditText> out = new ArrayList<>();
        if (view instanceof EditText && view.isShown()) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(edits(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
