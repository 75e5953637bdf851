/*
 * Lets the user pick several records from a data source list and hands the picked map back to the
 * calling screen. onCreate reads the intent extras, including an optional map of items already
 * picked, registers a broadcast receiver, builds the views and starts the first load. refreshList
 * chooses one of three requests: a related-tab list when recid and relid are both set, a report
 * filter list when instId is set, or otherwise a paged data source query with a keyword and
 * queryData. The handlers turn each JSON reply into CustomizeListItem rows for the adapter. The
 * adapter's selection drives the dropdown popup and the count on the confirm bar, and confirming
 * returns that selection with RESULT_OK.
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
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;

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
import net.quarora.crm.data.entity.datasource.RelateTabSourceListEntity;
import net.quarora.crm.data.entity.datasource.ReportFilterDatasourceListEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.data.model.customizeform.OptionListItem;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.EntityAddWay;
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.OptionsWindow;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.dalex.basedata.EntityCompomentDALEx;

/**
 * Screen that holds the list, the search box, the dropdown of chosen items and the confirm bar.
 * Callers pass parameters through the TAG_ extras and read the result under ACTIVITYRESULT_DATA.
 */
public class EntityMultiSelectActivity extends BasicSherlockActivity {

    @BindView(R.id.searchview)
    SearchView searchView;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptyview;
    @BindView(R.id.multiselect_list)
    CustomizeXRecyclerView mXRecyclerView;
    EntityMultiSelectAdapter adapter;
    @BindView(R.id.options_layout)
    OptionsConfirmLayout options_layout;

    /**
     * Row list given to the adapter when it is built. The adapter's refreshList and addList calls
     * replace it or extend it.
     */
    List<CustomizeListItem> data = new ArrayList<>();

    public static final String TAG_SOURCEID = "sourceId";
    public static final String TAG_INSTID = "instId";
    public static final String TAG_RECID = "recid";
    public static final String TAG_RELID = "relid";
    public static final String TAG_QUERYDATA = "querydata";
    public static final String TAG_TITLE = "title";
    public static final String ACTIVITYRESULT_DATA = "resultData";
    public static final String Tag_Selected = "Tag_Selected";
    /**
     * getOptionList shows the value stored under this key as the label and falls back to "key1"
     * when it is missing. handleResult fills it from the record's "name" field.
     */
    public static final String TAG_NAME = "name";   //对应value 为 key1
    public static final String Tag_Selectmax="Tag_Selectmax";
    public static final String TAG_QUICKADDNEW = "isaddnew";

    private String instId = "";
    /**
     * Filter sent with every paged data source request. A node-change broadcast for this field
     * replaces it, and a node-clear broadcast empties it.
     */
    private String queryData = "";
    private String recid = "", relid = "", title;
    /**
     * Taken from the first dsconfig entry of the first successful paged refresh. Every later page
     * reads its field keys and view style from it.
     */
    private CustomizeDatasourceListEntity.ConfigModel config;
    private String sourceId;
    private boolean isQuickAddNew = false;
    private String fieldId;
    private String entityId;
    /**
     * Set to true only by isSimpleEntityWithApproveInit, and never set back to false.
     */
    private boolean isSimpleEntityWithApprove;
    /**
     * Items chosen so far, keyed by item id, kept in insertion order. It is seeded from the
     * Tag_Selected extra and handed to the adapter in initView.
     */
    private Map<String, CustomizeListItem> selectedItems = new LinkedHashMap<>();
    /**
     * Keyword of the search whose results are shown; load-more pages ask for this keyword.
     */
    private String searchKeyword = "";

    /**
     * Created in initView. The null checks in onStop and the back handler cover calls made before
     * it exists.
     */
    private OptionsWindow optionsWindow;

    /**
     * Extra key for the field id. The id is appended to the two designate-node broadcast action
     * names so the receiver only hears events for its own field.
     */
    public static final String FIELDID = "fieldid";
    /**
     * Extra key under which a node-change broadcast carries the new queryData, wrapped in
     * SerializableParams.
     */
    public static final String BROADCAST_DESIGNATEDATASOURCENEW = "broadcast_designatedatasourcenew";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_multiselect_list);
        ButterKnife.bind(this);
        title = getIntent().getStringExtra(TAG_TITLE);
        // The wrapped object is cast to a map of item id to item without checking. Any other type
        // would fail inside putAll.
        SerializableParams selected = (SerializableParams) getIntent().getSerializableExtra(Tag_Selected);
        if (selected != null) {
            // Clearing first makes the passed map replace, rather than merge with, any earlier
            // content.
            selectedItems.clear();
            selectedItems.putAll((Map<? extends String, ? extends CustomizeListItem>) selected.get());
        }

        sourceId = getIntent().getStringExtra(TAG_SOURCEID);
        instId = getIntent().getStringExtra(TAG_INSTID);
        queryData = getIntent().getStringExtra(TAG_QUERYDATA);
        recid = getIntent().getStringExtra(TAG_RECID);
        relid = getIntent().getStringExtra(TAG_RELID);
        fieldId = getIntent().getStringExtra(FIELDID);
        // When the extra is absent the flag keeps its false default, and the add button is never
        // checked.
        if (getIntent().hasExtra(TAG_QUICKADDNEW)) {
            isQuickAddNew = getIntent().getBooleanExtra(TAG_QUICKADDNEW, false);
        }

        // Must run after fieldId is read, because the action names it listens for are built from
        // fieldId.
        rigisterBroadcast();

        // initView must come first. The load started next needs the adapter, the search box and
        // the loading listener.
        initView();
        // Starts the first load through the list's refresh, the same path the search button uses.
        mXRecyclerView.refresh();
    }


    private void rigisterBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // The node-change and node-clear actions carry the field id as a suffix, so several
        // pickers open for different fields each receive only their own events.
        intentFilter.addAction("broadcast_refresh_designatenodechange_" + fieldId);
        intentFilter.addAction("broadcast_refresh_designatenodeclear_" + fieldId);
        intentFilter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_LIST);
        registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Does nothing when there is no payload or when the new filter equals the current one.
            // Otherwise it adopts the new filter and clears both the local and the adapter
            // selection. It then empties the popup, sets the count to 0 and reloads from page one.
            if (action.equals("broadcast_refresh_designatenodechange_" + fieldId)) {
                SerializableParams serializableParams = (SerializableParams) intent.getSerializableExtra(BROADCAST_DESIGNATEDATASOURCENEW);
                if (serializableParams == null) {
                    return;
                }
                Object object = serializableParams.get();
                if (object == null) {
                    return;
                }
                if (TextUtils.equals(queryData, object.toString())) {
                    return;
                }
                queryData = object.toString();

                selectedItems.clear();
                adapter.cleanAllSelected();
                optionsWindow.bindList(getOptionList());
                options_layout.setTextDetail(0);
                refreshList();
            }
            // Acts only when a filter is set. It then drops the filter and the whole selection,
            // and reloads the list without a filter.
            if (action.equals("broadcast_refresh_designatenodeclear_" + fieldId)) {
                if (TextUtils.isEmpty(queryData)) {
                    return;
                }
                queryData = "";
                selectedItems.clear();
                adapter.cleanAllSelected();
                optionsWindow.bindList(getOptionList());
                options_layout.setTextDetail(0);
                refreshList();
            }
            // Reloads the list but keeps the current selection.
            if (action.equals(BroadcastConstants.REFRESH_CUSTOMIZE_LIST)) {
                refreshList();
            }
        }
    };

    @Override
    protected void onStop() {
        // Closes the dropdown when the screen stops, so the popup is not left attached to a window
        // that is no longer shown.
        if (optionsWindow!=null) {
            if (optionsWindow.isShowing()) {
                optionsWindow.dismiss();
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Cancels running loads so their results are not delivered into views of a destroyed
        // screen.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshTask.cancel(true);
        }
        if (loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadMoreTask.cancel(true);
        }
    }

    protected void initView() {
        // The quick-add button is looked up only when the caller asked for it.
        if (isQuickAddNew) {
            CheckCanAddButton();
        }
        getDefaultNavigation().setTitle(title);
        getDefaultNavigation().getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Back closes the dropdown first, then finishes without setting a result.
                if (optionsWindow != null) {
                    if (optionsWindow.isShowing()) {
                        optionsWindow.dismiss();
                    }
                }
                finish();
            }
        });

        searchView.setHint("");
        searchView.setTextButton(getString(R.string.common_search), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Hides the keyboard, then reloads. refreshList reads the search text as the new
                // keyword.
                CoreCommonUtil.keyboardControl(EntityMultiSelectActivity.this, false, view);
                mXRecyclerView.refresh();
            }
        });

        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {


            public void onRefresh() {
                refreshList();
            }


            public void onLoadMore() {
                loadMoreList();
            }
        });

        // Report and related-tab lists arrive in one reply without paging or keyword support, so
        // load-more and the search box are turned off for them.
        if (!TextUtils.isEmpty(instId) || (!TextUtils.isEmpty(recid) && !TextUtils.isEmpty(relid))) {
            mXRecyclerView.setLoadingMoreEnabled(false);
            searchView.setVisibility(View.GONE);
        }

        adapter = new EntityMultiSelectAdapter(this, data);
        adapter.setOnRecyclerItemClickListener(onItemClickListener);
        // Gives the adapter the pre-selected items, so rows already chosen appear selected.
        adapter.setSelected(selectedItems);

        mXRecyclerView.setEmptyView(emptyview);
        mXRecyclerView.setAdapter(adapter);

        optionsWindow = new OptionsWindow(this);
        optionsWindow.setCurrentStyle(3);
        optionsWindow.bindList(getOptionList());
        optionsWindow.setOnOptionListener(new OptionsWindow.OnOptionListener() {

            @Override
            public void onDismissCallBack() {
                if (optionsWindow.isShowing()) {
                    options_layout.setRotation(0);
                }
            }

            // The delete-all action in the popup clears the adapter's selection and shows the new
            // count.
            @Override
            public void OnItemDeleteAll() {
                adapter.cleanAllSelected();
                options_layout.setTextDetail(adapter.getSelected().size());
            }
        });

        optionsWindow.setOnItemDeleteListener(new OptionsWindow.OnItemDeleteListener() {

            // Removes one item by id from the adapter's selection and updates the count.
            @Override
            public void OnItemDelete(String id) {
                adapter.clearOneSelected(id);
                options_layout.setTextDetail(adapter.getSelected().size());
            }
        });

        options_layout.setOnLayoutClickListener(new OptionsConfirmLayout.OnLayoutClickListener() {

            @Override
            public void OnLayoutClick() {
                if (optionsWindow.isShowing()) {
                    optionsWindow.dismiss();
                    options_layout.setRotation(0);
                } else {
                    optionsWindow.showAsDropDown(navigation);
                    options_layout.setRotation(180);
                }
            }

            @Override
            public void OnConfirmClick() {
                // Confirm returns whatever the adapter holds as selected at that moment.
                result(adapter.getSelected());
            }
        });
        // Shows the count of pre-selected items before any click.
        options_layout.setTextDetail(adapter.getSelected().size());
    }

    /**
     * Builds one popup row per selected item, with its id and a label under "key1". For example,
     * values {key1: "Acme", name: "Acme Ltd"} give the label "Acme Ltd", while values without
     * "name" give "Acme".
     */
    protected List<OptionListItem> getOptionList() {
        List<OptionListItem> options = new ArrayList<OptionListItem>();
        for (CustomizeListItem item : adapter.getSelected().values()) {
            OptionListItem optionListItem = new OptionListItem(item.getItemId());
            String name = item.getValue().get(TAG_NAME);
            optionListItem.setValue("key1", name != null ? name : item.getValue().get("key1"));
            options.add(optionListItem);
        }
        return options;
    }

    private SimpleDialogTask refreshTask;

    private void refreshList() {
        // Any running refresh or load-more is cancelled so an older reply cannot overwrite the new
        // one. loadMoreComplete ends the footer's loading state for the cancelled page.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshTask.cancel(true);
        }
        if (loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadMoreTask.cancel(true);
            mXRecyclerView.loadMoreComplete();
        }
        // Every refresh starts again from the first page.
        mXRecyclerView.resetPageIndex();
        // The keyword is stored in the field so later load-more pages ask for the same search even
        // if the box is edited in between.
        searchKeyword = searchView.getEditText().getText().toString();
        refreshTask = new SimpleDialogTask(this) {

            // Keyword and page index are captured when the task is built, so the background
            // request uses fixed values.
            String keyword = searchKeyword;
            int pageindex = mXRecyclerView.getPageIndex();


            @Override
            public Object onAsync() {
                // Checked in this order: recid and relid together take priority, then an empty
                // instId selects the paged data source request. onResult repeats the same order so
                // each reply reaches its matching parser.
                if(!TextUtils.isEmpty(recid) && !TextUtils.isEmpty(relid)){
                    return new RelateTabSourceListEntity().requestJson(recid,relid);
                }
                if (TextUtils.isEmpty(instId)) {
                    return new CustomizeDatasourceListEntity().requestJson(sourceId, keyword, pageindex, queryData);
                } else {
                    return new ReportFilterDatasourceListEntity().requestJson(sourceId, instId);
                }

            }

            @Override
            public void onResult(Object object) {
                String strobj = (String) object;
                if(!TextUtils.isEmpty(recid) && !TextUtils.isEmpty(relid)){
                    handleRelateTabResult(strobj);
                }else if (TextUtils.isEmpty(instId)) {
                    handleResult(strobj, true);
                } else {
                    // Report lists have no search.
                    searchView.setVisibility(View.GONE);
                    handleReportResult(strobj);
                }

                // Ends the pull-to-refresh state and labels it with the server time.
                mXRecyclerView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
            }
        };
        refreshTask.startTask();
    }

    private SimpleTask loadMoreTask;

    private void loadMoreList() {
        // A second request while one is running is ignored, so the same page is never asked for
        // twice.
        if (loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        loadMoreTask = new SimpleTask() {

            // The page index only moves forward in handleResult after a full page arrives. This
            // task therefore asks for the page after the last full one.
            int pageindex = mXRecyclerView.getPageIndex();
            String keyword = searchKeyword;

            @Override
            protected Object doInBackground(String... strings) {
                // Always the paged data source request. Load-more is disabled for the report and
                // related-tab modes.
                return new CustomizeDatasourceListEntity().requestJson(sourceId, keyword, pageindex, queryData);
            }

            @Override
            protected void onPostExecute(Object object) {
                String strobj = (String) object;
                handleResult(strobj, false);
                mXRecyclerView.loadMoreComplete();
            }

        };
        loadMoreTask.startTask();
    }

    public void handleResult(String strobj, final boolean isRefresh) {
        CustomizeDatasourceListEntity entity = new CustomizeDatasourceListEntity();
        entity.handleResponse(strobj, new BaseResponseEntity.OnResponseListener<CustomizeDatasourceListEntity>() {

            @Override
            public void onSuccess(String strobj, CustomizeDatasourceListEntity obj) {
                // The style and field configuration are set once, on the first successful refresh.
                // Later refreshes and pages reuse config.
                if (isRefresh && !mXRecyclerView.isInit()) {
                    mXRecyclerView.setInit(true);
                    config = obj.data.dsconfig.get(0);
                    adapter.setCurrentStyle(config.viewstyleid,
                            config.getColorList(),
                            config.getFontList());
                }
                try {
                    JSONObject jsonObject = new JSONObject(strobj);
                    List<CustomizeListItem> listItems = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("page");
                    // An empty page on refresh replaces the list with no rows and leaves load-more
                    // on. An empty page on load-more turns load-more off, and the list stays as it
                    // was.
                    if (jsonArray == null || jsonArray.length() == 0) {
                        if (isRefresh) {
                            adapter.refreshList(listItems);
                            mXRecyclerView.setLoadingMoreEnabled(true);
                        } else {
                            mXRecyclerView.setLoadingMoreEnabled(false);
                        }
                        return;
                    }
                    // Each field key is mapped by position to a display slot key chosen from the
                    // view style and the number of fields. For fieldkeys [f0, f1], the row stores
                    // bean f0 under slot 0's key and f1 under slot 1's key.
                    List<String> fieldkeys = config.getFieldkeyList();
                    List<String> customizeListKeysByStyleId = CustomizeListItem.getCustomizeListKeysByStyleId(config.viewstyleid, fieldkeys.size());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObject = (JSONObject) jsonArray.get(i);
                        DynamicEntityBean bean = new DynamicEntityBean(itemObject);
                        CustomizeListItem item = new CustomizeListItem();
                        Map<String, String> mapdata = new LinkedHashMap<>();
                        for (int j = 0; j < fieldkeys.size(); j++) {
                            mapdata.put(customizeListKeysByStyleId.get(j), (String) bean.getBeanMap().get(fieldkeys.get(j)));
                        }
                        // The record's "id" becomes the item id, which is the key the selection
                        // map and the popup's delete use.
                        item.setItemId((String) bean.getBeanMap().get("id"));
                        item.setValue(mapdata);
                        // The record's "name" is also kept under TAG_NAME, for the popup label.
                        item.setValue(TAG_NAME, (String) bean.getBeanMap().get("name"));
                        listItems.add(item);
                    }
                    if (isRefresh) {
                        adapter.refreshList(listItems);
                        mXRecyclerView.setLoadingMoreEnabled(true);
                    } else {
                        adapter.addList(listItems);
                    }
                    // The page size is treated as 20. For example, 20 rows on page one advance the
                    // index, and a following page of 7 rows stops further loading.
                    if (listItems.size() < 20) {
                        mXRecyclerView.setLoadingMoreEnabled(false);
                    } else {
                        mXRecyclerView.addPageIndex();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errcode, String errdesc) {
                onToastErrorMsg(errdesc);
            }

            @Override
            public void onTimeout() {
                // Timeout message naming the list by the title passed in the intent.
                onToastErrorMsg("获取" + title + "数据超时");
            }
        });
    }

    private void handleReportResult(String strobj) {
        ReportFilterDatasourceListEntity entity = new ReportFilterDatasourceListEntity();
        entity.handleResponse(strobj, new BaseResponseEntity.OnResponseListener<ReportFilterDatasourceListEntity>() {

            @Override
            public void onSuccess(String strobj, ReportFilterDatasourceListEntity obj) {
                // Report rows use fixed style 200 without colours or fonts. Each dkey becomes the
                // item id and each dvalue the "key1" label. The whole list is replaced because
                // there is no paging.
                adapter.setCurrentStyle(200, null, null);
                List<CustomizeListItem> listItems = new ArrayList<>();
                for (ReportFilterDatasourceListEntity.SourceModel model : obj.data.data) {
                    CustomizeListItem item = new CustomizeListItem();
                    item.setItemId(model.getDkey());
                    item.setValue("key1", model.getDvalue());
                    listItems.add(item);
                }
                adapter.refreshList(listItems);
            }

            @Override
            public void onError(int errcode, String errdesc) {
                onToastErrorMsg(errdesc);
            }

            @Override
            public void onTimeout() {
                onToastErrorMsg("获取" + title + "数据超时");
            }
        });
    }

    private void handleRelateTabResult(String strobj) {
        RelateTabSourceListEntity entity = new RelateTabSourceListEntity();
        entity.handleResponse(strobj, new BaseResponseEntity.OnResponseListener<RelateTabSourceListEntity>() {

            @Override
            public void onSuccess(String strobj, RelateTabSourceListEntity obj) {
                // Related-tab rows use the same fixed style. The model id becomes the item id and
                // the name becomes the "key1" label, replacing the whole list.
                adapter.setCurrentStyle(200, null, null);
                List<CustomizeListItem> listItems = new ArrayList<>();
                for (RelateTabSourceListEntity.SourceModel model : obj.data) {
                    CustomizeListItem item = new CustomizeListItem();
                    item.setItemId(model.getId());
                    item.setValue("key1", model.getName());
                    listItems.add(item);
                }
                adapter.refreshList(listItems);
            }

            @Override
            public void onError(int errcode, String errdesc) {
                onToastErrorMsg(errdesc);
            }

            @Override
            public void onTimeout() {
                onToastErrorMsg("获取" + title + "数据超时");
            }
        });
    }


    /**
     * After a row click changes the adapter's selection, the popup rows and the count are rebuilt
     * from that selection.
     */
    BaseRecyclerViewAdapter.OnRecyclerItemClickListener onItemClickListener = new BaseRecyclerViewAdapter.OnRecyclerItemClickListener<CustomizeListItem>() {
        @Override
        public void OnItemClick(CustomizeListItem item, int position) {
            optionsWindow.bindList(getOptionList());
            options_layout.setTextDetail(adapter.getSelected().size());
        }
    };

    protected void result(Map<String, CustomizeListItem> selected) {
        Intent intent = new Intent();
        // The selection map is wrapped in SerializableParams so it can travel in the result intent
        // under ACTIVITYRESULT_DATA.
        intent.putExtra(ACTIVITYRESULT_DATA, new SerializableParams(selected));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void CheckCanAddButton() {
        // Asks which entity the data source maps to. On success it stores entityId and sets up the
        // add button. Errors and timeouts are silent, so no button appears.
        new SimpleDialogTask(this) {
            @Override
            public Object onAsync() {
                return new DataSourceEntityMappingEntity().requestJson(sourceId);
            }

            @Override
            public void onResult(Object object) {
                String str = (String) object;
                new DataSourceEntityMappingEntity().handleResponse(str, new BaseResponseEntity.OnResponseListener<DataSourceEntityMappingEntity>() {
                    @Override
                    public void onSuccess(String s, DataSourceEntityMappingEntity obj) {
                        DataSourceEntityMappingEntity.DataSourceEntityMapModel model = obj.getData();
                        entityId = model.EntityId();
                        QuickAddNewButton();
                    }

                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onTimeout() {

                    }
                });
            }
        }.startTask();
    }

    private void QuickAddNewButton() {
        isSimpleEntityWithApproveInit();
        List<String> funcByModuleId = UserFunctionDALEx.get().getListFuncByEntityId(entityId);
        EntityTypeDALEx.get().queryEntityTypeById(entityId);
        // The add button is shown only when the user's function list for the entity contains the
        // data-add right. Tapping it starts the entity add flow for entityId.
        if (funcByModuleId.contains(EntityCompomentDALEx.EntityDataAdd)) {//新建权限
            navigation.setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					new EntityAddWay(entityId, EntityMultiSelectActivity.this).onStart();
                }
            });
        }
    }

    private void isSimpleEntityWithApproveInit() {
        // Marks the entity as simple-with-approval only when its model type is simple and a
        // workflow record exists for it.
        EntityDALEx entitys = (EntityDALEx)(EntityDALEx.get().findById(entityId));
        if (entitys.getModeltype() == EntityDALEx.ModelType_Simple) {
            if (EntityWorkflowDALEx.get().queryByEntityId(entityId) != null) {
                this.isSimpleEntityWithApprove = true;
            }
        }
    }
}
