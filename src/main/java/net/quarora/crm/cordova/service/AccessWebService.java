/*
 * Cordova plugin that dispatches four web-service action names to handlers in a static map, filled
 * once at class load and shared by every instance. Each handler gets the raw argument array, the
 * callback, the Cordova host cast to CrmCordovaInterface, and this plugin, and answers the page
 * through the callback.
 */
package net.quarora.crm.cordova.service;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.accesswebservice.CommitCaseAction;
import net.quarora.crm.cordova.action.accesswebservice.PreAddCaseAction;
import net.quarora.crm.cordova.action.accesswebservice.PreCommitCaseAction;
import net.quarora.crm.cordova.action.accesswebservice.SubmitDataAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AccessWebService extends CordovaPlugin {
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static{
		actions.put("submitData", new SubmitDataAction());
		actions.put("preAddCase", new PreAddCaseAction());
		actions.put("commitCase", new CommitCaseAction());
		actions.put("preCommitCase", new PreCommitCaseAction());
	};
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = " + action);
		try {
			// Failures, including an unknown action name, are logged and reported through the
			// error callback.
			actions.get(action).exec(data, callbackContext, (CrmCordovaInterface)cordova, this);
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(e.toString());
		}
		// Returns true even after a failure, so Cordova does not treat the name as an unknown
		// action; the page sees the exception text instead.
		return true;
	}
}
