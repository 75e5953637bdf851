package net.quarora.crm.ui.qrcode;

import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.ui.RepositoryJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.quarora.widgetlib.zxing.encoding.EncodingUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CrmServer;

/** Job 74: scanning codes in the Mine "scanner" screen (QR images decoded as the camera preview would). [DEV:qr] */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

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
    public void qrCodeOfARecordOpensTheRecord() throws Exception {
        final QuaroraScanActivity scan = Robolectric.buildActivity(QuaroraScanActivity.class).setup().get();
        assertNotNull(scan.decodeImage(EncodingUtils.createQRCode("cust-1", 400, 400, null)));
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().matches(".*Customize(Info|Dynamic)Activity"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void registeredCodeShowsTheAdministratorsFormAndItsButtonLogsTheScan() throws Exception {
        final QuaroraScanActivity scan = Robolectric.buildActivity(QuaroraScanActivity.class).setup().get();
        assertNotNull(scan.decodeImage(EncodingUtils.createQRCode("CHECKPOINT-A1", 400, 400, null)));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String shown = texts(popup.getContentView());
        assertTrue(shown, shown.contains("展会签到点 A1") && shown.contains("A1 展台"));
        row(popup.getContentView(), "签到").performClick();
        waitFor(() -> !server.store().table("scanlogs").isEmpty());
        assertEquals("CHECKPOINT-A1", server.store().table("scanlogs").get(0).get("qrcode").getAsString());
        assertEquals(2, server.store().table("scanlogs").get(0).get("codetype").getAsInt());
    }
}
