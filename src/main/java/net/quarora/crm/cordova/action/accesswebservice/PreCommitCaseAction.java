/*
 * Feeds a case model into the same pre-add request and reply handling as PreAddCaseAction; only
 * the data type and the field carrying the page's object differ.
 */
package net.quarora.crm.cordova.action.accesswebservice;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.entity.workflow.WorkflowEntityPreAddCaseEntity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Before a workflow case is committed from a case form: args[0] is the case model. Answers like
 * PreAddCaseAction.
 */
public class PreCommitCaseAction implements IPluginAction {

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        WorkflowEntityPreAddCaseEntity.WorkflowEntityPreAddCaseEntityArgs request = new WorkflowEntityPreAddCaseEntity.WorkflowEntityPreAddCaseEntityArgs();
        // Data type 1 marks the payload as a case model, so caseModel rather than entityModel
        // carries the object's JSON text.
        request.dataType = 1;
        request.caseModel = args.getJSONObject(0).toString();
        PreAddCaseAction.preAddCase(request, callbackContext, cordova);
    }
}
