/*
 * Looks up internal staff by one keyword; the request has no paging argument. The listener reads
 * the reply's data as a top-level array and converts each element to EmailOrganization with Gson,
 * adding it to datalist.
 */
package net.quarora.crm.data.entity.email;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.email.EmailOrganization;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailInsideStaffEntity extends BaseResponseEntity {

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/mail/getinnertoandfrouser";
    }

    @Override
    protected String createArgs(Object... objs) {
        // The keyword is the only field sent; if it is null, put removes it and the body is {}.
        String keyword = (String)objs[0];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keyword",keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Entries from the last successful reply; the list is cleared and refilled on each request.
     */
    public List<EmailOrganization> datalist = new ArrayList<>();

    public String request(String keyword){
        return handleResponseWithCheckVersion(requestJson(keyword), new OnResponseCheckVersionListener<EmailInsideStaffEntity>() {
            @Override
            public String onSuccess(String json, EmailInsideStaffEntity entity) {
                try {
                    JSONObject repjson = new JSONObject(json);
                    JSONArray datalist = repjson.getJSONArray("data");
                    // Cleared only after data was read as an array. A reply where data is missing
                    // or not an array returns the parse-failed message and keeps the old entries.
                    EmailInsideStaffEntity.this.datalist.clear();
                    if(datalist == null || datalist.length() == 0){
                        return BaseResponseEntity.TAG_SUCCESS;
                    }
                    for (int i = 0;i<datalist.length();i++){
                        JSONObject itemJson = (JSONObject)datalist.get(i);
                        // Each element is converted from its own JSON text by a new Gson instance,
                        // and it must be a JSON object, as the cast above requires.
                        EmailInsideStaffEntity.this.datalist.add(new Gson().fromJson(itemJson.toString(), EmailOrganization.class));
                    }
                    return BaseResponseEntity.TAG_SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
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
