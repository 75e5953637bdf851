/*
 * Runs the app's start under Robolectric with native graphics, against a CrmServer started fresh
 * for each test. It covers a first login from the launcher to the home and its CRM tab, a refused
 * password, automatic login on the next launch, the session screen once the server forgets its
 * sessions, and paged syncing into local tables. Login goes through CrmTestSupport's openLogin and
 * logIn, which answer the home intent, or null when login fails. sessionLost clears the store's
 * sessions and waits for the home to start SessionFailedActivity, whose intent two tests build.
 * The CrmAppContext singleton keeps its preferences between tests, so the first test wipes them.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.CrmTestSupport.ACCOUNT;
import static net.quarora.crm.CrmTestSupport.PASSWORD;
import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.logIn;
import static net.quarora.crm.CrmTestSupport.openLogin;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.quarora.crm.CrmTestSupport;
import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.dalex.basedata.EntityMenuEntryDALEx;
import net.quarora.crm.data.dalex.basedata.VersionDALEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.CrmServer;
import net.quarora.crm.ui.fragment.CRMFragment;

/**
 * The start job against the server stand-in: launcher, login with the seeded account (RSA password), the ten syncs,
 * the home screen with the seeded menus; auto-login at the next start, and back to login when the server drops the
 * session. Each screen reached is written to target/screens as text and PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPathTest {

    /**
     * Tests change this server's store (its sessions and sync page size) and compare its tables
     * with the local ones.
     */
    private CrmServer server;

    @Before
    public void startServer() throws Exception {
        server = CrmTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherLogsInWithTheSeededAccountAndHomeShowsTheSeededMenus() throws Exception {
        // a first install: no stored version, account or auto-login (the app's singletons outlive a test)
        CrmAppContext.getInstance().getPreferences().edit().clear().commit();
        Intent home = logIn(openLogin(true), ACCOUNT, PASSWORD);
        // A null intent means the home was never reached. The assertion message then carries the
        // latest dialog's texts, to show what stopped the login.
        assertNotNull("login did not reach home: " + texts(ShadowDialog.getLatestDialog()), home);
        NewHomeActivity activity = Robolectric.buildActivity(NewHomeActivity.class, home).setup().get();
        // idle runs the home's queued work before the shot is taken.
        idle();
        shot(activity, "3-home-messages");
        // The CRM tab is found by its fragment tag inside the tab layout. After the click the
        // looper is idled again so the seeded menus render.
        activity.findViewById(R.id.home_tab_layout).findViewWithTag(CRMFragment.TAG).performClick();
        idle();
        String crm = shot(activity, "4-home-crm");
        // The screen text is passed as the message, so a failure shows everything the tab
        // displayed.
        assertTrue(crm, crm.contains("客户") && crm.contains("商机"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        // A refused login answers null, and the latest dialog must show the server's MSG_BAD_LOGIN
        // text.
        assertNull(logIn(openLogin(false), ACCOUNT, "wrong"));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(CrmServer.MSG_BAD_LOGIN));
    }

    @Test
    public void nextStartLogsInAutomaticallyAndALostSessionLeadsBackToLogin() throws Exception {
        assertNotNull(logIn(openLogin(false), ACCOUNT, PASSWORD));
        // After one successful login, a fresh launcher screen skips login and starts the home at
        // once.
        final Intent home = shadowOf(Robolectric.buildActivity(WelcomeActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(NewHomeActivity.class.getName(), home.getComponent().getClassName());

        // The session screen is built from the intent the home started after the server dropped
        // its sessions.
        ActivityController<SessionFailedActivity> session = Robolectric.buildActivity(SessionFailedActivity.class, sessionLost(home)).setup();
        assertTrue(shot(session.get(), "7-session-ended").contains(CrmServer.MSG_SESSION));
        session.get().findViewById(R.id.sessionfailed_button_confirm).performClick();
        // The confirm click, then the teardown of the screen, must start the login screen and
        // switch auto-login off.
        session.pause().stop().destroy();
        assertEquals(LoginActivity.class.getName(), shadowOf(session.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(CrmAppContext.getInstance().isAutoLogin());
    }

    @Test
    public void turningTheSessionScreenKeepsItOpenWithoutLoggingOut() throws Exception {
        final Intent home = logIn(openLogin(false), ACCOUNT, PASSWORD);
        // recreate destroys and rebuilds the activity as a configuration change would. Auto-login
        // must still be on afterwards, so the rebuild alone does not log out.
        ActivityController<SessionFailedActivity> session = Robolectric.buildActivity(SessionFailedActivity.class, sessionLost(home)).setup().recreate();
        assertTrue(CrmAppContext.getInstance().isAutoLogin());
        session.get().findViewById(R.id.sessionfailed_button_confirm).performClick();
        session.pause().stop().destroy();
    }

    /** The server forgets the session; home opens the CRM tab, and the intent it starts for the session screen is answered. */
    private Intent sessionLost(Intent home) throws Exception {
        // With no session left in the store, the next request the home makes is refused and it
        // starts the session screen.
        server.store().sessions.clear();
        final NewHomeActivity activity = Robolectric.buildActivity(NewHomeActivity.class, home).setup().get();
        activity.findViewById(R.id.home_tab_layout).findViewWithTag(CRMFragment.TAG).performClick();
        // A one-slot array lets the lambda hand back the intent it polled. Locals captured by a
        // lambda must be effectively final.
        final Intent[] failed = new Intent[1];
        // getNextStartedActivity consumes each intent, so other starts are skipped poll by poll
        // until one names SessionFailedActivity.
        waitFor(() -> (failed[0] = shadowOf(activity).getNextStartedActivity()) != null
                && failed[0].getComponent().getClassName().equals(SessionFailedActivity.class.getName()));
        return failed[0];
    }

    @Test
    public void syncPagesUntilNoMoreDataAndFillsTheTables() throws Exception {
        // A page size of 1 makes every sync request one row at a time, so paging must repeat until
        // the server has no more data.
        server.store().syncPageSize = 1;
        assertNotNull(logIn(openLogin(false), ACCOUNT, PASSWORD));
        // Each local table must hold exactly as many rows as its server table, so no page is lost
        // or repeated.
        assertEquals(server.store().table("usersync").size(), ContactDALExNew.get().findAll().size());
        assertEquals(server.store().table("entityfieldsync").size(), EntityFieldDALEx.get().findAll().size());
        assertEquals(server.store().table("entityentrysync").size(), EntityMenuEntryDALEx.get().findAll().size());
        // The highest recversion among the server's usersync rows must be the version stored for
        // the usersync key. For example, rows at versions 3, 7 and 5 must leave 7.
        int last = 0;
        for (com.google.gson.JsonObject user : server.store().table("usersync")) {
            last = Math.max(last, user.get("recversion").getAsInt());
        }
        assertEquals(last, VersionDALEx.get().queryBySynckey("usersync").getRecversion());
    }
}
