/*
 * Looks up the sales stages of one stage type through the CRM web service and returns them to the
 * page as a JSON array. exec only reads the type from args[1] and schedules the work, so it
 * returns before any answer exists. The request and the parsing run on a Cordova pool thread, and
 * each listener branch finishes the call with either success or error.
 */
package net.quarora.crm.cordova.action.basicdata;

import com.google.gson.Gson;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.salestage.SalesStageListEntity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 销售阶段: args[1] is the sales stage type (the opportunity type); answers its stages as the CRM
 * web service keeps them: [{salesstageid, stagename, winrate, ...}].
 */
public class BusinessStageInfoAction implements IPluginAction{
    @Override
    public void exec(JSONArray args, final CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        //业务阶段信息
        final String typeId = args.getString(1);
        // request(typeId) hands back its response directly for handleResponse to use, so the
        // network call runs on the Cordova thread pool instead of the thread that invoked exec.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // request(typeId) produces the response, and handleResponse turns it into one of
                // the three listener calls below.
                new SalesStageListEntity().handleResponse(new SalesStageListEntity().request(typeId), new BaseResponseEntity.OnResponseListener<SalesStageListEntity>() {
                    @Override
                    public void onSuccess(String msg, SalesStageListEntity entity) {
                        try {
                            // Only data.salesstage is sent. Gson writes it to JSON text, which is
                            // then parsed into an org.json array because success takes a
                            // JSONArray. A parse failure sends an empty error message.
                            callbackContext.success(new JSONArray(new Gson().toJson(entity.data.salesstage)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbackContext.error("");
                        }
                    }

                    @Override
                    public void onError(int errorcode, String msg) {
                        // A null server message becomes an empty string, so the page still gets a
                        // string.
                        callbackContext.error(msg == null ? "" : msg);
                    }

                    @Override
                    public void onTimeout() {
                        // A timeout sends the app's localized connection-failure text from its
                        // resources.
                        callbackContext.error(CrmAppContext.getContext().getString(R.string.alert_failedconnectserver));
                    }
                });
            }
        });
    }
}
