/*
 * Drives the settings, language and send-queue screens under Robolectric against a CrmServer that
 * loggedIn starts before each test and stop ends after it. Each effect is checked in two places:
 * on the screen through shot's text, and in the app's preferences, local tables or the server's
 * store. The settings tests reach the screen through openSettings, which taps the settings title
 * on the home's MySelfFragment tab. The language and queue screens are built directly.
 * CrmAppContext is a singleton, so preferences written by one step are read back by the next.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

import com.google.gson.JsonObject;

import com.quarora.widgetlib.location_map.location.QuaroraLocationOption;

import net.quarora.crm.CrmTestSupport;
import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.basedata.FunctionsetDALEx;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.sendqueue.ISendQueueModel;
import net.quarora.crm.data.dalex.UserDalex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CrmServer;
import net.quarora.crm.ui.fragment.MySelfFragment;

/** The settings screen, the language, and the send queue. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /**
     * A new server is set by logIn for every test, and the assertions read its store. Tests never
     * share one server's data.
     */
    private CrmServer server;

    @Before
    public void logIn() throws Exception {
        server = loggedIn();
    }

    @After
    public void stop() {
        // This runs after each test, even a failing one, so the next test's server starts without
        // the last one's state.
        server.stop();
    }

    @Test
    public void locationModeIsChosenAndTheDailyReminderSwitchedOff() throws Exception {
        CrmSettingActivity settings = openSettings();
        // Before any choice, the location row shows the network mode's label. shot answers the
        // screen's text, which the assertion searches.
        assertTrue(shot(settings, "settings").contains(settings.getString(R.string.location_network)));
        settings.findViewById(R.id.user_detail_locationlayout).performClick();
        // Picking the device entry in the dialog stores the mode's BaiduMode string under the
        // preference key location. The empty default makes a missing key fail the comparison.
        Screens.tapDialog(settings.getString(R.string.location_device));
        assertEquals(QuaroraLocationOption.QuaroraLocationMode.Device_Sensors.BaiduMode().toString(),
                CrmAppContext.getInstance().getPreferences().getString("location", ""));
        assertTrue(shot(settings, "settings-device").contains(settings.getString(R.string.location_device)));

        final CompoundButton daily = (CompoundButton) settings.findViewById(R.id.setting_switch_daily);
        // The daily reminder switch starts on, so one click turns it off.
        assertTrue(daily.isChecked());
        daily.performClick();
        // The switch writes its row in the background, so the test polls until the functionset row
        // of type 2 exists before reading it. The server record below must carry the same type.
        waitFor(() -> FunctionsetDALEx.get().queryByType(2) != null);
        // The local row and the first server reminderswitches record must both hold status 0 once
        // the switch is off.
        assertEquals(0, FunctionsetDALEx.get().queryByType(2).getXwstatus());
        assertFalse(daily.isChecked());
        JsonObject reminder = server.store().table("reminderswitches").get(0);
        assertEquals(2, reminder.get("xwfunctiontype").getAsInt());
        assertEquals(0, reminder.get("xwstatus").getAsInt());
    }

    @Test
    public void clearingTheCacheRelaunchesTheAppAtItsLauncher() throws Exception {
        CrmSettingActivity settings = openSettings();
        // A location is written first so the wipe has something to remove. Afterwards the key
        // reads as the empty default.
        CrmAppContext.getInstance().writePreferences("location", QuaroraLocationOption.QuaroraLocationMode.Device_Sensors.BaiduMode().toString());
        tap(settings, "Clear cache");
        assertEquals("", CrmAppContext.getInstance().getPreferences().getString("location", ""));
        // Clearing the cache starts the launcher screen from settings, and follow answers that
        // WelcomeActivity.
        WelcomeActivity welcome = follow(settings, WelcomeActivity.class);
        shot(welcome, "relaunched");
        // the wiped app is new to this install again: the intro, then the login, and the account gets back in
        welcome.findViewById(R.id.welcome_close_btn).performClick();
        LoginActivity login = follow(welcome, LoginActivity.class);
        // logIn answers the intent started once login succeeds. Its class names the home screen,
        // which shows the seeded credentials still work after the wipe.
        Intent home = CrmTestSupport.logIn(login, CrmTestSupport.ACCOUNT, CrmTestSupport.PASSWORD);
        assertEquals(NewHomeActivity.class.getName(), home.getComponent().getClassName());
        // Building the home from that intent proves the home still sets up on the wiped app.
        shot(Robolectric.buildActivity(NewHomeActivity.class, home).setup().get(), "home-again");
    }

    /**
     * Both settings tests begin here. It opens the home on the MySelfFragment tab, taps the
     * settings title, and answers the CrmSettingActivity started by that tap.
     */
    private static CrmSettingActivity openSettings() {
        NewHomeActivity home = home(MySelfFragment.TAG);
        tap(home, home.getString(R.string.setting_title));
        return follow(home, CrmSettingActivity.class);
    }

    @Test
    public void languageSwitchRestartsHomeInEnglish() throws Exception {
        // The language screen is built directly rather than reached through settings.
        final LanguageSettingActivity languages = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        // The language list fills in after setup, so the test polls the shot's text until English
        // appears.
        waitFor(() -> shot(languages, "languages").contains("English"));
        tap(languages, "English");
        tap(languages, languages.getString(R.string.common_save));
        // Saving restarts the home, and the next started activity is the evidence.
        Intent next = shadowOf(languages).getNextStartedActivity();
        assertEquals(NewHomeActivity.class.getName(), next.getComponent().getClassName());
        // The chosen language is stored on the current user's local row, found by the last
        // original account id. English is stored as en.
        UserDalex me = UserDalex.get().findById(CrmAppContext.getInstance().getLastOriginalAccount());
        assertEquals("en", me.getLanguagetype());
    }

    @Test
    public void failedCheckInIsResentFromTheQueue() throws Exception {
        // a check-in whose photo went up but whose sending failed
        server.store().files.put("file-checkin-photo", new byte[]{1, 2, 3});
        // The image id equals the key of the photo put in the server's files, so the resend can
        // find it there.
        AttendanceDALEx checkIn = new AttendanceDALEx();
        checkIn.setXwattendanceid("att-1");
        checkIn.setXwattendtime("2026-12-17 09:00:00");
        checkIn.setXwimage("file-checkin-photo");
        checkIn.setLocation("{\"address\":\"北京市海淀区\"}");
        // The order matters: the row is saved, then queued, then marked Failed. The queue screen
        // then lists it with Failed's message.
        checkIn.saveOrUpdate();
        checkIn.saveSendQueue();
        checkIn.changeStatus(ISendQueueModel.Status.Failed);

        final SendQueueListActivity queue = Robolectric.buildActivity(SendQueueListActivity.class).setup().get();
        assertTrue(shot(queue, "queue").contains(ISendQueueModel.Status.Failed.message));
        // The resend button sends the queued check-in again. The test polls the same object until
        // its status becomes Success.
        queue.findViewById(R.id.sendqueue_sending_resent).performClick();
        waitFor(() -> checkIn.getStatus() == ISendQueueModel.Status.Success);
    }
}
