/*
 * Submits an edit of one record. request sends TypeId, RecId and a FieldData object built from the
 * field map. All three callbacks are empty, so the result is only the string that handleResponse
 * returns.
 */
package net.quarora.crm.data.entity.customize;

import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeEditEntity extends BaseResponseEntity {
    public String request(String typeId, String recId,  Map<String, Object> fieldata) {
        return handleResponse(requestJson(typeId, recId, fieldata), new OnResponseListener<CustomizeEditEntity>() {
            @Override
            public void onSuccess(String responseJson, CustomizeEditEntity entity) {

            }

            @Override
            public void onError(int error_code, String error_msg) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    protected String createArgs(Object... params) {
        String typeId = (String) params[0];
        String recId = (String) params[1];
        // fieldData must be non-null because it is iterated directly.
        Map<String, Object> fieldData = (Map<String, Object>) params[2];
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("TypeId", typeId);
            reqData.put("RecId", recId);

            JSONObject fieldDataJson = new JSONObject();

            for (Map.Entry<String, Object> entry : fieldData.entrySet()) {
                // recrelateid is always left out of FieldData, even when the map contains it.
                if (entry.getKey().equals("recrelateid")) {
                    continue;
                }
                // Values are put in unchanged, so each must be a type that org.json can serialize.
                fieldDataJson.put(entry.getKey(), entry.getValue());
            }
            reqData.put("FieldData", fieldDataJson);

        } catch (JSONException e) {
            // After a JSONException the partly filled body is still sent.
            e.printStackTrace();
        }
        return reqData.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/dynamicentity/edit";
    }
}
