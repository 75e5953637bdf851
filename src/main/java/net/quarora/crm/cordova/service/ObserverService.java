/*
 * Cordova plugin that dispatches addObserver and postNotification to handlers in a static map.
 * Each handler receives the arguments, the callback, the host cast to CrmCordovaInterface, and
 * this plugin.
 */
package net.quarora.crm.cordova.service;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.observer.AddObserverAction;
import net.quarora.crm.cordova.action.observer.PostNotificationAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ObserverService extends CordovaPlugin {
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static{
		actions.put("addObserver", new AddObserverAction());
		actions.put("postNotification", new PostNotificationAction());
	}
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = " + action);
		try {
			actions.get(action).exec(data, callbackContext, (CrmCordovaInterface)cordova, this);
			return true;
		} catch (Exception e) {
			// Exceptions, including the null handler for an unknown name, are only printed; the
			// callback gets no error from here.
			e.printStackTrace();
		}
		// Otherwise the return value comes from the base CordovaPlugin.execute.
		return super.execute(action, data, callbackContext);
	}
}
