/*
 * Shows the team message list: it first fetches messages sent while the app was away, then marks
 * stored messages as read and fills the list. The list and its paging come from one message
 * service, and the adapter is redrawn after each change the service makes. Scrolling to the top of
 * the list loads an older batch until a load reports no earlier data. The service's data is
 * cleared when the screen closes.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.navigation.NavigationText;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CRMTeamMessageStatusDALEx;
import net.quarora.crm.data.entity.crmteam.CRMTeamOffLineEntity;
import net.quarora.crm.data.service.CRMTeamMessageService;
import net.quarora.crm.receiver.CRMTeamObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.adapter.CRMTeamListAdapter;
import net.quarora.crm.widget.ScrollRefreshListView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.widget.listview.basic.BasicListView;

public class CRMTeamMessageActivity extends BasicSherlockActivity {

    public static final String MSG_TYPE = "msg_type";
    public static final String MSG_TITLE = "msg_title";
    private CRMTeamListAdapter adapter;

    private CRMTeamMessageService dataService;
    View messageButtonLoadmore;
    @BindView(R.id.message_listview)
    BasicListView messageListview;
    @BindView(R.id.message_empty)
    ListViewEmptyLayout emptyLayout;
    /**
     * Fires when the list is scrolled to its head and loads the next older batch; loadMore removes
     * this listener once a load returns zero.
     */
    ScrollRefreshListView.OnScrollHeadListener onScrollHeadListener = new ScrollRefreshListView.OnScrollHeadListener() {
        @Override
        public void onScrollHead() {
            loadMore();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataService = CRMTeamMessageService.getInstance();
        setNavigation(new NavigationText(this).setTitle("U客团队"));
        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);
        emptyLayout.setSearchEmpty(getString(R.string.common_nodata));
        // The adapter is built over the service's list, and later loads reach the screen only
        // through notifyDataSetChanged.
        adapter = new CRMTeamListAdapter(this, dataService.getList());
        messageListview.setAdapter(adapter);
        messageListview.setOnScrollHeadListener(onScrollHeadListener);
        // The team's messages sent while the app was away are fetched and stored as unread first.
        new SimpleDialogTask(this) {
            @Override
            public Object onAsync() {
                return new CRMTeamOffLineEntity().request();
            }

            @Override
            public void onResult(Object o) {
                // Runs whatever the offline request returned, so the stored list is shown even
                // when that fetch failed.
                init();
            }
        }.startTask(getString(R.string.alert_loaddatanow));
    }

    private void init() {
        // The count returned here positions the list below, so it must be taken before messages
        // are marked read.
        int count = dataService.syncUnreadList();
        CRMTeamMessageStatusDALEx.get().updateReadStatus();//更新消息为已读
        CRMTeamObserver.notifyUnread(this);// 通知未读数变化
        if (!dataService.isDataListEmpty()) {
            adapter.notifyDataSetChanged();
            // The count is raised before use, so a count of 3 selects row 4.
            messageListview.setSelection(++count);
        } else {
            loadMore();
        }
    }

    /**
     * Returns false and shows the empty layout when the service still has no data; otherwise
     * redraws, selects row oldsize + 1 (oldsize 20 selects row 21), and returns true.
     */
    private boolean loadMore() {
        int oldsize = dataService.loadMore();
        if (dataService.isDataListEmpty()) {
            messageListview.setEmptyView(emptyLayout);
            return false;
        } else {
            adapter.notifyDataSetChanged();
            messageListview.setSelection(oldsize + 1);
            // 没有更多数据时不再监听滚动到顶部
            if (oldsize == 0) {
                messageListview.setOnScrollHeadListener(null);
            }
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service comes from getInstance rather than being created here, so its data is
        // cleared when the screen goes away.
        dataService.clearData();
    }
}
