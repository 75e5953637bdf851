/*
 * Answers a JS request with the navigation parameters that the registered IEventNavigation handler
 * looks up for the given arguments.
 */
package net.quarora.crm.cordova.action.navigate;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventNavigation;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 *     接受上一级传输过来的数据包.
 */
public class RecvLastPageParamAction implements IPluginAction {

    @Override
    public void exec(JSONArray rawArgs, CallbackContext callbackContext,
                     CrmCordovaInterface crmCordovaInterface, CordovaPlugin currentCordovaPlugin) throws JSONException {
        if (rawArgs != null) {
            IEventNavigation navigation = (IEventNavigation) crmCordovaInterface.getEventById("IEventNavigation");
            // The false flag matches RecvPrevPageParamAction; RecvShareParamAction passes true to
            // read shared parameters instead.
            callbackContext.success(navigation.getParams(rawArgs, false));
        }else{
            // A null argument array is answered with an error carrying an empty message.
            callbackContext.error("");
        }
    }
}
