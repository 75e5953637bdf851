package net.quarora.crm.cordova.action.basicdata;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 弃单原因: answers the values of the dictionary (type 4) that the administrator keeps for it.
 */
public class AbandonreasonAction implements IPluginAction{
    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        //废弃原因
        callbackContext.success(CustlevelInfoAction.dictionary(4));
    }
}
