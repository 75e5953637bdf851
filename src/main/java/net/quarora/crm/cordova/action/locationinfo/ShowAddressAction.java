/*
 * Asks the host to display a location that the page passes in args[0] as {longitude, latitude,
 * address}. When no argument is given, all three fields are empty strings. It reports success once
 * showAddress returns. Any exception along the way is reported as a fixed error text.
 */
package net.quarora.crm.cordova.action.locationinfo;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventLocation;
import net.quarora.crm.cordova.model.LocationInfoModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowAddressAction implements IPluginAction {
    CallbackContext callbackContext;
    int selectFrom;
    boolean isCrop;

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        this.callbackContext = callbackContext;
        // A missing key, a non-object args[0] or an unusable handler all end in the catch below.
        // The catch sends the fixed message 查看地址失败, not the exception's own text.
        try {
            LocationInfoModel info = null;
            if (args == null) {
                info = new LocationInfoModel("", "", "");
            } else if (args.length() == 0) {
                info = new LocationInfoModel("", "", "");
            } else {
                JSONObject jsObj = args.getJSONObject(0);
                String longitude = jsObj.getString("longitude");
                String latitude = jsObj.getString("latitude");
                String address = jsObj.getString("address");
                info = new LocationInfoModel(longitude, latitude, address);
            }
            ((IEventLocation) cordova.getEventById("IEventLocation")).showAddress(info);
            // Success only means that showAddress returned without throwing. No result comes back
            // from the host.
            callbackContext.success();
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("查看地址失败");
        }
    }
}
