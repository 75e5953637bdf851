/*
 * Fetches a page of rows for a dynamic entity list and turns each JSON row into a
 * CustomizeListItem in datalist. The four public request variants differ only in page size (20 or
 * Integer.MAX_VALUE) and in the IsAdvanceQuery flag (1 or 0). Each of them passes its arguments to
 * one of two request overloads. Both overloads send the body that createArgs builds and parse
 * data.pagedata in their success callback. The style-aware overload stores values under style slot
 * keys, while the plain overload keeps the server field names.
 */
package net.quarora.crm.data.entity.customize;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeDynamicEntityListEntity extends BaseResponseEntity {
    /**
     * Holds the rows of the most recent successful parse only. It is cleared before each refill,
     * so callers that need earlier pages must copy it first.
     */
    public List<CustomizeListItem> datalist = new ArrayList<CustomizeListItem>();
    /**
     * Values for the needPower argument, which createArgs sends unchanged as NeedPower.
     */
    public static final int NEEDPOWER = 1;
    public static final int  NEEDNOPOWER = 0;
    /**
     * Runs an advanced query (IsAdvanceQuery 1) with a fixed page of 20 rows and the style-aware
     * key mapping.
     */
    public String requestAdvance(final int styleid, final List<String> keylist, final String entityId, final String menuId,  int pageindex, final Map<String, String> searchData, String searchOrder, Map<String, ?> extradata, int needPower) {
        return request(styleid,keylist,entityId,menuId,pageindex,searchData,searchOrder,1,extradata,20, needPower);
    }

    /**
     * 复杂查询列表一页加载完毕
     * @param needPower 是否需要查询权限
     */
    public String requestAdvanceInOnePage(final int styleid, final List<String> keylist, final String entityId, final String menuId,  int pageindex, final Map<String, String> searchData, String searchOrder, Map<String, String> extradata,int needPower) {
        // Uses a page size of Integer.MAX_VALUE so the whole advanced result arrives as one page
        // at the given pageindex.
        return request(styleid,keylist,entityId,menuId,pageindex,searchData,searchOrder,1,extradata,Integer.MAX_VALUE,needPower);
    }
    /**
     * 一次性将所以分类数据全部加载
     */
    public String requestInOnePage(final List<String> keylist, final String entityId, final String menuId, int pageindex, Map<String, String> searchData, String searchOrder, Map<String, String> extradata,int needPower) {
        // Uses the plain parser with no style id, so each item's keys are the server field names
        // from keylist.
        return request(keylist,entityId,menuId,pageindex,searchData,searchOrder,0,extradata,Integer.MAX_VALUE,needPower);
    }

    /**
     * Runs a normal query (IsAdvanceQuery 0) with 20 rows per page and the style-aware key
     * mapping.
     */
    public String requestNormal(final int styleid, final List<String> keylist, final String entityId, final String menuId, int pageindex, Map<String, String> searchData, String searchOrder, Map<String, ?> extradata,int needPower) {
        return request(styleid,keylist,entityId,menuId,pageindex,searchData,searchOrder,0,extradata,20, needPower);

    }

    /**
     * Stores the m-th field of keylist under the m-th style key for styleid. On a successful parse
     * it returns TAG_SUCCESS. On JSONException it returns the localized parse-failure text.
     * Otherwise it returns what handleResponseWithCheckVersion yields.
     */
    public String request(final int styleid, final List<String> keylist, final String entityId, final String menuId, int pageindex, Map<String, String> searchData, String searchOrder, int isadvancequery, Map<String, ?> extradata,int pageSize,int needPower) {
        // The arguments appear in the same order that createArgs reads params[0] to params[8].
        String responseJson = requestJson(entityId, menuId, pageindex, searchData, searchOrder, isadvancequery, extradata, pageSize,needPower);
        // The onError and onTimeout callbacks do nothing, so datalist is left unchanged in those
        // cases.
        return handleResponseWithCheckVersion(responseJson, new OnResponseCheckVersionListener<CustomizeDynamicEntityListEntity>() {
            @Override
            public void onError(int error_code, String error_msg) {

            }

            @Override
            public void onTimeout() {

            }

            @Override
            public String onSuccess(String responseJson, CustomizeDynamicEntityListEntity entity) {
                //获取动态列表数据
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseJson);
                    // If the data or pagedata key is missing, the call throws and goes to the
                    // catch before datalist is cleared.
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("pagedata");
                    // Clearing happens only after pagedata is found, so a malformed response keeps
                    // the previous rows.
                    datalist.clear();
                    // An empty page counts as success and leaves datalist empty.
                    if (jsonArray == null || jsonArray.length() == 0)
                        return BaseResponseEntity.TAG_SUCCESS;
                    JSONObject j;
                    DynamicEntityBean bean;
                    CustomizeListItem customizeListItem;
                    Map<String, String> key2value;
                    // Computed once per response and indexed in step with keylist. It must have at
                    // least keylist.size() entries, or get(m) throws IndexOutOfBoundsException.
                    List<String> keystylelist = CustomizeListItem.getCustomizeListKeysByStyleId(styleid,keylist.size());
                    for(int i = 0; i < jsonArray.length(); i++) {
                        // Every pagedata element must be a JSON object for this cast to succeed.
                        j = (JSONObject) jsonArray.get(i);
                        bean = new DynamicEntityBean(j);
                        customizeListItem = new CustomizeListItem();
                        // The LinkedHashMap keeps the slot order the same as the keylist order.
                        key2value = new LinkedHashMap<String, String>();
                        for (int m = 0; m < keylist.size(); m++) {
                            // The raw value is written first, and the cast requires it to be a
                            // String or null. For example, keylist [custname, status] with style
                            // keys [k1, k2] stores custname's value under k1.
                            key2value.put(keystylelist.get(m), (String) bean.getBeanMap().get(keylist.get(m)));

                            //处理rb、ro字段的名称问题
                            if(bean.getBeanMap().get(keylist.get(m)+"_name")!=null&&!bean.getBeanMap().get(keylist.get(m)+"_name").equals("")){
                                key2value.put(keystylelist.get(m), (String) bean.getBeanMap().get(keylist.get(m)+"_name"));
                            }else{
                                //处理某些rb字段没有树编码的问题
                                if(keylist.get(m).equals("maintenancecode")){
                                    com.alibaba.fastjson.JSONObject codeJson = JSON.parseObject((String) bean.getBeanMap().get(keylist.get(m)));
                                    if (codeJson != null) {
                                        // getString gives null when name is absent, and that null
                                        // then overwrites the raw value.
                                        key2value.put(keystylelist.get(m), codeJson.getString("name"));
                                    }
                                }
                            }
                        }
                        // The item id is taken from recid, not from any keylist field.
                        customizeListItem.setItemId((String) bean.getBeanMap().get("recid"));
                        customizeListItem.setValue(key2value);
                        // Only this overload adds recmanager, under its own key, after the mapped
                        // fields.
                        customizeListItem.setValue("recmanager",(String) bean.getBeanMap().get("recmanager"));//设置recmanager
                        datalist.add(customizeListItem);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    return CrmAppContext.getContext().getString(R.string.alert_parsedatafailed);
                }

                return BaseResponseEntity.TAG_SUCCESS;
            }
        });
    }

    /**
     * This overload is used by requestInOnePage. Values are stored under the keylist field names
     * themselves, with no style mapping.
     */
    public String request( final List<String> keylist, final String entityId, final String menuId,int pageindex,Map<String, String> searchData,String searchOrder,int isadvancequery, Map<String, String> extradata,int pageSize,int needPower) {
        String responseJson = requestJson(entityId, menuId, pageindex, searchData, searchOrder, isadvancequery, extradata, pageSize,needPower);
        return handleResponseWithCheckVersion(responseJson, new OnResponseCheckVersionListener<CustomizeDynamicEntityListEntity>() {
            @Override
            public void onError(int error_code, String error_msg) {

            }

            @Override
            public void onTimeout() {

            }

            @Override
            public String onSuccess(String responseJson, CustomizeDynamicEntityListEntity entity) {
                //获取动态列表数据
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseJson);
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("pagedata");
                    datalist.clear();
                    if (jsonArray == null || jsonArray.length() == 0) {
                        return BaseResponseEntity.TAG_SUCCESS;
                    }
                    JSONObject j;
                    DynamicEntityBean bean;
                    CustomizeListItem customizeListItem;
                    Map<String, String> key2value;
                    for(int i = 0; i < jsonArray.length(); i++)
                    {
                        j = (JSONObject) jsonArray.get(i);
                        bean = new DynamicEntityBean(j);
                        customizeListItem = new CustomizeListItem();
                        key2value = new LinkedHashMap<String, String>();
                        for (int m = 0; m < keylist.size(); m++) {
                            key2value.put(keylist.get(m), (String) bean.getBeanMap().get(keylist.get(m)));
                            // Here any non-null _name companion wins, even an empty one, and there
                            // is no maintenancecode handling. For example, dept_name "" replaces
                            // dept's value with "".
                            if(bean.getBeanMap().get(keylist.get(m)+"_name")!=null){
                                key2value.put(keylist.get(m), (String) bean.getBeanMap().get(keylist.get(m)+"_name"));
                            }
                        }
                        customizeListItem.setItemId((String) bean.getBeanMap().get("recid"));
                        customizeListItem.setValue(key2value);
                        datalist.add(customizeListItem);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return CrmAppContext.getContext().getString(R.string.alert_parsedatafailed);
                }
                return BaseResponseEntity.TAG_SUCCESS;
            }
        });
    }

    @Override
    protected String createArgs(Object... params) {
        String entityId = (String) params[0];
        String menuId = (String) params[1];
        int pageindex = (Integer) params[2];
        // These casts are unchecked, so the Map<String, ?> extradata from the style-aware path is
        // treated as Map<String, String>.
        Map<String, String> searchData = (Map<String, String>) params[3];
        String searchOrder = (String) params[4];
        int isadvancequery = (Integer) params[5];
        Map<String, String> extradata = (Map<String, String>) params[6];
        int pageSize = (Integer) params[7];
        int needPower = (Integer) params[8];
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("EntityId", entityId);
            requestData.put("MenuId", menuId);
            // ViewType is always sent as 1 for this list call.
            requestData.put("ViewType", 1);
            requestData.put("PageIndex", pageindex);
            JSONObject jsonSearchData = new JSONObject();
            if (searchData != null) {
                Set<String> keys = searchData.keySet();
                for(String key : keys){
                    // Empty or null search values are dropped. For example, {name:"", status:"2"}
                    // is sent as {"status":"2"}.
                    if(!TextUtils.isEmpty((searchData.get(key)))){
                        jsonSearchData.put(key, searchData.get(key));
                    }
                }
            }
            // A null or empty order is sent as an empty string rather than being omitted.
            requestData.put("SearchOrder", TextUtils.isEmpty(searchOrder) ? "" : searchOrder);
            requestData.put("SearchData",jsonSearchData);
            requestData.put("PageSize", pageSize);
            requestData.put("IsAdvanceQuery", isadvancequery);
            requestData.put("NeedPower", needPower);//是否需要权限
            JSONObject extraData = new JSONObject();
            // extradata must be non-null because it is iterated directly.
            for (Map.Entry<String, String> entry : extradata.entrySet()) {
                extraData.put(entry.getKey(), entry.getValue());
            }
            requestData.put("ExtraData", extraData);
        } catch (JSONException e) {
            // After a JSONException the partly filled body is still returned and sent.
            e.printStackTrace();
        }
        return requestData.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/dynamicentity/list";
    }
}
