/*
 * Asks the server, for a given entity, record and field, for the value to use in new data, and
 * keeps the parsed id and name pair in data. isInvalid lets callers reject a reply in which either
 * part is null or empty.
 */
package net.quarora.crm.data.entity.customize;

import android.text.TextUtils;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeQueryValueForNewDataEntity extends BaseResponseEntity{

    public TempData data;

    @Override
    protected String createArgs(Object... args) {
        // Arguments are read by position in request's order: entity id, record id, field id. All
        // must be Strings or the cast throws.
        String EntityId = (String)args[0];
        String RecId = (String)args[1];
        String FieldId = (String)args[2];

        JSONObject jsonInputObject = new JSONObject();
        try {
            jsonInputObject.put("EntityId", EntityId);
            jsonInputObject.put("RecId", RecId);
            jsonInputObject.put("FieldId", FieldId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInputObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://backend.example:701/api/dynamicentity/queryvaluefornewdata";
    }

    public String request(String entityId,String recId,String fieldId){
        String json = requestJson(entityId,recId,fieldId);
        return handleResponse(json, new OnResponseListener<CustomizeQueryValueForNewDataEntity>() {
            @Override
            public void onSuccess(String response, CustomizeQueryValueForNewDataEntity entity) {
                // The reference to the parsed entity's data is taken directly, without building a
                // new TempData.
                data = entity.data;
            }

            @Override
            public void onError(int error, String status) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    public class TempData{
        public String id;
        public String name;

        /**
         * TextUtils.isEmpty is true for null as well as for an empty string, so
         * {"id":"7","name":""} counts as invalid.
         */
        public boolean isInvalid(){
            return TextUtils.isEmpty(id) || TextUtils.isEmpty(name);
        }
    }
}
