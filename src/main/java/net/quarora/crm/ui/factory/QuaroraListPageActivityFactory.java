/*
 * Picks the activity class for an entity's list page. getActivityClass looks the entity up by id,
 * parses its Android services JSON and passes the code under EntryPages.AndroidListPage to
 * ModelClass.match. match turns page codes into activity classes, and CustomizeListActivity serves
 * for an empty, missing or unmatched code. The workflow entity has one extra fallback of its own.
 */
package net.quarora.crm.ui.factory;

import android.text.TextUtils;

import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.ui.CallMeetingActivity;
import net.quarora.crm.ui.CalendarActivity;
import net.quarora.crm.ui.ChatGroupListActivity;
import net.quarora.crm.ui.CountActivity;
import net.quarora.crm.ui.CRMTeamMessageActivity;
import net.quarora.crm.ui.CrmCordovaActivity;
import net.quarora.crm.ui.CrmTeamListActivity;
import net.quarora.crm.ui.DraftBoxActivity;
import net.quarora.crm.ui.EntityContactsListActivity;
import net.quarora.crm.ui.MySelfCheckInActivity;
import net.quarora.crm.ui.NewContactListActivity;
import net.quarora.crm.ui.NoticeListActivity;
import net.quarora.crm.ui.RepositoryActivity;
import net.quarora.crm.ui.customize.CustomizeListActivity;
import net.quarora.crm.ui.email.EmailCatalogTreeActivity;
import net.quarora.crm.ui.office.EntityDailyListActivity;
import net.quarora.crm.ui.office.EntityWeeklyListActivity;
import net.quarora.crm.ui.task.TaskListActivity;
import net.quarora.crm.ui.workflow.EntityWorkflowListActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class QuaroraListPageActivityFactory {
    public static final String PageCode_AndroidListPage = "AndroidListPage";
    public static Class getActivityClass(String accessObject){
        EntityDALEx entity = EntityDALEx.get().findById(accessObject);
        // An unknown entity id yields the generic CustomizeListActivity rather than an error.
        if(entity == null) return ModelClass.match("");
        String json_services = entity.getServicesjson_android();
        // With an empty services string the method returns here, so the workflow fallback further
        // down is not reached in that case.
        if(TextUtils.isEmpty(json_services)) return ModelClass.match("");
        else {
            try {
                JSONObject jsonObject = new JSONObject(json_services);
                JSONObject json_pages = jsonObject.optJSONObject("EntryPages");
                if(json_pages != null){
                    // Once EntryPages exists, its answer is final. A missing AndroidListPage key
                    // comes back from optString as an empty string and maps to the default list,
                    // again skipping the workflow fallback.
                    String AndroidListPage = json_pages.optString(PageCode_AndroidListPage);
                    return ModelClass.match(AndroidListPage);
                }
            } catch (JSONException e) {e.printStackTrace();}
        }
        // the workflow entity falls back to its own list page
        if(accessObject.equals(EntityDALEx.Entity_Workflow)){
            // Reached only when the services JSON is non-empty but fails to parse or lacks an
            // EntryPages object. Matching on the enum's own code gives EntityWorkflowListActivity.
            return ModelClass.match(ModelClass.EntityWorkflow.pagecode);
        }

        return ModelClass.match("");
    }

    /**
     * Maps page codes to list activities. Each code appears once, but several codes may share an
     * activity: weekly and weeklysummary both open EntityWeeklyListActivity.
     */
    private enum ModelClass{
        Normal("", CustomizeListActivity.class),

        /**
         * The text "null" maps to the same activity as the default, so that page code behaves like
         * an empty one.
         */
        NormalNull("null",CustomizeListActivity.class),
        //the rule-entities
        EntityDaily("daily",EntityDailyListActivity.class),
        EntityWeekly("weekly", EntityWeeklyListActivity.class),
        EntityWeeklySummary("weeklysummary", EntityWeeklyListActivity.class),
        EntityWorkflow("workflow", EntityWorkflowListActivity.class),
        EntityContact("contact", EntityContactsListActivity.class),
        EntityCheckIn("checkin", MySelfCheckInActivity.class),
        EntityReport("report", CountActivity.class),
        EntityCallMeeting("callmeeting", CallMeetingActivity.class),
        EntityContactList("contactlist", NewContactListActivity.class),
        EntityGroup("group", ChatGroupListActivity.class),
        EntityDraft("draft", DraftBoxActivity.class),
        EntityRepositoty("repositoty", RepositoryActivity.class),
        EntityNotice("notice", NoticeListActivity.class),
        EntityCRMTeam("crmteam", CrmTeamListActivity.class),
        EntityCRMTeamMessage("crmteammessage", CRMTeamMessageActivity.class),
        /**
         * An entity of a business plugin: its menu entry opens the plugin's pages.
         */
        EntityPlugin("plugin", CrmCordovaActivity.class),
        EntityEmail("email", EmailCatalogTreeActivity.class),
        EntitySchedule("schedule", CalendarActivity.class),
        EntityTask("task", TaskListActivity.class);

        private String pagecode;
        private Class clazz;

        ModelClass(String pagecode, Class clazz) {
            this.pagecode = pagecode;
            this.clazz = clazz;
        }

        /**
         * Linear scan over values(). pageCode must be non-null because equals is called on it. For
         * example, "task" returns TaskListActivity, while "Task" or "unknown" falls through to
         * Normal's CustomizeListActivity.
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
