/*
 * Shows one record's fields read-only and lets the user start a workflow case for it. onCreate
 * reads the intent extras, builds the view, then loads field descriptors from EntityFieldDALEx on
 * a background task. Once those are rendered, refreshView fetches the record's values and fills
 * them in. A REFRESH_CUSTOMIZE_INFO broadcast reruns refreshView while the screen lives. The
 * next-approve button creates the case through WorkflowService with the sales stage ids and hands
 * the new case id to the next-node screen, then closes this one.
 */
package net.quarora.crm.ui.workflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDetailEntity;
import net.quarora.crm.data.entity.workflow.WorkflowAddCaseEntity;
import net.quarora.crm.data.service.WorkflowService;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.receiver.BroadcastConstants;

public class EntityWorkflowCustomizeInfoActivity extends BasicSherlockActivity {
    private String entityId;
    private String relEntityId;
    private String relRecId;
    private String recId;
    private String recType;
    private String title;
    /**
     * Each task is kept so that a new request can be dropped while the previous one is still
     * running.
     */
    private SimpleTask loadDBTask;
    private SimpleTask loadDataTask;

    /**
     * Assigned on loadDBTask's background thread and read in its onPostExecute.
     */
    private List<FieldDescriptModel> fieldDescripts;
    /**
     * Replaced on every refreshView run and read back in that task's onPostExecute.
     */
    CustomizeDynamicDetailEntity entity;
    private String flowid;
    /**
     * Passed to the next-node screen as its entity name argument.
     */
    private String name;
    /**
     * Sent as the SalesStageIds entry when the case is created.
     */
    private String stageids;
    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_RELENTITY_ID = "relEntityId";
    public static final String TAG_RECID = "recId";
    public static final String TAG_RECTYPE = "recType";
    public static final String TAG_RELRECID = "relRecId";
    public static final String TAG_TITLE = "title";
    public static final String TAG_FLOWID = "flowid";
    public static final String TAG_NAME = "name";
    public static final String TAG_STAGEIDS = "stageids";

    @BindView(R.id.customize_forminfo_container)
    FormFieldContainer formFieldContainer;
    @BindView(R.id.scrollview)
    ScrollView scrollview;

    public static void startEntityWorkflowCustomizeInfoActivity(Context context, String recId, String relRecId, String entityId, String relEntityId, String recType,
                                                                String title, String flowid, String name, String stageids) {
        Intent intent = new Intent(context, EntityWorkflowCustomizeInfoActivity.class);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entityId = getIntent().getStringExtra(TAG_ENTITY_ID);
        relEntityId = getIntent().getStringExtra(TAG_RELENTITY_ID);
        recId = getIntent().getStringExtra(TAG_RECID);
        relRecId = getIntent().getStringExtra(TAG_RELRECID);
        recType = getIntent().getStringExtra(TAG_RECTYPE);
        title = getIntent().getStringExtra(TAG_TITLE);
        flowid = getIntent().getStringExtra(TAG_FLOWID);
        name = getIntent().getStringExtra(TAG_NAME);
        stageids = getIntent().getStringExtra(TAG_STAGEIDS);

        initView();
        refreshFieldLayout();

        // Unregistered in onDestroy, so broadcast-driven refreshes happen only while this screen
        // exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_INFO);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver != null)
            unregisterReceiver(receiver);
        // A descriptor load that is still running is cancelled, so its onPostExecute does not
        // touch the destroyed view.
        if (loadDBTask != null && loadDBTask.getStatus() == AsyncTask.Status.RUNNING)
            loadDBTask.cancel(true);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Exceptions raised during the refresh are printed and swallowed, so a failed refresh
            // does not escape onReceive.
            try{
                if (intent.getAction().equals(BroadcastConstants.REFRESH_CUSTOMIZE_INFO)){
                    refreshView();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private void initView() {
        setContentView(R.layout.activity_customize_forminfo);
        ButterKnife.bind(this);
        getDefaultNavigation().setTitle(title);
        // The button is set up at once, before any fields have loaded.
        getDefaultNavigation().setRightButton(getString(R.string.common_nextapprove), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected boolean submit() {
        // Returns true once the request task starts, and false when the base class's submit
        // refuses.
        if (super.submit()) {
            new SimpleDialogTask(this) {
                @Override
                public Object onAsync() {
                    Map<String, Object> map = new HashMap<>();
                    // stageids is sent as received, which is null when no extra was given.
                    map.put("SalesStageIds", stageids);
                    return WorkflowService.workflowAddCase(flowid, entityId, recId, relEntityId, relRecId,map);
                }

                @Override
                public void onResult(Object response) {
                    BaseResponseEntity baseResponseEntity = new WorkflowAddCaseEntity();
                    baseResponseEntity.handleResponse((String) response, new BaseResponseEntity.OnResponseListener<WorkflowAddCaseEntity>() {
                        @Override
                        public void onError(int error_code, String error_msg) {
                            onToastErrorMsg(error_msg);
                        }

                        @Override
                        public void onSuccess(String error_code, WorkflowAddCaseEntity data) {
                            // data.data holds the new case id. The next-node screen gets it along
                            // with name as the entity name and recType as the type id.
                            String caseid = data.data;
                            EntityWorkflowNextNodeActivity.startWorkflowNextNodeActivity(EntityWorkflowCustomizeInfoActivity.this, caseid, name, entityId, recType);
                            EntityWorkflowCustomizeInfoActivity.this.finish();
                        }

                        @Override
                        public void onTimeout() {
                            onToastErrorMsg(getString(R.string.alert_requesttimeout));
                        }
                    });
                }
            }.startTask(getString(R.string.alert_pleasewait));
            return true;
        }
        return false;
    }

    private void refreshFieldLayout() {
        // A call made while the previous load is still running is dropped rather than queued.
        if (loadDBTask != null && loadDBTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        loadDBTask = new SimpleTask() {
            @Override
            protected Object doInBackground(String... strings) {
                fieldDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, recType, 2);
                return "";
            }

            @Override
            protected void onPostExecute(Object o) {
                // A null descriptor list leaves the form empty and skips fetching the values.
                if (fieldDescripts != null) {
                    formFieldContainer.addLabel(EntityWorkflowCustomizeInfoActivity.this, fieldDescripts, FormFieldLabelContainer.Mode.INFO);
                    // Chained here so that values are requested only after addLabel has built the
                    // fields.
                    refreshView();
                }
            }
        };
        loadDBTask.startTask();
    }

    private void refreshView() {
        // A broadcast or call that arrives while a fetch is running is dropped, not queued.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        loadDataTask = new SimpleTask() {
            @Override
            protected Object doInBackground(String... objects) {
                entity = new CustomizeDynamicDetailEntity();
                return entity.request(entityId, recId);
            }

            @Override
            protected void onPostExecute(Object response) {
                // Any response other than TAG_SUCCESS is ignored without a message.
                if (((String) response).equals(BaseResponseEntity.TAG_SUCCESS)) {
                    // A success response without a bean is reported with the no-permission toast.
                    if (entity.dynamicEntityBean != null) {
                        // clearValue runs before each new bean map is applied.
                        formFieldContainer.clearValue();
                        formFieldContainer.setFieldValue(entity.dynamicEntityBean.getBeanMap());
                        scrollview.smoothScrollTo(0, 20);
                    } else {
                        onToastErrorMsg(getString(R.string.alert_nopermissionseedetail));
                    }
                }
            }
        };
        loadDataTask.startTask();
    }
}
