/*
 * Wraps the workflow refresh broadcasts: getFilters builds an IntentFilter for receivers, and the
 * two notify methods send the info and list refresh intents.
 */
package net.quarora.crm.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class WorkflowObserver {

	/**
	 * Only the info action is listed, so a receiver registered with getFilters hears notifyInfo
	 * but not notifyList.
	 */
	private static String[] filters = new String[] { BroadcastConstants.Refresh_Workflow_info };

	public static IntentFilter getFilters() {
		IntentFilter intentFilter = new IntentFilter();
		for (String action : filters) {
			intentFilter.addAction(action);
		}
		return intentFilter;
	}

	public static void notifyInfo(Context ctx) {
		ctx.sendBroadcast(new Intent(BroadcastConstants.Refresh_Workflow_info));
	}
	public static void notifyList(Context ctx) {
		ctx.sendBroadcast(new Intent(BroadcastConstants.Refresh_Workflow_List));
	}

}
