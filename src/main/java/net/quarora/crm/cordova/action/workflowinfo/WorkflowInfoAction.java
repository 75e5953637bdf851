package net.quarora.crm.cordova.action.workflowinfo;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.basedata.EntityWorkflowDALEx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the workflow that the shown plugin names (its workflowid), as the local workflow data
 * keeps it: {flowid, flowname, entityid, vernum, entrance, config}.
 */
public class WorkflowInfoAction implements IPluginAction{

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        String flowid = CrmObjectCache.getInstance().getCordovaCache().getPlugin().getWorkflowid();
        callbackContext.success(new JSONObject(EntityWorkflowDALEx.get().queryByFlowid(flowid).getAnnotationFieldObject()));
    }
}
