/*
 * Fetches an RSA public key and a timestamp from the server: request posts an empty JSON object
 * through the inherited helpers and, on success, copies the parsed TempData into data.
 */
package net.quarora.crm.data.entity.login;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONObject;

public class GetPublicKeyEntity extends BaseResponseEntity {

    public TempData data;

    public String request() {
        return handleResponseWithOutCheckVersion(requestJson(), new OnResponseListener<GetPublicKeyEntity>() {

            @Override
            public void onSuccess(String responseInfo, GetPublicKeyEntity result) {
                data = result.data;
            }

            @Override
            public void onError(int code, String responseInfo) {

            }

            @Override
            public void onTimeout() {
            }
        });
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/account/getpublickey";
    }

    @Override
    protected String createArgs(Object... args) {
        // No arguments are read, so the body is always "{}".
        JSONObject jobject = new JSONObject();
        return jobject.toString();
    }

    public static class TempData {
        public String rsapublickey;
        public long timestamp;
    }
}
