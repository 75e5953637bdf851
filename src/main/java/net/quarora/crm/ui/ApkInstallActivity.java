/*
 * Screen without a layout that installs a downloaded APK named by the "savePath" extra. It first
 * exits the app when the "necessary" extra is true.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.os.Bundle;

import com.blankj.utilcode.util.AppUtils;

import java.io.File;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.SystemLogicHelper;

public class ApkInstallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String savePath = getIntent().getStringExtra("savePath");
        boolean necessary = getIntent().getBooleanExtra("necessary", false);
        // The exit is requested before installing; the install below still runs in this activity.
        if (necessary) {
            CrmAppContext.getInstance().exitApp();
        }

        if (savePath != null && !savePath.equals("")) {
            install(savePath);
        }
    }

    public void install(String savePath) {

        // Post-update logic runs before the file check, so it happens even when the APK file is
        // absent.
        SystemLogicHelper.runAfterApkUpdate();

        File file = new File(savePath);
        if (file.exists()) {
            AppUtils.installApp(savePath);
        }
        // Finishes whether or not the file existed and installation was started.
        finish();

    }
}
