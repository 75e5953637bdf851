/*
 * Shows a folder tree of repository files for one entity and record, with a navigation bar above a
 * pull-to-refresh list. On start it asks the server for the top-level listing, then pushes the
 * tree's root onto the navigation bar and loads that root's children on a background task. Tapping
 * a folder or a navigation item switches the shown folder through rootDirChange, and the shared
 * loading flag drops further switches until one finishes. Pull-to-refresh asks the server again
 * for currentRoot and reloads its children. Download-state broadcasts and onResume keep the action
 * bar's live-task count and the row states current.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.xrecyclerview.ArrowRefreshHeader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.data.model.repository.RepositoryDir;
import net.quarora.crm.data.model.repository.RepositoryDoc;
import net.quarora.crm.data.model.repository.RepositoryFile;
import net.quarora.crm.data.model.repository.RepositoryTree;
import net.quarora.crm.data.service.RepositoryService;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.util.DownloadOperateUtil;
import net.quarora.crm.widget.repository.NavigateAble;
import net.quarora.crm.widget.repository.NavigationBar;
import net.quarora.crm.widget.repository.RepositoryFileAdapter;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.util.breakpointdownloader.DownloadManager;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class RepositoryActivity extends BasicSherlockActivity implements View.OnClickListener,
        NavigationBar.OnNavigationListener {
    /**
     * Intent extra key for the entity id, which is passed to RepositoryTree and also decides the
     * title and whether tapping a document starts a download.
     */
    public static final String TAG_ENTITY_ID = "entityId";
    private static final int UIEvent_loadData = 101013;
    /**
     * Intent extra key for the record id; a missing or empty value is turned into "" in onCreate.
     */
    public static final String BusinessId = "recid";
    private String entityid;
    private String recid;
    private RepositoryTree mRepository;
    /**
     * Set true before a folder switch starts and back to false in that switch's onPostExecute;
     * while it is true, folder taps and navigation taps are ignored.
     */
    private boolean loading = false;
    private List<RepositoryFile> mFiles = new ArrayList<>();
    /**
     * Folder now shown, set by rootDirChange and read by pull-to-refresh; it stays null until the
     * first switch completes its setup.
     */
    private RepositoryDir currentRoot;
    private RepositoryFileAdapter adapter;
    private TextView actionBar_tv_right;
    private TextView actionbar_tv_title;
    /**
     * Both tasks are kept in fields; refreshDataTask's status is checked so that overlapping pulls
     * are dropped.
     */
    private SimpleTask firstInRefreshTask;
    private SimpleTask refreshDataTask;
    @BindView(R.id.repository_filelist)
    XRecyclerView mFileXRecyclerView;
    @BindView(R.id.repository_navigationbar)
    NavigationBar mNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repository);
        ButterKnife.bind(this);
        entityid = getIntent().getStringExtra(TAG_ENTITY_ID);
        recid = getIntent().getStringExtra(BusinessId);
        // Normalising to "" means repositoryList, loadChildFiles and the adapter always get a
        // non-null record id.
        if(TextUtils.isEmpty(recid)){
            recid = "";
        }
        // entityid must be present in the intent, because setActionBar and the item click both
        // call equals on it.
        setActionBar(entityid);
        mRepository = new RepositoryTree(entityid);// 初始化数结构
        mNavigation.setOnNavigationListener(this);
        adapter = new RepositoryFileAdapter(this, mFiles, recid);
        initXRecyclerView(mFileXRecyclerView);
        mFileXRecyclerView.setAdapter(adapter);
        // Only pull-to-refresh is used here, so onLoadMore below is left empty.
        mFileXRecyclerView.setLoadingMoreEnabled(false);
        mFileXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshRepositoryFile(currentRoot);
            }

            @Override
            public void onLoadMore() {

            }
        });
        adapter.setOnRecyclerItemClickListener(new BaseRecyclerViewAdapter.OnRecyclerItemClickListener<RepositoryFile>() {
            @Override
            public void OnItemClick(RepositoryFile data, int position) {
                if (data.isDir()) {
                    // The flag check makes two quick taps on folders add only one navigation item
                    // and start only one load.
                    if (!loading) {
                        loading = true;
                        mNavigation.addNavigationItem((RepositoryDir) data);
                        rootDirChange((RepositoryDir) data, recid);
                    }
                } else {
                    RepositoryDoc doc = (RepositoryDoc) data;
                    // A document in download state 3 is opened from its DownloadBean. Otherwise,
                    // for Entity_Repositoty the tap does nothing, and for any other entity a
                    // download starts.
                    if (doc.getDownloadState() == 3) {
                        DownloadOperateUtil.openDownload(doc.getDownloadBean(), RepositoryActivity.this);
                    } else if(entityid.equals(EntityDALEx.Entity_Repositoty)){

                    }else{
                        DownloadOperateUtil.startDownload(doc.getDownloadBean(), RepositoryActivity.this);
                    }
                }
            }
        });
        // The first fetch starts after the adapter and listeners are in place, so its result can
        // be shown as soon as it arrives.
        firstInRefresh();
        // Paired with unregisterReceiver in onDestroy.
        register();
    }

    /**
     * Vertical list with a divider decoration and the white arrow style for the pull header.
     */
    private void initXRecyclerView(XRecyclerView mXRecyclerView){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(linearLayoutManager);
        mXRecyclerView.setRefreshProgressStyle(22);
        mXRecyclerView.setLoadingMoreProgressStyle(7);
        mXRecyclerView.addItemDecoration(new XRecyclerView.DivItemDecoration(this, 3, false));
        mXRecyclerView.setRefreshHeaderStyle(ArrowRefreshHeader.White_Style);
    }

    /**
     * Created with the activity, registered in register and unregistered in onDestroy.
     */
    CountObserver observer = new CountObserver();

    /**
     * On each DOWNLOAD_STATE_CHANGE broadcast it recounts live tasks for the badge and redraws
     * every row.
     */
    class CountObserver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCount();
            adapter.notifyDataSetChanged();
        }
    }

    public void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.DOWNLOAD_STATE_CHANGE);
        registerReceiver(observer, intentFilter);
    }

    /**
     * Inflates the custom action bar. The left button closes the screen, the right button opens
     * DownloadActivity and right2 opens the search screen. refreshCount comes after
     * actionBar_tv_right is assigned because it writes to that view.
     */
    protected void setActionBar(String entityid) {
        View actionBarView = LayoutInflater.from(this).inflate(
                R.layout.actionbar_layout_repository, null);
        View actionBar_btn_left = actionBarView
                .findViewById(R.id.actionbar_btn_left);
        View actionBar_btn_right = actionBarView
                .findViewById(R.id.actionbar_btn_right);
        View actionBar_btn_right2 = actionBarView
                .findViewById(R.id.actionbar_btn_right2);
        actionBar_tv_right = (TextView) actionBarView
                .findViewById(R.id.actionbar_tv_right);
        actionbar_tv_title = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        actionBar_btn_left.setOnClickListener(this);
        actionBar_btn_right.setOnClickListener(this);
        actionBar_btn_right2.setOnClickListener(this);
        refreshCount();
        setNavigation(actionBarView);
        if(entityid.equals(EntityDALEx.Entity_Repositoty)){
            actionbar_tv_title.setText(getString(R.string.office_knowledgebase));
        } else {
            actionbar_tv_title.setText(getString(R.string.crm_document));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounts and redraws each time the screen returns to the front, in addition to the
        // broadcast-driven updates.
        refreshCount();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(observer);
    }


    @Override
    public void onNavigationItemSelect(NavigateAble navigateItem) {
        if (loading)
            return;
        loading = true;
        rootDirChange((RepositoryDir) navigateItem, recid);
    }

    /**
     * Records newRoot as currentRoot and as the tree's root right away, loads its children off the
     * UI thread, then hands them to the adapter and clears loading. Callers set loading first. For
     * example, tapping folder A sets loading, adds A to the bar and sets currentRoot to A. Once
     * A's children have loaded, the list shows them and loading is false again.
     */
    private void rootDirChange(final RepositoryDir newRoot, final String recid) {
        currentRoot = newRoot;
        mRepository.changeRoot(newRoot);
        new AsyncTask<Void, Void, Void>() {

            // Written in doInBackground and read in onPostExecute, which AsyncTask runs in that
            // order.
            List<RepositoryFile> list;

            @Override
            protected Void doInBackground(Void... params) {
                list = newRoot.loadChildFiles(recid);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                loading = false;
                adapter.refreshList(list);
            }
        }.execute();
    }

    /**
     * 刷新资料库文件
     */
    private void refreshRepositoryFile(final RepositoryDir currentRoot) {
        // A pull made while the previous refresh task is still running returns at once without
        // starting a new request.
        if (refreshDataTask != null && refreshDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        refreshDataTask = new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                // With no folder shown yet, the result is false, so the request-failed toast
                // appears and the pull header is closed.
                if (currentRoot == null){
                    return false;
                }
                // Only whether the response equals TAG_SUCCESS is kept; the list itself is rebuilt
                // afterwards by loadChildFiles in onPostExecute.
                return BaseResponseEntity.TAG_SUCCESS.equals(new RepositoryService().repositoryList(entityid, recid, currentRoot.getFolderid(), 2));
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if ((Boolean) o) {
                    // loadChildFiles runs here on the UI thread, unlike in rootDirChange.
                    // The list is replaced only if the refreshed folder is still the one shown.
                    if (currentRoot == RepositoryActivity.this.currentRoot) {
                        adapter.refreshList(currentRoot.loadChildFiles(recid));
                    }
                } else {
                    onToast("请求失败");
                }
                // Runs whether the request succeeded or failed, so the pull header is closed
                // either way.
                mFileXRecyclerView.refreshComplete("");
            }
        };
        refreshDataTask.startTask();
    }

    /**
     * 刷新顶层资料库
     */
    private void firstInRefresh() {
        firstInRefreshTask = new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                // An empty folder id requests the top level.
                return BaseResponseEntity.TAG_SUCCESS.equals(new RepositoryService().repositoryList(entityid, recid, "", 2));
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if ((Boolean) o) {
                    // The tree is rebuilt only after a successful fetch. On failure, the tree
                    // built in onCreate is kept and its root, if any, is still shown.
                    mRepository = new RepositoryTree(entityid);// 初始化数结构
                    // A null root shows the connection alert and leaves the list empty and
                    // currentRoot null.
                    if (mRepository.getRoot() != null) {
                        mNavigation.addNavigationItem(mRepository.getRoot());
                        rootDirChange(mRepository.getRoot(), recid);
                    } else {
                        onToast(getString(R.string.alert_linkedfailedchecknet));
                    }
                } else {
                    if (mRepository.getRoot() != null) {
                        mNavigation.addNavigationItem(mRepository.getRoot());
                        rootDirChange(mRepository.getRoot(), recid);
                    } else {
                        onToast(getString(R.string.alert_linkedfailedchecknet));
                    }
                }
            }
        };
        firstInRefreshTask.startTask();
    }

    /**
     * Reads the live download task count; 0 hides the badge, and for example 2 shows the text "2".
     */
    private void refreshCount() {
        int count = DownloadBeanDALEx.get().countLiveTasks();
        if (count == 0) {
            actionBar_tv_right.setVisibility(View.GONE);
        } else {
            actionBar_tv_right.setVisibility(View.VISIBLE);
            actionBar_tv_right.setText(String.valueOf(count));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_btn_left:
                finish();
                break;
            case R.id.actionbar_btn_right:
                startActivity(new Intent(this, DownloadActivity.class));
                break;
            case R.id.actionbar_btn_right2:
                RepositorySearchActivity.gotoRepositorySearchActivity(this, entityid, recid);
                break;
        }
    }
}
