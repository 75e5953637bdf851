/*
 * Sends EntityId, RecId, a fixed PageType of 1 and the given PageCode, then returns requestJson's
 * raw response text without parsing it. TempData and ItemModel describe a payload of item codes,
 * each with a validflag. Nothing in this class assigns data.
 */
package net.quarora.crm.data.entity.customize;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeDynamicEntityPageVisible extends BaseResponseEntity {

    public TempData data;

    /**
     * The arguments are passed in the order that createArgs reads them back.
     */
    public String request(String entityId, String recId, String pageCode) {
        return requestJson(entityId, recId, pageCode);
    }

    @Override
    protected String createArgs(Object... params) {
        String entityId = (String) params[0];
        String recId = (String) params[1];
        String pageCode = (String) params[2];
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("EntityId", entityId);
            requestJson.put("RecId", recId);
            requestJson.put("PageType", 1);
            requestJson.put("PageCode", pageCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestJson.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/dynamicentity/pagevisible";
    }

    public class TempData {
        public List<ItemModel> item;

    }

    public class ItemModel {
        public String itemcode;
        public int validflag;
    }
}
