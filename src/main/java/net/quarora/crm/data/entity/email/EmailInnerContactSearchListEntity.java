/*
 * Searches internal person contacts by keyword, 20 per page. Like the contact list entity, it
 * overrides requestJson, so callers pass the keyword and then the page index to requestJson. They
 * get back the checked result, and the reply's data.datalist is copied onto this instance through
 * the TempData holder.
 */
package net.quarora.crm.data.entity.email;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.contact.InnerContactModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailInnerContactSearchListEntity extends BaseResponseEntity {

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/mail/getinnerpersoncontact";
    }

    @Override
    protected String createArgs(Object... objs) {
        JSONObject jsonObject = new JSONObject();
        // objs[0] is the keyword and objs[1] is the page index as an Integer; passing them the
        // other way round throws ClassCastException.
        String keywords = (String)objs[0];
        int pageindex = (Integer)objs[1];
        try {
            jsonObject.put("pagesize",20);
            jsonObject.put("pageindex", pageindex);
            jsonObject.put("keyword",keywords);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public String requestJson(Object... objs) {
        // super.requestJson reaches the base request; calling requestJson unqualified would
        // recurse into this method.
        return handleResponseWithCheckVersion(super.requestJson(objs), new OnResponseCheckVersionListener<EmailInnerContactSearchListEntity>() {
            @Override
            public String onSuccess(String response, EmailInnerContactSearchListEntity entity) {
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

    /**
     * Copied over whole on each success, so results from an earlier page are replaced, not merged.
     */
    public TempData data;

    public class TempData{
        public List<InnerContactModel> datalist;
    }
}
