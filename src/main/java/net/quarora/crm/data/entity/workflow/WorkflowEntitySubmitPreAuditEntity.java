/*
 * Previews the next step of an approval before it is submitted. request passes the args object to
 * requestJson. createArgs writes case id, choice status, node number, suggestion and parsed
 * casedata under lowercase keys. On success the reply's data (node info, copy users, approvers) is
 * copied onto this instance, while error and timeout leave data as it was.
 */
package net.quarora.crm.data.entity.workflow;

import android.text.TextUtils;

import java.util.List;

import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowEntitySubmitPreAuditEntity extends BaseResponseEntity {
    public TempData data;

    public static class WorkflowEntitySubmitPreAuditEntityArgs {
        public String caseid;
        public String suggest;
        public String casedata;
        public int choicestatus;
        public int nodenum;
    }

    public String request(WorkflowEntitySubmitPreAuditEntityArgs args) {
        String response = requestJson(args);
        return handleResponseWithCheckVersion(response, new OnResponseCheckVersionListener<WorkflowEntitySubmitPreAuditEntity>() {
            @Override
            public String onSuccess(String msg, WorkflowEntitySubmitPreAuditEntity entity) {
                // The reply is a separate instance, so its data reference is copied across for
                // this object's callers.
                WorkflowEntitySubmitPreAuditEntity.this.data = entity.data;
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
        WorkflowEntitySubmitPreAuditEntityArgs args = (WorkflowEntitySubmitPreAuditEntityArgs) objects[0];
        JSONObject obj = new JSONObject();
        try {
            // Null or empty casedata becomes {}. Invalid text throws before any key is written,
            // leaving the body as "{}".
            JSONObject casedata = TextUtils.isEmpty(args.casedata) ? new JSONObject() : new JSONObject(args.casedata);

            // Keys here are lowercase, unlike the PascalCase keys of
            // WorkflowEntitySubmitAuditEntity, so each class's spelling must be kept as written.
            obj.put("caseid", args.caseid);
            obj.put("choicestatus", args.choicestatus);
            obj.put("nodenum", args.nodenum);
            obj.put("suggest", args.suggest);
            obj.put("casedata", casedata);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://api-server.example:701/api/workflow/submitpreaudit";
    }

    /**
     * These duplicate the holders in WorkflowEntityPreAddCaseEntity but are distinct types, so
     * values must be copied field by field to move between them.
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
