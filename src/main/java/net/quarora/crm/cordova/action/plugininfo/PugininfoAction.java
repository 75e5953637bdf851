package net.quarora.crm.cordova.action.plugininfo;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PugininfoAction implements IPluginAction{

	/**
	 * Answers the plugin whose pages are shown, as its row of the plugin table (pluginname,
	 * pluginpkg, version, workflowid, ...).
	 */
	@Override
	public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
		callbackContext.success(new JSONObject(CrmObjectCache.getInstance().getCordovaCache().getPlugin().getAnnotationFieldObject()));
	}

}
