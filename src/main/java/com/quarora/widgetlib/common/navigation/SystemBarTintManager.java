/*
 * Colors the window's status bar. Enabling tint clears the translucent-status flag and adds the
 * flag that lets the window draw the system bar background. Only after that does
 * setStatusBarTintResource apply a color resource.
 */
package com.quarora.widgetlib.common.navigation;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色
 */
public class SystemBarTintManager {

    private final Window window;
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        window = activity.getWindow();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        // Disabling only records the flag; window flags that are already set stay as they are.
        if (enabled) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public void setStatusBarTintResource(int res) {
        if (statusBarTintEnabled) {
            // Ignored while tint is disabled, so call setStatusBarTintEnabled(true) first.
            window.setStatusBarColor(window.getContext().getResources().getColor(res));
        }
    }
}
