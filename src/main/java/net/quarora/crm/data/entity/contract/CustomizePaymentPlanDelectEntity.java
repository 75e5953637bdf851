/*
 * Builds the body for deleting one contract payment plan. createArgs wraps the plan id, read as
 * the first value and cast to String, in a JSON object under PlanId, and makeUrl gives the fixed
 * delete-plan endpoint.
 */
package net.quarora.crm.data.entity.contract;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizePaymentPlanDelectEntity extends BaseResponseEntity {

    @Override
    protected String createArgs(Object... values) {
        String planid = (String) values[0];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("PlanId", planid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://app-server.example:701/api/contract/deleteplan";
    }
}
