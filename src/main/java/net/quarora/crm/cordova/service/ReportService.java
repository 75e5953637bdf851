package net.quarora.crm.cordova.service;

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

	String ACTION_ACCOMPLISHMENT = "accomplishment";
	String ACTION_SALESFUNNEL = "salesfunnel";
	String ACTION_NEWOPPOR = "newoppor";
	String ACTION_NEWSIGNED = "newsigned";

	@Override
	public boolean execute(final String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = " + action);
		// The hosting activity must be a CrmReportActivity. Otherwise the cast throws out of
		// execute, since nothing here catches it.
		final CrmReportActivity activity = (CrmReportActivity) cordova.getActivity();
		// Every recognised report action refreshes the same view. Any other action name does
		// nothing on the UI thread.
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (action.equals(ACTION_ACCOMPLISHMENT)) {
					activity.refreshView();
				} else if (action.equals(ACTION_SALESFUNNEL)) {
					activity.refreshView();
				} else if (action.equals(ACTION_NEWOPPOR)) {
					activity.refreshView();
				} else if (action.equals(ACTION_NEWSIGNED)) {
					activity.refreshView();
				}
			}
		});
		// Sent right away, before the posted refresh has run.
		callbackContext.success();
		return super.execute(action, data, callbackContext);
	}
}
