/*
 * Handles package install and removal broadcasts: an added package logs its data string and turns
 * off automatic login in the app preferences, while a removed package is only logged.
 */
package net.quarora.crm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.quarora.crm.base.CrmAppContext;

public class PackageReceiver extends BroadcastReceiver {
	/**
	 * 新增
	 */
	public final static String Action_Add = Intent.ACTION_PACKAGE_ADDED;
	/**
	 * 删除
	 */
	public final static String Action_Removed = Intent.ACTION_PACKAGE_REMOVED;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The two checks are independent, and an action that matches neither does nothing.
		if (intent.getAction().equals(Action_Add)) {
			Log.i("Test", "---------------" + intent.getDataString() + "---------------");
			CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.IsAutoLogin, Boolean.valueOf(false));
		}
		if (intent.getAction().equals(Action_Removed)) {
			Log.i("Test", "---------------" + "PACKAGE_REMOVED" + intent.getDataString());
		}
	}
}
