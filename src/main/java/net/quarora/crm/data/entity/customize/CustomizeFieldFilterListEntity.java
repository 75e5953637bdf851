/*
 * Posts an entity id to the field filter list endpoint and, when the reply reaches onSuccess,
 * keeps the display field name from the first entry of data.simple in the public fieldname field.
 * request returns whatever handleResponse returns, so callers read fieldname after the call.
 */
package net.quarora.crm.data.entity.customize;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeFieldFilterListEntity extends BaseResponseEntity {

    /**
     * Starts empty and is only overwritten when the simple array has entries, so a reply with no
     * entries leaves the previous value in place.
     */
    public String fieldname="";//显示字段名

    @Override
    protected String createArgs(Object... args) {
        String entityid = (String)args[0];
        JSONObject jsonInputObject = new JSONObject();
        try {
            jsonInputObject.put("entityid", entityid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInputObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://backend.example:701/api/EntityPro/fieldsfilterlist";
    }

    public String request(String entityid) {
        String json = requestJson(entityid);
        return handleResponse(json, new OnResponseListener<CustomizeFieldFilterListEntity>() {
            @Override
            public void onSuccess(String response,CustomizeFieldFilterListEntity entity) {
                try {

                    // The raw response is parsed again here rather than read from entity. A
                    // missing data, simple or fieldname key throws JSONException, which is logged
                    // and leaves fieldname unchanged.
                    JSONObject _j = new JSONObject(response);

                    JSONObject jsonData = _j.getJSONObject("data");
                    JSONArray simple = jsonData.getJSONArray("simple");
                    if (simple.length()>0)
                    {
                        JSONObject _simple = simple.getJSONObject(0);
                        fieldname = _simple.getString("fieldname");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
