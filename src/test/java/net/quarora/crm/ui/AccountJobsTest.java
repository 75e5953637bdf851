/*
 * Drives the login screen against a started CrmServer; each test first edits the server store to
 * set up its case: an expired password, the hotline, or a newer release. Screens are built with
 * Robolectric and linked by hand. The intent one activity started is read from its shadow, the
 * next activity is built from that intent, and any result is fed back with receiveResult. Dialogs
 * are found through ShadowDialog and tapped by their text.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.CrmTestSupport.ACCOUNT;
import static net.quarora.crm.CrmTestSupport.PASSWORD;
import static net.quarora.crm.CrmTestSupport.logIn;
import static net.quarora.crm.CrmTestSupport.openLogin;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.startServer;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import net.quarora.crm.R;
import net.quarora.crm.widget.fieldlabel.formitem.FormItemView;
import net.quarora.crm.widget.login.LoginInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.CrmServer;

/** From the login screen: change an expired password, call the hotline, update the app. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private CrmServer server;

    @Before
    public void start() throws Exception {
        server = startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void expiredPasswordIsChangedAndTheLoginGoesOn() throws Exception {
        // A pwdexpires value in the past makes the server report this account's password as
        // expired when it logs in.
        server.store().find("accounts", "accountname", ACCOUNT).addProperty("pwdexpires", "2000-01-01");
        LoginActivity login = openLogin(false);
        // the re-login after the change needs "remember password" ticked
        ((LoginInputView) login.findViewById(R.id.login_inputview)).setIsRememberPsw(true);
        // The login halts at the password policy dialog, which is read straight after.
        assertNull(logIn(login, ACCOUNT, PASSWORD));
        View policy = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(policy), texts(policy).contains("密码已过期"));
        Screens.tap(policy, login.getString(R.string.myinfo_changepassword));
        // The change screen is started for a result; this same intent is used at the end to hand
        // that result back to login.
        Intent change = shadowOf(login).getNextStartedActivityForResult().intent;

        final ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
        ((FormItemView) activity.findViewById(R.id.changepsw_let_oldpassword)).setValue(PASSWORD);
        ((FormItemView) activity.findViewById(R.id.changepsw_let_newpassword)).setValue("newpwd456");
        ((FormItemView) activity.findViewById(R.id.changepsw_let_confirmpassword)).setValue("newpwd456");
        Screens.tap(activity, activity.getString(R.string.common_submit));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && Screens.view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.common_success)) != null);
        // The server store now holds the new password, which shows the submit reached the server.
        assertEquals("newpwd456", server.store().find("accounts", "accountname", ACCOUNT).get("password").getAsString());
        shot(activity, "changed-password");
        Screens.tapDialog(activity.getString(android.R.string.ok));
        // Confirming the success box closes the change screen.
        assertTrue(activity.isFinishing());

        // Login receives the change screen's result as if the system had delivered it, and then
        // carries on logging in.
        shadowOf(login).receiveResult(change, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // getNextStartedActivity hands out started intents one at a time, so any other screen
        // started first is passed over until the home screen appears.
        waitFor(() -> {
            Intent next = shadowOf(login).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(NewHomeActivity.class.getName());
        });
    }

    @Test
    public void hotlineFromTheServerIsDialled() throws Exception {
        final LoginActivity login = openLogin(false);
        final TextView hotline = (TextView) login.findViewById(R.id.simple_phonecall);
        // The hotline number is loaded from the server after the screen opens, so the test waits
        // for it to show.
        waitFor(() -> hotline.getText().toString().contains("400-800-1234"));
        hotline.performClick();
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI carries the number with its dashes removed.
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void newerReleaseIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // Setting the release's build number to the largest int makes it newer than any installed
        // build, so login offers the update.
        server.store().table("releases").get(0).addProperty("buildno", Integer.MAX_VALUE);
        final LoginActivity login = openLogin(false);
        assertNull(logIn(login, ACCOUNT, PASSWORD));
        View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(offer), texts(offer).contains("7.6.1"));
        Screens.tap(offer, login.getString(R.string.alert_updatenow));
        // A one-element array lets the lambda pass the found intent out, because a lambda cannot
        // assign a local variable.
        final Intent[] install = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next == null || !next.getComponent().getClassName().equals(ApkInstallActivity.class.getName())) {
                return false;
            }
            // By the time the installer screen is started, the download has finished and the saved
            // file is not empty.
            assertTrue(new File(next.getStringExtra("savePath")).length() > 0);
            install[0] = next;
            return true;
        });
        // the package goes to the system installer through utilcode's file provider
        ApkInstallActivity installer = Robolectric.buildActivity(ApkInstallActivity.class, install[0]).create().get();
        Intent view = shadowOf(installer).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals("net.quarora.crm.utilcode.fileprovider", view.getData().getAuthority());
    }
}
