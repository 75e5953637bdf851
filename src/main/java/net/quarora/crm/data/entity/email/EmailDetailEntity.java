/*
 * Fetches one mail's detail by mail id and returns the result of requestJson unparsed, leaving
 * interpretation to the caller.
 */
package net.quarora.crm.data.entity.email;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailDetailEntity extends BaseResponseEntity {

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/mail/maildetail";
    }

    @Override
    protected String createArgs(Object... objs) {
        String mailid = (String)objs[0];
        JSONObject jsonObject = new JSONObject();
        try {
            // A null mailid makes put remove the key, so the request body becomes {}.
            jsonObject.put("mailid",mailid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String request(String mailid){
        return requestJson(mailid);
    }

}
