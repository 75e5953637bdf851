/*
 * Requests mail catalog information for one catalog type code. request returns the result of
 * requestJson directly and registers no listener, so nothing in this class fills the data field.
 */
package net.quarora.crm.data.entity.email;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.email.EmailCatalog;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailCatalogTreeByCodeEntity extends BaseResponseEntity {

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/mailset/getmailcatalogbycode";
    }

    @Override
    protected String createArgs(Object... objs) {
        String catalogType = (String)objs[0];
        JSONObject jsonObject = new JSONObject();
        try {
            // A null catalogType makes put remove the key, so the body is then {}.
            jsonObject.put("catalogType",catalogType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    public EmailCatalog data;

    public String request(String catalogType){
        return requestJson(catalogType);
    }
}
