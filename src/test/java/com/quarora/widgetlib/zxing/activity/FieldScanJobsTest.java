/*
 * Walks one journey through the app screens against a local CrmServer, with a fresh login before
 * the test and the server stopped after it. The record is added from the list opened on the home
 * tab, and its scan-enabled serial field is filled by handing the scanner a generated QR bitmap in
 * place of a camera frame. The record is saved through the workflow screen, then the saved
 * record's detail is opened and the QR code its icon shows is decoded. Each next screen comes from
 * follow, and waitFor and shot poll screen texts while background work and the server answer.
 */
package com.quarora.widgetlib.zxing.activity;

import static net.quarora.crm.CrmTestSupport.edits;
import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.quarora.widgetlib.R;
import com.quarora.widgetlib.zxing.encoding.EncodingUtils;

import net.quarora.crm.ui.NewHomeActivity;
import net.quarora.crm.ui.Screens;
import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.ui.customize.CustomizeDynamicActivity;
import net.quarora.crm.ui.customize.CustomizeInfoActivity;
import net.quarora.crm.ui.customize.CustomizeListActivity;
import net.quarora.crm.ui.workflow.EntityWorkflowAddCaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CrmServer;
import net.quarora.crm.ui.fragment.CRMFragment;

/**
 * A text field that the administrator set to scan (the opportunity's serial number) fills from the scanner
 * (the camera frame is a QR image handed to the scanner); read-only on the record's detail, its icon shows
 * the value as a QR code that reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldScanJobsTest {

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
    public void scannedCodeFillsTheFieldIsSavedAndShowsAsAQrCode() throws Exception {
        // The home screen is rebuilt from the intent the login led to and switched to the tab
        // tagged CRMFragment.TAG.
        NewHomeActivity home = home(CRMFragment.TAG);
        tap(home, "商机");
        CustomizeListActivity list = follow(home, CustomizeListActivity.class);
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("星辰科技 CRM 采购"));
        // The right button opens a menu; shot also lays the screen out and saves its texts and a
        // PNG under target/screens.
        list.getDefaultNavigation().getRightButton().performClick();
        shot(list, "list-menu");
        tap(list, "新增");
        CustomizeAddActivity add = follow(list, CustomizeAddActivity.class);
        // shot answers the visible texts, so this waits until the serial number field has been
        // rendered.
        waitFor(() -> shot(add, "form").contains("产品序列号"));

        scanIcon(add.getWindow().getDecorView()).performClick();
        CaptureActivity scanner = follow(add, CaptureActivity.class);
        // Decoding the generated 400 by 400 code sets the scanner's result, which is then handed
        // to the form by hand.
        scanner.decodeImage(EncodingUtils.createQRCode("SN-2026-0042", 400, 400, null));
        shadowOf(add).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        // edits lists visible text fields in layout order; the serial field is third, and the
        // first two get a name and a number.
        assertEquals("SN-2026-0042", edits(add.getWindow().getDecorView()).get(2).getText().toString());
        edits(add.getWindow().getDecorView()).get(0).setText("云帆贸易 扫码枪采购");
        edits(add.getWindow().getDecorView()).get(1).setText("8000");
        shot(add, "form-scanned");
        // Saving opens the workflow case screen, so the test waits for a started activity before
        // following it.
        add.getDefaultNavigation().getRightButton().performClick();
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        EntityWorkflowAddCaseActivity apply = follow(add, EntityWorkflowAddCaseActivity.class);
        waitFor(() -> texts(apply.getWindow().getDecorView()).contains("总经理审批"));
        apply.getDefaultNavigation().getRightButton().performClick();
        // The test polls the server's store until its first opportunity record has a serialno.
        waitFor(() -> !server.store().records("ent-opportunity").isEmpty() && server.store().records("ent-opportunity").get(0).has("serialno"));
        JsonObject saved = server.store().records("ent-opportunity").get(0);
        assertEquals("SN-2026-0042", saved.get("serialno").getAsString());

        // back on home, the list again: the record's detail shows the field read-only, with the QR icon
        tap(home, "商机");
        CustomizeListActivity again = follow(home, CustomizeListActivity.class);
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("云帆贸易 扫码枪采购"));
        tap(again, "云帆贸易 扫码枪采购");
        CustomizeDynamicActivity record = follow(again, CustomizeDynamicActivity.class);
        waitFor(() -> shot(record, "record").contains("云帆贸易 扫码枪采购"));
        // Tapping the entity block of the record screen opens the detail screen.
        record.findViewById(net.quarora.crm.R.id.customize_dynamic_entity).performClick();
        CustomizeInfoActivity info = follow(record, CustomizeInfoActivity.class);
        waitFor(() -> shot(info, "detail").contains("SN-2026-0042") && scanIcon(info.getWindow().getDecorView()).getVisibility() == View.VISIBLE);
        scanIcon(info.getWindow().getDecorView()).performClick();
        QRCodeActivity qr = follow(info, QRCodeActivity.class);
        shot(qr, "qrcode");
        Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // A scanner built without an intent serves only to decode the bitmap the QR screen shows.
        CaptureActivity reader = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        assertEquals("SN-2026-0042", reader.decodeImage(shown).getText());
    }

    /** The scan (or QR) icon of the serial number field. */
    private static View scanIcon(View root) {
        // Starts at the field's label and climbs through parents until an ancestor contains the
        // scanner icon, then returns that icon.
        View v = Screens.view(root, "产品序列号");
        while (v.findViewById(R.id.formfield_scanner) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(R.id.formfield_scanner);
    }
}
