/*
 * Collects an approver's comment and, when the launcher passes a field configuration, extra record
 * fields, then submits the audit of one step of a workflow case. startWorkflowAuditActivity packs
 * the arguments into intent extras, onCreate reads them back and resolves the entity name, and
 * refreshFieldLayout builds the field descriptors that the FormFieldContainer renders. The submit
 * button uploads any picture fields, sends the comment, choice status and all field values through
 * WorkflowService on a background task, and on success notifies the workflow observers. It then
 * either closes this screen and the workflow info screen or moves on to choosing the next node.
 */
package net.quarora.crm.ui.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.workflow.WorkflowAuditCaseItemEntity;
import net.quarora.crm.data.entity.workflow.WorkflowNextNodeEntity;
import net.quarora.crm.data.service.WorkflowService;
import net.quarora.crm.receiver.WorkflowObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentTextArea;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ValidRuleModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.expandfield.protocol.ViewRuleModel;

public class EntityWorkflowAuditActivity extends BasicSherlockActivity {

    private String caseid;
    private String entityname;
    private String entityid;
    private String typeid;
    /**
     * JSON column configuration for extra record fields. onCreate overwrites it with the intent
     * extra, which is null when none was sent; null or empty adds no record fields.
     */
    private String fields = "";
    private String title;
    /**
     * Step number and the approver's choice, both sent unchanged to workflowAuditCaseItemList; a
     * missing extra defaults to 0.
     */
    private int nodenum;
    private int choicestatus;
    private List<FieldDescriptModel> fieldDescripts = new ArrayList<>();
    /**
     * Text area of the "suggest" field, looked up after the labels are built and read when
     * submitting.
     */
    private FormFieldContentTextArea remark;
    /**
     * Values keyed by field name, used to prefill the form; replaced in onCreate by the
     * deserialized extra.
     */
    private HashMap<String, Object> infoMap = new HashMap<>();
    public static final String TAG_CaseId = "caseid";
    public static final String TAG_Title = "Title";
    public static final String TAG_EntityId = "EntityId";
    public static final String TAG_TypeId = "TypeId";
    public static final String TAG_NodeNum = "NodeNum";
    public static final String TAG_ChoiceStatus = "ChoiceStatus";
    public static final String TAG_Fields = "Fields";
    public static final String TAG_InfoMap = "InfoMap";

    /**
     * Each argument is stored under its TAG_ key and read back with the same key in onCreate;
     * infoMap goes as a Serializable extra, so its values must be serializable too.
     */
    public static void startWorkflowAuditActivity(Context context, String caseId, String title, String entityid, String typeid, int nodenum, int choicestatus,
                                                  String fields, HashMap<String, Object> infoMap) {
        Intent intent = new Intent(context, EntityWorkflowAuditActivity.class);
        intent.putExtra(TAG_CaseId, caseId);
        intent.putExtra(TAG_Title, title);
        intent.putExtra(TAG_EntityId, entityid);
        intent.putExtra(TAG_TypeId, typeid);
        intent.putExtra(TAG_NodeNum, nodenum);
        intent.putExtra(TAG_ChoiceStatus, choicestatus);
        intent.putExtra(TAG_Fields, fields);
        intent.putExtra(TAG_InfoMap, infoMap);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        caseid = getIntent().getStringExtra(TAG_CaseId);
        title = getIntent().getStringExtra(TAG_Title);
        entityid = getIntent().getStringExtra(TAG_EntityId);
        typeid = getIntent().getStringExtra(TAG_TypeId);
        fields = getIntent().getStringExtra(TAG_Fields);
        nodenum = getIntent().getIntExtra(TAG_NodeNum, 0);
        choicestatus = getIntent().getIntExtra(TAG_ChoiceStatus, 0);
        // getSerializable returns the HashMap stored under the same key, or null when none was
        // sent; refreshFieldLayout checks for null before prefilling.
        infoMap = (HashMap<String, Object>) getIntent().getExtras().getSerializable(TAG_InfoMap);
        // The entity name resolved here is only used later, when a successful audit opens the
        // next-node screen.
        EntityDALEx dal = (EntityDALEx) EntityDALEx.get().findById(entityid);
        entityname = dal.getEntityname();
        initView();
        refreshFieldLayout();
    }

    @BindView(R.id.workflow_entity_container)
    protected FormFieldContainer formFieldEntityContainer;

    /**
     * Must run before refreshFieldLayout, because ButterKnife.bind assigns
     * formFieldEntityContainer, which that method uses.
     */
    protected void initView() {
        setContentView(R.layout.activity_workflow_audit);
        ButterKnife.bind(this);
        getDefaultNavigation().setTitle(title);
    }

    protected void refreshFieldLayout() {
        // Clearing first keeps a repeated call from adding the same descriptors twice.
        fieldDescripts.clear();
        // The suggest comment field goes in first, so the configured record fields follow it in
        // the list.
        addFieldModel();

        if (!TextUtils.isEmpty(fields)) {
            addAuditFieldModel();
        }
        // The submit button and the remark lookup are set up only after addLabel has built the
        // fields from the descriptors.
        if (fieldDescripts.size() != 0) {
            formFieldEntityContainer.addLabel(this, fieldDescripts, FormFieldLabelContainer.Mode.ADD);
            getDefaultNavigation().setTitle(title).setRightButton(getString(R.string.common_submit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
            remark = (FormFieldContentTextArea) formFieldEntityContainer.getField("suggest");
        }
        // Prefill runs last, after addLabel has created the fields; a null or empty map leaves the
        // form blank.
        if (infoMap != null && infoMap.size() > 0) {
            formFieldEntityContainer.setFieldValue(infoMap);
        }
    }

    @Override
    protected List<String> validate() {
        List<String> errorMsgList = new ArrayList<>();
        String errorMsg = formFieldEntityContainer.validate();
        if (!TextUtils.isEmpty(errorMsg)) {
            errorMsgList.add(errorMsg);
        }
        return errorMsgList;
    }

    @Override
    protected boolean submit() {
        // Nothing is sent unless the base class's submit returns true; this method then returns
        // true as soon as the task starts, not when the server answers.
        if (super.submit()) {
            new SimpleDialogTask(this) {

                @Override
                public Object onAsync() {
                    // Pictures upload one at a time in the map's iteration order. The first
                    // failure stops the loop and returns the localized failure text instead of a
                    // server reply.
                    Map<String, IFormFieldUpload> picFields = formFieldEntityContainer.getAllPicField();
                    if (picFields.size() != 0) {
                        for (String key : picFields.keySet()) {
                            IFormFieldUpload imgField = picFields.get(key);
                            boolean success = imgField.upLoad();
                            if (!success) {
                                return getString(R.string.alert_uploadpicturefailed);
                            }
                        }
                    }
                    // Reached only when every picture has uploaded; the remark text and all field
                    // values go to the server along with the step number and the choice.
                    return WorkflowService.workflowAuditCaseItemList(caseid, nodenum, remark.getValue(), choicestatus, formFieldEntityContainer.getAllFieldValue());
                }

                @Override
                public void onResult(Object response) {
                    // Equality with the same string resource tells the upload failure text apart
                    // from a server reply, so in that case no reply is parsed.
                    if (getString(R.string.alert_uploadpicturefailed).equals(response)) {
                        onToastErrorMsg((String) response);
                        return;
                    }
                    BaseResponseEntity baseResponseEntity = new WorkflowAuditCaseItemEntity();
                    baseResponseEntity.handleResponse((String) response, new BaseResponseEntity.OnResponseListener<WorkflowAuditCaseItemEntity>() {
                        @Override
                        public void onError(int error_code, String error_msg) {
                            onToastErrorMsg(error_msg);
                        }

                        @Override
                        public void onSuccess(String error_code, WorkflowAuditCaseItemEntity data) {
                            // Uses the generic success text when the server sends no message.
                            String message = TextUtils.isEmpty(data.error_msg) ? getString(R.string.common_success) : data.error_msg;
                            //发送通知，刷新主界面
                            WorkflowObserver.notifyInfo(EntityWorkflowAuditActivity.this);
                            WorkflowObserver.notifyList(EntityWorkflowAuditActivity.this);

                            // A data value of "0" ends the flow here: the message is shown, and
                            // when it is dismissed both the workflow info screen found in
                            // CrmObjectCache and this screen are closed. Any other value continues
                            // to the next-node screen for the same case.
                            if ("0".equals(data.data)) {
                                OnDismissCallbackListener callback = new OnDismissCallbackListener(message){
                                    @Override
                                    public void onCallback() {
                                        // Returns null when that screen is not in the tree, so it
                                        // is finished only if found.
                                        Activity activity = CrmObjectCache.getInstance().getActivityInTree(EntityWorkflowInfoActivityNew.class.getName());
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                        EntityWorkflowAuditActivity.this.finish();
                                    }
                                };

                                setDismissCallback(callback);
                            } else {
                                EntityWorkflowNextNodeActivity.startWorkflowNextNodeActivity(EntityWorkflowAuditActivity.this, caseid, entityname, entityid, typeid);
                                EntityWorkflowAuditActivity.this.finish();
                            }
                        }

                        @Override
                        public void onTimeout() {
                            onToastErrorMsg("提交超时，请检查网络！");
                        }
                    });
                }
            }.startTask(getString(R.string.alert_pleasewait));
            return true;
        }
        return false;
    }

    /**
     * Builds a visible descriptor with xwstatus 1. controlType, the readonly flag, multiple and
     * limit are passed through, and the ValidRuleModel is left at its defaults.
     */
    public FieldDescriptModel addOneFieldModel(String label, String name, int controlType, int isReadOnly, int multiple, int limit) {
        FieldDescriptModel fieldDescriptModel = new FieldDescriptModel();
        fieldDescriptModel.setFieldlabel(label);
        fieldDescriptModel.setFieldname(name);
        fieldDescriptModel.setControltype(controlType);
        fieldDescriptModel.setXwstatus(1);
        ViewConfigModel viewConfigModel = new ViewConfigModel();
        ViewRuleModel viewRuleModel = new ViewRuleModel();
        ValidRuleModel validRuleModel = new ValidRuleModel();
        viewRuleModel.setIsreadonly(isReadOnly);
        viewRuleModel.setIsvisible(1);
        viewConfigModel.setMultiple(multiple);
        viewConfigModel.setLimit(limit);
        fieldDescriptModel.setViewconfig(viewConfigModel);
        fieldDescriptModel.setValidrules(validRuleModel);
        fieldDescriptModel.setViewrules(viewRuleModel);
        return fieldDescriptModel;
    }

    public void addFieldModel() {
        // Editable (isReadOnly 0) field of control type 5. Its name "suggest" must match the
        // getField lookup in refreshFieldLayout that fills remark.
        fieldDescripts.add(addOneFieldModel(getString(R.string.approval_comments), "suggest", 5, 0, 0, 0));
    }

    private void addGroupFieldModel() {
        // Read-only, foldable group entry of control type 20, added only ahead of configured
        // record fields.
        FieldDescriptModel groupModel = new FieldDescriptModel();
        groupModel.setFieldlabel("可改信息");
        groupModel.setFieldname("modification");
        groupModel.setControltype(20);
        groupModel.setXwstatus(1);
        ViewConfigModel viewConfigModel = new ViewConfigModel();
        ViewRuleModel viewRuleModel = new ViewRuleModel();
        ValidRuleModel validRuleModel = new ValidRuleModel();
        viewRuleModel.setIsreadonly(1);
        viewRuleModel.setIsvisible(1);
        viewConfigModel.setFoldable(1);
        groupModel.setViewconfig(viewConfigModel);
        groupModel.setValidrules(validRuleModel);
        groupModel.setViewrules(viewRuleModel);
        fieldDescripts.add(groupModel);
    }

    private void addAuditFieldModel() {
        Gson gson = new Gson();
        // Parses fields into entity blocks, each listing field ids with an isRequired flag. A null
        // result or an empty config list adds neither the group entry nor any field.
        WorkflowNextNodeEntity.ColumnConfig config = gson.fromJson(fields, WorkflowNextNodeEntity.ColumnConfig.class);
        if (config == null || config.config == null || config.config.size() == 0) {
            return;
        }
        addGroupFieldModel();
        for (WorkflowNextNodeEntity.ConfigModel model : config.config) {
            String entityID = model.entityId;
            for (WorkflowNextNodeEntity.FieldModel fieldModel : model.fields) {
                // An id that EntityFieldDALEx cannot match returns null and is skipped.
                FieldDescriptModel fieldDescriptModel = EntityFieldDALEx.get().queryModelByIdWithoutRule(fieldModel.fieldId, entityID, 1);
                if (fieldDescriptModel != null) {
                    // Prefixing with the entity id keeps names apart across entities: field
                    // "amount" of entity "E7" becomes "E7_amount".
                    fieldDescriptModel.setFieldname(entityID + "_" + fieldDescriptModel.getFieldname());
                    // The required flag from the configuration replaces whatever the query
                    // returned.
                    fieldDescriptModel.getValidrules().setIsrequired(fieldModel.isRequired);
                    fieldDescripts.add(fieldDescriptModel);
                }
            }
        }
    }
}
