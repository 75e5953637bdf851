/*
 * Fetches one dynamic entity record's detail together with an embedded customer list, and parses
 * the response by hand rather than through the base class handler. request sends the entity id,
 * record id and power flag, then reads error_code. A failure code returns the server message,
 * session and out-of-date codes hand off to SystemLogicHelper and return the empty string, and any
 * other code is parsed as success. The first "detail" element becomes dynamicEntityBean, the raw
 * "data" object is kept in datajson, and each "custlist" element becomes a CustomizeListItem whose
 * values are moved onto style-specific display keys.
 */
package net.quarora.crm.data.entity.customer;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.util.SystemLogicHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户基础详情及客户列表
 */
public class CustBaseDetailEntity extends BaseResponseEntity {

    /**
     * Built from the first element of data.detail; keeps its previous value (null at first) when
     * that array is missing or empty.
     */
    public DynamicEntityBean dynamicEntityBean;
    public List<CustomizeListItem> custlist;
    /**
     * Text of the whole "data" object; stays the empty string when the response has no data
     * object.
     */
    public String datajson = "";

    /**
     * Values sent as NeedPower; the four-argument request uses NEEDPOWER.
     */
    public static final int NEEDPOWER = 1;
    public static final int NEEDNOPOWER = 0;


    public String request(int styleId, List<String> keysList, String entityId, String recid) {
        return request(styleId, keysList, entityId, recid, NEEDPOWER);
    }

    /**
     * Returns TAG_SUCCESS on success, the server's error_msg on a failure code, and the empty
     * string on an empty response, a session or out-of-date code, or any JSON error. The list
     * returned by getCustomizeListKeysByStyleId must hold at least keysList.size() entries,
     * because it is indexed by the same position j.
     */
    public String request(int styleId, List<String> keysList, String entityId, String recid, int needpower) {
        String json = requestJson(entityId, recid, needpower);
        String iserrorRet = "";
        try {
            if (TextUtils.isEmpty(json)) {
                return iserrorRet;
            } else {
                JSONObject jsonObject = new JSONObject(json);
                // getInt and getString throw JSONException when these keys are absent, which
                // reaches the catch and yields the empty string.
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
                    JSONArray detailArray = obj != null ? obj.optJSONArray("detail") : null;
                    JSONArray jsonArray = obj != null ? obj.optJSONArray("custlist") : null;
                    if (obj != null)
                        datajson = obj.toString();
                    if (detailArray == null || detailArray.length() == 0) {
                    } else {
                        dynamicEntityBean = new DynamicEntityBean(detailArray.getJSONObject(0));
                    }

                    // custlist gets a fresh list on every successful parse, so a missing or empty
                    // custlist array leaves it empty rather than null.
                    custlist = new ArrayList<>();
                    if(jsonArray == null || jsonArray.length() == 0){
                    }else{
                        // Display keys are matched to keysList by position: display key j receives
                        // the value of source field keysList.get(j).
                        List<String> customizeListKeysByStyleId = CustomizeListItem.getCustomizeListKeysByStyleId(styleId, keysList.size());

                        for(int i=0; i < jsonArray.length(); i++){
                            JSONObject custJson = (JSONObject) jsonArray.get(i);
                            DynamicEntityBean bean = new DynamicEntityBean(custJson);
                            CustomizeListItem item = new CustomizeListItem();
                            Map<String, String> map = new LinkedHashMap<>();
                            for(int j =0; j < keysList.size(); j++){
                                // Example: with keysList [owner] and a record holding owner="42"
                                // and owner_name="East team", the slot first gets "42" and is then
                                // overwritten with "East team", so a non-null "_name" companion
                                // always wins.
                                map.put(customizeListKeysByStyleId.get(j), (String) bean.getBeanMap().get(keysList.get(j)));
                                if(bean.getBeanMap().get(keysList.get(j) + "_name") != null){
                                    map.put(customizeListKeysByStyleId.get(j), (String) bean.getBeanMap().get(keysList.get(j) + "_name"));
                                }
                            }
                            // recid and recmanager are copied outside the keysList mapping, so
                            // every item carries its id and manager whatever the style.
                            item.setItemId((String) bean.getBeanMap().get("recid"));
                            item.setValue("recmanager", (String) bean.getBeanMap().get("recmanager"));
                            item.setValue(map);
                            custlist.add(item);
                        }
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
        // Read by position, in the order request passes them to requestJson: entity id, record id,
        // then the int power flag, which is unboxed from an Integer.
        String entityId = (String) args[0];
        String recid = (String) args[1];
        int needpower = (int) args[2];
        JSONObject obj = new JSONObject();
        try {
            obj.put("EntityId", entityId);
            obj.put("RecId", recid);
            obj.put("NeedPower", needpower);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
