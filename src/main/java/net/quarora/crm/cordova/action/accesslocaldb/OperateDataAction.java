/*
 * Runs a write statement from the page against the current account's database on Cordova's thread
 * pool, answering with success or the exception message. The statement and parameters are read on
 * the calling thread first, so a missing args[0] throws JSONException before any work is queued.
 */
package net.quarora.crm.cordova.action.accesslocaldb;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.corelib.store.orm.ORMManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 存取数据: args[0] is an insert, update or delete statement on the local database of the
 * current account, args[1] (optional) the values of its ? parameters.
 */
public class OperateDataAction implements IPluginAction {

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        final String sql = args.getString(0);
        final String[] params = params(args.optJSONArray(1));
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ORMManager.getInstance().getCurrentDB().getConnection().execSQL(sql, params);
                    callbackContext.success();
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(String.valueOf(e.getMessage()));
                }
            }
        });
    }

    static String[] params(JSONArray array) {
        // A null array gives zero parameters; each entry is taken as text, so [5, true] becomes
        // {"5", "true"}. SelectDataAction reuses this conversion.
        String[] params = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < params.length; i++) {
            params[i] = array.optString(i);
        }
        return params;
    }
}
