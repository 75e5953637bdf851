/*
 * Fetches temporarily saved drafts from the server and rebuilds datas as one TemporarySaveModel
 * per returned item. request checks error_code first and passes session and expiry codes to
 * SystemLogicHelper. For each item it then copies the plain fields and wraps the datajson
 * dictionaries in DynamicEntityBean. It also turns each fieldjson entry into a field rule keyed by
 * field name and keeps the inputjson parts as text. parseStringJSON normalises text fields so that
 * a JSON null reads as an empty string.
 */
package net.quarora.crm.data.entity.temporarysave;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.TemporarySaveModel;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.util.SystemLogicHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询临时数据
 */

public class TemporaryListEntity extends BaseResponseEntity {
    public List<TemporarySaveModel> datas = new ArrayList<>();

    /**
     * Returns "200" once every item parses, the server's error_msg when error_code equals
     * Code_Fail, and "" on any JSON error or after a re-login or expiry flow. datas is cleared
     * only after the error check, so a failure response keeps the previous list.
     */
    public String request(String typeId) {
        String responseStr = requestJson(typeId);
        try {
            JSONObject response_json = new JSONObject(responseStr);
            if(response_json.getInt("error_code") == Code_Fail){
                return response_json.optString("error_msg");
            } else if (response_json.getInt("error_code") == Code_Session) {
                new SystemLogicHelper().runReLogin();
                return "";
            } else if (response_json.getInt("error_code") == Code_OutOfDate) {
                new SystemLogicHelper().runOutOfDate();
                return "";
            }
            // getJSONArray throws when data is absent or not an array. The JSONException path then
            // returns "" before datas is cleared.
            JSONArray dataArray = response_json.getJSONArray("data");
            datas.clear();
            if(dataArray != null && dataArray.length() > 0) {
                // Any JSONException inside the loop stops it and returns "". The items already
                // added stay in datas, so one bad item leaves a partial list.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataMap = dataArray.getJSONObject(i);
                    TemporarySaveModel temporarySaveModel = new TemporarySaveModel();
                    String entityName = parseStringJSON(dataMap, "entityname");
                    // optInt yields 0 when recmanager is missing or not numeric. createdtime and
                    // fieldname use optString directly, so a JSON null there arrives as the text
                    // null rather than "".
                    int recmanager = dataMap.optInt("recmanager");
                    String createdTime = dataMap.optString("createdtime");
                    String typeid = parseStringJSON(dataMap, "typeid");
                    String cacheId = parseStringJSON(dataMap, "cacheid");
                    String title = parseStringJSON(dataMap, "title");
                    String fieldname = dataMap.optString("fieldname");
                    String recrelateid = parseStringJSON(dataMap, "recrelateid");
                    String relateentityid = parseStringJSON(dataMap, "relateentityid");
                    String relatetypeid = parseStringJSON(dataMap, "relatetypeid");
                    String entityId = parseStringJSON(dataMap, "entityid");

                    //datajson
                    JSONObject datajson = dataMap.getJSONObject("datajson");
                    // datajson itself is required. extraData and expandfields fall back to an
                    // empty object when they are missing or not objects, so DynamicEntityBean
                    // always receives an object.
                    JSONObject extraDataJSON, expandfieldJSON;
                    try {
                        extraDataJSON = datajson.getJSONObject("extraData");
                    } catch (Exception e) {
                        extraDataJSON = new JSONObject();
                        e.printStackTrace();
                    }
                    try {
                        expandfieldJSON = datajson.getJSONObject("expandfields");
                    } catch (Exception e) {
                        expandfieldJSON = new JSONObject();
                        e.printStackTrace();
                    }

                    //fieldjson
                    JSONObject fieldjsonJSON = dataMap.getJSONObject("fieldjson");
                    // Each fieldjson value must be an object. Its key becomes the map key, so a
                    // model ends up with one field rule per field name, held in a HashMap with no
                    // guaranteed order.
                    Iterator<String> keys = fieldjsonJSON.keys();
                    Map<String, TemporarySaveModel.TemporarySavaFieldRule> fieldRuleMap = new HashMap<String, TemporarySaveModel.TemporarySavaFieldRule>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject value = fieldjsonJSON.getJSONObject(key);
                        fieldRuleMap.put(key, new TemporarySaveModel.TemporarySavaFieldRule(value));
                    }

                    //inputjson
                    JSONObject inputJson = dataMap.getJSONObject("inputjson");
                    // All three inputjson parts are required. scanData and carOrcParam are stored
                    // below as their serialized text.
                    JSONObject scanData = inputJson.getJSONObject("scanData");
                    JSONObject carOrcParam = inputJson.getJSONObject("carOrcParam");
                    int inputType = inputJson.getInt("inputType");

                    //common param
                    temporarySaveModel.setCacheid(cacheId);
                    temporarySaveModel.setCreatedtime(createdTime);
                    temporarySaveModel.setEntityName(entityName);
                    temporarySaveModel.setFieldname(fieldname);
                    temporarySaveModel.setRecmanager(recmanager);
                    temporarySaveModel.setRecrelateid(recrelateid);
                    temporarySaveModel.setRelateentityid(relateentityid);
                    temporarySaveModel.setRelatetypeid(relatetypeid);
                    temporarySaveModel.setTypeid(typeid);
                    temporarySaveModel.setEntityid(entityId);
                    temporarySaveModel.setTitle(title);

                    //dictionary param
                    temporarySaveModel.setExpandFieldsBean(new DynamicEntityBean(expandfieldJSON));
                    temporarySaveModel.setExtraDataBean(new DynamicEntityBean(extraDataJSON));
                    temporarySaveModel.setFieldRulesMap(fieldRuleMap);

                    //input param
                    temporarySaveModel.setInputType(inputType);
                    temporarySaveModel.setScanData(scanData.toString());
                    temporarySaveModel.setCarOrcParam(carOrcParam.toString());

                    datas.add(temporarySaveModel);
                }
            }

            // Evaluates to the string "200".
            return 200+"";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected String createArgs(Object... objects) {
        // The first argument is sent under the key cacheid. An empty argument list or a non-String
        // value throws here.
        String cacheid = (String) objects[0];
        JSONObject jo = new JSONObject();
        try {
            jo.put("cacheid", cacheid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    private String parseStringJSON(JSONObject jsonObject, String key) {
        // optString gives "" for a missing key and "null" for a JSON null, so both cases come back
        // as "". A literal string "null" also becomes "". Example: {"title":null} returns "".
        String value = jsonObject.optString(key).equals("null") ?
                "" : jsonObject.optString(key);
        return value;
    }

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/dynamicentity/gettemporarylist";
    }
}
