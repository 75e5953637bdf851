/*
 * Sends recid, entityid, rectype and the isfollow flag in the order createArgs reads them. request
 * then returns requestJson's raw response text without parsing it.
 */
package net.quarora.crm.data.entity.customize;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeEntityFollowEntity extends BaseResponseEntity {

    @Override
    protected String createArgs(Object... params) {
        String recid = (String) params[0];
        String entityId = (String) params[1];
        String rectype = (String) params[2];
        // The boolean cast needs a non-null Boolean at params[3].
        boolean isFollow = (boolean) params[3];
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("recid", recid);
            reqData.put("entityid", entityId);
            reqData.put("rectype", rectype);
            reqData.put("isfollow", isFollow);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reqData.toString();
    }

    public String request(String recid, String entityId, String rectype, boolean isFollow) {
        // The arguments match the params order that createArgs expects.
        return requestJson(recid, entityId, rectype, isFollow);
    }


    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/dynamicentity/follow";
    }
}
