/*
 * Looks up documents of one entity and record by keyword through DocumentDALEx and lists the
 * matches. Each change of search text clears the shared list, queries when the keyword is
 * non-empty, wraps each hit in a RepositoryDoc and redraws the adapter, which is built over that
 * same list. Tapping a document uses the same open-or-download rule as RepositoryActivity, and
 * folder rows do nothing. A download-state receiver, registered in onCreate and removed in
 * onDestroy, keeps the action bar's live-task count and the rows current.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.DocumentDALEx;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.data.model.repository.RepositoryDoc;
import net.quarora.crm.data.model.repository.RepositoryFile;
import net.quarora.crm.util.DownloadOperateUtil;
import net.quarora.crm.widget.repository.RepositoryFileAdapter;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.util.breakpointdownloader.DownloadManager;

public class RepositorySearchActivity extends BasicSherlockActivity implements View.OnClickListener{
    private String recid;
    private String entityid;
    private XRecyclerView mFileList;
    private RepositoryFileAdapter mAdapter;
    private DocumentDALEx dao;
    protected SearchView searchView_contact;
    private List<RepositoryFile> mDocList = new ArrayList<>();
    private TextView actionBar_tv_right;
    public static String TAG_ENTITYID = "entityid";
    public static String TAG_RECID = "recid";

    /**
     * entityid must be non-null, since setActionBar and the item click call equals on it.
     */
    public static void gotoRepositorySearchActivity(Context context,String entityid,String recid){
        Intent intent=new Intent(context, RepositorySearchActivity.class);
        intent.putExtra(TAG_ENTITYID, entityid);
        intent.putExtra(TAG_RECID, recid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repository_search);
        // recid is used exactly as passed; RepositoryActivity always sends a non-null value.
        recid = getIntent().getStringExtra(TAG_RECID);
        entityid = getIntent().getStringExtra(TAG_ENTITYID);
        mFileList = (XRecyclerView) findViewById(R.id.repository_filelist);
        searchView_contact = (SearchView) findViewById(R.id.searchview);
        initxRecyclerView(mFileList);
        // The search listener edits mDocList in place and then notifies, so this list object must
        // stay the one the adapter holds.
        mAdapter = new RepositoryFileAdapter(this, mDocList, recid);
        mFileList.setAdapter(mAdapter);
        mAdapter.setOnRecyclerItemClickListener(new BaseRecyclerViewAdapter.OnRecyclerItemClickListener<RepositoryFile>() {
            @Override
            public void OnItemClick(RepositoryFile data, int position) {
                if (data.isDir()) {
                    return;
                } else {
                    RepositoryDoc doc = (RepositoryDoc) data;
                    // Same rule as in RepositoryActivity: state 3 opens the download,
                    // Entity_Repositoty does nothing, and any other entity starts a download.
                    if (doc.getDownloadState() == 3) {
                        DownloadOperateUtil.openDownload(doc.getDownloadBean(), RepositorySearchActivity.this);
                    } else if(entityid.equals(EntityDALEx.Entity_Repositoty)) {

                    }else{
                        DownloadOperateUtil.startDownload(doc.getDownloadBean(), RepositorySearchActivity.this);
                    }
                }
            }
        });
        searchView_contact.setOnSearchListener(searchListener);
        setActionBar();
        registerBroadCast();
    }

    private BroadcastReceiver countObserver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCount();
            mAdapter.notifyDataSetChanged();
        }
    };

    private void registerBroadCast(){
        IntentFilter countFilter = new IntentFilter();
        countFilter.addAction(DownloadManager.DOWNLOAD_STATE_CHANGE);
        registerReceiver(countObserver, countFilter);
    }

    private void initxRecyclerView(XRecyclerView xRecyclerView){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(linearLayoutManager);
        xRecyclerView.addItemDecoration(new XRecyclerView.DivItemDecoration(this, 3, false));
        // Pull and load-more are both off, so the list changes only through searches.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingMoreEnabled(false);
    }

    SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {
        @Override
        public void onSearchChange(String keyword) {
            // The list is cleared first, so an empty keyword leaves it empty. For example, typing
            // "ab" shows the hits for "ab", and deleting it shows nothing.
            mDocList.clear();
            if (!TextUtils.isEmpty(keyword)) {
                if (dao == null) {
                    // The DAO is fetched on the first non-empty search and reused after that.
                    dao = DocumentDALEx.get();
                }
                List<DocumentDALEx> dalExList = dao.queryFileBySearch(keyword, entityid, recid);
                for (DocumentDALEx dax : dalExList) {
                    mDocList.add(new RepositoryDoc(dax));
                }
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSearchEmpty() {

        }
    };

    protected void setActionBar() {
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
        final TextView actionBar_tv_title = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        actionBar_btn_left.setOnClickListener(this);
        actionBar_btn_right.setOnClickListener(this);
        // The search button is hidden on this screen; INVISIBLE keeps its space in the bar.
        actionBar_btn_right2.setVisibility(View.INVISIBLE);
        if(entityid.equals(EntityDALEx.Entity_Repositoty)){
            actionBar_tv_title.setText(getString(R.string.office_knowledgebase));
        }else {
            actionBar_tv_title.setText(getString(R.string.crm_document));
        }
        // Called after actionBar_tv_right is assigned, because refreshCount writes to it.
        refreshCount();
        setNavigation(actionBarView);
    }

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
        // right2 has no case here because it is hidden and has no listener.
        switch (v.getId()) {
            case R.id.actionbar_btn_left:
                finish();
                break;
            case R.id.actionbar_btn_right:
                startActivity(new Intent(this, DownloadActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(countObserver);
    }
}
