/*
 * Runs a page-supplied query on the current account's database on Cordova's thread pool and
 * answers with a JSON array of row objects. Parameters come from OperateDataAction.params, the
 * cursor is walked row by row, and the finally block closes it whether the answer is success or
 * error.
 */
package net.quarora.crm.cordova.action.accesslocaldb;

import android.database.Cursor;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.corelib.store.orm.ORMManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询数据: args[0] is a query on the local database of the current account, args[1] (optional)
 * the values of its ? parameters. Answers with the rows, one object per row (column: text).
 */
public class SelectDataAction implements IPluginAction {

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        final String sql = args.getString(0);
        final String[] params = OperateDataAction.params(args.optJSONArray(1));
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = ORMManager.getInstance().getCurrentDB().find(sql, params);
                    JSONArray rows = new JSONArray();
                    // A null cursor counts as no rows, so the page gets an empty array rather than
                    // an error.
                    while (cursor != null && cursor.moveToNext()) {
                        JSONObject row = new JSONObject();
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            // Every column is read as text, so a number 3 comes back as "3", while
                            // SQL NULL becomes JSON null. Two columns with the same name in one
                            // row overwrite each other, and the last wins.
                            row.put(cursor.getColumnName(i), cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
                        }
                        rows.put(row);
                    }
                    callbackContext.success(rows);
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(String.valueOf(e.getMessage()));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }
}
