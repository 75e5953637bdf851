/*
 * Cordova plugin that maps two page action names to handlers in a static map. Each handler
 * receives the arguments, the callback, the host cast to CrmCordovaInterface, and this plugin.
 */
package net.quarora.crm.cordova.service;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.htmlpage.FormHeightAction;
import net.quarora.crm.cordova.action.htmlpage.InitedHtmlPageAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class HtmlPageService extends CordovaPlugin {
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static{
		actions.put("initedHtmlPage", new InitedHtmlPageAction());
		actions.put("formHeight", new FormHeightAction());
	}
	
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = " + action);
		try {
			actions.get(action).exec(data, callbackContext, (CrmCordovaInterface)cordova, this);
			return true;
		} catch (Exception e) {
			// Failures are only printed and no error reaches the callback; the null handler for an
			// unknown name ends up here too.
			e.printStackTrace();
		}
		// Otherwise the return value comes from the base CordovaPlugin.execute.
		return super.execute(action, data, callbackContext);
	}
}
