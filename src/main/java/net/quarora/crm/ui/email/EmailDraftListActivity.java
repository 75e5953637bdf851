/*
 * Shows the saved email drafts in a paged list that loads more pages on scroll. Each load runs a
 * SimpleTask that reads the list view's current page index in onPreExecute, queries that page in
 * the background, and passes the rows to handleResult, which fills the adapter and decides whether
 * another page may exist. refreshList starts again from the reset page index and replaces the
 * list, while loadMoreList appends the next page. The list is rebuilt on start, on a tap of the
 * empty view, and whenever the draft-list refresh broadcast arrives; the tasks and the receiver
 * are released in onDestroy.
 */
package net.quarora.crm.ui.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.EmailDraftDALEx;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.email.EmailDraftListAdapter;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.receiver.BroadcastConstants;

public class EmailDraftListActivity extends BasicSherlockActivity {

    /**
     * Needs only a Context, and no extras are passed to the new screen.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, EmailDraftListActivity.class));
    }

    @BindView(R.id.listview)
    CustomizeXRecyclerView emailListView;
    @BindView(R.id.empty_view)
    ListViewEmptyLayout emptyView;

    private EmailDraftListAdapter emailAdapter;
    private SimpleTask loadDataTask;
    private SimpleTask refreshDataTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_draft_list);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any in-flight page queries, then unregisters the receiver; nulling the field
        // keeps a later call from unregistering it a second time.
        cancelTask(loadDataTask, refreshDataTask);
        if (receiver != null) {
            this.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void initView() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstants.REFRESH_EMAIL_DRAFT_LIST);
        // The receiver field is already set by its field initializer at this point, and this
        // registration is paired with the unregister in onDestroy.
        this.registerReceiver(receiver, intentFilter);

        getDefaultNavigation().setTitle("草稿箱");

        emptyView.setOnEmptyListener(new ListViewEmptyLayout.OnEmptyListener() {
            @Override
            public void onEmptyClick() {
                refreshList();
            }
        });

        emailListView.setEmptyView(emptyView);
        // Pull-to-refresh is off, so the empty onRefresh below goes unused; fresh data comes only
        // through refreshList.
        emailListView.setPullRefreshEnabled(false);
        emailListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadMoreList();
            }
        });

        List<EmailDraftDALEx> customerList = new ArrayList<>();
        emailAdapter = new EmailDraftListAdapter(EmailDraftListActivity.this, customerList);
        emailListView.setAdapter(emailAdapter);

        refreshList();
    }

    private void refreshList() {
        // A refresh that is already running is left alone, so repeated broadcasts or taps do not
        // start overlapping refreshes.
        if (checkTaskIsRunning(refreshDataTask)) return;
        // Any pending load-more is dropped and its footer state ended, so a stale page cannot be
        // appended after the list is replaced.
        cancelTask(loadDataTask);
        emailListView.loadMoreComplete();

        emailListView.resetPageIndex();
        // Load-more stays off until handleResult sees a full first page, and an empty refresh
        // leaves it off.
        emailListView.setLoadingMoreEnabled(false);
        //开启刷新任务
        refreshDataTask = new SimpleTask() {
            int pageIndex = 1;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pageIndex = emailListView.getPageIndex();
            }

            @Override
            protected List<EmailDraftDALEx> doInBackground(String... objects) {
                // The query is given the list view's page index minus one.
                return EmailDraftDALEx.get().queryListByPage(pageIndex - 1);
            }

            @Override
            protected void onPostExecute(Object result) {
                List<EmailDraftDALEx> ret = (List<EmailDraftDALEx>) result;
                if (ret == null || ret.size() == 0) {
                    // With no drafts the adapter is emptied, so the list view can show its empty
                    // view.
                    emailAdapter.clearList();
                } else {
                    handleResult(true, ret);
                }

            }
        };
        refreshDataTask.startTask();
    }

    private void loadMoreList() {
        if (checkTaskIsRunning(loadDataTask)) return;
        loadDataTask = new SimpleTask() {
            int pageIndex = 1;

            @Override
            protected void onPreExecute() {
                pageIndex = emailListView.getPageIndex();
            }

            @Override
            protected List<EmailDraftDALEx> doInBackground(String... objects) {
                return EmailDraftDALEx.get().queryListByPage(pageIndex - 1);
            }

            @Override
            protected void onPostExecute(Object result) {
                // The footer loading state is ended before the result is checked, so it stops even
                // when no rows come back.
                emailListView.loadMoreComplete();
                List<EmailDraftDALEx> ret = (List<EmailDraftDALEx>) result;
                if (ret == null || ret.size() == 0) {
                    // no more drafts to append
                } else {
                    handleResult(false, ret);
                }
            }
        };
        loadDataTask.startTask();
    }

    private void handleResult(boolean isRefresh, List<EmailDraftDALEx> ret) {
        if (ret == null) return;
        if (isRefresh) {
            emailAdapter.refreshList(ret);
            emailListView.setLoadingMoreEnabled(true);
        } else {
            emailAdapter.addList(ret);
        }

        // Fewer than 20 rows is taken as the last page. For example, a refresh returning 20 drafts
        // advances the page index and keeps load-more on; a following load of 7 appends them and
        // turns load-more off.
        if (ret.size() < 20) emailListView.setLoadingMoreEnabled(false);
        else {
            emailListView.addPageIndex();
            emailListView.setLoadingMoreEnabled(true);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the draft-list refresh action is acted on, and it is also the only action in
            // the registered filter.
            if (intent.getAction().equals(BroadcastConstants.REFRESH_EMAIL_DRAFT_LIST)) {
                refreshList();
            }
        }
    };

}
