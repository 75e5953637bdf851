/*
 * Hides the progress view registered under the event id "IEventProgressView" and reports success,
 * reading no arguments.
 */
package net.quarora.crm.cordova.action.progressview;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventProgressView;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class HiddenProgressViewAction implements IPluginAction {
	
	@Override
	public void exec(final JSONArray args, final CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
		// Unlike the show action, hiding does not check the activity lifecycle, so it runs whether
		// or not the activity is on top.
		IEventProgressView customProgressView = (IEventProgressView) cordova.getEventById("IEventProgressView");
		customProgressView.hide();
		callbackContext.success();
	}

}
