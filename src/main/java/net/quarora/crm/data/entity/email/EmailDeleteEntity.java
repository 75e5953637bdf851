/*
 * Deletes mails by id, with a flag for truncation, and returns the result of requestJson without
 * processing it.
 */
package net.quarora.crm.data.entity.email;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailDeleteEntity extends BaseResponseEntity {

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/mail/deletemail";
    }

    @Override
    protected String createArgs(Object... objs) {
        // The flag comes first and mailids second. mailids is sent as one string, not as a JSON
        // array, so several ids must already be combined into that string.
        boolean istruncate = (Boolean)objs[0];
        String mailids = (String)objs[1];
        JSONObject emailobj = new JSONObject();
        try {
            emailobj.put("IsTruncate",istruncate);
            emailobj.put("mailids",mailids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return emailobj.toString();
    }

    public String request(boolean istruncate, String mailids){
        return requestJson(istruncate,mailids);
    }

}
