/*
 * Shows the records of a related entity that are linked to one parent record, as a paged,
 * searchable list with a header of up to four summary fields. onCreate reads the launch extras and
 * looks up the relation and the related entity. initView then loads the list configuration, starts
 * the header request and wires refresh, load-more and search to refreshList and loadMoreList,
 * which share refreshTask and feed handleResult. New records are added either through addType,
 * which opens the add screen with the parent link prefilled, or in many-to-many through a
 * multi-select screen whose chosen ids go to addreltabreldatasrc. Long-press deletes after
 * confirmation, and successful writes or a broadcast reload the list.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.pickViews.PickerView;
import com.quarora.widgetlib.xrecyclerview.ArrowRefreshHeader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;
import net.quarora.crm.data.dalex.basedata.EntityRelateDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.dalex.basedata.EntityWorkflowDALEx;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDeleteEntity;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDeleteRelationEntity;
import net.quarora.crm.data.entity.customize.CustomizeEntityRelTabRelDataSrcAddEntity;
import net.quarora.crm.data.entity.customize.CustomizeQueryValueForNewDataEntity;
import net.quarora.crm.data.entity.customize.CustomizeRelateEntityListEntity;
import net.quarora.crm.data.entity.customize.CustomizeRelateTabListEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.customize.CustomizeListAdapter;
import net.quarora.crm.ui.expandfield.EntityMultiSelectActivity;
import net.quarora.crm.util.EntityAddWay;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.dalex.basedata.EntityCompomentDALEx;

public class EntityListActivity extends BasicSherlockActivity {
    /**
     * Intent extra keys; startEntityListActivity writes them and onCreate reads them back, so both
     * sides must use the same constants.
     */
    public static final String TAG_RECID = "recid";
    public static final String TAG_RELID = "relid";
    public static final String TAG_RELENTITYID = "relentityid";
    public static final String TAG_TITLE = "title";
    public static final String TAG_RECNAME = "recname";
    public static final String TAG_HEADER = "isheader";
    public static final String TAG_ENTITYID = "entityid";
    public static final String TAG_ISMANY = "ismany";
    public static final String TAG_SRCTITLE = "srctitle";

    /**
     * These start as empty strings, but onCreate overwrites most of them with getStringExtra,
     * which yields null for an extra that was never put; fieldname and fieldId come from the
     * relation record instead.
     */
    private String entityId = "", recid = "", relid = "", relentityid = "", title = "", recname = "", fieldname = "", fieldId = "";

    /**
     * Read with default 0, so a caller that omits the extra gets one-to-many behaviour; only the
     * value 1 adds the extra picker entry, the multi-select add and relation-only deletes.
     */
    private int isMany2Many; //0-一对多 1-多对多

    /**
     * Set from the list configuration in initView and passed to every page request together with
     * keyList, so no page may be requested before initView has filled them.
     */
    private int styleid;

    private List<String> keyList;
    /**
     * refreshTask is shared by refresh and load-more, so a running request of either kind blocks
     * the other; headerTask and addTask are each checked before a new one starts; all four tasks
     * are cancelled in onDestroy.
     */
    private SimpleTask refreshTask, addTask, headerTask;
    private SimpleDialogTask queryValueTask;

    @BindView(R.id.entitylist_container) ViewStub viewStub;
    @BindView(R.id.entity_list) CustomizeXRecyclerView listView;
    @BindView(R.id.emptyview) ListViewEmptyLayout emptyview;
    @BindView(R.id.searchview) SearchView searchView;

    /**
     * Header views inside the ViewStub; they stay null until initViewStub inflates it, which
     * happens only when the header request returns at least one record.
     */
    private TextView tvLable1, tvLable2, tvLable3, tvLable4, tvValue1, tvValue2, tvValue3, tvValue4;
    private LinearLayout layoutRecord1, layoutRecord2, layoutRecord3, layoutRecord4;

    /**
     * Created lazily on the first successful addType and reused for every later add from this
     * screen.
     */
    private EntityAddWay entityAddWay;

    /**
     * Handed to the adapter at construction; later pages reach the adapter through refreshList and
     * addList rather than through this field.
     */
    private List<CustomizeListItem> datas = new ArrayList<CustomizeListItem>();
    private CustomizeListAdapter adapter;

    /**
     * Default label for the extra picker entry and the multi-select title; onCreate replaces it
     * only when the srctitle extra is non-empty.
     */
    private String srctitle = "列表数据";

    /**
     * True when the related entity is a simple model that has a workflow entry; the long-press
     * handler then returns before offering delete.
     */
    private boolean isSimpleEntityWithApprove = false;

    /**
     * Guards onDestroy so unregisterReceiver runs only after initView registered; initView returns
     * early when no list config exists, which leaves this false.
     */
    private boolean isReceiverRegistered = false;

    /**
     * Builds the launching intent with eight extras; isMany2Many is stored as an int, matching
     * getIntExtra in onCreate.
     */
    public static void startEntityListActivity(Context context, String entityId, String recid, String relid, String relentityid, String title, String recname, int isMany2Many, String srctitle) {
        Intent intent = new Intent(context, EntityListActivity.class);
        intent.putExtra(TAG_ENTITYID, entityId);
        intent.putExtra(TAG_RECID, recid);
        intent.putExtra(TAG_RELID, relid);
        intent.putExtra(TAG_RELENTITYID, relentityid);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_RECNAME, recname);
        intent.putExtra(TAG_ISMANY, isMany2Many);
        intent.putExtra(TAG_SRCTITLE, srctitle);
        context.startActivity(intent);
    }

    /**
     * Related entity definition, looked up by relentityid in onCreate.
     */
    EntityDALEx entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read first because the relation lookup below and every later request depend
        // on these ids.
        this.entityId = getIntent().getStringExtra(TAG_ENTITYID);
        this.recid = getIntent().getStringExtra(TAG_RECID);
        this.relid = getIntent().getStringExtra(TAG_RELID);
        this.relentityid = getIntent().getStringExtra(TAG_RELENTITYID);
        this.title = getIntent().getStringExtra(TAG_TITLE);
        this.recname = getIntent().getStringExtra(TAG_RECNAME);
        this.isMany2Many = getIntent().getIntExtra(TAG_ISMANY, 0);

        if(!TextUtils.isEmpty(getIntent().getStringExtra(TAG_SRCTITLE)))
            this.srctitle = getIntent().getStringExtra(TAG_SRCTITLE);

        // The relation record supplies fieldname, the key under which addType stores the parent
        // reference, and fieldId, which is sent when querying that reference.
        EntityRelateDALEx relateDal = (EntityRelateDALEx) EntityRelateDALEx.get().findById(relid);
        fieldname = relateDal.getFieldname();
        fieldId=relateDal.getFieldid();
        // The layout must be set and bound before initView, which uses the bound listView,
        // emptyview and searchView.
        setContentView(R.layout.activity_layout_entitylist);
        ButterKnife.bind(this);

        entity = (EntityDALEx) EntityDALEx.get().findById(relentityid);
        getDefaultNavigation().setTitle(title);
        isSimpleEntityWithApproveInit();
        initView();
    }

    /**
     * Sets the flag only for a simple-model entity that has a workflow entry; every other model
     * type leaves it false.
     */
    private void isSimpleEntityWithApproveInit(){
        EntityDALEx entityDALEx = (EntityDALEx)EntityDALEx.get().findById(relentityid);
        if(entityDALEx.getModeltype() == EntityDALEx.ModelType_Simple){
            CustomizeListItem entityDalexList = EntityWorkflowDALEx.get().queryByEntityId(relentityid);
            if(entityDalexList!=null) {
                isSimpleEntityWithApprove = true;
            }
        }
    }

    /**
     * Without a list configuration this shows an error toast and stops, so no list, add button or
     * receiver is set up for that screen.
     */
    private void initView() {
        EntityListConfigDALEx entityDal = EntityListConfigDALEx.get().getEntityListViewByEntityId(relentityid);
        if (entityDal == null) {
            onToastErrorMsg(getString(R.string.alert_configfiltermenu));
            return;
        }

        // The header request runs alongside the first list page started further down.
        refreshHeader();

        //初始扩展字段
        styleid = entityDal.getViewstyleid();
        // keyList names the fields each page request asks for; styleid plus the config's colours
        // and fonts decide how the adapter draws the rows.
        keyList = entityDal.getFieldkeyList();

        listView.setRefreshHeaderStyle(ArrowRefreshHeader.White_Style);
        listView.setEmptyView(emptyview);
        // Tapping the empty view reloads from the first page.
        emptyview.setOnEmptyListener(new ListViewEmptyLayout.OnEmptyListener() {

            @Override
            public void onEmptyClick() {
                EntityListActivity.this.refreshList();
            }
        });
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                EntityListActivity.this.refreshList();
            }

            @Override
            public void onLoadMore() {
                EntityListActivity.this.loadMoreList();
            }
        });
        // Search runs only from the button; listView.refresh() is the single reload path used
        // here, and refreshList reads the current keyword when it builds its task.
        searchView.setHint("");
        searchView.setTextButton(getString(R.string.common_search), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Hides the soft keyboard before the list reloads.
                CoreCommonUtil.keyboardControl(EntityListActivity.this, false, view);
                listView.refresh();
            }
        });

        adapter = new CustomizeListAdapter(this, relentityid, datas);
        adapter.setCurrentStyle(styleid, entityDal.getColorList(), entityDal.getFontList());
        listView.setAdapter(adapter);
        adapter.setOnItemLongClickLitener(longClickLitener);
        listView.refresh();

        // Permissions and types are read once, when the view is set up; the add button appears
        // only when the user's function list for this entity contains the add permission.
        List<String> listFuncByEntityId = UserFunctionDALEx.get().getListFuncByEntityId(relentityid);
        final List<EntityTypeDALEx> typelist = EntityTypeDALEx.get().queryEntityTypeById(relentityid);

        //判断新增
        if(listFuncByEntityId.contains(EntityCompomentDALEx.EntityDataAdd)) {
            navigation.setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Choice of add path: no types shows a message; exactly one type in
                    // one-to-many adds directly; otherwise a picker lists the type names, and in
                    // many-to-many the source title is appended as the last entry. For example,
                    // two types in many-to-many give three entries, and position 2 opens
                    // multi-select.
                    if (typelist.size() == 0) {
                        Toast.makeText(EntityListActivity.this, "无法新增，不存在类型", Toast.LENGTH_LONG).show();
                    } else if (typelist.size() == 1 && isMany2Many==0) {
                        addType(typelist.get(0));
                    } else {
                        // This local list shadows the datas field; its order matches typelist, so
                        // a picker position maps directly to a typelist index.
                        final List<String> datas = new ArrayList<>();
                        for(EntityTypeDALEx typeDal : typelist)
                            datas.add(typeDal.getCategoryname());

                        if(isMany2Many == 1){
                            datas.add(srctitle);
                        }

                        PickerView.builder().setTitle(getString(R.string.alert_selecttype)).setSingleContents(datas).setContext(EntityListActivity.this).setPickerType(2)
                                .build().showPickView(new PickerView.singleContent() {
                            @Override
                            public void data(String content, int position) {

                                startEMSAct(position, datas, typelist);

                            }
                        });
                    }
                }
            });
        }

        // register receiver
        IntentFilter filter = new IntentFilter();
        // Other screens can broadcast REFRESH_CUSTOMIZE_LIST to make this list reload.
        filter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_LIST);
        registerReceiver(receiver, filter);
        isReceiverRegistered = true;
    }

    /**
     * In many-to-many, position datas.size()-1 is the appended source entry and every other
     * position indexes typelist. With one type in many-to-many, datas has two entries, so position
     * 1 opens multi-select and position 0 adds that type.
     */
    private void startEMSAct(final int position, final List<String> datas, final List<EntityTypeDALEx> typelist){
        if(isMany2Many==1){
            if(datas.size()-1 == position){
                Toast.makeText(this, "显示选择列表", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, EntityMultiSelectActivity.class);
                intent.putExtra(EntityMultiSelectActivity.TAG_TITLE, srctitle);
                intent.putExtra(EntityMultiSelectActivity.TAG_RECID, recid);
                intent.putExtra(EntityMultiSelectActivity.TAG_RELID, relid);

                startActivityForListener(intent, new OnActivityResultListener() {

                    @Override
                    public void onResult(Intent data) {
                        // The result carries a map keyed by selected record id; only the keys are
                        // used, joined with commas into one id string for addreltabreldatasrc.
                        final SerializableParams resultData = (SerializableParams) data.getSerializableExtra(EntityMultiSelectActivity.ACTIVITYRESULT_DATA);
                        Map<String, String> checkedDatas = (Map<String, String>) resultData.get();
                        List<String> checkList = new ArrayList<>();
                        for(Map.Entry<String, String> entry : checkedDatas.entrySet()){
                            checkList.add(entry.getKey());
                        }
                        EntityListActivity.this.addreltabreldatasrc(StringUtils.join(checkList, ","));
                    }
                });
            } else {
                addType(typelist.get(position));
            }
        } else {
            addType(typelist.get(position));
        }
    }

    /**
     * Inflates the header stub and caches its eight text views and four rows; a ViewStub can be
     * inflated only once.
     */
    private void initViewStub() {
        View view = viewStub.inflate();
        tvLable1 = (TextView) view.findViewById(R.id.label_1);
        tvLable2 = (TextView) view.findViewById(R.id.label_2);
        tvLable3 = (TextView) view.findViewById(R.id.label_3);
        tvLable4 = (TextView) view.findViewById(R.id.label_4);
        tvValue1 = (TextView) view.findViewById(R.id.value_1);
        tvValue2 = (TextView) view.findViewById(R.id.value_2);
        tvValue3 = (TextView) view.findViewById(R.id.value_3);
        tvValue4 = (TextView) view.findViewById(R.id.value_4);
        layoutRecord1 = (LinearLayout) view.findViewById(R.id.record1);
        layoutRecord2 = (LinearLayout) view.findViewById(R.id.record2);
        layoutRecord3 = (LinearLayout) view.findViewById(R.id.record3);
        layoutRecord4 = (LinearLayout) view.findViewById(R.id.record4);
    }

    /**
     * Skips when a header request is still running; on success the records go to handleHeader, and
     * on failure only a non-empty message is toasted, so an empty response fails silently.
     */
    private void refreshHeader() {
        if(checkTaskIsRunning(headerTask))
            return;
        headerTask = new SimpleTask() {
            CustomizeRelateTabListEntity entity = new CustomizeRelateTabListEntity();

            @Override
            protected Object doInBackground(String... params) {
                return entity.request(relid, recid);
            }

            @Override
            protected void onPostExecute(Object result) {
                String response = (String) result;
                if (BaseResponseEntity.TAG_SUCCESS.equals(response)) {
                    EntityListActivity.this.handleHeader(entity.data);
                } else if(!TextUtils.isEmpty(response)){
                    onToastErrorMsg(response);
                }
            }
        };
        headerTask.startTask();
    }

    /**
     * Any REFRESH_CUSTOMIZE_LIST broadcast reloads the list from the first page through
     * listView.refresh().
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstants.REFRESH_CUSTOMIZE_LIST)) {
                listView.refresh();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled along with the activity; the flag keeps
        // unregisterReceiver from running when initView never registered.
        cancelTask(refreshTask, addTask, headerTask, queryValueTask);
        if (receiver != null && isReceiverRegistered) {
            unregisterReceiver(receiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * Long-press offers delete only when the user holds the delete function for the entity and the
     * entity is not a simple model with approval; the request itself runs only after the confirm
     * button.
     */
    private BaseRecyclerViewAdapter.OnItemLongClickLitener longClickLitener = new BaseRecyclerViewAdapter.OnItemLongClickLitener<CustomizeListItem>() {
        @Override
        public void onItemLongClick(View view, final CustomizeListItem item) {

            List<String> listFuncByEntityId = UserFunctionDALEx.get().getListFuncByEntityId(relentityid);
            //判断删除
            if(!listFuncByEntityId.contains("EntityDataDelete"))
                return;

            if(isSimpleEntityWithApprove){
                return;
            }
            SweetAlertDialog dialog = new SweetAlertDialog(EntityListActivity.this, SweetAlertDialog.WARNING_TYPE);
            dialog.setTitleText(getString(R.string.alert_deleteconfirm));
            dialog.setConfirmText(getString(R.string.common_confirm));
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.cancel();
                    new SimpleDialogTask(EntityListActivity.this) {
                        CustomizeDynamicDeleteEntity entity = new CustomizeDynamicDeleteEntity();
                        CustomizeDynamicDeleteRelationEntity relationEntity = new CustomizeDynamicDeleteRelationEntity();

                        @Override
                        public Object onAsync() {
                            // Many-to-many removes only the link between this parent and the item
                            // (relid, item id, recid); one-to-many deletes the item record of the
                            // related entity itself.
                            if(isMany2Many == 1){
                                return relationEntity.request(relid, item.getItemId(), recid);
                            } else {
                                return entity.request(relentityid, item.getItemId());
                            }

                        }

                        @Override
                        public void onResult(Object result) {
                            String response = (String) result;
                            entity.handleResponse(response, new BaseResponseEntity.OnResponseListener() {
                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    onToastErrorMsg(errorMsg);
                                }

                                @Override
                                public void onSuccess(String response, BaseResponseEntity responseEntity) {
                                    // On success the progress dialog closes with a success message
                                    // and the list reloads from the first page.
                                    setDismissCallback(getString(R.string.common_success));
                                    listView.refresh();
                                }

                                @Override
                                public void onTimeout() {
                                    onToastErrorMsg(getString(R.string.alert_deletetimeout));
                                }
                            });

                        }
                    }.startTask("正在删除中,请稍候...");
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
    };


    @SuppressLint("StaticFieldLeak")
    private void refreshList() {
        // A refresh requested while a page request is running only closes the pull-to-refresh
        // header and returns, so the running request finishes unchanged.
        if (this.refreshTask != null && this.refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            listView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
            return;
        }

        // The page index is reset and load-more is turned off before the request, so scrolling
        // cannot fetch a later page while page one loads; handleResult turns load-more back on.
        listView.resetPageIndex();
        listView.setLoadingMoreEnabled(false);
        refreshTask = new SimpleTask() {
            int pageIndex = 1;
            CustomizeRelateEntityListEntity entity = new CustomizeRelateEntityListEntity();
            // The keyword is captured when the task object is built on the UI thread, so typing
            // after that does not affect this request.
            String keyword = searchView.getEditText().getText().toString();

            @Override
            protected void onPreExecute() {
                // Read on the UI thread after resetPageIndex, so this request always asks for the
                // reset page.
                pageIndex = listView.getPageIndex();
            }

            @Override
            protected String doInBackground(String... params) {
                return entity.request(styleid, keyList, relid, recid, relentityid, keyword, pageIndex);
            }

            @Override
            protected void onPostExecute(Object result) {
                String response = (String) result;
                listView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                if (BaseResponseEntity.TAG_SUCCESS.equals(response)) {
                    if (!listView.isInit()) {
                        listView.setInit(true);
                    }
                    EntityListActivity.this.handleResult(true, entity.data);
                } else {
                    // Failures keep the old rows and only refresh the adapter; a non-empty server
                    // message is shown, otherwise a generic failure toast.
                    if(!TextUtils.isEmpty(response)) {
                        onToastErrorMsg(response);
                        adapter.notifyDataSetChanged();
                    }else {
                        onToast(getString(R.string.alert_refreshlistfailed));
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        refreshTask.startTask();
    }

    private void loadMoreList() {
        // Returns quietly when any refresh or load-more is running, because both share
        // refreshTask.
        if (this.refreshTask != null && this.refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        refreshTask = new SimpleTask() {

            String keyword = searchView.getEditText().getText().toString();
            // The page index captured here is the one handleResult advanced after the previous
            // full page.
            int pageindex = listView.getPageIndex();

            CustomizeRelateEntityListEntity entity = new CustomizeRelateEntityListEntity();

            @Override
            protected Object doInBackground(String... params) {

                return entity.request(styleid, keyList, relid, recid, relentityid, keyword, pageindex);
            }

            @Override
            protected void onPostExecute(Object result) {
                String response = (String) result;
                listView.loadMoreComplete();
                if (BaseResponseEntity.TAG_SUCCESS.equals(response)) {
                    EntityListActivity.this.handleResult(false, entity.data);
                } else {
                    onToast(getString(R.string.alert_loadmoredatafailed));
                }
            }
        };
        refreshTask.startTask();
    }

    /**
     * A null list changes nothing. A refresh replaces the rows and re-enables load-more; a
     * load-more appends. A page holds 20 rows: fewer means the end was reached and load-more is
     * disabled, while 20 or more advances the page index. For example, a first page of 20 moves to
     * the next index, and a following page of 7 stops further loading.
     */
    private void handleResult(boolean isRefresh, List<CustomizeListItem> list) {
        if (list == null) {
            return;
        }
        if (isRefresh) {
            adapter.refreshList(list);
            listView.setLoadingMoreEnabled(true);
        } else {
            adapter.addList(list);
        }
        if (list.size() < 20) {
            listView.setLoadingMoreEnabled(false);
        } else {
            listView.addPageIndex();
            listView.setLoadingMoreEnabled(true);
        }
    }

    /**
     * Fills up to four header rows, one per record in order; records after the fourth are ignored.
     * A null or empty list leaves the stub uninflated, and each value gets a full-width colon
     * prefix before it is shown.
     */
    private void handleHeader(List<CustomizeRelateTabListEntity.EntityListRecord> data) {
        if (data != null && data.size() > 0) {
            initViewStub();

            for (int i = 0; i < data.size(); i++) {
                String label = data.get(i).getTitle();
                String value = "：" + data.get(i).getValue();
                switch (i) {
                    case 0:
                        layoutRecord1.setVisibility(View.VISIBLE);
                        tvLable1.setText(label);
                        tvValue1.setText(value);
                        break;
                    case 1:
                        layoutRecord2.setVisibility(View.VISIBLE);
                        tvLable2.setText(label);
                        tvValue2.setText(value);
                        break;
                    case 2:
                        layoutRecord3.setVisibility(View.VISIBLE);
                        tvLable3.setText(label);
                        tvValue3.setText(value);
                        break;
                    case 3:
                        layoutRecord4.setVisibility(View.VISIBLE);
                        tvLable4.setText(label);
                        tvValue4.setText(value);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs under a loading dialog; the task is kept in queryValueTask so onDestroy can cancel it.
     */
    private void addType(final EntityTypeDALEx dalex) {
        // 先查询关联字段的默认值，再以只读字段的方式进入实体新增
        queryValueTask=new SimpleDialogTask(EntityListActivity.this){
            CustomizeQueryValueForNewDataEntity queryDataEntity;
            @Override
            public Object onAsync() {
                queryDataEntity=new CustomizeQueryValueForNewDataEntity();
                return queryDataEntity.request(entityId, recid, fieldId);
            }

            @Override
            public void onResult(Object result) {
                String response = result.toString();
                if (response.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    // A missing or invalid result means the new record cannot be linked, so the
                    // dialog closes with a permission message instead of opening the add screen.
                    if(queryDataEntity.data!=null&&!queryDataEntity.data.isInvalid()) {

                        // Prefilled values take the form {fieldname: {name, id}} with the parent's
                        // name and id; a JSONException is only printed, which leaves whatever was
                        // already put.
                        JSONObject jsonObject = new JSONObject();
                        JSONObject parentRecord = new JSONObject();

                        try {
                            parentRecord.put("name", queryDataEntity.data.name);
                            parentRecord.put("id", queryDataEntity.data.id);
                            jsonObject.put(fieldname, parentRecord);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The add helper is reused across adds; the bean and the read-only field
                        // are set before each addType, so the parent link is shown but cannot be
                        // edited.
                        if (entityAddWay == null){
                            entityAddWay = new EntityAddWay(relentityid, EntityListActivity.this);
                        }
                        entityAddWay.setEntityBean(new DynamicEntityBean(jsonObject));
                        entityAddWay.setReadOnlyFieldName(fieldname);
                        entityAddWay.addType(dalex);
                    } else {
                        setDismissCallback("您没有权限或者数据不能进行当前操作", 1);
                    }
                } else {
                    onToastErrorMsg(response);
                }
            }
        };
        queryValueTask.startTask(getString(R.string.alert_loaddatanow));
    }

    private void addreltabreldatasrc(final String idstr) {
        // Links the comma-separated ids to the parent record through relation relid; a second call
        // while one is still running is dropped.
        if (this.addTask != null && this.addTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        addTask = new SimpleTask() {
            CustomizeEntityRelTabRelDataSrcAddEntity entity = new CustomizeEntityRelTabRelDataSrcAddEntity();

            @Override
            protected Object doInBackground(String... params) {

                return entity.request(EntityListActivity.this.relid, idstr, EntityListActivity.this.recid);
            }

            @Override
            protected void onPostExecute(Object result) {
                String response = (String) result;
                // A fresh entity parses the response; success reloads the list from the first page
                // and shows a success toast.
                CustomizeEntityRelTabRelDataSrcAddEntity responseEntity = new CustomizeEntityRelTabRelDataSrcAddEntity();
                responseEntity.handleResponse(response, new BaseResponseEntity.OnResponseListener() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        onToastErrorMsg(errorMsg);
                    }

                    @Override
                    public void onSuccess(String response, BaseResponseEntity responseEntity) {
                        String msg = getString(R.string.common_success);
                        listView.refresh();
                        onToastSuccess(msg);
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg(getString(R.string.alert_requesttimeout));
                    }
                });
            }
        };
        addTask.startTask();
    }
}
