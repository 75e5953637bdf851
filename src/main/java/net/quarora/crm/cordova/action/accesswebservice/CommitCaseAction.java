/*
 * Builds the add-case request from the page's object on the calling thread, then sends it on
 * Cordova's thread pool. The entity's result string decides the answer: the success tag means
 * success, and any other string is passed to the page as the error.
 */
package net.quarora.crm.cordova.action.accesswebservice;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.entity.workflow.WorkflowEntityAddCaseEntity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * Adds the workflow case: args[0] holds cacheid, datatype (0 entity, else case), nodeid,
 * handleuser, copyuser and the entitymodel or casemodel that the pre step was given.
 */
public class CommitCaseAction implements IPluginAction {

    @Override
    public void exec(JSONArray args, final CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        JSONObject data = args.getJSONObject(0);
        final WorkflowEntityAddCaseEntity.WorkflowEntityAddCaseEntityArgs request = new WorkflowEntityAddCaseEntity.WorkflowEntityAddCaseEntityArgs();
        request.dataType = data.optInt("datatype");
        request.nodeId = data.optString("nodeid");
        request.handleuser = data.optString("handleuser");
        request.copyuser = data.optString("copyuser");
        // String.valueOf turns a missing model into the text "null", so both model fields are
        // always set, even the one the data type does not use.
        request.entityModel = String.valueOf(data.optJSONObject("entitymodel"));
        request.caseModel = String.valueOf(data.optJSONObject("casemodel"));
        // cacheid travels beside the request rather than inside it; a missing key yields an empty
        // string.
        final String cacheid = data.optString("cacheid");
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String result = new WorkflowEntityAddCaseEntity().request(request, cacheid);
                if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                    callbackContext.success();
                } else {
                    // A null result is sent as an empty error message rather than null.
                    callbackContext.error(result == null ? "" : result);
                }
            }
        });
    }
}
