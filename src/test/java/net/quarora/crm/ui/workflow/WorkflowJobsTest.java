package net.quarora.crm.ui.workflow;

import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.ui.NewHomeActivity;
import net.quarora.crm.ui.Screens;
import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.ui.customize.CustomizeListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CrmServer;

/** Jobs 39, 40, 42: the case list, a new record of an entity with an approval flow applied for, a case viewed and withdrawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkflowJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private CrmServer server;

    @Before
    public void logIn() throws Exception {
        server = loggedIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void caseIsOpenedFromTheOfficeListAndWithdrawn() throws Exception {
        NewHomeActivity home = home("OfficeFragment");
        tap(home.getWindow().getDecorView(), "审批");
        EntityWorkflowListActivity list = follow(home, EntityWorkflowListActivity.class);
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("星辰科技 CRM 采购"));
        String text = shot(list, "39-workflow-list");
        assertTrue(text, text.contains("商机审批") && text.contains("我发起的"));
        tap(list.getWindow().getDecorView(), "星辰科技 CRM 采购");
        EntityWorkflowInfoActivityNew info = follow(list, EntityWorkflowInfoActivityNew.class);
        waitFor(() -> texts(info.getWindow().getDecorView()).contains("撤回"));
        text = shot(info, "42-workflow-case");
        assertTrue(text, text.contains("WF0001") && text.contains("120000") && text.contains("总经理审批") && text.contains("审批中"));

        tap(info.getWindow().getDecorView(), "撤回");
        View confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(texts(confirm).contains("是否撤回?"));
        tap(confirm, app.getString(R.string.common_confirm));
        waitFor(info::isFinishing);
        assertEquals("3", server.store().records("00000000-0000-0000-0000-000000000001").get(0).get("auditstatus").getAsString());
        assertEquals("撤回成功\n", texts(ShadowToast.getLatestToast().getView()));

        // back on the list, the case opens again, withdrawn and with nothing left to withdraw
        tap(list.getWindow().getDecorView(), "星辰科技 CRM 采购");
        EntityWorkflowInfoActivityNew again = follow(list, EntityWorkflowInfoActivityNew.class);
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("已撤回"));
        shot(again, "42-workflow-withdrawn");
        assertNull(Screens.view(again.getWindow().getDecorView(), "撤回"));
    }

    @Test
    public void addingARecordThatNeedsApprovalStartsACase() throws Exception {
        Intent intent = new Intent(app, CustomizeListActivity.class).putExtra("entityId", "ent-opportunity");
        CustomizeListActivity list = Robolectric.buildActivity(CustomizeListActivity.class, intent).setup().get();
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("星辰科技 CRM 采购"));
        list.getDefaultNavigation().getRightButton().performClick();
        shot(list, "40-opportunity-menu");
        tap(list.getWindow().getDecorView(), "新增");
        CustomizeAddActivity add = Robolectric.buildActivity(CustomizeAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> edits(add.getWindow().getDecorView()).size() >= 2);
        edits(add.getWindow().getDecorView()).get(0).setText("云帆贸易 年度服务");
        edits(add.getWindow().getDecorView()).get(1).setText("50000");
        add.getDefaultNavigation().getRightButton().performClick();
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);

        EntityWorkflowAddCaseActivity apply = Robolectric.buildActivity(EntityWorkflowAddCaseActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(apply.getWindow().getDecorView()).contains("总经理审批"));
        String text = shot(apply, "40-workflow-apply");
        assertTrue(text, text.contains("王五"));
        apply.getDefaultNavigation().getRightButton().performClick();
        waitFor(() -> dialog(app.getString(R.string.common_success)) != null);
        JsonObject kase = server.store().records("00000000-0000-0000-0000-000000000001").get(0);
        assertEquals("云帆贸易 年度服务", kase.get("recname").getAsString());
        assertEquals("1003", kase.get("handleuser").getAsString());
        assertEquals("50000", server.store().records("ent-opportunity").get(0).get("amount").getAsString());
    }

    static List<EditText> edits(View root) {
        List<EditText> out = new ArrayList<>();
        collect(root, EditText.class, out);
        return out;
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    static Dialog dialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d).contains(message)) {
                return d;
            }
        }
        return null;
    }

    /** Taps the text as a user would: the nearest clickable ancestor, or the item of a list. */
    static void tap(View root, String text) {
        List<TextView> all = new ArrayList<>();
        collect(root, TextView.class, all);
        for (TextView t : all) {
            if (!t.getText().toString().equals(text)) {
                continue;
            }
            for (View v = t; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int pos = list.getPositionForView(v);
                    list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                    return;
                }
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("nothing to tap at " + text + " in\n" + texts(root));
    }
}
