/*
 * Sends a relation id, an id string and a record id as one JSON object to the related-tab
 * data-source add endpoint, and returns the server's reply string unparsed.
 */
package net.quarora.crm.data.entity.customize;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeEntityRelTabRelDataSrcAddEntity extends BaseResponseEntity {

    @Override
    protected String createArgs(Object... args) {
        // Arguments are read by position in request's call order; a null value leaves its key out
        // of the body, since JSONObject.put with null removes the mapping.
        String relid = (String)args[0];
        String idstr = (String)args[1];
        String recid = (String)args[2];

        JSONObject jsonInputObject = new JSONObject();
        try {
            jsonInputObject.put("relid", relid);
            jsonInputObject.put("idstr", idstr);
            jsonInputObject.put("recid", recid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInputObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://backend.example:701/api/dynamicentity/addreltabreldatasrc";
    }

    public String request(String relid,String idstr,String recid){
        return requestJson(relid,idstr,recid);
    }
}
