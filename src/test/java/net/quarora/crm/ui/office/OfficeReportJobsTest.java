package net.quarora.crm.ui.office;

import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.CrmServer;

/** Jobs 58-61: daily reports listed, read and reviewed. */
@RunWith(RobolectricTestRunner.class)
public class OfficeReportJobsTest {

    private static final String DAILY = "601cb738-a829-4a7b-a3d9-f8914a5d90f2";

    private CrmServer server;

    @Before
    public void logIn() throws Exception {
        server = loggedIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Job 58: my daily reports, each row rendering its template's fields. */
    @Test
    public void myDailyReportsAreListed() throws Exception {
        EntityDailyListActivity list = Robolectric.buildActivity(EntityDailyListActivity.class).setup().get();
        waitFor(() -> shot(list, "58-daily-list").contains("拜访星辰科技，演示报价方案"));
    }

    /** Job 59: my weekly plans. */
    @Test
    public void myWeeklyPlansAreListed() throws Exception {
        EntityWeeklyListActivity list = Robolectric.buildActivity(EntityWeeklyListActivity.class).setup().get();
        waitFor(() -> shot(list, "59-weekly-list").contains("完成星辰科技合同签订"));
    }

    /** Job 60: a daily report written through the form and saved on the server. */
    @Test
    public void dailyReportIsWritten() throws Exception {
        EntityDailyListActivity list = Robolectric.buildActivity(EntityDailyListActivity.class).setup().get();
        EntityReportAddActivity.startCustomizeAddActivity(list, DAILY, "cat-daily", "写日报", EntityReportAddActivity.class);
        Intent next = shadowOf(list).getNextStartedActivity();
        EntityReportAddActivity add = Robolectric.buildActivity(EntityReportAddActivity.class, next).setup().get();
        waitFor(() -> edits(add.getWindow().getDecorView()).size() >= 2);
        edits(add.getWindow().getDecorView()).get(0).setText("签订星辰科技合同");
        edits(add.getWindow().getDecorView()).get(1).setText("回款跟进");
        shot(add, "60-daily-add");
        add.getDefaultNavigation().getRightButton().performClick();
        waitFor(() -> server.store().records(DAILY).size() == 2);
        assertEquals("回款跟进", server.store().records(DAILY).get(0).get("tomorrowplan").getAsString());
    }

    /** Job 61: a report read with its comment thread, and a review reply sent. */
    @Test
    public void dailyReportIsReviewed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntityDailyDetailActivity.class)
                .putExtra(EntityDailyDetailActivity.RECID, "daily-1").putExtra(EntityDailyDetailActivity.ENTITYID, DAILY);
        EntityDailyDetailActivity detail = Robolectric.buildActivity(EntityDailyDetailActivity.class, intent).setup().get();
        waitFor(() -> shot(detail, "61-daily-detail").contains("整理合同草稿"));
        detail.findViewById(R.id.item_mydaily_addcommentbtn).performClick();
        idle();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.comment_add_edt)).setText("方案不错，继续跟进");
        comment.findViewById(R.id.comment_add_send).performClick();
        waitFor(() -> server.store().find("dynamics", "dynamicid", "dyn-daily-1").getAsJsonArray("commentlist").size() == 1);
        waitFor(() -> shot(detail, "61-daily-reviewed").contains("方案不错，继续跟进"));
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
