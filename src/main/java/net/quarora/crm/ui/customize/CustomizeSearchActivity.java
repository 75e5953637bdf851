/*
 * Runs a search page for one entity's records: the user types a name and presses search, and
 * matching rows are fetched page by page into a recycler list, with a placeholder shown while the
 * list is empty. onCreate reads the entity id, sets up the list from the entity's list config and
 * asks the server which field to match on, which may replace the default key. getContentToSearch
 * starts a fresh search through searchData, and scrolling to the end runs loadMoreData. Both
 * requests share the filters map, the page index held by the recycler view and handleResult, which
 * appends rows and decides whether more pages follow.
 */
package net.quarora.crm.ui.customize;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;
import net.quarora.crm.data.entity.customize.CustomizeDynamicEntityListEntity;
import net.quarora.crm.data.entity.customize.CustomizeFieldFilterListEntity;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * Page:自定义搜索功能，相当于实体无筛选条件的列表页面的搜索内容的查询
 */

public class CustomizeSearchActivity extends BasicSherlockActivity{
    /**
     * Intent extra key under which gotoCustomizeSearchActivity passes the entity id.
     */
    public static String TAG_ENTITYID = "entityid";
    @BindView(R.id.customize_searchlist) CustomizeXRecyclerView xRecyclerView;
    @BindView(R.id.customize_searchview) SearchView searchView;
    @BindView(R.id.customize_searchemptyview) ListViewEmptyLayout emptyLayout;

    /**
     * Request filters sent with every page; getContentToSearch stores the search text under the
     * current NAMEKEY.
     */
    Map<String, String> filters;
    private String entityid;
    private int styleid;
    private List<String> keyList;
    private CustomizeSearchAdapter adapter;
    private String searchName;

    private SimpleDialogTask loadDataTask;
    private SimpleTask loadmoreTask;
    private SimpleDialogTask filterListTask;
    private EntityDALEx entityDALEx;

    /**
     * loadFieldFilterData replaces this when the server returns a non-empty field name; a search
     * submitted before that reply uses the default key.
     */
    private String NAMEKEY = "recname";//默认按recname查询
    /**
     * Set only by a successful searchData to the text it sent, and emptied before each new search.
     */
    private String originValue = "";//用于判断搜索内容改变值

    public static void gotoCustomizeSearchActivity(Context context,String entityid){
        Intent intent = new Intent(context,CustomizeSearchActivity.class);
        intent.putExtra(TAG_ENTITYID,entityid);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_search);
        ButterKnife.bind(this);

        entityid = getIntent().getStringExtra(TAG_ENTITYID);
        // A missing extra becomes an empty id, not null, for the lookups below.
        entityid = (entityid == null ? "" : entityid);
        // The lookup may return null; the title here and the hint in initView then leave out the
        // entity name.
        entityDALEx=(EntityDALEx) EntityDALEx.get().findById(entityid);
        initView();
        // Runs after initView; its result only changes NAMEKEY, which is read when a search is
        // submitted.
        loadFieldFilterData();
        getDefaultNavigation().setTitle(getString(R.string.common_find)+(entityDALEx == null? "" : entityDALEx.getEntityname()));
    }

    private void loadFieldFilterData() {
        // Skips a new request while one is still running.
        if (filterListTask != null && filterListTask.getStatus() == AsyncTask.Status.RUNNING)
            return;
        filterListTask = new SimpleDialogTask(this) {
            CustomizeFieldFilterListEntity filterListEntity = new CustomizeFieldFilterListEntity();
            @Override
            public Object onAsync() {
                return filterListEntity.request(entityid);
            }

            @Override
            public void onResult(Object result) {
               String databack = (String)result;
                // NAMEKEY changes only on a success tag with a non-empty field name; any other
                // reply keeps the current key.
                if(databack.equals(BaseResponseEntity.TAG_SUCCESS) && !TextUtils.isEmpty(filterListEntity.fieldname)) {
                   NAMEKEY = filterListEntity.fieldname;
                }
            }
        };
        filterListTask.startTask();
    }

    private void initView() {
        searchView.setHint(getString(R.string.common_pleaseinput)+(entityDALEx ==null? "" : entityDALEx.getEntityname())+"名称搜索");
        searchView.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContentToSearch();
            }
        });
        // styleid and keyList from the entity's list config are sent with every page request and
        // also set the adapter's row style.
        EntityListConfigDALEx listConfigDALEx = EntityListConfigDALEx.get().getEntityListViewByEntityId(entityid);
        styleid = listConfigDALEx.getViewstyleid();
        keyList = listConfigDALEx.getFieldkeyList();

        // Only load-more paging is used: pull to refresh is off and onRefresh does nothing.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        List<CustomizeListItem> listitems = new ArrayList<>();
        adapter = new CustomizeSearchAdapter(CustomizeSearchActivity.this,entityid,listitems);
        adapter.setCurrentStyle(styleid, listConfigDALEx.getColorList(), listConfigDALEx.getFontList());
        xRecyclerView.setAdapter(adapter);

        filters=new HashMap<>();
        // The list starts hidden behind the empty placeholder until a search returns rows.
        xRecyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void getContentToSearch() {
        String searchaftername = searchView.getEditText().getText().toString();
        // Submitting the text whose results are shown does nothing. Changed text clears the list
        // and resets paging first; empty text clears the results without sending a request.
        if(originValue.equals(searchaftername)) {
            return;
        }
        adapter.clearList();
        searchName=searchaftername;
        // Emptied so that if this request fails, pressing search again with the same text is not
        // treated as unchanged and retries.
        originValue="";
        // Stored even when empty, so clearing the box leaves an empty value under NAMEKEY in
        // filters.
        filters.put(NAMEKEY, searchName);
        xRecyclerView.resetPageIndex();
        if(!TextUtils.isEmpty(searchaftername)) {
            searchData();
        } else {
            emptyLayoutVisiableChange();
        }
    }

    private void searchData() {
        // Returns without searching while an earlier search request is still running.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING)
            return;

        loadDataTask = new SimpleDialogTask(this) {

            // Captured when the task is created, so originValue records the text this request sent
            // even if searchName changes before the reply.
            String requestedName = searchName;
            CustomizeDynamicEntityListEntity dataentity = new CustomizeDynamicEntityListEntity();
            @Override
            public Object onAsync() {
                // Reads the page index when the request runs; after the reset in
                // getContentToSearch this is the first page.
                return dataentity.requestNormal(styleid, keyList, entityid, "", xRecyclerView.getPageIndex(), filters, "", new HashMap<String, Integer>(), 0);
            }

            @Override
            public void onResult(Object result) {
                String data = ((String) result);
                // Called on both outcomes to end the recycler's loading state.
                xRecyclerView.loadMoreComplete();
                if(BaseResponseEntity.TAG_SUCCESS.equals(data)) {
                    originValue = requestedName;
                    // Appends instead of replacing, since getContentToSearch already cleared the
                    // list.
                    handleResult(xRecyclerView, adapter, false, dataentity.datalist);
                }else {
                    onToast(getString(R.string.alert_loadmoredatafailed));
                }
                emptyLayoutVisiableChange();
            }
        };
        loadDataTask.startTask(getString(R.string.alert_loaddatanow));
    }

    private void loadMoreData() {

        if (loadmoreTask != null && loadmoreTask.getStatus() == AsyncTask.Status.RUNNING)
            return;

        loadmoreTask = new SimpleTask() {

            CustomizeDynamicEntityListEntity dataentity = new CustomizeDynamicEntityListEntity();
            @Override
            protected Object doInBackground(String... params) {
                // Requests the page at the current index, which handleResult advanced after the
                // last full page; unlike searchData it shows no dialog and leaves originValue as
                // it was.
                return dataentity.requestNormal(styleid, keyList, entityid, "", xRecyclerView.getPageIndex(), filters, "", new HashMap<String, Integer>(), 0);
            }

            @Override
            protected void onPostExecute(Object result) {
                String data = ((String) result);
                xRecyclerView.loadMoreComplete();
                if(BaseResponseEntity.TAG_SUCCESS.equals(data)) {
                    handleResult(xRecyclerView, adapter, false, dataentity.datalist);
                }else {
                    onToast(getString(R.string.alert_loadmoredatafailed));
                }
                emptyLayoutVisiableChange();
            }
        };
        loadmoreTask.startTask();
    }

    /**
     * Shows the list when the adapter holds rows and the placeholder otherwise.
     */
    private void emptyLayoutVisiableChange() {
        if(adapter.getItemCount()>0){
            emptyLayout.setVisibility(View.GONE);
            xRecyclerView.setVisibility(View.VISIBLE);
        }else{
            emptyLayout.setVisibility(View.VISIBLE);
            xRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a page of rows and decides whether another page may be loaded, and a null list changes
     * nothing. screenOut true replaces the rows instead of appending, though both callers here
     * pass false. A page of fewer than 20 rows is taken as the last: 7 rows turn load-more off and
     * keep the index, while 20 rows advance the page index and keep load-more on.
     */
    private void handleResult(CustomizeXRecyclerView mRecyclerView, CustomizeListAdapter mAdapter, boolean screenOut, List<CustomizeListItem> items) {
        if(items == null) return;
        if (screenOut) {
            mAdapter.refreshList(items);
            mRecyclerView.setLoadingMoreEnabled(true);
        } else {
            mAdapter.addList(items);
        }
        if(items.size() < 20) {
            mRecyclerView.setLoadingMoreEnabled(false);
        }else {
            mRecyclerView.addPageIndex();
            mRecyclerView.setLoadingMoreEnabled(true);
        }
    }


    /**
     * List adapter for this page that keeps the base row binding but removes any click listener on
     * the row, so tapping a result does nothing.
     */
    class CustomizeSearchAdapter extends CustomizeListAdapter {
        public CustomizeSearchAdapter(Context context, String entity, List<CustomizeListItem> listItems) {
            super(context, entity, listItems);
        }

        @Override
        protected void bindView(BaseRecyclerViewHolder holder, CustomizeListItem customizeListItem, int position) {
            super.bindView(holder, customizeListItem, position);
            holder.getConvertView().setOnClickListener(null);
        }
    }

}
