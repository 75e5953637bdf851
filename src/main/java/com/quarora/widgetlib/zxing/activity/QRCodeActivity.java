/*
 * Shows a QR code for the string in the QRCODE intent extra, titled with the TITLE extra plus a
 * fixed suffix, or shows a toast instead when that string is null or empty.
 */
package com.quarora.widgetlib.zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.quarora.widgetlib.R;
import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.zxing.encoding.EncodingUtils;

public class QRCodeActivity extends QuaroraBasicActivity {

	public static final String QRSTRING = "QRCODE";
	public static final String TITLE="TITLE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qrcode);

		ImageView qrcodeView = (ImageView) findViewById(R.id.iv_qrcode);

		String contentString = getIntent().getStringExtra(QRSTRING);

		String title=getIntent().getStringExtra(TITLE);
		// A missing TITLE extra is concatenated as the text null before the suffix.
		getDefaultNavigation().setTitle(title+"二维码");

		if (!TextUtils.isEmpty(contentString)) {

			// Fixed 650 by 650 size and no logo, so the image is the plain code.
			Bitmap qrCodeBitmap = EncodingUtils.createQRCode(contentString,
					650, 650,
					null);

			qrcodeView.setImageBitmap(qrCodeBitmap);
		} else {
			Toast.makeText(QRCodeActivity.this, "Text can not be empty",
					Toast.LENGTH_SHORT).show();
		}
	}
}
