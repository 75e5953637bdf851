/*
 * Sends a mail whose fields arrive as one map. createArgs copies every map entry into a JSON
 * object. request posts that object through requestJson and handleResponse, and the success
 * callback copies the entity's data string onto this instance.
 */
package net.quarora.crm.data.entity.email;

import java.util.Map;
import java.util.Set;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailAddEntity extends BaseResponseEntity {
    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/mail/sendemail";
    }

    @Override
    protected String createArgs(Object... objs) {
        // Each entry becomes one top-level JSON property; for example, a map with key subject and
        // value Hi yields {"subject":"Hi"}.
        Map<String,Object> map = (Map<String,Object>)objs[0];
        JSONObject jsonObject = new JSONObject();
        try {
            for(Map.Entry<String,Object> entry : map.entrySet()){
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    public String data;

    public String request(Map<String,Object> map){
        return handleResponse(requestJson(map), new OnResponseListener<EmailAddEntity>() {
            @Override
            public void onSuccess(String json, EmailAddEntity entity) {
                // Copies data from the entity handed to the listener onto this instance, which is
                // the object callers read after request returns.
                data = entity.data;
            }

            @Override
            public void onError(int errType, String errMsg) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }
}
