/*
 * Drives the app's workflow screens under Robolectric against a local CrmServer, which logs in
 * before each test and stops after it. Each test taps through real activities, using helpers that
 * chain the screens together, then reads the server's store to check what was saved. The helpers
 * build on each other: cases() opens and loads the case list, open() and approval() start from it,
 * and apply() runs a whole leave application from the Office tab to the success dialog. Tests that
 * approve first call apply() as the applicant and then switchTo() the approver's account, because
 * the approver's list only holds cases already routed to them.
 */
package net.quarora.crm.ui.workflow;

import static net.quarora.crm.CrmTestSupport.done;
import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.CrmTestSupport;
import net.quarora.crm.R;
import net.quarora.crm.ui.ContactSingleChoiceActivity;
import net.quarora.crm.ui.CrmSettingActivity;
import net.quarora.crm.ui.LoginActivity;
import net.quarora.crm.ui.NewHomeActivity;
import net.quarora.crm.ui.Screens;
import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.ui.customize.CustomizeDynamicActivity;
import net.quarora.crm.ui.customize.CustomizeListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CrmServer;
import net.quarora.crm.ui.fragment.CRMFragment;
import net.quarora.crm.ui.fragment.MySelfFragment;
import net.quarora.crm.ui.fragment.OfficeFragment;

/** The case list, applying, submitting a record, a case's progress, and its approver's choices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkflowJobsTest {

    /**
     * Entity whose records are the leave forms that apply() fills in, one record per application.
     */
    private static final String LEAVE = "ent-leave";
    /** The workflow entity: its records are the cases. */
    private static final String CASES = "00000000-0000-0000-0000-000000000001";
    /**
     * Set by logIn before each test and stopped after it; kase() and the store reads go through
     * it, while the static helpers only touch the screens.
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

    /**
     * The seeded case is opened from the list, and its detail gets the case's recid through the
     * intent extra named TAG_RECID.
     */
    @Test
    public void caseListFromTheOfficeTabOpensACase() throws Exception {
        EntityWorkflowListActivity list = cases(home(OfficeFragment.TAG));
        String text = shot(list, "workflow-list");
        assertTrue(text, text.contains("商机审批") && text.contains("我发起的"));
        tap(list, "星辰科技 CRM 采购");
        assertEquals("case-1", follow(list, EntityWorkflowInfoActivityNew.class).getIntent().getStringExtra(EntityWorkflowInfoActivityNew.TAG_RECID));
    }

    @Test
    public void twoLeaveCasesAreAppliedFor() throws Exception {
        // Each apply() starts from a fresh home screen, so the two applications go through the
        // same path one after the other.
        apply("年假 回老家", "3");
        apply("病假 复诊", "1");
        List<JsonObject> leaves = server.store().records(LEAVE);
        // The store answers the newer record first: index 0 is the second application and index 1
        // is the first, which asked for 3 days.
        assertEquals(2, leaves.size());
        assertEquals("病假 复诊", leaves.get(0).get("recname").getAsString());
        assertEquals("3", leaves.get(1).get("days").getAsString());
        for (String name : new String[]{"年假 回老家", "病假 复诊"}) {
            // Both cases wait at the leave flow's first step (node 1), with user 1002 as handler,
            // who is the approver apply() saw on its step screen.
            assertEquals("flow-leave", kase(name).get("flowid").getAsString());
            assertEquals("1002", kase(name).get("handleuser").getAsString());
            assertEquals(1, kase(name).get("nodenum").getAsInt());
        }
    }

    @Test
    public void addingARecordThatNeedsApprovalStartsACase() throws Exception {
        NewHomeActivity home = home(CRMFragment.TAG);
        tap(home, "商机");
        CustomizeListActivity list = follow(home, CustomizeListActivity.class);
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("星辰科技 CRM 采购"));
        // The right button opens the list's menu, and the new-record entry is tapped from it.
        list.getDefaultNavigation().getRightButton().performClick();
        shot(list, "opportunity-menu");
        tap(list, "新增");
        CustomizeAddActivity add = follow(list, CustomizeAddActivity.class);
        // The form's fields come in after a load, so the wait lasts until at least the two fields
        // typed below exist: name first, then amount.
        waitFor(() -> edits(add).size() >= 2);
        edits(add).get(0).setText("云帆贸易 年度服务");
        edits(add).get(1).setText("50000");
        // Saving a record that needs approval does not simply close the form; it starts the
        // case-apply screen, and the wait lasts until that start has been recorded.
        add.getDefaultNavigation().getRightButton().performClick();
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        EntityWorkflowAddCaseActivity apply = follow(add, EntityWorkflowAddCaseActivity.class);
        waitFor(() -> texts(apply.getWindow().getDecorView()).contains("总经理审批"));
        String text = shot(apply, "workflow-apply");
        assertTrue(text, text.contains("王五"));
        apply.getDefaultNavigation().getRightButton().performClick();
        waitFor(() -> dialog(app().getString(R.string.common_success)) != null);
        // The first case in the store is the one just started: it carries the record's name and
        // waits for user 1003 at the step shown on the apply screen.
        JsonObject kase = server.store().records(CASES).get(0);
        assertEquals("云帆贸易 年度服务", kase.get("recname").getAsString());
        assertEquals("1003", kase.get("handleuser").getAsString());
        assertEquals("50000", server.store().records("ent-opportunity").get(0).get("amount").getAsString());
    }

    @Test
    public void recordIsSubmittedForApprovalFromItsHome() throws Exception {
        NewHomeActivity home = home(CRMFragment.TAG);
        tap(home, "商机");
        CustomizeListActivity list = follow(home, CustomizeListActivity.class);
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("星辰科技 CRM 采购"));
        tap(list, "星辰科技 CRM 采购");
        CustomizeDynamicActivity record = follow(list, CustomizeDynamicActivity.class);
        // The menu is wired only after the record loads, so the wait lasts until the right button
        // has a click listener.
        waitFor(() -> record.getDefaultNavigation().getRightButton().hasOnClickListeners());
        record.getDefaultNavigation().getRightButton().performClick();
        shot(record, "record-menu");
        tap(record, "商机审批");
        EntityWorkflowCustomizeInfoActivityNew info = follow(record, EntityWorkflowCustomizeInfoActivityNew.class);
        waitFor(() -> texts(info.getWindow().getDecorView()).contains("120000"));
        shot(info, "record-submit");
        info.getDefaultNavigation().getRightButton().performClick();
        // Submitting from the record's workflow detail also leads to the case-apply screen before
        // anything is saved.
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        EntityWorkflowAddCaseActivity apply = follow(info, EntityWorkflowAddCaseActivity.class);
        waitFor(() -> texts(apply.getWindow().getDecorView()).contains("王五"));
        apply.getDefaultNavigation().getRightButton().performClick();
        waitFor(() -> dialog(app().getString(R.string.common_success)) != null);
        JsonObject kase = server.store().records(CASES).get(0);
        // The case points at the existing record (opp-1), and no new opportunity is written, so
        // the store still holds one.
        assertEquals("opp-1", kase.get("bizrecid").getAsString());
        assertEquals("1003", kase.get("handleuser").getAsString());
        assertEquals(1, server.store().records("ent-opportunity").size());
    }

    @Test
    public void caseShowsItsRecordAndItsProgressAndIsWithdrawn() throws Exception {
        EntityWorkflowListActivity list = cases(home(OfficeFragment.TAG));
        tap(list, "星辰科技 CRM 采购");
        EntityWorkflowInfoActivityNew info = follow(list, EntityWorkflowInfoActivityNew.class);
        // The withdraw button shows only once the case has loaded, so its text marks the end of
        // the load.
        waitFor(() -> texts(info.getWindow().getDecorView()).contains("撤回"));
        String text = shot(info, "workflow-case");
        assertTrue(text, text.contains("WF0001") && text.contains("120000") && text.contains("总经理审批") && text.contains("审批中"));
        // the case waits for 王五: its applicant may not approve it
        assertFalse(text, text.contains(info.getString(R.string.common_approval)));
        // Tapping the status area opens the step-by-step progress screen.
        info.findViewById(R.id.workflow_status_container).performClick();
        EntityWorkflowStatusProgressActivity progress = follow(info, EntityWorkflowStatusProgressActivity.class);
        waitFor(() -> texts(progress.getWindow().getDecorView()).contains("王五"));
        text = shot(progress, "workflow-progress");
        // The applicant is listed before the approver, checked by comparing where each appears in
        // the screen's text.
        assertTrue(text, text.contains("发起人") && text.indexOf("张三") < text.indexOf("王五") && text.contains("总经理审批") && text.contains("审批中"));

        tap(info, "撤回");
        // The withdraw confirmation is a PopupWindow, not a Dialog, so it is reached through the
        // application shadow's latest popup.
        View confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(texts(confirm).contains("是否撤回?"));
        tap(confirm, app().getString(R.string.common_confirm));
        // A confirmed withdrawal finishes the detail screen; the case's auditstatus becomes 3.
        waitFor(info::isFinishing);
        assertEquals("3", kase("星辰科技 CRM 采购").get("auditstatus").getAsString());
        assertEquals("撤回成功\n", texts(ShadowToast.getLatestToast().getView()));
        // back on the list, the case opens again, withdrawn and with nothing left to withdraw
        tap(list, "星辰科技 CRM 采购");
        EntityWorkflowInfoActivityNew again = follow(list, EntityWorkflowInfoActivityNew.class);
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("已撤回"));
        shot(again, "workflow-withdrawn");
        // A withdrawn case has no withdraw button left, so the lookup finds no view.
        assertNull(Screens.view(again.getWindow().getDecorView(), "撤回"));
    }

    @Test
    public void approverApprovesOneCaseAndRejectsTheOther() throws Exception {
        apply("年假 回老家", "3");
        apply("事假 搬家", "2");
        // Logs in as the account the first step waits for, so the two new cases appear under its
        // waiting filter.
        NewHomeActivity home = switchTo("lisi", "lisi123");

        EntityWorkflowSubmitPreAuditActivity decide = approval(home, "年假 回老家");
        shot(decide, "workflow-decide");
        // Approving with a comment leads to a further screen that names the next step and its
        // approver, and that screen must also be submitted.
        choose(decide, decide.getString(R.string.approval_approve), "同意，注意交接");
        EntityWorkflowSubmitAuditActivity next = submitted(decide);
        waitFor(() -> texts(next.getWindow().getDecorView()).contains("王五"));
        assertTrue(shot(next, "workflow-next-step").contains("总经理审批"));
        next.getDefaultNavigation().getRightButton().performClick();
        waitFor(() -> dialog(app().getString(R.string.common_success)) != null);
        JsonObject approved = kase("年假 回老家");
        // Approval keeps auditstatus 0 and moves the case from node 1 to node 2, where user 1003
        // handles it.
        assertEquals("0", approved.get("auditstatus").getAsString());
        assertEquals(2, approved.get("nodenum").getAsInt());
        assertEquals("1003", approved.get("handleuser").getAsString());

        // the approved case's progress: applied, approved with its comment, waiting at the next step
        EntityWorkflowInfoActivityNew info = open(home, "全部审批", "年假 回老家");
        waitFor(() -> texts(info.getWindow().getDecorView()).contains("总经理审批"));
        info.findViewById(R.id.workflow_status_container).performClick();
        EntityWorkflowStatusProgressActivity progress = follow(info, EntityWorkflowStatusProgressActivity.class);
        waitFor(() -> texts(progress.getWindow().getDecorView()).contains("王五"));
        String text = shot(progress, "workflow-progress-approved");
        assertTrue(text, text.indexOf("张三") < text.indexOf("李四") && text.indexOf("同意，注意交接") < text.indexOf("王五"));

        // rejecting is confirmed in a popup (TipsDialog, sized through utilcode's ScreenUtils)
        decide = approval(home, "事假 搬家");
        // Rejecting asks for confirmation in a popup, whose confirm button is id_sure; once the
        // submit screen opens, the case's auditstatus turns to 2.
        choose(decide, "废弃", "本周人手不足");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_sure).performClick();
        submitted(decide);
        waitFor(() -> kase("事假 搬家").get("auditstatus").getAsString().equals("2"));
    }

    @Test
    public void approverReturnsOneCaseAndTransfersTheOther() throws Exception {
        apply("调休 周五", "1");
        apply("婚假", "10");
        NewHomeActivity home = switchTo("lisi", "lisi123");

        EntityWorkflowSubmitPreAuditActivity decide = approval(home, "调休 周五");
        // Returning sends the case back to node 0 and to the applicant (user 1001) as handler,
        // with auditstatus still 0.
        choose(decide, "驳回", "请写明交接人");
        submitted(decide);
        waitFor(() -> kase("调休 周五").get("nodenum").getAsInt() == 0);
        JsonObject returned = kase("调休 周五");
        assertEquals("1001", returned.get("handleuser").getAsString());
        assertEquals("0", returned.get("auditstatus").getAsString());

        decide = approval(home, "婚假");
        // Transferring shows a user field in the choice form, and tapping it starts the contact
        // picker for a result.
        option(decide, "转办");
        View user = ((View) decide.preauditContainer.getField("user"));
        user.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(decide).getNextStartedActivityForResult();
        // The picker is built by hand from the recorded intent, and its result code and intent are
        // fed back to the choice screen through receiveResult, as the system would do on return.
        ContactSingleChoiceActivity contacts = Robolectric.buildActivity(ContactSingleChoiceActivity.class, pick.intent).setup().get();
        waitFor(() -> texts(contacts.getWindow().getDecorView()).contains("王五"));
        tap(contacts, "王五");
        shadowOf(decide).receiveResult(pick.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        shot(decide, "workflow-transfer");
        decide.getDefaultNavigation().getRightButton().performClick();
        // A transfer changes only the handler, to 1003; the case stays at node 1.
        waitFor(() -> kase("婚假").get("handleuser").getAsString().equals("1003"));
        assertEquals(1, kase("婚假").get("nodenum").getAsInt());
    }

    // ---- the way through the screens

    private JsonObject kase(String name) {
        // Looks up the case by name with a fresh read of the store, so each call sees the latest
        // saved state; the first match wins.
        for (JsonObject kase : server.store().records(CASES)) {
            if (kase.get("recname").getAsString().equals(name)) {
                return kase;
            }
        }
        // A missing case fails the test with its name, so the waits that call kase() stop on an
        // error, not on a null.
        throw new AssertionError("no case " + name);
    }

    /** Logs out (Mine -> settings -> log out) and logs in with the account; answers its home screen on the Office tab. */
    private static NewHomeActivity switchTo(String account, String password) throws Exception {
        NewHomeActivity home = home(MySelfFragment.TAG);
        home.findViewById(R.id.myself_item_setting).performClick();
        CrmSettingActivity settings = follow(home, CrmSettingActivity.class);
        // Logging out leads to the login screen, and CrmTestSupport.logIn answers the intent that
        // login starts next.
        settings.findViewById(R.id.btn_logout).performClick();
        Intent next = CrmTestSupport.logIn(follow(settings, LoginActivity.class), account, password);
        // The home screen is built from that intent. The Office tab is found by its tag and
        // clicked, and idle() lets each step settle.
        NewHomeActivity mine = Robolectric.buildActivity(NewHomeActivity.class, next).setup().get();
        idle();
        mine.findViewById(R.id.home_tab_layout).findViewWithTag(OfficeFragment.TAG).performClick();
        idle();
        return mine;
    }

    /** Office tab -> 审批 -> the menu -> the case. */
    private static EntityWorkflowInfoActivityNew open(NewHomeActivity home, String menu, String name) throws Exception {
        EntityWorkflowListActivity list = cases(home);
        // The filter label is only tapped after the list's first load is done, so the load's
        // result cannot replace the filtered rows afterwards.
        waitFor(() -> done(list, EntityWorkflowListActivity.class, "refreshDataTask"));
        tap(list, "我发起的 \u25BE");
        // The filter menu is a popup window, so its entry is tapped inside the popup's content
        // view.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), menu);
        waitFor(() -> texts(list.getWindow().getDecorView()).contains(name));
        shot(list, "workflow-list-menu");
        tap(list, name);
        return follow(list, EntityWorkflowInfoActivityNew.class);
    }

    /** The case waiting for the user (审批 -> 待我审批 -> the case -> 审批): the screen of the approver's choice. */
    private static EntityWorkflowSubmitPreAuditActivity approval(NewHomeActivity home, String name) throws Exception {
        EntityWorkflowInfoActivityNew info = open(home, "待我审批", name);
        // The approve button shows only when the case waits for the logged-in user, so the wait
        // proves the case reached this account.
        waitFor(() -> texts(info.getWindow().getDecorView()).contains(info.getString(R.string.common_approval)));
        info.getDefaultNavigation().getRightButton().performClick();
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        return follow(info, EntityWorkflowSubmitPreAuditActivity.class);
    }

    /** Picks the option, writes the comment and confirms. */
    private static void choose(EntityWorkflowSubmitPreAuditActivity decide, String option, String comment) throws Exception {
        option(decide, option);
        // The first visible text field on the choice screen is the comment box.
        edits(decide).get(0).setText(comment);
        decide.getDefaultNavigation().getRightButton().performClick();
        idle();
    }

    /** Taps the radio button beside the option's text. */
    private static void option(Activity decide, String text) {
        ((View) Screens.view(decide.getWindow().getDecorView(), text).getParent()).findViewById(R.id.id_cb_select).performClick();
        idle();
    }

    /** The screen that the confirmed choice leads to. */
    private static EntityWorkflowSubmitAuditActivity submitted(EntityWorkflowSubmitPreAuditActivity decide) throws Exception {
        // The screen opens asynchronously after the choice is confirmed, so the wait lasts until
        // its start has been recorded.
        waitFor(() -> shadowOf(decide).peekNextStartedActivity() != null);
        return follow(decide, EntityWorkflowSubmitAuditActivity.class);
    }

    private static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Office tab -> 审批: the case list, loaded. */
    private static EntityWorkflowListActivity cases(NewHomeActivity home) throws Exception {
        tap(home, "审批");
        EntityWorkflowListActivity list = follow(home, EntityWorkflowListActivity.class);
        // the waiting box is a dialog in its own window: the list has loaded when its task is done
        waitFor(() -> list.getTitleMenuNavigation() != null && done(list, EntityWorkflowListActivity.class, "refreshDataTask"));
        return list;
    }

    /** Applies for leave from the Office tab: 审批 -> "+" -> the flow -> the form -> the first step's approver -> submitted. */
    private void apply(String reason, String days) throws Exception {
        EntityWorkflowListActivity list = cases(home(OfficeFragment.TAG));
        // The list's right button is the "+" that opens the list of flows.
        list.getTitleMenuNavigation().getRightButton().performClick();
        EntityWorkflowTypeListActivity flows = follow(list, EntityWorkflowTypeListActivity.class);
        shot(flows, "workflow-flows");
        tap(flows, "请假审批");
        EntityWorkflowAddActivityNew form = follow(flows, EntityWorkflowAddActivityNew.class);
        // The leave form's first visible field takes the reason and the second the number of days.
        edits(form).get(0).setText(reason);
        edits(form).get(1).setText(days);
        shot(form, "workflow-form");
        form.getDefaultNavigation().getRightButton().performClick();
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        EntityWorkflowAddCaseActivity step = follow(form, EntityWorkflowAddCaseActivity.class);
        waitFor(() -> texts(step.getWindow().getDecorView()).contains("李四"));
        assertTrue(shot(step, "workflow-approver").contains("部门经理审批"));
        step.getDefaultNavigation().getRightButton().performClick();
        // The success dialog is dismissed, because dialog() matches only dialogs still showing;
        // left open, it would meet the next apply's wait before that submission had finished.
        waitFor(() -> dialog(app().getString(R.string.common_success)) != null);
        dialog(app().getString(R.string.common_success)).dismiss();
        idle();
    }

    // ---- reading screens

    static List<EditText> edits(Activity activity) {
        // Collects the visible text fields in layout order, depth first, so the tests can pick a
        // field by its index.
        List<EditText> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<EditText> out) {
        // A hidden or gone view ends the walk for its whole subtree, so hidden fields never shift
        // the indices.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            out.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static Dialog dialog(String message) {
        // Answers the first showing dialog whose texts contain the message, or null when there is
        // none, so waitFor can poll it until one comes up.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d).contains(message)) {
                return d;
            }
        }
        return null;
    }
}
