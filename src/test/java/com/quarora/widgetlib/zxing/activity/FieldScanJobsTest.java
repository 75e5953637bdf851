package com.quarora.widgetlib.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.quarora.widgetlib.R;
import com.quarora.widgetlib.zxing.encoding.EncodingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 75 at the camera boundary: the scanner that a text field's scan icon opens hands the decoded text back as
 * "result" (what FormFieldContentText puts in the field); a read-only field's QR icon shows its value as a QR image.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldScanJobsTest {

    @Test
    public void scannerReturnsTheCodeAndAFieldValueShowsAsAQrCodeThatReadsBack() {
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        scanner.decodeImage(EncodingUtils.createQRCode("SN-2026-0042", 400, 400, null));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("SN-2026-0042", shadowOf(scanner).getResultIntent().getExtras().getString("result"));

        Intent show = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)
                .putExtra("QRCODE", "SN-2026-0042").putExtra("TITLE", "序列号");
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, show).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        CaptureActivity reader = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        assertEquals("SN-2026-0042", reader.decodeImage(shown).getText());
    }
}
