/*
 * Fetches one record's detail for a dynamic entity and splits the reply into up to four
 * DynamicEntityBean parts, plus the data object kept as text. request(entityid, recid) delegates
 * with NEEDNOPOWER. The three-argument request passes id, record id and flag to requestJson, then
 * branches on error_code. Failure returns the server's error_msg, session and out-of-date codes
 * hand off to SystemLogicHelper and return "", and any other code fills the public fields and
 * returns TAG_SUCCESS. createArgs packs the same three values, in the same order, into the body.
 */
package net.quarora.crm.data.entity.workflow;

import android.text.TextUtils;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.util.SystemLogicHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowEntityDetailEntity extends BaseResponseEntity {

    /**
     * Holds the whole data object as JSON text after a successful parse, and stays "" otherwise.
     */
    public String datajson = "";

    public DynamicEntityBean dynamicDetailBean;//输入的详情

    public DynamicEntityBean dynamicEntityBean;//业务模型详情

    public DynamicEntityBean dynamicRelateBean;//关联模型的详情

    public DynamicEntityBean dynamicOperateBean;//审批按钮的详情

    /**
     * Sent as NeedPower; the two-argument request always uses NEEDNOPOWER (0).
     */
    public static final int NEEDPOWER = 1;
    public static final int NEEDNOPOWER = 0;

    public String request(String entityid, String recid) {
        return request(entityid, recid, NEEDNOPOWER);
    }

    public String request(String entityid, String recid, int needpower) {
        String response = requestJson(entityid, recid, needpower);
        try {
            // A null or empty reply skips parsing and ends at the final return "", the same value
            // the session and out-of-date branches give.
            if (!TextUtils.isEmpty(response)) {
                JSONObject responseObject = new JSONObject(response);
                // getInt and getString throw JSONException when either key is missing; the catch
                // below then makes the method return "".
                int errcode = responseObject.getInt("error_code");
                String errmsg = responseObject.getString("error_msg");
                if (errcode == Code_Fail) {
                    return errmsg;

                } else if (errcode == Code_Session) {
                    new SystemLogicHelper().runReLogin();
                    return "";
                } else if (errcode == Code_OutOfDate) {
                    new SystemLogicHelper().runOutOfDate();
                    return "";
                } else {
                    JSONObject dataObject = responseObject.optJSONObject("data");
                    JSONArray detailarray = dataObject.optJSONArray("detail");
                    JSONArray entitydetailarray = dataObject.optJSONArray("entitydetail");
                    JSONArray relatedetailarray = dataObject.optJSONArray("relatedetail");
                    JSONArray operatearray = dataObject.optJSONArray("operate");
                    if (dataObject != null) {
                        datajson = dataObject.toString();
                    }
                    // Only element 0 of each array is used. An absent or empty array leaves that
                    // bean as it was: null on a fresh instance, or the value from an earlier call
                    // on a reused one.
                    if (detailarray != null && detailarray.length() != 0) {
                        dynamicDetailBean = new DynamicEntityBean(detailarray.getJSONObject(0));
                    }
                    if (entitydetailarray != null && entitydetailarray.length() != 0) {
                        dynamicEntityBean = new DynamicEntityBean(entitydetailarray.getJSONObject(0));
                    }
                    if (relatedetailarray != null && relatedetailarray.length() != 0) {
                        dynamicRelateBean = new DynamicEntityBean(relatedetailarray.getJSONObject(0));
                    }
                    if (operatearray != null && operatearray.length() != 0) {
                        dynamicOperateBean = new DynamicEntityBean(operatearray.getJSONObject(0));
                    }
                    return BaseResponseEntity.TAG_SUCCESS;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected String createArgs(Object... objects) {
        // Positions follow the order request hands values to requestJson: entity id, record id,
        // then the flag boxed as Integer.
        String entityid = (String) objects[0];
        String recid = (String) objects[1];
        int needpower = (Integer) objects[2];
        JSONObject obj = new JSONObject();
        try {
            obj.put("EntityId", entityid);
            obj.put("RecId", recid);
            obj.put("NeedPower", needpower);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://api-server.example:701/api/dynamicentity/detail";
    }
}
