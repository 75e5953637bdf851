/*
 * Loads internal contacts under one tree node. The class overrides requestJson instead of adding a
 * request method, so a caller's requestJson(treeid) sends the base request and passes its reply
 * through handleResponseWithCheckVersion. The listener then copies the entity's contact list onto
 * this instance.
 */
package net.quarora.crm.data.entity.email;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.contact.InnerContactModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailInnerContactListEntity extends BaseResponseEntity {

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/mail/getinnercontact";
    }

    @Override
    protected String createArgs(Object... objs) {
        JSONObject jsonObject = new JSONObject();
        String treeid = (String)objs[0];
        try {
            jsonObject.put("treeid",treeid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public String requestJson(Object... objs) {

        // The super call is required here; an unqualified requestJson would re-enter this override
        // without end.
        return handleResponseWithCheckVersion(super.requestJson(objs), new OnResponseCheckVersionListener<EmailInnerContactListEntity>() {
            @Override
            public String onSuccess(String response, EmailInnerContactListEntity entity) {
                // TAG_SUCCESS is returned without checking data, so an empty or null contact list
                // still counts as success.
                data = entity.data;
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            public void onError(int errType, String errMsg) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    public List<InnerContactModel> data;
}
