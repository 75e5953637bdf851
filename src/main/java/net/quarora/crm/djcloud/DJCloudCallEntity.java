/*
 * Sends a call request as {"caller": myPhone, "callee": tel} to the configured API URL through the
 * inherited requestJson. On success it copies the parsed data into this instance.
 */
package net.quarora.crm.djcloud;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online dialing: the cloud service calls the user's own phone, then connects it to the number
 * dialed. data.result.code 0 means the call is on its way.
 */
public class DJCloudCallEntity extends BaseResponseEntity {
    public Data data;

    public static class Data {
        public Result result;
    }

    public static class Result {
        public int code;
        public String msg;
    }

    public String request(String myPhone, String tel) {
        return handleResponse(requestJson(myPhone, tel), new OnResponseListener<DJCloudCallEntity>() {
            @Override
            public void onSuccess(String msg, DJCloudCallEntity entity) {
                // Copies from the parsed entity into the caller's object, so results are read from
                // the instance request was called on; on error or timeout data is left unchanged.
                DJCloudCallEntity.this.data = entity.data;
            }

            @Override
            public void onError(int errectcode, String msg) {
            }

            @Override
            public void onTimeout() {
            }
        });
    }

    @Override
    protected String createArgs(Object... args) {
        JSONObject obj = new JSONObject();
        try {
            // Reads caller and callee from args by position, in request's order; a JSONException
            // is only printed, and whatever was already put is still returned.
            obj.put("caller", args[0]);
            obj.put("callee", args[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    protected String makeUrl() {
        return CrmAppContext.Api.API_DJCloud_Call;
    }
}
