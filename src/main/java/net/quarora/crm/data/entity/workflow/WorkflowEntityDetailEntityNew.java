/*
 * Loads a workflow case's detail by case id. request sends the id through requestJson, and
 * createArgs wraps it as CaseId. A failure code returns error_msg, session and out-of-date codes
 * trigger SystemLogicHelper and return "", and otherwise the casedetail, entitydetail,
 * relatedetail and caseitem objects become DynamicEntityBean fields before TAG_SUCCESS is
 * returned. The nested static classes are plain field holders that nothing in this file reads or
 * fills.
 */
package net.quarora.crm.data.entity.workflow;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.util.SystemLogicHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowEntityDetailEntityNew extends BaseResponseEntity {


    public DynamicEntityBean dynamicDetailBean;//输入的详情
    public DynamicEntityBean dynamicEntityBean;//业务模型详情
    public DynamicEntityBean dynamicRelateBean;//关联模型的详情
    public DynamicEntityBean caseitemBean;//明细信息

    public String request(String caseid) {

        String response = requestJson(caseid);
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject responseObject = new JSONObject(response);
                int errcode = responseObject.getInt("error_code");
                String errmsg = responseObject.getString("error_msg");
                // Only this branch returns server text, so a caller can show it; every other
                // non-success path returns "".
                if (errcode == Code_Fail) {
                    return errmsg;

                }  else if(errcode==Code_Session){
                    new SystemLogicHelper().runReLogin();
                    return "";
                }else if(errcode==Code_OutOfDate){
                    new SystemLogicHelper().runOutOfDate();
                    return "";
                }
                else {
                    // Unlike WorkflowEntityDetailEntity, each section here is a single JSON object
                    // taken whole, not the first element of an array. A missing key leaves the
                    // matching field untouched.
                    JSONObject dataObject = responseObject.optJSONObject("data");
                    JSONObject detailarray = dataObject.optJSONObject("casedetail");
                    JSONObject entitydetailarray = dataObject.optJSONObject("entitydetail");
                    JSONObject relatedetailarray = dataObject.optJSONObject("relatedetail");
                    JSONObject caseitem = dataObject.optJSONObject("caseitem");
                    if (detailarray != null) {
                        dynamicDetailBean = new DynamicEntityBean(detailarray);
                    }
                    if (entitydetailarray != null) {
                        dynamicEntityBean = new DynamicEntityBean(entitydetailarray);
                    }
                    if (relatedetailarray != null) {
                        dynamicRelateBean = new DynamicEntityBean(relatedetailarray);
                    }
                    if(caseitem!=null){
                        caseitemBean = new DynamicEntityBean(caseitem);
                    }
                    return BaseResponseEntity.TAG_SUCCESS;
                }
            }
        } catch (JSONException e) {
            // A malformed reply, or one without error_code or error_msg, lands here and the method
            // returns "".
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected String createArgs(Object... objects) {
        String _caseid = (String) objects[0];
        JSONObject obj = new JSONObject();
        try {
            obj.put("CaseId", _caseid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://api-server.example:701/api/workflow/casedetail";
    }

    /**
     * Groups per-entity field rules (ConfigModel) with a script string and a step field type.
     */
    public static class ColumnConfig {
        public String globaljs;
        public List<ConfigModel> config;
        public int stepfieldtype;
    }

    public static class ConfigModel {
        public String entityId;
        public List<FieldModel> fields;
    }

    /**
     * Only this holder implements Serializable; isRequired is an int flag, not a boolean.
     */
    public static class FieldModel implements Serializable {
        public String fieldId;
        public int isRequired;
    }
    public static class CopyUserModel{
        public List<ContactDALExNew> copyuser;
    }
}
