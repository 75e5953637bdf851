// Stands in for com.tbruyelle.rxpermissions.ShadowActivity of RxPermissions 0.7: a see-through activity that shows
// Android's permission request and hands the answer to RxPermissions.
// The manifest registers it: <activity android:name="com.tbruyelle.rxpermissions.ShadowActivity"
// android:theme="@android:style/Theme.Translucent.NoTitleBar" />
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.os.Bundle;

public class ShadowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra("permissions"), getIntent().getIntExtra("requestId", 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RxPermissions.getInstance(this).onRequestPermissionsResult(requestCode, grantResults);
        finish();
    }
}
