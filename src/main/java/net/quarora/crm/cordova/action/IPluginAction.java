package net.quarora.crm.cordova.action;

import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * One action of a Cordova plugin: the plugin looks it up by the action name the page sends and
 * runs it; the action answers the page through callbackContext.
 */
public interface IPluginAction {
	void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException, InterruptedException;
}
