/*
 * Runs the second submission step of an entity workflow. It asks the server for the next node, and
 * from the answer it either closes at once, submits without user input, or builds a form with the
 * next step, approvers and copy recipients. onCreate reads the intent extras, binds the layout and
 * starts the pre-check task in refreshFieldLayout. The form path wires a Submit button to
 * submit(), which sends the picked users; the no-input path calls submitData(), which sends only
 * the identifiers. All three tasks share caseModel, entityModel, dataType and temporaryCachedId.
 * nodeid is set only in the pre-check result, so neither submit path can run before that result
 * arrives.
 */
package net.quarora.crm.ui.workflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.entity.workflow.WorkflowEntityAddDocCaseEntity;
import net.quarora.crm.data.entity.workflow.WorkflowEntityPreAddCaseEntity;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.receiver.WorkflowObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentContactMultiSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentText;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ValidRuleModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.expandfield.protocol.ViewRuleModel;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * 模块工作流，二次提交界面
 *
 */

public class EntityWorkflowAddDocCaseActivity extends BasicSherlockActivity {

    /**
     * Keys for the extras written by startActivityForResultListener and read in handleIntent and
     * initView; TAG_SUBMITSUCCESS instead marks the result intent handed back on success.
     */
    public static final String TAG_CaseModel = "caseModel";
    public static final String TAG_EntityModel = "entityModel";
    public static final String TAG_Title = "title";
    public static final String TAG_DataType = "dataType";
    public static final String TAG_POSTTYPE = "posttype";
    public static final String TAG_SUBMITSUCCESS = "submitsuccess";
    public static final String TAG_TEMPORARYCACHEID = "temporarycacheid";

    /**
     * Hosts the form fields described by fieldDescripts; after addLabel they are fetched back by
     * field name.
     */
    @BindView(R.id.workflow_contact_container)
    FormFieldLabelContainer formFieldContainer;

    @BindView(R.id.tv_stop)
    TextView tv_stop;

    /**
     * Three of these are copied from the intent; nodeid is filled from the pre-check response and
     * then sent with both kinds of submit request.
     */
    private String caseModel, entityModel, nodeid, temporaryCachedId;
    private int dataType;
    /**
     * Shared by submit() and submitData(), so a running submission from either path blocks a
     * second one.
     */
    private SimpleDialogTask audittask;
    /**
     * Checked in refreshFieldLayout so a second pre-check is not started while one is still
     * running.
     */
    private SimpleDialogTask preaudittask;
    /**
     * These three are assigned only when the pre-check returns node state 0; submit() reads
     * handeruser and copyuser, which are only reachable after that assignment.
     */
    private FormFieldContentText nextstep;//下一步骤
    private FormFieldContentContactMultiSelect handeruser;//审批人
    private FormFieldContentContactMultiSelect copyuser;//抄送人
    /**
     * Filled by addFieldModel and passed to formFieldContainer.addLabel; nothing in this class
     * clears it.
     */
    private List<FieldDescriptModel> fieldDescripts = new ArrayList<>();

    /**
     * The context is cast to BasicSherlockActivity, so any other context throws
     * ClassCastException; the listener receives the RESULT_OK intent set on success.
     */
    public static void startActivityForResultListener(Context context, ActivityIntentExtra extra, OnActivityResultListener listener) {
        Intent intent = new Intent(context, EntityWorkflowAddDocCaseActivity.class);
        intent.putExtra(TAG_CaseModel, extra.caseModel);
        intent.putExtra(TAG_DataType, extra.dataType);
        intent.putExtra(TAG_EntityModel, extra.entityModel);
        intent.putExtra(TAG_Title, extra.title);
        intent.putExtra(TAG_TEMPORARYCACHEID, extra.temporaryCachedId);
        ((BasicSherlockActivity)context).startActivityForListener(intent, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read first, because initView uses the title and the pre-check request
        // needs the identifiers; the views must be bound before the pre-check result fills them.
        handleIntent();
        initView();
        refreshFieldLayout();
    }

    private void handleIntent() {
        caseModel = getIntent().getStringExtra(TAG_CaseModel);
        entityModel = getIntent().getStringExtra(TAG_EntityModel);
        // A missing dataType extra becomes 0 and is sent to the server as 0.
        dataType = getIntent().getIntExtra(TAG_DataType, 0);
        temporaryCachedId = getIntent().getStringExtra(TAG_TEMPORARYCACHEID);
    }

    private void initView() {
        setContentView(R.layout.activity_workflow_submit_audit);
        // Binding must follow setContentView, because each required view is looked up in the
        // inflated layout and a missing id throws.
        ButterKnife.bind(EntityWorkflowAddDocCaseActivity.this);
        // The stop label from the shared layout is hidden; this screen has no stop action.
        tv_stop.setVisibility(View.GONE);
        getDefaultNavigation().setTitle(getIntent().getStringExtra(TAG_Title));
    }

    @SuppressLint("StaticFieldLeak")
    protected void refreshFieldLayout(){
        // A pre-check that is still running is not restarted; the call simply returns.
        if (preaudittask!= null && preaudittask.getStatus() == AsyncTask.Status.RUNNING){
            return;
        }
        preaudittask = new SimpleDialogTask(this) {
            // The request fills entity.data, which onResult reads on the UI thread after onAsync
            // has finished.
            WorkflowEntityPreAddCaseEntity entity = new WorkflowEntityPreAddCaseEntity();
            @Override
            public Object onAsync() {
                WorkflowEntityPreAddCaseEntity.WorkflowEntityPreAddCaseEntityArgs args = new WorkflowEntityPreAddCaseEntity.WorkflowEntityPreAddCaseEntityArgs();
                args.caseModel = caseModel;
                args.dataType = dataType;
                args.entityModel = entityModel;
                return entity.request(args);
            }

            @Override
            public void onResult(Object result) {
                String code = (String)result;
                // Only TAG_SUCCESS counts as success; any other code is shown as the dialog text
                // and the screen closes when it is dismissed.
                if(BaseResponseEntity.TAG_SUCCESS.equals(code)){
                    // On success with no data, no branch runs and the screen stays open without
                    // fields or a Submit button.
                    if(entity.data != null) {
                        // A step type of -1 needs no further input: earlier pages are closed and,
                        // once the success dialog is dismissed, RESULT_OK with TAG_SUBMITSUCCESS
                        // goes back to the caller.
                        if(entity.data.nodeinfo.steptypeid == -1) {
                            refreshOtherPage();
                            setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                                @Override
                                public void onCallback() {
                                    Intent intent = new Intent();
                                    intent.putExtra(TAG_SUBMITSUCCESS, true);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });
                            return;
                        }

                        // nodeid is stored before the remaining branches so that submitData,
                        // scheduled below, sends it.
                        nodeid = entity.data.nodeinfo.nodeid;
                        // Node state -1 closes the screen after the success dialog without calling
                        // setResult, so the caller gets the default RESULT_CANCELED.
                        if(entity.data.nodeinfo.nodestate == -1) {
                            refreshOtherPage();
                            setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                                @Override
                                public void onCallback() {
                                    finish();
                                }
                            });
                            return;
                        }

                        // Node state 4 closes the screen after showing the
                        // alert_personlistnotsuitable text; no result is set.
                        if(entity.data.nodeinfo.nodestate == 4) {
                            refreshOtherPage();
                            setDismissCallback(new OnDismissCallbackListener(getString(R.string.alert_personlistnotsuitable),
                                    1) {
                                @Override
                                public void onCallback() {
                                    finish();
                                }
                            });
                            return;
                        }

                        // Any other nonzero state, for example 2, skips the form and registers
                        // submitData as this task's next-loading step. Only state 0 goes on to
                        // build the form.
                        if(entity.data.nodeinfo.nodestate != 0) {
                            setOnNextLoadingListener(new OnNextLoadingListener() {
                                @Override
                                public void onNextLoading() {
                                    submitData();
                                }
                            });
                            return;
                        }

                        // The descriptors must exist before addLabel. The getField names below
                        // must match the field names given in addFieldModel, or the lookups fail.
                        addFieldModel();

                        formFieldContainer.addLabel(fieldDescripts);
                        getDefaultNavigation().setRightButton(getString(R.string.common_submit), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submit();
                            }
                        });

                        // These casts assume the container built these concrete classes for the
                        // descriptors' control types; any other class throws ClassCastException.
                        nextstep = (FormFieldContentText) formFieldContainer.getField("nextstep");
                        nextstep.setValue(entity.data.nodeinfo.nodename);

                        handeruser = (FormFieldContentContactMultiSelect) formFieldContainer.getField("handeruser");
                        copyuser = (FormFieldContentContactMultiSelect)  formFieldContainer.getField("copyuser");

                        // All contacts from the local store form the pool offered for copy users
                        // when the server sends none or several.
                        List<ContactDALExNew> contacts = ContactDALExNew.get().findAll();
                        //抄送人 初始化
                        ArrayList<ContactDALExNew> uniqueCopyUsers;
                        // One server copy user is prefilled but stays editable. Several are
                        // deduplicated, added as members, and can still be changed from all
                        // contacts. An empty or null list leaves the picker open to all contacts.
                        if(entity.data.cpusers != null && !entity.data.cpusers.isEmpty()){
                            if(entity.data.cpusers.size() ==1){
                                copyuser.setIsReadOnly(false);
                                copyuser.setValue(entity.data.cpusers.get(0).getUserid());
                            }else{
                                uniqueCopyUsers= removeSimpleContact(entity.data.cpusers);
                                copyuser.addMembers(uniqueCopyUsers);
                                copyuser.setLimiteddMembers(contacts);
                            }
                        }else{
                            copyuser.setLimiteddMembers(contacts);
                        }

                        //监听 审批人与抄送人  抄送人不能是审批人
                        handeruser.setOnMemberChangedListener(new FormFieldContentContactMultiSelect.OnMemberChangedListener() {
                            @Override
                            public void selectedMembersUpdate(List<ContactDALExNew> contactDALExes) {
                                // Whoever is picked as approver cannot be picked as copy user.
                                copyuser.setCannotSelectMembers(contactDALExes);
                            }
                        });
                        copyuser.setOnMemberChangedListener(new FormFieldContentContactMultiSelect.OnMemberChangedListener() {
                            @Override
                            public void selectedMembersUpdate(List<ContactDALExNew> contactDALExes) {
                                // The same rule works the other way: picked copy users cannot be
                                // picked as approvers.
                                handeruser.setCannotSelectMembers(contactDALExes);
                            }
                        });


                        List<ContactDALExNew> uniqueApprovers;
                        List<String> approvers;
                        // For node types 1 and 2 every server approver is set at once and the
                        // field is read-only. For example, userids 12 and 37 give the value
                        // "12,37".
                        if(entity.data.nodeinfo.nodetype == 1 || entity.data.nodeinfo.nodetype == 2) {
                            handeruser.setIsReadOnly(true);

                            // With a null or empty approver list the read-only field stays empty.
                            if(entity.data.approvers != null && entity.data.approvers.size() != 0
                                    ) {
                                approvers = new ArrayList<>();
                                for(ContactDALExNew item : entity.data.approvers)
                                    approvers.add(item.getUserid()+"");

                                handeruser.setValue( TextUtils.join(",", approvers));
                                // The fixed approvers are also excluded from the copy-user picker.
                                copyuser.setCannotSelectMembers(entity.data.approvers);
                            }
                        }else{
                            // For other node types only one approver may be chosen, and only from
                            // the server's list.
                            handeruser.setMaxsize(1);
                            if(entity.data.approvers != null && entity.data.approvers.size() != 0
                                    ) {
                                 handeruser.setLimiteddMembers(entity.data.approvers);
                                 // A single server approver is set and locked.
                                 if(entity.data.approvers.size() ==1){
                                     handeruser.setIsReadOnly(true);
                                     handeruser.setValue(entity.data.approvers.get(0).getUserid());
                                     copyuser.setCannotSelectMembers(entity.data.approvers);
                                 }else{
                                     // Duplicate userids are merged first. Two entries that both
                                     // have userid 8 collapse to one and are locked like a single
                                     // approver; otherwise the unique list stays open for choice.
                                     uniqueApprovers = removeSimpleContact(entity.data.approvers);
                                     if(uniqueApprovers.size()==1){
                                         handeruser.setIsReadOnly(true);
                                         handeruser.setValue(uniqueApprovers.get(0).getUserid());
                                         copyuser.setCannotSelectMembers(entity.data.approvers);
                                     }else{
                                         handeruser.setLimiteddMembers(uniqueApprovers);
                                         copyuser.setCannotSelectMembers(uniqueApprovers);
                                     }
                                 }
                            }
                        }

                    }
                } else {
                    setDismissCallback(new OnDismissCallbackListener(code, 1) {
                        @Override
                        public void onCallback() {
                            finish();
                        }
                    });
                }
            }
        };
        // The pre-check runs in the background while a please-wait dialog is shown.
        preaudittask.startTask(getString(R.string.alert_pleasewait));
    }

    /**
     * 去重获取不重复的审批人
     * @return
     */
    private ArrayList<ContactDALExNew> removeSimpleContact(List<ContactDALExNew> contacts){
        // A TreeSet ordered by userid treats equal userids as duplicates and keeps the first one
        // added. Iteration runs in ascending userid order, so userids [7, 3, 7] become [3, 7].
        Set<ContactDALExNew> set = new TreeSet<>(new Comparator<ContactDALExNew>() {
            @Override
            public int compare(ContactDALExNew o1, ContactDALExNew o2) {
                //返回0，属于重复的内容，就不会加进去了
                return o1.getUserid() - o2.getUserid();
            }
        });

        set.addAll(contacts);
        //新建list的时候把set放进去，list就有排序功能了
        return new ArrayList<>(set);
    }

    @Override
    protected List<String> validate() {
        // Returns an empty list when the container reports no error, or one message holding the
        // container's result.
        List<String>errors= new ArrayList<>();
        String error = formFieldContainer.validate();
        if(!TextUtils.isEmpty(error)) {
            errors.add(error);
        }
        return errors;
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    protected boolean submit() {
        // Returns true only when a new submit task was started; it returns false when
        // super.submit() rejects or a submission is already running.
        if(super.submit()) {
            if (audittask!= null && audittask.getStatus() == AsyncTask.Status.RUNNING){
                return false;
            }
            audittask = new SimpleDialogTask(this) {
                WorkflowEntityAddDocCaseEntity entity = new WorkflowEntityAddDocCaseEntity();
                WorkflowEntityAddDocCaseEntity.WorkflowEntityAddCaseEntityArgs args = new WorkflowEntityAddDocCaseEntity.WorkflowEntityAddCaseEntityArgs();

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The field values are read in onPreExecute on the UI thread, so later edits
                    // don't change a request that is already in flight.
                    args.caseModel = caseModel;
                    args.nodeId = nodeid;
                    args.dataType = dataType;
                    args.entityModel = entityModel;

                    args.copyuser = copyuser.getValue();  //抄送人
                    args.handleuser = handeruser.getValue(); //审批人
                }

                @Override
                public Object onAsync() {
                    // The temporary cache id goes along with the args; on success a broadcast also
                    // refreshes the temporary-save list.
                    return entity.request(args,temporaryCachedId);
                }

                @Override
                public void onResult(Object result) {
                    String code = (String)result;
                    if(BaseResponseEntity.TAG_SUCCESS.equals(code)){
                        // Closes the earlier workflow pages before the success dialog; the result
                        // is set when that dialog is dismissed.
                        refreshOtherPage();
                        setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                            @Override
                            public void onCallback() {
                                Intent intent = new Intent();
                                intent.putExtra(TAG_SUBMITSUCCESS, true);
                                setResult(RESULT_OK, intent);
                                // Both submit paths refresh the temporary-save list.
                                Intent listRefresh = new Intent(BroadcastConstants.REFRESH_TEMPORARYSAVE_LIST);
                                sendBroadcast(listRefresh);
                                finish();
                            }
                        });
                    } else {
                        // No finish here, so the form stays open and the user can submit again.
                        onToastErrorMsg(code);
                    }
                }
            };
            audittask.startTask(getString(R.string.alert_pleasewait));
            return true;
        }
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    private void submitData() {
        if (audittask!= null && audittask.getStatus() == AsyncTask.Status.RUNNING){
            return;
        }
        audittask = new SimpleDialogTask(this) {
            WorkflowEntityAddDocCaseEntity entity = new WorkflowEntityAddDocCaseEntity();

            @Override
            public Object onAsync() {
                // The args are built on the background thread because no view values are needed.
                WorkflowEntityAddDocCaseEntity.WorkflowEntityAddCaseEntityArgs args = new WorkflowEntityAddDocCaseEntity.WorkflowEntityAddCaseEntityArgs();
                args.caseModel = caseModel;
                args.nodeId = nodeid;
                args.dataType = dataType;
                args.entityModel = entityModel;
                return entity.request(args,temporaryCachedId);
            }

            @Override
            public void onResult(Object result) {
                String code = (String)result;
                if(BaseResponseEntity.TAG_SUCCESS.equals(code)){
                    refreshOtherPage();
                    setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                        @Override
                        public void onCallback() {
                            Intent intent = new Intent();
                            intent.putExtra(TAG_SUBMITSUCCESS, true);
                            setResult(RESULT_OK, intent);
                            sendBroadcast(new Intent(BroadcastConstants.REFRESH_TEMPORARYSAVE_LIST));
                            finish();
                        }
                    });
                } else {
                    // Unlike submit(), a failure here closes the screen after the error dialog,
                    // because there is no form to retry.
                    setDismissCallback(new OnDismissCallbackListener(code, 1) {
                        @Override
                        public void onCallback() {
                            finish();
                        }
                    });
                }
            }
        };
        audittask.startTask(getString(R.string.alert_pleasewait));
    }

    /**
     * 构建 提交页面显示 的控件
     */
    public FieldDescriptModel addOneFieldModel(String lable, String fieldName, int contrlType, int isrequired, int isreadonly, int multiple, int lim) {
        // Builds an enabled, visible field descriptor. The flags pass through as given, 1 meaning
        // yes, and the field name is the key later used by getField.
        FieldDescriptModel fieldDescript = new FieldDescriptModel();

        fieldDescript.setFieldlabel(lable);
        fieldDescript.setFieldname(fieldName);//最终的提交字段名称
        fieldDescript.setControltype(contrlType);//控件类型
        fieldDescript.setXwstatus(1);//表示启动 状态

        ViewConfigModel viewConfig = new ViewConfigModel();
        ViewRuleModel viewRule = new ViewRuleModel();//控制 是否只读  是否显示
        ValidRuleModel validRule = new ValidRuleModel();//是否必填字段

        //视图配置类
        viewRule.setIsreadonly(isreadonly);      //设置为只读的 1 / 0， 1表示  是
        viewRule.setIsvisible(1);      //设置为 显示的 1 / 0， 1表示  显示
        // multiple and lim go only to the view config; what they change is up to the field view
        // that reads them.
        viewConfig.setMultiple(multiple);
        viewConfig.setLimit(lim);
        //设置校验规则
        validRule.setIsrequired(isrequired);        //是否 必填,0-否；1-是

        //设置控件的 特征
        fieldDescript.setViewconfig(viewConfig);
        fieldDescript.setValidrules(validRule);
        fieldDescript.setViewrules(viewRule);

        return fieldDescript;
    }

    private void addFieldModel() {

        // Next step is a read-only text field. Approver is a required control-type-25 field with
        // multiple=1 and limit 3. Copy user is the same but optional.
        FieldDescriptModel  nextstep = addOneFieldModel("下一步骤", "nextstep", 1, 0, 1, 0,0);
        FieldDescriptModel  handeruser = addOneFieldModel("审批人", "handeruser", 25, 1, 0, 1, 3);
        FieldDescriptModel copyuser = addOneFieldModel(getString(R.string.report_copyuser), "copyuser", 25, 0, 0, 1,3);
        fieldDescripts.add(nextstep);
        fieldDescripts.add(handeruser);
        fieldDescripts.add(copyuser);
    }

    /**
     * 刷新上一级页面
     */
    private void refreshOtherPage(){
        //关闭上一级页面
        CrmObjectCache crmObjectCache = CrmObjectCache.getInstance();
        // Looks up the workflow detail and pre-audit screens in the activity cache; either can be
        // null when it is not open, and each one found is finished.
        Activity detailPageInstance = crmObjectCache
                .getActivityInTree(EntityWorkflowInfoActivityNew.class.getName());
        Activity preAuditPageInstance = crmObjectCache
                .getActivityInTree(EntityWorkflowSubmitPreAuditActivity.class.getName());
        if (detailPageInstance != null) detailPageInstance.finish();
        if (preAuditPageInstance != null) preAuditPageInstance.finish();
        // Observers and the stage-info broadcast let other screens reload after any outcome that
        // changed the case.
        WorkflowObserver.notifyList(this);
        sendBroadcast(new Intent(
                BroadcastConstants.REFRESH_STAGE_INFO));
        CustomizeObserver.notifyInfo(EntityWorkflowAddDocCaseActivity.this);
    }

    /**
     * Holder for the launch extras. Each field is copied into the intent as is, so unset strings
     * travel as null extras, and title becomes the navigation title.
     */
    public static class ActivityIntentExtra {
        public String temporaryCachedId,caseModel, entityModel, title;
        public int dataType;
    }
}
