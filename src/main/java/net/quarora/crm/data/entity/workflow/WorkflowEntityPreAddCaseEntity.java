/*
 * Asks the server what a new workflow case would start with before it is created. request passes
 * one args object to requestJson. createArgs turns it into a body whose model key depends on
 * dataType. On success the parsed entity's data (node info, copy users, approvers) is copied onto
 * this instance, so data changes only when onSuccess runs.
 */
package net.quarora.crm.data.entity.workflow;

import java.util.List;

import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowEntityPreAddCaseEntity extends BaseResponseEntity {
    public TempData data;


    /**
     * entityModel and caseModel are JSON object text; only the one matching dataType is parsed.
     */
    public static class WorkflowEntityPreAddCaseEntityArgs {
        public int dataType;
        public String entityModel;
        public String caseModel;
    }

    public String request(WorkflowEntityPreAddCaseEntityArgs Args) {
        String response = requestJson(Args);
        return handleResponseWithCheckVersion(response, new OnResponseCheckVersionListener<WorkflowEntityPreAddCaseEntity>() {
            @Override
            public String onSuccess(String msg, WorkflowEntityPreAddCaseEntity entity) {
                // The parsed reply is a separate instance, so its data is moved onto this one for
                // callers holding this object.
                WorkflowEntityPreAddCaseEntity.this.data = entity.data;
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            public void onTimeout() {
            }

            @Override
            public void onError(int code, String errmsg) {
            }
        });
    }

    @Override
    protected String createArgs(Object... objects) {
        WorkflowEntityPreAddCaseEntityArgs Args = (WorkflowEntityPreAddCaseEntityArgs) objects[0];
        JSONObject obj = new JSONObject();
        try {
            // If the chosen model string is not valid JSON, the JSONException skips the model key
            // and the body carries datatype alone.
            obj.put("datatype", Args.dataType);

            // 0: built from the entity model, otherwise from the case model
            if (Args.dataType == 0)
                obj.put("EntityModel", new JSONObject(Args.entityModel));
            else
                obj.put("casemodel", new JSONObject(Args.caseModel));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://api-server.example:701/api/workflow/preaddcase";
    }

    /**
     * Plain holders with no logic; this class copies only the whole TempData reference.
     */
    public static class TempData {
        public NodeInfo nodeinfo;
        public List<ContactDALExNew> cpusers;
        public List<ContactDALExNew> approvers;
    }

    public static class NodeInfo {
        public int needsuccauditcount;
        public String nodename;
        public int steptypeid;
        public String nodeid;
        public int flowtype;
        public int nodenum;
        public int nodestate;
        public int nodetype;
    }
}
