/*
 * Static helpers that each send one customize broadcast with no extras through the given Context:
 * detail, dynamic list or the customize list.
 */
package net.quarora.crm.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * 关于Customize的观察者模式
 */
public class CustomizeObserver {

    public static void notifyInfo(Context applicationContext) {
        applicationContext.sendBroadcast(new Intent(BroadcastConstants.REFRESH_CUSTOMIZE_INFO));
    }

    public static void notifyDynamicList(Context applicationContext) {
        // Uses the customize dynamic list action, not the customer one.
        applicationContext.sendBroadcast(new Intent(BroadcastConstants.REFRESH_CUSTOMIZEDYNAMIC_LIST));
    }

    public static void notifyCustomizeList(Context applicationContext) {
        applicationContext.sendBroadcast(new Intent(BroadcastConstants.REFRESH_CUSTOMIZE_LIST));
    }
}
