/*
 * Fetches details for several records of one entity in a single request, with the record ids sent
 * as one string. On success the data array becomes a list of DynamicEntityBean that replaces the
 * previous contents. Failure codes return the server message; session and out-of-date codes hand
 * off to SystemLogicHelper and return the empty string.
 */
package net.quarora.crm.data.entity.customize;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.util.SystemLogicHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义动态item详情列表
 */
public class CustomizeDynamicDetailListEntity extends BaseResponseEntity {

    /**
     * Cleared and refilled on each success; untouched when the call returns early with an error.
     */
    public List<DynamicEntityBean> dynamicEntityBeanList = new ArrayList<>();

    public static final int NEEDPOWER = 1;
    public static final int NEEDNOPOWER = 0;


    public String request(String entityid, String recids) {
        return request(entityid, recids, NEEDPOWER);
    }

    /**
     * Returns TAG_SUCCESS on success, including when data is empty, the error message on a failure
     * code, and the empty string on an empty response, a handled code or a JSON error.
     */
    public String request(String entityid, String recids, int needpower) {
        String json = requestJson(entityid, recids, needpower);
        String iserrorRet = "";
        try {
            if (TextUtils.isEmpty(json)) {
                return iserrorRet;
            } else {
                JSONObject jsonObject = new JSONObject(json);
                int code = jsonObject.getInt("error_code");
                String msg = jsonObject.getString("error_msg");
                if (code == Code_Fail) {
                    return msg;
                } else if (code == Code_Session) {
                    new SystemLogicHelper().runReLogin();
                    return iserrorRet;
                } else if (code == Code_OutOfDate) {
                    new SystemLogicHelper().runOutOfDate();
                    return iserrorRet;
                } else {

                    // Cleared before the data array is checked, so a success with no data leaves
                    // the list empty rather than holding earlier results.
                    dynamicEntityBeanList.clear();
                    JSONArray dataArr = jsonObject.optJSONArray("data");
                    if(dataArr == null || dataArr.length() == 0){
                        return BaseResponseEntity.TAG_SUCCESS;
                    }

                    for(int i=0;i<dataArr.length();i++){
                        // Beans are added in response order, one per array element.
                        dynamicEntityBeanList.add(new DynamicEntityBean(dataArr.optJSONObject(i)));
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return iserrorRet;
        }

        return BaseResponseEntity.TAG_SUCCESS;
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/dynamicentity/detailList";
    }

    @Override
    protected String createArgs(Object... args) {
        String EntityId = (String) args[0];
        String RecIds = (String) args[1];
        int NeedPower = (int) args[2];

        JSONObject obj = new JSONObject();
        try {
            obj.put("EntityId", EntityId);
            // Sent as a single string, not as a JSON array.
            obj.put("RecIds",RecIds);
            obj.put("NeedPower", NeedPower);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
