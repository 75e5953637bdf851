/*
 * Builds the JSON body for adding a workflow case from five id strings and a map of case fields,
 * and supplies the add-case URL. request passes its arguments to requestJson in the order
 * createArgs reads them. On success it stores the reply's data string and returns TAG_SUCCESS.
 */
package net.quarora.crm.data.entity.workflow;

import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowAddCaseEntity extends BaseResponseEntity {

    public String data;

    @Override
    protected String createArgs(Object... objects) {
        // This order must match request: flowid, entityid, recid, relentityid, relrecid, then the
        // field map at index 5.
        String flowid = (String) objects[0];
        String entityid = (String) objects[1];
        String recid = (String) objects[2];
        String relentityid = (String) objects[3];
        String relrecid = (String) objects[4];
        Map<String, Object> entitymodel = (Map<String, Object>) objects[5];

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("FlowId", flowid);
            jsonObject.put("EntityId", entityid);
            jsonObject.put("RecId", recid);
            jsonObject.put("RelRecId", relrecid);

            jsonObject.put("RelEntityId", relentityid);

            JSONObject caseData = new JSONObject();
            // Each map entry becomes one CaseData key with its value unchanged, so {"name":"x"} is
            // sent as "CaseData":{"name":"x"}. A null map throws NullPointerException here, and
            // the JSONException catch does not handle it.
            for (Map.Entry<String, Object> entry :
                    entitymodel.entrySet()) {
                caseData.put(entry.getKey(), entry.getValue());
            }
            jsonObject.put("CaseData", caseData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/workflow/addcase";
    }

    public String request(String flowid,
                          String entityid,
                          String recid,
                          String relentityid,
                          String relrecid, Map<String, Object> params) {
        return handleResponseWithCheckVersion(requestJson(flowid, entityid, recid, relentityid, relrecid, params), new OnResponseCheckVersionListener<WorkflowAddCaseEntity>() {
            @Override
            public String onSuccess(String responseJson, WorkflowAddCaseEntity entity) {
                data = entity.data;
                return BaseResponseEntity.TAG_SUCCESS;
            }

            // The error and timeout callbacks are empty, so on failure data keeps its previous
            // value.
            @Override
            public void onError(int errorcode, String errorMessage) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }


}
