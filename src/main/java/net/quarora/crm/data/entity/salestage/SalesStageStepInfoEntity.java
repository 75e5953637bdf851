/*
 * Queries what content is attached to one sales stage step of a record. createArgs takes three
 * Strings in this order: stage type id, record id and stage id. request returns the raw result of
 * requestJson without handleResponse.
 */
package net.quarora.crm.data.entity.salestage;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 获取销售阶段步骤下拼接的哪些内容
 *
 */
public class SalesStageStepInfoEntity extends BaseResponseEntity {


    @Override
    protected String createArgs(Object... params) {
        String salesStageTypeId = (String) params[0];
        String recid = (String) params[1];
        String salesStageId = (String) params[2];
        JSONObject json= new JSONObject();
        try {
            json.put("SalesStageTypeId",salesStageTypeId);
            json.put("recid",recid);
            json.put("SalesStageId",salesStageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    public String request(Object... params) {
        return requestJson(params);
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/salesstage/querysalesstagestepinfo";
    }
}
