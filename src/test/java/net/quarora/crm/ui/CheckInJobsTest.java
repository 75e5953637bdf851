/*
 * Checks the check-in record screen against a fake server. Each test starts from a logged-in
 * session whose server is stopped afterwards. The test writes attendance rows straight into the
 * server's store, opens the record activity and polls its rendered text until the rows show. It
 * first sees the user's own records and checks the local attendance table holds the first record's
 * address. Then it switches through the title's drop-down popup to the subordinates' view and
 * waits for the second user's record and name.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.AttendanceDALEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CrmServer;

/** This month's check-in records, the user's own (kept locally) and the subordinates'. */
@RunWith(RobolectricTestRunner.class)
public class CheckInJobsTest {

    /**
     * Assigned in setup, used by the row helper and stopped in teardown.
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

    @Test
    public void recordsOfThisMonthMineAndSubordinates() throws Exception {
        // Both rows carry today's date so they fall in the current month the screen lists.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        signed("att-1", 1001, "张三", today + " 08:58:00", "北京市海淀区中关村");
        signed("att-2", 1002, "李四", today + " 09:05:00", "北京市朝阳区望京");
        // setup() drives the activity through create, start and resume, so its load begins at
        // once.
        MySelfCheckInRecordActivity records = Robolectric.buildActivity(MySelfCheckInRecordActivity.class).setup().get();
        // Polls until the screen text holds the first row's address, which means the load has
        // reached the screen.
        waitFor(() -> shot(records, "checkin-mine").contains("北京市海淀区中关村"));
        // The same record is also in the local attendance table under its id, with the address
        // read back out of the location JSON.
        assertEquals("北京市海淀区中关村", AttendanceDALEx.get().queryById("att-1").getLocationAddress());
        // The title is the my-records label followed by a small down-pointing triangle; tapping it
        // opens the range popup.
        click(records.getWindow().getDecorView(), records.getString(R.string.clockin_myrecords) + " \u25BE");
        // The range choices live in the newest popup window's content, not in the activity's decor
        // view, so the search starts there.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), records.getString(R.string.subordinatesclockin));
        // The switch loads asynchronously, so the poll requires both the subordinate's address and
        // his name.
        waitFor(() -> shot(records, "checkin-subordinates").contains("北京市朝阳区望京") && texts(records.getWindow().getDecorView()).contains("李四"));
    }

    /** A record as the server keeps it after the app signed it (/api/attendance/sign). */
    private void signed(String id, int userid, String name, String time, String address) {
        // The location is stored as a JSON string inside the row, because it is added through
        // toString rather than as a nested object.
        JsonObject location = new JsonObject();
        location.addProperty("lat", "39.98");
        location.addProperty("lon", "116.31");
        location.addProperty("address", address);
        JsonObject a = new JsonObject();
        a.addProperty("xwattendanceid", id);
        a.addProperty("userid", userid);
        a.addProperty("username", name);
        a.addProperty("xwattendtype", 0);
        a.addProperty("xwattendtime", time);
        a.addProperty("xwremark", "");
        a.addProperty("xwimage", "");
        a.addProperty("cardtype", 0);
        a.addProperty("location", location.toString());
        // Appended straight to the server's attendances table, so the app only takes part when it
        // lists the rows.
        server.store().table("attendances").add(a);
    }

    /**
     * Taps the view with the matching text, then drains the main looper so the click's effects
     * settle before the next step.
     */
    private static void click(View root, String text) {
        Screens.tap(root, text);
        idle();
    }

}
