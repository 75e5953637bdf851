/*
 * Asks the server whether a record may be pushed on to the given sales stages. createArgs expects
 * four String parameters in this order: record id, type id, related record id and stage ids.
 * request builds the body through requestJson and hands the reply to handleResponse. All of its
 * listener callbacks are empty, so only the returned string carries the outcome.
 */
package net.quarora.crm.data.entity.salestage;

import android.text.TextUtils;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断是否允许推进
 *
 *
 */
public class SalesStagePushEntity extends BaseResponseEntity {

    @Override
    protected String createArgs(Object... params) {
        String recid = (String)params[0];
        String typeId = (String)params[1];
        String relRecid = (String)params[2];
        String salesStageIds = (String)params[3];
        JSONObject json =new JSONObject();
        try {
            json.put("recid",recid);
            json.put("typeid",typeId);
            // A null or empty related record id is sent as an empty string, so relrecid is always
            // in the body. JSONObject.put with a null value would remove the key instead.
            if (TextUtils.isEmpty(relRecid)){
                json.put("relrecid","");
            }else {
                json.put("relrecid",relRecid);
            }
            json.put("SalesStageIds",salesStageIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String request(Object... params) {
        return handleResponse(requestJson(params), new OnResponseListener<SalesStagePushEntity>() {
            @Override
            public void onSuccess(String responseCode, SalesStagePushEntity entity) {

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
        return "http://crm.example:701/api/salesstage/checkallowpushsalesstage";
    }
}
