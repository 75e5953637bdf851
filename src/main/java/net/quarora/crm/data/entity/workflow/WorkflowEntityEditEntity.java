/*
 * Sends an edit of a dynamic entity record. createArgs builds a body of TypeId, RecId and a
 * FieldData object copied entry by entry from the caller's map. request returns whatever
 * handleResponse yields. The listener's callbacks are empty, so the data field is not set here and
 * the returned string is the only outcome.
 */
package net.quarora.crm.data.entity.workflow;

import java.util.Map;
import java.util.Set;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowEntityEditEntity extends BaseResponseEntity {
    public String data;

    @Override
    protected String createArgs(Object... objects) {
        String typeid = (String) objects[0];
        String recid = (String) objects[1];
        // A null map throws NullPointerException at entrySet, which the JSONException handler does
        // not catch.
        Map<String, Object> fieldata = (Map<String, Object>) objects[2];
        JSONObject obj = new JSONObject();
        try {
            obj.put("TypeId", typeid);
            obj.put("RecId", recid);

            JSONObject fielddata = new JSONObject();
            Set<Map.Entry<String, Object>> entrySet = fieldata.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                // Values go in as they are. org.json rejects a NaN or infinite double with
                // JSONException, which stops the loop and leaves a body holding TypeId and RecId
                // but no FieldData.
                fielddata.put(entry.getKey(), entry.getValue());
            }
            obj.put("FieldData", fielddata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public String request(String typeid, String recid, Map<String, Object> fieldata) {
        String response = requestJson(typeid, recid, fieldata);
        return handleResponse(response, new OnResponseListener<WorkflowEntityEditEntity>() {
            @Override
            public void onSuccess(String msg, WorkflowEntityEditEntity entity) {

            }

            @Override
            public void onError(int code, String errmsg) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    protected String makeUrl() {
        return "http://api-server.example:701/api/dynamicentity/edit";
    }
}
