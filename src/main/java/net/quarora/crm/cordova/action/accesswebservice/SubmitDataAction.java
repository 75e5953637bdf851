package net.quarora.crm.cordova.action.accesswebservice;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.util.HttpUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the page's data to the CRM web service: args[0] the path (under the API host) or a full
 * URL, args[1] the JSON body. Answers with the reply's data, or its error_msg.
 */
public class SubmitDataAction implements IPluginAction {

    @Override
    public void exec(JSONArray args, final CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        String path = args.getString(0);
        final String url = path.startsWith("http") ? path : CrmAppContext.Api.API_Host + (path.startsWith("/") ? "" : "/") + path;
        final String body = args.length() > 1 ? args.get(1).toString() : "{}";
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    answer(callbackContext, HttpUtil.postToService(url, body, CrmAppContext.getInstance().getLastToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /**
     * Success with the envelope's data (wrapped as {data} when it is not an object), or error
     * with its error_msg.
     */
    static void answer(CallbackContext callbackContext, String reply) throws JSONException {
        if (reply == null) {
            callbackContext.error(CrmAppContext.getContext().getString(net.quarora.crm.R.string.alert_failedconnectserver));
            return;
        }
        JSONObject json = new JSONObject(reply);
        if (json.optInt("error_code", 1) != 0) {
            callbackContext.error(json.optString("error_msg"));
            return;
        }
        Object data = json.opt("data");
        callbackContext.success(data instanceof JSONObject ? (JSONObject) data : new JSONObject().put("data", data));
    }
}
