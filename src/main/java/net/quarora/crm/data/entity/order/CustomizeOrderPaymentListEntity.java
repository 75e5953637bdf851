/*
 * Fetches one page of payment-plan records for an order, together with the contract name and
 * amount totals, and parses the server's reply itself instead of using a shared response handler.
 * request passes entity id, record id and page index to requestJson, and createArgs casts its
 * arguments back in that same order to build the JSON body. The parsed result is left in data, and
 * the returned string tells the caller which outcome occurred.
 */
package net.quarora.crm.data.entity.order;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.util.SystemLogicHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeOrderPaymentListEntity extends BaseResponseEntity {
    /**
     * A new TempData is assigned here only once the status checks pass and before any parsing. If
     * a later key is missing, the object can be left partly filled.
     */
    public TempData data;

    public class TempData {
        public String contractname;
        public int totalmoney;
        public int unpaymentmony;
        public List<DynamicEntityBean> pagedata;
    }

    @Override
    protected String createArgs(Object... args) {
        String entityId = (String) args[0];
        String relId = (String) args[1];
        int pageIndex = (Integer) args[2];

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("entityid", entityId);
            jsonObject.put("recid", relId);
            jsonObject.put("pageindex", pageIndex);
            // Page size is fixed at 20 whatever the caller wants.
            jsonObject.put("pagesize", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Returns TAG_SUCCESS only after data is filled. A server failure returns its error_msg, and a
     * null response returns the localized connection-failure text. Session expiry and out-of-date
     * status return an empty string after starting re-login or the out-of-date flow. Any
     * JSONException, including a missing data, plandata or info key, also returns an empty string.
     */
    public String request(String entityId, String relId, int pageIndex) {
        String responseStr = requestJson(entityId, relId, pageIndex);
        try {
            if (responseStr == null) {
                return CrmAppContext.getContext().getString(R.string.alert_failedconnectserver);
            } else {
                JSONObject jsonObject = new JSONObject(responseStr);
                error_code = jsonObject.getInt("error_code");
                error_msg = jsonObject.getString("error_msg");

                if (error_code == BaseResponseEntity.Code_Fail) {
                    return error_msg;
                } else if (error_code == Code_Session) {
                    new SystemLogicHelper().runReLogin();
                    return "";
                } else if (error_code == Code_OutOfDate) {
                    new SystemLogicHelper().runOutOfDate();
                    return "";
                }

                JSONObject dataJson = jsonObject.getJSONObject("data");
                JSONArray plandata = dataJson.getJSONArray("plandata");
                JSONArray infodata = dataJson.getJSONArray("info");

                data = new TempData();
                if (infodata != null && infodata.length() >= 1) {
                    JSONObject jsonObj = infodata.getJSONObject(0);
                    data.contractname = jsonObj.getString("recname");
                    // getInt truncates a decimal amount, so 1234.56 from the server is stored as
                    // 1234.
                    data.totalmoney = jsonObj.getInt("aggregateamount");
                    data.unpaymentmony = jsonObj.getInt("notbackmoney");
                }

                data.pagedata = new ArrayList<DynamicEntityBean>();
                if (plandata != null && plandata.length() != 0) {
                    for (int i = 0; i < plandata.length(); i++) {
                        JSONObject obj = (JSONObject) plandata.get(i);
                        data.pagedata.add(new DynamicEntityBean(obj));
                    }
                }
                return BaseResponseEntity.TAG_SUCCESS;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/order/queryorderpayment";
    }

}
