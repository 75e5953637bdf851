package net.quarora.crm.cordova.action.basicdata;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 行业: answers the values of the dictionary (type 3) that the administrator keeps for it.
 */
public class IndustryInfoAction implements IPluginAction{
    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        //行业信息
        callbackContext.success(CustlevelInfoAction.dictionary(3));
    }
}
