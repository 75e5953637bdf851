/*
 * Asks the server to delete temporarily saved records identified by a cache id string, sent in the
 * body under the key CacheIds. The listener handed to handleResponse performs no actions. The
 * caller learns the outcome only from the string request returns.
 */
package net.quarora.crm.data.entity.temporarysave;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.TemporarySaveModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除临时数据
 */

public class TemporaryListDeleteEntity extends BaseResponseEntity {
    public List<TemporarySaveModel> datas = new ArrayList<>();

    public String request(String cacheIds) {
        String responseStr = requestJson(cacheIds);
        return handleResponse(responseStr, new BaseResponseEntity.OnResponseListener() {
            @Override
            public void onSuccess(String info, BaseResponseEntity entity) {

            }

            @Override
            public void onError(int error_code, String error_string) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    protected String createArgs(Object... objects) {
        // The first argument is read as the cache id string. A call with no arguments, or with a
        // non-String first value, throws here.
        String cacheIds = (String) objects[0];
        JSONObject jo = new JSONObject();
        try {
            jo.put("CacheIds", cacheIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/dynamicentity/deletetemporarylist";
    }
}
