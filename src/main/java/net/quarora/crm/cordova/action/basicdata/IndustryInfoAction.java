package net.quarora.crm.cordova.action.basicdata;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plugin action whose exec returns without reading args or calling callbackContext.
 */
public class IndustryInfoAction implements IPluginAction{
    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        //TODO:行业信息
    }
}
