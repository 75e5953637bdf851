/*
 * Shows one approval workflow instance and lets the user act on it. `refreshView` loads the
 * instance by `recId` in a dialog task. The success path fills the status header, the copy-user
 * label and the record and related-record form containers, then works out which approval choices
 * apply. The `handle*` steps share the activity's fields: `handleCaseStatus` builds
 * `columnconfigMap` before `handleContent` and `handleRelateContent` read it through
 * `setInforMap`. The approval button fetches previous handlers and passes the collected state to
 * `EntityWorkflowSubmitPreAuditActivity`. A revoke button is added when the server allows
 * withdrawal, and a `Refresh_Workflow_info` broadcast reloads the page.
 */
package net.quarora.crm.ui.workflow;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.entity.workflow.WorkflowCanWithDrawEntity;
import net.quarora.crm.data.entity.workflow.WorkflowCaseItemListEntity;
import net.quarora.crm.data.entity.workflow.WorkflowEntityDetailEntityNew;
import net.quarora.crm.data.entity.workflow.WorkflowWithDrawEntity;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.dialog.tips.TipsDialog;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ValidRuleModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.expandfield.protocol.ViewRuleModel;

import org.json.JSONArray;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * 审批流程实例详情页
 */
public class EntityWorkflowInfoActivityNew extends BasicSherlockActivity {

    /**
     * Intent extra keys; the static `startActivity` writes `recId` and `title`, and `onCreate`
     * reads both back.
     */
    public static final String TAG_RECID = "recId";
    public static final String TAG_TITLE = "title";
    public static final String TAG_ENTITY_ID = "entityId";

    @BindView(R.id.workflow_status_container)
    RelativeLayout layout_status_container;

    @BindView(R.id.layout_entity_detail)
    LinearLayout layout_entity_detail;

    @BindView(R.id.layout_relate_detail)
    LinearLayout layout_relate_detail;

    @BindView(R.id.workflow_name)
    TextView tv_name;

    @BindView(R.id.workflow_claimer)
    TextView tv_claimer;

    // 步骤，申请中/审核中
    @BindView(R.id.workflow_status_label)
    TextView tv_status_label;

    // 节点名称
    @BindView(R.id.workflow_step)
    TextView tv_step;

    // 状态描述信息
    @BindView(R.id.workflow_status)
    TextView tv_status;

    // 抄送人
    @BindView(R.id.copyuser_detail_container)
    FormFieldLabelContainer copyuser_detail_container;

    // 单据内容
    @BindView(R.id.entity_detail_container)
    FormFieldContainer entity_detail_container;

    // 关联内容
    @BindView(R.id.relate_detail_container)
    FormFieldContainer relate_detail_container;

    /**
     * Case state copied from the latest successful load by `refreshView` and `handleCaseStatus`,
     * then handed on as a whole by `startWorkflowPreActivity` when the approval button is used.
     */
    private String caseitemid;
    private String flowname;
    private String recId;
    private String columnconfig;
    private String copyusers;
    private String caseid;
    int signcount;
    int signstatus;
    private String originaluserid;
    private String reccreator;
    private String entityid;
    private String relentityid;
    private String entityrecid;
    private String nodeid;
    private int nodenum;
    private String globaljs;
    /**
     * Stays -1 until a parsed column config supplies a step field type; an empty config leaves the
     * previous value.
     */
    private int stepfieldtype = -1;
    private int modeltype;
    int isallowtransfer;
    private int isallowsign;
    int iscanlunch;
    int isneedtorepeatapprove;
    /**
     * Kept as a field so the click task's `onResult` can read the list that its `onAsync` filled
     * on the worker thread.
     */
    private WorkflowCaseItemListEntity caseItemListEntity;
    private String mRejectcaseitemid;

    private SimpleDialogTask loadDataTask;
    /**
     * Reloads the page when another screen broadcasts `Refresh_Workflow_info`; a null action
     * throws inside the try and is only printed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(BroadcastConstants.Refresh_Workflow_info)) {
                    refreshView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 弹出菜单的配置文件集和字段值集
    private Map<String, List<WorkflowEntityDetailEntityNew.FieldModel>> columnconfigMap;
    /**
     * Maps entity id to field name to value, filled by `setInforMap` only for fields listed in the
     * column config of that entity.
     */
    private Map<String, Map<String, Object>> fieldvalueMap;

    // 控件对象
    List<FieldDescriptModel> fieldRelateDescripts;
    List<FieldDescriptModel> fieldEntityDescripts;
    /**
     * Built on the first load that has copy users and then reused, so the label is added to the
     * container only once.
     */
    FieldDescriptModel copyuser;

    int nodetype;
    /**
     * Operation codes stored as values in `operateMap`, keyed by the server flag that enabled
     * them, and passed to the pre-audit screen.
     */
    public static final int Choice_Edit = -1;
    public static final int Choice_Refuse = 0;
    public static final int Choice_Agree = 1;
    public static final int Choice_Back = 2;
    public static final int Choice_Stop = 3;
    public static final int Choice_Start = 4;
    public static final int Choice_Translate = 5;
    public static final int Choice_Have_Idea = 6;
    public static final int Choice_No_Idea = 7;
    public static final int Choice_JIAQIAN = 8;
    /**
     * Public static values written while the detail loads; `onDestroy` resets `auditstatus`,
     * `fileid` and `documentsrcEntityId`, but not `operatetype` or `fileurl`.
     */
    public static int operatetype;
    public static String auditstatus = null;
    public static String fileid;
    public static String fileurl;
    public static String documentsrcEntityId;

    private Map<String, Integer> operateMap;

    /**
     * Launches this screen with the record id used for loading and the initial title, which
     * `handleCaseDetail` later replaces with the flow name.
     */
    public static void startActivity(Context context, String recId, String title) {
        Intent intent = new Intent(context, EntityWorkflowInfoActivityNew.class);
        intent.putExtra(TAG_RECID, recId);
        intent.putExtra(TAG_TITLE, title);
        context.startActivity(intent);
    }

    private String typeid;


    /***
     * 〖生命周期/基础函数〗
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_workflow_entitydetail_new);

        // Views must be bound before `refreshView`, because its result handler writes into them.
        ButterKnife.bind(this);

        recId = this.getIntent().getStringExtra(TAG_RECID);

        getDefaultNavigation().setTitle(this.getIntent().getStringExtra(TAG_TITLE));

        // Starts the first asynchronous load; the receiver is registered after it, so only later
        // broadcasts trigger reloads.
        refreshView();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.Refresh_Workflow_info);
        this.registerReceiver(receiver, filter);
    }

    /**
     * 1  根据 caseid 查询能否撤回
     * 2  显示右上角撤回按钮
     * 3  点击右上角按钮  二次确认 撤回
     */
    private void checkRevokeBtn(final String caseid) {

        // Asks the server on an IO thread whether the case can be withdrawn; `doInBackground`
        // returns null on any non-success response, so `onSuccess` then adds nothing.
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<WorkflowCanWithDrawEntity>() {

            @Nullable
            @Override
            public WorkflowCanWithDrawEntity doInBackground() {
                WorkflowCanWithDrawEntity workflowCanWithDrawEntity = new WorkflowCanWithDrawEntity();

                if (workflowCanWithDrawEntity.request(caseid).equals(BaseResponseEntity.TAG_SUCCESS)) {
                    return workflowCanWithDrawEntity;
                }
                return null;
            }

            @Override
            public void onSuccess(@Nullable WorkflowCanWithDrawEntity result) {

                if (result != null && result.getData().isCanwithdraw()) {
                    // `refreshView` calls this on every reload, so the button text is checked to
                    // avoid adding a second "撤回" button.
                    if (getDefaultNavigation().getRightButton2() == null || !getDefaultNavigation().getRightButton2().getButtonText().equals("撤回")) {
                        getDefaultNavigation().addRightButton("撤回", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The withdrawal is only posted after the user confirms in the
                                // dialog; cancelling does nothing.
                                TipsDialog.create(EntityWorkflowInfoActivityNew.this).showDiaglog("是否撤回?", new TipsDialog.CallBackListener() {
                                    @Override
                                    public void positive() {
                                        postRevokr(caseid);
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            }
                        });

                    }
                }
            }
        });
    }
    //提交撤回

    private void postRevokr(final String caseId) {
        // Posts the withdrawal on an IO thread; the server message is always toasted, and the
        // screen closes only when `error_code` is 0.
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<WorkflowWithDrawEntity>() {

            @Nullable
            @Override
            public WorkflowWithDrawEntity doInBackground() {
                WorkflowWithDrawEntity workflowWithDrawEntity = new WorkflowWithDrawEntity();
                if (workflowWithDrawEntity.request(caseId).equals(BaseResponseEntity.TAG_SUCCESS)) {
                    return workflowWithDrawEntity;
                }
                return null;
            }

            @Override
            public void onSuccess(@Nullable WorkflowWithDrawEntity result) {
                if (result != null) {
                    ToastUtils.showShort(result.error_msg);
                    if (result.error_code == 0) {
                        finish();
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Clears part of the shared static state, stops a pending load and unregisters the
        // receiver registered in `onCreate`.
        super.onDestroy();
        auditstatus = null;
        fileid = null;
        documentsrcEntityId = null;
        cancelTask(loadDataTask);
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
    }

    /***
     * 〖数据加载〗
     */
    @SuppressLint("StaticFieldLeak")
    private void refreshView() {
        // A broadcast that arrives while a load is running is dropped rather than starting a
        // second task.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING)
            return;

        loadDataTask = new SimpleDialogTask(this) {

            // Held by the task so `onResult` reads the same object that `onAsync` filled.
            WorkflowEntityDetailEntityNew entity;

            @Override
            public Object onAsync() {
                entity = new WorkflowEntityDetailEntityNew();
                return entity.request(recId);
            }

            @Override
            public void onResult(Object res) {
                if (BaseResponseEntity.TAG_SUCCESS.equals((String) res)) {
                    if (entity.dynamicDetailBean != null) {
                        try {
                            // All parses share one try. If one key is missing, for example
                            // `modeltype`, `parseInt(null)` throws and every later field such as
                            // `caseid` keeps its value from the previous load.
                            auditstatus = (String) entity.dynamicDetailBean.getBeanMap().get("auditstatus");
                            modeltype = Integer.parseInt((String) entity.dynamicDetailBean.getBeanMap().get("modeltype"));
                            isallowtransfer = Integer.parseInt((String) entity.dynamicDetailBean.getBeanMap().get("isallowtransfer"));
                            entityid = (String) entity.dynamicDetailBean.getBeanMap().get("entityid");
                            relentityid = (String) entity.dynamicDetailBean.getBeanMap().get("relentityid");
                            // `toString` accepts the value whether it arrives as a number or as
                            // text; a missing key throws here.
                            nodenum = Integer.valueOf(entity.dynamicDetailBean.getBeanMap().get("nodenum").toString());
                            caseid = (String) entity.dynamicDetailBean.getBeanMap().get("caseid");
                            flowname = (String) entity.dynamicDetailBean.getBeanMap().get("flowname");
                            copyusers = (String) entity.dynamicDetailBean.getBeanMap().get("copyuser");
                            isallowsign = Integer.valueOf(entity.dynamicDetailBean.getBeanMap().get("isallowsign").toString());
                            isneedtorepeatapprove = Integer.parseInt((String) entity.dynamicDetailBean.getBeanMap().get("isneedtorepeatapprove"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs even when the detail bean is null, with whatever `caseid` was set
                    // before.
                    checkRevokeBtn(caseid);
                    if (entity.dynamicEntityBean != null) {
                        try {
                            reccreator = (String) entity.dynamicEntityBean.getBeanMap().get("reccreator");
                            entityrecid = (String) entity.dynamicEntityBean.getBeanMap().get("recid");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 处理detail
                        try {
                            String detail = (String) entity.dynamicEntityBean.getBeanMap().get("detail");
                            // fastjson validates the text before org.json parses it; only the
                            // first array element is used.
                            if (!TextUtils.isEmpty(detail) && JSON.isValidArray(detail)) {
                                JSONArray jsonArray = new JSONArray(detail);
                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    // The cast unboxes an `Integer`; any other JSON type throws
                                    // here, and the outer catch then also skips reading
                                    // `documentsrc`.
                                    operatetype = (int) jsonObject.get("operatetype");
                                    try {
                                        // org.json throws rather than returning null when a key is
                                        // absent, so the inner catch handles a missing document
                                        // source and the static fields keep their earlier values.
                                        JSONObject documentsrc = jsonObject.getJSONObject("documentsrc");
                                        if (documentsrc != null) {
                                            documentsrcEntityId = documentsrc.getString("entityId");
                                            fileid = documentsrc.getJSONObject("dataSourceValue").getString("fileid");
                                            fileurl = documentsrc.getJSONObject("dataSourceValue").getString("fileurl");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // 从caseitem取值
                    if (entity.caseitemBean != null) {
                        handleCaseStatus(entity.caseitemBean.getBeanMap());
                    }
                    // 从casedetail取值(可编辑的控件)
                    if (entity.dynamicDetailBean == null) {
                        onToastErrorMsg("获取流程详情失败");
                        return;
                    }
                    handleCaseDetail(entity.dynamicDetailBean.getBeanMap());
                    // 从entity取值(加载界面)
                    if (entity.dynamicEntityBean != null) {
                        handleContent(entity.dynamicEntityBean.getBeanMap());
                    } else {
                        // 单据内容
                        layout_entity_detail.setVisibility(View.GONE);
                    }
                    if (entity.dynamicRelateBean != null) {
                        handleRelateContent(entity.dynamicRelateBean.getBeanMap());
                    } else {
                        // 关联内容
                        layout_relate_detail.setVisibility(View.GONE);
                    }

                    // The progress screen is opened with the `caseid` from this load; each
                    // successful refresh replaces the listener.
                    layout_status_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(EntityWorkflowInfoActivityNew.this, EntityWorkflowStatusProgressActivity.class);
                            intent.putExtra("caseid", caseid);
                            startActivity(intent);
                        }
                    });
                }
            }
        };
        // Shows a progress dialog with the loading text while `onAsync` runs.
        loadDataTask.startTask(getString(R.string.alert_loaddatanow));
    }

    private void handleCaseDetail(Map<String, Object> dataMap) {

        // String concatenation makes missing values show as the text "null" instead of throwing.
        getDefaultNavigation().setTitle(dataMap.get("flowname") + "");
        tv_name.setText(dataMap.get("flowname") + " 【" + dataMap.get("reccode") + "】");
        tv_claimer.setText(getString(R.string.approval_applier) + "：" + dataMap.get("reccreator_name"));

        // The literal text "null" counts as absent, the same as an empty string.
        if (!TextUtils.isEmpty(copyusers) && !"null".equals(copyusers)) {
            // 转换copyuser && 生成抄送人控件显示
            Gson gson = new Gson();
            // Wraps the raw array so it matches `CopyUserModel`'s `copyuser` field; for example,
            // "[{...}]" becomes {"copyuser":[{...}]}.
            WorkflowEntityDetailEntityNew.CopyUserModel copyUserModel = gson.fromJson("{\"copyuser\":" + copyusers + "}", WorkflowEntityDetailEntityNew.CopyUserModel.class);
            // An empty list leaves the container's visibility as it was.
            if (copyUserModel != null && copyUserModel.copyuser != null && copyUserModel.copyuser.size() != 0) {
                copyuser_detail_container.setVisibility(View.VISIBLE);
                List<String> copyuserlist = new ArrayList<String>();
                for (ContactDALExNew contact : copyUserModel.copyuser) {
                    copyuserlist.add(contact.getUserid() + "");
                }
                if (copyuser == null) {
                    copyuser = addOneFieldModel(getString(R.string.report_copyuser), "copyusers", 25, 1, 1, 3);
                    copyuser_detail_container.addLabel(copyuser);
                }
                // Stores the user ids as one comma-joined string, for example two users give
                // "12,34".
                copyuser_detail_container.getField("copyusers").setValue(TextUtils.join(",", copyuserlist));

            }
        } else {
            copyuser_detail_container.setVisibility(View.GONE);
        }
    }

    private void handleContent(Map<String, Object> map) {
        try {
            layout_entity_detail.setVisibility(View.VISIBLE);
            String rectype = (String) map.get("rectype");
            // Without a record type, the entity id itself is used as the type id for the field
            // lookup.
            if (TextUtils.isEmpty(rectype)) {
                typeid = entityid;
            } else {
                typeid = (String) map.get("rectype");
            }

            // Field descriptors and labels are built only on the first load; a later refresh with
            // a different `typeid` reuses the first set.
            if (fieldEntityDescripts == null) {
                fieldEntityDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityid, typeid, 2);
                for (FieldDescriptModel modal : fieldEntityDescripts)
                    modal.setRelEntityid(EntityDALEx.Entity_Workflow);
                entity_detail_container.addLabel(this, fieldEntityDescripts, FormFieldLabelContainer.Mode.INFO);
            }
            // Old values are cleared before the global script data and the new values are applied,
            // so fields missing from `map` do not show stale data.
            entity_detail_container.clearValue();
            entity_detail_container.initGlobalJSDataByEntityid(entityid);
            entity_detail_container.setFieldValue(map);
            // Records this record's values for the fields that the column config lists under
            // `entityid`.
            setInforMap(entityid, map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as `handleContent`, but keyed by `relentityid` and using the raw `rectype`
     * (possibly null) with no fallback.
     */
    private void handleRelateContent(Map<String, Object> map) {
        // 关联内容
        layout_relate_detail.setVisibility(View.VISIBLE);
        String rectype = (String) map.get("rectype");
        // 从relatedentity取值(加载界面控件)
        if (fieldRelateDescripts == null) {
            fieldRelateDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(relentityid, rectype, 2);
            for (FieldDescriptModel modal : fieldRelateDescripts)
                modal.setRelEntityid(EntityDALEx.Entity_Workflow);
            relate_detail_container.addLabel(this, fieldRelateDescripts, FormFieldLabelContainer.Mode.INFO);
        }

        // 设置值
        relate_detail_container.clearValue();
        // The global script data is initialized from relentityid, and the values are recorded
        // under relentityid.
        relate_detail_container.initGlobalJSDataByEntityid(relentityid);
        relate_detail_container.setFieldValue(map);

        setInforMap(relentityid, map);
    }

    private void handleCaseStatus(Map<String, Object> dataMap) {
        try {
            // Reads the current case item's state into fields that `startWorkflowPreActivity`
            // later passes on.
            String status = (String) dataMap.get("auditstatus");
            originaluserid = (String) dataMap.get("originaluserid");
            columnconfig = (String) dataMap.get("columnconfig");
            caseitemid = (String) dataMap.get("caseitemid");
            nodeid = (String) dataMap.get("nodeid");
            mRejectcaseitemid = (String) dataMap.get("rejectcaseitemid");
            // 设置审核步骤
            tv_step.setText(dataMap.get("auditstep") + "");

            // 设置审核状态图标
            if (!TextUtils.isEmpty(status)) {
                tv_status.setText(status);
                // Checked in order: unread, then terminated, then the approve text; any other
                // status keeps the color and icon it had before.
                if (status.contains("未读")) {
                    tv_status.setTextColor(getResources().getColor(R.color.green));
                    Drawable drawable = getResources().getDrawable(R.drawable.circle_green);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_status_label.setCompoundDrawables(drawable, null, null, null);
                } else if (status.contains("中止")) {
                    tv_status.setTextColor(getResources().getColor(R.color.red));
                    Drawable drawable = getResources().getDrawable(R.drawable.circle_red);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_status_label.setCompoundDrawables(drawable, null, null, null);
                } else if (status.contains(getString(R.string.approval_approve)) || (status.equals(getString(R.string.approval_approve)))) {
                    tv_status.setTextColor(getResources().getColor(R.color.green));
                    Drawable drawable = getResources().getDrawable(R.drawable.circle_green);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_status_label.setCompoundDrawables(drawable, null, null, null);
                }
            }

            // 处理操作按钮(包含加签)
            handleOperate(dataMap);

            // 处理字段配置json
            handleColumnConfig(columnconfig);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleOperate(Map<String, Object> dataMap) {
        // 处理操作
        int iscanallow = Integer.valueOf(dataMap.get("iscanallow").toString());
        int iscanreject = Integer.valueOf(dataMap.get("iscanreject").toString());
        int iscanreback = Integer.valueOf(dataMap.get("iscanreback").toString());
        int iscanterminate = Integer.valueOf(dataMap.get("iscanterminate").toString());
        int iscanedit = Integer.valueOf(dataMap.get("iscanedit").toString());
        signcount = Integer.valueOf(dataMap.get("signcount").toString()); // 会签人数
        signstatus = Integer.valueOf(dataMap.get("signstatus").toString());
        iscanlunch = Integer.valueOf(dataMap.get("iscanlunch").toString());
        // 节点类型
        try {
            // If the parse fails, `nodetype` keeps its previous value, which starts at 0.
            nodetype = Integer.parseInt((String) dataMap.get("nodetype"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 展示操作按钮集
        if (operateMap == null) {
            operateMap = new HashMap<>();
        } else {
            operateMap.clear();
        }
        // 智能审批
        if (nodetype == 2) {
            if (iscanallow != 0 || iscanreject != 0 || iscanreback != 0 || iscanterminate != 0 || iscanedit != 0 || (iscanlunch != 0)) {
                operateMap.put("ishaveidea", Choice_Have_Idea);
                operateMap.put("isnoidea", Choice_No_Idea);
            }
            if (isallowtransfer == 1) {
                operateMap.put("istranslate", Choice_Translate);
            }
            if (isallowsign == 1) {
                operateMap.put("isallowsign", Choice_JIAQIAN);
            }
        } else {
            // Signing status 1 offers at most agree and send back, whatever the other flags say.
            if (signstatus == 1) {
                if (iscanallow == 1) {// 会签状态只保留同意和退回按钮
                    operateMap.put("iscanallow", Choice_Agree);
                }
                if (iscanreback == 1) {
                    operateMap.put("iscanreback", Choice_Back);
                }
            } else {
                if (iscanallow == 1) {
                    operateMap.put("iscanallow", Choice_Agree);
                }
                if (iscanreback == 1) {
                    operateMap.put("iscanreback", Choice_Back);
                }
                // Launch is offered only on node 0, and only when `iscanlunch` is 1.
                if (nodenum == 0 && iscanlunch == 1) {
                    operateMap.put("iscanlunch", Choice_Start);
                }
                if (iscanreject == 1) {
                    operateMap.put("iscanreject", Choice_Refuse);
                }
                if (iscanterminate == 1) {
                    operateMap.put("iscanterminate", Choice_Stop);
                }
                if (iscanedit == 1) {
                    operateMap.put("iscanedit", Choice_Edit);
                }
                // 非首节点且已有可用操作时才允许转审和加签
                if (nodenum != 0 && operateMap.size() > 0) {
                    if (isallowtransfer == 1) {
                        operateMap.put("istranslate", Choice_Translate);
                    }
                    if (isallowsign == 1) {
                        operateMap.put("isallowsign", Choice_JIAQIAN);
                    }
                }
            }
        }

        // An empty map replaces the button with empty text and no listener, removing the approval
        // action.
        if (operateMap.size() > 0) {
            getDefaultNavigation().setRightButton(getString(R.string.common_approval), new View.OnClickListener() {
                @SuppressLint("StaticFieldLeak")
                @Override
                public void onClick(View v) {
                    // On click, loads the case's item list to collect users who already handled it
                    // before opening the submit screen.
                    new SimpleDialogTask(EntityWorkflowInfoActivityNew.this) {

                        @Override
                        public Object onAsync() {
                            caseItemListEntity = new WorkflowCaseItemListEntity();
                            return caseItemListEntity.request(caseid);
                        }

                        @Override
                        public void onResult(Object res) {
                            // Used as a set: key and value are the same user id, so repeats
                            // collapse to one entry.
                            Map<Integer, Integer> preUserIds = new HashMap<>();

                            if (!TextUtils.isEmpty(CrmAppContext.getInstance().getLastOriginalAccount())) {
                                // The last original account is added first; `parseInt` throws if
                                // the stored account is not numeric.
                                int userid = Integer.parseInt(CrmAppContext.getInstance().getLastOriginalAccount());
                                preUserIds.put(userid, userid);
                            }

                            // On a failed request only the original account, if any, is passed;
                            // the submit screen still opens.
                            if (res != null && res.toString().equals(BaseResponseEntity.TAG_SUCCESS)) {

                                for (WorkflowCaseItemListEntity.DataModel.Result result : caseItemListEntity.data.result) {
                                    preUserIds.put(result.getHandleuser(), result.getHandleuser());
                                }
                            }
                            startWorkflowPreActivity(preUserIds);
                        }
                    }.startTask("加载中...");
                }
            });
        } else {
            getDefaultNavigation().setRightButton("", null);
        }
    }

    /**
     * Hands over the state from the latest refresh; `operateMap` and the config maps are the same
     * maps later refreshes clear and refill.
     */
    private void startWorkflowPreActivity(Map<Integer, Integer> preUserIds) {
        EntityWorkflowSubmitPreAuditActivity.ActivityIntentExtra activityIntentExtra = new EntityWorkflowSubmitPreAuditActivity.ActivityIntentExtra();
        activityIntentExtra.caseid = caseid;
        activityIntentExtra.caseitemid = caseitemid;
        activityIntentExtra.columnconfigMap = columnconfigMap;
        activityIntentExtra.operateMap = operateMap;
        activityIntentExtra.fieldvalueMap = fieldvalueMap;
        activityIntentExtra.entityid = entityid;
        activityIntentExtra.entityrecid = entityrecid;
        activityIntentExtra.typeid = typeid;
        activityIntentExtra.title = getString(R.string.common_approval);
        activityIntentExtra.flowname = flowname;
        activityIntentExtra.nodenum = nodenum;
        activityIntentExtra.nodeid = nodeid;
        activityIntentExtra.copyuser = copyusers;
        // Only the value 1 becomes true.
        activityIntentExtra.iscanlunch = iscanlunch == 1;
        activityIntentExtra.modeltype = modeltype;
        activityIntentExtra.reccreator = reccreator;
        activityIntentExtra.globaljs = globaljs;
        activityIntentExtra.stepfieldtype = stepfieldtype;
        activityIntentExtra.preUserIds = preUserIds;
        activityIntentExtra.rejectcaseitemid = mRejectcaseitemid;
        activityIntentExtra.signstatus = signstatus;
        activityIntentExtra.originaluserid = originaluserid;
        activityIntentExtra.signcount = signcount;
        EntityWorkflowSubmitPreAuditActivity.startActivity(this, activityIntentExtra);
    }

    /**
     * Parses the step's column config; `globaljs` and `stepfieldtype` are updated whenever the
     * JSON parses to a non-null object, even if it has no field entries.
     */
    private void handleColumnConfig(String columnconfig) {
        if (!TextUtils.isEmpty(columnconfig) && !"null".equals(columnconfig)) {
            Gson gson = new Gson();
            WorkflowEntityDetailEntityNew.ColumnConfig config = gson.fromJson(columnconfig, WorkflowEntityDetailEntityNew.ColumnConfig.class);

            // 记录js
            if (config != null) {
                globaljs = config.globaljs;
                stepfieldtype = config.stepfieldtype;
            }

            if (config != null && config.config != null && config.config.size() != 0) {
                // 建立操作对象的地图
                if (columnconfigMap == null) {
                    columnconfigMap = new HashMap<>();
                    // 弹出字段值
                    if (fieldvalueMap == null)
                        fieldvalueMap = new HashMap<>();
                } else {
                    columnconfigMap.clear();
                    if (fieldvalueMap != null)
                        fieldvalueMap.clear();
                }
                // Duplicate entity ids overwrite each other, so the last entry wins.
                for (WorkflowEntityDetailEntityNew.ConfigModel configModel : config.config) {
                    columnconfigMap.put(configModel.entityId, configModel.fields);
                }
            }
        } else {
            if (columnconfigMap != null) {
                columnconfigMap.clear();
                if (fieldvalueMap != null)
                    fieldvalueMap.clear();
            }
        }
    }


    /**
     * <p>创建一个控件对象</p>
     */
    public FieldDescriptModel addOneFieldModel(String label, String fieldname, int controltype, int readonlytype, int multiple, int limit) {
        FieldDescriptModel modal = new FieldDescriptModel();
        modal.setFieldlabel(label);
        modal.setFieldname(fieldname);
        modal.setControltype(controltype);
        modal.setXwstatus(1);

        ViewConfigModel vcmodel = new ViewConfigModel();
        ViewRuleModel vrmodel = new ViewRuleModel();
        ValidRuleModel vrlmodel = new ValidRuleModel();

        vrmodel.setIsreadonly(readonlytype);
        vrmodel.setIsvisible(1);
        vcmodel.setMultiple(multiple);
        vcmodel.setLimit(limit);

        modal.setViewconfig(vcmodel);
        modal.setRelEntityid(entityid);
        modal.setValidrules(vrlmodel);
        modal.setViewrules(vrmodel);

        return modal;
    }

    /**
     * <p>|配置控件下拉选项/readonly|</p>
     */
    private void setInforMap(String relevantslave, Map<String, Object> infomap) {
        if (columnconfigMap == null || columnconfigMap.size() == 0) {
            return;
        }
        if (infomap == null || infomap.size() == 0)
            return;
        List<WorkflowEntityDetailEntityNew.FieldModel> slavelist = columnconfigMap.get(relevantslave);
        if (slavelist == null) {
            return;
        }
        // The entity's value map is cleared on reuse, so it holds only the current load's values.
        Map<String, Object> valuemap = fieldvalueMap.get(relevantslave);
        if (valuemap == null) {
            valuemap = new HashMap<>();
            fieldvalueMap.put(relevantslave, valuemap);
        } else {
            valuemap.clear();
        }
        for (WorkflowEntityDetailEntityNew.FieldModel model : slavelist) {
            EntityFieldDALEx modal = (EntityFieldDALEx) EntityFieldDALEx.get().findById(model.fieldId);
            // Field ids with no local descriptor are skipped; a name absent from `infomap` is
            // stored with a null value.
            if (modal == null)
                continue;
            valuemap.put(modal.getFieldname(), infomap.get(modal.getFieldname()));
        }
    }

}
