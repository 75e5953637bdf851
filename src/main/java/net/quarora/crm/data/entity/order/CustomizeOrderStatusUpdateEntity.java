/*
 * Sends a status change for one order record as its record id plus an integer status, and returns
 * the result of the inherited handleResponse unchanged.
 */
package net.quarora.crm.data.entity.order;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeOrderStatusUpdateEntity extends BaseResponseEntity {
    @Override
    protected String createArgs(Object... args) {
        String recId = (String) args[0];
        int status = (Integer) args[1];

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recid", recId);
            jsonObject.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public String request(String recId, int status) {
        String responseStr = requestJson(recId, status);
        // All three callbacks are empty, so success, error and timeout cause no local side effect.
        // The caller learns the outcome only from the returned string.
        return handleResponse(responseStr, new OnResponseListener<CustomizeOrderStatusUpdateEntity>() {
            @Override
            public void onSuccess(String status, CustomizeOrderStatusUpdateEntity response) {
            }

            @Override
            public void onError(int errorCode, String message) {
            }

            @Override
            public void onTimeout() {
            }
        });
    }

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/order/updateorderstatus";
    }

}
