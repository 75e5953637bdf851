/*
 * Shows a dynamic form for starting a new workflow on a related record, with a document field
 * pre-filled from the file passed in through the launch intent. onCreate copies the intent extras
 * into fields, initView builds the navigation buttons, and refreshFieldLayout fills the form
 * container, then refreshView and initTemporarySaveFieldRules apply the auto-filled id and any
 * saved per-field rules. The next-step button runs checkWorkFlowData on a background thread, which
 * asks the server about a repeat approval and then either calls submit or sends a repeat-approve
 * request. submit uploads picture fields, builds the entity JSON and opens
 * EntityWorkflowAddDocCaseActivity, while the temporary-save button uploads pictures and stores a
 * draft under temporaryCacheId. The next-step button is made unclickable on tap and made clickable
 * again along each exit path and in onResume.
 */
package net.quarora.crm.ui.workflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.dalex.basedata.EntityWorkflowDALEx;
import net.quarora.crm.data.entity.temporarysave.TemporarySaveEntity;
import net.quarora.crm.data.entity.workflow.WorkFlowCheckrepeatapproveEntity;
import net.quarora.crm.data.entity.workflow.WorkflowRepeatapproveEntity;
import net.quarora.crm.data.model.TemporarySaveModel;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.receiver.WorkflowObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.dialog.select.SingleSelectWindow;
import net.quarora.crm.widget.dialog.tips.TipsSingleDialog;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentBase;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentTable;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * 新增工作流界面
 */

public class EntityWorkflowAddDocActivityNew extends BasicSherlockActivity {

    /**
     * Intent extra keys. startActivityFromRepository sets only the entity, form, title, flow,
     * related entity, related record and the three file extras, so the other extras are absent
     * unless some other launcher sets them.
     */
    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_RELENTITY_ID = "relEntityId";
    public static final String TAG_FORM_ID = "formId";
    public static final String TAG_TITLE = "title";
    public static final String TAG_FLOWID = "flowid";
    public static final String TAG_RELRECID = "relrecid";
    public static final String TAG_ENTITY_BEANDATA = "entity_beandata";
    public static final String TAG_READONLY = "onlyreadfield";
    public static final String TAG_ENTRADATA = "ExtraData";
    public static final String TAG_RELENTITYDATA = "relentitiydata";
    public static final String TAG_TEMPORARYCACHEID = "temporaryCacheId";
    public static final String TAG_TEMPORARY_FIELDRULES = "temporary_fieldrules";
    public static final String TAG_WORKFLOWSTATE = "workflowState";
    public static final String TAG_RT_FILEID = "fileid";
    public static final String TAG_RT_FILENAME = "filename";
    public static final String TAG_RT_DOCID = "docid";

    /**
     * typeId holds the form id read from TAG_FORM_ID and is sent as the form type in every
     * request.
     */
    protected String entityId;
    protected String relEntityId;
    protected String typeId;
    protected String flowid;

    protected List<FieldDescriptModel> fieldDescripts;
    private SimpleDialogTask task;
    private ThreadUtils.SimpleTask<String> checkTask;
    private String onlyreadfield;
    private String relEntityDetailJson;
    private DynamicEntityBean bean;
    /**
     * The "" default is replaced in onCreate by getStringExtra, which yields null when the extra
     * is absent. submitTemporarySave treats null and empty alike and generates an id.
     */
    private String temporaryCacheId = "";
    /**
     * Set to -1 when the extra is absent. Only the value 1 lets checkWorkFlowData offer the
     * repeat-approve choice.
     */
    private int workflowState;
    private SimpleDialogTask temporarysaveTask;
    private TemporarySaveEntity temporarySaveEntity;
    /**
     * Field rules keyed by field id, read from the TAG_TEMPORARY_FIELDRULES extra.
     */
    private Map<String, TemporarySaveModel.TemporarySavaFieldRule> fieldRuleMap;
    private String title;
    private String relrecid;
    private String fileId;
    private String fileName;
    private String documentId;

    /**
     * fileName, docId and fileId are later written into the matching document field as its value,
     * value id and field id by refreshFieldLayout.
     */
    public static void startActivityFromRepository(Context context, String entityId, String formId, String title, String flowid, String relEntityId, String relrecid,
                                                   String fileName, String docId, String fileId
    ) {
        Intent intent = new Intent(context, EntityWorkflowAddDocActivityNew.class);
        intent.putExtra(TAG_ENTITY_ID, entityId);
        intent.putExtra(TAG_FORM_ID, formId);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_FLOWID, flowid);
        intent.putExtra(TAG_RELENTITY_ID, relEntityId);
        intent.putExtra(TAG_RELRECID, relrecid);
        intent.putExtra(TAG_RT_FILENAME, fileName);
        intent.putExtra(TAG_RT_DOCID, docId);
        intent.putExtra(TAG_RT_FILEID, fileId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        entityId = intent.getStringExtra(TAG_ENTITY_ID);
        relEntityId = intent.getStringExtra(TAG_RELENTITY_ID);
        typeId = intent.getStringExtra(TAG_FORM_ID);
        flowid = intent.getStringExtra(TAG_FLOWID);
        relrecid = intent.getStringExtra(TAG_RELRECID);
        bean = (DynamicEntityBean) intent.getSerializableExtra(TAG_ENTITY_BEANDATA);
        onlyreadfield = intent.getStringExtra(TAG_READONLY);
        relEntityDetailJson = intent.getStringExtra(TAG_RELENTITYDATA);
        temporaryCacheId = intent.getStringExtra(TAG_TEMPORARYCACHEID);
        workflowState = intent.getIntExtra(TAG_WORKFLOWSTATE, -1);
        fileId = intent.getStringExtra(TAG_RT_FILEID);
        fileName = intent.getStringExtra(TAG_RT_FILENAME);
        documentId = intent.getStringExtra(TAG_RT_DOCID);
        // initView must run first because ButterKnife.bind assigns formFieldContainer, and
        // refreshFieldLayout dereferences it.
        initView();
        refreshFieldLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The submit task and the repeat-approve check are cancelled here. Cancelling a running
        // AsyncTask stops its normal result callback from firing.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        if (checkTask != null) {
            checkTask.cancel();
        }
    }

    @BindView(R.id.customize_formadd_container)
    protected FormFieldContainer formFieldContainer;

    protected void initView() {
        setContentView(R.layout.activity_customize_formadd);
        ButterKnife.bind(this);
        title = getIntent().getStringExtra(TAG_TITLE);
        // The next-step handler makes the button unclickable before starting the check, so a
        // second tap cannot start a parallel check.
        getDefaultNavigation().setTitle(title).setRightButton(
                getString(R.string.common_nextstep), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDefaultNavigation().getRightButton().setClickable(false);
                        checkWorkFlowData();
                    }
                });
        getDefaultNavigation().addRightButton(
                getString(R.string.temporarysave), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Temporary save leaves the next-step button alone. Repeat taps are
                        // stopped by the running-task check in submitTemporarySave.
                        submitTemporarySave();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen, for example from the case screen after an unfinished submit,
        // makes next-step usable again.
        getDefaultNavigation().getRightButton().setClickable(true);
    }

    /**
     * 检查是否重复发起工作流
     */
    private void checkWorkFlowData() {
        // checkTask is kept so onDestroy can cancel it. doInBackground runs on a CPU pool thread
        // and sends relentityid, relrecid and fielddata, which is each field's getValue keyed as
        // in getAllFieldMap. Each put has its own try, so a failing key loses only that entry.
        ThreadUtils.executeByCpu(checkTask = new ThreadUtils.SimpleTask<String>() {
            @Nullable
            @Override
            public String doInBackground() {
                WorkFlowCheckrepeatapproveEntity entity = new WorkFlowCheckrepeatapproveEntity();

                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("relentityid", relEntityId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    jsonBody.put("relrecid", relrecid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject fieldData = new JSONObject();
                Set<String> uploadStatus = formFieldContainer.getAllFieldMap().keySet();
                for (String key : uploadStatus) {
                    try {
                        fieldData.put(key, formFieldContainer.getAllFieldMap().get(key).getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    jsonBody.put("fielddata", fieldData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The request is made synchronously on the worker thread. Empty data is mapped to
                // "", and onSuccess then takes the else branch and submits directly.
                entity.request(entityId, flowid, jsonBody.toString());
                if (!TextUtils.isEmpty(entity.data)) {
                    return entity.data;
                } else {
                    return "";
                }
            }

            @Override
            public void onSuccess(@Nullable String result) {
                // The choice dialog appears only when the server answers "1" and workflowState is
                // 1. Item 0 restarts the workflow through submit, and any other item resumes from
                // the node that last failed approval. Any other answer, such as "" or "0", goes
                // straight to submit.
                if (result.equals("1") && workflowState == 1) {
                    String[] items = new String[]{"重新发起", "从上次审批不通过的节点开始"};
                    SingleSelectWindow.create().showSingleAlertDialog(
                            EntityWorkflowAddDocActivityNew.this,
                            items,
                            new SingleSelectWindow.CallBackListener() {
                                @Override
                                public void select(String text, int position) {
                                    if (position == 0) {
                                        submit();
                                    } else {
                                        // The resume path sends the ids and all current field
                                        // values in one request, without opening the case screen.
                                        WorkflowRepeatapproveEntity entity = new WorkflowRepeatapproveEntity();
                                        entity.request(entityId, flowid, typeId, relEntityId, relrecid, formFieldContainer.getAllFieldValue(),
                                                new WorkflowRepeatapproveEntity.CallBackListener() {
                                                    @Override
                                                    public void success(String msg) {
                                                        final TipsSingleDialog dialog = TipsSingleDialog.create(EntityWorkflowAddDocActivityNew.this);
                                                        dialog.showDiaglog("提交成功!", new TipsSingleDialog.CallBackListener() {
                                                            @Override
                                                            public void positive() {
                                                                // Confirming the success tip closes this activity.
                                                                finish();
                                                                getDefaultNavigation().getRightButton().setClickable(true);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void error(String msg) {
                                                        // On error the message is toasted and the button is
                                                        // made clickable again, so the user can retry.
                                                        ToastUtils.showShort(msg);
                                                        getDefaultNavigation().getRightButton().setClickable(true);
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void cancel() {
                                    // Dismissing the choice without picking an item also makes
                                    // next-step clickable again.
                                    getDefaultNavigation().getRightButton().setClickable(true);
                                }
                            }
                    );
                } else {
                    submit();
                }
            }
        });
    }

    protected void refreshFieldLayout() {
        // Loads field descriptions for the entity and form. When this returns null, no fields are
        // built, and refreshView and the temporary rules are skipped.
        fieldDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, typeId, 0, onlyreadfield);
        if (fieldDescripts != null) {
            for (FieldDescriptModel model : fieldDescripts) {
                // Each field whose view config matches these fixed entity and type ids and uses
                // "documentname" as its title field receives the passed document: documentId as
                // value id, fileName as shown value and fileId as field id. If no field matches,
                // the file extras go unused.
                if (TextUtils.equals(model.getViewconfig().getEntityId(), "2ea50ad1-b432-4036-82af-06aa1f14a751") &&
                        TextUtils.equals(model.getViewconfig().getTypeId(), "cdc61631-1b1a-41a2-9af6-a7a8c3048faf") &&
                        TextUtils.equals(model.getViewconfig().getTitleField(), "documentname")) {
                    model.setValueId(documentId);
                    model.setValue(fileName);
                    model.setFieldid(fileId);
                }
            }
            // The container is configured with script globals, then the current entity, then the
            // related record, and only then are the labels built. Bean values are applied after
            // addLabel so the fields they fill already exist.
            formFieldContainer.initGlobalJSDataByEntityid(entityId);
            formFieldContainer.setCurrentEntityInfo(entityId, "", typeId);
            formFieldContainer.setRelEntityInfo(relEntityId, relrecid, "", relEntityDetailJson);
            formFieldContainer.addLabel(this, fieldDescripts, FormFieldLabelContainer.Mode.ADD);
            if (bean != null) {
                formFieldContainer.setFieldValue(bean.getBeanMap());
            }
            refreshView();
        }
    }

    protected void refreshView() {
        // Only the first field with control type 30 receives relrecid as its value, because of the
        // break. Later fields of that type keep their own values.
        for (FieldDescriptModel model : fieldDescripts) {
            if (model.getControltype() == 30) {
                String fieldname = model.getFieldname();
                // 处理id自动填充
                formFieldContainer.setFieldValue(fieldname, relrecid);
                break;
            }
        }

        // Rules run last because they look fields up by id in the container and can override the
        // read-only, required and visible state set so far.
        initTemporarySaveFieldRules();
    }

    @Override
    protected List<String> validate() {
        // The container returns one combined message. A non-empty message becomes a one-element
        // list, and an empty message means the list is empty.
        List<String> errlist = new ArrayList<>();
        String result = formFieldContainer.validate();
        if (!TextUtils.isEmpty(result)) {
            errlist.add(result);
        }
        return errlist;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected boolean submit() {
        // The button is made clickable at once, even while the submit task runs. The running-task
        // check below is what blocks a duplicate submit.
        getDefaultNavigation().getRightButton().setClickable(true);
        // When super.submit returns false, nothing is built or sent and this method returns false.
        if (super.submit()) {
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                //已有任务在运行时不重复提交
                getDefaultNavigation().getRightButton().setClickable(true);
                return false;
            }
            task = new SimpleDialogTask(this) {
                @Override
                public Object onAsync() {
                    // Picture fields upload one by one. The first failure stops the loop and
                    // returns the failure text, which onResult passes to onToastErrorMsg because
                    // it differs from TAG_SUCCESS.
                    Map<String, IFormFieldUpload> picMap = formFieldContainer.getAllPicField();
                    if (picMap.size() != 0) {
                        Set<String> uploadStatus = picMap.keySet();
                        for (String key : uploadStatus) {
                            if (picMap.get(key).upLoad() == false) {//上传失败
                                return getString(R.string.alert_uploadpicturefailed);
                            }
                        }
                    }
                    return BaseResponseEntity.TAG_SUCCESS;
                }

                @Override
                public void onResult(Object result) {
                    String res = (String) result;
                    if (BaseResponseEntity.TAG_SUCCESS.equals(res)) {
                        // The JSON holds TypeId, FieldData with every field value, FlowId, and
                        // RelEntityId and RelRecId only when both are non-empty. For example, a
                        // set relEntityId with an empty relrecid writes neither key.
                        JSONObject json = new JSONObject();
                        try {
                            //组合JSon数据
                            json.put("TypeId", typeId);
                            JSONObject jsonField = new JSONObject();
                            Map<String, Object> fieldValueMap = formFieldContainer.getAllFieldValue();
                            Set<String> keys = fieldValueMap.keySet();
                            Iterator it = keys.iterator();
                            String tmpFId = "";

                            while (it.hasNext()) {
                                tmpFId = it.next().toString();

                                jsonField.put(tmpFId, fieldValueMap.get(tmpFId));//各种类型值
                            }
                            json.put("FieldData", jsonField);

                            json.put("FlowId", flowid);
                            if (!TextUtils.isEmpty(relEntityId) && !TextUtils.isEmpty(relrecid)) {
                                json.put("RelEntityId", relEntityId);
                                json.put("RelRecId", relrecid);
                            }
                        } catch (JSONException e) {
                            // After a JSONException, execution continues below and forwards
                            // whatever keys were already put into json.
                            getDefaultNavigation().getRightButton().setClickable(true);
                            e.printStackTrace();
                        }
                        // If the workflow type list activity is still in the cache's activity
                        // tree, it is removed and finished before moving on.
                        CrmObjectCache cache = CrmObjectCache.getInstance();
                        Activity activity = cache.getActivityInTree(EntityWorkflowTypeListActivity.class.getName());
                        if (activity != null) {
                            cache.removeActivityInTree(activity.getClass().getName());
                            activity.finish();
                        }
                        //发送广播通知
                        WorkflowObserver.notifyList(EntityWorkflowAddDocActivityNew.this);
                        // The case screen gets the entity JSON as entityModel, an empty caseModel,
                        // dataType 0, the draft id and, as title, the flow name of the record
                        // found by flowid.
                        EntityWorkflowAddDocCaseActivity.ActivityIntentExtra dataModel = new EntityWorkflowAddDocCaseActivity.ActivityIntentExtra();
                        dataModel.caseModel = "";
                        dataModel.entityModel = json.toString();
                        dataModel.dataType = 0;
                        dataModel.temporaryCachedId = temporaryCacheId;
                        dataModel.title = ((EntityWorkflowDALEx) EntityWorkflowDALEx.get()
                                .findById(flowid)).getFlowname();
                        EntityWorkflowAddDocCaseActivity.startActivityForResultListener(
                                EntityWorkflowAddDocActivityNew.this, dataModel, new OnActivityResultListener() {
                                    @Override
                                    public void onResult(Intent intent) {
                                        // This activity finishes only when the case screen returns
                                        // submitsuccess as true. Otherwise it stays open and
                                        // onResume makes next-step clickable again.
                                        if (intent.getBooleanExtra("submitsuccess", false)) {
                                            finish();
                                        }
                                    }
                                });

                    } else {
                        getDefaultNavigation().getRightButton().setClickable(true);
                        onToastErrorMsg(res);
                    }
                }
            };
            task.startTask(getString(R.string.alert_submitandwait));
            return true;
        }
        return false;
    }

    ////////////////////////////////////////////////////
    //////////////////////TEMPORARY SAVE////////////////
    ///////////////////////////////////////////////////

    private void initTemporarySaveFieldRules() {
        Intent intent = getIntent();
        // Rules arrive wrapped in SerializableParams. When the extra is absent or the map is
        // empty, no field is changed.
        SerializableParams params = (SerializableParams) intent.getSerializableExtra(TAG_TEMPORARY_FIELDRULES);
        if (params != null) {
            fieldRuleMap = (Map<String, TemporarySaveModel.TemporarySavaFieldRule>) params.get();
            if (fieldRuleMap != null && fieldRuleMap.size() > 0) {
                Map<String, IFormField> fieldMap = formFieldContainer.getAllFieldIdMap();
                for (String fieldId : fieldRuleMap.keySet()) {
                    TemporarySaveModel.TemporarySavaFieldRule rule = fieldRuleMap.get(fieldId);
                    // Rules for field ids that are not in the form are skipped.
                    IFormField formField = fieldMap.get(fieldId);
                    if (formField != null) {
                        // Each of the three flags is applied only when it is non-null, so a null
                        // flag keeps the field's current setting. isHidden true maps to visible
                        // false.
                        if (rule.getIsReadOnly() != null) {
                            formField.setIsreadonlyByJs(rule.isReadOnly());
                        }
                        if (rule.getIsRequired() != null) {
                            formField.setRequiredByJs(rule.isRequired());
                        }
                        if (rule.getIsHidden() != null) {
                            formField.setVisibleByJs(rule.isHidden() ? false : true);
                        }
                        // Both designate calls run even when the rule values are empty. The
                        // by-name source is applied only when the id-based select is empty and a
                        // name is given.
                        formField.designateDataSource(rule.getDesignateDataSelect());
                        formField.designateFilterDataSource(rule.getDesignateFilterDataSource());
                        if (TextUtils.isEmpty(rule.getDesignateDataSelect()) && !TextUtils.isEmpty(rule.getDesignateDataSelectByName())) {
                            formField.designateDataSourceByName(rule.getDesignateDataSelectByName());
                        }
                        if (!TextUtils.isEmpty(rule.getDesignateFilterDataSourceByName())) {
                            formField.designateFilterDataSourceByName(rule.getDesignateFilterDataSourceByName());
                        }
                        // A non-null getDesignateDataSource is applied after the earlier
                        // designateDataSource call, so it is the last data source set on the
                        // field.
                        if (rule.getDesignateDataSource() != null) {
                            formField.designateDataSource(rule.getDesignateDataSource());
                        }
                        // Node ranges are applied in list order, each with its own
                        // include-subnodes flag.
                        if (rule.getDesignateNodeList() != null && rule.getDesignateNodeList().size() > 0) {
                            for (TemporarySaveModel.NodeRangeFieldRule rangeRule : rule.getDesignateNodeList()) {
                                formField.designateNode(rangeRule.getNodePath(), rangeRule.isIncludeSubNode());
                            }
                        }
                        if (rule.getDesignateFilterNodesList() != null && rule.getDesignateFilterNodesList().size() > 0) {
                            for (TemporarySaveModel.NodeRangeFieldRule rangeRule : rule.getDesignateFilterNodesList()) {
                                formField.designateFilterNodes(rangeRule.getNodePath());
                            }
                        }
                        // The cast needs every matched field to be a FormFieldContentBase, or it
                        // throws ClassCastException. Table fields also get their per-row rule maps
                        // and global rule map.
                        FormFieldContentBase formFieldContentBase = (FormFieldContentBase) formField;
                        if (formFieldContentBase instanceof FormFieldContentTable) {
                            FormFieldContentTable table = (FormFieldContentTable) formFieldContentBase;
                            table.refreshFieldRuleMapList(rule.getFieldRuleMapList());
                            table.refreshGlobalFieldRule(rule.getGlobalFieldRuleMap());

                        }
                    }
                }
            }
        }
    }

    /**
     * 暂存
     */
    private void submitTemporarySave() {
        // A save that is still running makes further taps return without doing anything.
        if (temporarysaveTask != null && temporarysaveTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        temporarysaveTask = new SimpleDialogTask(this) {

            @Override
            protected void onPostExecute(Object result) {
                // This override only calls super and changes no behaviour.
                super.onPostExecute(result);
            }

            @Override
            public Object onAsync() {
                Map<String, IFormFieldUpload> picMap = formFieldContainer.getAllPicField();
                if (picMap.size() != 0) {
                    Set<String> uploadStatus = picMap.keySet();
                    for (String key : uploadStatus) {
                        if (!picMap.get(key).upLoad()) {//上传失败
                            return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                }
                // The entity is created once and reused, and the draft id is generated once on the
                // first save, so later saves send the same id. Both assignments happen on the
                // task's background thread.
                if (temporarySaveEntity == null) {
                    temporarySaveEntity = new TemporarySaveEntity();
                }
                if(TextUtils.isEmpty(temporaryCacheId)) {
                    temporaryCacheId = UUID.randomUUID().toString();
                }
                // The draft data holds extraData with the related entity JSON, and expandfields
                // with the temporary-save values of all fields. A JSONException leaves out the
                // remaining keys, but the request is still sent.
                JSONObject dataJson = new JSONObject();
                try {
                    JSONObject dj = new JSONObject();
                    JSONObject exj = new JSONObject();
                    dj.put("relentitiydata", relEntityDetailJson);
                    Map<String, Object> fieldValueMap = formFieldContainer.getAllFieldValueTemporarySave();
                    for (String key : fieldValueMap.keySet()) {
                        exj.put(key, fieldValueMap.get(key));
                    }
                    dataJson.put("extraData", dj);
                    dataJson.put("expandfields", exj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject fieldRuleJson = formFieldContainer.getFieldsRuleJson();
                JSONObject inputJson = getInputJson();
                // The request's return value becomes the task result, and onResult compares it
                // with TAG_SUCCESS.
                return temporarySaveEntity.request(temporaryCacheId,
                        dataJson.toString(),
                        fieldRuleJson.toString(),
                        inputJson.toString(),
                        typeId,
                        getDefaultNavigation().getTitle(),
                        onlyreadfield,
                        relEntityId,
                        "",
                        entityId,
                        relrecid);
            }

            @Override
            public void onResult(Object o) {
                String result = (String) o;
                if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                    // On success, the refresh broadcast is sent from a dismiss callback built with
                    // the common success text, not straight away. Any other result is shown
                    // through onToastErrorMsg.
                    setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                        @Override
                        public void onCallback() {

                            sendBroadcast(new Intent(BroadcastConstants.REFRESH_TEMPORARYSAVE_LIST));
                        }
                    });
                } else {
                    onToastErrorMsg(result);
                }
            }
        };
        // 执行任务
        temporarysaveTask.startTask(getString(R.string.alert_submitandwait));
    }

    /**
     * Builds a fixed input descriptor: inputType 1 with empty scanData and carOrcParam objects. It
     * is protected, so a subclass can supply different values.
     */
    protected JSONObject getInputJson() {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("inputType", 1);
            jsonobj.put("scanData", new JSONObject());
            jsonobj.put("carOrcParam", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobj;
    }

}
