/*
 * Shows a searchable, paged list of records from a data source and returns the tapped record to
 * the caller as the activity result. onCreate reads the launch extras, registers a receiver and
 * starts the list's refresh; the loading listener routes refresh to refreshList and scrolling to
 * loadMoreList, and both parse their JSON in handleResult. When an instId extra is present, a
 * single report-filter request (handleReportResult) replaces paging and search. Broadcasts keyed
 * by fieldId change the query filter and reload. With the quick-add extra, a mapping lookup may
 * add a toolbar button that starts creating a new record.
 */
package net.quarora.crm.ui.expandfield;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.dalex.basedata.EntityWorkflowDALEx;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.datasource.CustomizeDatasourceListEntity;
import net.quarora.crm.data.entity.datasource.DataSourceEntityMappingEntity;
import net.quarora.crm.data.entity.datasource.ReportFilterDatasourceListEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.EntityAddWay;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.dalex.basedata.EntityCompomentDALEx;

public class EntitySingleSelectActivity extends BasicSherlockActivity {
    public static final String TAG_TITLE = "title";
    public static final String TAG_SOURCEID = "sourceId";
    public static final String TAG_INSTID = "instId";
    public static final String TAG_QUERYDATA = "querydata";
    public static final String TAG_ENTITYID = "entityid";
    public static final String TAG_QUICKADDNEW = "isaddnew";


    /**
     * Besides naming the launch extra, its value is the suffix of the two field-specific broadcast
     * actions this screen listens for.
     */
    public static final String FIELDID = "fieldid";
    /**
     * Result extra key; it carries the CustomizeListItem the user tapped.
     */
    public static final String ACTIVITYRESULT_DATA = "resultData";
    /**
     * Extra key of the SerializableParams in the node-change broadcast; its value's toString()
     * becomes the new queryData.
     */
    public static final String BROADCAST_DESIGNATEDATASOURCENEW = "broadcast_designatedatasourcenew";

    @BindView(R.id.singleselect_list)
    CustomizeXRecyclerView mXRecyclerView;
    @BindView(R.id.searchview)
    SearchView searchView;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptyview;
    EntitySingleSelectAdapter adapter;

    /**
     * The adapter is built over this list, and item clicks read the chosen item from it by
     * position.
     */
    List<CustomizeListItem> data = new ArrayList<>();
    /**
     * Taken from the first dsconfig entry on the first successful refresh; handleResult reads
     * field keys and style id from it to build items.
     */
    private CustomizeDatasourceListEntity.ConfigModel config;

    /**
     * Kept so a new refresh can cancel running loads and onDestroy can cancel whatever is still
     * running.
     */
    private SimpleDialogTask refreshTask;
    private SimpleTask loadMoreTask;
    /**
     * Keyword of the search whose results are shown; load-more pages ask for this keyword.
     */
    private String searchKeyword = "";

    private String title;
    private String sourceId;
    /**
     * A non-empty value switches the screen to report mode: one request, no search and no paging.
     */
    private String instId = "";
    /**
     * Filter sent with every page request; the receiver replaces or clears it and reloads.
     */
    private String queryData = "";
    private String fieldId;
    private String entityId;
    private boolean isQuickAddNew = false;
    /**
     * Set to true by isSimpleEntityWithApproveInit; nothing resets it to false.
     */
    private boolean isSimpleEntityWithApprove;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singleselect_list);
        ButterKnife.bind(this);

        // getStringExtra returns null for a missing extra, so instId and queryData can lose their
        // "" defaults here; TextUtils.isEmpty treats a null instId the same as "".
        this.title = getIntent().getStringExtra(TAG_TITLE);
        this.sourceId = getIntent().getStringExtra(TAG_SOURCEID);
        this.instId = getIntent().getStringExtra(TAG_INSTID);
        this.queryData = getIntent().getStringExtra(TAG_QUERYDATA);
        this.fieldId = getIntent().getStringExtra(FIELDID);
        //如果启动Activity时带有这个ENTITYID，才需要去获取，否则就不去获取
        if (getIntent().hasExtra(TAG_ENTITYID)) {
            this.entityId = getIntent().getStringExtra(TAG_ENTITYID);
        }
        if (getIntent().hasExtra(TAG_QUICKADDNEW)) {
            this.isQuickAddNew = getIntent().getBooleanExtra(TAG_QUICKADDNEW, false);
        }

        // Paired with unregisterReceiver in onDestroy.
        rigisterBroadcast();
        initView();
        // initView has to run first so the loading listener and adapter are in place when the list
        // refreshes.
        mXRecyclerView.refresh();

    }

    /**
     * Putting fieldId into the action names limits the two node broadcasts to this field;
     * REFRESH_CUSTOMIZE_LIST is one shared action.
     */
    private void rigisterBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_refresh_designatenodechange_" + fieldId);
        filter.addAction("broadcast_refresh_designatenodeclear_" + fieldId);
        filter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_LIST);
        registerReceiver(receiver, filter);
    }


    /**
     * Asks for the entity mapped to sourceId; on success it overwrites entityId and calls
     * QuickAddNewButton. Errors and timeouts do nothing, so no add button appears.
     */
    private void CheckCanAddButton() {
        new SimpleDialogTask(this) {
            @Override
            public Object onAsync() {
                DataSourceEntityMappingEntity baseResponseEntity = new DataSourceEntityMappingEntity();
                return baseResponseEntity.requestJson(sourceId);
            }

            @Override
            public void onResult(Object o) {
                String resultJson = (String) o;
                DataSourceEntityMappingEntity baseResponseEntity = new DataSourceEntityMappingEntity();
                baseResponseEntity.handleResponse(resultJson, new BaseResponseEntity.OnResponseListener<DataSourceEntityMappingEntity>() {

                    @Override
                    public void onSuccess(String resultJson, DataSourceEntityMappingEntity baseResponseEntity) {
                        DataSourceEntityMappingEntity.DataSourceEntityMapModel model = baseResponseEntity.getData();
                        entityId = model.EntityId();
                        QuickAddNewButton();
                    }
                    @Override
                    public void onError(int statusCode, String errorMsg) {

                    }
                    @Override
                    public void onTimeout() {

                    }
                });
            }
        }.startTask();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only tasks still RUNNING are cancelled; finished or never-started ones are left alone.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshTask.cancel(true);
        }
        if (loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadMoreTask.cancel(true);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

    }


    /**
     * Needs entityId set. The add button is added only when the user's function list for this
     * entity contains EntityDataAdd; tapping it starts EntityAddWay for that entity.
     */
    private void QuickAddNewButton(){
        isSimpleEntityWithApproveInit();
        List<String> funclist = UserFunctionDALEx.get().getListFuncByEntityId(entityId);
        EntityTypeDALEx.get().queryEntityTypeById(entityId);
        // 仅当具有新增数据权限时显示新增按钮
        if (funclist.contains(EntityCompomentDALEx.EntityDataAdd)) {
            navigation.setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new EntityAddWay(entityId, EntitySingleSelectActivity.this).onStart();
                }
            });
        }
    }



    private void initView() {
        // The add-button check runs as its own task, separate from the list loads.
        if (isQuickAddNew){
            CheckCanAddButton();
        }

        // The title extra is appended to the common_pleasechoose string.
        getDefaultNavigation().setTitle(getString(R.string.common_pleasechoose) + title);
        searchView.setHint("");
        searchView.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard, then refreshes; refreshList reads the search text, so a
                // typed keyword takes effect only through a refresh.
                CoreCommonUtil.keyboardControl(EntitySingleSelectActivity.this, false, v);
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
        // Report mode gets its whole list in one response, so load-more is turned off.
        if (!TextUtils.isEmpty(instId)) {
            mXRecyclerView.setLoadingMoreEnabled(false);
        }
        adapter = new EntitySingleSelectAdapter(this, data);
        adapter.setOnItemClickListener(onItemClickListener);
        mXRecyclerView.setEmptyView(emptyview);
        mXRecyclerView.setAdapter(adapter);
    }

    private void refreshList() {
        // Cancels both running loads before starting over. Calling loadMoreComplete here ends the
        // load-more footer, because a cancelled AsyncTask gets onCancelled instead of
        // onPostExecute.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshTask.cancel(true);
        }
        if (loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadMoreTask.cancel(true);
            mXRecyclerView.loadMoreComplete();
        }
        // Resets the page index before the task below captures it, so the refresh asks for the
        // first page.
        mXRecyclerView.resetPageIndex();
        // Stored so later load-more pages ask for the same keyword even if the text box changes
        // meanwhile.
        searchKeyword = searchView.getEditText().getText().toString();


        refreshTask = new SimpleDialogTask(this) {
            // Field initializers fix keyword and page index when the task is created, so the
            // background request does not see later changes.
            String keyword = searchKeyword;
            int pageindex = mXRecyclerView.getPageIndex();

            @Override
            public Object onAsync() {
                Object o = null;
                if (TextUtils.isEmpty(instId)) {
                    CustomizeDatasourceListEntity baseResponseEntity = new CustomizeDatasourceListEntity();
                    o = baseResponseEntity.requestJson(sourceId, keyword, pageindex, queryData);
                } else {
                    ReportFilterDatasourceListEntity reportFilterDatasourceListEntity = new ReportFilterDatasourceListEntity();
                    o = reportFilterDatasourceListEntity.requestJson(sourceId, instId);
                }
                return o;
            }

            @Override
            public void onResult(Object o) {
                String resultJson = (String) o;
                if (TextUtils.isEmpty(instId)) {
                    handleResult(resultJson, true);
                } else {
                    // The report request takes no keyword, so the search box is hidden.
                    searchView.setVisibility(View.GONE);
                    handleReportResult(resultJson);
                }
                // Ends the pull-to-refresh state whether the response succeeded or failed.
                mXRecyclerView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
            }
        };
        refreshTask.startTask();
    }


    private void loadMoreList() {

        // A running load-more is left to finish rather than started twice for the same page.
        if (loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        loadMoreTask = new SimpleTask() {

            // Captured at creation, as in refreshList, so the page and keyword match the last
            // refresh.
            String keyword = searchKeyword;
            int pageindex = mXRecyclerView.getPageIndex();

            @Override
            protected Object doInBackground(String... params) {
                CustomizeDatasourceListEntity baseResponseEntity = new CustomizeDatasourceListEntity();
                return baseResponseEntity.requestJson(sourceId, keyword, pageindex, queryData);
            }

            @Override
            protected void onPostExecute(Object o) {
                String resultJson = (String) o;
                // false makes handleResult append the page instead of replacing the list.
                handleResult(resultJson, false);
                mXRecyclerView.loadMoreComplete();
            }
        };
        loadMoreTask.startTask();
    }


    /**
     * isRefresh true replaces the list, false appends. A page of fewer than 20 items turns
     * load-more off, a full page advances the page index. Example: a refresh returns 20 items, so
     * the list is replaced, load-more is on and the index advances; the next load-more returns 7,
     * which are appended and load-more turns off.
     */
    public void handleResult(String resultJson, final boolean isRefresh) {

        CustomizeDatasourceListEntity baseResponseEntity = new CustomizeDatasourceListEntity();
        baseResponseEntity.handleResponse(resultJson, new BaseResponseEntity.OnResponseListener<CustomizeDatasourceListEntity>() {

            @Override
            public void onSuccess(String resultJson, CustomizeDatasourceListEntity baseResponseEntity) {
                // Only the first successful refresh sets config and the list style; isInit stays
                // true, so later refreshes keep that first config.
                if (isRefresh && !mXRecyclerView.isInit()) {
                    mXRecyclerView.setInit(true);
                    config = baseResponseEntity.data.dsconfig.get(0);
                    adapter.setCurrentStyle(config.viewstyleid, config.getColorList(), config.getFontList());
                }

                try {
                    JSONObject object = new JSONObject(resultJson);
                    JSONObject dataObj = object.getJSONObject("data");
                    JSONArray array = dataObj.getJSONArray("page");
                    List<CustomizeListItem> dataList = new ArrayList<>();
                    // On refresh, an empty page clears the list and re-enables load-more without
                    // advancing the page index. On load-more it leaves the list as it was and
                    // turns load-more off, as the last page has been read.
                    if (array == null || array.length() == 0) {
                        if (isRefresh) {
                            adapter.refreshList(dataList);
                            mXRecyclerView.setLoadingMoreEnabled(true);
                        } else {
                            mXRecyclerView.setLoadingMoreEnabled(false);
                        }
                        return;
                    }
                    // Example: field keys [a, b] with style keys [s1, s2] give each item the map
                    // s1 → value of a, s2 → value of b, in that order. listKeys must have at least
                    // as many entries as keys.
                    List<String> keys = config.getFieldkeyList();
                    List<String> listKeys = CustomizeListItem.getCustomizeListKeysByStyleId(config.viewstyleid, keys.size());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = (JSONObject) array.get(i);
                        DynamicEntityBean bean = new DynamicEntityBean(obj);
                        CustomizeListItem customizeListItem = new CustomizeListItem();
                        Map<String, String> map = new LinkedHashMap<>();
                        for (int k = 0; k < keys.size(); k++) {
                            map.put(listKeys.get(k), (String) bean.getBeanMap().get(keys.get(k)));
                        }
                        // Item id and name are read from the fixed "id" and "name" fields,
                        // whatever the configured field keys are.
                        customizeListItem.setItemId((String) bean.getBeanMap().get("id"));
                        customizeListItem.setValue(map);
                        customizeListItem.setValue("name", (String) bean.getBeanMap().get("name"));
                        dataList.add(customizeListItem);
                    }

                    // Load-more is turned back on here after a refresh; the page-size check just
                    // below may turn it off again.
                    if (isRefresh) {
                        adapter.refreshList(dataList);
                        mXRecyclerView.setLoadingMoreEnabled(true);
                    } else {
                        adapter.addList(dataList);
                    }

                    // 不足一页时不再加载更多
                    if (dataList.size() < 20) {
                        mXRecyclerView.setLoadingMoreEnabled(false);
                    } else {
                        mXRecyclerView.addPageIndex();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                onToastErrorMsg(errorMsg);
            }

            @Override
            public void onTimeout() {
                onToastErrorMsg("获取" + title + "数据超时");
            }
        });
    }

    /**
     * Replaces the whole list with style 200; each source model gives an item whose id is its dkey
     * and whose "key1" value is its dvalue.
     */
    private void handleReportResult(String resultJson) {

        ReportFilterDatasourceListEntity reportFilterDatasourceListEntity = new ReportFilterDatasourceListEntity();
        reportFilterDatasourceListEntity.handleResponse(resultJson, new BaseResponseEntity.OnResponseListener<ReportFilterDatasourceListEntity>() {
            @Override
            public void onSuccess(String resultJson, ReportFilterDatasourceListEntity baseResponseEntity) {
                adapter.setCurrentStyle(200, null, null);
                List<CustomizeListItem> dataList = new ArrayList<>();
                List<ReportFilterDatasourceListEntity.SourceModel> sourceModels = baseResponseEntity.data.data;
                for (ReportFilterDatasourceListEntity.SourceModel sourceModel : sourceModels) {
                    CustomizeListItem customizeListItem = new CustomizeListItem();
                    customizeListItem.setItemId(sourceModel.getDkey());
                    customizeListItem.setValue("key1", sourceModel.getDvalue());
                    dataList.add(customizeListItem);
                }
                adapter.refreshList(dataList);
            }

            @Override
            public void onTimeout() {
                onToastErrorMsg("获取" + title + "数据超时");
            }
            @Override
            public void onError(int statusCode, String errorMsg) {
                onToastErrorMsg(errorMsg);
            }
        });
    }



    /**
     * 接收刷新列表通知
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The three action checks are independent ifs, so one broadcast is tested against all
            // of them.
            String action = intent.getAction();
            // Reloads only when the new filter differs from the current queryData; repeating the
            // same value does nothing. A missing params extra or a null value is ignored.
            if (action.equals("broadcast_refresh_designatenodechange_" + fieldId)) {
                SerializableParams serializableParams = (SerializableParams) intent.getSerializableExtra(BROADCAST_DESIGNATEDATASOURCENEW);
                if (serializableParams != null) {
                    Object object = serializableParams.get();
                    if (object == null) return;
                    if (!object.toString().equals(queryData)) {
                        queryData = object.toString();
                        refreshList();
                    }
                }
            }

            // Clears the filter and reloads only when a filter was set.
            if (action.equals("broadcast_refresh_designatenodeclear_" + fieldId)) {
                if (!TextUtils.isEmpty(queryData)) {
                    queryData = "";
                    refreshList();
                }
            }
            if (action.equals(BroadcastConstants.REFRESH_CUSTOMIZE_LIST)) {
                refreshList();
            }
        }
    };

    /**
     * position indexes into data; the item is put into the result intent with RESULT_OK before the
     * screen finishes.
     */
    EntitySingleSelectAdapter.OnItemClickListener onItemClickListener = new EntitySingleSelectAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            Intent data = new Intent();
            data.putExtra(ACTIVITYRESULT_DATA, EntitySingleSelectActivity.this.data.get(position));
            setResult(RESULT_OK, data);
            EntitySingleSelectActivity.this.finish();
        }
    };

    private boolean CheckCanAdd() {
        UserFunctionDALEx.get().getListFuncByEntityId(entityId);
        return true;
    }

    // 判断在选择获取实体列表时是否为简单实体的审批新建
    private void isSimpleEntityWithApproveInit() {
        // Looks the entity up by id and casts it; the flag is set only when its model type is
        // simple and a workflow record exists for it.
        if (((EntityDALEx) EntityDALEx.get().findById(entityId)).getModeltype() == EntityDALEx.ModelType_Simple) {
            if (EntityWorkflowDALEx.get().queryByEntityId(entityId) != null)
                this.isSimpleEntityWithApprove = true;
        }
    }

}
