/*
 * Covers the knowledge base and the downloads screen against the server that loggedIn returns.
 * downloadTheHandbook is the shared setup: it opens the knowledge base from the office tab, checks
 * the entity id it is given, opens the 销售资料 folder, starts the download of 产品手册.txt and waits
 * until the download record doc-1 reaches state 3. The tests then use that record's absolute path
 * to check the file's bytes and the server's download count, the delete from the downloads screen,
 * and opening the file with no network through a content URI. row and find look up a view by its
 * exact text and climb to the nearest view that takes clicks.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.CrmServer;
import net.quarora.crm.ui.fragment.OfficeFragment;

/** The knowledge base (folders, a document downloaded) and the downloads screen. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryJobsTest {

    /**
     * The entity id the knowledge base screen must receive as TAG_ENTITY_ID.
     */
    private static final String KNOWLEDGE_BASE = "a3500e78-fe1c-11e6-aee4-005056ae7f49";
    /**
     * Kept from logIn so that stop can shut it down and tests can read its store.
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

    /** Opens the knowledge base from the Office tab's row, drills into a folder and downloads its document. */
    private RepositoryActivity downloadTheHandbook() throws Exception {
        NewHomeActivity home = home(OfficeFragment.TAG);
        Screens.tap(home, home.getString(R.string.office_knowledgebase));
        final RepositoryActivity activity = follow(home, RepositoryActivity.class);
        assertEquals(KNOWLEDGE_BASE, activity.getIntent().getStringExtra(RepositoryActivity.TAG_ENTITY_ID));
        waitFor(() -> shot(activity, "repository").contains("销售资料"));
        // Clicking the folder's row opens it in the same screen, which then lists the document.
        row(activity.getWindow().getDecorView(), "销售资料").performClick();
        waitFor(() -> shot(activity, "repository-folder").contains("产品手册.txt"));
        // The operation button inside the document's row starts the download; the row itself is
        // not clicked.
        row(activity.getWindow().getDecorView(), "产品手册.txt").findViewById(R.id.item_repository_operation).performClick();
        // queryById returns null until the record exists, so null is checked before the state.
        waitFor(() -> DownloadBeanDALEx.get().queryById("doc-1") != null && DownloadBeanDALEx.get().queryById("doc-1").getDownloadstate() == 3);
        return activity;
    }

    @Test
    public void knowledgeBaseFolderOpensAndItsDocumentDownloads() throws Exception {
        downloadTheHandbook();
        File file = new File(DownloadBeanDALEx.get().queryById("doc-1").getAbsolutePath());
        // The downloaded file must hold exactly this text when read as UTF-8.
        assertEquals("CRM product handbook, version 7.6.", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // The server counts the download once.
        waitFor(() -> server.store().find("documents", "documentid", "doc-1").get("downloadcount").getAsInt() == 1);
    }

    @Test
    public void downloadsScreenListsTheDownloadAndDeletesIt() throws Exception {
        downloadTheHandbook();
        // The downloads screen is built with no intent.
        final DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertTrue(shot(downloads, "downloads").contains("产品手册.txt"));
        // The right navigation button, then select all and delete selected, lead to a confirm
        // dialog.
        downloads.getDefaultNavigation().getRightButton().performClick();
        downloads.findViewById(R.id.select_all2).performClick();
        downloads.findViewById(R.id.delete_select2).performClick();
        // The confirm button is found in the latest dialog through row, which climbs from its text
        // to the clickable view.
        row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), downloads.getString(R.string.common_confirm)).performClick();
        idle();
        // The record is kept with state 0, since queryById still returns it, while its file is
        // removed.
        assertEquals(0, DownloadBeanDALEx.get().queryById("doc-1").getDownloadstate());
        assertFalse(new File(DownloadBeanDALEx.get().queryById("doc-1").getAbsolutePath()).exists());
        assertFalse(shot(downloads, "downloads-deleted").contains("产品手册.txt"));
    }

    @Test
    public void offlineAFinishedDownloadStillOpens() throws Exception {
        downloadTheHandbook();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the device reports no connection when the downloads screen
        // opens.
        shadowOf(network).setActiveNetworkInfo(null);
        final DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        shot(downloads, "downloads-offline");
        Screens.tap(downloads, "产品手册.txt");
        // Tapping the finished download must start a viewer intent even offline.
        Intent open = shadowOf(downloads).getNextStartedActivity();
        assertNotNull("nothing opened", open);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // the viewer gets the downloaded file through the app's file provider
        assertEquals("content", open.getData().getScheme());
        byte[] downloaded = Files.readAllBytes(new File(DownloadBeanDALEx.get().queryById("doc-1").getAbsolutePath()).toPath());
        // The bytes read through the content resolver must equal the downloaded file's bytes.
        assertArrayEquals(downloaded, RuntimeEnvironment.getApplication().getContentResolver().openInputStream(open.getData()).readAllBytes());
    }

    /** The clickable row that shows the text. */
    public static View row(View root, String text) {
        // Climbs from the view showing the text to the first ancestor with click listeners; a
        // missing text gives null.
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    public static View find(View view, String text) {
        // Unlike Screens.view, visibility is not checked, so hidden views match too; contentEquals
        // compares the characters of any CharSequence, styled text included.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
