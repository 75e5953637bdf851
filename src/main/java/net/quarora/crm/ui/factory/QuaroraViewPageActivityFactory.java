/*
 * Resolves the activity class for an entity's detail view. The code under
 * EntryPages.AndroidViewPage in the entity's Android services JSON is looked up in a code-to-class
 * table. Any empty, missing, unparseable or unmatched code yields CustomizeInfoActivity.
 */
package net.quarora.crm.ui.factory;

import android.text.TextUtils;

import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.ui.ContactDetailActivity;
import net.quarora.crm.ui.NoticeInfoActivity;
import net.quarora.crm.ui.chat.GroupChatRoomActivity;
import net.quarora.crm.ui.customize.CustomizeInfoActivity;
import net.quarora.crm.ui.office.EntityDailyDetailActivity;
import net.quarora.crm.ui.office.EntityWeeklyDetailActivity;
import net.quarora.crm.ui.workflow.EntityWorkflowListActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class QuaroraViewPageActivityFactory {
    public static final String PageCode_AndroidViewPage = "AndroidViewPage";
    public static Class getActivityClass(String accessObject){
        EntityDALEx entityDALEx = EntityDALEx.get().findById(accessObject);
        String json_services = entityDALEx.getServicesjson_android();
        if(TextUtils.isEmpty(json_services)) return ModelClass.match("");
        else {
            try {
                JSONObject jsonObject = new JSONObject(json_services);
                JSONObject json_pages = jsonObject.optJSONObject("EntryPages");
                if(json_pages != null){
                    // A missing AndroidViewPage key comes back from optString as an empty string
                    // and so resolves to CustomizeInfoActivity.
                    String AndroidViewPage = json_pages.optString(PageCode_AndroidViewPage);
                    return ModelClass.match(AndroidViewPage);
                }
            } catch (JSONException e) {e.printStackTrace();}
        }

        return ModelClass.match("");
    }

    private enum ModelClass{
        Normal("", CustomizeInfoActivity.class),

        NormalNull("null",CustomizeInfoActivity.class),
        //the rule-entities
        EntityDaily("daily",EntityDailyDetailActivity.class),
        EntityWeekly("weekly", EntityWeeklyDetailActivity.class),
        /**
         * weeklysummary shares EntityWeeklyDetailActivity with weekly, so both codes open the same
         * detail screen.
         */
        EntityWeeklySummary("weeklysummary", EntityWeeklyDetailActivity.class),
        /**
         * The workflow code maps to the workflow list activity here too, the same class the list
         * factory returns for this code.
         */
        EntityWorkflow("workflow", EntityWorkflowListActivity.class),
        EntityContactList("contactlist", ContactDetailActivity.class),
        EntityGroup("group", GroupChatRoomActivity.class),
        EntityNotice("notice", NoticeInfoActivity.class);

        private String pagecode;
        private Class clazz;

        ModelClass(String pagecode, Class clazz) {
            this.pagecode = pagecode;
            this.clazz = clazz;
        }

        /**
         * Case-sensitive exact match on the code. For example, "notice" gives NoticeInfoActivity,
         * while "contact", which has no entry in this table, falls back to CustomizeInfoActivity.
         */
        public static Class match(String pageCode) {
            for (ModelClass mc : ModelClass.values()) {
                if (pageCode.equals(mc.pagecode))
                    return mc.clazz;
            }
            return ModelClass.Normal.clazz;
        }
    }
}
