/*
 * Runs an Android screen that creates a record of a customizable entity from a form whose fields
 * are described in the local database. Most of the static starters first check whether the entity
 * has the simple model type with a workflow, and if so they open the workflow add screen instead.
 * onCreate reads the Intent extras and wires the submit and temporary-save buttons. It then loads
 * field descriptions on a background task and builds the form in formFieldContainer, applying bean
 * values, the related record id and any field rules carried from a temporary save. Submitting
 * either uploads picture fields and posts the values through CustomizeService, or, when a workflow
 * entrance applies, uploads pictures and hands a JSON payload to the workflow case screen. task,
 * temporarysaveTask and refreshFieldLayoutTask refuse to restart while running, threadCountTask is
 * replaced when restarted, and onDestroy stops all four.
 */
package net.quarora.crm.ui.customize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.basedata.EntityConditionDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.dalex.basedata.EntityWorkflowDALEx;
import net.quarora.crm.data.entity.temporarysave.TemporarySaveEntity;
import net.quarora.crm.data.model.TemporarySaveModel;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.data.service.CustomizeService;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.task.JsTaskManager;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.workflow.EntityWorkflowAddActivityNew;
import net.quarora.crm.ui.workflow.EntityWorkflowAddCaseActivity;
import net.quarora.crm.ui.workflow.EntityWorkflowTypeListActivity;
import net.quarora.crm.util.fileUtil.CommonUtils;
import net.quarora.crm.util.fileUtil.ProviderUtils;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentBase;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentCheckText;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEntityAttach;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentTable;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ViewRuleModel;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * State read from the Intent in init is held in protected fields, so a subclass started through
 * startCustomizeAddActivity with its own targetClass reuses the same load, submit and
 * temporary-save flow, with hooks such as getSubmitValues, setSpecialContent and refreshView.
 */
public class CustomizeAddActivity extends BasicSherlockActivity {

    protected String formId;
    protected String entityId;
    protected DynamicEntityBean bean;
    protected String relEntityRecId;
    protected String relEntityId;
    protected String relEntityTypeId;
    /**
     * Passed to queryEntityFieldModelById when loading fields, and stored with each temporary
     * save.
     */
    protected String onlyreadfield;
    /**
     * Set by refreshQuoteInfo to the recid of the referenced customer; both save paths add it to
     * extradata under "commonid", but only when entityId is Entity_Cust and the value is
     * non-empty.
     */
    protected String commonid;

    /**
     * When true, refreshFieldLayout uses the addLabel overload that takes an extra true argument.
     */
    protected boolean isCopy;

    public static final String TAG_TITLE = "title";
    public static final String TAG_FORM_ID = "formId";
    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_RELENTITYREC_ID = "relEntityRecId";
    public static final String TAG_RELENTITY_ID = "relEntityId";
    public static final String TAG_RELENTITYTYPE_ID = "relEntityTypeId";
    public static final String TAG_READONLY = "onlyreadfield";
    public static final String TAG_ENTITY_BEANDATA = "entity_beandata";
    public static final String TAG_ENTRADATA = "ExtraData";
    public static final String TAG_ISCOPY = "tagiscopy";
    public static final String TAG_TEMPORARYCACHEID = "temporaryCacheId";
    public static final String TAG_TEMPORARY_FIELDRULES = "temporary_fieldrules";      // 暂存传过来的字段权限

    /**
     * Insertion-ordered map that init replaces with the ExtraData extra. It is sent as extradata
     * to CustomizeService.customizeAdd and serialized as "extraData" in a temporary save.
     */
    protected Map<String, Object> extradata = new LinkedHashMap<String, Object>();
    /**
     * Null after init when the Intent has no temporaryCacheId extra. The first temporary save
     * fills it with a random UUID, and later saves reuse that id. It is also passed to
     * customizeAdd and to the workflow case model.
     */
    protected String temporaryCacheId = "";
    private TemporarySaveEntity temporarySaveEntity;
    /**
     * Field id to rule, read from the TAG_TEMPORARY_FIELDRULES extra by
     * initTemporarySaveFieldRules.
     */
    private Map<String, TemporarySaveModel.TemporarySavaFieldRule> fieldRuleMap;
    private boolean hasTemporaryFieldRuleUsed = false;      // 暂存权限是否使用过
    /**
     * Reset on every submit tap and set to the flow id of the last matching workflow;
     * postPreFlower uses it to look up the flow name.
     */
    private String flowid = "";

    /**
     * Unlike the other starters, this overload skips the workflow check and opens this screen
     * directly, passing the read-only field setting along with the bean.
     */
    public static void startCustomizeAddActivityWithBeanData(Context context, String entityId, String formId, String title, DynamicEntityBean bean, String onlyreadfield) {
        Intent intent = new Intent(context, CustomizeAddActivity.class);
        intent.putExtra(TAG_ENTITY_ID, entityId);
        intent.putExtra(TAG_FORM_ID, formId);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_READONLY, onlyreadfield);
        intent.putExtra(TAG_ENTITY_BEANDATA, bean);
        context.startActivity(intent);
    }

    /**
     * Returns without starting this screen when isSimpleEntityNeedApprovel has already redirected
     * to the workflow screen; the bean's values are forwarded in both cases.
     */
    public static void startCustomizeAddActivityWithBeanData(Context context, String entityId, String formId, String title, DynamicEntityBean bean, boolean isCopy) {
        if (isSimpleEntityNeedApprovel(entityId, context, bean, null)) return;

        Intent intent = new Intent(context, CustomizeAddActivity.class);
        intent.putExtra(TAG_ISCOPY, isCopy);
        intent.putExtra(TAG_ENTITY_ID, entityId);
        intent.putExtra(TAG_FORM_ID, formId);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_ENTITY_BEANDATA, bean);
        context.startActivity(intent);
    }

    /**
     * targetClass lets a caller open a subclass with the same extras; the workflow check here
     * forwards no bean and no read-only setting.
     */
    public static void startCustomizeAddActivity(Context context, String entityId, String formId, String title, Class targetClass) {
        if (isSimpleEntityNeedApprovel(entityId, context)) return;

        Intent intent = new Intent(context, targetClass);
        intent.putExtra(TAG_ENTITY_ID, entityId);
        intent.putExtra(TAG_FORM_ID, formId);
        intent.putExtra(TAG_TITLE, title);
        context.startActivity(intent);
    }

    public static void startCustomizeAddActivity(Context context, String entityId, String formId, String title) {
        startCustomizeAddActivity(context, entityId, formId, title, CustomizeAddActivity.class);
    }

    /**
     * Carries the related record, entity and type ids; refreshView writes the record id into
     * fields of control type 30, and submit sends the entity and record ids with the values.
     */
    public static void startActivity(Context context, String entityId, String formId, String title, String recid, String relEntityId, String relEntityTypeId) {
        if (isSimpleEntityNeedApprovel(entityId, context)) return;
        Intent intent = new Intent(context, CustomizeAddActivity.class);
        intent.putExtra(TAG_ENTITY_ID, entityId);
        intent.putExtra(TAG_FORM_ID, formId);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_RELENTITYREC_ID, recid);
        intent.putExtra(TAG_RELENTITY_ID, relEntityId);
        intent.putExtra(TAG_RELENTITYTYPE_ID, relEntityTypeId);
        context.startActivity(intent);
    }

    /**
     * 通过entityid和context判断当前需新增的子实体是否需要走审批流程
     */
    public static boolean isSimpleEntityNeedApprovel(String entityId, Context context) {
        return isSimpleEntityNeedApprovel(entityId, context, null, null);
    }

    /**
     * 通过entityid和context判断当前需新增的子实体是否需要走审批流程
     */
    public static boolean isSimpleEntityNeedApprovel(String entityId, Context context, DynamicEntityBean bean, String onlyreadfield) {
        // Redirects and returns true only when the entity has the simple model type and
        // EntityWorkflowDALEx has a workflow item for it; otherwise it returns false and the
        // caller opens the normal form.
        EntityDALEx entityDALEx = (EntityDALEx) EntityDALEx.get().findById(entityId);
        boolean isSimpleEntity = entityDALEx.getModeltype() == EntityDALEx.ModelType_Simple;
        CustomizeListItem formCustomizeListItem = null;
        // 当前实体为单实体
        if (isSimpleEntity) {
            // 通过Entityid判断其是否需要走审批流程
            formCustomizeListItem = EntityWorkflowDALEx.get().queryByEntityId(entityId);
            // The flag is reused to mean "simple and has a workflow item", which also guarantees
            // formCustomizeListItem is non-null in the next block.
            isSimpleEntity = (formCustomizeListItem != null);
        }

        // 通过formCustomizeListItem判断
        if (isSimpleEntity) {
            // The workflow item's id becomes the form id, its value map key1 becomes the title and
            // key2 becomes the flow id.
            Intent intent = new Intent(context, EntityWorkflowAddActivityNew.class);
            intent.putExtra(TAG_ENTITY_ID, entityId);
            intent.putExtra(TAG_FORM_ID, formCustomizeListItem.getItemId());
            intent.putExtra(TAG_TITLE, formCustomizeListItem.getValue().get("key1"));
            intent.putExtra(EntityWorkflowAddActivityNew.TAG_FLOWID, formCustomizeListItem.getValue().get("key2"));
            intent.putExtra(TAG_ENTITY_BEANDATA, bean);
            intent.putExtra(TAG_READONLY, onlyreadfield);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: refreshFieldLayout reads the ids set by init and writes into the
        // container that initView binds.
        init();
        initView();
        refreshFieldLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the submit, temporary-save and field-loading tasks, then shuts down the form's JS
        // task manager; threadCountTask is cancelled only if it is still running.
        cancelTask(refreshFieldLayoutTask, task, temporarysaveTask);
        shutDownTaskManager();
        if (threadCountTask != null && threadCountTask.getStatus() == AsyncTask.Status.RUNNING) {
            threadCountTask.cancel(true);
        }
    }

    protected void init() {
        isCopy = getIntent().getBooleanExtra(TAG_ISCOPY, false);
        entityId = getIntent().getStringExtra(TAG_ENTITY_ID);
        relEntityRecId = getIntent().getStringExtra(TAG_RELENTITYREC_ID);
        relEntityId = getIntent().getStringExtra(TAG_RELENTITY_ID);
        relEntityTypeId = getIntent().getStringExtra(TAG_RELENTITYTYPE_ID);
        formId = getIntent().getStringExtra(TAG_FORM_ID);
        onlyreadfield = getIntent().getStringExtra(TAG_READONLY);
        bean = (DynamicEntityBean) getIntent().getSerializableExtra(TAG_ENTITY_BEANDATA);
        // Null when the extra is missing; submitTemporarySave treats null like empty and generates
        // a new id.
        temporaryCacheId = getIntent().getStringExtra(TAG_TEMPORARYCACHEID);
        SerializableParams serializableExtra = (SerializableParams) getIntent().getSerializableExtra(TAG_ENTRADATA);
        if (serializableExtra != null) {
            // Clears the map and refills it with the passed map, so the field initializer only
            // matters when no ExtraData extra is given.
            extradata.clear();
            extradata.putAll((Map<String, Object>) serializableExtra.get());
        }
    }

    protected void initView() {
        setContentView(R.layout.activity_customize_formadd);
        // Must run after setContentView, since it binds formFieldContainer and scrollview from
        // that layout.
        ButterKnife.bind(this);
        getDefaultNavigation().setTitle(getIntent().getStringExtra(TAG_TITLE)).setRightButton(getString(R.string.common_submit), new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // 该子实体是否需要走审批流程
                boolean isNeedApproval = false;
                flowid = "";
                // The approval decision is recomputed from the stored workflows on every tap, not
                // taken from the static check made at launch.
                List<EntityWorkflowDALEx> mWorkFlowlst = EntityWorkflowDALEx.get().queryByEntivityId(entityId);
                for (EntityWorkflowDALEx item : mWorkFlowlst) {
                    if (item.getRecstatus() == 1) {
                        String entr = item.getEntrance();
                        // A workflow with recstatus 1 qualifies when its entrance string contains
                        // the character 1 anywhere, so both "1" and "0,1" match.
                        if (entr != null && !entr.equals("") && entr.contains("1")) {
                            flowid = item.getFlowid();
                            isNeedApproval = true;
                        }
                    }
                }
                if (isNeedApproval) {
                    // Pulls focus onto the tapped button, away from any input being edited, before
                    // values are read; focusable-in-touch-mode is turned off again so the next tap
                    // acts as a click instead of only taking focus.
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                    view.setFocusableInTouchMode(false);

                    // The workflow path validates here, because submitWithFlow does not validate;
                    // the other path leaves validation to submit.
                    final String errmsg = formFieldContainer.validate();
                    if (!TextUtils.isEmpty(errmsg)) {
                        onToastErrorMsg(errmsg);
                    } else {
                        submitWithFlow(view);
                    }
                } else {
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                    view.setFocusableInTouchMode(false);
                    submit();
                }
            }
        });
        // Temporary save runs without validation, so an incomplete form can still be stored.
        getDefaultNavigation().addRightButton(getString(R.string.temporarysave), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTemporarySave();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void submitWithFlow(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setFocusableInTouchMode(false);
        // task is shared with submit, so a run started by either path blocks both until it ends.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        task = new SimpleDialogTask(CustomizeAddActivity.this) {
            @Override
            public Object onAsync() {
                Map<String, IFormFieldUpload> fieldpic = formFieldContainer.getAllPicField();
                // Stops at the first failed upload and returns its error message; fields after it
                // in the map are not attempted.
                if (fieldpic.size() != 0) {
                    for (String s : fieldpic.keySet()) {
                        boolean pic = fieldpic.get(s).upLoad();
                        if (!pic) {
                            return getString(R.string.alert_uploadpicturefailed);
                        } else {
                            continue;
                        }
                    }
                }
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            public void onResult(Object o) {
                String result = String.valueOf(o);
                if (result.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    postPreFlower(flowid);
                } else {
                    onToastErrorMsg(result);
                }
            }
        };
        task.startTask(getString(R.string.alert_submitandwait));
    }

    /**
     * Builds the workflow JSON payload. TypeId is the form id, FieldData holds the form values,
     * and FlowId, RelEntityId and RelRecId come from the chosen flow and the related record. The
     * payload is passed as entityModel to EntityWorkflowAddCaseActivity.
     */
    private void postPreFlower(String flowId) {
        JSONObject jsonObject = new JSONObject();
        try {
            //typeid为单例实体的标题id
            jsonObject.put("TypeId", formId);
            // Values come from getSubmitValues and are copied one by one into a nested object
            // under FieldData.
            Map<String, Object> submitValues = getSubmitValues();
            JSONObject valuejson = new JSONObject();
            for (Map.Entry<String, Object> entry : submitValues.entrySet()) {
                valuejson.put(entry.getKey(), entry.getValue());
            }
            jsonObject.put("FieldData", valuejson);
            jsonObject.put("FlowId", flowId);
            jsonObject.put("RelEntityId", relEntityId);
            jsonObject.put("RelRecId", relEntityRecId);
        } catch (JSONException e) {
            // The exception is only logged, so the payload keeps whatever keys were added before
            // the failure.
            e.printStackTrace();
        }

        {
            //需要将缓存中的EntityWorkflowTypeListActivity终结
            CrmObjectCache crmObjectCache = CrmObjectCache.getInstance();
            // A workflow type list screen still held in CrmObjectCache is removed from the cache
            // and finished, so it is not left behind the case screen.
            Activity activity = crmObjectCache.getActivityInTree(EntityWorkflowTypeListActivity.class.getName());
            if (null != activity) {
                crmObjectCache.removeActivityInTree(activity.getClass().getName());
                activity.finish();
            }
        }
        //跳转到详情页面处理提交流程
        EntityWorkflowAddCaseActivity.ActivityIntentExtra model = new EntityWorkflowAddCaseActivity.ActivityIntentExtra();
        model.caseModel = "";
        model.entityModel = jsonObject.toString();
        model.dataType = 0;
        model.temporaryCachedId = temporaryCacheId;
        EntityWorkflowDALEx entityWorkflowDALEx = (EntityWorkflowDALEx) EntityWorkflowDALEx.get().findById(flowId);
        // The case screen title is the name of the workflow found by flowId.
        model.title = entityWorkflowDALEx.getFlowname();
        EntityWorkflowAddCaseActivity.startActivityForResultListener(CustomizeAddActivity.this, model, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // This screen closes only when the result carries submitsuccess true; otherwise it
                // stays open with the entered values.
                if (data.getBooleanExtra("submitsuccess", false)) {
                    CustomizeAddActivity.this.finish();
                }
            }
        });
    }

    protected SimpleDialogTask temporarysaveTask;

    @SuppressLint("StaticFieldLeak")
    private void submitTemporarySave() {
        if (temporarysaveTask != null && temporarysaveTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        temporarysaveTask = new SimpleDialogTask(this) {
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }

            @Override
            public Object onAsync() {
                Map<String, IFormFieldUpload> fieldpic = formFieldContainer.getAllPicField();
                if (fieldpic.size() != 0) {
                    for (String s : fieldpic.keySet()) {

                        boolean pic = fieldpic.get(s).upLoad();
                        if (!pic) {
                            return getString(R.string.alert_uploadpicturefailed);
                        } else {

                            continue;
                        }
                    }
                }

                // Created lazily and kept, so repeated saves from this screen reuse the same
                // entity object.
                if (temporarySaveEntity == null) {
                    temporarySaveEntity = new TemporarySaveEntity();
                }
                // Generated once, so later temporary saves from this screen use the same id, and a
                // later submit passes it to customizeAdd.
                if (TextUtils.isEmpty(temporaryCacheId)) {
                    temporaryCacheId = UUID.randomUUID().toString();
                }

                JSONObject json = new JSONObject();
                try {
                    JSONObject jextradata = new JSONObject();
                    JSONObject jexpandfields = new JSONObject();

                    // 新增联系人时，根据所属客户entityId特殊处理下extradata
                    if (EntityDALEx.Entity_Cust.equals(entityId) && !TextUtils.isEmpty(commonid)) {
                        extradata.put("commonid", commonid);
                    }

                    Set<String> dataKey = extradata.keySet();
                    for (String key : dataKey) {
                        jextradata.put(key, extradata.get(key));
                    }

                    // The temporary-save variant of the field values is used here, while both
                    // submit paths use getAllFieldValue through getSubmitValues.
                    Map<String, Object> fieldvalue = formFieldContainer.getAllFieldValueTemporarySave();
                    for (String key : fieldvalue.keySet()) {
                        jexpandfields.put(key, fieldvalue.get(key));
                    }

                    json.put("extraData", jextradata);
                    json.put("expandfields", jexpandfields);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The current read-only, required and data-source rules of each field are
                // serialized next to the values.
                JSONObject fieldRuleJson = formFieldContainer.getFieldsRuleJson();

                JSONObject inputJson = getInputJson();

                // Title, ids and the read-only setting are stored with the save.
                return temporarySaveEntity.request(temporaryCacheId,
                        json.toString(),
                        fieldRuleJson.toString(),
                        inputJson.toString(),
                        formId,
                        getDefaultNavigation().getTitle(),
                        onlyreadfield,
                        relEntityId,
                        relEntityTypeId,
                        entityId,
                        relEntityRecId
                );
            }

            @Override
            public void onResult(Object o) {
                String result = (String) o;
                // On success a dismiss-callback dialog is set up whose callback broadcasts
                // REFRESH_TEMPORARYSAVE_LIST; unlike submit, the screen is not finished.
                if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                    setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                        @Override
                        public void onCallback() {
                            CustomizeAddActivity.this.sendBroadcast(new Intent(BroadcastConstants.REFRESH_TEMPORARYSAVE_LIST));
                        }
                    });
                } else {
                    onToastErrorMsg(result);
                }
            }
        };
        temporarysaveTask.startTask(getString(R.string.alert_submitandwait));
    }

    /**
     * 获取一个空InputJson
     */
    protected JSONObject getInputJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("inputType", 1);
            jsonObject.put("scanData", new JSONObject());
            jsonObject.put("carOrcParam", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Written on the background thread of refreshFieldLayoutTask and read on the UI thread
     * afterwards by onPostExecute, refreshView and refreshQuoteInfo; null until the first load
     * finishes.
     */
    protected List<FieldDescriptModel> fieldDescripts;
    protected SimpleTask refreshFieldLayoutTask;

    @SuppressLint("StaticFieldLeak")
    protected void refreshFieldLayout() {
        if (refreshFieldLayoutTask != null && refreshFieldLayoutTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        refreshFieldLayoutTask = new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                // The query takes the entity, the form and the read-only field setting, so the
                // returned descriptions already reflect fields passed as read-only.
                fieldDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, formId, 0, onlyreadfield);

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // When the query returns null, no fields are created and refreshView is not
                // called.
                if (fieldDescripts != null) {
                    for (FieldDescriptModel model : fieldDescripts) {
                        // Name-type fields and fields of control type 1 become check-text fields
                        // when EntityConditionDALEx marks them for duplicate checking.
                        if (model.getControltype() == EntityFieldDALEx.Type_Field_Name || model.getControltype() == 1) {
                            boolean isCheckRepeat = EntityConditionDALEx.get().isCheckRepeat(entityId, model.getFieldid());
                            if (isCheckRepeat) {
                                model.setControltype(FormFieldContentCheckText.Type_CheckText);
                            }
                        }
                        // 新增联系人特殊情况处理，将recname的controlType改为无效类型，即不让其渲染出来
                        if (EntityDALEx.Entity_Cust.equals(entityId) && model.getFieldname().equals("recname")) {
                            model.setControltype(FormFieldContentCheckText.Type_CheckText);
                        }
                    }
                    // Starts from an empty JSON object string and is replaced by the bean's JSON
                    // when a bean was passed, then handed to setRelEntityInfo.
                    String json = new JSONObject().toString();
                    if (bean != null) {
                        json = bean.getBeanJson();
                    }

                    // Global JS data, the current entity and the relation info are set before
                    // addLabel creates the field views.
                    formFieldContainer.initGlobalJSDataByEntityid(entityId);

                    formFieldContainer.setCurrentEntityInfo(entityId, "", formId);
                    formFieldContainer.setRelEntityInfo(relEntityId, relEntityRecId, relEntityTypeId, json);
                    if (isCopy) {
                        formFieldContainer.addLabel(CustomizeAddActivity.this, fieldDescripts, FormFieldLabelContainer.Mode.ADD, true);
                    } else {
                        formFieldContainer.addLabel(CustomizeAddActivity.this, fieldDescripts, FormFieldLabelContainer.Mode.ADD);
                    }
                    // Runs after addLabel because it looks up the recname field the views created.
                    setSpecialContent();
                    if (bean != null) {
                        // Bean values are applied after the views exist and before refreshView, so
                        // the related record id written there overrides any bean value in a
                        // control type 30 field.
                        formFieldContainer.setFieldValue(bean.getBeanMap());
                    }

                    refreshView();
                }
            }
        };
        refreshFieldLayoutTask.startTask();
    }

    protected void refreshView() {
        // Requires fieldDescripts to be loaded; it is reached only from onPostExecute after the
        // null check and from refreshQuoteInfo.
        for (FieldDescriptModel model : fieldDescripts) {
            // Each field of control type 30 receives relEntityRecId as its value.
            if (model.getControltype() == 30) {
                String fieldname = model.getFieldname();
                formFieldContainer.setFieldValue(fieldname, relEntityRecId);
            }
        }

        initTemporarySaveFieldRules();
    }

    /**
     * 获取暂存传过来的字段权限，赋值给field
     */
    private void initTemporarySaveFieldRules() {
        // Rules from the Intent are applied at most once. refreshQuoteInfo rebuilds the form and
        // calls refreshView again, and the flag stops the rules from being reapplied.
        if (hasTemporaryFieldRuleUsed) return;
        SerializableParams serializableExtra = (SerializableParams) getIntent().getSerializableExtra(TAG_TEMPORARY_FIELDRULES);
        if (serializableExtra != null) {
            // Unchecked cast of the wrapped map; rules whose field id has no matching field in the
            // form are skipped below.
            fieldRuleMap = (Map<String, TemporarySaveModel.TemporarySavaFieldRule>) serializableExtra.get();
            if (fieldRuleMap != null && fieldRuleMap.size() > 0) {

                Map<String, IFormField> allFieldIdMap = formFieldContainer.getAllFieldIdMap();
                Set<String> fieldIdSet = fieldRuleMap.keySet();
                TemporarySaveModel.TemporarySavaFieldRule temporarySavaFieldRule;

                for (String fieldId : fieldIdSet) {
                    temporarySavaFieldRule = fieldRuleMap.get(fieldId);
                    IFormField iFormField = allFieldIdMap.get(fieldId);
                    if (iFormField != null) {
                        // Each Boolean getter returning null means the rule leaves that property
                        // unchanged; a non-null value is applied through the JS setters.
                        if (temporarySavaFieldRule.getIsReadOnly() != null) {
                            iFormField.setIsreadonlyByJs(temporarySavaFieldRule.isReadOnly());
                        }
                        if (temporarySavaFieldRule.getIsRequired() != null) {
                            iFormField.setRequiredByJs(temporarySavaFieldRule.isRequired());
                        }
                        if (temporarySavaFieldRule.getIsHidden() != null) {
                            // The rule stores hidden, so its value is inverted for setVisibleByJs.
                            iFormField.setVisibleByJs(!temporarySavaFieldRule.isHidden());
                        }
                        // Applied unconditionally; a non-null getDesignateDataSource below is
                        // applied after this and so replaces it.
                        iFormField.designateDataSource(temporarySavaFieldRule.getDesignateDataSelect());
                        iFormField.designateFilterDataSource(temporarySavaFieldRule.getDesignateFilterDataSource());

                        // The by-name data source is used only when no data source select value is
                        // given and a name is present.
                        if (TextUtils.isEmpty(temporarySavaFieldRule.getDesignateDataSelect()) && !TextUtils.isEmpty(temporarySavaFieldRule.getDesignateDataSelectByName())) {
                            iFormField.designateDataSourceByName(temporarySavaFieldRule.getDesignateDataSelectByName());
                        }
                        if (!TextUtils.isEmpty(temporarySavaFieldRule.getDesignateFilterDataSourceByName())) {
                            iFormField.designateFilterDataSourceByName(temporarySavaFieldRule.getDesignateFilterDataSourceByName());
                        }

                        if (temporarySavaFieldRule.getDesignateDataSource() != null) {
                            iFormField.designateDataSource(temporarySavaFieldRule.getDesignateDataSource());
                        }
                        List<TemporarySaveModel.NodeRangeFieldRule> nodeRangeFieldRules;
                        // Each node range is applied in list order, along with its
                        // include-sub-node flag; filter nodes take only the path.
                        if ((nodeRangeFieldRules = temporarySavaFieldRule.getDesignateNodeList()) != null && nodeRangeFieldRules.size() > 0) {
                            for (TemporarySaveModel.NodeRangeFieldRule temp : nodeRangeFieldRules) {
                                iFormField.designateNode(temp.getNodePath(), temp.isIncludeSubNode());
                            }
                        }
                        if ((nodeRangeFieldRules = temporarySavaFieldRule.getDesignateFilterNodesList()) != null && nodeRangeFieldRules.size() > 0) {
                            for (TemporarySaveModel.NodeRangeFieldRule temp : nodeRangeFieldRules) {
                                iFormField.designateFilterNodes(temp.getNodePath());
                            }
                        }
                        // Table fields also receive per-row field rules and global field rules.
                        FormFieldContentBase field = (FormFieldContentBase) iFormField;
                        if (field instanceof FormFieldContentTable) {
                            ((FormFieldContentTable) field).refreshFieldRuleMapList(temporarySavaFieldRule.getFieldRuleMapList());
                            ((FormFieldContentTable) field).refreshGlobalFieldRule(temporarySavaFieldRule.getGlobalFieldRuleMap());
                        }
                    }
                }
            }
            // Set only when the extra existed, including when its map was empty.
            hasTemporaryFieldRuleUsed = true;
        }
    }

    @Override
    protected List<String> validate() {
        List<String> errmsg = new ArrayList<>();
        String formmsg = formFieldContainer.validate();
        if (!TextUtils.isEmpty(formmsg)) errmsg.add(formmsg);
        return errmsg;
    }

    /**
     * Stops the JS task manager owned by the form container, if one was created.
     */
    private void shutDownTaskManager() {
        if (formFieldContainer.getTaskManager() != null) {
            formFieldContainer.getTaskManager().shutdown();
        }
    }

    /**
     * Returns the number of threads currently running in the JS task manager's single task pool,
     * or 0 when no manager exists.
     */
    protected int getFormThreadActiveCount() {
        int count = 0;
        JsTaskManager jsTaskManager = formFieldContainer.getTaskManager();
        if (jsTaskManager != null) {
            ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) jsTaskManager.getSingleTaskPool();
            count = threadPoolExecutor.getActiveCount();
        }
        return count;
    }

    @SuppressLint("StaticFieldLeak")
    protected void startThreadListener() {
        if (threadCountTask != null && threadCountTask.getStatus() == AsyncTask.Status.RUNNING) {
            threadCountTask.cancel(true);
        }
        threadCountTask = new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                boolean isdone = false;
                // Polls every 100 ms until the JS task pool reports no active threads. An
                // interrupt from cancel(true) ends the polling.
                while (!isdone) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return null;
                    }
                    if (getFormThreadActiveCount() == 0) isdone = true;
                }
                // Reached only when the pool reported zero active threads; the interrupted case
                // returned null earlier and, being cancelled, does not re-enable the button.
                return super.doInBackground(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                getDefaultNavigation().getRightButton().setClickable(true);
            }
        };
        threadCountTask.startTask();
    }

    private SimpleTask threadCountTask;

    @SuppressLint("StaticFieldLeak")
    @Override
    protected boolean submit() {

        // Example: if one JS task is still running, the right button is disabled, a listener is
        // started to re-enable it, a toast is shown and false is returned.
        if (getFormThreadActiveCount() > 0) {
            Log.i("mytest", "后台有线程在执行，Button设置不可点击");
            getDefaultNavigation().getRightButton().setClickable(false);
            startThreadListener();
            Toast.makeText(this, "数据处理中，请稍候再试", Toast.LENGTH_LONG).show();
            return false;
        }

        // A false result from the base class stops here without starting the task.
        if (super.submit()) {
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                return false;
            }
            task = new SimpleDialogTask(CustomizeAddActivity.this) {
                @Override
                public Object onAsync() {
                    Map<String, IFormFieldUpload> fieldpic = formFieldContainer.getAllPicField();
                    if (fieldpic.size() != 0) {
                        for (String s : fieldpic.keySet()) {
                            boolean pic = fieldpic.get(s).upLoad();
                            if (!pic) {
                                return getString(R.string.alert_uploadpicturefailed);
                            } else {
                                continue;
                            }
                        }
                    }

                    // 新增联系人时，根据所属客户情况特殊处理下extradata
                    if (EntityDALEx.Entity_Cust.equals(entityId) && !TextUtils.isEmpty(commonid)) {
                        extradata.put("commonid", commonid);
                    }

                    // Values are read on the background thread after all uploads have succeeded.
                    Map<String, Object> submitValues = getSubmitValues();

                    // The returned string is TAG_SUCCESS or an error message, as handled in
                    // onResult.
                    return CustomizeService.customizeAdd(formId, relEntityId, relEntityRecId, submitValues, extradata, temporaryCacheId);
                }

                @Override
                public void onResult(Object o) {
                    String result = (String) o;
                    // On success, observers refresh the customize list, the dynamic list and the
                    // info view, and broadcasts refresh the contact dynamics and the
                    // temporary-save list before the dialog callback finishes the screen.
                    if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                        CustomizeObserver.notifyCustomizeList(CustomizeAddActivity.this);
                        CustomizeObserver.notifyDynamicList(CustomizeAddActivity.this);
                        CustomizeObserver.notifyInfo(CustomizeAddActivity.this);
                        /** 通知联系人动态刷新列表 **/
                        sendBroadcast(new Intent(BroadcastConstants.REFRESH_BIZCUSTCONTACT));
                        CustomizeAddActivity.this.sendBroadcast(new Intent(BroadcastConstants.REFRESH_TEMPORARYSAVE_LIST));
                        setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                            @Override
                            public void onCallback() {
                                CustomizeAddActivity.this.finish();
                            }
                        });
                    } else {
                        onToastErrorMsg(result);
                    }
                }
            };
            task.startTask(getString(R.string.alert_submitandwait));
            return true;
        }

        return false;
    }

    /**
     * Both the plain and the workflow submit read their field values through this method.
     */
    protected Map<String, Object> getSubmitValues() {
        return formFieldContainer.getAllFieldValue();
    }

    /**
     * Only for Entity_Cust and only when recname was built as a check-text field. It attaches a
     * select listener that can fill the form from a matching customer.
     */
    protected void setSpecialContent() {
        if (!EntityDALEx.Entity_Cust.equals(entityId)) {
            return;
        }
        // The lookup also rejects null, since instanceof is false for null, so contentCheckText is
        // never null inside this block.
        if (formFieldContainer.getField("recname") instanceof FormFieldContentCheckText) {
            final FormFieldContentCheckText contentCheckText = (FormFieldContentCheckText) formFieldContainer.getField("recname");
            //设置关联的客户实体id
            contentCheckText.setCustBaseEntityId(EntityDALEx.Entity_CustBaseDetail);

            //自行填写关联的字段
            if (contentCheckText != null && entityId.equals(EntityDALEx.Entity_Cust)) {
                contentCheckText.setOnSelectListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //position为0代表是+号请不要删除，此代码是为了能让查询列表中的item匹配实体字段
                        if (position == 0) {
                            return;
                        } else {
                            // Row 0 is the add row, so the list row is shifted by one to index the
                            // matching customers.
                            DynamicEntityBean bean = contentCheckText.getAlikeCustId(position - 1);
                            EntityDALEx mEntityDALEx = EntityDALEx.get().queryEntityById(CustomizeAddActivity.this.entityId);
                            if (mEntityDALEx != null) {
                                // The entity's Android services JSON holds an entityConfig string,
                                // whose DisableRef value picks the action: 1 references the
                                // customer at once, 0 asks first, and null, empty or any other
                                // value does nothing.
                                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(mEntityDALEx.getServicesjson_android());
                                if (jsonObject != null) {
                                    com.alibaba.fastjson.JSONObject jsonentity = JSON.parseObject(jsonObject.getString("entityConfig"));
                                    if (jsonentity != null) {
                                        String disableRef = jsonentity.getString("DisableRef");
                                        if (disableRef == null || disableRef.equals("")) {
                                            return;
                                        } else if (disableRef.equals("1")) {
                                            refreshQuoteInfo(bean);
                                        } else if (disableRef.equals("0")) {
                                            showPickMenu(bean);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows a confirm dialog naming the customer's recname; only confirming calls
     * refreshQuoteInfo, and either button closes the dialog.
     */
    private void showPickMenu(final DynamicEntityBean cust) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, 0);
        sweetAlertDialog.setTitleText("引用客户");
        sweetAlertDialog.setContentText(getString(R.string.alert_whetherrefercustomer) + "：" + cust.getBeanMap().get("recname") + "？");
        sweetAlertDialog.setConfirmText(getString(R.string.common_confirm));
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
                refreshQuoteInfo(cust);
            }
        });
        sweetAlertDialog.setCancelText(getString(R.string.common_cancel));
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
            }
        });
        sweetAlertDialog.show();
    }

    /**
     * 刷新引用客户信息
     */
    private void refreshQuoteInfo(DynamicEntityBean bean) {
        // Fills the form from a referenced customer. It marks matching fields read-only, rebuilds
        // the views and merges the customer values over the current ones. It records the
        // customer's recid in commonid.
        Map<String, Object> dataCustomer = bean.getBeanMap();
        //设置对应只读且不参与编辑
        for (FieldDescriptModel model : fieldDescripts) {
            // Every field whose name appears as a key in the customer map has its view rule set to
            // read-only; recname keeps the check-text control type.
            for (String key : dataCustomer.keySet()) {
                if (key.equals(model.getFieldname())) {
                    ViewRuleModel viewrule = model.getViewrules();
                    //设置成只读
                    viewrule.setIsreadonly(1);
                    model.setViewrules(viewrule);
                    if (model.getFieldname().equals("recname")) {
                        model.setControltype(FormFieldContentCheckText.Type_CheckText);
                    }
                }
            }
        }

        //获取现有值
        Map<String, Object> fieldValuemap = formFieldContainer.getAllFieldValue();
        // The current values were captured above, because removing the views discards them; the
        // rebuild uses plain ADD mode.
        formFieldContainer.removeAllViews();
        formFieldContainer.addLabel(CustomizeAddActivity.this, fieldDescripts, FormFieldLabelContainer.Mode.ADD);
        getDefaultNavigation().setTitle("引用客户");
        // recid is taken out before merging, so it goes into extradata as commonid instead of
        // being written into a form field.
        commonid = (String) dataCustomer.get("recid");
        dataCustomer.remove("recid");
        // Customer values win on shared keys; a key only in the current values keeps its entered
        // value.
        fieldValuemap.putAll(dataCustomer);
        formFieldContainer.setFieldValue(fieldValuemap);

        // Writes the related record id into control type 30 fields again; the temporary rules are
        // not reapplied once already used.
        refreshView();

        // recname's value is set explicitly and the field takes focus after the rebuild.
        if (formFieldContainer.getField("recname") != null && formFieldContainer.getField("recname") instanceof FormFieldContentCheckText) {
            FormFieldContentCheckText contentCheckText = (FormFieldContentCheckText) formFieldContainer.getField("recname");
            contentCheckText.setValue(dataCustomer.get("recname"));
            contentCheckText.setFocus();
        }
    }

    public FormFieldContainer getFormFieldContainer() {
        return formFieldContainer;
    }

    @BindView(R.id.customize_formadd_container)
    protected FormFieldContainer formFieldContainer;

    @BindView(R.id.scrollview)
    protected ScrollView scrollview;
    protected SimpleDialogTask task;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes are ignored.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            for (IFormField iFormField : formFieldContainer.getAllField()) {
                if (iFormField instanceof FormFieldContentEntityAttach) {
                    FormFieldContentEntityAttach entityAttach = (FormFieldContentEntityAttach) iFormField;
                    // Each attachment field's model position doubles as its request code, so only
                    // the field whose position matches receives the resolved file path.
                    if (requestCode == entityAttach.getModel().getPosition()) {
                        entityAttach.SetFilePath(getFileName(uri));
                    }
                }
            }
        }
    }

    /**
     * Returns the URI's path unless the URI string contains "content". In that case it tries the
     * content resolver lookup, then the real-path lookup, then ProviderUtils. The result may be
     * null or empty if every lookup fails.
     */
    private String getFileName(Uri pathUri) {
        String fileName = pathUri.getPath();
        // String.valueOf never returns null, so this test comes down to the contains check.
        if (String.valueOf(pathUri) != null && String.valueOf(pathUri).contains("content")) {
            try {
                fileName = CommonUtils.getFilePathFromContentUri(pathUri, this.getContentResolver());
                if (TextUtils.isEmpty(fileName)) {
                    fileName = CommonUtils.getRealPathFromUri(CrmAppContext.getContext(), pathUri);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception in either lookup clears the name, so the provider lookup below is
                // tried.
                fileName = null;
            }
            if (TextUtils.isEmpty(fileName)) {
                fileName = ProviderUtils.getFPUriToPath(this, pathUri);
            }
        }
        return fileName;
    }
}
