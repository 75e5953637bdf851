/*
 * Lets the user pick one or more nodes from a hierarchical list and returns the picks to the
 * caller through setResult. onCreate reads every setting from Intent extras, registers a receiver
 * for broadcasts tied to this field, and folds designate-node configs into includeFilter and
 * excludeFilter. initView then builds the search box, the RecyclerView, the adapter and, for
 * multi-select, the options window. Loading runs in tasks that call overridable hooks, and the
 * base hooks load nothing. Each task's result handler refreshes the adapter, built over data_list,
 * when a hook returns the success tag; the breadcrumb bar decides which level is reloaded.
 */
package net.quarora.crm.ui.treestructure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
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
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;
import net.quarora.crm.data.model.NodePathsModel;
import net.quarora.crm.data.model.TreeStructureListItem;
import net.quarora.crm.data.model.customizeform.OptionListItem;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.treestructure.TreeStructureAdapter;
import net.quarora.crm.util.UKEngineUtil.JSDesignateNode;
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.OptionsWindow;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.widget.repository.NavigateAble;
import net.quarora.crm.widget.repository.NavigationBar;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * 自定义表单 树型多选/单选基类
 */

public class TreeStructureActivity extends BasicSherlockActivity implements NavigationBar.OnNavigationListener {

    /**
     * Intent extra keys read in onCreate. The TOPSEARCHKEY value also equals the node id given to
     * the synthetic search breadcrumb, which onNavigationItemSelect compares against.
     */
    public static final String ISMULTI = "isMulti";
    public static final String TOPSEARCHKEY = "topsearchkey";
    public static final String ISONLYPARENTDATA = "isonlyparentdata";
    public static final String EntityType = "entityType";
    public static final String SEARCHENABLE = "searchenable";
    public static final String SEARCHICONVISIBLE = "searchiconvisible";

    @BindView(R.id.options_layout)
    OptionsConfirmLayout options_layout;
    /**
     * The adapter is built over this same list, so any change to it shows only after
     * notifyDataSetChanged runs in a task's result handler.
     */
    protected List<TreeStructureListItem> data_list = new ArrayList<TreeStructureListItem>();
    protected TreeStructureAdapter adapter;
    protected String entityId = "";
    protected EntityListConfigDALEx styleConfig;

    protected String fieldname;
    /**
     * Maximum number of picks, taken from Tag_Limit; the default of -1 when the extra is absent
     * means no maximum is shown.
     */
    protected int limit_max;
    /**
     * Preselected items keyed by string and filled from the Tag_Selected extra; the LinkedHashMap
     * keeps insertion order, and this map is handed to the adapter as its selection.
     */
    protected Map<String, TreeStructureListItem> selectedOps = new LinkedHashMap<>();

    protected boolean isCreateRootNode = false;

    protected boolean showMax = true;
    protected boolean searchEnable = false;
    protected boolean searchIconVisible = false;
    protected boolean isOnlyParentData = false;
    protected boolean isMulti = false;
    protected int pageIndex = 1;
    protected String topSearchKey = "";
    protected List<NodePathsModel> validNodePaths = new ArrayList<NodePathsModel>();
    protected List<NodePathsModel> invalidNodePaths = new ArrayList<NodePathsModel>();
    protected OptionsWindow optionsWindow;
    @BindView(R.id.treeselect_listview)
    XRecyclerView listview;

    /**
     * One slot per kind of load. Before starting a new task, the method owning a slot cancels the
     * previous one if it is still RUNNING, so each slot has at most one running task.
     */
    private SimpleDialogTask loadDataTask;
    private SimpleTask loadMoreDataTask;
    private SimpleDialogTask loadChildDataTask;
    private SimpleDialogTask searchDataTask;

    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptyview;
    @BindView(R.id.searchview)
    SearchView searchView;


    @BindView(R.id.region_select_navigationbar)
    protected NavigationBar navBar;
    private String fieldId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_multiselect);
        ButterKnife.bind(this);

        fieldId = getIntent().getStringExtra(FIELDID);
        // fieldId is read before registering because the receiver's action names end in it.
        registerBroadcast();

        fieldname = getIntent().getStringExtra(FIELDNAME);
        isCreateRootNode = getIntent().getBooleanExtra(CREATE_NEW_ROOTNODE, false);
        searchEnable = getIntent().getBooleanExtra(SEARCHENABLE, false);
        searchIconVisible = getIntent().getBooleanExtra(SEARCHICONVISIBLE, false);
        isMulti = getIntent().getBooleanExtra(ISMULTI, false);
        isOnlyParentData = getIntent().getBooleanExtra(ISONLYPARENTDATA, false);
        SerializableParams selectParams = (SerializableParams) getIntent().getSerializableExtra(Tag_Selected);
        // A missing Tag_Selected extra leaves selectedOps empty; otherwise the passed map, cast
        // from a raw Map, replaces its contents wholesale.
        if (selectParams != null) {
            selectedOps.clear();
            selectedOps.putAll((Map) selectParams.get());
        }

        //设计节点列表，逐个加载生成节点路径
        SerializableParams params = (SerializableParams) getIntent().getSerializableExtra(NODEPATH_CONFIGLIST);
        // Without this extra, both filters stay empty and jsDesignateNodeList stays an empty list.
        if (params != null) {
            // Keeps the config list so broadcasts can extend or clear it later, then folds each
            // config into the filters.
            jsDesignateNodeList = (List<JSDesignateNode>) params.get();
            nodePathInit(jsDesignateNodeList);
        }

        limit_max = getIntent().getIntExtra(Tag_Limit, -1);
        // Example: with no Tag_Limit extra, limit_max is -1, showMax becomes false, and the count
        // text is drawn without a maximum.
        if (limit_max==-1) {
            showMax = false;
        }
        getDefaultNavigation().setTitle(getString(R.string.alert_select) + fieldname);

        initView();
        // With search enabled nothing loads up front; the list stays empty until the user runs a
        // search.
        if (!searchEnable) {
            initData();
        }
    }

    private void registerBroadcast() {
        // Only re-reads the extra when fieldId is still empty.
        if(TextUtils.isEmpty(fieldId)){
            fieldId = getIntent().getStringExtra(FIELDID);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_refresh_designatenodechange_"+fieldId);
        filter.addAction("broadcast_refresh_designatenodeclear_"+fieldId);
        // Paired with unregisterReceiver in onDestroy. Because both actions end in fieldId, only
        // broadcasts for this field reach the receiver.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only tasks whose status is RUNNING are cancelled. The receiver is then unregistered, so
        // no broadcast can start a reload after destruction.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadDataTask.cancel(true);
        }
        if (loadMoreDataTask != null && loadMoreDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadMoreDataTask.cancel(true);
        }
        if (loadChildDataTask != null && loadChildDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadChildDataTask.cancel(true);
        }
        if (searchDataTask != null && searchDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchDataTask.cancel(true);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void initView() {
        //初始化搜索框
        searchView.setHint("");
        searchView.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreCommonUtil.keyboardControl(TreeStructureActivity.this, false, v);
                // The adapter is null when initView returned early for a missing style config, so
                // the button then only hides the keyboard.
                if (adapter == null) return;
                //搜索按钮被点击
                if (!topSearchKey.equals(searchView.getEditText().getText().toString())) {
                    // Reached only when the typed text differs from the last key. With "abc"
                    // already searched, tapping again with "abc" does nothing, while changing it
                    // to "abd" searches again.
                    topSearchKey = searchView.getEditText().getText().toString();
                    if (TextUtils.isEmpty(topSearchKey)) {
                        //如果搜索内容为空的话，则清空列表
                        data_list.clear();
                        adapter.notifyDataSetChanged();
                        // The breadcrumbs are cleared and hidden as well, so no stale search crumb
                        // remains after the list is emptied.
                        navBar.clearItemViews();
                        navBar.setVisibility(View.GONE);
                    } else {
                        //执行搜索逻辑
                        search(topSearchKey);
                        //显示到navbar
                        navBar.setVisibility(View.VISIBLE);
                        navBar.clearItemViews();

                        // This crumb's node id matches TOPSEARCHKEY, which is how
                        // onNavigationItemSelect recognises it and reruns the search instead of
                        // loading children.
                        TreeStructureListItem  listItem = new TreeStructureListItem("topsearchkey");
                        listItem.setNodeName(topSearchKey);
                        navBar.addNavigationItem(listItem);
                    }

                }
            }
        });

        if (!searchEnable) {
            searchView.setVisibility(View.GONE);
        } else {
            searchView.setVisibility(View.VISIBLE);
        }



        // If no list config exists for entityId, a toast is shown and the rest of initView is
        // skipped. No layout manager, adapter or options window is set up, so adapter stays null
        // and both initData and the search button return early.
        styleConfig = EntityListConfigDALEx.get().getEntityListViewByEntityId(entityId);
        if (styleConfig==null) {
            onToastErrorMsg(getString(R.string.alert_configfiltermenu));
            return;
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listview.setLayoutManager(linearLayoutManager);// 定义一个线性布局管理器
        // Paging is on and pull-to-refresh is off, so onRefresh below is left empty and onLoadMore
        // starts loadingMore.
        listview.setLoadingMoreEnabled(true);
        listview.setPullRefreshEnabled(false);
        listview.setEmptyView(emptyview);
        listview.setLoadingMoreProgressStyle(7);
        listview.addItemDecoration(new XRecyclerView.DivItemDecoration(TreeStructureActivity.this,2,false));
        listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadingMore();
            }
        });
        // Built over data_list; the selection, the limit and the list style from styleConfig are
        // pushed in before the adapter is attached to the list.
        adapter = new TreeStructureAdapter(this, data_list, isMulti);
        adapter.setSelected(selectedOps);
        adapter.setLimitMaxChoice(limit_max);
        adapter.setCurrentStyle(styleConfig.getViewstyleid(), styleConfig.getColorList(), styleConfig.getFontList());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onNavClick(TreeStructureListItem data) {
                // Drilling into a node pushes it onto the breadcrumb bar first, then loads its
                // children into the list.
                navBar.addNavigationItem(data);
                loadChildData(data);
            }

            @Override
            public void onItemClick(TreeStructureListItem data) {
                // Multi-select keeps the screen open and resyncs the options window and count with
                // the adapter's selection. Single-select returns at once with whatever the adapter
                // now holds as selected.
                if (isMulti) {
                    optionsWindow.bindList(getOptionList());
                    options_layout.setTextDetail(adapter.getSelected().size(), limit_max, showMax);
                } else {
                    //单选择返回界面
                    result(adapter.getSelected());
                }
            }
        });
        listview.setAdapter(adapter);

        navBar.setOnNavigationListener(this);

        // Single-select hides the confirm bar. Every multi-select control below is created only
        // when isMulti is true, so optionsWindow stays null otherwise.
        if (!isMulti) {
            options_layout.setVisibility(View.GONE);
        } else {
            //多选框设置初始化
            optionsWindow = new OptionsWindow(this);
            optionsWindow.bindList(getOptionList());
            optionsWindow.setCurrentStyle(3);
            optionsWindow.setOnOptionListener(new OptionsWindow.OnOptionListener() {
                @Override
                public void onDismissCallBack() {
                    // The layout's rotation is reset here only while the window still reports
                    // itself as showing.
                    if (optionsWindow.isShowing()) {
                        options_layout.setRotation(0);
                    }
                }

                @Override
                public void OnItemDeleteAll() {
                    // Both delete callbacks change the adapter's selection first and redraw the
                    // count afterwards, so the text shows the count after the deletion.
                    adapter.cleanAllSelected();
                    options_layout.setTextDetail(adapter.getSelected().size(), limit_max, showMax);
                }
            });
            optionsWindow.setOnItemDeleteListener(new OptionsWindow.OnItemDeleteListener() {
                @Override
                public void OnItemDelete(String optionDescribe) {
                    adapter.clearOneSelected(optionDescribe);
                    options_layout.setTextDetail(adapter.getSelected().size(), limit_max, showMax);
                }
            });
            options_layout.setOnLayoutClickListener(new OptionsConfirmLayout.OnLayoutClickListener() {
                @Override
                public void OnLayoutClick() {
                    // The rotation tracks the window: 180 while it is open, 0 once it is closed.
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
                    // A confirm tap while the window is open only closes it; only a tap with the
                    // window closed returns the selection, flagged as confirmed.
                    if (optionsWindow.isShowing()) {
                        optionsWindow.dismiss();
                        options_layout.setRotation(0);
                    } else {
                        resultFromSearchPage(adapter.getSelected(),true);
                    }
                }
            });


            // In multi-select the back button first closes an open window. Otherwise, with search
            // enabled it returns the current selection flagged as not confirmed, and without
            // search it finishes with no result set.
            getDefaultNavigation().getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionsWindow.isShowing()) {
                        optionsWindow.dismiss();
                        options_layout.setRotation(0);
                    } else {
                        if (searchEnable) {
                            resultFromSearchPage(adapter.getSelected(),false);
                        } else {
                            finish();
                        }
                    }
                }
            });

            // The initial count reflects any preselected items passed in through Tag_Selected.
            options_layout.setTextDetail(adapter.getSelected().size(), limit_max, showMax);

        }
    }

    /**
     * Resets the breadcrumb bar to empty.
     */
    protected void initRootNav() {
        navBar.clearItemViews();
    }

    private void initData() {
        // Skips loading when initView returned before creating the adapter.
        if (adapter == null) return;
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadDataTask.cancel(true);
        }
        loadDataTask = new SimpleDialogTask(this) {
            @Override
            public Object onAsync() {
                return loadDataFirst();
            }

            @Override
            public void onResult(Object object) {
                // The hook's return value is turned into a string and compared with
                // BaseResponseEntity.TAG_SUCCESS; any other text is shown as the error toast.
                String str = object.toString();
                if (str.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    Log.d("test", "--------> initData 刷新数据 " + data_list.size());
                    adapter.notifyDataSetChanged();
                } else {
                    onToastErrorMsg(str);
                }
            }
        };
        loadDataTask.startTask();
    }

    /**
     * Runs whichever of the four hooks type selects, in the shared loadDataTask slot, so it also
     * cancels a running initData load. searchKey is used only for SearchData, and parent only for
     * LoadChildData.
     */
    private void loadData(final LoadDataType type, final String searchKey, final TreeStructureListItem parent) {
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadDataTask.cancel(true);
        }
        loadDataTask = new SimpleDialogTask(this) {
            @Override
            public Object onAsync() {
                switch (type) {
                    case LoadDataFirst:
                        return loadDataFirst();
                    case SearchData:
                        return searchData(searchKey);
                    case LoadChildData:
                        return loadChildList(parent);
                    case LoadMore:
                        return loadingMoreData();
                }
                return "";
            }

            @Override
            public void onResult(Object object) {
                String str = object.toString();
                if (str.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    Log.d("test", "--------> 刷新数据 " + data_list.size());
                    adapter.notifyDataSetChanged();
                } else {
                    onToastErrorMsg(str);
                }
            }
        };
        loadDataTask.startTask();
    }

    /**
     * Runs loadingMoreData through SimpleTask's doInBackground and onPostExecute, in its own slot
     * apart from the dialog tasks used by the other loads.
     */
    protected void loadingMore() {
        if (loadMoreDataTask != null && loadMoreDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadMoreDataTask.cancel(true);
        }
        loadMoreDataTask = new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                return loadingMoreData();
            }

            @Override
            protected void onPostExecute(Object object) {
                String str = object.toString();
                // The footer's loading state ends before the result is checked, so it stops on
                // failure as well as on success.
                listview.loadMoreComplete();
                if (str.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    Log.i("test", "--------> 加载更多数据 " + data_list.size());
                    adapter.notifyDataSetChanged();
                } else {
                    onToastErrorMsg(str);
                }
            }
        };
        loadMoreDataTask.startTask();
    }

    /**
     * Uses its own slot, so a child load does not cancel a running first load or search.
     */
    protected void loadChildData(final TreeStructureListItem parent) {
        if (loadChildDataTask != null && loadChildDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadChildDataTask.cancel(true);
        }
        //切换子目录时重新启用加载更多
        listview.setLoadingMoreEnabled(true);
        loadChildDataTask = new SimpleDialogTask(this) {
            @Override
            public Object onAsync() {
                return loadChildList(parent);
            }

            @Override
            public void onResult(Object object) {
                String str = object.toString();
                if (str.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    Log.d("test", "--------> 加载更多数据 " + data_list.size());
                    adapter.notifyDataSetChanged();
                } else {
                    onToastErrorMsg(str);
                }
            }
        };
        loadChildDataTask.startTask();
    }

    protected void search(final String searchKey) {
        if (searchDataTask != null && searchDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchDataTask.cancel(true);
        }
        searchDataTask = new SimpleDialogTask(this) {
            @Override
            public Object onAsync() {
                return searchData(searchKey);
            }

            @Override
            public void onResult(Object object) {
                String str = object.toString();
                // Results land in the same data_list; loadMoreComplete also ends any footer
                // loading state left over from paging.
                listview.loadMoreComplete();
                if (str.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    Log.i("test", "--------> 加载更多数据 " + data_list.size());
                    adapter.notifyDataSetChanged();
                } else {
                    onToastErrorMsg(str);
                }
            }
        };
        searchDataTask.startTask();
    }

    @Override
    public void onNavigationItemSelect(NavigateAble item) {
        // Items on the bar are TreeStructureListItem instances, pushed by onNavClick or by the
        // search handler, so the cast holds for them.
        TreeStructureListItem treeItem = (TreeStructureListItem) item;
        // With search enabled, tapping the synthetic search crumb reruns topSearchKey; any other
        // crumb reloads that node's children.
        if (searchEnable && treeItem.getNodeId().equals(TOPSEARCHKEY)) {
            search(topSearchKey);
        } else {
            loadChildData(treeItem);
        }
    }

    /**
     * Default hooks. The tasks above run these four methods and compare what they return with the
     * success tag.
     */
    protected String loadDataFirst() {
        return "";
    }

    protected String loadChildList(TreeStructureListItem data) {
        return "";
    }

    protected String searchData(String searchKey) {
        return null;
    }

    protected Object loadingMoreData() {
        return null;
    }

    /**
     * Single-select exit: wraps the selection map in SerializableParams under Tag_Selected and
     * closes with RESULT_OK.
     */
    protected void result(Map<String, TreeStructureListItem> selected) {
        Intent intent = new Intent();
        intent.putExtra(Tag_Selected, new SerializableParams(selected));
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Same as result, but also sets Tag_ConfirmReturn: true from the confirm button and false from
     * the back button, so the caller can tell the two apart.
     */
    protected void resultFromSearchPage(Map<String, TreeStructureListItem> selected, boolean isConfirm) {
        Intent intent = new Intent();
        intent.putExtra(Tag_Selected, new SerializableParams(selected));
        intent.putExtra(Tag_ConfirmReturn, isConfirm);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Keys for the selection, the limit and the confirm flag exchanged with the caller, plus the
     * remaining extras read in onCreate.
     */
    public static final String Tag_Selected = "Tag_Selected";
    public static final String Tag_Limit = "Tag_Limit";
    public static final String Tag_ConfirmReturn = "Tag_ConfirmReturn";
    public static final String CREATE_NEW_ROOTNODE = "create_new_rootnode";
    public static final String SELECTED = "selected";
    public static final String NODEPATH_CONFIGLIST = "nodepath_configlist";
    public static final String FIELDID = "fieldid";
    public static final String FIELDNAME = "fieldname";






    /**
     * Wired up in initView: onNavClick descends into a node's children, and onItemClick reacts to
     * a change in the adapter's selection.
     */
    public interface OnItemClickListener {
        void onNavClick(TreeStructureListItem data);

        void onItemClick(TreeStructureListItem data);
    }


    /**
     * Builds one OptionListItem per selected entry, with the node id as its id and the node name
     * under "key1", in the order the adapter's selected map iterates.
     */
    protected List<OptionListItem> getOptionList() {
        List<OptionListItem> optionListItems = new ArrayList<>();
        for (TreeStructureListItem item : adapter.getSelected().values()) {
            OptionListItem optionListItem = new OptionListItem(item.getNodeId());
            optionListItem.setValue("key1", item.getNodeName());
            optionListItems.add(optionListItem);
        }

        return optionListItems;
    }


    /**
     * Joins the breadcrumb labels with dots: crumbs labelled A, B and C give "A.B.C", and an empty
     * bar gives an empty string.
     */
    public String getNavBarPath() {
        List<NavigateAble> list = navBar.getItemList();
        List<Object> nodeNames = new ArrayList<Object>();
        for (NavigateAble item : list) {
            nodeNames.add(item.getNavigateLabel());
        }
        return TextUtils.join(".", nodeNames.toArray());
    }

    /**
     * Every designate-node config applied so far, from the Intent extra and from change
     * broadcasts; a clear broadcast empties it.
     */
    protected List<JSDesignateNode> jsDesignateNodeList = new ArrayList<>();   //所有设计节点

    /**
     * Comma-joined node paths. includeFilter is built from designate-node and designate-nodes
     * configs, excludeFilter from filter-node configs.
     */
    protected String includeFilter = "";
    protected String excludeFilter = "";

    /**
     * Applies each config in list order, so a later single-node config overwrites whatever
     * includeFilter held before it.
     */
    private void nodePathInit(List<JSDesignateNode> params) {
        if (params.size() > 0) {
            for (int i = 0; i < params.size(); i++) {
                updateBySingleNode(params.get(i));
            }
        }
    }

    /**
     * The three type checks are independent ifs. A single designate node replaces includeFilter,
     * while the multiple types append with a comma. Example: from an empty includeFilter,
     * multiple-type paths "a" then "b" give ",a" and then ",a,b".
     */
    private void updateBySingleNode(JSDesignateNode configNode) {
        if (configNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATENODE)) {
            //单一限制
            includeFilter = configNode.getNodePath();
        }

        if (configNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATENODES)) {
            //多个包含
            includeFilter = String.format("%s,%s",includeFilter,configNode.getNodePath());
        }

        if (configNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES)) {
            //多个排除
            excludeFilter = String.format("%s,%s",excludeFilter,configNode.getNodePath());
        }
    }




    public static final String ITEM_STATUS_VISIBLE = "item_status_visible";
    public static final String ITEM_STATUS_SUBNODE_INCLUDE = "item_status_subnode_include";
    public static final String ITEM_STATUS_SELECTABLE = "item_status_subnode_selectable";

    /**
     * Chooses which hook loadData runs; the constructor argument is only a description.
     */
    public enum LoadDataType {     //加载数据的类型

        LoadDataFirst("初次加载数据"),

        SearchData("数据搜索"),

        LoadChildData("加载子数据"),

        LoadMore("加载更多");

        LoadDataType(String desc) {
        }
    }

    /**
     * Extra key under which a change broadcast carries the new JSDesignateNode wrapped in
     * SerializableParams.
     */
    public static final String BROADCAST_DESIGNATENODENEW = "broadcast_designatenodenew";

    /**
     * A field initializer, so the receiver already exists when onCreate registers it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A change broadcast appends the node, folds it into the filters and reruns the first
            // load; a change broadcast without this extra is ignored.
            if (action.equals("broadcast_refresh_designatenodechange_"+fieldId)) {
                SerializableParams params = (SerializableParams) intent.getSerializableExtra(BROADCAST_DESIGNATENODENEW);
                if (params != null) {
                    JSDesignateNode newJSDesignateNode = (JSDesignateNode) params.get();
                    jsDesignateNodeList.add(newJSDesignateNode);

                    updateBySingleNode(newJSDesignateNode);
                    initData();

                    Log.i("mytest", "---------->得到nodechange广播了，进行了刷新");
                }
            }
            if (action.equals("broadcast_refresh_designatenodeclear_"+fieldId)) {
                // 约束清除
                if (!TextUtils.isEmpty(includeFilter) || !TextUtils.isEmpty(excludeFilter)) {
                    jsDesignateNodeList.clear();
                    includeFilter = "";
                    excludeFilter = "";

                    initData();

                    Log.i("mytest", "---------->得到clear广播了，进行了刷新");
                }
            }
        }
    };
}
