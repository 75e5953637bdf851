/*
 * Fetches the detail of one dynamic by dynamicid. On success it returns the JSON text of the data
 * object; otherwise it returns an error message. request reads error_code itself, and a session or
 * out-of-date code also starts the matching SystemLogicHelper flow.
 */
package net.quarora.crm.data.entity.customize;

import android.text.TextUtils;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.util.SystemLogicHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取动态详情
 */
public class CustomizeDynamicItemDetailEntity extends BaseResponseEntity {
    @Override
    protected String createArgs(Object... params) {
        // params[0] must be the dynamic id String, the only argument read.
        String dynamicid = (String) params[0];
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("dynamicid", dynamicid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reqData.toString();
    }

    public String request(Object... params) {
        boolean isSuccess = false;
        String response = requestJson(params);
        String data = "";
        String error_msg = "";
        try {
            JSONObject json = new JSONObject(response);
            int error_code = json.getInt("error_code");
            // Only error_code 0 counts as success; every other code leads to the message branch
            // below.
            if (error_code == 0) {
                isSuccess = true;
            } else if (error_code == Code_Session) {
                new SystemLogicHelper().runReLogin();
            } else if (error_code == Code_OutOfDate) {
                new SystemLogicHelper().runOutOfDate();
            }
            // error_msg is read before data, so a failure response without data still keeps its
            // message.
            error_msg = json.optString("error_msg");
            // If error_code was 0 but data is missing, the call throws here and request returns
            // "".
            data = json.getJSONObject("data").toString();
        }catch (JSONException e) {
            e.printStackTrace();
        }

        if (isSuccess) {
            return data;
        } else {
            // Returns the server message, or a fixed fallback text when that message is empty or
            // could not be read.
            return TextUtils.isEmpty(error_msg) ? "数据请求失败，检查网络！" : error_msg;
        }
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/dynamic/getdynamicdetail";
    }
}
