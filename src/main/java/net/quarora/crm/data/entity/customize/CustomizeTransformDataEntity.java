/*
 * Asks the server to turn a source record into data for another entity using a transform rule. The
 * raw reply is kept in json, and the status from handleResponse is returned.
 */
package net.quarora.crm.data.entity.customize;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeTransformDataEntity extends BaseResponseEntity {

    /**
     * Holds the raw reply of the last request, so callers read the produced data here; no parsed
     * field is filled.
     */
    public String json;
    @Override
    protected String createArgs(Object... args) {
        String SrcRecId = (String)args[0];
        String SrcEntityId = (String)args[1];
        String RuleId = (String)args[2];
        JSONObject jsonInputObject = new JSONObject();
        try {
            jsonInputObject.put("SrcRecId", SrcRecId);
            jsonInputObject.put("SrcEntityId", SrcEntityId);
            jsonInputObject.put("RuleId", RuleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInputObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://backend.example:701/api/EntityTransfer/trnasfer";
    }

    public String request(String srcRecId,String srcEntityId,String ruleId){
        json = requestJson(srcRecId,srcEntityId,ruleId);
        // The listener's callbacks are empty; the call is made only for the status string that
        // handleResponse returns.
        return handleResponse(json, new OnResponseListener() {
            @Override
            public void onSuccess(String response, BaseResponseEntity entity) {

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
