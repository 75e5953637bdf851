/*
 * Opens the host's map picker and returns the spot the user chooses as {result, info: {latitude,
 * longitude, address}}. The picker is given a starting location that the page may pass in args[0]
 * as {longitude, latitude, address}. exec returns once the picker is started, and the reply comes
 * later through the result callback.
 */
package net.quarora.crm.cordova.action.locationinfo;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventLocation;
import net.quarora.crm.cordova.model.LocationInfoModel;
import net.quarora.crm.cordova.model.LocationResultModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickFromMapAction implements IPluginAction {

    CallbackContext callbackContext;
    int            selectFrom;
    boolean        isCrop;

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        this.callbackContext = callbackContext;
        // Any exception before the picker starts ends the call through the error callback with the
        // exception's message. This covers both parsing args and looking up the handler.
        try {
            LocationInfoModel info = null;
            // Null args and an empty array both fall back to empty strings for all three fields,
            // so the picker still starts.
            if (args == null) {
                info = new LocationInfoModel("", "", "");
            } else if (args.length() == 0) {
                info = new LocationInfoModel("", "", "");
            } else {
                // args[0] must be an object holding all three keys. A missing key throws, is
                // logged at the outer catch, and is reported through the error callback.
                JSONObject jsObj = args.getJSONObject(0);
                String longitude = jsObj.getString("longitude");
                String latitude = jsObj.getString("latitude");
                String address = jsObj.getString("address");
                // The constructor takes longitude before latitude, the reverse of the key order in
                // the reply.
                info = new LocationInfoModel(longitude, latitude, address);
            }
            ((IEventLocation) cordova.getEventById("IEventLocation")).pickFromMap(info, new IEventLocation.LocationResultCallback() {
                @Override
                public void onResult(LocationResultModel locationResultModel) {
                    // A failure while building the reply is only logged, and the page gets no
                    // answer for this call.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        JSONObject info = new JSONObject();         //地址信息

                        info.put("latitude", locationResultModel.info.latitude);    //纬度
                        info.put("longitude", locationResultModel.info.longitude);  //经度
                        info.put("address", locationResultModel.info.address);      //地址信息
                        // result is passed through from the host unchanged, next to the info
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
