/*
 * Moves a record of an entity to a new manager by sending the entity id, record id and manager to
 * the transfer endpoint, and returns the server's reply text as received.
 */
package net.quarora.crm.data.entity.customize;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeTransferEntity extends BaseResponseEntity {

    @Override
    protected String createArgs(Object... args) {
        // Arguments are read by position (entity id, record id, then manager), matching request's
        // call order; all three must be Strings.
        String entityId = (String)args[0];
        String recId = (String)args[1];
        String manager = (String)args[2];
        JSONObject jsonInputObject = new JSONObject();
        try {
            jsonInputObject.put("EntityId", entityId);
            jsonInputObject.put("RecId", recId);
            jsonInputObject.put("Manager", manager);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInputObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://backend.example:701/api/dynamicentity/transfer";
    }

    public String request(String entityId,String recId,String manager){
        return requestJson(entityId,recId,manager);
    }
}
