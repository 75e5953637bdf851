/*
 * Shows the progress view with a hint from the page, but only while the lifecycle event reports
 * the activity on top. Otherwise the page gets an error with an empty message.
 */
package net.quarora.crm.cordova.action.progressview;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventActivityLifecycle;
import net.quarora.crm.cordova.event.IEventProgressView;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ShowProgressViewAction implements IPluginAction {
	
	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
		IEventActivityLifecycle lifecycle = (IEventActivityLifecycle) cordova.getEventById("IEventActivityLifecycle");
		// A missing lifecycle event counts as not on top, so the view is not shown then.
		if(lifecycle != null && lifecycle.getStatus() == IEventActivityLifecycle.Status.OnTop) {
			// args[0] must exist; on an empty array getString throws JSONException, which exec
			// passes on.
			String hint = args.getString(0);
			IEventProgressView customProgressView = (IEventProgressView) cordova.getEventById("IEventProgressView");
			customProgressView.show(hint != null ? hint : "");
			callbackContext.success();
		} else {
			callbackContext.error("");
		}
	}

}
