/*
 * Uploads one temporarily saved draft to the server. request takes eleven strings and forwards
 * them in the same order to requestJson. createArgs reads its arguments back by position and
 * writes each one under a fixed key, so the two orders must stay in step. The listener given to
 * handleResponse has no actions, so the returned string is the only result.
 */
package net.quarora.crm.data.entity.temporarysave;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存临时数据
 */

public class TemporarySaveEntity extends BaseResponseEntity {

    public String request(String cacheId, String dataJson, String fieldJon, String inputJson,
                          String typeId, String title, String fieldName, String relateEntityId,
                          String relateTypeId, String entityId, String recRelateId) {
        String responseStr = requestJson(cacheId, dataJson, fieldJon, inputJson, typeId, title,
                fieldName, relateEntityId, relateTypeId, entityId, recRelateId);
        return handleResponse(responseStr, new BaseResponseEntity.OnResponseListener() {
            @Override
            public void onSuccess(String info, BaseResponseEntity entity) {

            }

            @Override
            public void onError(int error_code, String error_string) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    protected String createArgs(Object... objects) {
        // Indexes 0 to 10 match the order in which request passes its arguments to requestJson.
        // Adding or reordering a parameter means changing both places, or values land under the
        // wrong key.
        String cacheId = (String) objects[0];
        String dataJson = (String) objects[1];
        String fieldJon = (String) objects[2];
        String inputJson = (String) objects[3];
        String typeId = (String) objects[4];
        String title = (String) objects[5];
        String fieldName = (String) objects[6];
        String relateEntityId = (String) objects[7];
        String relateTypeId = (String) objects[8];
        String entityId = (String) objects[9];
        String recRelateId = (String) objects[10];

        JSONObject jo = new JSONObject();
        try {
            jo.put("cacheid", cacheId);
            // The JSON pieces are put as strings, so they travel as quoted text. For example,
            // dataJson {"a":1} becomes "DataJson":"{\"a\":1}". A null argument makes put drop that
            // key entirely.
            jo.put("DataJson", dataJson);
            jo.put("FieldJson", fieldJon);
            jo.put("InputJson", inputJson);
            jo.put("typeid", typeId);
            jo.put("Title", title);
            jo.put("FieldName", fieldName);
            jo.put("RelateEntityId", relateEntityId);
            jo.put("RelateTypeId", relateTypeId);
            jo.put("RecRelateId", recRelateId);
            jo.put("entityid", entityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/dynamicentity/temporarysave";
    }


}
