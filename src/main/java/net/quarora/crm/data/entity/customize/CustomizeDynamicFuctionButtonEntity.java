/*
 * Loads the function buttons for one or more records of an entity and appends each button to
 * functionBtnModels. request checks error_code itself instead of using a shared handler. Session
 * and out-of-date codes trigger the matching SystemLogicHelper flow. It returns TAG_SUCCESS, the
 * server's error message on failure, or "" for an empty response, session or out-of-date codes,
 * and parse errors.
 */
package net.quarora.crm.data.entity.customize;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.CustomizeFunctionButtonModel;
import net.quarora.crm.util.SystemLogicHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务实体详细页面的权限按钮与特殊按钮
 */

public class CustomizeDynamicFuctionButtonEntity extends BaseResponseEntity {

    /**
     * All record ids are sent together in one RecIds array. functionBtnModels is not cleared here,
     * so repeated calls on the same instance accumulate buttons.
     */
    public String request(String entityId,  String[] recId) {
        String responseJson = requestJson(entityId, recId);
        try {
            if (TextUtils.isEmpty(responseJson)) {
                return "";
            }
            JSONObject json = new JSONObject(responseJson);
            // Both error_code and error_msg are required; if either is missing, the call throws
            // and returns "".
            int errorCode = json.getInt("error_code");
            String errorMsg = json.getString("error_msg");
            // Any code other than the fail, session and out-of-date codes, including success,
            // falls through to parsing.
            if (errorCode == Code_Fail) {
                return errorMsg;
            } else if (errorCode == Code_Session) {
                new SystemLogicHelper().runReLogin();
                return "";
            } else if (errorCode == Code_OutOfDate) {
                new SystemLogicHelper().runOutOfDate();
                return "";
            }
            // A missing data array throws and yields "", even when error_code showed success.
            JSONArray buttonArr = json.getJSONArray("data");

            if (buttonArr != null && buttonArr.length() > 0) {
                for (int i = 0; i < buttonArr.length(); i++) {
                    CustomizeFunctionButtonModel functionButtonModel = new CustomizeFunctionButtonModel();
                    JSONObject btnInfo = buttonArr.getJSONObject(i);
                    // name, buttoncode, icon and routepath are required, and a missing one throws.
                    // isrefreshpage defaults to 0.
                    functionButtonModel.setName(btnInfo.getString("name"));
                    functionButtonModel.setButtoncode(btnInfo.getString("buttoncode"));
                    functionButtonModel.setIconUrl(btnInfo.getString("icon"));
                    functionButtonModel.setRoutepath(btnInfo.getString("routepath"));
                    functionButtonModel.setIsrefreshpage(btnInfo.optInt("isrefreshpage",0));
                    // extradata is optional. When present, it becomes a string map, and its type
                    // value becomes the function type ("" when absent).
                    JSONObject extradata = btnInfo.optJSONObject("extradata");
                    if (extradata != null) {
                        Iterator<String> keys = extradata.keys();
                        Map<String,String > dataMap = new HashMap<>();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Every value is converted with toString. A JSON null value therefore
                            // becomes the text "null".
                            dataMap.put(key,extradata.get(key).toString());
                        }
                        functionButtonModel.setExtradata(dataMap);
                        functionButtonModel.setFunctionType(extradata.optString("type"));
                    }
                    // Buttons are appended in response order. A JSONException part way through
                    // keeps the buttons already added.
                    functionBtnModels.add(functionButtonModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return BaseResponseEntity.TAG_SUCCESS;
    }

    @Override
    protected String createArgs(Object... params) {
        String entityId = (String) params[0];
        String[] recId = (String[]) params[1];
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("entityid", entityId);
            JSONArray recIdarr = new JSONArray();
            // recId must be non-null. Its ids go into RecIds in the given order.
            for (String recid: recId) {
                recIdarr.put(recid);
            }
            requestJson.put("RecIds", recIdarr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestJson.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/dynamicentity/functionbutton";
    }

    /**
     * Filled by request and kept across calls.
     */
    public List<CustomizeFunctionButtonModel> functionBtnModels = new ArrayList<>();
}
