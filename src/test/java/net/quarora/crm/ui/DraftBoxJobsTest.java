package net.quarora.crm.ui;

import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CrmServer;

/**
 * Job 70: the server-side draft box (legacy calls, signed with the login's session). Deleting is not reachable:
 * DraftListAdapter enters its delete mode only when its list view "parent" is set, and nothing sets it.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftBoxJobsTest {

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
    public void ownDraftsAreListedNewestFirst() throws Exception {
        final DraftBoxActivity box = Robolectric.buildActivity(DraftBoxActivity.class).setup().get();
        waitFor(() -> shot(box, "70-drafts").contains("客户拜访记录"));
        String shown = shot(box, "70-drafts");
        assertTrue(shown, shown.indexOf("商机跟进") >= 0 && shown.indexOf("商机跟进") < shown.indexOf("客户拜访记录"));
        assertFalse(shown.contains("日报"));
    }
}
