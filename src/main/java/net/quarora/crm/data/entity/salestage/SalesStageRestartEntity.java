/*
 * Asks the server whether a sales stage may be reopened for a record. createArgs posts the record
 * id and type id as Recid and Typeid. request returns the raw result of requestJson without
 * handleResponse.
 */
package net.quarora.crm.data.entity.salestage;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 销售阶段重新打开，判断是否允许重新启用
 *
 *
 */
public class SalesStageRestartEntity extends BaseResponseEntity {
    @Override
    protected String createArgs(Object... params) {
        // Both params must be Strings, in the order record id then type id.
        String recid = (String) params[0];
        String typeid = (String) params[1];
        JSONObject json =new JSONObject();
        try {
            json.put("Recid",recid);
            json.put("Typeid",typeid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String request(Object... params) {
        return requestJson(params);

    }


    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/salesstage/salesstagerestart";
    }
}
