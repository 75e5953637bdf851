/*
 * Builds and submits the add form for a new task record. Each static launcher returns without
 * starting anything when the parent's approval check for the task entity returns true. Otherwise
 * it puts an initial date-time string, the task entity id, a form id and a title made from the
 * entity's name into the intent. On submit, getSubmitValues takes the parent's field map, lists
 * every chosen participant except the current account as not confirmed, and sends the current
 * account as the participant value.
 */
package net.quarora.crm.ui.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.ui.customize.CustomizeAddActivity;

/*
    任务模块的添加界面
 */
public class TaskAddActivity extends CustomizeAddActivity {

    public static final String FIELD_END_TIME  = "endtime";

    public static final String TAG_INITDATEINFO = "tag_initdateinfo";  // 传递初始的日期信息

    /**
     * Holds the date-time string passed in by a launcher; it stays empty until init reads the
     * extra.
     */
    private String initDateInfo = "";

    public static void startActivity(Context context, int year, int month, int day) {
        String time = CoreTimeUtils.dateToFormat("HH:mm:ss", new Date());
        // Month and day are not zero-padded: month 3 and day 7 at 09:05:00 give "-3-7 09:05:00"
        // after the year.
        String initDate = String.format("%s-%s-%s %s", year + "", month + "", day + "", time);

        // The date string is built first, but when the parent's approval check returns true
        // nothing else happens and no screen opens.
        if (isSimpleEntityNeedApprovel(EntityDALEx.Entity_Task, context)) {
            return ;
        }

        Intent intent = new Intent(context, TaskAddActivity.class);
        intent.putExtra(TAG_INITDATEINFO, initDate);
        intent.putExtra(CustomizeAddActivity.TAG_ENTITY_ID, EntityDALEx.Entity_Task);
        intent.putExtra(CustomizeAddActivity.TAG_FORM_ID, "10597921-6b57-4064-a0f8-6f7ba52758e0");

        // The title needs the task entity's record from EntityDALEx; its entity name fills the
        // common_addtitle format string.
        EntityDALEx entityDALEx = (EntityDALEx) EntityDALEx.get().findById(EntityDALEx.Entity_Task);
        intent.putExtra(CustomizeAddActivity.TAG_TITLE, String.format(context.getString(R.string.common_addtitle),
                entityDALEx.getEntityname()));

        context.startActivity(intent);
    }

    public static void startActivity(Context context) {

        if (isSimpleEntityNeedApprovel(EntityDALEx.Entity_Task, context)) {
            return ;
        }

        Intent intent = new Intent(context, TaskAddActivity.class);
        // The no-date launcher uses the current time from CoreTimeUtils where the other launcher
        // uses a caller-supplied date.
        intent.putExtra(TAG_INITDATEINFO, CoreTimeUtils.getNowTime());
        intent.putExtra(CustomizeAddActivity.TAG_ENTITY_ID, EntityDALEx.Entity_Task);
        intent.putExtra(CustomizeAddActivity.TAG_FORM_ID, "10597921-6b57-4064-a0f8-6f7ba52758e0");

        EntityDALEx entityDALEx = (EntityDALEx) EntityDALEx.get().findById(EntityDALEx.Entity_Task);
        intent.putExtra(CustomizeAddActivity.TAG_TITLE, String.format(context.getString(R.string.common_addtitle),
                entityDALEx.getEntityname()));

        context.startActivity(intent);
    }

    @Override
    protected void init() {
        super.init();

        // This is null if the activity was started without the extra, for example by a launcher
        // other than the two above.
        initDateInfo = getIntent().getStringExtra(TAG_INITDATEINFO);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and returns false, so the parent's onKeyDown never
        // sees the back key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                return false;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected Map<String, Object> getSubmitValues() {
        Map<String, Object> values = super.getSubmitValues();

        // The chosen participant list is read before the next line overwrites the same key with
        // the current account.
        String particpants = (String) values.get("participant");
        values.put("participant", CrmAppContext.getInstance().getLastOriginalAccount());

        // 除当前用户外的参与人均为未确认状态
        String[] participants = particpants.split(",");
        List<String> notConfirmIds = new ArrayList<String>();
        // For example, participant "a,me,b" with current account "me" gives notconfirmparticipant
        // "a,b" and participant "me".
        for (String participants_id : participants) {
            if (participants_id.equals(CrmAppContext.getInstance().getLastOriginalAccount())) {
                continue;
            }
            notConfirmIds.add(participants_id);
        }

        // When the current account is the only participant, the list is empty and the key keeps
        // whatever value the parent's map held.
        if (notConfirmIds.size() > 0) {
            values.put("notconfirmparticipant", TextUtils.join(",", notConfirmIds));
        }

        return values;
    }
}
