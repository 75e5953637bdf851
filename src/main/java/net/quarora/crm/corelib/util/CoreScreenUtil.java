/*
 * Converts between density-independent pixels and physical pixels, and reads the screen size, the
 * status bar height and the display metrics from a Context's resources or an Activity's window.
 */
package net.quarora.crm.corelib.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class CoreScreenUtil {

    public static int dip2px(Context context, double dip) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 10.3
        // dip at density 2.0 gives 20.6 + 0.5 = 21.1, so 21.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, double px) {
        // The same rounding in reverse: 21 px at density 2.0 gives 10.5 + 0.5 = 11.0, so 11.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The height of the system status bar in pixels, 0 when the system names none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The metrics of the activity's display, e.g. widthPixels.
     */
    public static DisplayMetrics getWidHei(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
