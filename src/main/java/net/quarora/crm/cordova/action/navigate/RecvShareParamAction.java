/*
 * Returns the shared parameters for the given arguments by asking the IEventNavigation handler
 * with the shared flag set to true, unlike the other two Recv actions, which pass false.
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
 *   获取共享参数.
 */
public class RecvShareParamAction implements IPluginAction {

    @Override
    public void exec(JSONArray rawArgs, CallbackContext callbackContext,
                     CrmCordovaInterface crmCordovaInterface, CordovaPlugin currentCordovaPlugin) throws JSONException {
        if (rawArgs != null) {
            IEventNavigation navigation = (IEventNavigation) crmCordovaInterface.getEventById("IEventNavigation");
            // A missing handler leaves the call unanswered, while a null argument array gets an
            // error with an empty message.
            if(navigation != null)
                callbackContext.success(navigation.getParams(rawArgs, true));
        }else{
            callbackContext.error("");
        }
    }

}
