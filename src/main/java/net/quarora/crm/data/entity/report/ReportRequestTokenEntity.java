/*
 * Asks the server for a report token by sending an app id, a random code and a security code. It
 * returns requestJson's reply untouched, with no status handling and no null mapping.
 */
package net.quarora.crm.data.entity.report;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportRequestTokenEntity extends BaseResponseEntity {
    @Override
    protected String createArgs(Object... args) {
        String appId = (String) args[0];
        String randomCode = (String) args[1];
        // The casts expect exactly three String arguments in this order; any other type throws
        // ClassCastException.
        String securityCode = (String) args[2];

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppId", appId);
            jsonObject.put("RandomCode", randomCode);
            jsonObject.put("SecurityCode", securityCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public String request(String appId, String randomCode, String securityCode) {
        return requestJson(appId, randomCode, securityCode);
    }


    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/Account/requireToken";
    }

}
