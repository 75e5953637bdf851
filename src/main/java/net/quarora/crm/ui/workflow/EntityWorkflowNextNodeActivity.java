/*
 * Shows the form that routes a workflow case to its next step and submits it. Case id, title and
 * entity and type ids come from the launching intent. Next-node data is fetched in the background
 * and drives a three-field form (step name, handlers, copy recipients) described locally. A node
 * marked stopped only toasts success and closes. Otherwise submit uploads pictures, posts the case
 * item with the stored node number, notifies observers and closes this screen plus any open
 * workflow info screen. The submit button is installed only in the load callback, which also sets
 * nodenum, handeruser and copyuser, so those are ready before submit reads them.
 */
package net.quarora.crm.ui.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.workflow.WorkflowAddCaseItemEntity;
import net.quarora.crm.data.entity.workflow.WorkflowAuditCaseItemEntity;
import net.quarora.crm.data.entity.workflow.WorkflowNextNodeEntity;
import net.quarora.crm.data.service.WorkflowService;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.receiver.WorkflowObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentContactMultiSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentText;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ValidRuleModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.expandfield.protocol.ViewRuleModel;
import net.quarora.crm.receiver.BroadcastConstants;

public class EntityWorkflowNextNodeActivity extends BasicSherlockActivity {

    /**
     * Intent extra keys: startWorkflowNextNodeActivity writes them and onCreate reads them back
     * under the same names.
     */
    public static final String TAG_CaseId = "caseid";
    public static final String TAG_Title = "title";
    public static final String TAG_EntityId = "EntityId";
    public static final String TAG_TypeId = "TypeId";

    /**
     * Builds an explicit intent carrying the four values; a null argument is stored as a null
     * extra and read back as null in onCreate.
     */
    public static void startWorkflowNextNodeActivity(Context context, String caseid, String title, String entityid, String typeid) {
        Intent intent = new Intent(context, EntityWorkflowNextNodeActivity.class);
        intent.putExtra(TAG_CaseId, caseid);
        intent.putExtra(TAG_Title, title);
        intent.putExtra(TAG_EntityId, entityid);
        intent.putExtra(TAG_TypeId, typeid);
        context.startActivity(intent);
    }

    /**
     * Starts in the layout's visibility and is shown or hidden once the next node has loaded.
     */
    @BindView(R.id.tv_stop)
    protected TextView tv_stop;

    @BindView(R.id.workflow_nextnode_container)
    protected FormFieldLabelContainer formFieldContainer;

    /**
     * Gets no labels added here, and is hidden after loading, yet it is still validated and its
     * picture fields and values are sent on submit.
     */
    @BindView(R.id.workflow_entity_container)
    protected FormFieldLabelContainer formFieldEntityContainer;

    private String caseid;
    private String title;
    private String entityid;
    private String typeid;
    /**
     * Node number of the next step, copied from the first node in the response; it stays 0 until a
     * non-stopped load succeeds.
     */
    private int nodenum;

    /**
     * Looked up from formFieldContainer by field name after the labels are added; the listeners
     * set on them keep each one's selection out of the other.
     */
    private FormFieldContentContactMultiSelect handeruser;
    private FormFieldContentContactMultiSelect copyuser;
    private FormFieldContentText nextstep;

    private List<FieldDescriptModel> fieldDescripts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        caseid = getIntent().getStringExtra(TAG_CaseId);
        title = getIntent().getStringExtra(TAG_Title);
        entityid = getIntent().getStringExtra(TAG_EntityId);
        typeid = getIntent().getStringExtra(TAG_TypeId);
        // initView must run first, because the load callback uses the views bound there.
        initView();
        refreshFieldLayout();
    }

    protected void initView() {
        setContentView(R.layout.activity_workflow_nextnode);
        // Fills the @BindView fields; any use of tv_stop or the containers before this line would
        // see null.
        ButterKnife.bind(this);

        // Only the next-node container is switched to ADD mode; the entity container keeps its
        // default mode.
        formFieldContainer.setMode(FormFieldLabelContainer.Mode.ADD);
    }

    /**
     * Fetches next-node data for caseid and builds the form when it returns. Every branch reads
     * only node.get(0), so the response must hold at least one node.
     */
    protected void refreshFieldLayout() {
        new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                WorkflowService service = new WorkflowService();
                return service.workflowNextNodeData(caseid);
            }

            @Override
            protected void onPostExecute(Object o) {
                String response = (String) o;
                WorkflowNextNodeEntity nodeEntity = new WorkflowNextNodeEntity();
                nodeEntity.handleResponse(response, new BaseResponseEntity.OnResponseListener<WorkflowNextNodeEntity>() {

                    @Override
                    public void onError(int errorcode, String errormsg) {
                        // Shows a fixed localized message and ignores the server's errorcode and
                        // errormsg.
                        onToastErrorMsg(getString(R.string.alert_getnextstepfailed));
                    }

                    @Override
                    public void onSuccess(String msgtip, WorkflowNextNodeEntity nodeEntity) {

                        // A stopped value of 1 means there is nothing to route: the user sees
                        // success, and on dismissal listeners are told and this screen and the
                        // info screen close.
                        if (nodeEntity.data.node.get(0).stoped == 1) {
                            onToast(new OnDismissCallbackListener(getString(R.string.common_success)) {
                                @Override
                                public void onCallback() {
                                    CustomizeObserver.notifyInfo(EntityWorkflowNextNodeActivity.this);
                                    // Finds the workflow info screen by class name, if one is
                                    // still open, and closes it so the user does not land back on
                                    // it.
                                    Activity activity = CrmObjectCache.getInstance().getActivityInTree(EntityWorkflowInfoActivityNew.class.getName());
                                    if (activity != null) activity.finish();
                                    finish();
                                }
                            });
                        } else {

                            // The stop button is offered only when flowtype is 0; any other value
                            // hides it.
                            if (nodeEntity.data.node.get(0).flowtype == 0) {
                                tv_stop.setVisibility(View.VISIBLE);
                                tv_stop.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        stopWorkflow();
                                    }
                                });
                            } else {
                                tv_stop.setVisibility(View.GONE);
                            }

                            // Must come before the getField calls below, since those find fields
                            // by the names "nextstep", "handeruser" and "copyuser" given in
                            // addFieldModel.
                            addFieldModel();

                            // After addFieldModel the list holds at least three entries, so this
                            // branch is taken here.
                            if (fieldDescripts.size() != 0) {
                                formFieldContainer.addLabel(fieldDescripts);
                                getDefaultNavigation().setTitle(title).setRightButton(getString(R.string.common_submit), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        submit();
                                    }
                                });
                            }

                            // The casts assume the container builds a contact multi-select view
                            // for fields with control type 25.
                            handeruser = (FormFieldContentContactMultiSelect) formFieldContainer.getField("handeruser");
                            copyuser = (FormFieldContentContactMultiSelect) formFieldContainer.getField("copyuser");

                            // allowmulti 0 allows a single handler; otherwise auditnum sets the
                            // cap, so auditnum 3 allows three. This cap is set separately from the
                            // limit of 3 in the field model.
                            if (nodeEntity.data.node.get(0).allowmulti == 0) {
                                handeruser.setMaxsize(1);
                            } else {
                                handeruser.setMaxsize(nodeEntity.data.node.get(0).auditnum);
                            }

                            // This listener and the next keep the two lists disjoint: choosing
                            // user A as a handler makes A unselectable as a copy recipient, and
                            // the reverse.
                            handeruser.setOnMemberChangedListener(new FormFieldContentContactMultiSelect.OnMemberChangedListener() {
                                @Override
                                public void selectedMembersUpdate(List<ContactDALExNew> selectedList) {
                                    copyuser.setCannotSelectMembers(selectedList);
                                }
                            });

                            copyuser.setOnMemberChangedListener(new FormFieldContentContactMultiSelect.OnMemberChangedListener() {
                                @Override
                                public void selectedMembersUpdate(List<ContactDALExNew> selectedList) {
                                    handeruser.setCannotSelectMembers(selectedList);
                                }
                            });

                            // A non-empty user list limits the handler picker to those users; with
                            // a null or empty list the picker is left unrestricted.
                            if (nodeEntity.data.user != null && nodeEntity.data.user.size() > 0) {
                                handeruser.setLimiteddMembers(nodeEntity.data.user);
                                // For nodetype 1 the handlers are fixed. Every listed user is
                                // selected as a read-only value, for example users 12 and 40 give
                                // "12,40", and those users are barred from the copy list
                                // explicitly here.
                                if (nodeEntity.data.node.get(0).nodetype == 1) {
                                    handeruser.setIsReadOnly(true);
                                    List<String> ids = new ArrayList<>();
                                    for (ContactDALExNew user : nodeEntity.data.user) {
                                        ids.add(user.getUserid() + "");
                                    }
                                    handeruser.setValue(TextUtils.join(",", ids));
                                    copyuser.setCannotSelectMembers(nodeEntity.data.user);
                                } else {
                                    // Otherwise a sole candidate is preselected but stays
                                    // editable; with two or more candidates nothing is
                                    // preselected.
                                    if (nodeEntity.data.user.size() == 1) {
                                        List<String> ids = new ArrayList<>();
                                        for (ContactDALExNew user : nodeEntity.data.user) {
                                            ids.add(user.getUserid() + "");
                                        }
                                        handeruser.setValue(TextUtils.join(",", ids));
                                        copyuser.setCannotSelectMembers(nodeEntity.data.user);
                                    }
                                }
                            }

                            // Read-only text field showing the next node's name.
                            nextstep = (FormFieldContentText) formFieldContainer.getField("nextstep");
                            nextstep.setValue(nodeEntity.data.node.get(0).nodename);
                            nodenum = nodeEntity.data.node.get(0).nodenum;
                            formFieldEntityContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg("获取下一步骤超时");
                    }
                });
            }
        }.startTask();
    }

    @Override
    protected List<String> validate() {
        List<String> error = new ArrayList<>();
        String formLabelError = formFieldContainer.validate();

        if (!TextUtils.isEmpty(formLabelError)) {
            error.add(formLabelError);
        }

        String formEntityError = formFieldEntityContainer.validate();
        if (!TextUtils.isEmpty(formEntityError)) {
            error.add(formEntityError);
        }

        return error;
    }

    @Override
    protected boolean submit() {
        // Does nothing and returns false unless super.submit() returns true; returns true once the
        // background task has started.
        if (super.submit()) {
            SimpleDialogTask dialogTask = new SimpleDialogTask(this) {
                @Override
                public Object onAsync() {
                    // Uploads each picture field of the entity container in turn. The first
                    // failure stops the loop and returns the localized failure text instead of a
                    // server response.
                    Map<String, IFormFieldUpload> uploadMap = formFieldEntityContainer.getAllPicField();
                    if (uploadMap != null && uploadMap.size() != 0) {
                        Set<String> keyset = uploadMap.keySet();
                        for (String key : keyset) {
                            IFormFieldUpload upload = uploadMap.get(key);
                            if (!upload.upLoad()) {
                                return getString(R.string.alert_uploadpicturefailed);
                            }
                        }
                    }
                    WorkflowService service = new WorkflowService();
                    // Sends the handler and copy-recipient id strings, the stored nodenum and
                    // every value of the entity container.
                    return service.workflowAddCaseItem(caseid, nodenum, handeruser.getValue(), copyuser.getValue(), "", formFieldEntityContainer.getAllFieldValue());
                }

                @Override
                public void onResult(Object o) {
                    String result = (String) o;
                    // Tells an upload failure from a server response by comparing with the same
                    // localized string returned above.
                    if (getString(R.string.alert_uploadpicturefailed).equals(result)) {
                        onToastErrorMsg(result);
                        return;
                    }
                    WorkflowAddCaseItemEntity workflowResponse = new WorkflowAddCaseItemEntity();
                    workflowResponse.handleResponse(result, new BaseResponseEntity.OnResponseListener<WorkflowAddCaseItemEntity>() {
                        @Override
                        public void onError(int errorcode, String errormsg) {
                            onToastErrorMsg(errormsg);
                        }

                        @Override
                        public void onSuccess(String msgtip, WorkflowAddCaseItemEntity responseEntity) {

                            // Tells workflow and customization listeners and broadcasts a stage
                            // refresh before anything closes, so other screens can reload.
                            WorkflowObserver.notifyInfo(EntityWorkflowNextNodeActivity.this);
                            WorkflowObserver.notifyList(EntityWorkflowNextNodeActivity.this);
                            sendBroadcast(new Intent(BroadcastConstants.REFRESH_STAGE_INFO));
                            CustomizeObserver.notifyInfo(EntityWorkflowNextNodeActivity.this);
                            OnDismissCallbackListener callbackListener = new OnDismissCallbackListener(getString(R.string.common_success)) {
                                @Override
                                public void onCallback() {
                                    Activity activity = CrmObjectCache.getInstance().getActivityInTree(EntityWorkflowInfoActivityNew.class.getName());
                                    if (activity != null) activity.finish();
                                    finish();
                                }
                            };
                            // Closing waits for this callback, which finishes the info screen if
                            // open and then this screen.
                            setDismissCallback(callbackListener);

                        }

                        @Override
                        public void onTimeout() {
                            onToastErrorMsg("提交超时，请检查网络！");
                        }
                    });
                }
            };
            dialogTask.startTask(getString(R.string.alert_pleasewait));
            return true;
        }
        return false;
    }


    /**
     * Ends the case from the stop button by sending an audit request for caseid with fixed
     * arguments. On success it shows the server's error_msg if present, else the common success
     * text, then closes like submit. Unlike submit it sends no stage broadcast and no
     * customization notice.
     */
    private void stopWorkflow() {
        SimpleDialogTask dialogTask = new SimpleDialogTask(this) {
            @Override
            public Object onAsync() {

                WorkflowService service = new WorkflowService();
                return service.workflowAuditCaseItemList(caseid, -1, "", 1, null);
            }

            @Override
            public void onResult(Object o) {
                String result = (String) o;
                WorkflowAuditCaseItemEntity auditCaseItemEntity = new WorkflowAuditCaseItemEntity();
                auditCaseItemEntity.handleResponse(result, new BaseResponseEntity.OnResponseListener<WorkflowAuditCaseItemEntity>() {
                    @Override
                    public void onSuccess(String msgtip, WorkflowAuditCaseItemEntity responseEntity) {
                        String msg = TextUtils.isEmpty(responseEntity.error_msg) ? getString(R.string.common_success)
                                : responseEntity.error_msg;
                        WorkflowObserver.notifyInfo(EntityWorkflowNextNodeActivity.this);
                        WorkflowObserver.notifyList(EntityWorkflowNextNodeActivity.this);
                        OnDismissCallbackListener callbackListener = new OnDismissCallbackListener(msg) {
                            @Override
                            public void onCallback() {
                                Activity activity = CrmObjectCache.getInstance().getActivityInTree(EntityWorkflowInfoActivityNew.class.getName());
                                if (activity != null) activity.finish();
                                finish();
                            }
                        };
                        setDismissCallback(callbackListener);
                    }

                    @Override
                    public void onError(int errorcode, String errormsg) {
                        onToastErrorMsg(errormsg);
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg("提交超时，请检查网络！");
                    }
                });
            }
        };
        dialogTask.startTask(getString(R.string.alert_pleasewait));
    }

    /**
     * Builds a visible field description from the given flags; the int arguments are passed
     * straight into the validation and view-config models, and xwstatus is always 1.
     */
    public FieldDescriptModel addOneFieldModel(String fieldlabel, String fieldname, int controltype, int isrequired, int isreadonly,
                                               int multiple, int limit) {
        FieldDescriptModel fieldmodel = new FieldDescriptModel();
        fieldmodel.setFieldlabel(fieldlabel);
        fieldmodel.setFieldname(fieldname);
        fieldmodel.setControltype(controltype);
        fieldmodel.setXwstatus(1);
        ViewConfigModel viewConfigModel = new ViewConfigModel();
        ViewRuleModel viewRuleModel = new ViewRuleModel();
        ValidRuleModel validRuleModel = new ValidRuleModel();
        viewRuleModel.setIsreadonly(isreadonly);
        viewRuleModel.setIsvisible(1);
        viewConfigModel.setMultiple(multiple);
        viewConfigModel.setLimit(limit);
        validRuleModel.setIsrequired(isrequired);
        fieldmodel.setViewconfig(viewConfigModel);
        fieldmodel.setValidrules(validRuleModel);
        fieldmodel.setViewrules(viewRuleModel);
        return fieldmodel;
    }

    /**
     * Appends three fields in display order: a read-only, optional step name; a required handler
     * multi-select; and an optional copy-recipient multi-select. Both multi-selects have limit 3,
     * and the list is not cleared first, so each call adds three more.
     */
    public void addFieldModel() {
        fieldDescripts.add(addOneFieldModel("下一步骤", "nextstep", 1, 0, 1, 0, 0));
        fieldDescripts.add(addOneFieldModel("审批人", "handeruser", 25, 1, 0, 1, 3));
        fieldDescripts.add(addOneFieldModel(getString(R.string.report_copyuser), "copyuser", 25, 0, 0, 1, 3));
    }
}
