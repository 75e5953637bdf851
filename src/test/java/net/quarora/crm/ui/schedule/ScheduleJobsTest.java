package net.quarora.crm.ui.schedule;

import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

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

/** Jobs 55 and 54 (accept, refuse): the schedules waiting for the user's answer. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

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
    public void unconfirmedScheduleIsAccepted() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleUnconfirmListActivity.class).putExtra("tag_affairtype", 1);
        ScheduleUnconfirmListActivity list = Robolectric.buildActivity(ScheduleUnconfirmListActivity.class, intent).setup().get();
        waitFor(() -> shot(list, "55-unconfirmed").contains("星辰科技需求评审会"));
        list.findViewById(R.id.tv_unconfirm_accept).performClick();
        idle();
        waitFor(() -> message() != null);
        assertEquals("1001,1002", server.store().records("d5e35dd1-2b89-4fcf-9fd0-c4b28821849d").get(0).get("participant").getAsString());
        assertEquals("", server.store().records("d5e35dd1-2b89-4fcf-9fd0-c4b28821849d").get(0).get("notconfirmparticipant").getAsString());
    }

    /** Job 54 (refuse): the refusal's reason reaches the server and the user leaves the participants. */
    @Test
    public void unconfirmedScheduleIsRefusedWithAReason() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleUnconfirmListActivity.class).putExtra("tag_affairtype", 1);
        ScheduleUnconfirmListActivity list = Robolectric.buildActivity(ScheduleUnconfirmListActivity.class, intent).setup().get();
        waitFor(() -> shot(list, "54-unconfirmed").contains("星辰科技需求评审会"));
        list.findViewById(R.id.tv_unconfirm_refuse).performClick();
        idle();
        View dialog = ((ScheduleRefuseDialog) list.getFragmentManager().findFragmentByTag("ScheduleRefuseDialog")).getView();
        ((EditText) dialog.findViewById(R.id.edittext_schedule_refusereason)).setText("时间冲突");
        dialog.findViewById(R.id.button_schedulerefuse_refuse).performClick();
        waitFor(() -> server.store().records("d5e35dd1-2b89-4fcf-9fd0-c4b28821849d").get(0).has("rejectreasons"));
        JsonObject rec = server.store().records("d5e35dd1-2b89-4fcf-9fd0-c4b28821849d").get(0);
        assertEquals("1002", rec.get("participant").getAsString());
        assertEquals("时间冲突", rec.getAsJsonObject("rejectreasons").get("1001").getAsString());
    }

    /** The newest message that is showing (not a waiting dialog). */
    private static Dialog message() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof SweetAlertDialog && d.isShowing() && ((SweetAlertDialog) d).getAlerType() != SweetAlertDialog.PROGRESS_TYPE) {
                return d;
            }
        }
        return null;
    }
}
