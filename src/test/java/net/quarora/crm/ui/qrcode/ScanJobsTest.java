/*
 * Robolectric tests of the Mine tab's scan flow, checked by the activities it starts, the popup it
 * shows and the server's scanlogs table. logIn starts the fake CrmServer through loggedIn and
 * opens home on the Mine tab, and stop ends the server. scanner taps the scan row and builds the
 * scanner. A code then reaches it either typed into the dialog behind the navigation's right
 * button or decoded from a 400 by 400 QR bitmap made by EncodingUtils. Codes the server has no
 * action for go back to home through result, which hands over the scanner's result and follows the
 * ScannerActivity it starts.
 */
package net.quarora.crm.ui.qrcode;

import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.ui.RepositoryJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.google.gson.JsonParser;
import com.quarora.widgetlib.zxing.encoding.EncodingUtils;

import net.quarora.crm.R;
import net.quarora.crm.ui.NewHomeActivity;
import net.quarora.crm.ui.ScannerActivity;
import net.quarora.crm.ui.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.CrmServer;
import net.quarora.crm.ui.fragment.MySelfFragment;

/** Scanning codes from the Mine "scan" row (QR images decoded as the camera preview would). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobsTest {

    private CrmServer server;
    /**
     * Shared by scanner and result: the scanner is started from it, and its result is handed back
     * to it.
     */
    private NewHomeActivity home;

    @Before
    public void logIn() throws Exception {
        server = loggedIn();
        home = home(MySelfFragment.TAG);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Taps the Mine tab's "scan" row and opens the scanner it starts for a result. */
    private QuaroraScanActivity scanner() {
        Screens.tap(home, home.getString(R.string.mine_scanner));
        return follow(home, QuaroraScanActivity.class);
    }

    /** Hands the scanner's result back to the Mine tab, which shows it. */
    private ScannerActivity result(final QuaroraScanActivity scan) throws Exception {
        // The result code and intent are only final once the scanner finishes, so they are read
        // after that.
        waitFor(scan::isFinishing);
        // scan.getIntent() is the intent home started the scanner with, which receiveResult
        // matches to the pending request.
        shadowOf(home).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        return follow(home, ScannerActivity.class);
    }

    @Test
    public void codesTheServerHasNoActionForComeBackToMine() throws Exception {
        QuaroraScanActivity scan = scanner();
        // The right navigation button opens manual entry, and the typed code is sent with the
        // dialog's OK.
        scan.getDefaultNavigation().getRightButton().performClick();
        Screens.field(scan.getWindow().getDecorView()).setText("SN-2026-0001");
        Screens.tap(scan, scan.getString(android.R.string.ok));
        ScannerActivity shown = result(scan);
        assertTrue(shot(shown, "scan-result").contains("SN-2026-0001"));

        scan = scanner();
        // A non-null decodeImage result means the bitmap was read as a code.
        assertNotNull(scan.decodeImage(EncodingUtils.createQRCode("http://crm.example:701/help", 400, 400, null)));
        ScannerActivity link = result(scan);
        // A web link leads to an ACTION_VIEW intent with the same URL, and the result screen
        // finishes.
        Intent view = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://crm.example:701/help", view.getDataString());
        assertTrue(link.isFinishing());
    }

    @Test
    public void qrCodeOfARecordOpensTheRecord() throws Exception {
        final QuaroraScanActivity scan = scanner();
        // cust-1 names a record, so the scanner itself starts the record's screen instead of
        // returning to home.
        assertNotNull(scan.decodeImage(EncodingUtils.createQRCode("cust-1", 400, 400, null)));
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent next = shadowOf(scan).getNextStartedActivity();
        // Either the record's info screen or its dynamic screen is accepted, matched by the end of
        // the class name.
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().matches(".*Customize(Info|Dynamic)Activity"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void registeredCodeShowsTheAdministratorsFormAndItsButtonLogsTheScan() throws Exception {
        final QuaroraScanActivity scan = scanner();
        assertNotNull(scan.decodeImage(EncodingUtils.createQRCode("CHECKPOINT-A1", 400, 400, null)));
        // The registered code's form shows in a PopupWindow, so the wait needs both a latest popup
        // and that popup showing.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String shown = texts(popup.getContentView());
        assertTrue(shown, shown.contains("展会签到点 A1") && shown.contains("A1 展台"));
        // row, shared with RepositoryJobsTest, finds the 签到 row, whose click sends the scan log.
        row(popup.getContentView(), "签到").performClick();
        waitFor(() -> !server.store().table("scanlogs").isEmpty());
        assertEquals("CHECKPOINT-A1", server.store().table("scanlogs").get(0).get("qrcode").getAsString());
        // A decoded code is logged with codetype 2, while the typed case below logs 1.
        assertEquals(2, server.store().table("scanlogs").get(0).get("codetype").getAsInt());
    }

    /** A registered code typed by hand: the button of the form it shows logs the typed code, as a code typed (1). */
    @Test
    public void typedRegisteredCodeIsLoggedWithTheTypedCode() throws Exception {
        final QuaroraScanActivity scan = scanner();
        scan.getDefaultNavigation().getRightButton().performClick();
        Screens.field(scan.getWindow().getDecorView()).setText("CHECKPOINT-A1");
        Screens.tap(scan, scan.getString(android.R.string.ok));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        row(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "签到").performClick();
        waitFor(() -> !server.store().table("scanlogs").isEmpty());
        assertEquals("CHECKPOINT-A1", server.store().table("scanlogs").get(0).get("qrcode").getAsString());
        assertEquals(1, server.store().table("scanlogs").get(0).get("codetype").getAsInt());
    }

    /** A registered code whose option field comes preset by its key shows that option's label. */
    @Test
    public void registeredCodesPresetOptionShowsItsLabel() throws Exception {
        // The preset value "2" is a key: the field shows the label of the selectionlist entry with
        // fieldkey "2", here 下午场, not the key itself.
        server.store().table("qrcodes").add(JsonParser.parseString("{\"code\": \"CHECKPOINT-B2\", \"title\": \"展会签到点 B2\", \"detailsinfo\": [{\"title\": \"场次\", \"value\": \"2\", \"fieldname\": \"session\", \"isneededit\": 1, \"fieldtype\": 3, \"isdisplay\": 1, \"selectionlist\": [{\"fieldkey\": \"1\", \"fieldvalue\": \"上午场\"}, {\"fieldkey\": \"2\", \"fieldvalue\": \"下午场\"}]}]}").getAsJsonObject());
        final QuaroraScanActivity scan = scanner();
        assertNotNull(scan.decodeImage(EncodingUtils.createQRCode("CHECKPOINT-B2", 400, 400, null)));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        String shown = texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertTrue(shown, shown.contains("场次") && shown.contains("下午场"));
    }
}
