/*
 * Shows a dynamic workflow-start form for an entity and then either hands the filled-in data to
 * EntityWorkflowAddCaseActivity or stores it as a draft. onCreate copies the intent extras into
 * fields, initView binds the layout and adds the "next step" and draft buttons, and
 * refreshFieldLayout loads the field descriptions into the bound FormFieldContainer before
 * refreshView applies related-record and draft rules. "Next step" runs checkWorkFlowData off the
 * main thread, whose answer chooses between submit and a direct repeat-approve request. The
 * container, the ids read from the intent and temporaryCacheId are shared by every path, and
 * onActivityResult passes picked files back to attachment fields.
 */
package net.quarora.crm.ui.workflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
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
import net.quarora.crm.util.fileUtil.CommonUtils;
import net.quarora.crm.util.fileUtil.ProviderUtils;
import net.quarora.crm.widget.dialog.select.SingleSelectWindow;
import net.quarora.crm.widget.dialog.tips.TipsSingleDialog;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentBase;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEntityAttach;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentTable;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class EntityWorkflowAddActivityNew extends BasicSherlockActivity {
    /**
     * Keys for intent extras. TAG_TEMPORARYCACHEID, TAG_TEMPORARY_FIELDRULES, TAG_READONLY and
     * TAG_ENTITY_BEANDATA are read in onCreate and initTemporarySaveFieldRules, but none of the
     * three static starters below puts them, so with those starters they come back null.
     */
    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_RELENTITY_ID = "relEntityId";
    public static final String TAG_FORM_ID = "formId";
    public static final String TAG_TITLE = "title";
    public static final String TAG_FLOWID = "flowid";
    public static final String TAG_RELRECID = "relrecid";
    public static final String TAG_RELENTITYDATA = "relentitiydata";
    public static final String TAG_TEMPORARYCACHEID = "temporaryCacheId";
    //暂存的时候保存字段规则
    public static final String TAG_TEMPORARY_FIELDRULES = "temporary_fieldrules";
    public static final String TAG_READONLY = "onlyreadfield";
    public static final String TAG_ENTITY_BEANDATA = "entity_beandata";
    public static final String TAG_WORKFLOWSTATE = "workflowState";

    public static final String TAG_RT_FILEID = "fileid";
    public static final String TAG_RT_FILENAME = "filename";
    /**
     * Read with a default of -1, and only startActivityWithRelEntityData sets it. The two-option
     * dialog in checkWorkFlowData appears only when this is 1.
     */
    private int workflowState;

    /**
     * Widest starter: besides the ids it passes the related entity's detail JSON and the workflow
     * state, which gates the repeat-approve choice.
     */
    public static void startActivityWithRelEntityData(Context context, String entityId, String typeId, String title, String fowid, String relentityid, String relrecid, String relentitiydata, int workflowState) {
        Intent it = new Intent(context, EntityWorkflowAddActivityNew.class);
        it.putExtra(TAG_ENTITY_ID, entityId);
        it.putExtra(TAG_FORM_ID, typeId);
        it.putExtra(TAG_TITLE, title);
        it.putExtra(TAG_FLOWID, fowid);
        it.putExtra(TAG_RELENTITY_ID, relentityid);
        it.putExtra(TAG_RELRECID, relrecid);
        it.putExtra(TAG_RELENTITYDATA, relentitiydata);
        it.putExtra(TAG_WORKFLOWSTATE, workflowState);
        context.startActivity(it);
    }

    /**
     * With this starter workflowState stays -1, so "next step" always goes straight to submit
     * after the check.
     */
    public static void startActivity(Context context, String entityId, String typeId, String title, String fowid, String relentityid, String relrecid) {
        Intent it = new Intent(context, EntityWorkflowAddActivityNew.class);
        it.putExtra(TAG_ENTITY_ID, entityId);
        it.putExtra(TAG_FORM_ID, typeId);
        it.putExtra(TAG_TITLE, title);
        it.putExtra(TAG_FLOWID, fowid);
        it.putExtra(TAG_RELENTITY_ID, relentityid);
        it.putExtra(TAG_RELRECID, relrecid);
        context.startActivity(it);
    }
    /**
     * Also passes a repository file id and name, which refreshFieldLayout writes into one matching
     * field.
     */
    public static void startActivityFromRepository(Context context, String entityId, String typeId, String title, String fowid, String relentityid, String relrecid,String fileName,String fileId) {
        Intent it = new Intent(context, EntityWorkflowAddActivityNew.class);
        it.putExtra(TAG_ENTITY_ID, entityId);
        it.putExtra(TAG_FORM_ID, typeId);
        it.putExtra(TAG_TITLE, title);
        it.putExtra(TAG_FLOWID, fowid);
        it.putExtra(TAG_RELENTITY_ID, relentityid);
        it.putExtra(TAG_RELRECID, relrecid);
        it.putExtra(TAG_RT_FILEID, fileId);
        it.putExtra(TAG_RT_FILENAME, fileName);
        context.startActivity(it);
    }

    protected String entityId;
    protected String relEntityId;
    protected String typeId;
    protected String flowid;
    private String relrecid;
    /**
     * Optional prefill values. They are applied only after addLabel has created the field views.
     */
    private DynamicEntityBean bean;

    @BindView(R.id.customize_formadd_container)
    protected FormFieldContainer formFieldContainer;
    protected List<FieldDescriptModel> fieldDescripts;
    private String title;
    private String relEntityDetailJson;
    /**
     * onCreate overwrites this with the intent extra, which may be null. submitTemporarySave
     * treats null or empty as a new draft and assigns a UUID here, so later saves in the same
     * screen send that same id, and submit forwards it to the case activity.
     */
    private String temporaryCacheId = "";//草稿箱id

    /**
     * task runs the final submit, checkTask the repeat-approve check, and temporarysaveTask the
     * draft save. Each is guarded or cancelled on its own.
     */
    private SimpleDialogTask task;
    private ThreadUtils.SimpleTask<String> checkTask;
    private SimpleDialogTask temporarysaveTask;
    /**
     * Created lazily inside the draft task's background step and reused for later saves.
     */
    private TemporarySaveEntity temporarySaveEntity;

    /**
     * Keyed by field id, matching the keys of formFieldContainer.getAllFieldIdMap().
     */
    private Map<String, TemporarySaveModel.TemporarySavaFieldRule> fieldRuleMap;//草稿箱，需要应用的字段规则
    private String onlyreadfield;

    private String fileId;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every extra is read before initView and refreshFieldLayout because the form setup uses
        // entityId, typeId, relrecid, fileId and the other values copied here.
        entityId = getIntent().getStringExtra(TAG_ENTITY_ID);
        relEntityId = getIntent().getStringExtra(TAG_RELENTITY_ID);
        typeId = getIntent().getStringExtra(TAG_FORM_ID);
        flowid = getIntent().getStringExtra(TAG_FLOWID);
        relrecid = getIntent().getStringExtra(TAG_RELRECID);
        bean = (DynamicEntityBean) getIntent().getSerializableExtra(TAG_ENTITY_BEANDATA);
        onlyreadfield = getIntent().getStringExtra(TAG_READONLY);
        relEntityDetailJson = getIntent().getStringExtra(TAG_RELENTITYDATA);
        temporaryCacheId = getIntent().getStringExtra(TAG_TEMPORARYCACHEID);
        workflowState = getIntent().getIntExtra(TAG_WORKFLOWSTATE, -1);
        fileId = getIntent().getStringExtra(TAG_RT_FILEID);
        fileName = getIntent().getStringExtra(TAG_RT_FILENAME);
        // initView must run first: ButterKnife.bind there fills formFieldContainer, which
        // refreshFieldLayout uses at once.
        initView();
        refreshFieldLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The submit task and the repeat-approve check are cancelled here.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        if (checkTask != null) {
            checkTask.cancel();
        }
    }

    protected void initView() {
        setContentView(R.layout.activity_customize_formadd);
        // bind needs the content view set on the line above. Without it the @BindView field stays
        // unset.
        ButterKnife.bind(this);
        title = getIntent().getStringExtra(TAG_TITLE);
        getDefaultNavigation().setTitle(title).setRightButton(getString(R.string.common_nextstep), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot start another check while one is running. It is
                // re-enabled in onResume, in the dialog's cancel and error callbacks, and at the
                // start of submit.
                getDefaultNavigation().getRightButton().setClickable(false);
                EntityWorkflowAddActivityNew.this.checkWorkFlowData();
            }
        });
        // The draft button is not disabled while saving. Repeated taps are absorbed by the
        // running-task check in submitTemporarySave.
        getDefaultNavigation().addRightButton(getString(R.string.temporarysave), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTemporarySave();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables "next step" whenever the screen returns, for example after
        // EntityWorkflowAddCaseActivity closes without success.
        getDefaultNavigation().getRightButton().setClickable(true);
    }

    /**
     * Runs on ThreadUtils' CPU pool. It builds {relentityid, relrecid, fielddata:{fieldKey:
     * value}}, blocks on WorkFlowCheckrepeatapproveEntity.request, and returns its data, or ""
     * when that is empty. onSuccess then runs on the main thread with that string.
     */
    private void checkWorkFlowData() {
        //判断是否可以继续流程数据
        ThreadUtils.executeByCpu(checkTask = new ThreadUtils.SimpleTask<String>() {
            @Nullable
            @Override
            public String doInBackground() {
                WorkFlowCheckrepeatapproveEntity wcre = new WorkFlowCheckrepeatapproveEntity();

                JSONObject jsonObject = new JSONObject();
                // Each put has its own try block, so an exception on one key does not stop the
                // rest of the payload from being built.
                try {
                    jsonObject.put("relentityid", relEntityId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    jsonObject.put("relrecid", relrecid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject jsonObjectTwo = new JSONObject();
                // Values come from each field object's getValue() in getAllFieldMap, not from
                // getAllFieldValue(), which submit and the repeat-approve request use.
                for(String key : formFieldContainer.getAllFieldMap().keySet()){
                    try {
                        jsonObjectTwo.put(key,(formFieldContainer.getAllFieldMap().get(key).getValue()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    jsonObject.put("fielddata", jsonObjectTwo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Blocking network call on the background thread. The reply is stored in wcre.data
                // rather than returned.
                wcre.request(entityId,flowid,jsonObject.toString());
                if (!TextUtils.isEmpty(wcre.data)) {
                    return wcre.data;
                } else {
                    return "";
                }
            }

            @Override
            public void onSuccess(@Nullable String result) {
                // Only a reply of exactly "1" together with workflowState 1 offers the choice. For
                // example a reply of "" or "0", or any reply when launched without
                // TAG_WORKFLOWSTATE (state -1), goes straight to submit.
                if(result.equals("1")&&workflowState==1){
                    String[] types = {"重新发起","从上次审批不通过的节点开始"};
                    SingleSelectWindow.create().showSingleAlertDialog(EntityWorkflowAddActivityNew.this, types, new SingleSelectWindow.CallBackListener() {
                        @Override
                        public void select(String value, int position) {
                            // The first option takes the normal submit path (validation, picture
                            // upload, case screen). The other option sends getAllFieldValue()
                            // directly through WorkflowRepeatapproveEntity, skipping both
                            // validation and picture upload.
                            if (position == 0) {
                                submit();
                            } else {
                                WorkflowRepeatapproveEntity workflowRepeatapprove = new WorkflowRepeatapproveEntity();
                                workflowRepeatapprove.request(entityId,flowid,typeId,relEntityId,relrecid, formFieldContainer.getAllFieldValue(),new WorkflowRepeatapproveEntity.CallBackListener() {

                                    @Override
                                    public void success(String activityId) {
                                        // The activity finishes only when the user confirms this
                                        // dialog.
                                        TipsSingleDialog.create(EntityWorkflowAddActivityNew.this).showDiaglog("提交成功!", new TipsSingleDialog.CallBackListener() {
                                            @Override
                                            public void positive() {
                                                finish();
                                                getDefaultNavigation().getRightButton().setClickable(true);
                                            }
                                        });
                                    }

                                    @Override
                                    public void error(String msg) {
                                        ToastUtils.showShort(msg);
                                        getDefaultNavigation().getRightButton().setClickable(true);
                                    }
                                });
                            }
                        }

                        @Override
                        public void cancel() {
                            // Dismissing the choice without selecting re-enables "next step",
                            // because nothing else would.
                            getDefaultNavigation().getRightButton().setClickable(true);
                        }
                    });
                }else{
                    submit();
                }
            }
        });
    }

    protected void refreshFieldLayout() {
        // Field descriptions for this entity and type, filtered by onlyreadfield. If the query
        // returns null, no fields are built, refreshView is skipped and the screen stays empty.
        fieldDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, typeId,0,onlyreadfield);
        if (fieldDescripts != null) {
            for (FieldDescriptModel fieldDescriptModel : fieldDescripts) {
                // Only a field whose view config matches this fixed entity id, type id and the
                // "documentname" title field gets the repository file. With the other starters
                // fileId and fileName are null, so a match is set to null.
                if (TextUtils.equals(fieldDescriptModel.getViewconfig().getEntityId(), "2ea50ad1-b432-4036-82af-06aa1f14a751") && TextUtils.equals(fieldDescriptModel.getViewconfig().getTypeId(), "cdc61631-1b1a-41a2-9af6-a7a8c3048faf") && TextUtils.equals(fieldDescriptModel.getViewconfig().getTitleField(), "documentname")) {
                    fieldDescriptModel.setValueId(fileId);
                    fieldDescriptModel.setValue(fileName);
                }
            }
            // These container settings are applied before addLabel, which builds the field views
            // from fieldDescripts in ADD mode. The related-entity info carries relEntityDetailJson
            // from the intent.
            formFieldContainer.initGlobalJSDataByEntityid(entityId);//初始化Globaljs 并且获取 全局js的配置
            formFieldContainer.setCurrentEntityInfo(entityId, "", typeId);//设置当前实体信息
            formFieldContainer.setRelEntityInfo(relEntityId, relrecid, "", relEntityDetailJson);//设置关联实体信息
            formFieldContainer.addLabel(this, fieldDescripts, FormFieldLabelContainer.Mode.ADD);

            if (bean != null) {
                // Runs after addLabel so the fields exist to receive the prefilled values.
                formFieldContainer.setFieldValue(bean.getBeanMap());
            }
            refreshView();
        }

    }

    protected void refreshView() {

        // Only the first field with control type 30 gets relrecid as its value. The break stops
        // any later type-30 field from being filled.
        for (FieldDescriptModel model : fieldDescripts) {
            if (model.getControltype() == 30) {
                String filedName = model.getFieldname();
                formFieldContainer.setFieldValue(filedName, relrecid);
                break;
            }
        }

        // Draft rules are applied last, so they override anything set earlier in the layout setup.
        initTemporarySaveFieldRules();
    }

    @Override
    protected List<String> validate() {
        // The container reports at most one message, so the list holds zero or one entry. An empty
        // list means the form passed.
        List<String> errs = new ArrayList<>();
        String msg = formFieldContainer.validate();
        if (!TextUtils.isEmpty(msg)) {
            errs.add(msg);
        }
        return errs;
    }

    /**
     * Runs in two phases: the background step uploads every picture field, stopping at the first
     * failure, and the result step builds the request JSON and opens
     * EntityWorkflowAddCaseActivity. Returns false when super.submit() refuses or a submit task is
     * already running, and true once the new task has started.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    protected boolean submit() {
        getDefaultNavigation().getRightButton().setClickable(true);
        if (super.submit()) {
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                getDefaultNavigation().getRightButton().setClickable(true);
                return false;
            }
            task = new SimpleDialogTask(EntityWorkflowAddActivityNew.this) {

                @Override
                public Object onAsync() {
                    Map<String, IFormFieldUpload> pics = formFieldContainer.getAllPicField();
                    // Each picture field uploads in turn. The first upLoad() returning false ends
                    // the loop, and its error text becomes the result shown by onResult.
                    if (pics.size() != 0) {
                        for (String key : pics.keySet()) {
                            if (pics.get(key).upLoad() == false) {
                                return getString(R.string.alert_uploadpicturefailed);
                            }
                        }
                    }

                    return BaseResponseEntity.TAG_SUCCESS;
                }

                @Override
                public void onResult(Object result) {

                    String msg = (String) result;
                    if (BaseResponseEntity.TAG_SUCCESS.equals(msg)) {
                        // Builds {TypeId, FieldData:{...}, FlowId}. RelEntityId and RelRecId are
                        // added only when both are non-empty, e.g. relEntityId set but relrecid
                        // null adds neither. If put throws, the partly built param is still passed
                        // on.
                        JSONObject param = new JSONObject();
                        try {
                            param.put("TypeId", typeId);
                            JSONObject fields = new JSONObject();
                            for (Map.Entry<String, Object> attrEntry : formFieldContainer.getAllFieldValue().entrySet()) {
                                fields.put(attrEntry.getKey(), attrEntry.getValue());
                            }
                            param.put("FieldData", fields);
                            param.put("FlowId", flowid);
                            if (!TextUtils.isEmpty(relEntityId) && !TextUtils.isEmpty(relrecid)) {
                                param.put("RelEntityId", relEntityId);
                                param.put("RelRecId", relrecid);
                            }
                        } catch (JSONException e) {
                            getDefaultNavigation().getRightButton().setClickable(true);
                            e.printStackTrace();
                        }

                        CrmObjectCache cache = CrmObjectCache.getInstance();
                        // If the workflow type list is registered in the shared activity cache, it
                        // is removed from the cache and finished before the case screen opens.
                        Activity act = cache.getActivityInTree(EntityWorkflowTypeListActivity.class.getName());
                        if (act != null) {
                            cache.removeActivityInTree(act.getClass().getName());
                            act.finish();
                        }

                        //刷新数据
                        WorkflowObserver.notifyList(EntityWorkflowAddActivityNew.this);
                        //事件Case
                        EntityWorkflowAddCaseActivity.ActivityIntentExtra extra = new EntityWorkflowAddCaseActivity.ActivityIntentExtra();
                        // The case screen receives the form as entityModel (param as a string),
                        // dataType 0, an empty caseModel and the draft id, so it can act on the
                        // draft.
                        extra.caseModel = "";
                        extra.entityModel = param.toString();
                        extra.dataType = 0;
                        extra.temporaryCachedId = temporaryCacheId;//草稿箱保存Id
                        // The title is the flow name from the local workflow table looked up by
                        // flowid. The cast assumes findById returns an EntityWorkflowDALEx.
                        extra.title = ((EntityWorkflowDALEx) EntityWorkflowDALEx.get().findById(flowid)).getFlowname();

                        // This screen finishes only when the result carries submitsuccess true.
                        // Otherwise it stays open with the form still filled in.
                        EntityWorkflowAddCaseActivity.startActivityForResultListener(EntityWorkflowAddActivityNew.this, extra, new OnActivityResultListener() {
                            @Override
                            public void onResult(Intent data) {
                                //提交成功!
                                if (data.getBooleanExtra("submitsuccess", false)) {
                                    finish();
                                }
                            }
                        });

                    } else {
                        // Upload failure: "next step" is re-enabled and the upload error from
                        // onAsync is shown.
                        getDefaultNavigation().getRightButton().setClickable(true);
                        onToastErrorMsg(msg);
                    }
                }
            };
            task.startTask(getString(R.string.alert_submitandwait));
            return true;
        }
        return false;
    }

    /**
     * Applies rules saved with a draft to the live fields, keyed by field id. Rule keys with no
     * matching field are skipped. Each read-only, required or hidden flag is applied only when it
     * is non-null, so an unset flag keeps the field's current state.
     */
    private void initTemporarySaveFieldRules() {
        //应用草稿箱里字段规则
        SerializableParams serializableParams = (SerializableParams) getIntent().getSerializableExtra(TAG_TEMPORARY_FIELDRULES);
        if (serializableParams != null) {
            //获取字段规则map
            fieldRuleMap = (Map<String, TemporarySaveModel.TemporarySavaFieldRule>) serializableParams.get();
            if (fieldRuleMap != null && fieldRuleMap.size() > 0) {
                Map<String, IFormField> fieldIdMap = formFieldContainer.getAllFieldIdMap();
                for (String key : fieldRuleMap.keySet()) {
                    TemporarySaveModel.TemporarySavaFieldRule fieldRule = fieldRuleMap.get(key);
                    IFormField fieldView = fieldIdMap.get(key);
                    if (fieldView != null) {
                        //是否只读
                        if (fieldRule.getIsReadOnly() != null) {
                            fieldView.setIsreadonlyByJs(fieldRule.isReadOnly());
                        }
                        //是否必填
                        if (fieldRule.getIsRequired() != null) {
                            fieldView.setRequiredByJs(fieldRule.isRequired());
                        }
                        //是否显示
                        if (fieldRule.getIsHidden() != null) {
                            // The saved rule stores "hidden", while the field takes "visible",
                            // hence the negation: hidden true gives setVisibleByJs(false).
                            fieldView.setVisibleByJs(!fieldRule.isHidden());
                        }
                        //是否指定FieldSelectId(seletCtlId)
                        fieldView.designateDataSource(fieldRule.getDesignateDataSelect());
                        //是否指定FilterSelectId(filterselectid)
                        fieldView.designateFilterDataSource(fieldRule.getDesignateFilterDataSource());
                        //是否指定FieldSeletctByName(selectCtlRefrenceFiled)
                        if (TextUtils.isEmpty(fieldRule.getDesignateDataSelect()) && !TextUtils.isEmpty(fieldRule.getDesignateDataSelectByName())) {
                            // Selecting a data source by name is used only when no select id was
                            // given; with an id, the name is ignored.
                            fieldView.designateDataSourceByName(fieldRule.getDesignateDataSelectByName());
                        }
                        //是否指定FilterSelectIdByName(filterSelectCtlRefrenceFiled)
                        if (!TextUtils.isEmpty(fieldRule.getDesignateFilterDataSourceByName())) {
                            fieldView.designateFilterDataSourceByName(fieldRule.getDesignateFilterDataSourceByName());
                        }
                        //动态datasource(一般为根据其他字段的值的变化，来改变本字段的取值区间)，目前为选择区间内容
                        if (fieldRule.getDesignateDataSource() != null) {
                            // A dynamic data source object, when present, is passed through the
                            // other designateDataSource overload after the select-id call above.
                            fieldView.designateDataSource(fieldRule.getDesignateDataSource());
                        }
                        // 1.1 子节点的路径
                        // 1.2 是否包括子节点
                        if (fieldRule.getDesignateNodeList() != null && fieldRule.getDesignateNodeList().size() > 0) {
                            // Each saved node range restricts the field to a node path, and its
                            // flag says whether sub-nodes are included.
                            for (TemporarySaveModel.NodeRangeFieldRule nodeRangeFieldRule : fieldRule.getDesignateNodeList()) {
                                fieldView.designateNode(nodeRangeFieldRule.getNodePath(), nodeRangeFieldRule.isIncludeSubNode());
                            }
                        }
                        //1.3 指定的权限数节点中，被过滤掉子节点路径
                        if (fieldRule.getDesignateFilterNodesList() != null && fieldRule.getDesignateFilterNodesList().size() > 0) {
                            for (TemporarySaveModel.NodeRangeFieldRule nodeRangeFieldRule : fieldRule.getDesignateFilterNodesList()) {
                                fieldView.designateFilterNodes(nodeRangeFieldRule.getNodePath());
                            }
                        }
                        //FormFieldContentTable处理
                        FormFieldContentBase fieldContentBase = (FormFieldContentBase) fieldView;
                        // Every field view is cast to FormFieldContentBase. Table fields also get
                        // their per-row rule list and their global rules refreshed.
                        if (fieldContentBase instanceof FormFieldContentTable) {
                            FormFieldContentTable fieldContentTable = ((FormFieldContentTable) fieldContentBase);
                            fieldContentTable.refreshFieldRuleMapList(fieldRule.getFieldRuleMapList());//一般是子表，需要从新进行规则配置
                            fieldContentTable.refreshGlobalFieldRule(fieldRule.getGlobalFieldRuleMap());
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the form as a draft. Returns at once while a previous save is still running. Pictures
     * are uploaded first, and the request is built from the temporary-save values, the current
     * field rules, getInputJson() and the navigation title as the message.
     */
    private void submitTemporarySave() {
        if (temporarysaveTask != null && temporarysaveTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        temporarysaveTask = new SimpleDialogTask(EntityWorkflowAddActivityNew.this) {
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }

            @Override
            public Object onAsync() {
                Map<String, IFormFieldUpload> pics = formFieldContainer.getAllPicField();
                if (pics.size() != 0) {
                    for (String key : pics.keySet()) {
                        if (pics.get(key).upLoad() == false) {
                            return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                }
                // The entity is reused across saves. The cache id stays fixed after the first
                // save, so every later save sends the same id.
                if (temporarySaveEntity == null) {
                    temporarySaveEntity = new TemporarySaveEntity();
                }
                if (TextUtils.isEmpty(temporaryCacheId)) {
                    //新建
                    temporaryCacheId = UUID.randomUUID().toString();
                }
                JSONObject extraDataNode = new JSONObject();
                JSONObject expandFiledsNode = new JSONObject();
                // Resulting shape: {extraData:{relentitiydata:...}, expandfields:{fieldKey:
                // value}}, with values from getAllFieldValueTemporarySave rather than
                // getAllFieldValue.
                JSONObject expandfields = new JSONObject();
                try {
                    extraDataNode.put("relentitiydata", relEntityDetailJson);
                    Map<String, Object> allFiledValue = formFieldContainer.getAllFieldValueTemporarySave();
                    for (String key : allFiledValue.keySet()) {
                        expandFiledsNode.put(key, allFiledValue.get(key));
                    }
                    expandfields.put("extraData", extraDataNode);
                    expandfields.put("expandfields", expandFiledsNode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject fieldRules = formFieldContainer.getFieldsRuleJson();
                JSONObject input = getInputJson();
                String msg = getDefaultNavigation().getTitle();
                // Always empty here. The request's return value becomes the result that onResult
                // compares with TAG_SUCCESS.
                String relEntityType = "";
                return temporarySaveEntity.request(temporaryCacheId, expandfields.toString(), fieldRules.toString(), input.toString(), EntityWorkflowAddActivityNew.this.typeId, msg, onlyreadfield, EntityWorkflowAddActivityNew.this.relEntityId, relEntityType, EntityWorkflowAddActivityNew.this.entityId, relrecid);
            }

            @Override
            public void onResult(Object result) {
                String msg = (String) result;
                if (BaseResponseEntity.TAG_SUCCESS.equals(msg)) {

                    // On success the broadcast that refreshes draft lists is sent only when the
                    // success dialog is dismissed, and this screen stays open.
                    setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                        @Override
                        public void onCallback() {
                            sendBroadcast(new Intent(BroadcastConstants.REFRESH_TEMPORARYSAVE_LIST));
                        }
                    });


                } else {
                    onToastErrorMsg(msg);
                }
            }
        };
        temporarysaveTask.startTask(getString(R.string.alert_submitandwait));
    }

    /*
     * 保存草稿箱需要的输入json
     * */
    protected JSONObject getInputJson() {
        // Fixed input description for this form: inputType 1 with empty scanData and carOrcParam
        // objects. The JSON keys are literal, so any change must match whatever reads the saved
        // draft.
        JSONObject mJsonData = new JSONObject();
        try {
            mJsonData.put("inputType", 1);
            mJsonData.put("scanData", new JSONObject());
            mJsonData.put("carOrcParam", new JSONObject());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJsonData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each attach field's model position serves as its request code. Only the field whose
        // position equals requestCode receives the path. A result without a data URI is ignored.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri mImageCaptureUri = data.getData();
            List<IFormField> fields = formFieldContainer.getAllField();
            for (IFormField field : fields) {
                if (field instanceof FormFieldContentEntityAttach) {
                    //1.拿到requestCode
                    FormFieldContentEntityAttach cont = ((FormFieldContentEntityAttach) field);
                    // Example: an attachment field whose model position is 3 receives the file
                    // only for a result with requestCode 3. Fields with other positions are left
                    // alone.
                    int fieldRequestCode = cont.getModel().getPosition();
                    //2.判断requestCode
                    if (requestCode == fieldRequestCode) {
                        cont.SetFilePath(getFileName(mImageCaptureUri));
                    }
                }
            }
        }
    }

    private String getFileName(Uri mImageCaptureUri) {
        // Starts from the URI's raw path, which is returned unchanged for URIs whose string lacks
        // "content", such as file URIs. Otherwise resolvers are tried in turn: the content-URI
        // lookup, then getRealPathFromUri if that is empty, then ProviderUtils if still empty.
        String actualimagecursor = mImageCaptureUri.getPath();
        boolean actualimagecursorempty = true;
        if (!TextUtils.isEmpty(String.valueOf(mImageCaptureUri)) && String.valueOf(mImageCaptureUri).contains("content")) {
            try {
                actualimagecursor = CommonUtils.getFilePathFromContentUri(mImageCaptureUri, getContentResolver());
                actualimagecursorempty = TextUtils.isEmpty(actualimagecursor);
                if (actualimagecursorempty)
                    actualimagecursor = CommonUtils.getRealPathFromUri(CrmAppContext.getContext(), mImageCaptureUri);
                // If the first lookup throws, this line is skipped, the flag stays true, and the
                // ProviderUtils fallback below runs.
                actualimagecursorempty = TextUtils.isEmpty(actualimagecursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (actualimagecursorempty)
                actualimagecursor = ProviderUtils.getFPUriToPath(this, mImageCaptureUri);
        }
        return actualimagecursor;
    }

}
