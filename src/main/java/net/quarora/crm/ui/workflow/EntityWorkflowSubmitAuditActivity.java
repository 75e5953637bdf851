/*
 * Screen that submits one workflow approval step. It reads the case and the decision from the
 * launching intent and asks the server for a pre-audit of the next node. That reply decides the
 * path: finish at once, submit without asking, or build a form with the next step, approver and
 * copy-to fields. The reply also stores nodeid, which every later submit or stop request sends
 * back. Submit, stop and direct submit share one audittask field, and each success calls
 * refreshOtherPage to close the related workflow screens and send refresh notices before this
 * screen finishes.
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

import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.entity.workflow.WorkflowEntitySubmitAuditEntity;
import net.quarora.crm.data.entity.workflow.WorkflowEntitySubmitPreAuditEntity;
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

public class EntityWorkflowSubmitAuditActivity extends BasicSherlockActivity {

    /**
     * Copies every field of extra into the intent under the TAG_ keys that handleIntent reads
     * back; extra must not be null, since each of its fields is read.
     */
    public static void startActivity(Context from, ActivityIntentExtra extra) {
        Intent intent = new Intent(from, EntityWorkflowSubmitAuditActivity.class);
        intent.putExtra(TAG_CaseId, extra.caseid);
        intent.putExtra(TAG_Title, extra.title);
        intent.putExtra(TAG_Suggest, extra.suggest);
        intent.putExtra(TAG_NodeNum, extra.nodenum);
        intent.putExtra(TAG_ChoiceStatus, extra.choicestatus);
        intent.putExtra(TAG_CaseData, extra.casedata);
        intent.putExtra(TAG_Files, extra.files);
        from.startActivity(intent);
    }

    /**
     * Plain holder for the launch arguments; nodenum and choicestatus are 0 unless set, which
     * matches the fallback handleIntent uses.
     */
    public static class ActivityIntentExtra {
        public String caseid;
        public String title;
        public String suggest;
        public String casedata;
        public int nodenum;
        public int choicestatus;
        public String files;
    }
    /**
     * Both views are assigned by ButterKnife.bind in initView, so they stay null until
     * setContentView and bind have run.
     */
    @BindView(R.id.workflow_contact_container)
    FormFieldLabelContainer formFieldContainer;
    @BindView(R.id.tv_stop)
    TextView tv_stop;

    /**
     * Intent extra keys shared by startActivity and handleIntent, so the writer and the reader
     * always use the same names.
     */
    public final static String TAG_ChoiceStatus = "choicestatus";
    public final static String TAG_CaseData = "casedata";
    public final static String TAG_Suggest = "suggest";
    public final static String TAG_NodeNum = "nodenum";
    public final static String TAG_Title = "title";
    public final static String TAG_CaseId = "caseid";
    public final static String TAG_Files = "files";

    private String caseid;
    private String casedata;
    private String suggest;
    private int nodenum;
    /**
     * Not passed in the intent: it is set from the pre-audit reply and then sent with every audit
     * request, so it stays null if that reply returns before reaching it.
     */
    private String nodeid;
    private int choicestatus;
    private String files;
    /**
     * Filled by addFieldModel and turned into form views by formFieldContainer.addLabel.
     */
    private List<FieldDescriptModel> fieldDescripts = new ArrayList<FieldDescriptModel>();
    //下一步骤
    private FormFieldContentText nextstep;
    //办理人
    private FormFieldContentContactMultiSelect handeruser;
    //抄送人
    private FormFieldContentContactMultiSelect copyuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: intent values must be read before the pre-audit request uses them, and
        // the views must be bound before its result fills the form.
        super.onCreate(savedInstanceState);
        handleIntent();
        initView();
        refreshFieldLayout();
    }

    private void handleIntent() {
        caseid = getIntent().getStringExtra(TAG_CaseId);
        casedata = getIntent().getStringExtra(TAG_CaseData);
        suggest = getIntent().getStringExtra(TAG_Suggest);
        // A missing int extra falls back to 0.
        nodenum = getIntent().getIntExtra(TAG_NodeNum, 0);
        choicestatus = getIntent().getIntExtra(TAG_ChoiceStatus, 0);
        files = getIntent().getStringExtra(TAG_Files);
    }

    private void initView() {
        setContentView(R.layout.activity_workflow_submit_audit);
        // Must follow setContentView so the ids the binding looks up exist in the layout.
        ButterKnife.bind(this);
        getDefaultNavigation().setTitle(getIntent().getStringExtra(TAG_Title));
    }

    /**
     * Kept so that a call made while the pre-audit is still running does not start a second
     * request.
     */
    private SimpleDialogTask preaudittask;

    @SuppressLint("StaticFieldLeak")
    protected void refreshFieldLayout() {
        // A new task is built only when none exists or the last one is not RUNNING; otherwise the
        // call does nothing.
        if (preaudittask == null || preaudittask.getStatus() != AsyncTask.Status.RUNNING) {
            preaudittask = new SimpleDialogTask(this) {
                // The entity both sends the request and holds the parsed reply, so onResult reads
                // entity.data after onAsync has filled it.
                WorkflowEntitySubmitPreAuditEntity entity = new WorkflowEntitySubmitPreAuditEntity();

                @Override
                public Object onAsync() {
                    // Runs in the background and reads the activity fields directly; it returns
                    // whatever entity.request gives, which onResult treats as a status string.
                    WorkflowEntitySubmitPreAuditEntity.WorkflowEntitySubmitPreAuditEntityArgs args = new WorkflowEntitySubmitPreAuditEntity.WorkflowEntitySubmitPreAuditEntityArgs();
                    args.casedata = casedata;
                    args.caseid = caseid;
                    args.nodenum = nodenum;
                    args.suggest = suggest;
                    args.choicestatus = choicestatus;
                    return entity.request(args);
                }

                @Override
                public void onResult(Object obj) {
                    String status = (String) obj;
                    if (BaseResponseEntity.TAG_SUCCESS.equals(status)) {
                        // A success with no data does nothing: no form is built and the screen
                        // stays open.
                        if (entity.data != null) {
                            // The reply is checked in order, and each match returns before the
                            // later checks: steptypeid -1, then nodestate -1, then nodestate 4,
                            // then any other non-zero nodestate. Only nodestate 0 reaches the
                            // form. The first three close the related screens and finish once the
                            // message is dismissed.
                            if (entity.data.nodeinfo.steptypeid == -1) {
                                refreshOtherPage();
                                setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                                    @Override
                                    public void onCallback() {
                                        finish();
                                    }
                                });
                                return;
                            }
                            // Saved before the nodestate checks so that both the direct submit
                            // below and the later form submit send it.
                            nodeid = entity.data.nodeinfo.nodeid;
                            if (entity.data.nodeinfo.nodestate == -1) {
                                refreshOtherPage();
                                setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                                    @Override
                                    public void onCallback() {
                                        finish();
                                    }
                                });
                                return;
                            }
                            if (entity.data.nodeinfo.nodestate == 4) {  //人员已发生变化不符合条件
                                refreshOtherPage();
                                // The second argument 1 is passed here and for request failures,
                                // while the success messages use the one-argument form.
                                setDismissCallback(new OnDismissCallbackListener(getString(R.string.alert_personlistnotsuitable), 1) {
                                    @Override
                                    public void onCallback() {
                                        finish();
                                    }
                                });
                                return;
                            }
                            // Any other non-zero state skips the form: after this task's dialog,
                            // the listener calls submitData, which sends the audit with no
                            // approver or copy-to users.
                            if (entity.data.nodeinfo.nodestate != 0) {
                                setOnNextLoadingListener(new SimpleDialogTask.OnNextLoadingListener() {
                                    @Override
                                    public void onNextLoading() {
                                        submitData();
                                    }
                                });
                                return;
                            }

                            // addFieldModel must run before addLabel, and addLabel before the
                            // getField lookups below, which expect views named nextstep,
                            // handeruser and copyuser.
                            addFieldModel();
                            formFieldContainer.addLabel(fieldDescripts);

                            // The submit button is added only on this path, so the other outcomes
                            // never show it.
                            getDefaultNavigation().setRightButton(getString(R.string.common_submit), new View.OnClickListener() {
                                public void onClick(View view) {
                                    submit();
                                }
                            });

                            //工作流终止按钮
                            handleStopButton(entity.data.nodeinfo.flowtype);

                            nextstep = (FormFieldContentText) formFieldContainer.getField("nextstep");
                            // Shows the next node's name in the read-only text field.
                            nextstep.setValue(entity.data.nodeinfo.nodename);

                            handeruser = (FormFieldContentContactMultiSelect) formFieldContainer.getField("handeruser");

                            copyuser = (FormFieldContentContactMultiSelect) formFieldContainer.getField("copyuser");
                            // All local contacts, used as the pool the copy-to picker may choose
                            // from.
                            List<ContactDALExNew> users = ContactDALExNew.get().findAll();
                            //抄送人员处理
                            if (entity.data.cpusers == null || entity.data.cpusers.isEmpty()) {
                                // With no suggested copy-to users, any local contact may be picked
                                // and none is preset.
                                copyuser.setLimiteddMembers(users);
                            } else {
                                // A single suggested copy-to user is preset, and the field stays
                                // editable.
                                if (entity.data.cpusers.size() == 1) {
                                    copyuser.setIsReadOnly(false);
                                    copyuser.setValue(entity.data.cpusers.get(0).getUserid());
                                } else {
                                    // Several suggested users are added after removeSimpleContact
                                    // drops repeats of a user id; for example, ids 5, 7, 5 become
                                    // 5, 7.
                                    copyuser.addMembers(removeSimpleContact(entity.data.cpusers));
                                    copyuser.setLimiteddMembers(users);
                                }
                            }

                            //审批人与抄送人员变动
                            handeruser.setOnMemberChangedListener(new FormFieldContentContactMultiSelect.OnMemberChangedListener() {
                                @Override
                                public void selectedMembersUpdate(List<ContactDALExNew> members) {
                                    copyuser.setCannotSelectMembers(members);
                                }
                            });
                            copyuser.setOnMemberChangedListener(new FormFieldContentContactMultiSelect.OnMemberChangedListener() {
                                @Override
                                public void selectedMembersUpdate(List<ContactDALExNew> members) {
                                    handeruser.setCannotSelectMembers(members);
                                }
                            });
                            //办理人员处理
                            if (entity.data.nodeinfo.nodetype == 1 || entity.data.nodeinfo.nodetype == 2) {
                                handeruser.setIsReadOnly(true);
                                if (entity.data.approvers != null && entity.data.approvers.size() != 0) {
                                    //审批人员就是原来的人员，可以多个
                                    List<String> userid = new ArrayList<String>();
                                    for (ContactDALExNew contact : entity.data.approvers) {
                                        userid.add("" + contact.getUserid());
                                    }
                                    handeruser.setValue(TextUtils.join(",", userid));
                                    copyuser.setCannotSelectMembers(entity.data.approvers);
                                }
                            } else {
                                // Every other node type allows one approver, chosen from the
                                // server's list when it has any.
                                handeruser.setMaxsize(1);
                                if (entity.data.approvers != null && entity.data.approvers.size() != 0) {
                                    handeruser.setLimiteddMembers(entity.data.approvers);
                                    if (entity.data.approvers.size() == 1) {
                                        //只有一个人审批的时候是固定的，不可选
                                        handeruser.setIsReadOnly(true);
                                        handeruser.setValue(entity.data.approvers.get(0).getUserid());
                                        copyuser.setCannotSelectMembers(entity.data.approvers);
                                    } else {
                                        //这里要将simple contact处理掉
                                        List<ContactDALExNew> list = removeSimpleContact(entity.data.approvers);
                                        // If only one distinct user id is left after dropping
                                        // repeats, that user is fixed as in the single-approver
                                        // case; otherwise the picker is limited to the distinct
                                        // list.
                                        if (list.size() == 1) {
                                            handeruser.setIsReadOnly(true);
                                            handeruser.setValue(list.get(0).getUserid());
                                            copyuser.setCannotSelectMembers(entity.data.approvers);
                                        } else {
                                            handeruser.setLimiteddMembers(list);
                                            copyuser.setCannotSelectMembers(list);
                                        }

                                    }
                                }
                            }

                        }

                    } else {
                        // A failed pre-audit shows the status text and closes the screen, since
                        // there is no node to submit to.
                        setDismissCallback(new OnDismissCallbackListener(status, 1) {
                            @Override
                            public void onCallback() {
                                finish();
                            }
                        });
                    }


                }
            };
            preaudittask.startTask(getString(R.string.alert_pleasewait));
        }
    }

    /**
     * Returns a new list with one contact per user id, sorted by ascending id through the
     * comparator. For repeated ids, the first contact in the input is kept, because a TreeSet does
     * not replace an element that compares equal.
     */
    private ArrayList<ContactDALExNew> removeSimpleContact(List<ContactDALExNew> contacts) {
        //将simple contact处理掉
        Set<ContactDALExNew> c = new TreeSet<ContactDALExNew>(new Comparator<ContactDALExNew>() {
            @Override
            public int compare(ContactDALExNew o1, ContactDALExNew o2) {
                return o1.getUserid() - o2.getUserid();
            }
        });
        c.addAll(contacts);
        return new ArrayList<ContactDALExNew>(c);
    }


    @Override
    protected List<String> validate() {
        // Holds at most one name, the field that formFieldContainer reports as wrong; an empty
        // list means the form passed.
        List<String> wrongFields = new ArrayList<String>();
        String wrongFieldName;
        wrongFieldName = formFieldContainer.validate();
        if (!TextUtils.isEmpty(wrongFieldName)) {
            wrongFields.add(wrongFieldName);
        }
        return wrongFields;
    }


    /**
     * Shared by submit, stopWorkflow and submitData, so none of them starts a new request while
     * any of them is running.
     */
    private SimpleDialogTask audittask;

    @SuppressLint("StaticFieldLeak")
    @Override
    protected boolean submit() {
        // Goes ahead only when the base submit returns true; the return value tells whether a
        // request was started.
        if (super.submit()) {
            if (audittask == null || audittask.getStatus() != AsyncTask.Status.RUNNING) {
                audittask = new SimpleDialogTask(this) {
                    WorkflowEntitySubmitAuditEntity entity = new WorkflowEntitySubmitAuditEntity();
                    WorkflowEntitySubmitAuditEntity.WorkflowEntitySubmitAuditEntityArgs args = new WorkflowEntitySubmitAuditEntity.WorkflowEntitySubmitAuditEntityArgs();

                    // The arguments are filled in onPreExecute, on the UI thread, so the picker
                    // values are read from the views before the background work starts.
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        args.caseid = caseid;
                        args.nodenum = nodenum;
                        args.choicestatus = choicestatus;
                        args.nodeid = nodeid;
                        args.casedata = casedata;
                        args.suggest = suggest;
                        args.copyuser = copyuser.getValue();
                        args.handleuser = handeruser.getValue();
                        args.files = files;
                    }

                    @Override
                    public Object onAsync() {
                        return entity.request(args);
                    }

                    @Override
                    public void onResult(Object obj) {
                        String status = (String) obj;
                        if (BaseResponseEntity.TAG_SUCCESS.equals(status)) {
                            // On success the related screens close and lists refresh, then this
                            // screen finishes once the message is dismissed; on failure the
                            // message is only shown and the form stays open for another try.
                            refreshOtherPage();
                            setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                                @Override
                                public void onCallback() {
                                    finish();
                                }
                            });
                        } else {
                            onToastErrorMsg(status);
                        }
                    }
                };
                audittask.startTask(getString(R.string.alert_pleasewait));
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the workflow from the stop button. It reuses the audit request with nodenum -1 and
     * choicestatus 1, sends no case data, suggestion or users, and on failure keeps the screen
     * open.
     */
    @SuppressLint("StaticFieldLeak")
    private void stopWorkflow() {
        if (audittask == null || audittask.getStatus() != AsyncTask.Status.RUNNING) {
            audittask = new SimpleDialogTask(this) {
                WorkflowEntitySubmitAuditEntity entity = new WorkflowEntitySubmitAuditEntity();

                @Override
                public Object onAsync() {
                    WorkflowEntitySubmitAuditEntity.WorkflowEntitySubmitAuditEntityArgs args = new WorkflowEntitySubmitAuditEntity.WorkflowEntitySubmitAuditEntityArgs();
                    args.caseid = caseid;
                    args.nodenum = -1;
                    args.choicestatus = 1;
                    args.nodeid = nodeid;
                    args.files = files;
                    return entity.request(args);
                }

                @Override
                public void onResult(Object obj) {
                    String status = (String) obj;
                    if (BaseResponseEntity.TAG_SUCCESS.equals(status)) {
                        refreshOtherPage();
                        setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                            @Override
                            public void onCallback() {
                                finish();
                            }
                        });
                    } else {
                        onToastErrorMsg(status);
                    }
                }
            };
            audittask.startTask(getString(R.string.alert_pleasewait));
        }
    }

    /**
     * Submits the audit without the form, for the non-zero node states; unlike submit, a failure
     * here also closes the screen.
     */
    @SuppressLint("StaticFieldLeak")
    private void submitData() {
        if (audittask == null || audittask.getStatus() != AsyncTask.Status.RUNNING) {
            audittask = new SimpleDialogTask(this) {
                WorkflowEntitySubmitAuditEntity entity = new WorkflowEntitySubmitAuditEntity();

                @Override
                public Object onAsync() {
                    WorkflowEntitySubmitAuditEntity.WorkflowEntitySubmitAuditEntityArgs args = new WorkflowEntitySubmitAuditEntity.WorkflowEntitySubmitAuditEntityArgs();
                    args.caseid = caseid;
                    args.nodenum = nodenum;
                    args.choicestatus = choicestatus;
                    args.nodeid = nodeid;
                    args.casedata = casedata;
                    args.suggest = suggest;
                    args.files = files;
                    return entity.request(args);
                }

                @Override
                public void onResult(Object obj) {
                    String status = (String) obj;
                    if (BaseResponseEntity.TAG_SUCCESS.equals(status)) {
                        refreshOtherPage();
                        setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                            @Override
                            public void onCallback() {
                                finish();
                            }
                        });
                    } else {
                        setDismissCallback(new OnDismissCallbackListener(status, 1) {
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


    }

    /**
     * Builds one visible field description. The label, name, control type, required flag,
     * read-only flag, multiple and limit go straight into the model and its view and valid rules,
     * and xwstatus is always 1.
     */
    public FieldDescriptModel addOneFieldModel(String fieldLabel, String fieldname,
                                               int controlType, int isRequired, int isReadonly, int multiple, int limit) {
        FieldDescriptModel customFieldDescript = new FieldDescriptModel();
        customFieldDescript.setFieldlabel(fieldLabel);
        customFieldDescript.setFieldname(fieldname);
        customFieldDescript.setControltype(controlType);
        customFieldDescript.setXwstatus(1);

        ViewConfigModel viewcfg = new ViewConfigModel();
        ViewRuleModel viewRule = new ViewRuleModel();
        ValidRuleModel validRule = new ValidRuleModel();
        viewRule.setIsreadonly(isReadonly);
        viewRule.setIsvisible(1);
        viewcfg.setMultiple(multiple);
        viewcfg.setLimit(limit);
        validRule.setIsrequired(isRequired);

        customFieldDescript.setViewconfig(viewcfg);
        customFieldDescript.setValidrules(validRule);
        customFieldDescript.setViewrules(viewRule);

        return customFieldDescript;
    }

    private void addFieldModel() {
        // control type 1: text, 25: contact multi-select
        fieldDescripts.add(addOneFieldModel("下一步骤", "nextstep",
                1, 0, 1, 0, 0));
        // The approver is the only required field; approver and copy-to both pass multiple 1 and
        // limit 3, while the next step is read-only.
        fieldDescripts.add(addOneFieldModel("审批人", "handeruser",
                25, 1, 0, 1, 3));
        fieldDescripts.add(addOneFieldModel(getString(R.string.report_copyuser), "copyuser",
                25, 0, 0, 1, 3));


    }

    /**
     * Closes the workflow info and pre-audit screens if they are found in the activity tree, then
     * tells the workflow list, the stage owner view and the workflow info to reload.
     */
    private void refreshOtherPage() {
        CrmObjectCache crmObjectCache = CrmObjectCache.getInstance();
        Activity infoActivity = crmObjectCache.getActivityInTree(EntityWorkflowInfoActivityNew.class.getName());
        Activity preAuditActivity = crmObjectCache.getActivityInTree(EntityWorkflowSubmitPreAuditActivity.class.getName());
        if (infoActivity != null)
            infoActivity.finish();
        if (preAuditActivity != null)
            preAuditActivity.finish();
        WorkflowObserver.notifyList(this);
        //工作流上面的责任人刷新
        sendBroadcast(new Intent(BroadcastConstants.REFRESH_STAGE_INFO));
        //工作流信息刷新
        CustomizeObserver.notifyInfo(EntityWorkflowSubmitAuditActivity.this);
    }

    /**
     * Only flowtype 0 shows the stop button, wired to stopWorkflow; any other value hides it.
     */
    private void handleStopButton(int flowtype) {
        if (flowtype == 0) {
            tv_stop.setVisibility(View.VISIBLE);
            tv_stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopWorkflow();
                }
            });
        } else {
            tv_stop.setVisibility(View.GONE);
        }
    }
}
