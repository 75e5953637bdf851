/*
 * Lists mails exchanged with one internal user, filtered by keyword and paged 20 at a time.
 * request passes the user id, page and keyword through requestJson to createArgs, then to
 * handleResponseWithCheckVersion. That listener rebuilds datalist from data.datalist by converting
 * each element to Email with Gson.
 */
package net.quarora.crm.data.entity.email;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.email.Email;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailInsideMailListEntity extends BaseResponseEntity {

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/mail/intoandfrolstmail";
    }

    @Override
    protected String createArgs(Object... objs) {
        int fromuserid = (Integer)objs[0];
        int pageToGet = (Integer)objs[1];
        String key = (String)objs[2];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fromuserid",fromuserid);
            jsonObject.put("pageindex", pageToGet);
            jsonObject.put("pagesize",20);
            jsonObject.put("keyword",key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Mails of the page parsed most recently. A later page replaces the list rather than appending
     * to it, so a caller that shows several pages must keep its own copy.
     */
    public List<Email> datalist = new ArrayList<>();

    public String request(int fromuserid, int pageToGet, String key){
        return handleResponseWithCheckVersion(requestJson(fromuserid, pageToGet, key),new OnResponseCheckVersionListener<EmailInsideMailListEntity>(){
            @Override
            public String onSuccess(String json, EmailInsideMailListEntity entity) {
                try {
                    JSONObject repjson = new JSONObject(json);
                    JSONObject data = repjson.getJSONObject("data");
                    JSONArray datalist = data.getJSONArray("datalist");
                    // Runs only after data and datalist were read, so a malformed reply leaves the
                    // previous list in place and returns the parse-failed string.
                    EmailInsideMailListEntity.this.datalist.clear();
                    if(datalist == null || datalist.length() == 0){
                        return BaseResponseEntity.TAG_SUCCESS;
                    }
                    for (int i = 0;i<datalist.length();i++){
                        JSONObject itemJson = (JSONObject)datalist.get(i);
                        EmailInsideMailListEntity.this.datalist.add(new Gson().fromJson(itemJson.toString(), Email.class));
                    }
                    return BaseResponseEntity.TAG_SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The localized parse-failed message becomes the result in place of
                    // TAG_SUCCESS.
                    return CrmAppContext.getContext().getString(R.string.alert_parsedatafailed);
                }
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
