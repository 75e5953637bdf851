/*
 * Requests the sales stage steps for one sales stage type. createArgs wraps the type id in a JSON
 * body for the querysalesstage address from makeUrl. request returns the raw result of requestJson
 * and does not pass it through handleResponse.
 */
package net.quarora.crm.data.entity.salestage;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.SalesStageStepData;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 获取销售阶段步骤
 *
 */
public class SalesStageListEntity extends BaseResponseEntity {
    public StageTempData data;

    @Override
    protected String createArgs(Object... params) {
        // params[0] must be a String. Another type throws ClassCastException, and an empty params
        // array throws ArrayIndexOutOfBoundsException.
        String salesStageTypeId = (String)params[0];
        JSONObject json =new JSONObject();
        try {
            json.put("SalesstageTypeId",salesStageTypeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String request(Object... params) {
        return requestJson(params);

    }

    public class StageTempData{
        public int highsetting;
        public List<SalesStageStepData> salesstage;

        public List<SalesStageStepData> getSalesstage() {
            return salesstage;
        }
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/salesstage/querysalesstage";
    }
}
