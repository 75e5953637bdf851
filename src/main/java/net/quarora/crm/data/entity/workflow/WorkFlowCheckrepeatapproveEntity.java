/*
 * Builds the JSON body for a repeat-approval check from an entity id, a flow id and an entity
 * model given as JSON text, and supplies the endpoint URL. request hands its three strings to
 * requestJson in the same order createArgs reads them from objects. On success it copies the
 * reply's data string into this object's data field.
 */
package net.quarora.crm.data.entity.workflow;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkFlowCheckrepeatapproveEntity extends BaseResponseEntity {

    public String data;

    @Override
    protected String createArgs(Object... objects) {
        String entityid = (String) objects[0];
        String flowid = (String) objects[1];
        String entitymodel = (String) objects[2];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("entityid", entityid);
            jsonObject.put("flowid", flowid);
            // entitymodel must be JSON object text. If parsing throws, the exception is printed
            // and the body still goes out with only entityid and flowid.
            jsonObject.put("entitymodel", new JSONObject(entitymodel));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/workflow/checkrepeatapprove";
    }

    public String request(String entityid, String flowid, String entitymodel) {
        return handleResponse(requestJson(entityid, flowid, entitymodel), new OnResponseListener<WorkFlowCheckrepeatapproveEntity>() {
            @Override
            public void onSuccess(String responseJson, WorkFlowCheckrepeatapproveEntity entity) {
                // The error and timeout callbacks are empty, so a failed call leaves data as it
                // was.
                data = entity.data;
            }

            @Override
            public void onError(int errorcode, String errorMessage) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }
}
