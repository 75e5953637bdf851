/*
 * Cordova plugin that dispatches five navigation action names to handlers in a static map shared
 * by all instances. Each handler receives the arguments, the callback, the host cast to
 * CrmCordovaInterface, and this plugin.
 */
package net.quarora.crm.cordova.service;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.navigate.PopHtmlPageAction;
import net.quarora.crm.cordova.action.navigate.PushHtmlPageAction;
import net.quarora.crm.cordova.action.navigate.RecvLastPageParamAction;
import net.quarora.crm.cordova.action.navigate.RecvPrevPageParamAction;
import net.quarora.crm.cordova.action.navigate.RecvShareParamAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NavigationHtmlPageService extends CordovaPlugin {
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static{
		actions.put("pushHtmlPage", new PushHtmlPageAction());
		actions.put("popHtmlPage", new PopHtmlPageAction());
		actions.put("recvPrevPageParam", new RecvPrevPageParamAction());
		actions.put("recvLastPageParam", new RecvLastPageParamAction());
		actions.put("recvShareParam", new RecvShareParamAction());
	}
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = " + action);
		try {
			actions.get(action).exec(data, callbackContext, (CrmCordovaInterface)cordova, this);
			// Reached only when exec returns normally; the handler answers through the callback
			// itself.
			return true;
		} catch (Exception e) {
			// On any exception, including the null handler for an unknown name, nothing is sent
			// through the callback from here.
			e.printStackTrace();
		}
		// Otherwise the return value comes from the base CordovaPlugin.execute.
		return super.execute(action, data, callbackContext);
	}
}
