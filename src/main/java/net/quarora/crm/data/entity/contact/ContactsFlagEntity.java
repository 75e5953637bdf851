/*
 * Stars or unstars one contact: request takes a boolean and a user id, and createArgs writes them
 * as flag and userid.
 */
package net.quarora.crm.data.entity.contact;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标星或者取消标星
 */
public class ContactsFlagEntity extends BaseResponseEntity{

    public String request(boolean flag, int userid){
        return super.requestJson(flag, userid);
    }
    @Override
    protected String createArgs(Object... args) {
        // Unboxing casts throw NullPointerException on null, but request's boolean and int
        // parameters are autoboxed, so values passed through request are never null.
        boolean flag = (Boolean) args[0];
        int userid = (Integer) args[1];
        JSONObject object = new JSONObject();
        try {
            object.put("flag", flag);
            object.put("userid", userid);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/contact/flaglinkman";
    }

}
