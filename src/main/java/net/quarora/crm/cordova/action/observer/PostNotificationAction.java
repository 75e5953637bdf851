/*
 * Posts a named notification to the observer handler. The name and the data object, serialized
 * back to a JSON string, are wrapped together in an ObserverNoticationModel.
 */
package net.quarora.crm.cordova.action.observer;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventObverser;
import net.quarora.crm.cordova.model.ObserverNoticationModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送通知.  有数据则发送并返回 success;  没有数据则返回 error.
 */
public class PostNotificationAction implements IPluginAction {

    @Override
    public void exec(JSONArray rawArgs, CallbackContext callbackContext, CrmCordovaInterface crmCordovaInterface, CordovaPlugin currentCordovaPlugin) throws JSONException {
        String name = rawArgs.getString(0);
        // org.json's getJSONObject throws JSONException when index 1 is missing or is not an
        // object, so such input reaches the caller as an exception.
        JSONObject data = rawArgs.getJSONObject(1);
        if(data != null){
            IEventObverser obverser = (IEventObverser) crmCordovaInterface.getEventById("IEventObverser");
            obverser.postObserverNotification(new ObserverNoticationModel(name, data.toString()));
            callbackContext.success();
        }else{
            callbackContext.error("");
        }
    }

}
