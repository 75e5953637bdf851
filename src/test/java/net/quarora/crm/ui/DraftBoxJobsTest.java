/*
 * Tests the draft box opened from the Office tab after login. A shared helper opens home, taps the
 * entry and waits until a known draft title is rendered. One test checks the order of the drafts
 * and the absence of another title. It then turns delete mode on, removes one row and finishes. It
 * waits until the server has dropped that draft while another draft of user 1001 remains, and
 * until the title button is back. The other test leaves delete mode with nothing removed and lets
 * the first load's header fold. It then drags the list down with synthetic touch events and
 * expects the refresh header to grow.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.time.Duration;

import net.quarora.crm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.CrmServer;
import net.quarora.crm.ui.fragment.OfficeFragment;

/** The server-side draft box (legacy calls, signed with the login's session), from its Office entry. */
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

    /** The draft box opened from the Office tab, once it lists the drafts. */
    private static DraftBoxActivity drafts(String screen) throws Exception {
        NewHomeActivity home = home(OfficeFragment.TAG);
        tap(home, "草稿箱");
        final DraftBoxActivity box = follow(home, DraftBoxActivity.class);
        waitFor(() -> shot(box, screen).contains("客户拜访记录"));
        return box;
    }

    @Test
    public void ownDraftsAreListedNewestFirstAndOneIsDeleted() throws Exception {
        DraftBoxActivity box = drafts("drafts");
        String shown = shot(box, "drafts");
        // The newer draft's title must appear, and appear before the older one; an index of -1
        // fails the first part.
        assertTrue(shown, shown.indexOf("商机跟进") >= 0 && shown.indexOf("商机跟进") < shown.indexOf("客户拜访记录"));
        assertFalse(shown.contains("日报"));

        // the title's delete button turns delete mode on; a row's mark removes it; finish sends the removal
        box.getDefaultNavigation().getRightButton().performClick();
        idle();
        // The title's text view sits two levels below the row, so going up twice reaches the row
        // that holds the delete mark.
        View row = (View) Screens.view(box.getWindow().getDecorView(), "客户拜访记录").getParent().getParent();
        row.findViewById(R.id.draft_img_nav).performClick();
        idle();
        // The row is gone from the screen before finish is tapped, while the server still has it.
        assertFalse(shot(box, "drafts-deleting").contains("客户拜访记录"));
        tap(box, box.getString(R.string.common_finish));
        // The removal is sent on finish, so the test polls until the server no longer has draft-1.
        waitFor(() -> server.store().find("drafts", "xwdraftid", "draft-1") == null);
        // find returns one matching row for user 1001, and it must be the remaining draft.
        assertEquals("draft-2", server.store().find("drafts", "userid", 1001).get("xwdraftid").getAsString());
        // Delete mode has ended once the title button is visible again and the finish label is no
        // longer on screen.
        waitFor(() -> box.getDefaultNavigation().getRightButton().getVisibility() == View.VISIBLE && !shot(box, "drafts-deleted").contains(box.getString(R.string.common_finish)));
    }

    @Test
    public void leavingDeleteModeWithNothingRemovedLetsTheListBePulledAgain() throws Exception {
        DraftBoxActivity box = drafts("drafts-pull");
        box.getDefaultNavigation().getRightButton().performClick();
        idle();
        // Finishing with no row removed still has to leave delete mode.
        tap(box, box.getString(R.string.common_finish));
        shot(box, "drafts-pull-again");
        // the header of the first load has folded away
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // a finger drags the list down from its top: the refresh header follows it
        XRecyclerView list = (XRecyclerView) box.findViewById(R.id.draft_list);
        // All events share the down time t, and each event time grows with y, so the gesture stays
        // in order.
        long t = SystemClock.uptimeMillis();
        // Down at (100,100), then moves to y 200, 300, 400 and 500, a 400-pixel pull downward.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 200; y <= 500; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // A refresh header taller than zero shows that the pull reached the list's top and was
        // followed.
        assertTrue(list.getRefreshHeader().getVisibleHeight() > 0);
    }
}
