/*
 * Shows the approval opinions of one workflow case, whose id comes from the launching intent. On
 * create it sets up a list with refresh and paging turned off, backed by
 * EntityWorkflowStatusListAdapter, and starts one request. The reply is parsed, merged by
 * transData into one row per approver record, and passed to the adapter. Errors and timeouts only
 * show a toast.
 */
package net.quarora.crm.ui.workflow;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.workflow.WorkflowCaseItemListEntity;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;

/**
 * 类描述：审核流程
 */
public class EntityWorkflowStatusProgressActivity extends BasicSherlockActivity {

    /**
     * Intent extra key that callers use to pass the case id.
     */
    public final static String Tag_CaseId = "caseid";
    /**
     * Backing list handed to the adapter when it is constructed.
     */
    private List<WorkflowCaseItemListEntity.DataModel.Result> data = new ArrayList<>();
    @BindView(R.id.workflow_progress)
    CustomizeXRecyclerView listView;
    private EntityWorkflowStatusListAdapter adapter;
    private SimpleTask task;
    private String caseid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDefaultNavigation().setTitle("审批意见查看");
        setContentView(R.layout.activity_workflow_statusprogress);
        ButterKnife.bind(this);
        // getStringExtra returns null when the extra is absent, and caseid is passed to the
        // request unchecked.
        caseid = getIntent().getStringExtra(Tag_CaseId);
        adapter = new EntityWorkflowStatusListAdapter(this, data);
        // Pull-to-refresh and load-more are both off, so the only load is the one started below.
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(false);
        listView.setAdapter(adapter);
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * doInBackground fetches the raw JSON, and onPostExecute parses it and updates the list.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadData() {
        // Returns early while the previous task is still running, so repeated calls never start a
        // second concurrent load.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
            return;
        task = new SimpleTask() {
            // The entity is created in doInBackground and reused in onPostExecute to parse the
            // reply, so it relies on that order.
            WorkflowCaseItemListEntity entity;

            @Override
            protected Object doInBackground(String... params) {
                entity = new WorkflowCaseItemListEntity();
                return entity.requestJson(caseid);
            }

            @Override
            protected void onPostExecute(Object o) {
                String resJson = (String) o;
                entity.handleResponse(resJson, new BaseResponseEntity.OnResponseListener<WorkflowCaseItemListEntity>() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        onToastErrorMsg("获取审批状态失败");
                    }

                    @Override
                    public void onSuccess(String result, WorkflowCaseItemListEntity workflowStatusEntity) {
                        // Passes the merged rows to the adapter.
                        adapter.refreshList(transData(workflowStatusEntity));
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg("获取审批状态超时");
                    }
                });
            }
        };
        task.startTask();

    }

    /**
     * Joins node rows with per-approver records. For each node row, every record with the same
     * node id and case item id becomes a new row that keeps the node fields and takes the user,
     * icon, comment, files, status and time from the record. A node row with no match is kept
     * unchanged. Example: node N with two matching records yields two rows with N's item code,
     * shown under one header.
     */
    private List<WorkflowCaseItemListEntity.DataModel.Result> transData( WorkflowCaseItemListEntity workflowStatusEntity) {
        List<WorkflowCaseItemListEntity.DataModel.Result> result=workflowStatusEntity.data.getResult();
        List<WorkflowCaseItemListEntity.DataModel.ResultExt> result_ext=workflowStatusEntity.data.getResult_ext();
        List<WorkflowCaseItemListEntity.DataModel.Result> tmp_result=new ArrayList<>();
        List<WorkflowCaseItemListEntity.DataModel.Result> final_result=new ArrayList<>();
        for (WorkflowCaseItemListEntity.DataModel.Result result_data : result) {
            // tmp_result is reused for each node row, so it is emptied first; addAll copies the
            // references, so clearing it leaves final_result intact.
            tmp_result.clear();
            for (WorkflowCaseItemListEntity.DataModel.ResultExt result_ext_data : result_ext) {
                // equals is called on the node row's ids, so these must be non-null; a record with
                // a null id simply fails to match.
                if (result_data.getNodeid().equals(result_ext_data.getNodeid()) && result_data.getCaseitemid().equals(result_ext_data.getCaseitemid())) {
                    WorkflowCaseItemListEntity.DataModel.Result result_new=new WorkflowCaseItemListEntity.DataModel.Result();
                    result_new.setAuditnum(result_data.getAuditnum());
                    result_new.setNodeid(result_data.nodeid);
                    result_new.setAuditsucc(result_data.getAuditsucc());
                    result_new.setCaseitemid(result_data.getCaseitemid());
                    result_new.setChoicestatus(result_data.getChoicestatus());
                    result_new.setHandleuser(result_data.getHandleuser());
                    result_new.setItemcode(result_data.getItemcode());
                    result_new.setNodename(result_data.getNodename());
                    result_new.setNodenum(result_data.getNodenum());
                    result_new.setNodetype(result_data.getNodetype());
                    result_new.setTipsmsg(result_data.getTipsmsg());
                    result_new.setUsericon(result_ext_data.getUsericon());
                    result_new.setSuggest(result_ext_data.getComment());
                    result_new.setUsername(result_ext_data.getUsername());
                    result_new.setFilejson(result_ext_data.getFilejson());
                    result_new.setCasestatus(result_ext_data.getFlowstatus());
                    // The record's creation time becomes the row's update time, which the adapter
                    // displays as the row's time.
                    result_new.setRecupdated(result_ext_data.getReccreated());
                    tmp_result.add(result_new);
                }
            }
            if(!tmp_result.isEmpty()){
                final_result.addAll(tmp_result);
            }else{
                // A node with no approver records still appears as one row, with empty user
                // fields.
                final_result.add(result_data);
            }
         }
        return final_result;
    }
}
