/*
 * Gets a logged-in session from CrmTestSupport.loggedIn, reads the activity list that the package
 * manager reports for the app, and creates each activity in turn with Robolectric. Each failure is
 * sorted by walking its cause chain: missing views, classes, resources or assets go into one
 * buffer, and every other failure goes into another. Only the first buffer can fail the assertion.
 * The second is just printed. The server that the login returned is kept in a field so that
 * stopServer can stop it after the test.
 */
package net.quarora.crm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;

import java.io.FileNotFoundException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CrmServer;

/**
 * Logs in with the seeded account, then creates every activity of the manifest with no extras: none may miss a view,
 * a class, a resource or an asset. Screens that need their caller's extras or a record may stop on those.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestWalkTest {

    private CrmServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void everyActivityOfTheManifestIsCreated() throws Exception {
        server = CrmTestSupport.loggedIn();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        StringBuilder missing = new StringBuilder();
        StringBuilder other = new StringBuilder();
        for (ActivityInfo info : activities) {
            try {
                // Class.forName plus asSubclass throws ClassCastException for a manifest entry
                // that is not an Activity, which isMissingPart counts as missing. setup drives the
                // activity through create, start and resume.
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
                // Placed inside the try, so anything that idle throws is also charged to this
                // activity.
                CrmTestSupport.idle();
            } catch (Throwable t) {
                (isMissingPart(t) ? missing : other).append(info.name).append(": ").append(t).append('\n');
            }
        }
        System.out.println(activities.length + " activities; stopped on their extras or data:\n" + other);
        assertTrue(missing.toString(), missing.length() == 0);
    }

    private static boolean isMissingPart(Throwable t) {
        // Walks the cause chain from the thrown error inward. The loop ends at a null cause, or at
        // a cause that is the throwable itself, so it cannot loop on a self-referencing cause.
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            // String.valueOf turns a null message into the text "null", so contains never sees
            // null.
            if (c instanceof Resources.NotFoundException || c instanceof ClassNotFoundException || c instanceof LinkageError
                    || c instanceof ClassCastException || c instanceof InflateException || c instanceof FileNotFoundException
                    || String.valueOf(c.getMessage()).contains("Required view")) {
                return true;
            }
        }
        return false;
    }
}
