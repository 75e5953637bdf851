/*
 * Builds the body for deleting one contract payment record. createArgs puts the first value, cast
 * to String, under paymentid, and makeUrl returns the fixed delete-payment endpoint. The class is
 * marked @Deprecated.
 */
package net.quarora.crm.data.entity.contract;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CustomizePaymentRecordDelectEntity extends BaseResponseEntity {

    @Override
    protected String createArgs(Object... values) {
        String paymentid = (String) values[0];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("paymentid", paymentid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://app-server.example:701/api/contract/deletepayment";
    }
}
