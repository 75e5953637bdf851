/*
 * Robolectric tests that write, list, open, comment on and edit daily reports and weekly plans
 * from the Office tab, checked on screen and in the fake CrmServer's records. logIn starts the
 * server through loggedIn, and stop ends it after each test. Each screen is reached with follow
 * from the one that started it. Forms are filled by the position of their EditTexts, sent by
 * tapping Submit and answered with confirmMessage. Saved values are then read from records(DAILY)
 * or records(WEEKLY). write and comment are the shared steps for adding a report and posting a
 * comment.
 */
package net.quarora.crm.ui.office;

import static net.quarora.crm.CrmTestSupport.confirmMessage;
import static net.quarora.crm.CrmTestSupport.edits;
import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import net.quarora.crm.R;
import net.quarora.crm.ui.NewHomeActivity;
import net.quarora.crm.ui.Screens;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.CrmServer;
import net.quarora.crm.ui.fragment.OfficeFragment;

/** Daily reports and weekly plans written, listed and reviewed, from the Office tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfficeReportJobsTest {

    /**
     * Key under which the server's records hold daily reports; the tests read saved reports with
     * it.
     */
    private static final String DAILY = "601cb738-a829-4a7b-a3d9-f8914a5d90f2";
    /**
     * Key for weekly plan records, read the same way.
     */
    private static final String WEEKLY = "0b81d536-3817-4cbc-b882-bc3e935db845";

    /**
     * Assigned fresh in logIn and stopped in stop; tests use its store to check what was saved.
     */
    private CrmServer server;

    @Before
    public void logIn() throws Exception {
        server = loggedIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Two daily reports written and listed; one read, commented and edited. */
    @Test
    public void dailyReportsAreWrittenListedAndReviewed() throws Exception {
        NewHomeActivity home = home(OfficeFragment.TAG);
        shot(home, "office");
        Screens.tap(home, "日报");
        EntityDailyListActivity list = follow(home, EntityDailyListActivity.class);
        waitFor(() -> shot(list, "daily-list").contains("拜访星辰科技，演示报价方案"));
        // Two reports are written through the same helper, and the list must then show both
        // today-work texts.
        write(list, "回访上海云帆贸易", "准备续约方案");
        write(list, "演示 CRM 企业版", "跟进星辰科技回款");
        waitFor(() -> shot(list, "daily-written").contains("回访上海云帆贸易") && shot(list, "daily-written").contains("演示 CRM 企业版"));
        // Index 1 of the daily records is expected to hold the first report written here, whose
        // tomorrow plan was 准备续约方案.
        assertEquals("准备续约方案", server.store().records(DAILY).get(1).get("tomorrowplan").getAsString());
        Screens.tap(list, "演示 CRM 企业版");
        EntityDailyDetailActivity detail = follow(list, EntityDailyDetailActivity.class);
        waitFor(() -> shot(detail, "daily-detail").contains("跟进星辰科技回款"));
        // comment only sends; the wait that follows checks that the comment appears in the detail.
        comment(detail, "演示效果很好，尽快推进回款");
        waitFor(() -> shot(detail, "daily-reviewed").contains("演示效果很好，尽快推进回款"));
        Screens.tap(detail, detail.getString(R.string.common_edit));
        EntityReportEditActivity edit = follow(detail, EntityReportEditActivity.class);
        // The edit form's fields load after it opens, so at least two EditTexts are awaited before
        // the first one, today's work, is replaced.
        waitFor(() -> edits(edit.getWindow().getDecorView()).size() >= 2);
        edits(edit.getWindow().getDecorView()).get(0).setText("星辰科技确认报价");
        shot(edit, "daily-edit");
        Screens.tap(edit, "Submit");
        confirmMessage();
        // The list shows the new text and no longer the old 演示 CRM 企业版, proving the edit replaced
        // a report rather than adding one.
        waitFor(() -> shot(list, "daily-edited").contains("星辰科技确认报价") && !shot(list, "daily-edited").contains("演示 CRM 企业版"));
    }

    /** A daily report whose date the writer cleared with the field's clear icon is saved without that date. */
    @Test
    public void aClearedReportDateIsNotSaved() throws Exception {
        NewHomeActivity home = home(OfficeFragment.TAG);
        Screens.tap(home, "日报");
        EntityDailyListActivity list = follow(home, EntityDailyListActivity.class);
        waitFor(() -> shot(list, "daily-list").contains("拜访星辰科技，演示报价方案"));
        // The title menu's right button is the "+" that opens the add form.
        list.getTitleMenuNavigation().getRightButton().performClick();
        EntityReportAddActivity add = follow(list, EntityReportAddActivity.class);
        waitFor(() -> edits(add.getWindow().getDecorView()).size() >= 2);
        edits(add.getWindow().getDecorView()).get(0).setText("整理客户资料");
        edits(add.getWindow().getDecorView()).get(1).setText("回访云帆贸易");
        View date = Screens.view(add.getWindow().getDecorView(), "日期");
        // The 日期 label sits inside the date field, so the loop climbs until it reaches the
        // FormFieldContentDate that owns the clear icon.
        while (!(date instanceof FormFieldContentDate)) {
            date = (View) date.getParent();
        }
        date.findViewById(R.id.formfield_clear).performClick();
        // idle applies the cleared date before the screenshot and the submit.
        idle();
        shot(add, "report-date-cleared");
        Screens.tap(add, "Submit");
        confirmMessage();
        assertEquals("整理客户资料", server.store().records(DAILY).get(0).get("todaywork").getAsString());
        // The cleared date reaches the server as an empty reportdate string.
        assertEquals("", server.store().records(DAILY).get(0).get("reportdate").getAsString());
    }

    /** A weekly plan written and listed, then read and commented. */
    @Test
    public void weeklyPlanIsWrittenListedAndReviewed() throws Exception {
        NewHomeActivity home = home(OfficeFragment.TAG);
        shot(home, "office");
        Screens.tap(home, "周计划");
        EntityWeeklyListActivity list = follow(home, EntityWeeklyListActivity.class);
        waitFor(() -> shot(list, "weekly-list").contains("完成星辰科技合同签订"));
        list.getTitleMenuNavigation().getRightButton().performClick();
        EntityReportAddActivity add = follow(list, EntityReportAddActivity.class);
        // The weekly form is filled through one field only, the week plan.
        waitFor(() -> edits(add.getWindow().getDecorView()).size() >= 1);
        edits(add.getWindow().getDecorView()).get(0).setText("签下云帆贸易年度订单");
        shot(add, "weekly-add");
        Screens.tap(add, "Submit");
        confirmMessage();
        assertEquals("签下云帆贸易年度订单", server.store().records(WEEKLY).get(0).get("weekplan").getAsString());
        waitFor(() -> shot(list, "weekly-written").contains("签下云帆贸易年度订单"));
        Screens.tap(list, "签下云帆贸易年度订单");
        EntityWeeklyDetailActivity detail = follow(list, EntityWeeklyDetailActivity.class);
        waitFor(() -> shot(detail, "weekly-detail").contains("签下云帆贸易年度订单"));
        // The weekly detail has its own comment button but opens a dialog with the same ids as the
        // daily one.
        detail.findViewById(R.id.item_myweekly_addcommentbtn).performClick();
        idle();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.comment_add_edt)).setText("目标明确，注意账期");
        comment.findViewById(R.id.comment_add_send).performClick();
        waitFor(() -> shot(detail, "weekly-reviewed").contains("目标明确，注意账期"));
    }

    /** Taps "+", types the report's two parts and submits it. */
    private void write(android.app.Activity list, String today, String tomorrow) throws Exception {
        ((net.quarora.crm.ui.BasicSherlockActivity) list).getTitleMenuNavigation().getRightButton().performClick();
        // The add form is started by the list's "+" and followed from it; the fields at index 0
        // and 1 take today's work and tomorrow's plan.
        EntityReportAddActivity add = follow(list, EntityReportAddActivity.class);
        waitFor(() -> edits(add.getWindow().getDecorView()).size() >= 2);
        edits(add.getWindow().getDecorView()).get(0).setText(today);
        edits(add.getWindow().getDecorView()).get(1).setText(tomorrow);
        shot(add, "report-add");
        Screens.tap(add, "Submit");
        // confirmMessage answers the message that Submit brings up.
        confirmMessage();
    }

    /** Comments on the report shown in the detail, through its comment button's dialog. */
    private static void comment(android.app.Activity detail, String text) throws Exception {
        // After the button is tapped and idle has run, the comment dialog is the latest dialog;
        // the helper sends without waiting, leaving the check to the caller.
        detail.findViewById(R.id.item_mydaily_addcommentbtn).performClick();
        idle();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.comment_add_edt)).setText(text);
        comment.findViewById(R.id.comment_add_send).performClick();
    }
}
