/*
 * Queries the transform rules that lead from a source entity and category to a destination entity.
 * When the reply reaches onSuccess, the parsed rule list is stored in data.
 */
package net.quarora.crm.data.entity.customize;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeTransformRulesEntity extends BaseResponseEntity {

    /**
     * One rule as parsed from the reply: its id and name, plus the destination entity's id, name
     * and category.
     */
    public static class TempTransFormRules{
        public String recid;
        public String recname;
        public String dstentity;
        public String dstentityname;
        public String dstcategory;
    }

    public List<TempTransFormRules> data;

    @Override
    protected String createArgs(Object... args) {
        // All five arguments are read by position, so args must hold five entries even though the
        // body carries only the source entity, source category and destination entity ids. A
        // shorter array throws ArrayIndexOutOfBoundsException.
        String Reserved = (String)args[0];
        String SrcEntityId = (String)args[1];
        String SrcCategoryId = (String)args[2];
        String DstEntityId = (String)args[3];
        String ViewType = (String)args[4];
        JSONObject jsonInputObject = new JSONObject();
        try {
            jsonInputObject.put("SrcEntityId",SrcEntityId);
            jsonInputObject.put("SrcCategoryId", SrcCategoryId);
            jsonInputObject.put("DstEntityId",DstEntityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInputObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://backend.example:701/api/EntityTransfer/queryrules";
    }

    public String request(String reserved,String srcEntityId,String srcCategoryId,String dstEntityId,String viewtype){
        String json = requestJson(reserved,srcEntityId,srcCategoryId,dstEntityId,viewtype);
        return handleResponse(json, new OnResponseListener<CustomizeTransformRulesEntity>() {
            @Override
            public void onSuccess(String response, CustomizeTransformRulesEntity entity) {
                // A null entity leaves data as it was, so a reply handed over without a parsed
                // entity keeps the previous rule list.
                if(entity!=null)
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
}
