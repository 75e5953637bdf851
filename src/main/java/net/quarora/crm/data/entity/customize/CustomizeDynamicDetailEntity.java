/*
 * Fetches one dynamic entity record's detail and parses the response by hand. A failure code
 * returns the server message, session and out-of-date codes hand off to SystemLogicHelper and
 * return the empty string, and any other code counts as success. The detail may arrive either as
 * an array, whose first element is used, or as a single object. Either form becomes
 * dynamicEntityBean, and the data object's text is kept in datajson.
 */
package net.quarora.crm.data.entity.customize;

import android.text.TextUtils;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.util.SystemLogicHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义动态item详情
 */
public class CustomizeDynamicDetailEntity extends BaseResponseEntity {

    /**
     * Keeps its previous value when the response has no usable detail.
     */
    public DynamicEntityBean dynamicEntityBean;
    /**
     * Stays empty unless the response has a data object.
     */
    public String datajson = "";

    public static final int NEEDPOWER = 1;
    public static final int NEEDNOPOWER = 0;


    public String request(String entityid, String recid) {
        return request(entityid, recid, NEEDPOWER);
    }

    /**
     * Returns TAG_SUCCESS, the server's error message, or the empty string on an empty response, a
     * session or out-of-date code, or a JSON error.
     */
    public String request(String entityid, String recid, int needpower) {
        String json = requestJson(entityid, recid, needpower);
        String iserrorRet = "";
        try {
            if (TextUtils.isEmpty(json)) {
                return iserrorRet;
            } else {
                JSONObject jsonObject = new JSONObject(json);
                // A missing error_code or error_msg throws JSONException and ends in the
                // empty-string return.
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
                    JSONObject obj = jsonObject.optJSONObject("data");
                    if (obj != null) {
                        JSONArray detailArray = obj.optJSONArray("detail");
                        // optJSONArray returns null when detail is an object, so this branch also
                        // covers the single-object form. An empty array also falls through to
                        // optJSONObject, which then returns null and leaves the bean unchanged.
                        if (detailArray == null || detailArray.length() == 0) {
                            JSONObject customObject = obj.optJSONObject("detail");
                            if (customObject != null) {
                                dynamicEntityBean = new DynamicEntityBean(customObject);
                            }
                        } else {
                            dynamicEntityBean = new DynamicEntityBean(detailArray.getJSONObject(0));
                        }
                        // Set even when no detail was found, as long as a data object exists.
                        datajson = obj.toString();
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
        return "http://crm.example:701/api/dynamicentity/detail";
    }

    @Override
    protected String createArgs(Object... args) {
        String EntityId = (String) args[0];
        String RecId = (String) args[1];
        int NeedPower = (int) args[2];

        JSONObject obj = new JSONObject();
        try {
            obj.put("EntityId", EntityId);
            obj.put("RecId", RecId);
            obj.put("NeedPower", NeedPower);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
