/*
 * Loads a page of dynamic feed entries for a business record and keeps the parsed PageDynamicList
 * in data. createArgs builds the query. After the version-checked reply is parsed into entity,
 * request reads the raw JSON once more and attaches each entry's tempdata object, as a string, to
 * the parsed item with the same dynamicid.
 */
package net.quarora.crm.data.entity.customize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.PageDynamicItem;
import net.quarora.crm.data.model.customize.PageDynamicList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizePageDynamicListEntity extends BaseResponseEntity{

    public PageDynamicList data;

    @Override
    protected String createArgs(Object... args) {
        String Businessid = (String)args[0];
        JSONArray DynamicTypes = (JSONArray)args[1];
        String EntityId = (String)args[2];
        // args[3] must be a boxed Long; a value boxed as Integer throws ClassCastException.
        long RecVersion = (Long)args[3];
        JSONObject jsonInputObject = new JSONObject();
        try {
            jsonInputObject.put("Businessid", Businessid);
            jsonInputObject.put("DynamicTypes", DynamicTypes);
            jsonInputObject.put("EntityId", EntityId);
            jsonInputObject.put("PageSize", 20);
            jsonInputObject.put("RecVersion", RecVersion);

            // RecVersion 0 sends Direction 0. Any non-zero version, for example 1052, sends
            // Direction -1 together with that version.
            if(RecVersion==0)
            jsonInputObject.put("Direction",0);
            else
                jsonInputObject.put("Direction", -1);

            jsonInputObject.put("RequestType",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInputObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://backend.example:701/api/dynamic/dynamiclist";
    }

    public String request(Object... objects){
        String json = requestJson(objects);
        return handleResponseWithCheckVersion(json, new OnResponseCheckVersionListener<CustomizePageDynamicListEntity>() {
            @Override
            public String onSuccess(String response, CustomizePageDynamicListEntity entity) {
                try {
                    JSONObject jsonData = new JSONObject(response).getJSONObject("data");
                    List<PageDynamicItem> list_item = entity.data.datalist;
                    // Items are indexed by dynamicid so each raw entry finds its parsed
                    // counterpart in one lookup; when two items share an id, the later one wins.
                    Map<String,PageDynamicItem> list_map = new HashMap<String, PageDynamicItem>();
                    for(PageDynamicItem item:list_item){
                        list_map.put(item.getDynamicid(),item);
                    }
                    JSONArray jsonArray = jsonData.getJSONArray("datalist");
                    for(int i = 0; i < jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int dynamicType = jsonObject.getInt("dynamictype");
                        String dynamicid = jsonObject.getString("dynamicid");
                        // Entries of type 1 are skipped. For any other type, a missing tempdata
                        // key throws JSONException and the whole call returns "".
                        if(dynamicType!=1){
                            JSONObject tempData = jsonObject.getJSONObject("tempdata");//暂时使用一个所以写1
                            list_map.get(dynamicid).setTempdata1(tempData.toString());
                        }
                    }
                    // data is assigned only after every tempdata has been attached, so a parse
                    // failure leaves the previous data untouched.
                    data = entity.data;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "";
                }
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            public void onError(int error, String status) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }
}
