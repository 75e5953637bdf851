package net.quarora.crm.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quarora.widgetlib.common.CopyTextView;

import net.quarora.crm.R;

/**
 * Shows a scanned result. An http or https result is handed to ACTION_VIEW, and this screen
 * finishes instead of showing it.
 */
public class ScannerActivity extends BasicSherlockActivity {

    public static final String RESULT = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_result);
        CopyTextView scannerResult = (CopyTextView) findViewById(R.id.scanner_result);
        getDefaultNavigation().setTitle(getString(R.string.alert_scanresult));
        String result = getIntent().getStringExtra(RESULT);
        if (result.startsWith("http://") || result.startsWith("https://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(result));
            startActivity(intent);
            finish();
        } else {
            scannerResult.setText(result);
        }
    }
}
