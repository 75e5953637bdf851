package net.quarora.crm.cordova.service;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.action.widget.DatepickerAction;
import net.quarora.crm.cordova.action.widget.DatetimepickerAction;
import net.quarora.crm.cordova.action.widget.MemberSelectorAction;
import net.quarora.crm.cordova.action.widget.MyBusinessSelectorAction;
import net.quarora.crm.cordova.action.widget.MyCustomerSelectorAction;
import net.quarora.crm.cordova.action.widget.ProductSelectorAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class WidgetService extends CordovaPlugin {
	/**
	 * Handlers here can also receive activity results through onActivityResult.
	 */
	static Map<String, IPluginActionForResult> actions = new HashMap<String, IPluginActionForResult>();

	static {
		actions.put("datepicker", new DatepickerAction());
		actions.put("datetimepicker", new DatetimepickerAction());
		actions.put("productSelector", new ProductSelectorAction(10101));
		actions.put("memberSelector", new MemberSelectorAction(10102));
		actions.put("managerCustomerSelector", new MyCustomerSelectorAction(10103));
		actions.put("managerBusinessSelector", new MyBusinessSelectorAction(10104));
	}
	/**
	 * The handler of the most recent execute call. onActivityResult forwards results only to it.
	 */
	IPluginActionForResult action;

	@Override
	public boolean execute(final String action, final JSONArray data, final CallbackContext callbackContext) {
		System.out.println(" action = " + action);
		try {
			// This replaces the handler that receives activity results. The posted Runnable uses
			// the handler captured here when it is posted.
			this.action = actions.get(action);
			final IPluginActionForResult handler = this.action;
			final Activity activity = cordova.getActivity();
			// Widgets always open on the UI thread. They open directly if already there; otherwise
			// they are posted to the activity.
			if (isMainThread(activity)) {
				this.action.exec(data, callbackContext, (CrmCordovaInterface) cordova, WidgetService.this);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							handler.exec(data, callbackContext, (CrmCordovaInterface) cordova,
									WidgetService.this);
						} catch (Exception e) {
							e.printStackTrace();
							callbackContext.error(e.toString());
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(e.toString());
		}
		return true;
	}

	/**
	 * True when the current thread id equals that of the activity's main looper thread.
	 */
	private boolean isMainThread(Activity activity) {
		Thread currentThread = Thread.currentThread();
		Thread mainThread = activity.getMainLooper().getThread();
		return currentThread.getId() == mainThread.getId();
	}

	/**
	 * 本类中新增了选择框的时候，使用该方法来重写。 Called when an activity you launched exits, giving
	 * you the requestCode you started it with, the resultCode it returned, and
	 * any additional data from it. Only RESULT_OK results are passed on to the
	 * current action.
	 * 
	 * @param requestCode
	 *            The request code originally supplied to startActivityForResult
	 * @param resultCode
	 *            The integer result code returned by the child activity through
	 *            its setResult().
	 * @param intent
	 *            An Intent, which can return result data to the caller (various
	 *            data can be attached to Intent "extras").
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled and other results are dropped before they reach the
		// handler.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// requestCode is not checked here. The handler from the latest execute gets every
		// RESULT_OK result, whatever its request code. Nothing is forwarded before the first
		// execute.
		if (action != null) {
			action.onActivityResult(requestCode, resultCode, intent);
		}
	};
}
