/*
 * Fetches the plugin and flow settings of one record. request sends EntityId and RecId, and on
 * success copies the parsed entity's data into this instance. TempData groups hidden view plugin
 * ids, audit flows, related-record flows and flows with a repeat-approval flag.
 * AuditModel.getFlowname picks the flow name text for the app's last language type.
 */
package net.quarora.crm.data.entity.customize;

import android.text.TextUtils;

import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.multilanguage.MultiLanguageModel;
import net.quarora.crm.data.model.multilanguage.MultiLanguageType;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeDynamicEntityPluginVisible extends BaseResponseEntity {

    public TempData data;

    public class TempData {
        public List<PluginId> viewhidden;//视图隐藏
        public List<AuditModel> entityaudit;//业务操作
        public List<RelFlowModel> relflow;//关联业务操作
        public List<FlowModel> flow;//不需要再重复审核岗位
    }

    public class PluginId{
        public String pluginids;
    }

    public class AuditModel{
        public String flowid;
        public String flowname;
        public int isneedtorepeatapprove;
        public MultiLanguageModel flowname_lang;
        public String icons;
        public int isallowtransfer;
        /**
         * Returns the flowname_lang value for the app's last language type when that value is
         * non-empty. A null flowname_lang, or an empty or null translation, falls back to
         * flowname, which may itself be null.
         */
        public String getFlowname() {
            if (flowname_lang != null) {
                MultiLanguageType languageType = CrmAppContext.getInstance().getLastLanguageType();
                if (!TextUtils.isEmpty(flowname_lang.getValueByLanguageType(languageType))) {
                    return flowname_lang.getValueByLanguageType(languageType);
                }
            }
            return flowname;
        }

    }

    public class FlowModel{
        public String entityid;
        public int isneedtorepeatapprove;
        public String flowid;
    }

    public class RelFlowModel{
        public String recid;
        public String entityid;
        public String flowid;
        public String icons;
        public String flowname;
    }

    public String request(String entityId, String recId) {
        String responseJson = requestJson(entityId, recId);
        // The returned string comes from handleResponse. The error and timeout callbacks leave
        // data unchanged.
        return handleResponse(responseJson, new OnResponseListener<CustomizeDynamicEntityPluginVisible>() {
            @Override
            public void onSuccess(String responseJson, CustomizeDynamicEntityPluginVisible entity) {
                // entity is the parsed response passed in by handleResponse. Its data is copied
                // here so that callers holding this instance can read it.
                data = entity.data ;
            }

            @Override
            public void onError(int error_code, String error_msg) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    protected String createArgs(Object... params) {
        // Reads params by position as entityId then recId, matching the order request passes them.
        String entityId = (String) params[0];
        String recId = (String) params[1];
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("EntityId", entityId);
            requestJson.put("RecId", recId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestJson.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/dynamicentity/pluginvisible";
    }
}
