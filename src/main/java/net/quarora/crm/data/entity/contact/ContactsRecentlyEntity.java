/*
 * Adds a recent-call entry for a user id: request takes the int id, createArgs sends it as userid,
 * and the result goes through handleResponseWithCheckVersion.
 */
package net.quarora.crm.data.entity.contact;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加最近拨号记录
 */
public class ContactsRecentlyEntity extends BaseResponseEntity{
    public String request(int userid){
        return handleResponseWithCheckVersion(super.requestJson(userid),new OnResponseCheckVersionListener<ContactsRecentlyEntity>() {
            @Override
            public void onError(int errorCode, String message) {
            }

            @Override
            public String onSuccess(String message, ContactsRecentlyEntity responseEntity) {
                // Returns TAG_SUCCESS without reading the response; the other two callbacks take
                // no action.
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            public void onTimeout() {
            }

        });
    }

    @Override
    protected String createArgs(Object... args) {
        // A null argument throws NullPointerException on unboxing, but request autoboxes an int,
        // so values passed through it are never null.
        int userid = (Integer) args[0];
        JSONObject object = new JSONObject();
        try {
            object.put("userid", userid);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/contact/addrecentcall";
    }
}
