/*
 * Builds the edit form for an existing task and works out who still has to confirm it on submit.
 * refreshFieldLayout loads field descriptions in a background task. On the UI thread it changes
 * control types for fields that need a repeat check, builds the labels and fills in values, either
 * from the bean it was given or from a second server request. Once values are set, participantSave
 * records the loaded participant list. getSubmitValues compares that list with the submitted one,
 * so that only newly added people go into the not-confirmed list.
 */
package net.quarora.crm.ui.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.basedata.EntityConditionDALEx;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDetailEntity;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.customize.CustomizeEditActivity;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentCheckText;
import net.quarora.crm.data.entity.BaseResponseEntity;

/*
    任务的编辑界面
 */
public class TaskEditActivity extends CustomizeEditActivity {

    /**
     * The participant list as loaded, which participantSave records. It stays null until a load
     * succeeds, and getSubmitValues then treats only the current account as already confirmed.
     */
    private String originalParticipant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and returns false, bypassing the parent's onKeyDown
        // for that key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                return false;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void refreshFieldLayout() {
        // This keeps a second load from starting while one is still running; a finished or pending
        // task is simply replaced.
        if (fieldtask != null && fieldtask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        fieldtask = new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {

                // The query runs off the UI thread and its result goes into the shared
                // fieldDescripts field, which onPostExecute then reads.
                fieldDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, recType, 1);

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // If no descriptions came back, nothing is laid out and no record values are
                // loaded.
                if (fieldDescripts != null) {

                    // Control types must be changed before addLabel, because addLabel builds the
                    // field views from these descriptions.
                    for (FieldDescriptModel fieldDesc : fieldDescripts) {
                        // 需要检查重复的字段改用特殊控件类型
                        if ((fieldDesc.getControltype() == EntityFieldDALEx.Type_Field_Name
                                || fieldDesc.getControltype() == 1)
                                && EntityConditionDALEx.get().isCheckRepeat(entityId, fieldDesc.getFieldid())) {
                            fieldDesc.setControltype(FormFieldContentCheckText.Type_CheckText);
                        }

                        // For the customer entity, recname always gets the check-text control,
                        // whether or not a repeat condition is set for it.
                        if (EntityDALEx.Entity_Cust.equals(entityId)
                                && fieldDesc.getFieldname().equals("recname")) {
                            fieldDesc.setControltype(FormFieldContentCheckText.Type_CheckText);
                        }
                    }

                    // Entity info and global script data go into the container before the labels
                    // are added.
                    formFieldContainer.setCurrentEntityInfo(entityId, recId, recType);
                    formFieldContainer.setRelEntityInfo(relEntityId, "", "", "");
                    formFieldContainer.initGlobalJSDataByEntityid(entityId);
                    formFieldContainer.addLabel(TaskEditActivity.this, fieldDescripts, FormFieldLabelContainer.Mode.EDIT);

                    // Quote info is applied only for the customer entity, and only when the bean's
                    // "commmon_fields" value is not empty.
                    if (EntityDALEx.Entity_Cust.equals(entityId) && bean != null) {
                        String quoteValues = (String) bean.getBeanMap().get("commmon_fields");
                        if (!TextUtils.isEmpty(quoteValues)) {
                            refreshQuoteInfo(quoteValues);
                        }
                    }

                    // When the caller passed a bean, its map fills the form directly. Otherwise
                    // the record is fetched by entityId and recId.
                    if (bean != null) {
                        // participantSave runs after values are set, so that it records the list
                        // loaded with the record.
                        formFieldContainer.setFieldValue(bean.getBeanMap());
                        scrollview.smoothScrollTo(0, 20);
                        refreshView();

                        // 保存下当前的接收人
                        participantSave();
                    } else {
                        // 刷新组件内容
                        task = new SimpleTask() {
                            CustomizeDynamicDetailEntity entity = new CustomizeDynamicDetailEntity();

                            @Override
                            protected Object doInBackground(String... params) {
                                // request returns a status string. Only TAG_SUCCESS leads to
                                // values being filled in; any other status leaves the labels
                                // empty.
                                return entity.request(entityId, recId);
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                String status = (String) result;
                                if (status.equals(BaseResponseEntity.TAG_SUCCESS)) {
                                    if (entity.dynamicEntityBean != null) {
                                        //清空值
                                        formFieldContainer.clearValue();
                                        // The container is cleared first, so the response map
                                        // replaces whatever values it already held.
                                        formFieldContainer.setFieldValue(entity.dynamicEntityBean.getBeanMap());

                                        participantSave();
                                    }
                                    scrollview.smoothScrollTo(0, 20);
                                    refreshView();
                                }
                            }
                        };
                        task.startTask();
                    }
                }
            }
        };
        fieldtask.startTask();

    }

    /**
     * Expects the layout to contain a "participant" field, since its value is read and converted
     * to a string without a check.
     */
    private void participantSave() {
        IFormField particpantField = formFieldContainer.getField("participant");
        originalParticipant = particpantField.getValue().toString();
    }

    @Override
    protected Map<String, Object> getSubmitValues() {
        // Everyone in the stored list plus the current account counts as confirmed. Names already
        // marked not confirmed stay marked, and only newcomers are added.
        Map<String, Object> values = super.getSubmitValues();
        String particpants = (String) values.get("participant");
        String notConfirmParticipant = (String) values.get("notconfirmparticipant");
        // 更新接收人
        values.put("participant", CrmAppContext.getInstance().getLastOriginalAccount());
        // 新增的参与人加入未确认列表
        List<String> confirmedIds = new ArrayList<String>();
        // For example, original "a,b", existing notconfirmparticipant "b" and submitted "a,b,c,me"
        // with current account "me" give notconfirmparticipant "b,c".
        if (originalParticipant != null) {
            confirmedIds.addAll(Arrays.asList(originalParticipant.split(",")));
        }
        confirmedIds.add(CrmAppContext.getInstance().getLastOriginalAccount());
        List<String> notConfirmIds = new ArrayList<String>();
        if (!TextUtils.isEmpty(notConfirmParticipant)) {
            notConfirmIds.addAll(Arrays.asList(notConfirmParticipant.split(",")));
        }
        for (String id : particpants.split(",")) {
            // The check against both lists keeps entries unique, so a name already in the
            // not-confirmed list is not added twice.
            if (!confirmedIds.contains(id) && !notConfirmIds.contains(id)) {
                notConfirmIds.add(id);
            }
        }
        // When the list is empty, the key keeps whatever value the parent's map held.
        if (notConfirmIds.size() > 0) {
            values.put("notconfirmparticipant", TextUtils.join(",", notConfirmIds));
        }
        return values;
    }
}
