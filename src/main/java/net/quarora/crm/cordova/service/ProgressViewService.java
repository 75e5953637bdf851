/*
 * Cordova plugin that dispatches showProgressView and hiddenProgressView to handlers in a static
 * map. Each handler receives the arguments, the callback, the host cast to CrmCordovaInterface,
 * and this plugin.
 */
package net.quarora.crm.cordova.service;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.progressview.HiddenProgressViewAction;
import net.quarora.crm.cordova.action.progressview.ShowProgressViewAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ProgressViewService extends CordovaPlugin {
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static{
		actions.put("showProgressView", new ShowProgressViewAction());
		actions.put("hiddenProgressView", new HiddenProgressViewAction());
	}
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = " + action);
		try {
			actions.get(action).exec(data, callbackContext, (CrmCordovaInterface)cordova, this);
			// Returned only when exec finishes without throwing; the handler answers the page
			// itself.
			return true;
		} catch (Exception e) {
			// Errors, including an unknown name's null handler, are printed but never reported
			// through the callback.
			e.printStackTrace();
		}
		// Otherwise the return value comes from the base CordovaPlugin.execute.
		return super.execute(action, data, callbackContext);
	}
}
