/*
 * Runs one approval step of a workflow case. The screen shows a pre-audit form with an option
 * picker, a comment box, attachments and, when allowed, a user picker. It can also show a second
 * form of extra entity fields. `startActivity` writes the launch data as intent extras, and
 * `onCreate` reads them back before it builds both forms. The options offered come from the keys
 * in `operateMap`, and picking one changes which fields are shown and which are required. On
 * confirm, `submit` first uploads the picture fields in a `SimpleDialogTask`. It then either posts
 * transfer, add-signer or communicate data straight to the server, sends the case back through
 * `WorkflowWithReStartEntity`, or hands the values to `EntityWorkflowSubmitAuditActivity`. After a
 * successful direct post, `refreshOtherPage` closes the workflow screens and notifies listeners.
 */
package net.quarora.crm.ui.workflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.model.Response;
import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.common.navigation.NavigationButton;
import com.quarora.widgetlib.pickViews.PickerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.entity.workflow.WorkflowEntityDetailEntityNew;
import net.quarora.crm.data.entity.workflow.WorkflowWithReStartEntity;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.receiver.WorkflowObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.fileUtil.CommonUtils;
import net.quarora.crm.util.fileUtil.ProviderUtils;
import net.quarora.crm.util.okgoUtol.OkGoUtil;
import net.quarora.crm.widget.dialog.tips.TipsDialog;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentContactSingleSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEntityAttach;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentTextArea;
import net.quarora.crm.widget.expandfield.fieldview.imp.multilineselect.FormFieldContentLineSingleSelect;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ValidRuleModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.expandfield.protocol.ViewRuleModel;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * Launch values are kept in instance fields so the submit callbacks, which run later on the UI
 * thread, can read them. The edit screen's results are held in `mCasedata` and `reAllFields`,
 * which are declared further down.
 */
public class EntityWorkflowSubmitPreAuditActivity extends BasicSherlockActivity {

    /**
     * Holds the fixed fields "choicestatus", "suggest", "files" and, when allowed, "user". They
     * are built in `handlePreAudit`, and every submit path looks them up by these exact names.
     */
    @BindView(R.id.workflow_preaudit_container)
    FormFieldContainer preauditContainer;
    /**
     * Reused across rebuilds: `handlePreAudit` clears the list instead of allocating a new one.
     */
    private List<FieldDescriptModel> fieldDescripts;

    /**
     * Wraps the column-config form. It is shown only while option "1" is selected and hidden when
     * there is no column config.
     */
    @BindView(R.id.llayout_columnconfig)
    LinearLayout llayout_columnconfig;
    /**
     * Editable form of per-entity fields built from `columnconfigMap`. Its picture fields are
     * uploaded before the pre-audit ones on the column-config submit path.
     */
    @BindView(R.id.workflow_columnconfig_container)
    FormFieldContainer columnconfigContainer;
    /**
     * Flat list built in `handleColumnConfig`: a group header for each entity key, followed by
     * that entity's fields.
     */
    private List<FieldDescriptModel> columnconfigfieldDescripts;

    /**
     * The last upload task started. Every submit path checks whether it is RUNNING, so a second
     * tap while uploads are in progress starts nothing.
     */
    private SimpleDialogTask submitTask;
    private String title;
    private String flowname;
    private String caseid;

    /**
     * Initial values for the column-config form. Each inner map is handed whole to
     * `setFieldValue`, so the outer keys are only used for iteration.
     */
    private Map<String, Map<String, Object>> fieldvalueMap;
    /**
     * Permission flags for this step. Only key presence is checked (`containsKey`); the Integer
     * values are never read here.
     */
    private Map<String, Integer> operateMap;
    /**
     * Entity id mapped to the fields to show for that entity, each carrying its own required flag.
     * Its iteration order becomes the group order on screen.
     */
    private Map<String, List<WorkflowEntityDetailEntityNew.FieldModel>> columnconfigMap;

    /**
     * Defaults to 0 when the extra is missing. It is sent as "nodenum" in transfer posts and
     * passed on to the audit screen.
     */
    private int nodenum;
    private String typeid;
    private String entityid;
    private String entityrecid;
    private String caseitemid;
    private String nodeId;
    private String copyUser;
    /**
     * Comes from its own intent extra and is separate from the "iscanlunch" key in `operateMap`.
     * This flag only decides whether transfer posts carry choicestatus 4 and node data; the map
     * key decides whether the restart option is listed.
     */
    private boolean iscanlunch;
    private String reccreator;
    public String globaljs;
    /**
     * True only when a non-empty `columnconfigMap` arrived. It is set once in `handleIntent`.
     */
    private boolean hasColumnConfig;
    /**
     * Becomes true only when option "1" is selected. Validation and submit use the column-config
     * path only when both this and `hasColumnConfig` are true.
     */
    private boolean needShowColumnConfig;
    private int modeltype;
    /**
     * -1 both by default and when the extra is missing.
     */
    public int stepfieldtype = -1;
    /**
     * Extra key for `signcount`. It is private, unlike the other keys, but `startActivity` and
     * `handleIntent` share it.
     */
    private final static String SIGNCOUNT = "signcount";

    /**
     * Used as the case item id of the restart request and stamped onto each attached file in
     * `submitWithReStart`.
     */
    private String rejectcaseitemid;
    /**
     * Only the values are used. They are joined into the list of users the "user" picker must not
     * offer.
     */
    public Map<Integer, Integer> preUserIds;

    /**
     * A value of 1 makes `submit` skip the chosen option and go straight to
     * `submitTransferWithFile`. It also changes how `postTransferData` builds its body. It is -1
     * when the extra is missing.
     */
    public int signstatus;

    // 原办理人id
    public String originaluserid;

    /**
     * When it is 0, and "ishaveidea" is absent, the option "9" is offered. It falls back to 1 when
     * the extra is missing, which hides that option.
     */
    public int signcount;

    /**
     * Extra keys shared by `startActivity` and `handleIntent`. Changing one side without the other
     * silently loses that value, because the reader falls back to its default.
     */
    public static final String TAG_CaseId = "CaseID";
    public static final String TAG_Caseitemid = "caseitemid";
    public static final String TAG_Title = "Title";
    public static final String TAG_EntityId = "EntityId";
    public static final String TAG_TypeId = "TypeId";
    public static final String TAG_FlowName = "FlowName";
    public static final String TAG_EntityRecId = "EntityRecId";
    public static final String TAG_NodeNum = "NodeNum";
    public static final String TAG_FieldValues = "FieldValues";
    public static final String TAG_OperateMap = "Operate";
    public static final String TAG_ColumnConfigMap = "ColumnConfig";
    public static final String TAG_IsCanLunch = "iscanlunch";
    public static final String TAG_NodeId = "nodeid";
    public static final String TAG_CopyUser = "copyuser";
    public static final String TAG_ModelType = "modeltype";
    public static final String TAG_RECCREATOR = "reccreator";
    public static final String TAG_GLOBALJS = "globaljs";
    public static final String STEPFIELDTYPE = "stepfieldtype";

    public static final String REJECTCASEITEMID = "rejectcaseitemid";
    public static final String PREUSERIDS = "preuserids";
    public static final String COUNTTERSIGNOPERATETYPE = "countersignOperatetype";
    public static final String ORIGINALUSERID = "originaluserid";

    /**
     * Copies every field of the holder into an extra and launches this screen. The three maps and
     * `preUserIds` are wrapped in `SerializableParams`, so each travels as a single Serializable
     * extra, which `handleIntent` unwraps with `get()` and an unchecked cast.
     */
    public static void startActivity(Context context, ActivityIntentExtra intentExtra) {
        Intent intent = new Intent(context, EntityWorkflowSubmitPreAuditActivity.class);

        intent.putExtra(TAG_CaseId, intentExtra.caseid);
        intent.putExtra(TAG_Caseitemid, intentExtra.caseitemid);
        intent.putExtra(TAG_EntityId, intentExtra.entityid);
        intent.putExtra(TAG_TypeId, intentExtra.typeid);
        intent.putExtra(TAG_Title, intentExtra.title);
        intent.putExtra(TAG_FlowName, intentExtra.flowname);
        intent.putExtra(TAG_EntityRecId, intentExtra.entityrecid);
        intent.putExtra(TAG_NodeNum, intentExtra.nodenum);
        intent.putExtra(TAG_NodeId, intentExtra.nodeid);
        intent.putExtra(TAG_CopyUser, intentExtra.copyuser);
        intent.putExtra(TAG_IsCanLunch, intentExtra.iscanlunch);
        intent.putExtra(TAG_OperateMap, new SerializableParams(intentExtra.operateMap));
        intent.putExtra(TAG_FieldValues, new SerializableParams(intentExtra.fieldvalueMap));
        intent.putExtra(TAG_ColumnConfigMap, new SerializableParams(intentExtra.columnconfigMap));
        intent.putExtra(TAG_ModelType, intentExtra.modeltype);
        intent.putExtra(TAG_RECCREATOR, intentExtra.reccreator);
        intent.putExtra(TAG_GLOBALJS, intentExtra.globaljs);
        intent.putExtra(STEPFIELDTYPE, intentExtra.stepfieldtype);

        intent.putExtra(REJECTCASEITEMID, intentExtra.rejectcaseitemid);
        intent.putExtra(PREUSERIDS, new SerializableParams(intentExtra.preUserIds));
        // `signstatus` travels under the COUNTTERSIGNOPERATETYPE key, not a key named after the
        // field.
        intent.putExtra(COUNTTERSIGNOPERATETYPE, intentExtra.signstatus);
        intent.putExtra(ORIGINALUSERID, intentExtra.originaluserid);
        intent.putExtra(SIGNCOUNT, intentExtra.signcount);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. `handleIntent` must fill `title` and `operateMap` before `initView`
        // sets the title and before `refreshFieldLayout` reads the map. The form builders also
        // need the views that `initView` binds.
        super.onCreate(savedInstanceState);
        handleIntent();
        initView();
        refreshFieldLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads every extra into a field. Missing ints fall back to 0 (`nodenum`), -1 (`modeltype`,
     * `stepfieldtype`, `signstatus`) or 1 (`signcount`), and a missing boolean falls back to
     * false. Missing strings are null.
     */
    private void handleIntent() {
        caseid = getIntent().getStringExtra(TAG_CaseId);
        caseitemid = getIntent().getStringExtra(TAG_Caseitemid);
        title = getIntent().getStringExtra(TAG_Title);
        entityid = getIntent().getStringExtra(TAG_EntityId);
        typeid = getIntent().getStringExtra(TAG_TypeId);
        flowname = getIntent().getStringExtra(TAG_FlowName);
        entityrecid = getIntent().getStringExtra(TAG_EntityRecId);
        nodenum = getIntent().getIntExtra(TAG_NodeNum, 0);
        nodeId = getIntent().getStringExtra(TAG_NodeId);
        copyUser = getIntent().getStringExtra(TAG_CopyUser);
        iscanlunch = getIntent().getBooleanExtra(TAG_IsCanLunch, false);
        modeltype = getIntent().getIntExtra(TAG_ModelType, -1);
        reccreator = getIntent().getStringExtra(TAG_RECCREATOR);
        globaljs = getIntent().getStringExtra(TAG_GLOBALJS);
        stepfieldtype = getIntent().getIntExtra(STEPFIELDTYPE, -1);

        rejectcaseitemid = getIntent().getStringExtra(REJECTCASEITEMID);
        // `preids` is unwrapped only after the other scalars are read. `preUserIds` stays null if
        // the extra is absent.
        SerializableParams preids = (SerializableParams) getIntent().getSerializableExtra(PREUSERIDS);
        signstatus = getIntent().getIntExtra(COUNTTERSIGNOPERATETYPE, -1);

        originaluserid = getIntent().getStringExtra(ORIGINALUSERID);
        signcount = getIntent().getIntExtra(SIGNCOUNT, 1);

        if (preids != null) {
            preUserIds = (Map<Integer, Integer>) preids.get();
        }

        // Each map extra is unwrapped the same way: when the wrapper is missing, the field keeps
        // its null default.
        SerializableParams params = (SerializableParams) getIntent().getSerializableExtra(TAG_FieldValues);
        if (params != null) {
            fieldvalueMap = (Map<String, Map<String, Object>>) params.get();
        }

        SerializableParams operatemapparam = (SerializableParams) getIntent().getSerializableExtra(TAG_OperateMap);
        if (operatemapparam != null) {
            operateMap = (Map<String, Integer>) operatemapparam.get();
        }

        SerializableParams columnconfigparam = (SerializableParams) getIntent().getSerializableExtra(TAG_ColumnConfigMap);
        if (columnconfigparam != null) {
            columnconfigMap = (Map<String, List<WorkflowEntityDetailEntityNew.FieldModel>>) columnconfigparam.get();
            // Requires both a non-null map and at least one entry. For example, an empty map
            // leaves `hasColumnConfig` false, and the column-config area stays hidden.
            hasColumnConfig = (columnconfigMap != null && columnconfigMap.size() != 0);
        }
    }

    private void initView() {
        // `ButterKnife.bind` must run after `setContentView`, or the `@BindView` fields stay null.
        setContentView(R.layout.activity_workflow_submit_preaudit);
        ButterKnife.bind(this);

        // Sets the plain title here. `handlePreAudit` sets it again, together with the confirm
        // button.
        getDefaultNavigation().setTitle(title);
    }

    /**
     * The pre-audit form is built first. Its option listener refers to `hasColumnConfig` and
     * `llayout_columnconfig`, which the column-config step then finalises.
     */
    private void refreshFieldLayout() {
        handlePreAudit();
        handleColumnConfig();
    }

    @Override
    protected List<String> validate() {
        List<String> errorlist = new ArrayList<String>();

        String preAuditErrorMsg = preauditContainer.validate();
        if (!TextUtils.isEmpty(preAuditErrorMsg))
            errorlist.add(preAuditErrorMsg);

        if (hasColumnConfig && needShowColumnConfig) {
            String columnConfigErrorMsg = columnconfigContainer.validate();
            if (!TextUtils.isEmpty(columnConfigErrorMsg))
                errorlist.add(columnConfigErrorMsg);
        }

        return errorlist;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected boolean submit() {
        if (super.submit()) {
            // If the form has no "choicestatus" field, nothing is submitted and the method returns
            // false.
            FormFieldContentLineSingleSelect field = (FormFieldContentLineSingleSelect) preauditContainer.getField("choicestatus");

            if (field != null) {
                // Countersign mode ignores the selected option for routing and always uses the
                // transfer upload path.
                if (signstatus == 1) {
                    return submitTransferWithFile();
                } else {
                    // Option "0" (discard) asks for confirmation first. Confirming takes the same
                    // route as an ordinary option, and cancelling clears the selection so the user
                    // must pick again.
                    if (field.getSelected().getId().equals("0")) {
                        TipsDialog.create(this).showDiaglog("请确认是否废弃?", new TipsDialog.CallBackListener() {
                            @Override
                            public void positive() {
                                if (hasColumnConfig && needShowColumnConfig) {
                                    submitOnHasColumnConfig();
                                } else {
                                    submitOnNomal();
                                }
                            }

                            @Override
                            public void cancel() {
                                FormFieldContentLineSingleSelect field = (FormFieldContentLineSingleSelect) preauditContainer.getField("choicestatus");
                                field.clearValue();
                            }
                        });
                    } else if (field.getSelected().getId().equals("4")) {
                        List<String> arr = new ArrayList<String>();
                        arr.add("继续重新发起");
                        arr.add("回到驳回人节点");
                        PickerView.builder().setContext(this).setPickerTypeWithSingleContent().setTitle("选择流程").setSingleContents(arr).build().showPickView(new PickerView.singleContent() {
                            @Override
                            public void data(String content, int position) {
                                switch (position) {
                                    case 0:
                                        if (hasColumnConfig && needShowColumnConfig) {
                                            submitOnHasColumnConfig();
                                        } else {
                                            submitOnNomal();
                                        }
                                        break;
                                    default:
                                        submitReStartFile();
                                        break;
                                }
                            }
                        });
                    } else {
                        // The helpers return true when an upload task is already running.
                        // Inverting that gives true only when this call started the task.
                        if (hasColumnConfig && needShowColumnConfig) {
                            return !submitOnHasColumnConfig();
                        } else {
                            return !submitOnNomal();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 驳回至指定节点
     */
    @SuppressLint("StaticFieldLeak")
    private void submitReStartFile() {
        if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) return;
        submitTask = new SimpleDialogTask(EntityWorkflowSubmitPreAuditActivity.this) {
            @Override
            public Object onAsync() {
                Map<String, IFormFieldUpload> picFields = preauditContainer.getAllPicField();
                // Uploads one field at a time and returns at the first field whose upload fails,
                // so later fields are not attempted.
                if (picFields.size() != 0) {
                    for (String key : picFields.keySet()) {
                        IFormFieldUpload picField = picFields.get(key);
                        if (!picField.upLoad()) {
                            return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                }
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            public void onResult(Object resultStr) {
                String code = (String) resultStr;
                if ((BaseResponseEntity.TAG_SUCCESS).equals(code)) {
                    //-- 提交
                    submitWithReStart();
                }
            }
        };
        submitTask.startTask(getString(R.string.alert_submitandwait));
    }

    /**
     * 驳回至指定节点
     */
    private void submitWithReStart() {
        new SimpleDialogTask(this) {
            WorkflowWithReStartEntity reStartEntity;

            @Override
            public Object onAsync() {
                FormFieldContentTextArea suggestfield = (FormFieldContentTextArea) preauditContainer.getField("suggest");
                FormFieldContentEntityAttach fileField = (FormFieldContentEntityAttach) preauditContainer.getField("files");
                String fileValues = fileField.getValue().toString();
                JSONArray filesArr = new JSONArray();

                // The attachment value is parsed only if fastjson accepts it as an array;
                // otherwise the files array stays empty. For example,
                // [{"fileid":"a","filename":"b.pdf"}] produces one object with fileid a, filename
                // b.pdf, the reject case item id and a fixed recid.
                if (JSON.isValidArray(fileValues)) {
                    try {
                        JSONArray array = new JSONArray(fileValues);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = new JSONObject();
                            object.put("fileid", array.getJSONObject(i).getString("fileid"));
                            object.put("filename", array.getJSONObject(i).getString("filename"));
                            object.put("caseitemid", rejectcaseitemid);    //添加所属节点的键值对
                            object.put("recid", "00000000-0000-0000-0000-000000000000");
                            filesArr.put(object);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                reStartEntity = new WorkflowWithReStartEntity();
                // The returned code string is what `onResult` compares with `TAG_SUCCESS`.
                return reStartEntity.request(rejectcaseitemid, caseid,mCasedata, suggestfield.getValue(), filesArr.toString());
            }

            @Override
            public void onResult(Object resultStr) {
                String code = (String) resultStr;
                // On success, the toast shows the entity's `error_msg` text and the workflow
                // screens are refreshed. Any other code only shows a generic failure toast.
                if (code.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    ToastUtils.showShort(reStartEntity.error_msg);
                    refreshOtherPage();
                } else {
                    ToastUtils.showShort("请求失败");
                }
            }
        }.startTask("提交数据中");
    }

    /**
     * 非带配置字段提交
     */
    @SuppressLint("StaticFieldLeak")
    private boolean submitOnNomal() {
        if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING)
            return true;
        submitTask = new SimpleDialogTask(EntityWorkflowSubmitPreAuditActivity.this) {

            @Override
            public Object onAsync() {
                Map<String, IFormFieldUpload> picFields = preauditContainer.getAllPicField();
                if (picFields.size() != 0) {
                    for (String key : picFields.keySet()) {
                        IFormFieldUpload picField = picFields.get(key);
                        if (!picField.upLoad()) {
                            return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                }
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            public void onResult(Object resultStr) {
                String code = (String) resultStr;
                // Options "5" (transfer) and "8" (add signer) both post through
                // `postTransferData`. Option "9" (communicate) posts through `postCountersign`
                // with operate type 1. All other options open the audit screen through
                // `postNomalData`.
                if ((BaseResponseEntity.TAG_SUCCESS).equals(code)) { //-- 提交

                    EntityWorkflowSubmitAuditActivity.ActivityIntentExtra intentExtra = new EntityWorkflowSubmitAuditActivity.ActivityIntentExtra();
                    FormFieldContentLineSingleSelect choicefield = (FormFieldContentLineSingleSelect) preauditContainer.getField("choicestatus");
                    FormFieldContentTextArea suggestfield = (FormFieldContentTextArea) preauditContainer.getField("suggest");
                    FormFieldContentEntityAttach fileField = (FormFieldContentEntityAttach) preauditContainer.getField("files");
                    SingleOptionItem choiceValue = choicefield.getSelected();

                    FormFieldContentContactSingleSelect transferfield = (FormFieldContentContactSingleSelect) preauditContainer.getField("user");
                    // Without a "user" field, the user id sent is an empty string.
                    String tvalue = transferfield == null ? "" : transferfield.getValue();

                    //转办
                    if (choiceValue.getId().equals("5")) {
                        postTransferData(suggestfield, fileField, tvalue);
                    } else if (choiceValue.getId().equals("8")) {
                        // 加签操作
                        postTransferData(suggestfield, fileField, tvalue);
                    } else if (choiceValue.getId().equals("9")) {
                        // 沟通操作
                        postCountersign(suggestfield, fileField, tvalue, 1);
                    } else {
                        postNomalData(intentExtra, choicefield, suggestfield, fileField, choiceValue);
                    }
                }
            }
        };
        submitTask.startTask(getString(R.string.alert_submitandwait));
        return false;
    }

    /**
     * Fills the audit screen's extras from the form. Option "6" maps to choicestatus 1 and option
     * "7" maps to -1. Any other option uses the field value parsed as an int; for example, "2"
     * gives 2, and a non-numeric value would make `Integer.valueOf` throw.
     */
    private void postNomalData(EntityWorkflowSubmitAuditActivity.ActivityIntentExtra intentExtra, FormFieldContentLineSingleSelect choicefield, FormFieldContentTextArea suggestfield,
                               FormFieldContentEntityAttach fileField, SingleOptionItem choiceValue) {
        if (choiceValue.getId().equals("6")) {
            intentExtra.choicestatus = 1;
        } else if (choiceValue.getId().equals("7")) {
            intentExtra.choicestatus = -1;
        } else {
            intentExtra.choicestatus = Integer.valueOf(choicefield.getValue());
        }

        // Edited case data is passed on only when editing is allowed. It is still null if the user
        // never opened the edit screen, or if it was discarded when the option changed.
        if (operateMap.containsKey("iscanedit")) {
            intentExtra.casedata = mCasedata;
        }

        intentExtra.suggest = suggestfield.getValue();
        // Files are passed on as the raw attachment JSON text, not reshaped as in the transfer
        // posts.
        intentExtra.files = fileField.getValue().toString();
        intentExtra.caseid = caseid;
        intentExtra.title = flowname;
        intentExtra.nodenum = nodenum;

        EntityWorkflowSubmitAuditActivity.startActivity(this,intentExtra);
    }

    /**
     * 上传文件并提交转办人员
     */
    @SuppressLint("StaticFieldLeak")
    private boolean submitTransferWithFile() {
        if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING)
            return true;
        submitTask = new SimpleDialogTask(EntityWorkflowSubmitPreAuditActivity.this) {
            @Override
            public Object onAsync() {
                Map<String, IFormFieldUpload> picFields = preauditContainer.getAllPicField();
                if (picFields.size() != 0) {
                    for (String key : picFields.keySet()) {
                        IFormFieldUpload picField = picFields.get(key);
                        if (!picField.upLoad()) {
                            return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                }
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            public void onResult(Object resultStr) {
                String code = (String) resultStr;
                if ((BaseResponseEntity.TAG_SUCCESS).equals(code)) { //--转办提交
                    FormFieldContentTextArea suggestfield = (FormFieldContentTextArea) preauditContainer.getField("suggest");
                    FormFieldContentEntityAttach fileField = (FormFieldContentEntityAttach) preauditContainer.getField("files");
                    postTransferData(suggestfield, fileField, originaluserid);
                }
            }
        };
        submitTask.startTask(getString(R.string.alert_submitandwait));
        return false;
    }

    /**
     * 沟通操作
     *
     * @param suggestfield
     * @param fileField
     * @param tvalue
     */
    private void postCountersign(FormFieldContentTextArea suggestfield, FormFieldContentEntityAttach fileField, String tvalue, int countersignOperatetype) {
        JSONObject object = new JSONObject();
        try {
            if (iscanlunch) {
                FormFieldContentLineSingleSelect choicefield = (FormFieldContentLineSingleSelect) preauditContainer.getField("choicestatus");
                if (choicefield != null) object.put("choicestatus", 4);
                //选人流程，传节点
                object.put("nodenum", nodenum);
                object.put("copyuser", copyUser);
                object.put("nodeid", nodeId);
            }
            object.put("caseitemid", caseitemid); //-- 任务ID
            object.put("suggest", suggestfield.getValue());
            object.put("userid", tvalue);
            object.put("caseid", caseid);
            object.put("IsSignOrTransfer", 1);
            object.put("signstatus", countersignOperatetype);//沟通

            // Each attachment is reduced to fileid, filename and filelength. An empty value yields
            // an empty "files" array.
            String fileValues = fileField.getValue().toString();
            if (!TextUtils.isEmpty(fileValues)) {
                try {
                    JSONArray filesArr = new JSONArray();
                    com.alibaba.fastjson.JSONArray array = JSON.parseArray(fileValues); //--返回JSON数组

                    for (int i = 0; i < array.size(); i++) {
                        String fileid = array.getJSONObject(i).getString("fileid");
                        String filename = array.getJSONObject(i).getString("filename");
                        long filelength = array.getJSONObject(i).getLong("filelength");
                        JSONObject fileobj = new JSONObject();
                        fileobj.put("fileid", fileid);
                        fileobj.put("filename", filename);
                        fileobj.put("filelength", filelength);
                        filesArr.put(fileobj);
                    }
                    object.put("files", filesArr);
                } catch (Exception e) {
                    e.printStackTrace();
                    object.put("files", new JSONArray());
                }
            } else {
                object.put("files", new JSONArray());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Success is decided only by the HTTP callback: the body is logged and the workflow
        // screens refresh without the body being inspected. The error callback logs and shows a
        // failure toast.
        OkGoUtil.creare().post("http://crm.vendor.example:701/api/workflow/transfer", object.toString(), new OkGoUtil.CallBackListener() {
            @Override
            public void success(Response<String> response) {
                LogUtils.d(response.body());
                refreshOtherPage();
            }

            @Override
            public void error(Response<String> response) {
                LogUtils.d(response.toString());
                ToastUtils.showShort("请求失败");
            }
        });
    }

    /**
     * 转办操作
     *
     * @param suggestfield
     * @param fileField
     * @param tvalue
     */
    @SuppressLint("StaticFieldLeak")
    private void postTransferData(FormFieldContentTextArea suggestfield, FormFieldContentEntityAttach fileField, String tvalue) {
        JSONObject object = new JSONObject();
        try {
            object.put("caseitemid", caseitemid); //-- 任务ID
            object.put("suggest", suggestfield.getValue());
            object.put("userid", tvalue); //-- 转办人
            object.put("caseid", caseid);

            // In countersign mode the field is read without a null check. In the other branch each
            // use is guarded.
            FormFieldContentLineSingleSelect choicefield = (FormFieldContentLineSingleSelect) preauditContainer.getField("choicestatus");
            if (signstatus == 1) {
                if (choicefield.getValue().equals("1")) {
                    object.put("choicestatus", 1);
                }
                if (choicefield.getValue().equals("2")) {
                    object.put("choicestatus", 0);
                }
                object.put("IsSignOrTransfer", 1);
                object.put("nodenum", nodenum);
                object.put("copyuser", copyUser);
                object.put("nodeid", nodeId);
            } else {
                // Same restart marker as in `postCountersign`: choicestatus 4 plus node data, only
                // when `iscanlunch` was passed in.
                if (iscanlunch) {
                    if (choicefield != null) object.put("choicestatus", 4);
                    object.put("nodenum", nodenum);
                    object.put("copyuser", copyUser);
                    object.put("nodeid", nodeId);
                }
                if (choicefield != null) {
                    // Matching is done on the displayed text, not the option id. A label not in
                    // this pair leaves IsSignOrTransfer unset.
                    if (choicefield.getShowValue().equals("转办"))
                        object.put("IsSignOrTransfer", 0);
                    if (choicefield.getShowValue().equals("加签")) {
                        object.put("IsSignOrTransfer", 1);
                        object.put("signstatus", 2);
                    }
                }
            }

            // Attachment handling is the same as in `postCountersign`: fileid, filename and
            // filelength per entry, with an empty array on empty input or on any read error.
            String fileValues = fileField.getValue().toString();
            if (!TextUtils.isEmpty(fileValues)) {
                try {
                    JSONArray filesArr = new JSONArray();
                    com.alibaba.fastjson.JSONArray array = JSON.parseArray(fileValues); //--返回JSON数组

                    for (int i = 0; i < array.size(); i++) {
                        String fileid = array.getJSONObject(i).getString("fileid");
                        String filename = array.getJSONObject(i).getString("filename");
                        long filelength = array.getJSONObject(i).getLong("filelength");
                        JSONObject fileobj = new JSONObject();
                        fileobj.put("fileid", fileid);
                        fileobj.put("filename", filename);
                        fileobj.put("filelength", filelength);
                        filesArr.put(fileobj);
                    }
                    object.put("files", filesArr);
                } catch (Exception e) {
                    e.printStackTrace();
                    object.put("files", new JSONArray());
                }
            } else {
                object.put("files", new JSONArray());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posts to the same endpoint as `postCountersign`, with the same outcome handling: success
        // refreshes the screens and error only shows a toast.
        OkGoUtil.creare().post("http://crm.vendor.example:701/api/workflow/transfer", object.toString(), new OkGoUtil.CallBackListener() {
            @Override
            public void success(Response<String> response) {
                LogUtils.d(response.body());
                refreshOtherPage();
            }

            @Override
            public void error(Response<String> response) {
                LogUtils.d(response.toString());
                ToastUtils.showShort("请求失败");
            }
        });

    }


    @SuppressLint("StaticFieldLeak")
    private boolean submitOnHasColumnConfig() {
        if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING)
            return true;
        submitTask = new SimpleDialogTask(EntityWorkflowSubmitPreAuditActivity.this) {

            @Override
            public Object onAsync() {
                Map<String, IFormFieldUpload> groupPicFields = columnconfigContainer.getAllPicField();
                if (groupPicFields.size() != 0) {
                    for (String key : groupPicFields.keySet()) {
                        IFormFieldUpload picField = groupPicFields.get(key);
                        if (!picField.upLoad()) {
                            return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                }
                Map<String, IFormFieldUpload> pfields = preauditContainer.getAllPicField();
                if (pfields.size() != 0) {
                    for (String key : pfields.keySet()) {
                        IFormFieldUpload picField = pfields.get(key);
                        if (!picField.upLoad()) {
                            return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                }
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            public void onResult(Object resultStr) {
                String code = (String) resultStr;
                if ((BaseResponseEntity.TAG_SUCCESS).equals(code)) { //-- 提交
                    // Unlike `postNomalData`, this path parses the option value directly and does
                    // not map "6" or "7". It also does not forward `mCasedata`; the case data
                    // comes only from the column-config values.
                    EntityWorkflowSubmitAuditActivity.ActivityIntentExtra intentExtra = new EntityWorkflowSubmitAuditActivity.ActivityIntentExtra();
                    intentExtra.caseid = caseid;
                    intentExtra.title = flowname;
                    intentExtra.nodenum = nodenum;

                    intentExtra.choicestatus = Integer.valueOf(((FormFieldContentLineSingleSelect) preauditContainer.getField("choicestatus")).getValue());
                    intentExtra.suggest = ((FormFieldContentTextArea) preauditContainer.getField("suggest")).getValue();
                    intentExtra.files = ((FormFieldContentEntityAttach) preauditContainer.getField("files")).getValue().toString();

                    // Case data is built only when the container returns at least one group.
                    // Otherwise `casedata` stays unset on the extras.
                    Map<String, Map<String, Object>> fieldvalues = columnconfigContainer.getAllFieldValueByGroup();
                    if (fieldvalues != null && fieldvalues.size() != 0) {
                        JSONObject object = new JSONObject();
                        JSONArray arr = new JSONArray();

                        // Each group becomes one entry. For example, group "E1" with {"name":"x"}
                        // gives {"data":[{"entityid":"E1","fields":{"name":"x"}}]}, and a group
                        // with no values gets no "fields" key.
                        for (String key : fieldvalues.keySet()) {
                            try {
                                JSONObject entityJson = new JSONObject();
                                entityJson.put("entityid", key);
                                JSONObject fieldsJson = new JSONObject();

                                Map<String, Object> value = fieldvalues.get(key);
                                for (Map.Entry<String, Object> item : value.entrySet()) {
                                    fieldsJson.put(item.getKey(), item.getValue());
                                }
                                if (fieldsJson.length() > 0)
                                    entityJson.put("fields", fieldsJson);
                                arr.put(entityJson);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            object.put("data", arr);
                            intentExtra.casedata = object.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    EntityWorkflowSubmitAuditActivity.startActivity(EntityWorkflowSubmitPreAuditActivity.this, intentExtra);
                } else {
                    // A failed upload is shown through `onToastErrorMsg`. The other upload paths
                    // drop that message instead.
                    onToastErrorMsg(code);
                }
            }
        };
        submitTask.startTask(getString(R.string.alert_submitandwait));
        return false;
    }

    /**
     * Builds a visible, editable field model. `vxstatus` sets the view style despite its name,
     * while `xwstatus` is always 1. `isrequired` set to 1 makes the field required.
     */
    private FieldDescriptModel addFieldModel(String fieldLabel, String fieldname, int type, int vxstatus, int isrequired) {
        FieldDescriptModel model = new FieldDescriptModel();
        model.setFieldlabel(fieldLabel);
        model.setFieldname(fieldname);
        model.setControltype(type);
        model.setXwstatus(1);

        ViewConfigModel viewConfig = new ViewConfigModel();
        ViewRuleModel viewRule = new ViewRuleModel();
        ValidRuleModel valid = new ValidRuleModel();
        viewRule.setIsvisible(1);
        viewRule.setStyle(vxstatus);
        valid.setIsrequired(isrequired);

        model.setViewconfig(viewConfig);
        model.setValidrules(valid);
        model.setViewrules(viewRule);
        return model;
    }

    private void handlePreAudit() {
        if (fieldDescripts == null) {
            fieldDescripts = new ArrayList<>();
        } else {
            fieldDescripts.clear();
        }
        // The option field is always required and comes first. Its choices are filled in further
        // down through `setLimitOptions`.
        fieldDescripts.add(addFieldModel(getString(R.string.approval_options), "choicestatus", -11, 0, 1));
        // Comments start out required when "ishaveidea" is present. Selecting an option later can
        // relax this through `setFieldAllowEmpty`.
        if (operateMap.containsKey("ishaveidea"))
            fieldDescripts.add(addFieldModel(getString(R.string.approval_comments), "suggest", 5, 2, 1));
        else
            fieldDescripts.add(addFieldModel(getString(R.string.approval_comments), "suggest", 5, 2, 0));
        // The attachment model's position 999 also serves as the request code that
        // `onActivityResult` uses to route a picked file back to this field. The fresh view config
        // replaces the one from `addFieldModel` and limits uploads to 6 files.
        FieldDescriptModel fileModel = addFieldModel("附件", "files", 23, 1, 0);
        ViewConfigModel viewConfig = new ViewConfigModel();
        viewConfig.setLimit(6);//可以上传的附件数量限制
        fileModel.setPosition(999);
        fileModel.setViewconfig(viewConfig);
        fieldDescripts.add(fileModel);

        // The user picker exists only when transfer or add-signer is allowed. Later code that
        // touches it repeats the same condition.
        if (operateMap.containsKey("istranslate") || operateMap.containsKey("isallowsign")) {//获取转办人员的权限
            fieldDescripts.add(addFieldModel("选人", "user", 25, 0, 0));
        }
        // Field views are created here, so every `getField` lookup below must come after this
        // call.
        preauditContainer.addLabel(this, fieldDescripts, FormFieldLabelContainer.Mode.ADD);

        getDefaultNavigation().setTitle(title).setRightButton(getString(R.string.common_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        if (operateMap.containsKey("istranslate") || operateMap.containsKey("isallowsign")) {
            FormFieldContentContactSingleSelect userField = (FormFieldContentContactSingleSelect) preauditContainer.getField("user");
            // Hidden until option "5", "8" or "9" is selected. It needs `preUserIds` to be
            // present, because its values are read here.
            if (userField != null) {
                userField.setVisibility(View.GONE);

                // Joins the values with commas. For example, {1:10, 2:20} becomes "10,20" (order
                // follows map iteration), and those contacts are then excluded from the picker.
                List<Integer> preids = new ArrayList<>(preUserIds.values());
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < preids.size(); i++) {
                    if (i == preids.size() - 1) {
                        stringBuilder.append(preids.get(i));
                    } else {
                        stringBuilder.append(preids.get(i));
                        stringBuilder.append(",");
                    }
                }

                //把上节点的相关审批人也要排除
                if (!TextUtils.isEmpty(stringBuilder))
                    userField.setCannotSelectMembers(ContactDALExNew.get().queryByUserIds(stringBuilder.toString()));
            }
        }

        FormFieldContentLineSingleSelect field = ((FormFieldContentLineSingleSelect) preauditContainer.getField("choicestatus"));

        // Options are added in a fixed order, each only when its permission key is present. For
        // example, a map with only "iscanallow" and "iscanreback" yields [approve "1", 驳回 "2"].
        List<SingleOptionItem> optionlist = new ArrayList<>();
        if (operateMap.containsKey("isnoidea"))
            optionlist.add(new SingleOptionItem("无意见", "7"));
        if (operateMap.containsKey("ishaveidea"))
            optionlist.add(new SingleOptionItem("有意见", "6"));
        if (operateMap.containsKey("iscanlunch"))
            optionlist.add(new SingleOptionItem("重新发起", "4"));
        if (operateMap.containsKey("iscanallow"))
            optionlist.add(new SingleOptionItem(getString(R.string.approval_approve), "1"));
        if (operateMap.containsKey("iscanreback"))
            optionlist.add(new SingleOptionItem("驳回", "2"));
        if (operateMap.containsKey("iscanterminate"))
            optionlist.add(new SingleOptionItem("中止", "3"));
        if (operateMap.containsKey("istranslate"))
            optionlist.add(new SingleOptionItem("转办", "5"));
        if (operateMap.containsKey("isallowsign")) {
            optionlist.add(new SingleOptionItem("加签", "8"));
            // The communicate option also requires add-signer permission, a sign count of exactly
            // 0 and no "ishaveidea" key.
            if (signcount == 0 && !operateMap.containsKey("ishaveidea"))
                optionlist.add(new SingleOptionItem("沟通", "9"));
        }
        if (operateMap.containsKey("iscanreject"))
            optionlist.add(new SingleOptionItem("废弃", "0"));
        // Adds an edit button that opens the workflow edit screen with the current case data and
        // field values. When that screen returns data, both are replaced; a null result keeps the
        // previous edits.
        if (operateMap.containsKey("iscanedit")) {
            getDefaultNavigation().addRightButton(getString(R.string.common_edit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent reedit = new Intent(EntityWorkflowSubmitPreAuditActivity.this, EntityWorkflowEditActivityNew.class);
                    reedit.putExtra(EntityWorkflowEditActivityNew.TAG_ENTITY_ID, entityid);
                    reedit.putExtra(EntityWorkflowEditActivityNew.TAG_FORM_ID, typeid);
                    reedit.putExtra(EntityWorkflowEditActivityNew.TAG_TITLE, flowname);
                    reedit.putExtra(EntityWorkflowEditActivityNew.TAG_RECID, entityrecid);
                    reedit.putExtra(EntityWorkflowEditActivityNew.TAG_CASEDATA, mCasedata);
                    reedit.putExtra(EntityWorkflowEditActivityNew.TAG_GLOBALJS, globaljs);
                    reedit.putExtra(EntityWorkflowEditActivityNew.TAG_ALLFIELDS, (Serializable) reAllFields);
                    startActivityForListener(reedit, new OnActivityResultListener() {
                        @Override
                        public void onResult(Intent data) {
                            if (data != null) {
                                EntityWorkflowSubmitPreAuditActivity.this.reAllFields = (Map<String, Object>) data.getSerializableExtra(EntityWorkflowEditActivityNew.TAG_ALLFIELDS);
                                EntityWorkflowSubmitPreAuditActivity.this.mCasedata = data.getStringExtra(EntityWorkflowEditActivityNew.TAG_CASEDATA);
                            }
                        }
                    });
                }
            });
            // The second right button is hidden at first. It appears only when option "1" or "4"
            // is selected.
            if (getDefaultNavigation().getRightButton2() != null) {
                getDefaultNavigation().getRightButton2().setVisibility(View.GONE);
            }
        }

        field.setLimitOptions(optionlist);
        // Runs when the value is cleared (`item` is null). It hides the user picker and makes it
        // optional, hides the edit button, and discards any edited case data. It returns false in
        // every case.
        field.setOnSetValueListener(new FormFieldContentLineSingleSelect.OnSetValueListener() {
            @Override
            public boolean onSetValue(SingleOptionItem item) {
                if (item == null) {
                    if (operateMap.containsKey("istranslate") || operateMap.containsKey("isallowsign")) {//获取转办人员的权限
                        FormFieldContentContactSingleSelect userField = (FormFieldContentContactSingleSelect) preauditContainer.getField("user");
                        if (userField != null) {
                            userField.setVisibility(View.GONE);
                            userField.setRequiredByJs(false);
                        }
                    }
                    NavigationButton right2 = getDefaultNavigation().getRightButton2();
                    if (right2 != null) {
                        right2.setVisibility(View.GONE);
                        mCasedata = null;
                        if (reAllFields != null){
                            reAllFields.clear();
                            reAllFields = null;
                        }
                    }
                }
                return false;
            }
        });
        // Runs for each option the user picks and updates the rest of the form to match. It
        // returns false in every case.
        field.setOnOptionSelectedListener(new FormFieldContentLineSingleSelect.OnOptionSelectedListener() {
            @Override
            public boolean onSelected(SingleOptionItem item) {
                NavigationButton right2 = getDefaultNavigation().getRightButton2();
                if (right2 != null) {
                    // Only approve ("1") and restart ("4") keep the edit button. Any other option
                    // discards edited data, so `postNomalData` cannot forward case data edited
                    // under a different option.
                    if (item.getId().equals("1") || item.getId().equals("4")) {
                        right2.setVisibility(View.VISIBLE);
                    } else {
                        right2.setVisibility(View.GONE);
                        if (reAllFields != null){
                            reAllFields.clear();
                            reAllFields = null;
                        }
                        mCasedata = null;
                    }
                }

                // Keeps `needShowColumnConfig` in step with what is visible, so `validate` and
                // `submit` check and send the column-config form only while option "1" is
                // selected.
                if (hasColumnConfig) {
                    //仅选项 1 时显示ColumnConfig，否则不显示
                    if (item.getId().equals("1")) {
                        needShowColumnConfig = true;
                        llayout_columnconfig.setVisibility(View.VISIBLE);
                    } else {
                        needShowColumnConfig = false;
                        llayout_columnconfig.setVisibility(View.GONE);
                    }
                }
                if (operateMap.containsKey("istranslate") || operateMap.containsKey("isallowsign")) {//获取转办人员的权限
                    FormFieldContentContactSingleSelect userField = (FormFieldContentContactSingleSelect) preauditContainer.getField("user");
                    if (userField != null) {
                        // "5" labels the picker as the transfer user, and "8" and "9" label it as
                        // the added signer. In each of these cases it is shown and required; any
                        // other option hides it and makes it optional.
                        switch (item.getId()) {
                            case "5":// 转办
                                userField.setLabel("转办人");
                                userField.setVisibility(View.VISIBLE);
                                userField.setRequiredByJs(true);
                                break;
                            case "8": // 加签
                            case "9":
                                userField.setLabel("加签人");
                                userField.setVisibility(View.VISIBLE);
                                userField.setRequiredByJs(true);
                                break;
                            default:
                                userField.setVisibility(View.GONE);
                                userField.setRequiredByJs(false);
                                break;
                        }
                    }
                }
                FormFieldContentTextArea suggestField = (FormFieldContentTextArea) preauditContainer.getField("suggest");
                FormFieldContentEntityAttach fileField = (FormFieldContentEntityAttach) preauditContainer.getField("files");
                // Discard, reject and "has comments" make the comment required. Every other option
                // lets it be empty, which also lifts the requirement set when the form was built.
                if (item.getId().equals("0") || item.getId().equals("2") || item.getId().equals("6")) {//0 废弃  2 驳回  6 有意见 强制意见必填
                    if (suggestField != null) {
                        suggestField.setFieldAllowEmpty(false);
                        suggestField.setVisibility(View.VISIBLE);
                    }
                    if (fileField != null) {
                        fileField.setVisibility(View.VISIBLE);
                    }
                } else {
                    suggestField.setFieldAllowEmpty(true);
                }
                // "No comment" keeps the comment optional but makes sure the comment and
                // attachment fields are shown.
                if (item.getId().equals("7")) {
                    if (suggestField != null) {
                        suggestField.setFieldAllowEmpty(true);
                        suggestField.setVisibility(View.VISIBLE);
                    }
                    if (fileField != null) {
                        fileField.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Without column config, it hides the area and keeps `needShowColumnConfig` false. Otherwise
     * it builds a group header for each entity key and then that entity's fields, looked up in the
     * local field store with the configured required flag. Fields not found locally are skipped,
     * and saved values are applied afterwards.
     */
    private void handleColumnConfig() {
        if (!hasColumnConfig) {
            llayout_columnconfig.setVisibility(View.GONE);
            needShowColumnConfig = false;
        } else {
            if (columnconfigfieldDescripts == null) {
                columnconfigfieldDescripts = new ArrayList<>();
            } else {
                columnconfigfieldDescripts.clear();
            }

            for (String key : columnconfigMap.keySet()) {
                EntityDALEx entitydalex = (EntityDALEx) EntityDALEx.get().findById(key);
                if (entitydalex == null) { //不存在
                    // An entity id not found locally still gets a header, with an empty label.
                    columnconfigfieldDescripts.add(addGroupModel("", key));
                } else {
                    columnconfigfieldDescripts.add(addGroupModel(entitydalex.getEntityname(), key));
                }

                // 实体不存在时以分组的key作为实体id
                String entityId = entitydalex == null ? key : entitydalex.getEntityid();
                for (int i = 0; i < columnconfigMap.get(key).size(); i++) {
                    WorkflowEntityDetailEntityNew.FieldModel fieldModel = columnconfigMap.get(key).get(i);
                    FieldDescriptModel model = EntityFieldDALEx.get().queryModelByIdWithoutRule(fieldModel.fieldId, entityId, 1);
                    if (model == null) {
                        continue;
                    }
                    // Positions restart at 0 in each group. `onActivityResult` matches attachment
                    // fields by this position.
                    model.setPosition(i);
                    model.setFieldname(model.getFieldname());
                    model.getValidrules().setIsrequired(fieldModel.isRequired); // 修改是否必填
                    columnconfigfieldDescripts.add(model);
                }
            }

            // Clears old views first, so a rebuild does not stack duplicate rows.
            columnconfigContainer.removeAllViews();
            columnconfigContainer.addLabel(this, columnconfigfieldDescripts, FormFieldLabelContainer.Mode.EDIT);

            // Values are applied after `addLabel`, since the fields must already exist to receive
            // them.
            for (String fkey : fieldvalueMap.keySet()) {
                columnconfigContainer.setFieldValue( fieldvalueMap.get(fkey));
            }

            // Runs the add-mode scripts once all fields and values are in place.
            columnconfigContainer.runAddJs();
        }
    }

    /**
     * Builds a foldable, read-only group header (control type 20), named by the entity key and
     * labelled with the given text.
     */
    private FieldDescriptModel addGroupModel(String fieldLabel, String fieldname) {
        FieldDescriptModel model = new FieldDescriptModel();
        model.setFieldlabel(fieldLabel);
        model.setFieldname(fieldname);
        model.setControltype(20);
        model.setXwstatus(1);

        ViewConfigModel viewConfig = new ViewConfigModel();
        ViewRuleModel viewRule = new ViewRuleModel();
        ValidRuleModel vaildRule = new ValidRuleModel();
        viewRule.setIsreadonly(1);
        viewRule.setIsvisible(1);
        viewConfig.setFoldable(1);

        model.setViewconfig(viewConfig);
        model.setValidrules(vaildRule);
        model.setViewrules(viewRule);
        return model;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            List<IFormField> pretees = preauditContainer.getAllField();
            for (IFormField ifield : pretees) {
                if (ifield instanceof FormFieldContentEntityAttach) {
                    FormFieldContentEntityAttach attachment = (FormFieldContentEntityAttach) ifield;
                    if (requestCode == attachment.getModel().getPosition()) {
                        attachment.SetFilePath(getFileName(uri));

                    }
                }
            }

            List<IFormField> trrees = columnconfigContainer.getAllField();
            for (IFormField ifield : trrees) {
                if (ifield instanceof FormFieldContentEntityAttach) {
                    FormFieldContentEntityAttach attachment = (FormFieldContentEntityAttach) ifield;
                    if (requestCode == attachment.getModel().getPosition()) {
                        attachment.SetFilePath(getFileName(uri));

                    }
                }
            }
        }
    }

    /**
     * Starts from `uri.getPath()`. For URIs whose text contains "content", it asks the content
     * resolver first and then a second lookup helper. It falls back to the provider mapping when
     * both give an empty path or either one throws.
     */
    private String getFileName(Uri uri) {
        String path = uri.getPath();
        if (String.valueOf(uri) != null && String.valueOf(uri).contains("content")) {
            boolean useProvider;
            try {
                path = CommonUtils.getFilePathFromContentUri(uri, EntityWorkflowSubmitPreAuditActivity.this.getContentResolver());
                if (TextUtils.isEmpty(path)) {
                    //更改获取文件方式
                    path = CommonUtils.getRealPathFromUri(CrmAppContext.getContext(), uri);
                }
                useProvider = TextUtils.isEmpty(path);
            } catch (Exception e) {
                e.printStackTrace();
                useProvider = true;
            }

            if (useProvider) {
                path = ProviderUtils.getFPUriToPath(this, uri);
            }
        }

        return path;
    }

    /**
     * Edits returned by the edit screen. They are passed back when the screen is reopened and
     * cleared whenever the selection moves away from option "1" or "4".
     */
    private Map<String, Object> reAllFields;
    private String mCasedata;

    /**
     * 刷新上级页面
     */
    private void refreshOtherPage() {
        CrmObjectCache objectCache = CrmObjectCache.getInstance();
        Activity infoactivity = objectCache.getActivityInTree(EntityWorkflowInfoActivityNew.class.getName());
        Activity preactivity = objectCache.getActivityInTree(EntityWorkflowSubmitPreAuditActivity.class.getName());
        if (infoactivity != null) infoactivity.finish();
        if (preactivity != null) preactivity.finish();

        //刷新列表
        WorkflowObserver.notifyList(this);

        // 刷新阶段信息
        Intent stageRefresh = new Intent(BroadcastConstants.REFRESH_STAGE_INFO);
        sendBroadcast(stageRefresh);

        //在工作流审批页面会刷新阶段
        CustomizeObserver.notifyInfo(this);
    }


    /**
     * Plain holder for the launch values that `startActivity` copies into extras one by one. Int
     * fields left unset are sent as 0, not as the fallbacks in `handleIntent`; for example, an
     * unset `signcount` arrives as 0 and can make the communicate option appear.
     */
    public static class ActivityIntentExtra {

        public String caseid;
        public String title;
        public String typeid;//表单ID
        public String entityid;
        public String flowname;
        public String entityrecid;

        public String copyuser;
        public String caseitemid;
        //定义流程节点nodeid
        public String nodeid;
        public boolean iscanlunch;

        public String reccreator;
        public String globaljs;
        public int modeltype;
        public int stepfieldtype = -1;
        public int nodenum;

        public String rejectcaseitemid;
        public int signstatus;
        public String originaluserid;
        public int signcount;

        public Map<Integer, Integer> preUserIds;

        public Map<String, Map<String, Object>> fieldvalueMap;
        public Map<String, Integer> operateMap;
        public Map<String, List<WorkflowEntityDetailEntityNew.FieldModel>> columnconfigMap;

    }
}
