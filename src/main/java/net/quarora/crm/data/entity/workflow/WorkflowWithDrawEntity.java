/*
 * Withdraws a workflow case by id. createArgs sends CaseId, and request returns the result of
 * handleResponseWithOutCheckVersion. On success the parsed entity's error_code and error_msg are
 * copied onto this instance so callers can read the server's code and message. data changes only
 * through setData.
 */
package net.quarora.crm.data.entity.workflow;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowWithDrawEntity extends BaseResponseEntity {
    private String data;

    @Override
    protected String createArgs(Object... objects) {
        String _caseid = (String) objects[0];
        JSONObject obj = new JSONObject();
        try {
            obj.put("CaseId", _caseid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public String request(String caseid) {
        String response = requestJson(caseid);
        return handleResponseWithOutCheckVersion(response, new OnResponseListener<WorkflowWithDrawEntity>() {
            @Override
            public void onSuccess(String msg, WorkflowWithDrawEntity entity) {
                // The parsed reply is a different instance, so its code and message must be copied
                // for this object to reflect them.
                WorkflowWithDrawEntity.this.error_msg = entity.error_msg;
                WorkflowWithDrawEntity.this.error_code = entity.error_code;
            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onError(int code, String errmsg) {

            }
        });
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    protected String makeUrl() {
        return "http://api-server.example:701/api/workflow/withdraw";
    }
}
