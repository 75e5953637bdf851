/*
 * Shows one record's fields as a read-only form and lets the user start a workflow approval for it
 * from the navigation bar's right button. On create it copies the launch extras into fields,
 * builds the form labels from locally stored field definitions, loads the record's values in a
 * dialog task, and listens for a refresh broadcast that reloads those values. Pressing the button
 * disables it and asks the server, on a background thread, whether a re-approval choice applies.
 * It then either offers that choice or calls submit, which opens the add-case screen with a JSON
 * case model. The cancel, error and resume paths turn the button back on.
 */
package net.quarora.crm.ui.workflow;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.quarora.widgetlib.common.OnActivityResultListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.dalex.basedata.EntityWorkflowDALEx;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDetailEntity;
import net.quarora.crm.data.entity.workflow.WorkFlowCheckrepeatapproveEntity;
import net.quarora.crm.data.entity.workflow.WorkflowRepeatapproveEntity;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.dialog.select.SingleSelectWindow;
import net.quarora.crm.widget.dialog.tips.TipsSingleDialog;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class EntityWorkflowCustomizeInfoActivityNew extends BasicSherlockActivity {

    /**
     * Extra keys shared by both startActivity overloads and handleIntent, so a value written under
     * one key is read back under the same key.
     */
    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_RELENTITY_ID = "relEntityId";
    public static final String TAG_RECID = "recId";
    public static final String TAG_RELRECID = "relRecId";
    public static final String TAG_RECTYPE = "recType";
    public static final String TAG_TITLE = "title";
    public static final String TAG_FLOWID = "flowid";
    public static final String TAG_NAME = "name";
    public static final String TAG_STAGEIDS = "stageids";
    public static final String TAG_WORKFLOWSTATE = "workflowState";

    @BindView(R.id.customize_forminfo_container)
    FormFieldContainer formFieldContainer;
    @BindView(R.id.scrollview)
    ScrollView scrollview;
    private List<FieldDescriptModel> fieldDescripts;

    /**
     * Copied from the intent in handleIntent; any extra the caller leaves out is null here.
     */
    private String entityId, relEntityId, recId, relRecId, recType, flowid, name, stageids;
    /**
     * Read with -1 as the default, so only the overload that takes workflowState can supply the
     * value 1 that enables the re-approval choice.
     */
    private int  workflowState;

    private String title;
    /**
     * Kept so that submit and refreshView can skip starting a second copy while one is running,
     * and so that onDestroy can cancel them.
     */
    private SimpleDialogTask submitTask, loadDataTask;
    /**
     * Holds only the most recent check, which is the one onDestroy cancels.
     */
    private ThreadUtils.SimpleTask<String> checkTask;

    /**
     * Leaves workflowState unset, so handleIntent reads -1 and the re-approval choice is never
     * offered.
     */
    public static void startActivity(Context context, String recId, String relRecId, String entityId, String relEntityId, String recType, String title, String flowid, String name,String stageids) {
        Intent intent = new Intent(context, EntityWorkflowCustomizeInfoActivityNew.class);
        intent.putExtra(TAG_RECID, recId);
        intent.putExtra(TAG_RELRECID, relRecId);
        intent.putExtra(TAG_ENTITY_ID, entityId);
        intent.putExtra(TAG_RELENTITY_ID, relEntityId);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_RECTYPE, recType);
        intent.putExtra(TAG_FLOWID, flowid);
        intent.putExtra(TAG_NAME, name);
        intent.putExtra(TAG_STAGEIDS, stageids);

        context.startActivity(intent);
    }

    /**
     * Same extras as the overload above plus workflowState; only a value of 1 allows the choice
     * between restarting and resuming a rejected flow.
     */
    public static void startActivity(Context context, String recId, String relRecId, String entityId, String relEntityId, String recType, String title, String flowid, String name,String stageids, int workflowState) {
        Intent intent = new Intent(context, EntityWorkflowCustomizeInfoActivityNew.class);
        intent.putExtra(TAG_RECID, recId);
        intent.putExtra(TAG_RELRECID, relRecId);
        intent.putExtra(TAG_ENTITY_ID, entityId);
        intent.putExtra(TAG_RELENTITY_ID, relEntityId);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_RECTYPE, recType);
        intent.putExtra(TAG_FLOWID, flowid);
        intent.putExtra(TAG_NAME, name);
        intent.putExtra(TAG_STAGEIDS, stageids);
        intent.putExtra(TAG_WORKFLOWSTATE, workflowState);

        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the extras must be read before initView sets the title and before
        // refreshFieldLayout uses entityId, recType and recId.
        handleIntent();
        initView();
        refreshFieldLayout();

        // Registered after the form has been built, because a refresh broadcast calls refreshView,
        // which writes into formFieldContainer.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_INFO);
        registerReceiver(receiver, filter);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Pairs with the registration in onCreate, and running tasks are cancelled as the screen
        // goes away.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        cancelTask(submitTask,loadDataTask);
        if (checkTask != null) {
            checkTask.cancel();
        }

    }

    private void handleIntent() {
        entityId = getIntent().getStringExtra(TAG_ENTITY_ID);
        relEntityId = getIntent().getStringExtra(TAG_RELENTITY_ID);
        recId = getIntent().getStringExtra(TAG_RECID);
        relRecId = getIntent().getStringExtra(TAG_RELRECID);
        recType = getIntent().getStringExtra(TAG_RECTYPE);
        title = getIntent().getStringExtra(TAG_TITLE);
        flowid = getIntent().getStringExtra(TAG_FLOWID);
        name = getIntent().getStringExtra(TAG_NAME);
        stageids = getIntent().getStringExtra(TAG_STAGEIDS);
        workflowState = getIntent().getIntExtra(TAG_WORKFLOWSTATE,-1);
    }

    private void initView() {
        setContentView(R.layout.activity_customize_forminfo);
        ButterKnife.bind(this);

        getDefaultNavigation().setTitle(title);
        getDefaultNavigation().setRightButton(getString(R.string.common_nextapprove), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabled at once so that repeated taps cannot start several checks; the cancel,
                // error and resume paths enable it again.
                getDefaultNavigation().getRightButton().setClickable(false);

                checkWorkFlowData();

            }
        });
    }

    private void checkWorkFlowData() {

        // Runs on a CPU pool thread; onSuccess then gets the server's data string, or an empty
        // string when the server returns no data, so it is never null.
        ThreadUtils.executeByCpu(checkTask = new ThreadUtils.SimpleTask<String>() {
            @Nullable
            @Override
            public String doInBackground() {

                WorkFlowCheckrepeatapproveEntity checkrepeatapprove = new WorkFlowCheckrepeatapproveEntity();

                JSONObject jsonObject = new JSONObject();

                // A JSONException here is only logged, so the request is still sent with whatever
                // keys were added before it.
                try {
                    jsonObject.put("relentityid", relEntityId);
                    jsonObject.put("relrecid", recId);
                    jsonObject.put("typeid", recType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The data field is read straight after this call, so the answer must already be
                // in place when request returns.
                checkrepeatapprove.request(entityId, flowid, jsonObject.toString());

                if (!TextUtils.isEmpty(checkrepeatapprove.data)) {

                    return  checkrepeatapprove.data;

                } else return "";
            }

            @Override
            public void onSuccess(@Nullable String result) {

                //result==1 有上次审批被拒绝的流程，且 workflowState 为 1 时才让用户选择
                if (result.equals("1")&&workflowState==1){

                    // Two option labels. Position 0 leads to a plain submit, and any other
                    // position sends the current form values to the repeat-approve request.
                    String[] items = new String[]{"\u91cd\u65b0\u53d1\u8d77", "\u4ece\u4e0a\u6b21\u5ba1\u6279\u4e0d\u901a\u8fc7\u7684\u8282\u70b9\u5f00\u59cb"};

                    SingleSelectWindow.create().showSingleAlertDialog(EntityWorkflowCustomizeInfoActivityNew.this, items, new SingleSelectWindow.CallBackListener() {
                        @Override
                        public void select(String item, int position) {

                            // With result "1" and workflowState 1, picking position 0 goes through
                            // submit and the add-case screen, while picking position 1 sends
                            // formFieldContainer's values directly and never opens the add-case
                            // screen.
                            if (position == 0) {
                                submit();
                            } else {

                                //重置案例
                              new  WorkflowRepeatapproveEntity().request(entityId,flowid,recType,relEntityId,recId,formFieldContainer.getAllFieldValue(),new WorkflowRepeatapproveEntity.CallBackListener() {
                                  @Override
                                  public void success(String data) {


                                      // On success a confirmation dialog appears, and the screen
                                      // closes only when the user confirms it.
                                      TipsSingleDialog.create(EntityWorkflowCustomizeInfoActivityNew.this).showDiaglog("\u63d0\u4ea4\u6210\u529f!", new TipsSingleDialog.CallBackListener() {
                                          @Override
                                          public void positive() {
                                              finish();
                                          }
                                      });

                                  }

                                  @Override
                                  public void error(String errmsg) {

                                      // On failure the message is shown and the button is enabled
                                      // again so the user can retry.
                                      ToastUtils.showShort(errmsg);
                                      getDefaultNavigation().getRightButton().setClickable(true);

                                  }
                              });
                            }
                        }

                        @Override
                        public void cancel() {
                            // Dismissing the choice has to re-enable the button, because the click
                            // handler disabled it.
                            getDefaultNavigation().getRightButton().setClickable(true);
                        }
                    });

                } else {
                    // Any other answer, such as an empty string, or "1" while workflowState is -1,
                    // goes straight to submit.
                    submit();
                }

            }
        });

    }

    /**
     * Does its work only when the base submit returns true; a call made while submitTask is still
     * running returns false and starts nothing.
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    protected boolean submit() {
        if (super.submit()) {
            if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) {
                return false;
            }
            // onAsync returns the success tag directly, so onResult always takes the branch that
            // builds the case model.
            submitTask = new SimpleDialogTask(EntityWorkflowCustomizeInfoActivityNew.this) {
                @Override
                public void onResult(Object object) {
                    String result = (String) object;
                    if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {

                        // Case fields: only salesstageids is ever added, and only when stageids is
                        // not empty, so CaseData can be an empty object.
                        Map<String, Object> map = new HashMap<>();

                        if (!TextUtils.isEmpty(stageids)) {
                            map.put("salesstageids", stageids);
                        }

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("flowId", flowid);
                            jsonObject.put("entityId", entityId);
                            jsonObject.put("recId", recId);
                            // RelRecId and RelEntityId are added together, and only when relRecId
                            // is set. For example, flowId "f1", entityId "e1", recId "r1", no
                            // relRecId and stageids "s1" give
                            // {"flowId":"f1","entityId":"e1","recId":"r1","CaseData":{"salesstageids":"s1"}}.
                            if (!TextUtils.isEmpty(relRecId)){
                                jsonObject.put("RelRecId", relRecId);
                                jsonObject.put("RelEntityId", relEntityId);

                            }

                            JSONObject caseObject = new JSONObject();// 案例的字段
                            Set<Map.Entry<String, Object>> entrySet = map.entrySet();
                            for (Map.Entry<String, Object> entry : entrySet) {
                                caseObject.put(entry.getKey(), entry.getValue());
                            }
                            jsonObject.put("CaseData", caseObject);// 案例的字段

                        } catch (JSONException e) {
                            // The button is re-enabled here, but execution continues, and the
                            // add-case screen still opens with whatever keys were put before the
                            // exception.
                            e.printStackTrace();
                            getDefaultNavigation().getRightButton().setClickable(true);

                        }


                        EntityWorkflowAddCaseActivity.ActivityIntentExtra activityIntentExtra = new EntityWorkflowAddCaseActivity.ActivityIntentExtra();

                        activityIntentExtra.caseModel = jsonObject.toString();
                        activityIntentExtra.dataType = 1;
                        activityIntentExtra.entityModel = "";
                        // The add-case screen's title is the name of the locally stored workflow
                        // found by flowid.
                        activityIntentExtra.title = ((EntityWorkflowDALEx) EntityWorkflowDALEx.get().findById(flowid)).getFlowname();

                        EntityWorkflowAddCaseActivity.startActivityForResultListener(EntityWorkflowCustomizeInfoActivityNew.this,activityIntentExtra,new OnActivityResultListener() {
                            @Override
                            public void onResult(Intent data) {
                                // This screen closes only when the add-case screen returns
                                // submitsuccess as true; otherwise the user stays here, and
                                // onResume has already re-enabled the button.
                                if (data.getBooleanExtra("submitsuccess",false)) {
                                    finish();
                                }

                            }
                        });

                    } else {
                        // A result other than the success tag re-enables the button and is shown
                        // to the user as the error text.
                        getDefaultNavigation().getRightButton().setClickable(true);

                        onToastErrorMsg(result);
                    }
                }

                @Override
                public Object onAsync() {
                    return BaseResponseEntity.TAG_SUCCESS;
                }
            };
            submitTask.startTask(getString(R.string.alert_pleasewait));

            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enabling on every resume covers a return from the add-case screen without a
        // successful submit.
        getDefaultNavigation().getRightButton().setClickable(true);

    }

    private void refreshFieldLayout() {
        // Field definitions for this entity and record type come from local storage; when none are
        // returned, no labels are drawn and no record values are loaded.
        fieldDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, recType,
                2);
        if (fieldDescripts != null) {
            formFieldContainer.addLabel(this, fieldDescripts, FormFieldLabelContainer.Mode.INFO);
            refreshView();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshView() {
        // Skips a reload while one is already running, so repeated refresh broadcasts do not stack
        // requests.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        loadDataTask = new SimpleDialogTask(EntityWorkflowCustomizeInfoActivityNew.this) {
            // Created together with the task, so that onResult can read the dynamicEntityBean that
            // the request in onAsync fills in.
            CustomizeDynamicDetailEntity entity = new CustomizeDynamicDetailEntity();

            @Override
            public Object onAsync() {
                return entity.request(entityId, recId);
            }

            @Override
            public void onResult(Object object) {
                String result = (String) object;
                if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                    // A success response without a bean is reported as a missing permission
                    // instead of leaving an empty form.
                    if (entity.dynamicEntityBean != null) {
                        formFieldContainer.clearValue();
                        formFieldContainer.setFieldValue(entity.dynamicEntityBean.getBeanMap());
                        scrollview.smoothScrollTo(0, 20);

                    } else {
                        onToastErrorMsg(getString(R.string.alert_nopermissionseedetail));
                    }
                } else {
                    onToastErrorMsg(result);
                }
            }
        };
        loadDataTask.startTask();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only the refresh action triggers a reload; any exception, including the one from
                // a null action, is logged and ignored.
                if (intent.getAction().equals(BroadcastConstants.REFRESH_CUSTOMIZE_INFO)) {
                    refreshView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
