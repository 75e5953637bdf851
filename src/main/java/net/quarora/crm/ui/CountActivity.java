/*
 * Shows report entries from the server in a two-column grid that the user can pull to refresh.
 * onCreate binds the views, and initView configures the list and starts the first load.
 * refreshData runs at most one background task at a time. When a task finishes, it refills the
 * shared reportList in place and tells the adapter. A task that is still running when the activity
 * is destroyed is cancelled.
 */
package net.quarora.crm.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.xrecyclerview.ArrowRefreshHeader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.report.ReportListEntity;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.adapter.ReportAdapter;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class CountActivity extends BasicSherlockActivity {
    /**
     * Number of grid columns. The padding step in onSuccess fills out rows of two.
     */
    public static final int COLUMN = 2;

    @BindView(R.id.listview)
    XRecyclerView listview;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptyLayout;
    private SimpleTask dataTask;
    private ReportAdapter adapter;
    /**
     * The adapter gets this same instance. refreshData only clears and refills it and then calls
     * notifyDataSetChanged, and never reassigns the field.
     */
    private List<ReportListEntity.ReportModel> reportList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count);
        ButterKnife.bind(this);
        getDefaultNavigation().setTitle(getString(R.string.crm_statistical));
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a task that is still running is cancelled. A cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so it does not touch the views of a destroyed activity.
        if (dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
            dataTask.cancel(true);
        }
    }

    private void initView() {
        listview.setLayoutManager(new GridLayoutManager(this, COLUMN));
        listview.setRefreshProgressStyle(22);
        listview.addItemDecoration(new XRecyclerView.DivItemDecoration(CountActivity.this, 3, false));// 设置分割线
        listview.setRefreshHeaderStyle(ArrowRefreshHeader.White_Style);
        listview.setPullRefreshEnabled(true);
        listview.setLoadingListener(loadingListener);
        listview.setFootViewText(getString(R.string.alert_loaddatanow), "没有更多报表");
        listview.setEmptyView(emptyLayout);
        // The adapter is built on the still-empty list, and the first request fills it.
        adapter = new ReportAdapter(this, reportList);
        listview.setAdapter(adapter);
        // Loads data as soon as the screen opens, without waiting for a pull gesture.
        refreshData();
    }

    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {

            refreshData();
        }

        @Override
        public void onLoadMore() {

        }
    };

    /**
     * Returns at once while a request is running, so a second pull does not start a parallel
     * request. The running task still ends the refresh header when it completes.
     */
    private void refreshData() {
        if (dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        dataTask = new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                // Runs off the UI thread and returns the raw response, which onPostExecute treats
                // as a String.
                return new ReportListEntity().request();
            }

            @Override
            protected void onPostExecute(Object o) {
                String resp = (String) o;
                ReportListEntity entity = new ReportListEntity();
                entity.handleResponse(resp, new BaseResponseEntity.OnResponseListener<ReportListEntity>() {
                    @Override
                    public void onError(int errCode, String error) {
                        onToastErrorMsg(error);

                    }

                    @Override
                    public void onSuccess(String resp, ReportListEntity entity) {

                        // Each successful load replaces the list instead of adding to it.
                        reportList.clear();
                        reportList.addAll(entity.data);
                        // With 5 reports the list gets 6 items. The last one is a placeholder with
                        // an empty report id and the icon value "donotshowicon", so the third row
                        // has two cells. With 4 reports nothing is added.
                        if (entity.data.size() % 2 == 1) {//奇数项时补一个空项，填满两列
                            ReportListEntity.ReportModel reportModel = new ReportListEntity().new ReportModel();
                            reportModel.setReportid("");
                            reportModel.setIcon("donotshowicon");
                            reportList.add(reportModel);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg(getString(R.string.alert_linktimeout));
                    }
                });
                // Placed outside the listener, so this path ends the pull header whichever of the
                // three callbacks fires. The server time from the app context is formatted for the
                // header.
                listview.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
            }
        };
        dataTask.startTask();
    }


}
