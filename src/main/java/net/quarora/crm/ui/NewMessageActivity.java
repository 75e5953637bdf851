/*
 * Shows a paged, pull-to-refresh list of notification messages for the group id passed in the
 * launching intent, and lets the user select and delete messages. onResume, pull-to-refresh and
 * tab changes all call refreshData, which fetches the first page behind a dialog. loadMoreData
 * fetches the next page from the cursor the list view stores, and handleListResult merges either
 * result into notifyMsgs and the adapter. Only for group 1006 does a four-tab strip choose the
 * message type (tab index plus one), and refreshMsgCount writes per-tab counts into the tab
 * titles. The select button first switches to selection mode; once items are picked it starts the
 * confirm-and-delete flow.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ThreadUtils;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.xrecyclerview.ArrowRefreshHeader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.entity.message.MessageCountEntity;
import net.quarora.crm.data.entity.message.MessageDeleteEntity;
import net.quarora.crm.data.entity.message.MessageListEntity;
import net.quarora.crm.data.model.message.listmodel.NotifyMessageListModel;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.widget.message.NewMessageAdapter;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class NewMessageActivity extends BasicSherlockActivity implements TabLayout.OnTabSelectedListener {
    /**
     * Intent extra keys read in init; a missing group id falls back to 1001 and a missing approval
     * style to -1.
     */
    public static final String CURRENT_APPROVAL_STYLE = "cu_approval_style";
    public static final String MSG_GROUPID = "msg_groupid";
    public static final String MSG_TITLE = "msg_title";

    /**
     * -1 means no tab was requested, so initTab selects the first tab; 1 to 4 pick tabs 0 to 3.
     */
    private int approvalType = -1;
    /**
     * Sent with every list request (through integers) and with the delete request.
     */
    private int groupid = 1001;

    @BindView(R.id.message_listview)
    CustomizeXRecyclerView msgListView;
    @BindView(R.id.message_empty)
    ListViewEmptyLayout emptyLayout;
    @BindView(R.id.id_msg_tab)
    TabLayout msgTab;

    private NewMessageAdapter adapter;

    /**
     * Each task field is checked before a new task starts, so a second request of the same kind is
     * skipped while one is running.
     */
    private SimpleDialogTask delMsgTask;
    private SimpleDialogTask refreshtask;
    private SimpleTask loadMoreTask;

    /**
     * Used to redraw the adapter whenever selection mode is switched on or off.
     */
    private List<NotifyMessageListModel> notifyMsgs = new ArrayList<NotifyMessageListModel>();

    /**
     * Holds the single group id, added once in init, and is passed as the group list to every
     * MessageListEntity request.
     */
    List<Integer> integers = new ArrayList<>();
    /**
     * Replaced by the adapter's selection just before deleteMsgs and joined into a comma-separated
     * string in the delete task.
     */
    private Set<String> msgIds = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newmessage);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no tabs, getSelectedTabPosition returns -1, so the type sent is 0, the same value
        // onRefresh uses for groups without tabs.
        refreshData(msgTab.getSelectedTabPosition() + 1);
        refreshMsgCount();
    }

    private void init() {
        groupid = getIntent().getIntExtra(MSG_GROUPID, 1001);
        approvalType = getIntent().getIntExtra(CURRENT_APPROVAL_STYLE, -1);
        String title = getIntent().getStringExtra(MSG_TITLE);
        getDefaultNavigation().setTitle(title);
        // The button added here runs clickListener and becomes the select/delete button; the one
        // set next is the cancel button, hidden until selection mode starts.
        getDefaultNavigation().addRightButton(getString(R.string.alert_select), clickListener);
        getDefaultNavigation().setRightButton(getString(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes what clickListener set up: it leaves selection mode, clears the picks,
                // redraws the full list and re-enables both gestures.
                if (adapter != null) {
                    getDefaultNavigation().getRightButton2().setButton(getString(R.string.alert_select));
                    getDefaultNavigation().getRightButton().setVisibility(View.GONE);
                    adapter.setDelMode(false);
                    adapter.cleanAllSelected();
                    adapter.refreshList(notifyMsgs);
                    msgListView.setPullRefreshEnabled(true);
                    msgListView.setLoadingMoreEnabled(true);
                }
            }
        });
        getDefaultNavigation().getRightButton().setVisibility(View.GONE);

        integers.add(groupid);

        initTab();
        initView();
    }

    private void initTab() {
        // only group 1006 shows the approval tabs
        if (groupid != 1006) {
            msgTab.setVisibility(View.GONE);
        } else {
            msgTab.setVisibility(View.VISIBLE);
            // Title order fixes the mapping: tab i requests message type i + 1, and count entry i
            // is written into tab i.
            List<String> titles = new ArrayList<>();
            titles.add("待办");
            titles.add("已办");
            titles.add("未阅");
            titles.add("已阅");
            for (String title : titles) {
                msgTab.addTab(msgTab.newTab().setText(title));
            }
            msgTab.addOnTabSelectedListener(this);
            //选择type
            if (approvalType != -1) {
                // Values outside -1 and 1 to 4 select no tab here.
                switch (approvalType) {
                    case 1:
                        msgTab.getTabAt(0).select();
                        break;
                    case 2:
                        msgTab.getTabAt(1).select();
                        break;
                    case 3:
                        msgTab.getTabAt(2).select();
                        break;
                    case 4:
                        msgTab.getTabAt(3).select();
                        break;
                }
            } else {
                // TabLayout already selects the first tab when it is added, so this call reaches
                // the empty onTabReselected; only types 2 to 4 go through onTabSelected and start
                // a refresh.
                msgTab.getTabAt(0).select();
            }
            refreshMsgCount();
        }
    }

    private void refreshMsgCount() {
        // A no-op for every other group, and also before initTab has added the tabs.
        if (groupid == 1006 && msgTab.getTabCount() > 0) {
            final MessageCountEntity countEntity = new MessageCountEntity();
            // The request runs on an IO thread, and onSuccess updates the tab titles on the main
            // thread.
            ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<String>() {

                @Nullable
                @Override
                public String doInBackground() {
                    return countEntity.request();
                }

                @Override
                public void onSuccess(@Nullable String result) {
                    if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                        // Entry i sets the count in tab i's title, so a first entry with count 5
                        // turns the first title into that title followed by "(5)"; entries past
                        // index 3 change nothing.
                        for (int i = 0; i < countEntity.getData().size(); i++) {
                            int count = countEntity.getData().get(i).getCount();
                            if (i == 0)
                                msgTab.getTabAt(i).setText("待办(" + count + ")");
                            if (i == 1)
                                msgTab.getTabAt(i).setText("已办(" + count + ")");
                            if (i == 2)
                                msgTab.getTabAt(i).setText("未阅(" + count + ")");
                            if (i == 3)
                                msgTab.getTabAt(i).setText("已阅(" + count + ")");
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the refresh and load-more tasks are cancelled here.
        cancelTask(refreshtask, loadMoreTask);
    }

    private void initView() {
        msgListView.setRefreshHeaderStyle(ArrowRefreshHeader.White_Style);
        msgListView.setLoadingListener(loadingListener);
        msgListView.setEmptyView(emptyLayout);

        adapter = new NewMessageAdapter(this, notifyMsgs);
        msgListView.setAdapter(adapter);
        msgListView.refresh();
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshData(final int msgtype) {
        // While a refresh is running, a new call is dropped, not queued, even if it asks for a
        // different type.
        if (refreshtask != null && refreshtask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // Load-more stays off during a refresh; handleListResult turns it back on only when the
        // page is full.
        msgListView.setLoadingMoreEnabled(false);

        refreshtask = new SimpleDialogTask(this) {

            MessageListEntity entity = new MessageListEntity();

            @Override
            public Object onAsync() {
                // A version of 0 asks for the newest page; the result's pageminversion becomes the
                // cursor for the next load-more.
                return entity.request(integers, 0L, msgtype);
            }

            public void onResult(Object result) {
                msgListView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                String resultcode = (String) result;
                if (BaseResponseEntity.TAG_SUCCESS.equals(resultcode)) {
                    handleListResult(entity.data.datalist, true);
                    msgListView.setPageminversion(entity.data.pageminversion);
                } else if (!TextUtils.isEmpty(resultcode)) {
                    onToastErrorMsg(resultcode);
                } else {
                    onToast(getString(R.string.alert_getmessagelistfailed));
                }
            }
        };
        refreshtask.startTask(getString(R.string.alert_loaddatanow));
    }

    @SuppressLint("StaticFieldLeak")
    private void loadMoreData() {
        if (loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // Pull-to-refresh stays off while more rows load and is turned back on at the end of
        // onPostExecute in every branch.
        msgListView.setPullRefreshEnabled(false);
        loadMoreTask = new SimpleTask() {
            MessageListEntity entity = new MessageListEntity();
            // The cursor is read once, when the task is built, from the value the last successful
            // request stored.
            long recverion = msgListView.getPageminversion();

            @Override
            protected Object doInBackground(String... params) {
                // The type is read from the selected tab when the request runs, so switching tabs
                // during a load-more changes which type is fetched.
                return entity.request(integers, recverion, msgTab.getSelectedTabPosition() + 1);
            }

            protected void onPostExecute(Object result) {
                msgListView.loadMoreComplete();
                String resultcode = (String) result;
                if (BaseResponseEntity.TAG_SUCCESS.equals(resultcode)) {
                    handleListResult(entity.data.datalist, false);
                    msgListView.setPageminversion(entity.data.pageminversion);
                } else if (!TextUtils.isEmpty(resultcode)) {
                    onToastErrorMsg(resultcode);
                } else {
                    onToast(getString(R.string.alert_loadmoremsglistfailed));
                }
                msgListView.setPullRefreshEnabled(true);
            }
        };
        loadMoreTask.startTask();
    }

    @SuppressLint("StaticFieldLeak")
    private void deleteMsgs() {
        final SweetAlertDialog dialog = new SweetAlertDialog(this, 3);
        dialog.setTitleText(getString(R.string.alert_deleteconfirm));
        dialog.setConfirmText(getString(R.string.common_confirm));
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // The confirm dialog is closed first; a delete that is already running makes this
                // tap do nothing more.
                sweetAlertDialog.cancel();
                if (checkTaskIsRunning(delMsgTask)) {
                    return;
                }
                delMsgTask = new SimpleDialogTask(NewMessageActivity.this) {

                    @Override
                    public Object onAsync() {
                        // Joins the ids with commas, so the set {"a","b"} becomes "a,b" or "b,a",
                        // because HashSet order is not fixed.
                        StringBuffer msgidarry = new StringBuffer();
                        for (String msgid : msgIds) {
                            if (msgidarry.toString().equals("")) {
                                msgidarry.append(msgid);
                            } else {
                                msgidarry.append("," + msgid);
                            }
                        }
                        return new MessageDeleteEntity().request(groupid, msgidarry.toString());
                    }

                    @Override
                    public void onResult(Object result) {
                        String resultcode = (String) result;
                        // A null or empty result does nothing, with no toast and no reset of
                        // selection mode.
                        if (!TextUtils.isEmpty(resultcode)) {
                            if (BaseResponseEntity.TAG_SUCCESS.equals(resultcode)) {
                                // Success resets the same state as the cancel button, then reloads
                                // the list and the tab counts.
                                adapter.setDelMode(false);
                                adapter.cleanAllSelected();
                                getDefaultNavigation().getRightButton().setVisibility(View.GONE);
                                getDefaultNavigation().getRightButton2().setButton(getString(R.string.alert_select));
                                msgListView.setPullRefreshEnabled(true);
                                msgListView.setLoadingMoreEnabled(true);
                                msgListView.refresh();
                                refreshMsgCount();
                            } else {
                                onToastErrorMsg(resultcode);
                            }
                        }
                    }
                };
                delMsgTask.startTask("正在删除中,请稍候...");
            }
        });
        dialog.setCancelText(getString(R.string.common_cancel));
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
            }
        });
        dialog.show();
    }

    private void handleListResult(final List<NotifyMessageListModel> arrayList, boolean refresh) {
        // Counts only the new page, so the load-more decision below depends on page size, not on
        // the total loaded.
        int listcount = arrayList.size();
        // Holds every message loaded since the last refresh.
        if (refresh) {
            // Refresh copies the page into a new list instead of clearing and refilling the old
            // one.
            notifyMsgs = new ArrayList<NotifyMessageListModel>(arrayList);
        } else {
            notifyMsgs.addAll(arrayList);
        }
        if (notifyMsgs.size() > 0) {
            // The select button shows only when the list holds items.
            getDefaultNavigation().getRightButton2().setVisibility(View.VISIBLE);
        } else {
            getDefaultNavigation().getRightButton2().setVisibility(View.GONE);
        }
        if (refresh) {
            // The adapter gets the new page itself, replacing its rows on refresh and appending
            // them on load-more.
            adapter.refreshList(arrayList);
        } else {
            adapter.addList(arrayList);
        }
        // A page under 20 rows is taken as the last one: 20 rows keep load-more on, 7 rows turn it
        // off.
        if (listcount < 20) {
            msgListView.setLoadingMoreEnabled(false);
        } else {
            msgListView.setLoadingMoreEnabled(true);
        }
    }

    /**
     * The first tap switches to selection mode; a tap with items selected copies the selection
     * into msgIds and opens the delete confirmation. Both list gestures stay off until cancel or a
     * successful delete turns them back on.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            msgListView.setPullRefreshEnabled(false);
            msgListView.setLoadingMoreEnabled(false);
            String select = getString(R.string.schedule_delete);
            getDefaultNavigation().getRightButton2().setButton(select);
            getDefaultNavigation().getRightButton().setVisibility(View.VISIBLE);
            if (adapter != null) {
                // Selection mode is switched off before the confirmation appears, so cancelling
                // the dialog leaves the list in normal mode.
                if (adapter.getSelecteds().size() > 0) {
                    adapter.setDelMode(false);
                    msgIds = adapter.getSelecteds();
                    deleteMsgs();
                } else {
                    // A tap with nothing selected while already in selection mode changes nothing
                    // in the adapter.
                    if (!adapter.isDelMode()) {
                        adapter.setDelMode(true);
                        adapter.refreshList(notifyMsgs);
                    }
                }
            }
        }
    };

    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {

        @Override
        public void onRefresh() {
            // Groups without tabs always refresh with type 0 and skip the count request.
            if (msgTab.getTabCount() <= 0) {
                refreshData(0);
            } else {
                refreshData(msgTab.getSelectedTabPosition() + 1);
                refreshMsgCount();
            }
        }

        @Override
        public void onLoadMore() {
            loadMoreData();
        }
    };

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions 0 to 3 request types 1 to 4, and the counts are reloaded each time.
        refreshData(tab.getPosition() + 1);
        refreshMsgCount();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
