/*
 * Builds the body for the dynamic-entity add endpoint from a type id, a field map, a flow id, and
 * related entity and record ids, then posts it with the version check. request passes its
 * arguments to requestJson in the order createArgs reads them. On success it stores the reply's
 * data string and returns TAG_SUCCESS.
 */
package net.quarora.crm.data.entity.workflow;

import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowEntityAddEntity extends BaseResponseEntity {

    public String data;

    @Override
    protected String createArgs(Object... objects) {
        String typeid = (String) objects[0];
        // Here the map comes second, right after typeid, whereas WorkflowAddCaseEntity takes it
        // last; request keeps this order when it calls requestJson.
        Map<String, Object> fieldata = (Map<String, Object>) objects[1];
        String flowid = (String) objects[2];
        String relentityid = (String) objects[3];
        String relrecid = (String) objects[4];

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("TypeId", typeid);
            JSONObject fielddata = new JSONObject();
            // Copies each entry unchanged into FieldData, so {"name":"x"} is sent as
            // "FieldData":{"name":"x"}. A null map throws NullPointerException, and the
            // JSONException catch does not handle it.
            for (Map.Entry<String, Object> entry :
                    fieldata.entrySet()) {
                fielddata.put(entry.getKey(), entry.getValue());
            }
            jsonObject.put("FieldData", fielddata);

            jsonObject.put("FlowId", flowid);
            jsonObject.put("RelEntityId", relentityid);
            jsonObject.put("RelRecId", relrecid);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/dynamicentity/add";
    }

    public String request(String typeid, Map<String, Object> fieldata, String flowid, String relentityid, String relrecid) {
        return handleResponseWithCheckVersion(requestJson(typeid, fieldata, flowid, relentityid, relrecid), new OnResponseCheckVersionListener<WorkflowEntityAddEntity>() {
            // The error and timeout callbacks are empty, so a failed call leaves data as it was.
            @Override
            public String onSuccess(String responseJson, WorkflowEntityAddEntity entity) {
                data = entity.data;
                return BaseResponseEntity.TAG_SUCCESS;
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
