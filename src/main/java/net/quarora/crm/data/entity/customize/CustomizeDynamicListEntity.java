/*
 * Loads one page of dynamics for a business record, 20 per page, into a DynamicList.
 * handleResponseWithCheckVersion supplies a parsed entity. The success callback then re-reads the
 * raw JSON and attaches each non-type-1 item's tempdata, as text, to the DynamicItem with the same
 * dynamicid. Only after every row has been processed is the enriched list stored in data.
 */
package net.quarora.crm.data.entity.customize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.DynamicItem;
import net.quarora.crm.data.model.customize.DynamicList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeDynamicListEntity extends BaseResponseEntity {

    public DynamicList data;
    @Override
    protected String createArgs(Object... params) {
        // Reads params by position as businessId, a JSONArray of dynamic types, entityId,
        // recversion and page. The int casts need non-null Integer values.
        String businessId = (String) params[0];
        JSONArray dynamicTypes = (JSONArray) params[1];
        String entityId = (String) params[2];
        int recversion = (int) params[3];
        int page = (int) params[4];
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("businessid", businessId);
            reqData.put("dynamictypes", dynamicTypes);
            reqData.put("entityid", entityId);
            reqData.put("recversion", recversion);
            reqData.put("pageindex", page);
            // The page size is fixed at 20, whatever the caller passes.
            reqData.put("pagesize", 20);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return reqData.toString();
    }

    public String request(Object... params) {
        return handleResponseWithCheckVersion(requestJson(params), new OnResponseCheckVersionListener<CustomizeDynamicListEntity>() {
            @Override
            public void onError(int error_code, String error_msg) {

            }

            @Override
            public void onTimeout() {

            }

            @Override
            public String onSuccess(String responseJson, CustomizeDynamicListEntity entity) {
                JSONObject jsonObject = null; //动态数据
                JSONObject temObject = null;
                try {
                    jsonObject = new JSONObject(responseJson);
                    jsonObject = jsonObject.getJSONObject("data");
                    // entity.data and its page list must be non-null. The items are indexed by
                    // dynamicid so that raw rows can find their parsed objects.
                    List<DynamicItem> dynamicItems = entity.data.getPagedata();
                    Map<String, DynamicItem> dynamicItemMap = new HashMap<>();
                    //遍历设置动态的详细跳转数据字段
                    for (DynamicItem dynamicItem : dynamicItems) {
                        // If two items share a dynamicid, the later one wins the map slot and is
                        // the only one to get tempdata.
                        dynamicItemMap.put(dynamicItem.getDynamicid(), dynamicItem);
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("pagedata");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject entity_item = jsonArray.getJSONObject(i);
                        int dynamictype = entity_item.getInt("dynamictype");
                        String dynamicid = entity_item.getString("dynamicid");
                        // 判断日程类型，然后配置
                        if (dynamictype != 1) {
                            temObject = entity_item.getJSONObject("tempdata");
                            // Each raw row's dynamicid must match a parsed item for this lookup to
                            // find a target.
                            dynamicItemMap.get(dynamicid).setTempdata1(temObject.toString());
                        }
                    }
                    // data is set only after all rows succeed, so a failure keeps the previous
                    // data.
                    data = entity.data;
                    return BaseResponseEntity.TAG_SUCCESS;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A parse failure returns "" rather than a message.
                return "";
            }
        });
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/dynamic/getdynamiclist";
    }
}
