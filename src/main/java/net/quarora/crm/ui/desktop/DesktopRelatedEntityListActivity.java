/*
 * Shows a single-choice list of related entities for a control value passed in the intent, and
 * returns the tapped one to the caller. onCreate reads the extras, wires up the list in initView,
 * then asks for a refresh. That refresh reaches refreshList, which sends controlValue in a
 * background request and passes the JSON text to handleResult. handleResult maps each entity to a
 * CustomizeListItem row, replacing or appending rows. A tap returns the row at that position in
 * data with RESULT_OK and finishes. Search and load-more are switched off, so every refresh is a
 * full reload.
 */
package net.quarora.crm.ui.desktop;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.datasource.CustomizeDatasourceListEntity;
import net.quarora.crm.data.entity.desktop.DesktopRelatedEntityListEntity;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.expandfield.EntitySingleSelectAdapter;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

/**
 * 桌面选择关联实体页面
 */

public class DesktopRelatedEntityListActivity extends BasicSherlockActivity {

    /**
     * Extra key under which the chosen CustomizeListItem goes back to the caller.
     */
    public static final String ACTIVITYRESULT_DATA = "resultData";
    public static final String BROADCAST_DESIGNATEDATASOURCENEW = "broadcast_designatedatasourcenew";
    public static final String FIELDID = "fieldid";
    /**
     * Key of the extra that becomes the only argument of the list request.
     */
    public static final String TAG_CONTROLVALUE = "controlvalue";
    public static final String TAG_INSTID = "instId";
    public static final String TAG_QUERYDATA = "querydata";
    public static final String TAG_SOURCEID = "sourceId";
    public static final String TAG_TITLE = "title";

    @BindView(R.id.singleselect_list)
    CustomizeXRecyclerView mXRecyclerView;

    @BindView(R.id.searchview)
    SearchView searchView;

    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptyview;

    EntitySingleSelectAdapter adapter;
    /**
     * Given to the adapter in initView; the click listener reads the chosen row from this same
     * list by position.
     */
    List<CustomizeListItem> data = new ArrayList<>();

    private String title;
    private String sourceId;
    private String instId = "";
    private String queryData = "";
    private CustomizeDatasourceListEntity.ConfigModel config;
    private SimpleDialogTask refreshTask;
    private SimpleTask loadMoreTask;
    private String fieldId;
    private String controlValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singleselect_list);
        ButterKnife.bind(this);
        title = getIntent().getStringExtra(TAG_TITLE);
        sourceId = getIntent().getStringExtra(TAG_SOURCEID);
        instId = getIntent().getStringExtra(TAG_INSTID);
        queryData = getIntent().getStringExtra(TAG_QUERYDATA);
        fieldId = getIntent().getStringExtra(FIELDID);
        // Overwrites the empty default; getStringExtra gives null when the extra is missing, and
        // that null is what the request then receives.
        controlValue = getIntent().getStringExtra(TAG_CONTROLVALUE);
        // initView must run first, since it sets the adapter and loading listener that the refresh
        // depends on.
        initView();
        mXRecyclerView.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a request still in flight when the screen is destroyed.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshTask.cancel(true);
        }
        if (loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadMoreTask.cancel(true);
        }
    }

    private void initView() {

        // The title extra is appended to the please-choose prompt; a missing extra appends the
        // text null.
        getDefaultNavigation().setTitle(getString(R.string.common_pleasechoose) + title);

        searchView.setHint("");
        searchView.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before reloading the list.
                CoreCommonUtil.keyboardControl(DesktopRelatedEntityListActivity.this, false, view);
                mXRecyclerView.refresh();
            }
        });

        // The search bar is hidden, so its button cannot be reached on this screen.
        searchView.setVisibility(View.GONE);

        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Load-more starts off, and handleResult only ever switches it off again, never on.
        mXRecyclerView.setLoadingMoreEnabled(false);

        adapter = new EntitySingleSelectAdapter(this, data);
        adapter.setOnItemClickListener(onItemClickListener);
        mXRecyclerView.setEmptyView(emptyview);
        mXRecyclerView.setAdapter(adapter);
    }

    private void refreshList() {
        // Cancels an earlier refresh still running, so only the newest one is in flight.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshTask.cancel(true);
        }
        // The page index is reset before the task below captures it.
        mXRecyclerView.resetPageIndex();
        refreshTask = new SimpleDialogTask(DesktopRelatedEntityListActivity.this) {
            String keyword = searchView.getEditText().getText().toString();
            int pageindex = mXRecyclerView.getPageIndex();

            @Override
            public Object onAsync() {
                DesktopRelatedEntityListEntity entity = new DesktopRelatedEntityListEntity();
                // Runs in the background with the controlValue read in onCreate, and returns the
                // raw response text that onResult casts back to String.
                return entity.requestJson(controlValue);
            }

            @Override
            public void onResult(Object result) {
                String response = (String) result;
                // true marks a refresh, so the adapter's rows are replaced rather than appended
                // to.
                handleResult(response, true);
                // Ends the pull-to-refresh state, labelled with the server time formatted by
                // CoreTimeUtils.
                mXRecyclerView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
            }
        };
        refreshTask.startTask();
    }

    /**
     * Parses the response and routes it to one of three callbacks. Errors and timeouts only show a
     * toast and leave the rows unchanged. isRefresh chooses between replacing and appending.
     */
    public void handleResult(String response, final boolean isRefresh) {
        DesktopRelatedEntityListEntity entity = new DesktopRelatedEntityListEntity();
        entity.handleResponse(response, new BaseResponseEntity.OnResponseListener<DesktopRelatedEntityListEntity>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                onToastErrorMsg(errorMessage);
            }

            @Override
            public void onSuccess(String desc, DesktopRelatedEntityListEntity response) {
                // Only the first successful refresh marks the list as initialised and sets adapter
                // style 200; later refreshes skip this block.
                if (isRefresh && !mXRecyclerView.isInit()) {
                    mXRecyclerView.setInit(true);
                    //第一次load数据的时候，连带着把Adpter的界面initSuccess给做了
                    adapter.setCurrentStyle(200, null, null);
                }
                List<CustomizeListItem> responseList = new ArrayList<>();

                // A null or empty data list clears the rows on a refresh but changes nothing on an
                // append.
                if (response.data == null || response.data.size() == 0) {
                    if (isRefresh) {
                        adapter.refreshList(responseList);
                    }
                    return;
                }

                // Each related entity becomes one row, with its id as the item id and its name
                // under the single key key1 in an ordered map.
                for (DesktopRelatedEntityListEntity.RelatedEntityData relatedEntityData : response.data) {
                    CustomizeListItem item = new CustomizeListItem();
                    Map<String, String> map = new LinkedHashMap<>();
                    map.put("key1", relatedEntityData.getEntityname());
                    item.setItemId(relatedEntityData.getEntityid());
                    item.setValue(map);
                    responseList.add(item);
                }

                if (isRefresh)
                    adapter.refreshList(responseList);
                else
                    adapter.addList(responseList);

                // Fewer than 20 rows means no further page. For example, 7 rows turn load-more
                // off, while 20 rows advance the page index.
                if (responseList.size() < 20) {
                    mXRecyclerView.setLoadingMoreEnabled(false);
                } else {
                    mXRecyclerView.addPageIndex();
                }
            }

            @Override
            public void onTimeout() {
                onToastErrorMsg(getString(R.string.alert_requesttimeout));
            }
        });

    }


    EntitySingleSelectAdapter.OnItemClickListener onItemClickListener = new EntitySingleSelectAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent();
            // The row comes from data, not from the adapter. putExtra accepts it only because
            // CustomizeListItem is Parcelable or Serializable.
            intent.putExtra(ACTIVITYRESULT_DATA, data.get(position));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

}
