/*
 * Shows a searchable, paged list of one entity's records and returns the record the user taps.
 * onCreate reads the title and entity id from the intent, then looks up the entity's list config
 * for the view style id and field keys used by every request. Refresh fetches from a reset page
 * index with the search box text. Load-more reuses the keyword of the last successful refresh.
 * Both run through the shared refreshTask and store their response in entity, which handleResult
 * then reads. A tap puts the chosen item in a RESULT_OK intent and finishes.
 */
package net.quarora.crm.ui.connection;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;
import net.quarora.crm.data.entity.customize.CustomizeDynamicEntityListEntity;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class ConnectionRecSelectActivity extends BasicSherlockActivity {

    @BindView(R.id.recselect_list)
    CustomizeXRecyclerView mXRecyclerView;
    ConnectionEntitySelectAdapter adapter;
    /**
     * Replaced by each task in doInBackground and read by handleResult in onPostExecute.
     */
    CustomizeDynamicEntityListEntity entity;

    @BindView(R.id.searchview)
    SearchView searchView;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptyview;

    /**
     * Extra key under which the picked CustomizeListItem is returned to the caller.
     */
    public static final String ACTIVITYRESULT_DATA = "resultData";
    public static final String TAG_TITLE = "title";
    public static final String TAG_ENTITYID = "entityid";

    private String title;
    private String entityid;
    private int styleid;
    private List<String> keyList;

    private SimpleTask refreshTask;
    // Keyword of the rows currently shown; load-more pages use it.
    private String searchKeyword = "";
    /**
     * Handed to the adapter at construction; the click listener looks up the picked row here by
     * position.
     */
    List<CustomizeListItem> data = new ArrayList<CustomizeListItem>();

    /**
     * Sent unchanged with every request; nothing in this class assigns it.
     */
    private String menuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_recselect_list);
        ButterKnife.bind(this);

        //获取标题和实体id
        title = getIntent().getStringExtra(TAG_TITLE);
        entityid = getIntent().getStringExtra(TAG_ENTITYID);

        EntityListConfigDALEx dal = EntityListConfigDALEx.get().getEntityListViewByEntityId(entityid);
        // Without a list config there is no style or field key list to request with, so the
        // adapter is not set up and no load starts.
        if (dal == null) {
            return;
        }
        styleid = dal.getViewstyleid();
        keyList = dal.getFieldkeyList();

        initView();
        // Comes after initView so the loading listener and adapter are already in place.
        mXRecyclerView.refresh();   //进入自动刷新数据
    }

    private void initView(){
        getDefaultNavigation().setTitle(title);
        searchView.setHint("");
        searchView.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard, then refreshes; refreshList reads the new keyword from the
                // box itself.
                CoreCommonUtil.keyboardControl(ConnectionRecSelectActivity.this, false, v);
                mXRecyclerView.refresh();
            }
        });

        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {
                loadMoreList();
            }
        });

        adapter = new ConnectionEntitySelectAdapter(this, data);
        adapter.setOnItemClickListener(onItemClickListener);

        mXRecyclerView.setEmptyView(emptyview);
        emptyview.setOnEmptyListener(new ListViewEmptyLayout.OnEmptyListener(){
            @Override
            public void onEmptyClick() {
                mXRecyclerView.refresh();
            }
        });
        mXRecyclerView.setAdapter(adapter);
    }

    private void refreshList(){
        // Refresh and load-more share refreshTask, so only one request runs at a time. A refresh
        // made while another request is running cancels that request.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshTask.cancel(true);
            // Closes the load-more state of a request that was just cancelled, so its footer does
            // not keep waiting.
            mXRecyclerView.loadMoreComplete();
        }

        // Reset before the task below captures the index, so a refresh always asks for the first
        // page.
        mXRecyclerView.resetPageIndex();

        refreshTask = new SimpleTask() {
            // Both values are captured on the UI thread when the task is built, so doInBackground
            // touches no views, and typing afterwards does not change this request.
            int pageindex = mXRecyclerView.getPageIndex();
            String keyword = searchView.getEditText().getText().toString();

            @Override
            protected Object doInBackground(String... params) {
                Map<String, String> data = new LinkedHashMap<String, String>();
                // Refresh leaves out recname when the box is empty, while load-more always sends
                // it, as an empty string if need be.
                if (!TextUtils.isEmpty(keyword)) {
                    data.put("recname", keyword);
                }

                entity = new CustomizeDynamicEntityListEntity();
                return entity.requestNormal(
                        styleid,
                        keyList,
                        entityid,
                        menuid,
                        pageindex,
                        data,
                        "",
                        new HashMap<String, String>(),
                        1);
            }

            @Override
            protected void onPostExecute(Object o) {
                // Any result other than the success code shows a toast and leaves the list as it
                // was.
                String code = (String) o;
                mXRecyclerView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                if (BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    // Saved only on success: if a search for "abc" fails, later load-more pages
                    // keep the keyword of the rows still shown.
                    searchKeyword = keyword;
                    handleResult(true);
                } else {
                    onToast(getString(R.string.alert_loaddatafailed));
                }
            }
        };
        refreshTask.startTask();
    }

    private void loadMoreList() {
        // Load-more is skipped while any request, refresh or load-more, is running.
        if(refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING){
            return;
        }

        refreshTask = new SimpleTask() {
            int pageindex = mXRecyclerView.getPageIndex();
            // Taken from the last successful refresh, not from the search box.
            String keyword = searchKeyword;

            @Override
            protected Object doInBackground(String... params) {
                Map<String, String> data = new LinkedHashMap<String, String>();
                data.put("recname", TextUtils.isEmpty(keyword) ? "" : keyword);

                entity = new CustomizeDynamicEntityListEntity();
                return entity.requestNormal(
                        styleid,
                        keyList,
                        entityid,
                        menuid,
                        pageindex,
                        data,
                        "",
                        new HashMap<String, String>(),
                        1
                );
            }

            @Override
            protected void onPostExecute(Object o) {
                String code = (String) o;
                mXRecyclerView.loadMoreComplete();
                if(BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    handleResult(false);
                } else {
                    onToast(getString(R.string.alert_loaddatafailed));
                }
            }
        };
        refreshTask.startTask();
    }

    /**
     * Refresh replaces the rows and load-more appends them. A page of 20 or more rows advances the
     * page index and leaves load-more on; e.g. a page of 7 turns load-more off.
     */
    private void handleResult(boolean isRefresh) {
        if (isRefresh) {
            adapter.refreshList(entity.datalist);
            mXRecyclerView.setLoadingMoreEnabled(true);
        } else {
            adapter.addList(entity.datalist);
        }

        if (entity.datalist.size() < 20) {  // 不足一页(20条)时关闭加载更多
            mXRecyclerView.setLoadingMoreEnabled(false);
        } else {
            mXRecyclerView.addPageIndex();
            mXRecyclerView.setLoadingMoreEnabled(true);
        }
    }

    ConnectionEntitySelectAdapter.OnItemClickListener onItemClickListener = new ConnectionEntitySelectAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent();
            // position is the value bindView stored in the row tag.
            intent.putExtra(ACTIVITYRESULT_DATA, data.get(position));
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}
