/*
 * Loads one page of records related to a record and turns each into a CustomizeListItem whose
 * display values are keyed by layout slot. request parses the reply itself rather than through
 * handleResponse. It maps error codes to a message, to re-login or to out-of-date handling. Then,
 * for each record, it pairs the caller's field names with the slot keys that
 * getCustomizeListKeysByStyleId gives for the label style. Each successfully parsed reply replaces
 * the contents of data.
 */
package net.quarora.crm.data.entity.customize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.util.SystemLogicHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeRelateEntityListEntity extends BaseResponseEntity {
    /**
     * Created once and cleared on each parsed reply, so callers that page through results must
     * keep their own copy of earlier pages.
     */
    public List<CustomizeListItem> data = new ArrayList<CustomizeListItem>();

    @Override
    protected String createArgs(Object... args) {
        String relid = (String) args[0];//关联id
        String recid = (String) args[1];//记录id
        String relentityid = (String) args[2];//关联实体id
        String keyword = (String) args[3];//关键字
        int pageindex = (Integer) args[4];//页数
        JSONObject jsonInputObject = new JSONObject();
        try {
            jsonInputObject.put("recid", recid);
            jsonInputObject.put("relid", relid);
            jsonInputObject.put("relentityid", relentityid);
            jsonInputObject.put("keyword", keyword);
            jsonInputObject.put("ViewType", 1);
            jsonInputObject.put("PageIndex", pageindex);
            jsonInputObject.put("PageSize", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInputObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://backend.example:701/api/dynamicentity/reltablist";
    }

    public String request(int labelstyle,List<String> fieldnames,String relid,String recid,String relentityid,String keyword,int pageindex) {
        String json = requestJson(relid, recid, relentityid, keyword, pageindex);
        try {
            // A null reply is taken as a failed connection, and the localized alert text is
            // returned in place of a status.
            if (json == null) {
                return CrmAppContext.getContext().getString(R.string.alert_failedconnectserver);
            }
            final JSONObject jsonObject = new JSONObject(json);
            // error_code and error_msg are inherited fields, so they stay readable after the call.
            // A missing key throws JSONException and the method returns "".
            error_code = jsonObject.getInt("error_code");
            error_msg = jsonObject.getString("error_msg");
            // The session and out-of-date codes hand off to SystemLogicHelper and return "", which
            // carries no message to show.
            if (error_code == Code_Fail) {
                return error_msg;
            } else if (error_code == Code_Session) {
                new SystemLogicHelper().runReLogin();
                return "";
            } else if (error_code == Code_OutOfDate) {
                new SystemLogicHelper().runOutOfDate();
                return "";
            }
            final JSONObject dataObject = jsonObject.getJSONObject("data");
            final JSONArray jsonArray = dataObject.getJSONArray("pagedata");
            // Clearing happens after the error checks, so an error reply leaves the previous list
            // intact; a JSONException later in the loop leaves the list partly filled.
            data.clear();
            if (jsonArray == null|| jsonArray.length() == 0) return BaseResponseEntity.TAG_SUCCESS;
            // The key list must hold at least as many entries as fieldnames, since both are
            // indexed by the same j.
            List<String> keyList = CustomizeListItem.getCustomizeListKeysByStyleId(labelstyle, fieldnames.size());
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject object = (JSONObject) jsonArray.get(i);
                final DynamicEntityBean entityBean = new DynamicEntityBean(object);
                // 全部为String
                CustomizeListItem customizeListItem = new CustomizeListItem();
                final Map<String,String> subItemMap = new LinkedHashMap<String, String>();
                for(int j=0;j<fieldnames.size();j++) {
                    // For fieldnames ["owner"] and a record {"owner":"u7","owner_name":"Sales"},
                    // the slot key first gets "u7" and is then overwritten with "Sales". The
                    // LinkedHashMap keeps slots in fieldnames order.
                    subItemMap.put(keyList.get(j), (String) entityBean.getBeanMap().get(fieldnames.get(j)));

                    // 兼容混合类型的字段，取得key_name值
                    if(entityBean.getBeanMap().get(fieldnames.get(j)+"_name")!=null){
                        subItemMap.put(keyList.get(j),(String) entityBean.getBeanMap().get(fieldnames.get(j)+"_name"));
                    }
                }
                // recid and recmanager are read separately from the display slots, so they are set
                // even when fieldnames does not list them.
                customizeListItem.setItemId((String) entityBean.getBeanMap().get("recid"));//设置id

                customizeListItem.setValue("recmanager",(String) entityBean.getBeanMap().get("recmanager"));

                customizeListItem.setValue(subItemMap);//设置显示值

                data.add(customizeListItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return BaseResponseEntity.TAG_SUCCESS;
    }
}
