/*
 * Cordova plugin that asks its hosting activity to refresh when the page reports one of four
 * report action names. The name check and the refresh are posted to the UI thread, while success
 * is sent at once, so the callback can arrive before the refresh runs. An unrecognised name still
 * gets success and refreshes nothing.
 */
package net.quarora.crm.cordova.service;

import android.app.Activity;

import net.quarora.crm.ui.CrmCordovaActivity;
import net.quarora.crm.ui.CrmReportActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ReportService extends CordovaPlugin {

	public static final int Event_ACCOMPLISHMENT = 10101;
	public static final int Event_SALESFUNNEL = 10102;// 销售漏斗
	public static final int Event_NEWOPPOR = 10103;
	public static final int Event_NEWSIGNED = 10104;// 新签

	/**
	 * These names are matched with equals against the incoming action name, and all four lead to
	 * the same refreshView call.
	 */
	String ACTION_ACCOMPLISHMENT = "accomplishment";
	String ACTION_SALESFUNNEL = "salesfunnel";
	String ACTION_NEWOPPOR = "newoppor";
	String ACTION_NEWSIGNED = "newsigned";

	@Override
	public boolean execute(final String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = " + action);
		// The host is a report screen or, in a hybrid plugin page, the plugin's host.
		final Activity activity = cordova.getActivity();
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (action.equals(ACTION_ACCOMPLISHMENT)) {
					refreshView(activity);
				} else if (action.equals(ACTION_SALESFUNNEL)) {
					refreshView(activity);
				} else if (action.equals(ACTION_NEWOPPOR)) {
					refreshView(activity);
				} else if (action.equals(ACTION_NEWSIGNED)) {
					refreshView(activity);
				}
			}
		});
		callbackContext.success();
		return true;
	}

	/**
	 * Any host that is not a CrmReportActivity is cast to CrmCordovaActivity.
	 */
	private static void refreshView(Activity activity) {
		if (activity instanceof CrmReportActivity) {
			((CrmReportActivity) activity).refreshView();
		} else {
			((CrmCordovaActivity) activity).refreshView();
		}
	}
}
