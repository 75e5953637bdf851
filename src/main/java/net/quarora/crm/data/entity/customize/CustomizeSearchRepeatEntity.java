/*
 * Asks the server whether records of an entity already match a given name, either exactly or
 * loosely, and returns the raw reply without parsing it.
 */
package net.quarora.crm.data.entity.customize;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重复检查
 */
public class CustomizeSearchRepeatEntity extends BaseResponseEntity{
    public List<DynamicEntityBean> data;

    /**
     * Values for the Exact flag in the request body: EXACT asks for an exact name match, FUZZY for
     * a looser one.
     */
    public static final int EXACT = 1;
    public static final int FUZZY = 0;

    @Override
    protected String createArgs(Object... args) {
        String EntityId = (String)args[0];
        String CheckName = (String)args[1];
        // args[2] must be a boxed Integer, normally EXACT or FUZZY; request's int parameter is
        // boxed when it is passed on.
        int Exact = (Integer)args[2];

        JSONObject jsonInputObject = new JSONObject();
        try {
            jsonInputObject.put("EntityId", EntityId);
            jsonInputObject.put("CheckName", CheckName);
            jsonInputObject.put("Exact", Exact);
            // SearchData is always sent as an empty object, so no extra field values go with the
            // name.
            jsonInputObject.put("SearchData", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInputObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://backend.example:701/api/dynamicentity/searchrepeat";
    }

    public String request(String entityId,String checkName,int exact){
        return requestJson(entityId,checkName,exact);
    }
}
