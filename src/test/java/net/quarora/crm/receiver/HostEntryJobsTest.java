/*
 * Runs the app's background entry points with no activity in front: the application start-up under
 * Robolectric, a push broadcast carrying a chat message, and a package-install broadcast. Each
 * test starts logged in against a CrmServer. After each test the send queue singleton and the
 * server are stopped, so neither carries into the next test. Results are read from the app's own
 * stores and preferences rather than from any screen.
 */
package net.quarora.crm.receiver;

import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmApplication;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.sendqueue.SendQueueHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.CrmServer;

/** What the process does without a screen: boot, a chat push, device events (the send queue home starts: ClockInJobsTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostEntryJobsTest {

    private CrmServer server;
    private Context context;

    @Before
    public void logIn() throws Exception {
        server = loggedIn();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        // The send queue is reached through a process-wide get(); stopping it here keeps its work
        // from running on against the next test's server.
        SendQueueHandler.get().stop();
        server.stop();
    }

    @Test
    public void bootedProcessTicksTheServerTime() throws Exception {
        // Robolectric has created the manifest's application class, so the app's start-up code has
        // run before the service time is first read.
        assertTrue(context instanceof CrmApplication);
        final String first = CrmAppContext.getInstance().getServiceTime();
        // Passes once the service time string differs from the first reading, which shows that
        // something keeps advancing it.
        waitFor(() -> !first.equals(CrmAppContext.getInstance().getServiceTime()));
    }

    @Test
    public void chatPushIsStoredAndListedAsRecent() throws Exception {
        // A feedback broadcast shaped as the push library sends it. Its custom_content holds the
        // chat message as JSON: the mid push-1 is the id looked up below, and the gid names the
        // group.
        Intent push = new Intent("com.tencent.android.tpush.action.FEEDBACK").setPackage(context.getPackageName())
                .putExtra("type", "showed").putExtra("title", "李四").putExtra("content", "下午三点开会")
                .putExtra("custom_content", "{\"mtype\":1,\"data\":{\"mid\":\"push-1\",\"gid\":\"group-sales\",\"eid\":\"\",\"bid\":\"\",\"fid\":\"\","
                        + "\"mt\":1,\"ct\":1,\"s\":1002,\"ctype\":2,\"v\":\"9\",\"t\":\"2026-12-17 09:00:00\"}}");
        context.sendBroadcast(push);
        waitFor(() -> ChatMessageDALEx.get().isExist("push-1"));
        assertEquals("下午三点开会", ((ChatMessageDALEx) ChatMessageDALEx.get().findById("push-1")).getChatcon());
        // The recent list is written after the message itself, so queued work is run before that
        // list is checked.
        idle();
        assertFalse(RecentlyMessageDALEx.get().findAll().isEmpty());
    }

    @Test
    public void installingAPackageTurnsAutoLoginOff() throws Exception {
        home(null);
        // Auto-login is switched on first, so a false reading afterwards can only come from the
        // install broadcast.
        CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.IsAutoLogin, true);
        // what the system sends after an install: the action with the package as data
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        idle();
        assertFalse(CrmAppContext.getInstance().isAutoLogin());
    }
}
