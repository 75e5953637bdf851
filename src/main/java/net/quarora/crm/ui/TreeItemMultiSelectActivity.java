/*
 * Abstract Android screen for picking several nodes from a tree, drilling down through a
 * navigation bar, with a cap on how many can be chosen and a dropdown listing the current picks.
 * Subclasses supply the root list, child lists, default cap and node-path lookups. The base loads
 * the root list on a background task into data_list, which the adapter displays. Designated-node
 * configs arrive in the launch intent and through broadcasts keyed by field id, and are split into
 * valid and invalid dotted paths that getItemStatusByFilter checks. Confirming returns the
 * adapter's selection map in the result intent.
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
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.model.NodePathsModel;
import net.quarora.crm.data.model.customizeform.OptionListItem;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.util.UKEngineUtil.JSDesignateNode;
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.OptionsWindow;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;
import net.quarora.crm.widget.repository.NavigateAble;
import net.quarora.crm.widget.repository.NavigationBar;

/**
 * Subclasses must implement getDefalutMax and filterSelectedOptions, and usually override
 * loadDataFirst, loadChildList and getNodePathByDesignateNode, whose base versions return empty
 * lists.
 */
public abstract class TreeItemMultiSelectActivity extends BasicSherlockActivity implements NavigationBar.OnNavigationListener {

    @BindView(R.id.treeselect_listview)
    XRecyclerView listview;
    @BindView(R.id.region_select_navigationbar)
    protected NavigationBar navBar;
    @BindView(R.id.options_layout)
    OptionsConfirmLayout options_layout;

    protected TreeItemMultiSelectListAdapter adapter;
    private OptionsWindow optionsWindow;
    private SimpleTask task;

    /**
     * Filled only by updateBySingleNode; when both lists are empty, getItemStatusByFilter returns
     * null.
     */
    protected List<NodePathsModel> validNodePaths = new ArrayList<>(); //有效的NodePath
    protected List<NodePathsModel> invalidNodePaths = new ArrayList<>();//无效的NodePath

    /**
     * Starts as the list from the launch intent, gains one entry per change broadcast, and is
     * emptied on a clear broadcast.
     */
    private List<JSDesignateNode> jsDesignateNodeList = new ArrayList<>();
    public static final String NODEPATH_CONFIGLIST = "nodepath_configlist";

    /**
     * The adapter is built on this same list, so initData refills it in place and then notifies
     * the adapter instead of handing over a new list.
     */
    private List<TreeItemModel> data_list = new ArrayList<>();
    /**
     * Loaded from the Tag_Selected extra before initView; setSelected copies it into the adapter,
     * and after that row clicks change only the adapter's map, which is what result returns.
     */
    protected Map<String, TreeItemModel> selectedOps = new LinkedHashMap<>();

    /**
     * Taken from Tag_Limit; 0 (or no extra) means the subclass default is used and showMax turns
     * off display of the cap in the counter.
     */
    private int limit_max;
    private boolean showMax = true;

    public static final String BROADCAST_DESIGNATENODENEW = "broadcast_designatenodenew";
    public static final String FIELDID = "fieldid";
    /**
     * Keys of the map returned by getItemStatusByFilter.
     */
    public final static String ITEM_STATUS_VISIBLE = "item_status_visible";
    public final static String ITEM_STATUS_SUBNODE_INCLUDE = "item_status_subnode_include";
    public final static String ITEM_STATUS_SELECTABLE = "item_status_subnode_selectable";

    /**
     * Intent extra keys: entity type and field name in, cap in, selection map both in and out.
     */
    public final static String Tag_EntityType = "Tag_EntityType",
            Tag_FieldName = "Tag_FieldName",
            Tag_Selected = "Tag_Selected",
            Tag_Limit = "Tag_Limit";

    private String fieldname, entityType, fieldId;

    /**
     * Both actions carry fieldId as a suffix, so only the screen opened for that field reacts;
     * each branch rebuilds the nav bar and reloads the root list after updating the paths.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A change adds one config and merges its paths by node type, so a single-node config
            // still replaces all earlier valid paths.
            if(action.equals("broadcast_refresh_designatenodechange_"+fieldId)) {
                SerializableParams serializableParams = (SerializableParams)intent.getSerializableExtra(BROADCAST_DESIGNATENODENEW);
                if(serializableParams != null) {
                    JSDesignateNode jsDesignateNode = (JSDesignateNode)serializableParams.get();
                    jsDesignateNodeList.add(jsDesignateNode);
                    updateBySingleNode(jsDesignateNode);
                    initRootNav();
                    initData();
                    Log.i("mytest", "---------->得到nodechange广播了，进行了刷新");
                }
            }

            // The clear branch does nothing unless some path is configured, which avoids a
            // needless reload.
            if(action.equals("broadcast_refresh_designatenodeclear_"+fieldId)) {
                if(validNodePaths.size() > 0 || invalidNodePaths.size() > 0) {
                    jsDesignateNodeList.clear();
                    validNodePaths.clear();
                    invalidNodePaths.clear();
                    initRootNav();
                    initData();
                    Log.i("mytest", "---------->得到clear广播了，进行了刷新");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_multiselect);
        ButterKnife.bind(this);

        fieldname = getIntent().getStringExtra(Tag_FieldName);
        entityType = getIntent().getStringExtra(Tag_EntityType);
        fieldId = getIntent().getStringExtra(FIELDID);
        limit_max = getIntent().getIntExtra(Tag_Limit, 0);
        // For example, a launch without Tag_Limit gives 0, so the cap becomes getDefalutMax() and
        // the counter hides it.
        if(limit_max == 0) {
            showMax = false;
            limit_max = getDefalutMax();
        }

        registerBroadcast();
        Log.i("mytest", "---------->注册广播了");

        // The unchecked cast requires the caller to wrap a List of JSDesignateNode; it replaces
        // the field's initial empty list.
        SerializableParams serializableParams = (SerializableParams)getIntent().getSerializableExtra(NODEPATH_CONFIGLIST);
        if(serializableParams != null) {
            jsDesignateNodeList = (List<JSDesignateNode>)serializableParams.get();
            nodePathInit(jsDesignateNodeList);
        }

        getDefaultNavigation().setTitle(getString(R.string.alert_select)+fieldname);

        SerializableParams serializable = (SerializableParams)getIntent().getSerializableExtra(Tag_Selected);
        if(serializable != null) {
            selectedOps.clear();
            // Replaces rather than merges, then lets the subclass prune the preloaded picks before
            // the adapter copies them.
            selectedOps.putAll((Map<String, TreeItemModel>)serializable.get());
            filterSelectedOptions();
        }

        initView();
        initRootNav();
        initData();

    }

    /**
     * Unregistered in onDestroy; must be called only after fieldId is set.
     */
    private void registerBroadcast() {
        IntentFilter filterChange = new IntentFilter();
        filterChange.addAction("broadcast_refresh_designatenodechange_"+fieldId);
        filterChange.addAction("broadcast_refresh_designatenodeclear_"+fieldId);
        registerReceiver(receiver, filterChange);
    }

    /**
     * Configs are applied in list order, so a JSNODETYPE_DESIGNATENODE entry discards the valid
     * paths added by the entries before it.
     */
    private void nodePathInit(final List<JSDesignateNode> jsDesignateNodeList) {
        if(jsDesignateNodeList.size() > 0) {
            for (int i = 0; i < jsDesignateNodeList.size(); i++) {
                updateBySingleNode(jsDesignateNodeList.get(i));
            }
        }
    }

    /**
     * DESIGNATENODE replaces the valid paths, DESIGNATENODES appends to them, DESIGNATEFILTERNODES
     * appends to the invalid paths, and any other type changes nothing.
     */
    private void updateBySingleNode(JSDesignateNode jsDesignateNode) {
        List<NodePathsModel> list = getNodePathByDesignateNode(jsDesignateNode);
        if(jsDesignateNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATENODE)) {
            validNodePaths.clear();
            validNodePaths.addAll(list);
        }
        if(jsDesignateNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATENODES)) {
            validNodePaths.addAll(list);
        }
        if(jsDesignateNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES)) {
            invalidNodePaths.addAll(list);
        }
    }

    //由JSDesignateNode返回NodePath
    protected List<NodePathsModel> getNodePathByDesignateNode(JSDesignateNode jsDesignateNode) {
        // With this base version every config yields no paths, so filtering stays off unless a
        // subclass overrides it.
        return new ArrayList<>();
    }

    private void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        listview.setLayoutManager(manager);
        listview.setLoadingMoreEnabled(false);
        listview.setPullRefreshEnabled(false);
        // Shares data_list with the activity rather than holding its own list.
        adapter = new TreeItemMultiSelectListAdapter(this, data_list);
        // A nav click pushes the node onto the breadcrumb bar and shows its children; an item
        // click rebinds the dropdown and counter after the adapter has toggled the selection.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onNavClick(TreeItemModel item) {
                navBar.addNavigationItem(item);
                adapter.refreshList(loadChildList(item));
            }
            @Override
            public void onItemClick(TreeItemModel item) {
                optionsWindow.bindList(getOptionList());
                options_layout.setTextDetail(adapter.getSelected().size(), limit_max, showMax);
            }
        });
        // The cap and preloaded picks are set before the adapter is attached, so the first binding
        // already shows checked rows and enforces the cap.
        adapter.setLimitMaxChoice(limit_max);
        adapter.setSelected(selectedOps);
        listview.setAdapter(adapter);

        navBar.setOnNavigationListener(this);

        optionsWindow = new OptionsWindow(this);
        optionsWindow.bindList(getOptionList());
        optionsWindow.setCurrentStyle(3);
        optionsWindow.setOnOptionListener(new OptionsWindow.OnOptionListener() {
            @Override
            public void onDismissCallBack() {
                if (optionsWindow.isShowing()) {
                    options_layout.setRotation(0);
                }
            }
            @Override
            public void OnItemDeleteAll() {
                adapter.cleanAllSelected();
                options_layout.setTextDetail(adapter.getSelected().size(), limit_max, showMax);
            }
        });
        optionsWindow.setOnItemDeleteListener(new OptionsWindow.OnItemDeleteListener() {
            @Override
            public void OnItemDelete(String key) {
                // key is the node id, because getOptionList builds each option from
                // model.getNodeId().
                adapter.clearOneSelected(key);
                options_layout.setTextDetail(adapter.getSelected().size(), limit_max, showMax);
            }
        });
        // Tapping the bar toggles the dropdown under the title navigation and flips the indicator
        // between 180 and 0 degrees.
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
                // While the dropdown is open, confirm only closes it; a second tap returns the
                // selection.
                if (optionsWindow.isShowing()) {
                    optionsWindow.dismiss();
                    options_layout.setRotation(0);
                } else {
                    result(adapter.getSelected());
                }
            }
        });

        getDefaultNavigation().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes an open dropdown first, and otherwise leaves without setting a
                // result.
                if (optionsWindow.isShowing()) {
                    optionsWindow.dismiss();
                    options_layout.setRotation(0);
                } else {
                    finish();
                }
            }
        });
        options_layout.setTextDetail(adapter.getSelected().size(), limit_max, showMax);
    }

    /**
     * Any load still running is cancelled so it cannot overwrite this newer one; for AsyncTask, a
     * cancelled task skips onPostExecute.
     */
    protected void initData() {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        task = new SimpleTask() {

            @Override
            protected Object doInBackground(String... params) {
                // Runs off the main thread, so subclass overrides must not touch views.
                return loadDataFirst();
            }

            @Override
            protected void onPostExecute(Object result) {
                List<TreeItemModel> list = (List<TreeItemModel>)result;
                // An empty result leaves the previous rows on screen; data_list is only replaced
                // when the load returns something.
                if(list.size() != 0) {
                    data_list.clear();
                    data_list.addAll(list);
                    Log.i("test", "--------> 刷新数据 "+data_list.size());
                    adapter.notifyDataSetChanged();
                }
            }
        };
        task.startTask();
    }

    /**
     * The base clears every breadcrumb; subclasses may override to add a root entry.
     */
    protected void initRootNav() {
        navBar.clearItemViews();
    }

    protected List<TreeItemModel> loadDataFirst() {
        return new ArrayList<>();
    }

    protected List<TreeItemModel> loadChildList(TreeItemModel item) {
        return new ArrayList<>();
    }

    /**
     * One option per selected node, in selection order because the adapter map is a LinkedHashMap;
     * the option id is the node id and the name is stored under "key1".
     */
    protected List<OptionListItem> getOptionList() {
        List<OptionListItem> results = new ArrayList<>();
        Collection<TreeItemModel> models = adapter.getSelected().values();
        for (TreeItemModel model : models) {
            OptionListItem option = new OptionListItem(model.getNodeId());
            option.setValue("key1", model.getNodeName());
            results.add(option);
        }
        return results;
    }

    protected abstract int getDefalutMax();
    protected abstract void filterSelectedOptions();

    @Override
    public void onNavigationItemSelect(NavigateAble item) {
        adapter.refreshList(TreeItemMultiSelectActivity.this.loadChildList((TreeItemModel)item));
    }

    /**
     * Wraps the adapter's live map itself, not a copy, under Tag_Selected with RESULT_OK, then
     * closes the screen.
     */
    protected void result(Map<String, TreeItemModel> selected) {
        Intent intent = new Intent();
        intent.putExtra(Tag_Selected, new SerializableParams(selected));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Joins breadcrumb labels with dots, e.g. labels A and B give "A.B", matching the form
     * getItemStatusByFilter expects.
     */
    public String getNavBarPath() {
        List<NavigateAble> items = navBar.getItemList();
        List<String> paths = new ArrayList<String>();
        for (NavigateAble ls : items) {
            paths.add(ls.getNavigateLabel());
        }
        return TextUtils.join(".", paths.toArray());
    }

    //若要获取显示与否状态，必须传入类似这样的NodePath: 上海.黄浦区.金陵路
    public Map<String, Boolean> getItemStatusByFilter(String nodeNamePathPrefix, String nodePath) {        //传入的不是完整的NodePath，所以校验前要先对NodePath进行改造
        // Prefix and path are joined into a full dotted path, then checked first against invalid
        // paths and then against each valid path as an exact match, a descendant config or an
        // ancestor config. Example with valid "A.B" and includeSubNode false: ("A","B") gives
        // visible and selectable with subnodes excluded; ("","A") gives visible with subnodes
        // included but not selectable; "A.B.C" gives all false.
        List<NodePathsModel> nodePaths = validNodePaths;
        List<NodePathsModel> invalidPaths = invalidNodePaths;

        // null, not a map of false values, tells callers that no filtering is configured.
        if(nodePaths.size() == 0 && invalidPaths.size() == 0) {
            return null;    //未配置节点筛选
        }

        if(!TextUtils.isEmpty(nodeNamePathPrefix))
            nodePath = nodeNamePathPrefix+"."+nodePath;
        boolean visibleRegult = false, subNodeIncludeRegult = false, itemSelectable = false;
        boolean isInvalid = false;
        //是否已有完全相同的NodePath
        boolean exactMatched = false;

        // Only an exact match counts as invalid, and it leaves all three results false.
        for(NodePathsModel nodePathsModel : invalidPaths) {
            if(nodePathsModel.getNodeNamePath().equals(nodePath)) {
                isInvalid = true;
            }
        }

        if(!isInvalid) {
            NodePathsModel.nodePathValid(nodePaths);
            for (NodePathsModel nodePathsModel : nodePaths) {
                // An exact match sets subnode inclusion from its own config, and the exactMatched
                // flag stops a later ancestor config from replacing that value, so the exact
                // config wins in either order.
                if (nodePathsModel.getNodeNamePath().equals(nodePath)) {
                    visibleRegult = true;
                    subNodeIncludeRegult = nodePathsModel.includeSubNode();
                    itemSelectable = true;
                    exactMatched = true;
                    continue;
                }
                // The configured path lies below the queried one: the node is shown with its
                // subnodes, but this case alone does not make it selectable.
                if (nodePathsModel.getNodeNamePath().startsWith(nodePath + ".")) {
                    visibleRegult = true;
                    subNodeIncludeRegult = true;
                    continue;
                }
                // These compare whole dotted segments from the start of the path.
                if (nodePath.startsWith(nodePathsModel.getNodeNamePath() + ".")) {
                    //nodePath位于配置节点之下：配置包含子节点且层级不同时可见且可选
                    boolean flag = nodePathsModel.includeSubNode();
                    // a and b are dot counts, i.e. depth minus one; "A.B.C" gives 2 and "A.B"
                    // gives 1.
                    int a = nodePath.length() - nodePath.replace(".", "").length();
                    int b = nodePathsModel.getNodeNamePath().length() - nodePathsModel.getNodeNamePath().replace(".", "").length();
                    if (a == b) {
                        continue;
                    }
                    // Under an ancestor config, the node is visible and selectable only if that
                    // config includes subnodes.
                    if (flag) {
                        if (!exactMatched)
                            subNodeIncludeRegult = true;
                        visibleRegult = true;
                        itemSelectable = true;
                    }
                }
            }
        }

        // All three keys are always present in a non-null result.
        Map<String, Boolean> results = new HashMap<>();
        results.put(ITEM_STATUS_VISIBLE, visibleRegult);
        results.put(ITEM_STATUS_SUBNODE_INCLUDE, subNodeIncludeRegult);
        results.put(ITEM_STATUS_SELECTABLE, itemSelectable);

        return results;
    }

    /**
     * Cancels a running load and unregisters the receiver registered in onCreate; receiver is
     * assigned at construction, so the null check always passes here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
            task.cancel(true);
        if(receiver != null)
            unregisterReceiver(receiver);
    }

    /**
     * onNavClick opens a node's children; onItemClick reports a selection toggle attempt, whether
     * or not it was accepted.
     */
    public static interface OnItemClickListener {
        void onNavClick(TreeItemModel item);
        void onItemClick(TreeItemModel item);
    }

    protected class TreeItemMultiSelectListAdapter extends BaseRecyclerViewAdapter<TreeItemModel> {

        /**
         * Keyed by node id; insertion order is kept, so the dropdown lists picks in the order they
         * were made.
         */
        private Map<String, TreeItemModel> selectProducts = new LinkedHashMap<>();
        private OnItemClickListener onItemClickListener;
        /**
         * Placeholder until setLimitMaxChoice sets the activity's cap.
         */
        private int limitMax = 3;

        public TreeItemMultiSelectListAdapter(Context context, List<TreeItemModel> items) {
            super(context, R.layout.item_tree_multi_selected, items);
        }

        @Override
        protected void convert(BaseRecyclerViewHolder holder, final TreeItemModel item, int position) {
            TextView tv_name = holder.getView(R.id.item_tree_text);
            ImageView img_nav = holder.getView(R.id.img_nav);
            final CheckBox cb_select = holder.getView(R.id.item_tree_cb);
            tv_name.setText(item.getNodeName());

            TreeItemModel productModel = selectProducts.get(item.getNodeId());
            boolean isSelected = productModel != null && productModel.getNodeId().equals(item.getNodeId());
            // Any isLeaf value other than 1 is treated as a node with children and gets the
            // navigation arrow.
            boolean isLink = item.getIsLeaf() != 1;
            cb_select.setChecked(isSelected);
            if (!isLink) {
                img_nav.setVisibility(View.GONE);
                if (item.getCanSelect() == 1) {
                    cb_select.setVisibility(View.VISIBLE);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A CheckBox toggles itself on click, so on a refused pick it is
                            // unchecked by hand; an accepted toggle redraws every row from the
                            // map.
                            if (checkSelect(item)) {
                                adapter.notifyDataSetChanged();
                            } else {
                                cb_select.setChecked(false);
                            }
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(item);
                            }
                        }
                    });
                    cb_select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkSelect(item)) {
                                adapter.notifyDataSetChanged();
                            } else {
                                cb_select.setChecked(false);
                            }
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(item);
                            }
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE keeps the row layout aligned with selectable
                    // rows.
                    cb_select.setVisibility(View.INVISIBLE);
                    holder.getConvertView().setOnClickListener(null);
                    cb_select.setOnClickListener(null);
                }
            } else {
                // The arrow always opens children, whether or not the node itself can be picked.
                img_nav.setVisibility(View.VISIBLE);
                img_nav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onNavClick(item);
                        }
                    }
                });
                if (item.getCanSelect() == 1) {
                    cb_select.setVisibility(View.VISIBLE);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkSelect(item)) {
                                adapter.notifyDataSetChanged();
                            } else {
                                cb_select.setChecked(false);
                            }
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(item);
                            }
                        }
                    });
                    cb_select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkSelect(item)) {
                                adapter.notifyDataSetChanged();
                            } else {
                                cb_select.setChecked(false);
                            }
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(item);
                            }
                        }
                    });
                } else {
                    cb_select.setVisibility(View.INVISIBLE);
                    // When a branch cannot be picked, a tap anywhere on the row navigates into it
                    // instead.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onNavClick(item);
                            }
                        }
                    });
                    cb_select.setOnClickListener(null);
                }
            }
        }

        /**
         * Returns the live map, so getOptionList, the counter and result all see later toggles.
         */
        public Map<String, TreeItemModel> getSelected() {
            return selectProducts;
        }

        /**
         * Copies the entries; null leaves the selection empty.
         */
        public void setSelected(Map<String, TreeItemModel> selected) {
            selectProducts.clear();
            if (selected != null) {
                selectProducts.putAll(selected);
            }
        }

        public void clearOneSelected(String key) {
            selectProducts.remove(key);
            adapter.notifyDataSetChanged();
        }

        public void cleanAllSelected() {
            selectProducts.clear();
            adapter.notifyDataSetChanged();
        }

        public void setLimitMaxChoice(int max) {
            limitMax = max;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
        }

        /**
         * Removing a pick is always allowed; adding is refused with a toast once the count equals
         * limitMax. With a cap of 3 and three picks, a fourth returns false and the map is
         * unchanged. Returns true only when the map changed.
         */
        private boolean checkSelect(TreeItemModel item) {
            if (item != null) {
                if (selectProducts.get(item.getNodeId()) != null) {
                    selectProducts.remove(item.getNodeId());
                    return true;
                } else {
                    if (selectProducts.size() == limitMax) {
                        Toast.makeText(mContext, String.format(TreeItemMultiSelectActivity.this.getString(R.string.alert_choosenomorethan), limitMax), Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        selectProducts.put(item.getNodeId(), item);
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
