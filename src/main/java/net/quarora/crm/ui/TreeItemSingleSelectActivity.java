/*
 * Base screen for picking one node from a tree; subclasses supply the data through loadDataFirst,
 * loadChildList, getNodePathByDesignateNode and initRootNav. onCreate reads the field extras,
 * registers a receiver for this field's designate-node broadcasts, builds valid and invalid
 * name-path filters from the designated nodes, and loads the first level in a background task.
 * Drilling into a node pushes it onto the NavigationBar and loads its children, and picking a nav
 * item reloads that level. Choosing a node returns it under SELECTED. getNavBarPath and
 * getItemStatusByFilter let subclasses judge each item's visibility from its dotted name path.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.model.NodePathsModel;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.util.UKEngineUtil.JSDesignateNode;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;
import net.quarora.crm.widget.repository.NavigateAble;
import net.quarora.crm.widget.repository.NavigationBar;

/**
 * 树形选择基类
 */
public class TreeItemSingleSelectActivity extends BasicSherlockActivity implements NavigationBar.OnNavigationListener {
    /**
     * Keys of the map returned by getItemStatusByFilter.
     */
    public static final String ITEM_STATUS_VISIBLE = "item_status_visible";
    public static final String ITEM_STATUS_SUBNODE_INCLUDE = "item_status_subnode_include";
    public static final String ITEM_STATUS_SELECTABLE = "item_status_subnode_selectable";
    /**
     * Extra holding a SerializableParams that wraps the list of JSDesignateNode filters.
     */
    public static final String NODEPATH_CONFIGLIST = "nodepath_configlist";

    public static final String FIELDNAME = "fieldname";
    public static final String EntityType = "entityType";
    public static final String FIELDID = "fieldid";

    public static final String SELECTED = "selected";
    public static final String BROADCAST_DESIGNATENODENEW = "broadcast_designatenodenew";

    /**
     * Extra flag stored in isCreateRootNode for subclasses; it is false when absent.
     */
    public static final String CREATE_NEW_ROOTNODE = "create_new_rootnode";

    @BindView(R.id.treeselect_listview)
    XRecyclerView listview;
    @BindView(R.id.region_select_navigationbar)
    protected NavigationBar navBar;
    protected TreeItemSingleSelectListAdapter adapter;
    private List<TreeItemModel> data_list = new ArrayList<>();
    private TreeItemModel selectedOps;
    private SimpleTask task;

    private String fieldname;
    private String entityType;
    /**
     * When validNodePaths is non-empty, items not matched by it are hidden. Items whose path
     * exactly equals an entry of invalidNodePaths are always hidden.
     */
    protected List<NodePathsModel> validNodePaths = new ArrayList<>();
    protected List<NodePathsModel> invalidNodePaths = new ArrayList<>();
    protected boolean isCreateRootNode = false;

    private String fieldId;
    /**
     * Holds the designated nodes from the intent and from each change broadcast; a clear broadcast
     * empties it.
     */
    private List<JSDesignateNode> jsDesignateNodeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_singleselect);
        ButterKnife.bind(this);
        fieldname = getIntent().getStringExtra(FIELDNAME);
        entityType = getIntent().getStringExtra(EntityType);
        fieldId = getIntent().getStringExtra(FIELDID);
        isCreateRootNode = getIntent().getBooleanExtra(CREATE_NEW_ROOTNODE, false);
        // Must run after fieldId is read, because the action names end with fieldId; registering
        // earlier would listen for actions ending in "null".
        registerBroadcast();
        Log.i("mytest","---------->注册广播了");
        SerializableParams serializableParams = (SerializableParams) getIntent().getSerializableExtra(NODEPATH_CONFIGLIST);
        if(serializableParams != null){
            jsDesignateNodeList = (List<JSDesignateNode>) serializableParams.get();
            nodePathInit(jsDesignateNodeList);
        }
        // Read before initView, which hands this selection to the adapter.
        selectedOps = (TreeItemModel) getIntent().getSerializableExtra(SELECTED);
        getDefaultNavigation().setTitle(getString(R.string.alert_select) + fieldname);
        initView();
        initRootNav();
        initData();
    }

    /**
     * A change broadcast appends one designated node, applies it to the path filters, and rebuilds
     * the nav bar and first level. A clear broadcast drops all filters and reloads, but only when
     * some filter was set.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("broadcast_refresh_designatenodechange_" + fieldId)){
                SerializableParams jsDesignateNodeSerializableParams = (SerializableParams) intent.getSerializableExtra(BROADCAST_DESIGNATENODENEW);
                if(jsDesignateNodeSerializableParams != null){
                    JSDesignateNode jsDesignateNode = (JSDesignateNode) jsDesignateNodeSerializableParams.get();
                    jsDesignateNodeList.add(jsDesignateNode);
                    updateBySingleNode(jsDesignateNode);
                    initRootNav();
                    initData();
                    Log.i("mytest","---------->得到nodechange广播了，进行了刷新");
                }
            }
            if(action.equals("broadcast_refresh_designatenodeclear_" +fieldId)){
                if(validNodePaths.size() > 0 || invalidNodePaths.size() > 0){
                    jsDesignateNodeList.clear();
                    validNodePaths.clear();
                    invalidNodePaths.clear();
                    initRootNav();
                    initData();
                    Log.i("mytest","---------->得到clear广播了，进行了刷新");
                }
            }
        }
    };

    /**
     * The action names carry the field id, so each screen reacts only to broadcasts for its own
     * field. onDestroy unregisters the receiver.
     */
    private void registerBroadcast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_refresh_designatenodechange_" + fieldId);
        filter.addAction("broadcast_refresh_designatenodeclear_" +fieldId);
        registerReceiver(receiver,filter);
    }

    /**
     * Nodes are applied in list order, so a later single-node designation replaces valid paths
     * added by earlier ones.
     */
    private void nodePathInit(List<JSDesignateNode> designateNodes){
        if(designateNodes.size() > 0){
            for (int i = 0; i <designateNodes.size(); i++) {
                updateBySingleNode(designateNodes.get(i));
            }
        }
    }

    /**
     * A single designated node replaces the valid paths, a multi-node designation adds to them,
     * and a filter designation adds invalid paths. Any other type changes neither list. For
     * example, [DESIGNATENODES a, DESIGNATENODE b] leaves only b's paths valid.
     */
    private void updateBySingleNode(JSDesignateNode jsDesignateNode){
        List<NodePathsModel> nodePaths = getNodePathByDesignateNode(jsDesignateNode);
        if(jsDesignateNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATENODE)){
            validNodePaths.clear();
            validNodePaths.addAll(nodePaths);
        }
        if(jsDesignateNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATENODES)){
            validNodePaths.addAll(nodePaths);
        }
        if(jsDesignateNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES)){
            invalidNodePaths.addAll(nodePaths);
        }
    }

    /**
     * The base version yields no paths; subclasses turn a designated node into name paths.
     */
    protected List<NodePathsModel> getNodePathByDesignateNode(JSDesignateNode jsDesignateNode){
        return new ArrayList<>();
    }

    /**
     * Cancelling a running task keeps its onPostExecute from touching this screen after it is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        if(receiver != null){
            unregisterReceiver(receiver);
        }
    }

    /**
     * Pulling and paging are off because the list only changes through navigation. A drill-in
     * click pushes the node onto the nav bar before loading its children on the UI thread.
     */
    private void initView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(TreeItemSingleSelectActivity.this.getApplicationContext()); // 创建一个线性布局管理器
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL); // 设置为垂直布局，这也是默认的
        listview.setLayoutManager(mLayoutManager); // 设置布局管理器
        listview.setLoadingMoreEnabled(false);
        listview.setPullRefreshEnabled(false);
        adapter = new TreeItemSingleSelectListAdapter(this,  data_list);
        adapter.setSelected(selectedOps);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onNavClick(TreeItemModel item) {
                navBar.addNavigationItem(item);
                adapter.refreshList(loadChildList(item));
            }

            @Override
            public void onItemClick(TreeItemModel item) {
                result(item);
            }
        });
        listview.setAdapter(adapter);
        navBar.setOnNavigationListener(this);
    }

    /**
     * Any running load is cancelled before a new one starts, so only the latest load fills the
     * list. An empty result leaves the current rows in place: after a clear broadcast, if
     * loadDataFirst returns nothing, the old rows remain shown.
     */
    private void initData() {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        task = new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                return loadDataFirst();
            }

            @Override
            protected void onPostExecute(Object result) {
                List<TreeItemModel> subList = (List<TreeItemModel>) result;
                if (subList.size() != 0) {
                    TreeItemSingleSelectActivity.this.data_list.clear();
                    TreeItemSingleSelectActivity.this.data_list.addAll(subList);
                    Log.i("test", "--------> 刷新数据 " + TreeItemSingleSelectActivity.this.data_list.size());
                    adapter.notifyDataSetChanged();
                }
            }
        };
        task.startTask();
    }

    /**
     * Removes every nav bar item; it runs on create and before each reload triggered by a
     * broadcast.
     */
    protected void initRootNav() {
        navBar.clearItemViews();
    }

    /**
     * Runs on the background task's thread inside doInBackground.
     */
    protected List<TreeItemModel> loadDataFirst() {
        return new ArrayList<>();
    }

    /**
     * Runs on the UI thread, called from row clicks and nav bar selection.
     */
    protected List<TreeItemModel> loadChildList(TreeItemModel ops) {
        return new ArrayList<>();
    }

    @Override
    public void onNavigationItemSelect(NavigateAble item) {
        // Nav items must be TreeItemModel; the ones added in the drill-in click are.
        TreeItemModel ops = (TreeItemModel) item;
        adapter.refreshList(loadChildList(ops));
    }

    //选择完成后返回结果
    protected void result(TreeItemModel item) {
        // The result uses the same SELECTED key that carries the initial selection in.
        Intent intent = new Intent();
        intent.putExtra(SELECTED, item);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Selectable rows (canSelect equals 1) show a checkbox, and tapping the row or the checkbox
     * selects the item. Other rows hide the checkbox, and tapping them drills in unless they are
     * leaves. Non-leaf rows also show a nav icon that always drills in.
     */
    public class TreeItemSingleSelectListAdapter extends BaseRecyclerViewAdapter<TreeItemModel> {

        private TreeItemModel selected;
        private OnItemClickListener onItemClickListener;

        public TreeItemSingleSelectListAdapter(Context context, List<TreeItemModel> list) {
            super(context, R.layout.item_tree_single_selected, list);
        }

        @Override
        protected void convert(BaseRecyclerViewHolder holder, TreeItemModel item, int position) {
            TextView title = (TextView) holder.getView(R.id.item_tree_text);
            ImageView img_nav = (ImageView) holder.getView(R.id.img_nav);
            CheckBox chk = (CheckBox) holder.getView(R.id.item_tree_cb);
            View lineItem =  holder.getView(R.id.list_line);
            title.setText(item.getNodeName());
            // Both branches set visibility because holders are recycled; only the last row hides
            // its divider.
            if(position == getItemCount() - 1){
                lineItem.setVisibility(View.GONE);
            }else{
                lineItem.setVisibility(View.VISIBLE);
            }
            if (item.getCanSelect() == 1) {
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(item);
                        }
                    }
                });
                chk.setVisibility(View.VISIBLE);
                chk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(item);
                        }
                    }
                });
                // Matching is by node id, so a selection built elsewhere still shows as checked;
                // with no selection nothing is checked.
                if (selected != null && item.getNodeId().equals(selected.getNodeId())) {
                    chk.setChecked(true);
                } else {
                    chk.setChecked(false);
                }
            } else {
                // INVISIBLE keeps the checkbox's space in the row, unlike GONE.
                chk.setVisibility(View.INVISIBLE);
                if (item.getIsLeaf() == 1) {
                    // The listener is cleared because a recycled holder may still carry one from
                    // an earlier row.
                    holder.getConvertView().setOnClickListener(null);
                } else {
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onNavClick(item);
                            }
                        }
                    });
                }
            }
            if (item.getIsLeaf() == 1) {
                img_nav.setVisibility(View.GONE);
            } else {
                img_nav.setVisibility(View.VISIBLE);
                img_nav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onNavClick(item);
                        }
                    }
                });
            }
        }

        public void setSelected(TreeItemModel ops) {
            this.selected = ops;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
        }
    }

    public interface OnItemClickListener {
        void onNavClick(TreeItemModel item);

        void onItemClick(TreeItemModel item);
    }

    /**
     * Joins the nav labels with dots; for example, items "A" then "B" give "A.B", and an empty bar
     * gives "".
     */
    public String getNavBarPath(){
        List<NavigateAble> navigateAbleList = navBar.getItemList();
        List<String> navPath = new ArrayList<>();
        for (NavigateAble navigateAble : navigateAbleList) {
            navPath.add(navigateAble.getNavigateLabel());
        }
        return TextUtils.join(".", navPath.toArray());
    }

    /**
     * Returns null when no filters exist. With no valid paths, items start visible, expandable and
     * selectable; otherwise they start hidden. For example, with the valid path "A.B" not
     * including subnodes, item "A" (empty path) is visible and expandable but not selectable,
     * while "A.B" is visible and selectable with subnodes excluded.
     */
    public Map<String,Boolean> getItemStatusByFilter(String path, String name){
        if(validNodePaths.size() == 0 && invalidNodePaths.size() == 0){
            return null;
        }
        boolean itemVisible = (validNodePaths.size() == 0) ? true : false;
        boolean itemSubNodeInclude = (validNodePaths.size() == 0) ? true : false;
        boolean subNodeSelectable = itemSubNodeInclude;
        String itemNamePath = (TextUtils.isEmpty(path)) ? name : path + "." + name;
        boolean invalidFlag = false;
        // Only an exact path match hides an item; the descendants of an invalid path are not
        // matched here.
        for(NodePathsModel model : invalidNodePaths){
            if(model.getNodeNamePath().equals(itemNamePath)){
                itemVisible = false;
                invalidFlag = true;
            }
        }
        NodePathsModel.nodePathValid(validNodePaths);
        // An item hidden by an invalid path skips the valid-path checks, so no valid path can show
        // it again.
        if(!invalidFlag){
            // Valid paths are matched by whole dotted segments. An exact match makes the item visible and
            // selectable, and takes its subnode setting from the path. A path starting with the item
            // marks the item as an ancestor, kept visible and expandable so the target stays
            // reachable. An item starting with a path that includes subnodes is a descendant, but
            // only when the dot counts differ. For example, path "A.B" (one dot) matches item
            // "A.B.C" (two dots).
            for(NodePathsModel model : validNodePaths){
                if(model.getNodeNamePath().equals(itemNamePath)){
                    itemVisible = true;
                    itemSubNodeInclude = model.includeSubNode();
                    subNodeSelectable = true;
                }else if(model.getNodeNamePath().startsWith(itemNamePath + ".")){
                    itemVisible = true;
                    itemSubNodeInclude = true;
                }else if(itemNamePath.startsWith(model.getNodeNamePath() + ".") && model.includeSubNode()){
                    if(model.getNodeNamePath().length() - model.getNodeNamePath().replace(".","").length() !=
                            itemNamePath.length() - itemNamePath.replace(".","").length()){
                        itemVisible = true;
                        // If an earlier exact match already made the item selectable, that match's
                        // subnode setting is kept.
                        if(!subNodeSelectable){
                            itemSubNodeInclude = true;
                        }
                        subNodeSelectable = true;
                    }
                }
            }
        }
        // All three keys are always present when a map is returned.
        Map<String,Boolean> statusMap = new HashMap<>();
        statusMap.put(ITEM_STATUS_VISIBLE,itemVisible);//item是否可见
        statusMap.put(ITEM_STATUS_SUBNODE_INCLUDE,itemSubNodeInclude);//子节点是否应该出现
        statusMap.put(ITEM_STATUS_SELECTABLE,subNodeSelectable);//子节点是否可选
        return statusMap;
    }

}
