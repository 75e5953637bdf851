package net.quarora.crm.cordova.action.basicdata;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.basedata.EntityDataDicDALEx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户级别: answers the values of the dictionary (type 1) that the administrator keeps for it.
 */
public class CustlevelInfoAction implements IPluginAction{
    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        //客户等级信息
        callbackContext.success(dictionary(1));
    }

    /**
     * The usable values of a dictionary of the local basic data, in their order: [{dataid, dataval}].
     */
    static JSONArray dictionary(int dictypeid) throws JSONException {
        JSONArray array = new JSONArray();
        for (EntityDataDicDALEx dic : EntityDataDicDALEx.get().queryByTypeId(dictypeid)) {
            array.put(new JSONObject().put("dataid", dic.getDataid()).put("dataval", dic.getDataval()));
        }
        return array;
    }
}
