/*
 * Shows notices as a paged, searchable list with pull-to-refresh and load-more. Refresh and
 * load-more share one task field and one pageindex. While a request runs, new ones are ignored
 * rather than queued; a refresh restarts from page 1, and each full page of 20 advances the index
 * for the next load-more. Notice broadcasts, the search button and the empty view all trigger the
 * list's refresh.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.xrecyclerview.ArrowRefreshHeader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.notice.NoticeListEntity;
import net.quarora.crm.data.model.NoticeListModel;
import net.quarora.crm.data.service.NoticeService;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.adapter.notice.NoticeListAdapter;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.receiver.BroadcastConstants;

public class NoticeListActivity extends BasicSherlockActivity {

    @BindView(R.id.listview_notice)
    XRecyclerView listview_notice;
    @BindView(R.id.searchview)
    SearchView searchview;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptyview;

    private NoticeListAdapter adapter;
    private List<NoticeListModel> list_data = new ArrayList<>();

    /**
     * Page to request next; a refresh resets it to 1, and it advances only after a full page
     * arrives.
     */
    private int pageindex = 1;

    /**
     * The one task used by both refresh and load-more, so the two never run at the same time.
     */
    private SimpleTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        ButterKnife.bind(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.REFRESH_NOTICE);
        filter.addAction(BroadcastConstants.REFRESH_NOTICE_INFO);
        registerReceiver(receiver, filter);

        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver != null){
            unregisterReceiver(receiver);
        }
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
            task.cancel(true);
        }
    }


    private void initView(){
        getDefaultNavigation().setTitle(getString(R.string.office_notice));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listview_notice.setLayoutManager(layoutManager);
        listview_notice.setEmptyView(emptyview);
        listview_notice.setRefreshHeaderStyle(ArrowRefreshHeader.White_Style);
        listview_notice.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
            @Override
            public void onLoadMore() {
                loadMoreList();
            }
        });
        adapter = new NoticeListAdapter(this,list_data);
        listview_notice.setAdapter(adapter);

        // Loads the first page as soon as the views are set up.
        refreshList();

        // Search text is limited to 20 characters.
        searchview.setMaxLength(20);
        searchview.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the list's own refresh rather than calling refreshList directly.
                listview_notice.refresh();
            }
        });
        emptyview.setOnEmptyListener(new ListViewEmptyLayout.OnEmptyListener() {
            @Override
            public void onEmptyClick() {
                listview_notice.refresh();
            }
        });

    }


    private void refreshList(){
        // A running task makes this call do nothing rather than cancelling that task, so a
        // load-more in progress finishes first.
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
            return ;
        }
        task = new SimpleTask(){
            String title;
            @Override
            protected void onPreExecute() {
                // The search text is read here on the UI thread and kept in the task, so
                // doInBackground does not touch the view; resetting pageindex here means page 1 is
                // requested.
                title = searchview.getEditText().getText().toString();
                pageindex = 1;
            }

            @Override
            protected Object doInBackground(String... params) {
                return NoticeService.getNoticeList(title,pageindex);
            }

            @Override
            protected void onPostExecute(Object result) {
                String response =(String) result;
                // The refresh header is stopped before parsing, using a time derived from the
                // app's service time.
                listview_notice.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                handleResult(response,true);
            }
        };
        task.startTask();
    }

    private void loadMoreList(){
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
            return ;
        }
        task = new SimpleTask(){
            String title;
            @Override
            protected void onPreExecute() {
                // Unlike a refresh, pageindex keeps the value it was advanced to after the last
                // full page.
                title = searchview.getEditText().getText().toString();
            }

            @Override
            protected Object doInBackground(String... params) {
                return NoticeService.getNoticeList(title,pageindex);
            }

            @Override
            protected void onPostExecute(Object result) {
                String response =(String) result;
                listview_notice.loadMoreComplete();
                handleResult(response,false);
            }
        };
        task.startTask();
    }


    private void handleResult(String response, final boolean isRefresh) {
        new NoticeListEntity().handleResponse(response, new BaseResponseEntity.OnResponseListener<NoticeListEntity>() {
            @Override
            public void onError(int errorCode, String msg) {
                // On error or timeout a refresh empties the list, while a failed load-more keeps
                // the rows already shown; pageindex is unchanged either way.
                onToastErrorMsg("获取列表失败");
                if (isRefresh) {
                    adapter.clearList();
                }
            }

            @Override
            public void onSuccess(String msg, NoticeListEntity entity) {
                // Missing data turns load-more off and leaves the list as it is.
                if (entity.data == null || entity.data.pagedata == null ) {
                    listview_notice.setLoadingMoreEnabled(false);
                } else {
                    if (isRefresh) {
                        adapter.refreshList(entity.data.pagedata);
                        // A refresh turns load-more back on, since an earlier short page may have
                        // turned it off.
                        listview_notice.setLoadingMoreEnabled(true);
                    } else {
                        adapter.addList(entity.data.pagedata);
                    }
                    // A page with fewer than 20 items counts as the last one, while a full page
                    // moves pageindex on. Example: a refresh returns 20 rows and pageindex becomes
                    // 2; load-more fetches page 2, gets 7 rows and turns load-more off, leaving
                    // pageindex at 2.
                    if(entity.data.pagedata.size()<20){
                        listview_notice.setLoadingMoreEnabled(false);
                    }else{
                        pageindex++;
                    }
                }

            }

            @Override
            public void onTimeout() {
                onToastErrorMsg(getString(R.string.alert_requesttimeout));
                if (isRefresh) {
                    adapter.clearList();
                }
            }
        });
    }


    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Either notice broadcast reloads from page 1 with the current search text.
            if (action.equals(BroadcastConstants.REFRESH_NOTICE) || action.equals(BroadcastConstants.REFRESH_NOTICE_INFO)) {
                listview_notice.refresh();
            }
        }
    };

}
