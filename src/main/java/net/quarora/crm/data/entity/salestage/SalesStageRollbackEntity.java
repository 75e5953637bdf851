/*
 * Asks the server whether a record may move back to an earlier sales stage. createArgs takes three
 * Strings in this order: record id, type id and target stage id. request sends them through
 * requestJson and returns what handleResponse makes of the reply; its callbacks do no work.
 */
package net.quarora.crm.data.entity.salestage;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断是否允许回退
 *
 *
 */
public class SalesStageRollbackEntity extends BaseResponseEntity {
    @Override
    protected String createArgs(Object... params) {
        String recid = (String)params[0];
        String typeid = (String)params[1];
        String salesStageId = (String)params[2];
        JSONObject json =new JSONObject();
        try {
            json.put("recid",recid);
            json.put("typeid",typeid);
            // A single SalesStageId is sent here, where the push check sends a SalesStageIds
            // string.
            json.put("SalesStageId",salesStageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String request(Object... params) {
        return handleResponse(requestJson(params), new OnResponseListener<SalesStageRollbackEntity>() {
            @Override
            public void onSuccess(String responseCode, SalesStageRollbackEntity entity) {


            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onError(int responseCode, String errMsgStr) {

            }
        });

    }


    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/salesstage/checkallowreturnsalesstage";
    }
}
