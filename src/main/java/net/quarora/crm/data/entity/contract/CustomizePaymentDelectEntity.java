/*
 * Builds the request for deleting one dynamic-entity record. request hands the entity id and
 * record id to the inherited requestJson, createArgs packs them into a JSON body, and makeUrl
 * names the fixed delete endpoint.
 */
package net.quarora.crm.data.entity.contract;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizePaymentDelectEntity extends BaseResponseEntity {
    public String request(String entityid, String recid) {
        return requestJson(entityid, recid);
    }

    @Override
    protected String createArgs(Object... values) {
        // Values are read by position and cast, so the entity id must come first and the record id
        // second, as request passes them.
        String entityid = (String) values[0];
        String recid = (String) values[1];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("EntityId", entityid);
            jsonObject.put("RecId", recid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://app-server.example:701/api/dynamicentity/delete";
    }
}
