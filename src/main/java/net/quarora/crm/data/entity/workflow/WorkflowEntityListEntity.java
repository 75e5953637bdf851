/*
 * Loads one page of a dynamic entity list and turns each row into a CustomizeListItem for display.
 * requestNormal and requestAdvance both call request, with IsAdvanceQuery set to 0 or 1. request
 * passes the search inputs to requestJson, and createArgs rebuilds them into the body in the same
 * positional order. On success the pagedata rows replace datalist. For each row, the columns named
 * in vallist are read from the row's bean map and stored under display keys from
 * CustomizeListItem.getCustomizeListKeysByStyleId, with the row's caseid as item id.
 */
package net.quarora.crm.data.entity.workflow;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowEntityListEntity extends BaseResponseEntity {
    /**
     * Cleared before a page's rows are added, and filled only in onSuccess.
     */
    public List<CustomizeListItem> datalist = new ArrayList<>();

    public String requestAdvance(int styleid, List<String> vallist, String typeid, String dtoid, int pageindex
            , Map<String, String> dic, String order, String querydata) {
        // querydata travels as relinfo, which createArgs parses into RelInfo when it is not empty.
        return request(styleid, vallist, typeid, dtoid, pageindex, dic, order, 1, querydata);
    }

    public String requestNormal(int styleid, List<String> vallist, String typeid, String dtoid, int pageindex
            , Map<String, String> dic, String order) {
        // An empty relinfo means no RelInfo key is sent.
        return request(styleid, vallist, typeid, dtoid, pageindex, dic, order, 0, "");
    }

    public String request(final int styleid, final List<String> vallist, String typeid, String dtoid, int pageindex
            , Map<String, String> dic, String order, int isadvancesearch, String relinfo) {
        String response = requestJson(typeid, dtoid, pageindex, dic, order, isadvancesearch, relinfo);
        return handleResponseWithCheckVersion(response, new OnResponseCheckVersionListener<WorkflowEntityListEntity>() {
            @Override
            public String onSuccess(String msg, WorkflowEntityListEntity entity) {
                try {
                    // msg is parsed as JSON holding data.pagedata. getJSONObject and getJSONArray
                    // throw on a missing key, and the method then returns "" without clearing
                    // datalist.
                    JSONObject dataobj = new JSONObject(msg);
                    JSONObject data = dataobj.getJSONObject("data");
                    JSONArray array = data.getJSONArray("pagedata");
                    datalist.clear();
                    if (array == null || array.length() == 0) {
                        return BaseResponseEntity.TAG_SUCCESS;
                    }
                    // Index j of vallist pairs with index j of keyArray. For example, vallist
                    // ["name","status"] asks for two display keys, and a row's "name" value goes
                    // under keyArray[0].
                    List<String> keyArray = CustomizeListItem.getCustomizeListKeysByStyleId(styleid, vallist.size());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objitem = (JSONObject) array.get(i);
                        DynamicEntityBean bean = new DynamicEntityBean(objitem);
                        CustomizeListItem customizeListItem = new CustomizeListItem();
                        Map<String, String> valuemap = new LinkedHashMap<>();

                        for (int j = 0; j < vallist.size(); j++) {
                            // The raw value is stored first and then replaced by the companion
                            // "<field>_name" value when present. For example, a row with status
                            // "2" and status_name "Done" shows "Done". Both values are cast to
                            // String.
                            valuemap.put(keyArray.get(j), (String) bean.getBeanMap().get(vallist.get(j)));
                            if (bean.getBeanMap().get(vallist.get(j) + "_name") != null) {
                                valuemap.put(keyArray.get(j), (String) bean.getBeanMap().get(vallist.get(j) + "_name"));
                            }
                        }
                        // The row's caseid becomes the item id used to identify the list entry.
                        customizeListItem.setItemId((String) bean.getBeanMap().get("caseid"));
                        customizeListItem.setValue(valuemap);
                        datalist.add(customizeListItem);
                    }
                    return BaseResponseEntity.TAG_SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            public void onError(int code, String errmsg) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    protected String createArgs(Object... objects) {
        String typeid = (String) objects[0];
        String dtoid = (String) objects[1];
        int pageindex = (Integer) objects[2];
        Map<String, String> dic = (Map<String, String>) objects[3];
        String order = (String) objects[4];

        // Positions 5 and 6 are the advanced-search flag and relinfo, matching request's
        // requestJson call.
        int isadvancesearch = (Integer) objects[5];
        String relinfo = (String) objects[6];

        JSONObject obj = new JSONObject();
        try {
            obj.put("EntityId", typeid);
            obj.put("MenuId", dtoid);
            obj.put("ViewType", 1);
            obj.put("PageIndex", pageindex);
            JSONObject searchdata = new JSONObject();
            Set<String> keys = dic.keySet();
            for (String key : keys) {
                // Criteria with null or empty values are dropped, so only filled fields reach
                // SearchData.
                if (!TextUtils.isEmpty(dic.get(key))) {
                    searchdata.put(key, dic.get(key));
                }
            }
            // A null order is sent as "".
            order = TextUtils.isEmpty(order) ? "" : order;
            obj.put("SearchOrder", order);
            obj.put("SearchOrder", order);
            obj.put("SearchData", searchdata);
            // Page size is fixed at 20, and pageindex picks which page.
            obj.put("PageSize", 20);
            obj.put("IsAdvanceQuery", isadvancesearch);
            if (!TextUtils.isEmpty(relinfo)) {
                try {
                    // A relinfo that is not valid JSON is logged and left out, while the rest of
                    // the body is still sent.
                    obj.put("RelInfo", new JSONObject(relinfo));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://api-server.example:701/api/dynamicentity/list";
    }
}
