/*
 * Shows the schedules or tasks still awaiting the user's confirmation, with an int intent extra
 * choosing which, and lets the user accept or refuse each one. Pull-to-refresh runs one of two
 * background loaders. Both loaders share the refreshTask field, so only one load runs at a time.
 * Each loader fills the adapter on success or shows the error text, then ends the refresh
 * animation. Accepting or refusing goes through ScheduleEvents, and on success the activity
 * notifies CustomizeObserver and reloads the list. Both task fields are cancelled in onDestroy.
 */
package net.quarora.crm.ui.schedule;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.entity.schedule.ScheduleListEntity;
import net.quarora.crm.data.entity.schedule.ScheduleUnConfirmListEntity;
import net.quarora.crm.data.model.schedule.ScheduleListModel;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.schedule.ScheduleUnconfirmListAdapter;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * 未确认的日程任务
 */
public class ScheduleUnconfirmListActivity extends BasicSherlockActivity{

    /**
     * Intent extra key for the int that picks the list: 1 gives schedules and 2 gives tasks, and
     * onCreate falls back to 1 when the extra is absent.
     */
    public final static String TAG_AFFAIRTYPE ="tag_affairtype";

    @BindView(R.id.unconfirmlist)
    XRecyclerView unconfirmListView;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptylayout;

    /**
     * Kept across refreshes: the schedule loader's onPreExecute creates it once and reuses it, and
     * onResult reads back its data field after request has run.
     */
    private ScheduleUnConfirmListEntity unConfirmListEntity;
    private ScheduleUnconfirmListAdapter adapter;
    /**
     * refreshSchedule and refreshTask both store their loader in refreshTask, so a load that is
     * still running blocks the other kind too.
     */
    private SimpleDialogTask refreshTask ,updateStatusTask;

    /**
     * Copied from the intent in onCreate and read by the title switch, the refresh switch and both
     * status updates.
     */
    private int affairtype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduleunconfirmlist);
        ButterKnife.bind(this);

        affairtype = getIntent().getIntExtra(TAG_AFFAIRTYPE ,1);
        // Any value other than 1 or 2 sets no title here.
        switch (affairtype){
            case 1:
                getDefaultNavigation().setTitle("待确认日程");
                break;
            case 2:
                getDefaultNavigation().setTitle("待确认任务");
                break;
        }

        initView();
    }


    /**
     * Sets up the vertical list, the empty view and the adapter, then wires refresh and the accept
     * and refuse callbacks, and calls refresh only once those listeners are in place.
     */
    private void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(OrientationHelper.VERTICAL);
        unconfirmListView.setLayoutManager(manager);
        unconfirmListView.setEmptyView(emptylayout);
        adapter = new ScheduleUnconfirmListAdapter(this, R.layout.item_scheduleunconfirmlist, new ArrayList<ScheduleListModel>());
        unconfirmListView.setAdapter(adapter);
        unconfirmListView.setPullRefreshEnabled(true);
        // Load-more is switched off, so only pull-to-refresh reloads the list.
        unconfirmListView.setLoadingMoreEnabled(false);
        unconfirmListView.addItemDecoration(new XRecyclerView.DivItemDecoration(ScheduleUnconfirmListActivity.this,2,false,false));
        unconfirmListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Chooses the loader by affairtype: 1 loads schedules through
                // ScheduleUnConfirmListEntity and 2 loads tasks through ScheduleListEntity, while
                // any other value starts no load.
                switch (affairtype){
                    case 1:
                        refreshSchedule();
                        break;
                    case 2:
                        refreshTask();
                        break;
                }
            }

            @Override
            public void onLoadMore() {

            }
        });

        adapter.setUnconfirmItemClickListener(new ScheduleUnconfirmListAdapter.OnUnConfirmItemClickListener() {
            @Override
            public void accept(ScheduleListModel item) {
                // Accepts the item by sending status 1 with an empty reason for its recid. On
                // success other lists are notified and this list is reloaded.
                ScheduleEvents.updateUnconfirmStatus(updateStatusTask ,ScheduleUnconfirmListActivity.this ,affairtype ,item.getRecid() ,1 ,"" ,new ScheduleEvents.OnRequstResponseListener() {
                    @Override
                    public void onResponseResult(boolean success, String response) {
                        if (success) {
                            CustomizeObserver.notifyCustomizeList(ScheduleUnconfirmListActivity.this);
                            unconfirmListView.refresh();
                        }
                    }
                });
            }

            @Override
            public void refuse(final ScheduleListModel item) {
                // Refusing first asks for a reason in ScheduleRefuseDialog, and the status update
                // runs only when the dialog calls onRefuse.
                ScheduleRefuseDialog dialog = new ScheduleRefuseDialog();
                dialog.show(getFragmentManager() ,"ScheduleRefuseDialog");
                dialog.setRefuseDialogClickListener(new ScheduleRefuseDialog.OnRefuseDialogClickListener() {
                    @Override
                    public void onRefuse(String reason) {
                        // Sends status 0 with the typed reason, then on success notifies and
                        // reloads the same way accept does.
                        ScheduleEvents.updateUnconfirmStatus(updateStatusTask ,ScheduleUnconfirmListActivity.this ,affairtype ,item.getRecid() ,0 ,reason ,new ScheduleEvents.OnRequstResponseListener() {
                            @Override
                            public void onResponseResult(boolean success, String response) {
                                if (success) {
                                    CustomizeObserver.notifyCustomizeList(ScheduleUnconfirmListActivity.this);
                                    unconfirmListView.refresh();
                                }
                            }
                        });
                    }
                });
            }
        });

        unconfirmListView.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because the two loaders share refreshTask, this single field covers whichever load,
        // schedule or task, was started last.
        cancelTask(refreshTask ,updateStatusTask);
    }

    /**
     * Loads unconfirmed schedules. A call made while refreshTask is RUNNING returns at once, so
     * repeated pulls don't stack requests, and a finished task is simply replaced.
     */
    private void refreshSchedule(){
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING){
            return ;
        }

        refreshTask = new SimpleDialogTask(this) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (unConfirmListEntity == null){
                    unConfirmListEntity = new ScheduleUnConfirmListEntity();
                }
            }

            @Override
            public Object onAsync() {
                // onResult compares the text of this return value with TAG_SUCCESS, then reads the
                // rows from unConfirmListEntity.data.
                return unConfirmListEntity.request(affairtype);
            }

            @Override
            public void onResult(Object result) {
                String response = result.toString();
                if (response.equals(BaseResponseEntity.TAG_SUCCESS)){
                    // Success with null data empties the adapter rather than leaving the old rows
                    // on screen.
                    if (unConfirmListEntity.data != null){
                        adapter.refreshList(unConfirmListEntity.data);
                    }else{
                        adapter.clearList();
                    }
                }else{
                    onToastErrorMsg(response);
                }
                // Runs on success and on failure alike, so the pull header always stops, stamped
                // with the formatted service time.
                unconfirmListView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
            }
        };
        refreshTask.startTask();
    }

    /**
     * Loads unconfirmed tasks with the same running-task guard as refreshSchedule. Unlike
     * refreshSchedule, it makes a fresh ScheduleListEntity for each load.
     */
    private void refreshTask(){
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING){
            return ;
        }

        refreshTask = new SimpleDialogTask(this) {
            ScheduleListEntity entity = new ScheduleListEntity();
            @Override
            public Object onAsync() {
                HashMap<String ,String> conditionMap = new HashMap<>();
                HashMap<String ,String> scopes = new HashMap<>();
                // Every argument is constant, so each task load sends the same request, and
                // onResult reads the rows back from entity.data.
                return entity.request(EntityDALEx.Entity_Task ,"1f9d6d72-e877-11e8-b789-000c29832f0a" ,1 ,scopes ,"" ,0 ,conditionMap ,Integer.MAX_VALUE ,1);
            }

            @Override
            public void onResult(Object result) {
                String response = result.toString();
                if (response.equals(BaseResponseEntity.TAG_SUCCESS)){
                    if (entity.data != null && entity.data.getPagedata() != null){
                        for (ScheduleListModel model : entity.data.getPagedata()){
                            // Each task row is marked with datatype 1 before it reaches the
                            // adapter, while schedule rows from refreshSchedule go to the adapter
                            // unchanged.
                            model.setDatatype(1);
                        }
                        adapter.refreshList(entity.data.getPagedata());
                    }else{
                        adapter.clearList();
                    }
                }else{
                    onToastErrorMsg(response);
                }
                unconfirmListView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
            }
        };
        refreshTask.startTask();
    }
}
