/*
 * Sends an entity id and a record id, then returns requestJson's raw response text without parsing
 * it. Its keys are lower-case, unlike the PascalCase keys of the sibling calls. The data field is
 * never assigned in this class.
 */
package net.quarora.crm.data.entity.customize;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeDynamicEntityPermission extends BaseResponseEntity {
    public String data;



    public String request(String entityId, String recId) {
        // entityId and recId map to params[0] and params[1] in createArgs.
        return requestJson(entityId, recId);
    }

    @Override
    protected String createArgs(Object... params) {
        String entityId = (String) params[0];
        String recId = (String) params[1];
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("entityid", entityId);
            requestJson.put("recid", recId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestJson.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/dynamicentity/ishaspermission";

    }
}
