/*
 * Asks the host for the device's current location and returns it to the page as {result, info:
 * {latitude, longitude, address}}. exec only starts the request. The reply is built and sent from
 * the result callback that the host calls.
 */
package net.quarora.crm.cordova.action.locationinfo;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventLocation;
import net.quarora.crm.cordova.model.LocationResultModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationAction implements IPluginAction {
    CallbackContext callbackContext;

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        this.callbackContext = callbackContext;
        // If the lookup yields no usable IEventLocation handler, or starting the request throws,
        // the exception is logged and its message is sent through the error callback.
        try {
            ((IEventLocation) cordova.getEventById("IEventLocation")).location(new IEventLocation.LocationResultCallback() {
                @Override
                public void onResult(LocationResultModel locationResultModel) {
                    // A failure while building the reply, such as a null info, is only logged. No
                    // callback is sent in that case.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        JSONObject info = new JSONObject();         //地址信息

                        info.put("latitude", locationResultModel.info.latitude);    //纬度
                        info.put("longitude", locationResultModel.info.longitude);  //经度
                        info.put("address", locationResultModel.info.address);      //地址信息
                        // result is passed through from the host as it is, next to the info
                        // object.
                        jsonObject.put("result", locationResultModel.result);
                        jsonObject.put("info", info);
                        callbackContext.success(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }
}
