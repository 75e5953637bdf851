/*
 * Shows a workflow case form and submits it. onCreate reads the case and entity identifiers from
 * the intent, then refreshFieldLayout fetches the pre-add-case data. Depending on the returned
 * node info, the screen closes at once, submits straight away through submitData, or builds three
 * fields (next step, handler users, copy users) and waits for the submit button. The handler and
 * copy pickers filter each other through change listeners. Both submit paths post caseModel,
 * entityModel, dataType and the nodeid from the pre-add response; on success refreshOtherPage
 * closes related workflow screens and sends refreshes before this screen returns RESULT_OK with
 * TAG_SUBMITSUCCESS.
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
import net.quarora.crm.data.entity.workflow.WorkflowEntityAddCaseEntity;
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

public class EntityWorkflowAddCaseActivity extends BasicSherlockActivity {

    /**
     * caseModel, entityModel and dataType are read from the intent in handleIntent and copied into
     * both the pre-add request and the add request.
     */
    private String caseModel;
    private String entityModel;
    /**
     * Node id from the pre-add response. It stays null until that response arrives, and both
     * submit paths send it as args.nodeId.
     */
    private String nodeid;
    private int dataType;
    /**
     * Passed with every add request; after a successful submit the temporary-save list is told to
     * refresh.
     */
    private String temporaryCachedId;
    @BindView(R.id.workflow_contact_container)
    FormFieldLabelContainer formFieldContainer;
    @BindView(R.id.tv_stop)
    TextView tv_stop;
    /**
     * Filled from formFieldContainer with the keys "nextstep", "handeruser" and "copyuser" after
     * the labels are built, and null before that. submit can rely on them because the submit
     * button is added only after the lookups.
     */
    private FormFieldContentText nextstep;
    private FormFieldContentContactMultiSelect handeruser;
    private FormFieldContentContactMultiSelect copyuser;

    public static final String TAG_CaseModel = "caseModel";
    public static final String TAG_EntityModel = "entityModel";
    public static final String TAG_Title = "title";
    public static final String TAG_DataType = "dataType";
    public static final String TAG_TEMPORARYCACHEID = "temporarycacheid";
    public static final String TAG_POSTTYPE = "posttype";
    public static final String TAG_SUBMITSUCCESS = "submitsuccess";

    /**
     * Built by addFieldModel and handed to formFieldContainer.addLabel; the keys here must match
     * the getField lookups in refreshFieldLayout.
     */
    private List<FieldDescriptModel> fieldDescripts = new ArrayList<>();

    /**
     * Kept so that a repeated call can see a task that is still RUNNING and skip starting another
     * one.
     */
    private SimpleDialogTask preaudittask;

    /**
     * Shared by submit and submitData, so at most one add request of either kind runs at a time.
     */
    private SimpleDialogTask audittask;

    /**
     * Copies each ActivityIntentExtra field into the intent under the TAG_ keys that handleIntent
     * reads back. The context is cast to BasicSherlockActivity, so any other Context throws
     * ClassCastException; the listener gets the result that is set when this screen finishes.
     */
    public static void startActivityForResultListener(Context context, ActivityIntentExtra extra, OnActivityResultListener listener) {
        Intent intent = new Intent(context, EntityWorkflowAddCaseActivity.class);
        intent.putExtra(TAG_CaseModel, extra.caseModel);
        intent.putExtra(TAG_DataType, extra.dataType);
        intent.putExtra(TAG_EntityModel, extra.entityModel);
        intent.putExtra(TAG_Title, extra.title);
        intent.putExtra(EntityWorkflowAddCaseActivity.TAG_TEMPORARYCACHEID, extra.temporaryCachedId);
        ((BasicSherlockActivity) context).startActivityForListener(intent, listener);
    }

    /**
     * Plain holder for the launch arguments; null strings go into the intent unchanged.
     */
    public static class ActivityIntentExtra {
        public String caseModel;
        public String entityModel;
        public String title;
        public int dataType;
        public String temporaryCachedId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
        initView();
        refreshFieldLayout();
    }

    private void handleIntent() {
        caseModel = getIntent().getStringExtra(TAG_CaseModel);
        entityModel = getIntent().getStringExtra(TAG_EntityModel);
        // A missing dataType extra defaults to 0.
        dataType = getIntent().getIntExtra(TAG_DataType, 0);
        temporaryCachedId = getIntent().getStringExtra(TAG_TEMPORARYCACHEID);
    }

    private void initView() {
        setContentView(R.layout.activity_workflow_submit_audit);
        ButterKnife.bind(this);
        // The stop label in the shared layout is hidden on this screen.
        tv_stop.setVisibility(View.GONE);
        getDefaultNavigation().setTitle(getIntent().getStringExtra(TAG_Title));
    }

    @SuppressLint("StaticFieldLeak")
    protected void refreshFieldLayout() {
        if (preaudittask != null && preaudittask.getStatus() == AsyncTask.Status.RUNNING) return;
        preaudittask = new SimpleDialogTask(EntityWorkflowAddCaseActivity.this) {

            // Held as a field of the task so that onResult can read entity.data, which request
            // fills during onAsync.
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
            public void onResult(Object obj) {
                String result = (String) obj;
                if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                    if (entity.data != null) {
                        // This check comes before nodeid is stored, so nodeid stays null on this
                        // path.
                        if (entity.data.nodeinfo.steptypeid == -1) {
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
                        } else if (entity.data.nodeinfo.nodestate == 4) {
                            refreshOtherPage();
                            setDismissCallback(new OnDismissCallbackListener(getString(R.string.alert_personlistnotsuitable), 1) {
                                @Override
                                public void onCallback() {
                                    finish();
                                }
                            });
                            return;
                        } else if (entity.data.nodeinfo.nodestate != 0) {
                            // Registers submitData as the next load; it posts the case without
                            // handler or copy users.
                            setOnNextLoadingListener(new OnNextLoadingListener() {
                                @Override
                                public void onNextLoading() {
                                    submitData();
                                }
                            });
                            return;
                        }

                        // The field descriptions must exist before addLabel builds the views, and
                        // the views must exist before the getField lookups below.
                        addFieldModel();

                        formFieldContainer.addLabel(fieldDescripts);
                        getDefaultNavigation().setRightButton(getString(R.string.common_submit), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submit();
                            }
                        });

                        //下一步骤赋值
                        nextstep = (FormFieldContentText) formFieldContainer.getField("nextstep");
                        nextstep.setValue(entity.data.nodeinfo.nodename);

                        //处理人员赋值
                        handeruser = (FormFieldContentContactMultiSelect) formFieldContainer.getField("handeruser");
                        copyuser = (FormFieldContentContactMultiSelect) formFieldContainer.getField("copyuser");

                        // The full local contact list, used as the allowed set for copy users.
                        List<ContactDALExNew> contactlist = ContactDALExNew.get().findAll();

                        // With no suggested copy users, any local contact may be chosen. With
                        // exactly one, that user is preset and left editable. With several, they
                        // are added after de-duplication by user id, and the choice stays limited
                        // to all contacts.
                        if (entity.data.cpusers == null || entity.data.cpusers.isEmpty()) {
                            copyuser.setLimiteddMembers(contactlist);
                        } else {
                            if (entity.data.cpusers.size() == 1) {
                                copyuser.setIsReadOnly(false);
                                copyuser.setValue(entity.data.cpusers.get(0).getUserid());
                            } else {
                                copyuser.addMembers(removeSimpleContact(entity.data.cpusers));

                                copyuser.setLimiteddMembers(contactlist);
                            }
                        }

                        //给处理人和抄送人添加点击事件来进行相互过滤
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

                        //需要处理是否多人的情况
                        if (entity.data.nodeinfo.nodetype == 1 || entity.data.nodeinfo.nodetype == 2) {
                            handeruser.setIsReadOnly(true);
                            // With no approvers, the handler field is left empty; the listeners
                            // and the copy-user setup above are already in place.
                            if (entity.data.approvers == null || entity.data.approvers.size() == 0) {
                                return;
                            } else {
                                List<String> ids = new ArrayList<>();
                                for (ContactDALExNew contactDALExNew : entity.data.approvers) {
                                    ids.add(contactDALExNew.getUserid() + "");
                                }
                                handeruser.setValue(TextUtils.join(",", ids));
                                copyuser.setCannotSelectMembers(entity.data.approvers);
                            }
                        } else {
                            handeruser.setMaxsize(1);

                            if (entity.data.approvers == null || entity.data.approvers.size() == 0) {
                                return;
                            } else {
                                // Limits the choice to the raw approver list first. It is replaced
                                // by the de-duplicated list if more than one distinct user
                                // remains.
                                handeruser.setLimiteddMembers(entity.data.approvers);

                                if (entity.data.approvers.size() == 1) {
                                    handeruser.setIsReadOnly(true);
                                    handeruser.setValue(entity.data.approvers.get(0).getUserid());
                                    copyuser.setCannotSelectMembers(entity.data.approvers);
                                } else {
                                    // Duplicates by user id collapse, so approvers 4 and 4 give
                                    // one entry, and the handler is preset and locked just as for
                                    // a single approver.
                                    List<ContactDALExNew> accountlist = removeSimpleContact(entity.data.approvers);
                                    if (accountlist.size() == 1) {
                                        handeruser.setIsReadOnly(true);
                                        handeruser.setValue(accountlist.get(0).getUserid());
                                        copyuser.setCannotSelectMembers(entity.data.approvers);
                                    } else {
                                        handeruser.setLimiteddMembers(accountlist);
                                        copyuser.setCannotSelectMembers(accountlist);
                                    }

                                }


                            }
                        }

                    }
                } else {
                    // Here result holds the error text, which is shown before the screen closes.
                    setDismissCallback(new OnDismissCallbackListener(result, 1) {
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

    /**
     * Removes duplicates by user id with a TreeSet whose comparator compares ids. add keeps the
     * first contact for each id, and the result is sorted in ascending order; for example, ids 5,
     * 3, 5 give [3, 5].
     */
    private ArrayList<ContactDALExNew> removeSimpleContact(List<ContactDALExNew> simples) {
        Set<ContactDALExNew> sets = new TreeSet<ContactDALExNew>(new Comparator<ContactDALExNew>() {
            @Override
            public int compare(ContactDALExNew o1, ContactDALExNew o2) {
                return o1.getUserid() - o2.getUserid();
            }
        });
        sets.addAll(simples);
        return new ArrayList<ContactDALExNew>(sets);
    }

    @Override
    protected List<String> validate() {
        List<String> ret = new ArrayList<String>();
        String error = formFieldContainer.validate();
        if (!TextUtils.isEmpty(error)) ret.add(error);
        return ret;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected boolean submit() {
        if (super.submit()) {
            if (audittask != null && audittask.getStatus() == AsyncTask.Status.RUNNING) {
                return false;
            }
            audittask = new SimpleDialogTask(EntityWorkflowAddCaseActivity.this) {

                WorkflowEntityAddCaseEntity entity = new WorkflowEntityAddCaseEntity();
                WorkflowEntityAddCaseEntity.WorkflowEntityAddCaseEntityArgs args = new WorkflowEntityAddCaseEntity.WorkflowEntityAddCaseEntityArgs();

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    args.caseModel = caseModel;
                    args.nodeId = nodeid;
                    args.dataType = dataType;
                    args.entityModel = entityModel;
                    args.copyuser = copyuser.getValue();
                    args.handleuser = handeruser.getValue();
                }

                @Override
                public Object onAsync() {
                    return entity.request(args, temporaryCachedId);
                }

                @Override
                public void onResult(Object obj) {
                    String result = (String) obj;
                    if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                        refreshOtherPage();
                        setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                            @Override
                            public void onCallback() {
                                Intent intent = new Intent();
                                intent.putExtra(TAG_SUBMITSUCCESS, true);
                                setResult(RESULT_OK, intent);

                                // The submit paths also refresh the temporary-save list, since the
                                // case may have come from a saved draft identified by
                                // temporaryCachedId.
                                sendBroadcast(new Intent(BroadcastConstants.REFRESH_TEMPORARYSAVE_LIST));
                                finish();
                            }
                        });
                    } else {
                        // Unlike submitData, a failed submit keeps the screen open with a toast,
                        // so the user can correct the form and try again.
                        onToastErrorMsg(result);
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
        if (audittask != null && audittask.getStatus() == AsyncTask.Status.RUNNING) return;
        audittask = new SimpleDialogTask(EntityWorkflowAddCaseActivity.this) {

            WorkflowEntityAddCaseEntity entity = new WorkflowEntityAddCaseEntity();

            @Override
            public Object onAsync() {
                WorkflowEntityAddCaseEntity.WorkflowEntityAddCaseEntityArgs args = new WorkflowEntityAddCaseEntity.WorkflowEntityAddCaseEntityArgs();
                args.caseModel = caseModel;
                args.nodeId = nodeid;
                args.dataType = dataType;
                args.entityModel = entityModel;
                return entity.request(args, temporaryCachedId);
            }

            @Override
            public void onResult(Object obj) {
                String result = (String) obj;
                if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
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
                    setDismissCallback(new OnDismissCallbackListener(result, 1) {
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
     * Builds the description of one visible form field from plain flags. For example, the copyuser
     * call gives control type 25, not required, editable, multiple, with a limit of 3.
     */
    public FieldDescriptModel addOneFieldModel(String fieldname, String fieldkey, int fieldtype, int isrequired, int isreadonly, int ismultiple, int maxsize) {
        FieldDescriptModel fieldModel = new FieldDescriptModel();
        fieldModel.setFieldlabel(fieldname);
        fieldModel.setFieldname(fieldkey);
        fieldModel.setControltype(fieldtype);
        // xwstatus and isvisible are always set to 1 for the fields built here.
        fieldModel.setXwstatus(1);

        ViewConfigModel viewConfigModel = new ViewConfigModel();
        ViewRuleModel viewRuleModel = new ViewRuleModel();
        ValidRuleModel validRuleModel = new ValidRuleModel();

        viewRuleModel.setIsreadonly(isreadonly);
        viewRuleModel.setIsvisible(1);
        viewConfigModel.setMultiple(ismultiple);
        viewConfigModel.setLimit(maxsize);
        validRuleModel.setIsrequired(isrequired);

        fieldModel.setViewconfig(viewConfigModel);
        fieldModel.setValidrules(validRuleModel);
        fieldModel.setViewrules(viewRuleModel);

        return fieldModel;

    }

    /**
     * Adds the three fields in display order; refreshFieldLayout looks them up by the keys
     * nextstep, handeruser and copyuser.
     */
    private void addFieldModel() {
        fieldDescripts.add(addOneFieldModel("下一步骤", "nextstep", 1, 0, 1, 0, 0));
        fieldDescripts.add(addOneFieldModel("审批人", "handeruser", 25, 1, 0, 1, 3));
        fieldDescripts.add(addOneFieldModel(getString(R.string.report_copyuser), "copyuser", 25, 0, 0, 1, 3));
    }

    /**
     * Closes the workflow info and pre-audit screens if the cache still holds them, then notifies
     * workflow list observers, broadcasts REFRESH_STAGE_INFO and notifies customize info
     * observers. Called before every success dialog.
     */
    private void refreshOtherPage() {
        CrmObjectCache cache = CrmObjectCache.getInstance();
        Activity infoActivity = cache.getActivityInTree(EntityWorkflowInfoActivityNew.class.getName());
        Activity preaudit = cache.getActivityInTree(EntityWorkflowSubmitPreAuditActivity.class.getName());
        if (infoActivity != null) infoActivity.finish();

        if (preaudit != null) preaudit.finish();

        WorkflowObserver.notifyList(this);

        sendBroadcast(new Intent(BroadcastConstants.REFRESH_STAGE_INFO));

        CustomizeObserver.notifyInfo(this);
    }

}
