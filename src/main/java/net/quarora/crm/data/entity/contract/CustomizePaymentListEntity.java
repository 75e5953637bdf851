/*
 * Fetches one page of a contract's payments and payment plans and turns the reply into a TempData
 * held in the data field. createArgs sends the contract id with a page index and a fixed page
 * size. request checks the server's error code before it parses anything. The returned string
 * tells the caller what happened: TAG_SUCCESS means data is ready, an empty string means a
 * re-login or expiry flow was started or the JSON could not be read, and any other text is a
 * message to show.
 */
package net.quarora.crm.data.entity.contract;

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

/**
 * 合同回款计划的获取
 */
public class CustomizePaymentListEntity extends BaseResponseEntity {
    /**
     * Replaced only after the error checks pass, so on a failed call it still holds the result of
     * an earlier call.
     */
    public TempData data;
    public String request(String contractid, int pageindex) {
        String response = requestJson(contractid, pageindex);
        try {
            if (response == null) {
                //服务器未返回数据，或者请求异常，网络断开等
                return CrmAppContext.getContext().getString(R.string.alert_failedconnectserver);
            }
            JSONObject topObj = new JSONObject(response);
            // error_code and error_msg are inherited fields; both keys must be present, or the
            // JSONException path returns an empty string.
            error_code = topObj.getInt("error_code");
            error_msg = topObj.getString("error_msg");
            if (error_code == Code_Fail) {
                //数据不对时的情况，异常时
                return error_msg;
            } else if (error_code == Code_Session) {
                new SystemLogicHelper().runReLogin();
                return "";
            } else if (error_code == Code_OutOfDate) {
                new SystemLogicHelper().runOutOfDate();
                return "";
            }
            JSONObject dataJsonObject = topObj.getJSONObject("data");
            JSONArray pagedataJsonArray = dataJsonObject.getJSONArray("pagedata");
            // Assigned before its fields are read, so a missing key below leaves data as a partly
            // filled object.
            data = new TempData();
            data.parentid = dataJsonObject.getString("parentid");
            data.refundtype = dataJsonObject.getString("refundtype");
            data.totalmoney = dataJsonObject.getString("totalmoney");
            data.unpaymentmony = dataJsonObject.getString("unpaymentmony");
            data.paymentsentity = dataJsonObject.getString("paymentsentity");
            data.paymentsentityname = dataJsonObject.getString("paymentsentityname");
            data.planentitename = dataJsonObject.getString("planentitename");
            data.planentity = dataJsonObject.getString("planentity");

            data.pagedata = new ArrayList<DynamicEntityBean>();
            if (pagedataJsonArray != null && pagedataJsonArray.length() != 0 ) {
                //有数据
                for (int i = 0; i < pagedataJsonArray.length(); i++) {
                    // Each element must be a JSON object; any other value throws
                    // ClassCastException, which the catch below does not handle, so it leaves
                    // request.
                    JSONObject obj = (JSONObject) pagedataJsonArray.get(i);
                    data.pagedata.add(new DynamicEntityBean(obj));

                }
                response = BaseResponseEntity.TAG_SUCCESS;
            } else {
                //无数据
                response = BaseResponseEntity.TAG_SUCCESS;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            response = "";
        }
        return response;
    }

    @Override
    protected String createArgs(Object... values) {
        String contractid = (String) values[0];
        int pageindex = (Integer) values[1];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("parentid", contractid);
            jsonObject.put("PageIndex", pageindex);
            // Page size is fixed at 20 rows per request.
            jsonObject.put("PageSize", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://app-server.example:701/api/contract/paymentsandplan";
    }

    public class TempData {
        public String parentid;
        public String refundtype;
        public String totalmoney;
        public String unpaymentmony;
        public String paymentsentity;
        public String paymentsentityname;
        public String planentitename;
        public String planentity;
        public List<DynamicEntityBean> pagedata;
    }

}
