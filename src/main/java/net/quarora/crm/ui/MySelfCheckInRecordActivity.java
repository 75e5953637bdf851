/*
 * Shows attendance check-in records in two panes: the user's own, read from local storage through
 * AttendanceDALEx and refreshed from the server through OfficeTask, and, when the user's check-in
 * functions allow it, subordinates' records fetched page by page with a name search. A segmented
 * title menu switches panes, and a right-hand navigation button toggles between this month and
 * last month. The shared flags isThisMonth, isMyPage and pageIndex drive every query and request.
 * The own pull-refresh is closed by a REFRESH_ATTENDANCE broadcast, while subordinate responses
 * pass through handleSubResult, which decides paging. Views must be bound in onCreate before
 * initView and initFunc, since both use the bound fields.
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
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.common.navigation.NavigationButton;
import com.quarora.widgetlib.common.navigation.NavigationContainer;
import com.quarora.widgetlib.common.navigation.NavigationTitleMenu;
import com.quarora.widgetlib.common.titlemenu.TitleMenuModel;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.office.AttendanceSubListEntity;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.task.OfficeTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.adapter.CheckinRecordListAdapter;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;

/**
 * Each pane pairs an XRecyclerView with its empty view and an adapter. The subordinate pane also
 * has a search box, and layout_my and layout_sub are the panes that the title menu shows or hides.
 */
public class MySelfCheckInRecordActivity extends BasicSherlockActivity {

    @BindView(R.id.listview_my)
    XRecyclerView listview_my;
    @BindView(R.id.listview_sub)
    XRecyclerView listview_sub;
    @BindView(R.id.emptyview_my)
    ListViewEmptyLayout emptylayout_my;
    @BindView(R.id.emptyview_sub)
    ListViewEmptyLayout emptylayout_sub;
    @BindView(R.id.searchview)
    SearchView searchView_sub;
    @BindView(R.id.layout_sub)
    LinearLayout layout_sub;
    @BindView(R.id.layout_my)
    LinearLayout layout_my;

    /**
     * Load-more task for the subordinate list. At most one runs at a time, and refreshSub cancels
     * it so that a late page is not appended after a fresh first page.
     */
    private SimpleTask task;
    /**
     * task_my fetches the user's own records and task_sub the first page of subordinates' records;
     * each is cancelled if it is still running when a new one starts.
     */
    OfficeTask task_my, task_sub;
    CheckinRecordListAdapter adapter_my, adapter_sub;
    NavigationContainer navigation;

    private final static int LastMonth = 1;//上个月
    private final static int ThisMonth = 0;//本月

    /**
     * Next subordinate page to request. It is reset to 1 by refreshSub and setDefault, and
     * handleSubResult advances it only after a full page arrives.
     */
    private int pageIndex = 1;
    /**
     * isThisMonth picks the month for every query and request; isMyPage tells the month button
     * which pane to reload.
     */
    private boolean isThisMonth = true, isMyPage = true;
    /**
     * Backing lists handed to the two adapters when they are constructed.
     */
    List<AttendanceDALEx> mydata = new ArrayList<AttendanceDALEx>(), subdata = new ArrayList<AttendanceDALEx>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_myself_checkinrecord);
        ButterKnife.bind(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.REFRESH_ATTENDANCE);
        // Registered here and unregistered in onDestroy, so the receiver lasts exactly as long as
        // the activity.
        registerReceiver(receiver, filter);
        initView();
        initFunc();

        // The own pane shows first, starting from local data.
        loadMy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
        // A running load-more task is cancelled so that its onPostExecute does not touch the views
        // of a destroyed activity.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    private void initView() {
        LinearLayoutManager my_layoutmanager = new LinearLayoutManager(this);
        my_layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);

        listview_my.setLayoutManager(my_layoutmanager);
        listview_my.setRefreshDetail(getString(R.string.common_pullrefresh), "\u91ca\u653e\u7acb\u5373\u5237\u65b0", getString(R.string.refreshing), getString(R.string.common_refreshfinished), true);
        // The own list has no paging: load-more is off and onLoadMore is empty, so each month's
        // records come from a single query.
        listview_my.setLoadingMoreEnabled(false);
        listview_my.setEmptyView(emptylayout_my);
        listview_my.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pulling down on the own list goes to refreshMy, which requests the records from
                // the server.
                refreshMy();
            }

            @Override
            public void onLoadMore() {

            }
        });
        adapter_my = new CheckinRecordListAdapter(MySelfCheckInRecordActivity.this, mydata);
        listview_my.setAdapter(adapter_my);

        LinearLayoutManager sub_layoutmanager = new LinearLayoutManager(this);
        sub_layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);

        listview_sub.setLayoutManager(sub_layoutmanager);
        listview_sub.setEmptyView(emptylayout_sub);
        listview_sub.setRefreshDetail(getString(R.string.common_pullrefresh), "\u91ca\u653e\u7acb\u5373\u5237\u65b0"
                , getString(R.string.common_refreshing) + "...", getString(R.string.common_refreshfinished), true);
        // Pulling down restarts subordinate paging at page 1, and reaching the end fetches page
        // pageIndex.
        listview_sub.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshSub();
            }

            @Override
            public void onLoadMore() {
                loadMoreSub();
            }
        });
        searchView_sub.setHint("");
        searchView_sub.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard, then starts a pull-refresh; that refresh reaches refreshSub,
                // which reads the search text and starts paging over.
                CoreCommonUtil.keyboardControl(MySelfCheckInRecordActivity.this, false, v);
                listview_sub.refresh();
            }
        });
        adapter_sub = new CheckinRecordListAdapter(MySelfCheckInRecordActivity.this, subdata, true);
        listview_sub.setAdapter(adapter_sub);
    }


    private void initFunc() {
        // The subordinate tab exists only when the check-in functions for the check-in entity
        // include "ChekInSubList". Otherwise a plain title with only the month button is used, and
        // isMyPage stays true.
        if (UserFunctionDALEx.get().getCheckinMenuByEntityId(EntityDALEx.Entity_CheckIn).contains("ChekInSubList")) {
            navigation = new NavigationTitleMenu(this)
                    .addItem(new TitleMenuModel(getString(R.string.clockin_myrecords), true, onMyCheckInSegmentListener))
                    .addItem(new TitleMenuModel(getString(R.string.subordinatesclockin), false, onSubCheckInSegmentListener))
                    .setRightButton(getString(R.string.clockin_lastmounth), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips the month, relabels the button to offer the other month, and
                            // reloads whichever pane is active.
                            isThisMonth = !isThisMonth;
                            navigation.getRightButton().setText(isThisMonth ? getString(R.string.clockin_lastmounth) : getString(R.string.clockin_currentmounth));
                            if (isMyPage) {
                                loadMy();
                            } else {
                                // The search box is cleared, so the reload covers all subordinates
                                // for the new month.
                                searchView_sub.clearText();
                                refreshSub();
                            }
                        }
                    })
                    .build();
        } else {
            navigation = getDefaultNavigation()
                    .setTitle(getString(R.string.clockin_myrecords))
                    .setRightButton(getString(R.string.clockin_lastmounth), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isThisMonth = !isThisMonth;
                            navigation.getRightButton().setText(isThisMonth ? getString(R.string.clockin_lastmounth) : getString(R.string.clockin_currentmounth));
                            // Without the subordinate tab, only the own pane can be showing, so it
                            // is always the one reloaded.
                            loadMy();
                        }
                    })
                    .build();
        }
        setNavigation(navigation);
    }

    /**
     * Selecting the own tab shows its pane and reloads local data; leaving it hides the pane and
     * resets the month, page and search through setDefault.
     */
    TitleMenuModel.TitleMenuEvent onMyCheckInSegmentListener = new TitleMenuModel.TitleMenuEvent() {
        @Override
        public void onSelect() {
            isMyPage = true;
            layout_my.setVisibility(View.VISIBLE);
            loadMy();

        }

        @Override
        public void onNormal() {
            isMyPage = false;
            layout_my.setVisibility(View.GONE);
            setDefault();
        }
    };

    /**
     * Selecting the subordinate tab shows its pane and starts a pull-refresh, which runs
     * refreshSub; leaving it hides the pane and resets the same defaults. isMyPage changes only in
     * the own-tab listener.
     */
    TitleMenuModel.TitleMenuEvent onSubCheckInSegmentListener = new TitleMenuModel.TitleMenuEvent() {
        @Override
        public void onSelect() {
            layout_sub.setVisibility(View.VISIBLE);
            listview_sub.refresh();
        }

        @Override
        public void onNormal() {
            layout_sub.setVisibility(View.GONE);
            setDefault();
        }
    };

    //第一次加载本地记录
    private void loadMy() {
        // Shows the stored records for the selected month at once. Only when mydata is still empty
        // afterwards does it start a pull-refresh to fetch the records from the server.
        if (isThisMonth) {
            adapter_my.refreshList(AttendanceDALEx.get().queryThisMonth());
        } else {
            adapter_my.refreshList(AttendanceDALEx.get().queryLastMonth());
        }
        if (mydata.size() == 0) {
            listview_my.refresh();
        }
    }

    private void loadMoreSub() {
        // A load-more request that arrives while one is running is dropped, not queued.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        task = new SimpleTask() {
            String searchname = "";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Read in onPreExecute, on the UI thread, so that doInBackground does not touch
                // the search view.
                searchname = searchView_sub.getEditText().getText().toString();
            }

            @Override
            protected Object doInBackground(String... params) {
                // Month flag 0 means this month and 1 means last month, the same values as
                // ThisMonth and LastMonth; the page requested is pageIndex as it stands when the
                // task runs.
                return new OfficeService().attendanceSubList(isThisMonth?0:1, searchname, pageIndex);
            }

            @Override
            protected void onPostExecute(Object object) {
                // The footer loading state ends before parsing, so it clears even when the
                // response reports an error.
                listview_sub.loadMoreComplete();
                String content = (String) object;
                // Passing false makes handleSubResult append rows instead of replacing them.
                handleSubResult(content, false);
            }
        };
        task.startTask();
    }

    /**
     * Runs the same month query as loadMy but never starts a network refresh, so a broadcast
     * arriving when there are no records does not trigger another fetch.
     */
    private void refreshLocalMy() {
        if (isThisMonth) {
            adapter_my.refreshList(AttendanceDALEx.get().queryThisMonth());
        } else {
            adapter_my.refreshList(AttendanceDALEx.get().queryLastMonth());
        }
    }

    private void refreshMy() {
        // Without a network, the pull-refresh header is closed at once with an empty label and an
        // error toast, so the list is not left spinning.
        if (!CoreCommonUtil.isNetworkAvailable(MySelfCheckInRecordActivity.this)) {
            onToastErrorMsg(getString(R.string.network_failed));
            listview_my.refreshComplete("");
            return;
        }
        // A newer own-list request replaces a running one instead of running beside it.
        if (task_my != null && task_my.getStatus() == AsyncTask.Status.RUNNING) {
            task_my.cancel(true);
        }
        task_my = new OfficeTask(this, OfficeTask.Task_AttendanceList);
        // Uses the same month flag as loadMoreSub. In this class, the header is closed by the
        // broadcast receiver, not here.
        task_my.startTask(this, isThisMonth?0:1);
    }

    private void refreshSub() {
        if (!CoreCommonUtil.isNetworkAvailable(MySelfCheckInRecordActivity.this)) {
            onToastErrorMsg(getString(R.string.network_failed));
            listview_sub.refreshComplete("");
            return;
        }
        if (task_sub != null && task_sub.getStatus() == AsyncTask.Status.RUNNING) {
            task_sub.cancel(true);
        }
        // Cancelling the load-more task also closes its footer here, because a cancelled AsyncTask
        // skips onPostExecute, which would otherwise call loadMoreComplete.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
            listview_sub.loadMoreComplete();
        }
        task_sub = new OfficeTask(this, OfficeTask.Task_AttendanceSubList) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The header label shows the server time from CrmAppContext, formatted by
                // CoreTimeUtils.
                listview_sub.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                handleSubResult(s, true);
            }
        };
        // Reset before starting, so the request asks for page 1 and handleSubResult advances from
        // there.
        pageIndex = 1;
        task_sub.startTask(this, isThisMonth?0:1, searchView_sub.getEditText().getText().toString(), pageIndex);
    }

    /**
     * Returns the screen to this month, page 1 and an empty search when a tab is left. Since
     * isThisMonth is now true, the button always ends up reading clockin_lastmounth.
     */
    private void setDefault() {
        isThisMonth = true;
        pageIndex = 1;
        searchView_sub.clearText();
        if (navigation != null) {
            navigation.getRightButton().setText(isThisMonth ? getString(R.string.clockin_lastmounth) : getString(R.string.clockin_currentmounth));
        }
    }

    /**
     * Ends the own list's pull-refresh and reloads it from local storage. In this class, the own
     * header is closed only here or on the no-network path of refreshMy.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstants.REFRESH_ATTENDANCE)) {
                listview_my.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                refreshLocalMy();
            }
        }
    };

    /**
     * Parses a subordinate-list response and updates adapter_sub and paging. A page with fewer
     * than 20 rows counts as the last one and turns load-more off, while a full page advances
     * pageIndex. Example: a refresh returning 20 rows replaces the list and sets pageIndex to 2; a
     * load-more that then returns 7 rows appends them and disables further loading.
     */
    private void handleSubResult(String content, final boolean isRefresh) {
        new AttendanceSubListEntity().handleResponse(content, new BaseResponseEntity.OnResponseListener() {
            @Override
            public void onTimeout() {
                // Timeouts and errors only show a toast; the adapter and pageIndex stay as they
                // were.
                onToastErrorMsg(getString(R.string.alert_requesttimeout));
            }

            @Override
            public void onSuccess(String content, BaseResponseEntity entity) {
                AttendanceSubListEntity result = (AttendanceSubListEntity) entity;
                if (result.data != null && result.data.data != null) {
                    if (isRefresh) {
                        adapter_sub.refreshList(result.data.data);
                        // A refresh turns load-more back on, since an earlier short page may have
                        // disabled it; the size check below can turn it off again.
                        listview_sub.setLoadingMoreEnabled(true);
                    } else {
                        adapter_sub.addList(result.data.data);
                    }
                    if (result.data.data.size() < 20) {
                        listview_sub.setLoadingMoreEnabled(false);
                    } else {
                        pageIndex++;
                    }
                } else {
                    // A response with no data list disables further loading without changing the
                    // rows already shown.
                    listview_sub.setLoadingMoreEnabled(false);
                }
            }

            @Override
            public void onError(int errorcode, String errormsg) {
                onToastErrorMsg(getString(R.string.alert_getsubordinateattendancefailed));
            }
        });
    }
}
