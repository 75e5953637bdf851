/*
 * Asks the workflow service for the first step of a case built from an entity record; preAddCase
 * runs the request on Cordova's thread pool and is shared with PreCommitCaseAction. On the success
 * tag the entity's data is serialised with Gson and reparsed into a JSONObject for the page; any
 * other result becomes the error.
 */
package net.quarora.crm.cordova.action.accesswebservice;

import com.google.gson.Gson;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.entity.workflow.WorkflowEntityPreAddCaseEntity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * Before a workflow case is added from an entity record: args[0] is the entity model. Answers
 * with the first node, its approvers and copy users (nodeinfo, approvers, cpusers).
 */
public class PreAddCaseAction implements IPluginAction {

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        WorkflowEntityPreAddCaseEntity.WorkflowEntityPreAddCaseEntityArgs request = new WorkflowEntityPreAddCaseEntity.WorkflowEntityPreAddCaseEntityArgs();
        // Data type 0 marks the payload as an entity model, pairing with entityModel below.
        request.dataType = 0;
        request.entityModel = args.getJSONObject(0).toString();
        preAddCase(request, callbackContext, cordova);
    }

    /**
     * Runs the request off the UI thread and answers the page.
     */
    static void preAddCase(final WorkflowEntityPreAddCaseEntity.WorkflowEntityPreAddCaseEntityArgs request, final CallbackContext callbackContext, CrmCordovaInterface cordova) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // A new entity per call, because request fills entity.data, which is read after it
                // returns.
                WorkflowEntityPreAddCaseEntity entity = new WorkflowEntityPreAddCaseEntity();
                String result = entity.request(request);
                try {
                    if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                        callbackContext.success(new JSONObject(new Gson().toJson(entity.data)));
                    } else {
                        callbackContext.error(result == null ? "" : result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the Gson output is not an object, e.g. data is null and Gson
                    // writes "null"; the page then gets the connection-failure text.
                    callbackContext.error(CrmAppContext.getContext().getString(net.quarora.crm.R.string.alert_failedconnectserver));
                }
            }
        });
    }
}
