/*
 * Cordova plugin that dispatches pluginInfo and metaData to handlers in a static map. Each handler
 * receives the arguments, the callback, the host cast to CrmCordovaInterface, and this plugin.
 */
package net.quarora.crm.cordova.service;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.plugininfo.MetaDataAction;
import net.quarora.crm.cordova.action.plugininfo.PugininfoAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class PluginInfoService extends CordovaPlugin {
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static{
		actions.put("pluginInfo", new PugininfoAction());
		actions.put("metaData", new MetaDataAction());
	}
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = " + action);
		try {
			actions.get(action).exec(data, callbackContext, (CrmCordovaInterface)cordova, this);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as the null handler for an unknown name, yields an empty error
			// message with no detail of the cause.
			callbackContext.error("");
		}
		// True is returned, even after the error callback, since a result has been sent.
		return true;
	}
}
