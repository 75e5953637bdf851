/*
 * Reads the products straight from the local database on the calling thread and answers
 * synchronously with [{productid, productname, productsetid}].
 */
package net.quarora.crm.cordova.action.basicdata;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.basedata.EntityProductDALEx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品: answers the usable products of the local product data, in their order.
 */
public class ProductInfoAction implements IPluginAction{
    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        //产品信息
        EntityProductDALEx dao = EntityProductDALEx.get();
        JSONArray array = new JSONArray();
        // Only rows with recstatus 1 are kept, sorted by recorder. The SQL is fixed text plus the
        // table name, so no page input reaches it. An empty result gives an empty array, not an
        // error.
        for (Object o : dao.findList("select * from " + dao.getTableName() + " where recstatus = 1 order by recorder")) {
            // findList returns untyped objects, and each one is cast back to the product entity to
            // read its fields.
            EntityProductDALEx product = (EntityProductDALEx) o;
            array.put(new JSONObject().put("productid", product.getProductid()).put("productname", product.getProductname())
                    .put("productsetid", product.getProductsetid()));
        }
        callbackContext.success(array);
    }
}
