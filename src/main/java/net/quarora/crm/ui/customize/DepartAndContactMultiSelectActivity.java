/*
 * Lets the user pick several departments and contacts from a department tree, drilling down one
 * level at a time through a breadcrumb navigation bar, and returns the picks as a map keyed by
 * node id. onCreate reads the intent extras, drops preselected ids that no longer exist locally,
 * builds the list and selection widgets, puts one root item in the navigation bar and then loads
 * the first level on a background task. Each department row is shown, expanded or made selectable
 * according to valid and invalid dot-joined name paths built from designate-node configs.
 * Broadcasts suffixed with the field id add or clear those configs and trigger a reload. The live
 * selection is held in the adapter's map and mirrored into the options window and the count in the
 * confirm layout.
 */
package net.quarora.crm.ui.customize;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.DepartmentDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDeptDALEx;
import net.quarora.crm.data.model.NodePathsModel;
import net.quarora.crm.data.model.customizeform.OptionListItem;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.UKEngineUtil.JSDesignateNode;
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.OptionsWindow;
import net.quarora.crm.widget.expandfield.model.MultiTypeTreeItemModel;
import net.quarora.crm.widget.repository.NavigateAble;
import net.quarora.crm.widget.repository.NavigationBar;

/**
 * Receives breadcrumb taps through onNavigationItemSelect, which reloads the tapped node's
 * children.
 */
public class DepartAndContactMultiSelectActivity extends BasicSherlockActivity implements NavigationBar.OnNavigationListener {


    /**
     * BROADCAST_DESIGNATENODENEW is the extra that carries one JSDesignateNode in a change
     * broadcast; the FIELDID extra value is appended to both broadcast action names so that each
     * screen only hears broadcasts for its own field.
     */
    public static final String BROADCAST_DESIGNATENODENEW = "broadcast_designatenodenew";
    public static final String FIELDID = "fieldid";


    /**
     * Extra keys read in onCreate and initRootNav; Tag_Selected is used both for the preselected
     * map coming in and for the result map going out.
     */
    public final static String Tag_Limit = "Tag_Limit";
    public final static String Tag_FieldName = "Tag_FieldName";
    public final static String Tag_Selected = "Tag_Selected";
    public final static String Tag_LimitID = "Tag_LimitID";
    public final static String Tag_EntityType = "Tag_EntityType";

    private String fieldId;

    /**
     * Extra key for a SerializableParams wrapping the list of JSDesignateNode configs applied at
     * start-up.
     */
    public final static String NODEPATH_CONFIGLIST = "nodepath_configlist";

    public final static int ResultCode = 1011;


    private String entityType;

    /**
     * When non-empty, the tree is rooted at this department's parent and its first level shows
     * only this department; when empty, the whole tree is shown from the default root.
     */
    private String limitDepartmentid;

    private String fieldname;
    /**
     * Cap on selections handed to the adapter; if the extra is absent or 0, it becomes the total
     * number of local departments plus contacts.
     */
    private int limit_max;

    private TreeItemMultiSelectListAdapter adapter;

    private SimpleTask task;

    @BindView(R.id.treeselect_listview)
    XRecyclerView listview;

    @BindView(R.id.options_layout)
    OptionsConfirmLayout options_layout;

    @BindView(R.id.region_select_navigationbar)
    protected NavigationBar navBar;


    /**
     * Filled by updateBySingleNode; while both lists are empty, getItemStatusByFilter returns null
     * and every department is shown with its own child flag and is selectable.
     */
    protected List<NodePathsModel> validNodePaths = new ArrayList<>();
    protected List<NodePathsModel> invalidNodePaths = new ArrayList<>();

    /**
     * Configs applied so far: a change broadcast appends to it and a clear broadcast empties it.
     */
    private List<JSDesignateNode> jsDesignateNodeList = new ArrayList<>();

    /**
     * Backing list shared with the adapter; initData replaces its contents in place so that
     * notifyDataSetChanged shows the new rows.
     */
    private List<MultiTypeTreeItemModel> data_list = new ArrayList<>();

    /**
     * Preselection from the intent after filtering; initView copies it into the adapter, so later
     * selection changes are held in the adapter's map, not here.
     */
    protected Map<String, MultiTypeTreeItemModel> selectedOps = new LinkedHashMap<>();

    private OptionsWindow optionsWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_multiselect);
        ButterKnife.bind(this);
        fieldname = getIntent().getStringExtra(Tag_FieldName);
        entityType = getIntent().getStringExtra(Tag_EntityType);

        fieldId = getIntent().getStringExtra(FIELDID);

        limit_max = getIntent().getIntExtra(Tag_Limit, 0);
        // No explicit limit: the cap becomes the count of all selectable entities, and showMax is
        // turned off for every count display.
        if (limit_max == 0) {
            showMax = false;
            limit_max = getDefalutMax();
        }

        // Must run after fieldId is read, because the action names are built from it.
        registerBroadcast();
        Log.i("mytest", "---------->注册广播了");


        // The configs are applied before initRootNav and initData, because row filtering reads the
        // path lists they fill.
        SerializableParams serializableParams = (SerializableParams) getIntent().getSerializableExtra(NODEPATH_CONFIGLIST);
        if (serializableParams != null) {
            jsDesignateNodeList = (List<JSDesignateNode>) serializableParams.get();
            nodePathInit(jsDesignateNodeList);
        }

        //设置标题
        getDefaultNavigation().setTitle((getString(R.string.alert_select) + fieldname));
        //获取已选;

        SerializableParams serializableExtra = (SerializableParams) getIntent().getSerializableExtra(Tag_Selected);

        // Filtering happens before initView so that the adapter only receives entries that still
        // exist locally.
        if ((serializableExtra)!=null) {
            selectedOps.clear();
            selectedOps.putAll((Map<String, MultiTypeTreeItemModel>)(serializableExtra.get()));
            filterSelectedOptions();
        }

        // initView must come first because the task's onPostExecute notifies the adapter;
        // initRootNav must put the root item in the bar before loading, because getValidData
        // builds paths from the bar.
        initView();
        initRootNav();
        initData();
    }


    /**
     * Actions are "broadcast_refresh_designatenodechange_" and
     * "broadcast_refresh_designatenodeclear_" followed by the field id; the receiver is
     * unregistered in onDestroy.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_refresh_designatenodechange_" + fieldId);
        filter.addAction("broadcast_refresh_designatenodeclear_" + fieldId);
        this.registerReceiver(receiver, filter);
    }

    /**
     * Configs are applied in list order, which matters because a DESIGNATENODE entry discards the
     * valid paths gathered before it.
     */
    private void nodePathInit(List<JSDesignateNode> jsDesignateNodeList) {
        if (jsDesignateNodeList.size() > 0) {
            for (int i = 0; i < jsDesignateNodeList.size(); i++) {
                updateBySingleNode(jsDesignateNodeList.get(i));
            }
        }
    }

    /**
     * DESIGNATENODE replaces the valid paths, DESIGNATENODES adds to them, and
     * DESIGNATEFILTERNODES adds to the invalid paths; other types change nothing. Example:
     * [DESIGNATENODES A, DESIGNATENODE B] leaves only B's paths valid.
     */
    private void updateBySingleNode(JSDesignateNode jsDesignateNode) {
        List<NodePathsModel> nodePathByDesignateNode = getNodePathByDesignateNode(jsDesignateNode);
        if (jsDesignateNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATENODE)) {
            validNodePaths.clear();
            validNodePaths.addAll(nodePathByDesignateNode);
        }
        if (jsDesignateNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATENODES)) {
            validNodePaths.addAll(nodePathByDesignateNode);
        }
        if (jsDesignateNode.getJsNodeType().equals(JSDesignateNode.JSNODETYPE_DESIGNATEFILTERNODES)) {
            invalidNodePaths.addAll(nodePathByDesignateNode);
        }
    }

    /**
     * Returns an empty list here, so configs add no paths unless a subclass overrides this method.
     */
    protected List<NodePathsModel> getNodePathByDesignateNode(JSDesignateNode designateNode) {
        return new ArrayList<>();
    }


    private void initView() {

        // The list is a plain vertical list with pull-to-refresh and load-more both turned off.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listview.setLayoutManager(layoutManager);
        listview.setLoadingMoreEnabled(false);
        listview.setPullRefreshEnabled(false);

        adapter = new TreeItemMultiSelectListAdapter(this, data_list);
        // The adapter passes the row's checkbox state as needlocal from the nav icon, so a checked
        // department cannot be opened; it passes true for rows that cannot be selected, which this
        // listener ignores.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onNavClick(MultiTypeTreeItemModel item, boolean needlocal) {
                if (!needlocal) {
                    navBar.addNavigationItem(item);
                    adapter.refreshList(loadChildList(item));
                }
            }

            // Called after a row's selection was toggled, so the dropdown list and the count are
            // rebuilt from the adapter's map.
            @Override
            public void onItemClick(MultiTypeTreeItemModel item) {
                //更新筛选框的数据
                optionsWindow.bindList(getOptionList());
                options_layout.setTextDetail(adapter.getSelected().size(), limit_max, showMax);
            }
        });
        // The cap and the preselection must be set on the adapter before any row is clicked.
        adapter.setLimitMaxChoice(limit_max);
        adapter.setSelected(selectedOps);
        listview.setAdapter(adapter);
        navBar.setOnNavigationListener(this);

        optionsWindow = new OptionsWindow(this);
        optionsWindow.bindList(getOptionList());
        optionsWindow.setCurrentStyle(3);

        // Deleting everything from the dropdown clears the adapter's map and resets the count.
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

        // Removing a single chip from the dropdown drops that id from the adapter's map, which
        // rebinds the rows.
        optionsWindow.setOnItemDeleteListener(new OptionsWindow.OnItemDeleteListener() {

            @Override
            public void OnItemDelete(String itemId) {
                adapter.clearOneSelected(itemId);
                options_layout.setTextDetail(adapter.getSelected().size(), limit_max, showMax);
            }
        });


        // Tapping the layout toggles the dropdown below the title bar and turns the arrow 180
        // degrees.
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

            // When the dropdown is open, confirm only closes it; the selection is returned on a
            // later tap once it is closed.
            @Override
            public void OnConfirmClick() {
                if (optionsWindow.isShowing()) {
                    optionsWindow.dismiss();
                    options_layout.setRotation(0);
                } else {
                    result(adapter.getSelected());
                }

            }
        });

        // Back also closes an open dropdown first; otherwise the screen finishes without setting a
        // result.
        getDefaultNavigation().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Passed to every setTextDetail call together with the count and the cap; it is false when no
     * limit was given.
     */
    private boolean showMax = true;

    /**
     * Default cap equal to the total number of local departments plus contacts.
     */
    private int getDefalutMax() {
        return EntityDeptDALEx.get().countAll() + ContactDALExNew.get().countAll();
    }


    /**
     * 只保留本地仍存在的部门和联系人作为已选项
     */
    private void filterSelectedOptions(){

        // Builds a quoted, comma-separated id list for queryByIds; keys d1 and u7 become
        // "'d1','u7'".
        if(selectedOps==null || selectedOps.size()==0)
            return;
        List contactids = new ArrayList();
        for(String key : selectedOps.keySet()){
            contactids.add("'"+key+"'");
        }

        List<EntityDeptDALEx> allexistedEntityDepts = EntityDeptDALEx.get().queryByIds(TextUtils.join(",",contactids));
        // The list is reused to hold the department ids that exist locally. Any key not found
        // among them is kept only if it is a contact id that exists locally.
        contactids.clear();
        for (EntityDeptDALEx existedEntityDept : allexistedEntityDepts){
            contactids.add(existedEntityDept.getDeptid());
        }
        // Removal goes through the iterator because removing from the map while looping over its
        // key set would throw ConcurrentModificationException.
        Iterator iterator = selectedOps.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, MultiTypeTreeItemModel> entry = (Map.Entry<String, MultiTypeTreeItemModel>) iterator.next();
            String key = entry.getKey();
            // A key that is neither a local department id nor an existing contact is dropped; each
            // key that is not a department costs one contact lookup.
            if (!contactids.contains(key) && !ContactDALExNew.get().isExist(key)) {
                iterator.remove();
            }
        }
    }

    /**
     * Any still-running earlier load is cancelled so that its result cannot overwrite newer data.
     */
    protected void initData() {
        //如果任务存在且还在运行，重置任务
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
                List<MultiTypeTreeItemModel> list = (List<MultiTypeTreeItemModel>) result;
                // An empty result leaves the earlier rows on screen instead of clearing them.
                if (list.size() != 0) {
                    data_list.clear();
                    data_list.addAll(list);
                    Log.i("test","--------> 刷新数据 "+data_list.size());
                    adapter.notifyDataSetChanged();
                }
            }
        };
        task.startTask();


    }


    protected void initRootNav() {
        // The bar is rebuilt with a single root item. If the limit id does not exist locally, it
        // is left empty and the method returns.
        navBar.clearItemViews();
        limitDepartmentid = getIntent().getStringExtra(Tag_LimitID);
        EntityDeptDALEx dept;
        // No limit: a synthetic root under the default parent id, with a random ancestor id and
        // the "选择全部" label that getValidData strips from paths.
        if (TextUtils.isEmpty(limitDepartmentid)) {
            dept = new EntityDeptDALEx();
            dept.setDeptid(EntityDeptDALEx.DefaultPdepartmentid);
            dept.setAncestor(UUID.randomUUID().toString());
            dept.setDeptname("选择全部");
        } else {

            //非法id，空视图
            if (!EntityDeptDALEx.get().isExist(limitDepartmentid)) {
                return;
            }

            // The root is the limited department's parent, so opening the root shows the limited
            // department; if the parent is not found locally, the synthetic root is used under
            // DepartmentDALEx's default parent id.
            EntityDeptDALEx departmentDALEx = (EntityDeptDALEx) EntityDeptDALEx.get().findById(limitDepartmentid);
            dept = (EntityDeptDALEx) EntityDeptDALEx.get().findById(departmentDALEx.getAncestor());
            if (dept == null) {
                dept = new EntityDeptDALEx();
                dept.setDeptid(DepartmentDALEx.DefaultPdepartmentid);
                dept.setAncestor(UUID.randomUUID().toString());
                dept.setDeptname("选择全部");
            }
        }
        MultiTypeTreeItemModel treeItemModel = new MultiTypeTreeItemModel(dept.getDeptid());
        treeItemModel.setNodeName(dept.getDeptname());
        treeItemModel.setpNodeId(dept.getAncestor());
        navBar.addNavigationItem(treeItemModel);
    }


    /**
     * Runs on the background task. Without a limit it returns the departments and contacts
     * directly under the default parent id; with a limit it returns only that department and no
     * contacts. An unknown limit id gives an empty list.
     */
    protected List<MultiTypeTreeItemModel> loadDataFirst() {
        List<MultiTypeTreeItemModel> list = new ArrayList<>();
        List<EntityDeptDALEx> entityDepts = new ArrayList<>();
        List<ContactDALExNew> contactDALEx = new ArrayList<>();
        if (TextUtils.isEmpty(limitDepartmentid)) {
            entityDepts.addAll(EntityDeptDALEx.get().queryByPdepartmentid(EntityDeptDALEx.DefaultPdepartmentid));
            contactDALEx.addAll(ContactDALExNew.get().queryByDeptId(EntityDeptDALEx.DefaultPdepartmentid));
        } else {

            //非法id，空视图
            if (!EntityDeptDALEx.get().isExist(limitDepartmentid)) {
                return list;
            }
            entityDepts.add((EntityDeptDALEx) EntityDeptDALEx.get().findById(limitDepartmentid));


        }
        list = getValidData(entityDepts,contactDALEx);
        return list;
    }

    /**
     * With a limit, opening the limited department's parent shows only that department, and any
     * other node shows its child departments but no contacts. Without a limit, a node shows its
     * child departments and the contacts of that department.
     */
    protected List<MultiTypeTreeItemModel> loadChildList(MultiTypeTreeItemModel treeItemModel) {
        List<EntityDeptDALEx> entityDepts = new ArrayList<>();
        List<ContactDALExNew> contactDALEx = new ArrayList<>();
        if (!TextUtils.isEmpty(limitDepartmentid)) {

            if (((EntityDeptDALEx) EntityDeptDALEx.get().findById(limitDepartmentid)).getAncestor().equals(treeItemModel.getNodeId())) {
                entityDepts.add((EntityDeptDALEx) EntityDeptDALEx.get().findById(limitDepartmentid));
            } else {
                entityDepts.addAll(EntityDeptDALEx.get().queryByPdepartmentid(treeItemModel.getNodeId()));
            }

        } else {
            entityDepts.addAll(EntityDeptDALEx.get().queryByPdepartmentid(treeItemModel.getNodeId()));
            contactDALEx.addAll(ContactDALExNew.get().queryByDeptId(treeItemModel.getNodeId()));

        }
        return getValidData(entityDepts,contactDALEx);
    }


    /**
     * 获取已选项
     */
    protected List<OptionListItem> getOptionList() {
        List<OptionListItem> selectedList = new ArrayList<OptionListItem>();
        for (MultiTypeTreeItemModel treeItemModel : adapter.getSelected().values()) {
            OptionListItem optionListItem = new OptionListItem(treeItemModel.getNodeId());
            optionListItem.setValue("key1", treeItemModel.getNodeName());
            selectedList.add(optionListItem);
        }
        return selectedList;
    }


    @Override
    public void onNavigationItemSelect(NavigateAble item) {
        // Reloads the rows for the breadcrumb item that was tapped.
        adapter.refreshList(loadChildList((MultiTypeTreeItemModel) item));
    }

    /**
     * Returns the adapter's selection map under Tag_Selected with RESULT_OK and closes the screen.
     */
    private void result(Map<String, MultiTypeTreeItemModel> map) {
        Intent intent = new Intent();
        intent.putExtra(Tag_Selected, new SerializableParams(map));
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Joins the breadcrumb labels with dots; root "选择全部" then "Sales" then "East" gives
     * "选择全部.Sales.East".
     */
    public String getNavBarPath() {
        List<NavigateAble> navBarModelList = navBar.getItemList();
        List<String> cateNames = new ArrayList<>();
        for (NavigateAble navigateAble : navBarModelList) {
            cateNames.add(navigateAble.getNavigateLabel());
        }
        return TextUtils.join(".", cateNames.toArray());
    }


    /**
     * @param pathStr 此节点的父节点的路径
     * @param nodeStr 此节点的名字
     * @return 节点状态，未配置任何路径时为null
     */
    public Map<String, Boolean> getItemStatusByFilter(String pathStr, String nodeStr) {

        // A null result tells getValidData to keep the department's own visibility, child flag and
        // selectability.
        if (validNodePaths.size() == 0 && invalidNodePaths.size() == 0)
            return null;

        // Forms the node's full name path, such as parent "Sales" and node "East" giving
        // "Sales.East"; at the top level the node name is used alone.
        if (!TextUtils.isEmpty(pathStr)) {
            nodeStr = pathStr + "." + nodeStr;
        }

        // Invalid paths only match exactly; a match leaves all three flags false, so the row is
        // hidden.
        boolean isDisable = false;
        for (NodePathsModel nodePathsModel : invalidNodePaths) {
            if (nodePathsModel.getNodeNamePath().equals(nodeStr)) {
                isDisable = true;
            }
        }

        boolean visible = false;
        boolean subnodeInclude = false;
        boolean selectable = false;
        NodePathsModel.nodePathValid(validNodePaths);
        if (!isDisable) {
            // Example with valid path "Sales.East" that includes sub-nodes: "Sales" is an ancestor
            // and is shown but cannot be selected; "Sales.East" matches exactly and is shown and
            // selectable; "Sales.East.Team1" is a descendant and is shown and selectable. All
            // three tests compare substrings.
            boolean matched = false;
            for (NodePathsModel nodePathsModel : validNodePaths) {
                //合法
                if (nodePathsModel.getNodeNamePath().equals(nodeStr)) {
                    //是否子节点可选
                    subnodeInclude = nodePathsModel.includeSubNode();
                    visible = true;
                    selectable = true;
                    matched = true;
                    continue;
                }

                if (nodePathsModel.getNodeNamePath().contains(nodeStr)) {
                    //是合法路径的父亲or祖父 路径。仅仅不可选而已
                    subnodeInclude = true;
                    visible = true;
                    continue;
                }

                //是合法路径的子or孙子，路径。子节点可选且不是同一级别时才可以出现
                if (nodeStr.contains(nodePathsModel.getNodeNamePath()) && nodePathsModel.includeSubNode()
                        && nodeStr.length() - nodeStr.replace(".", "").length() != nodePathsModel.getNodeNamePath().length() - nodePathsModel.getNodeNamePath().replace(".", "").length()) {
                    // After an exact match, a later descendant rule does not force the child flag
                    // back to true.
                    if (!matched) {
                        subnodeInclude = true;
                    }
                    visible = true;
                    selectable = true;
                }


            }
        }


        // Read by getValidData through the three ITEM_STATUS keys below.
        Map<String, Boolean> map = new HashMap<>();
        map.put(ITEM_STATUS_VISIBLE, visible);
        map.put(ITEM_STATUS_SUBNODE_INCLUDE, subnodeInclude);
        map.put(ITEM_STATUS_SUBNODE_SELECTABLE, selectable);
        return map;
    }


    public static final String ITEM_STATUS_VISIBLE = "item_status_visible";
    public static final String ITEM_STATUS_SUBNODE_INCLUDE = "item_status_subnode_include";
    public static final String ITEM_STATUS_SUBNODE_SELECTABLE = "item_status_subnode_selectable";


    /**
     * onItemClick fires after a selection toggle; onNavClick asks to open an item, and the
     * activity only does so when needlocal is false.
     */
    public interface OnItemClickListener {
        void onItemClick(MultiTypeTreeItemModel item);

        void onNavClick(MultiTypeTreeItemModel item, boolean needlocal);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any load that is still running and unregisters the receiver that was registered in
        // onCreate.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A change broadcast adds one config on top of the current rules, then rebuilds the
            // root and reloads the first level.
            if (action.equals("broadcast_refresh_designatenodechange_" + fieldId)) {

                SerializableParams serializableParams = (SerializableParams) intent.getSerializableExtra(BROADCAST_DESIGNATENODENEW);
                if (serializableParams != null) {
                    JSDesignateNode jsDesignateNode = (JSDesignateNode) serializableParams.get();
                    jsDesignateNodeList.add(jsDesignateNode);

                    updateBySingleNode(jsDesignateNode);
                    //刷新左上角的根路径，第一次如果还是非法路径，依旧没有数据
                    initRootNav();
                    initData();
                    Log.i("mytest", "---------->得到nodechange广播了，进行了刷新");

                }
            }

            // A clear broadcast only acts when some rules exist; it drops every config and path,
            // then reloads the unfiltered tree.
            if (action.equals("broadcast_refresh_designatenodeclear_" + fieldId)) {
                if (validNodePaths.size() > 0 || invalidNodePaths.size() > 0) {
                    jsDesignateNodeList.clear();
                    validNodePaths.clear();
                    invalidNodePaths.clear();
                    //刷新左上角的根路径，第一次如果还是非法路径，依旧没有数据
                    initRootNav();
                    initData();
                    Log.i("mytest", "---------->得到clear广播了，进行了刷新");
                }
            }

        }
    };


    /**
     * Binds department rows (type 0) and contact rows (type 1) and keeps its own selection map
     * keyed by node id, which the activity reads and returns.
     */
    private class TreeItemMultiSelectListAdapter extends BaseRecyclerViewAdapter<MultiTypeTreeItemModel> {


        private Map<String, MultiTypeTreeItemModel> selectProducts;


        /**
         * Default cap of 3 until setLimitMaxChoice is called.
         */
        private int limitMax = 3;


        private OnItemClickListener onItemClickListener;

        public TreeItemMultiSelectListAdapter(Context context, List<MultiTypeTreeItemModel> data) {
            super(context, R.layout.item_tree_doubletype_multi_selected, data);
            selectProducts = new LinkedHashMap<>();

        }

        @Override
        protected void convert(final BaseRecyclerViewHolder holder, final MultiTypeTreeItemModel item, int position) {

            // A row counts as selected when the map holds an entry with its node id.
            TextView item_remark = (TextView) holder.getView(R.id.item_tree_remark);
            TextView text = (TextView) holder.getView(R.id.item_tree_text);
            ImageView imgNav = (ImageView) holder.getView(R.id.img_nav);
            final CheckBox cb = (CheckBox) holder.getView(R.id.item_tree_cb);

            text.setText(item.getNodeName());
            MultiTypeTreeItemModel selectedItem = selectProducts.get(item.getNodeId());
            boolean isSelected = selectedItem != null && selectedItem.getNodeId().equals(item.getNodeId());

            // needCb is 1 for non-leaf rows, which get a nav icon, and 0 for leaf rows.
            int needCb = item.getIsLeaf() != 1 ? 1 : 0;

            cb.setChecked(isSelected);

            //从第二条开始和上一条比较
            if (position > 0) {
                //当前是部门
                if (item.getType() == 0) {
                    item_remark.setVisibility(View.GONE);
                } else {
                    //上一条是部门
                    if (getItem(position-1).getType() == 0) {
                        item_remark.setVisibility(View.VISIBLE);
                    } else {
                        item_remark.setVisibility(View.GONE);
                    }

                }
            } else {
                item_remark.setVisibility(View.GONE);
            }

            // Leaf rows have no nav icon. When selectable, both the row and the checkbox toggle
            // the selection; otherwise the listeners are cleared, because recycled holders would
            // keep a previous row's listeners.
            if (needCb == 0) {//叶子节点，不显示下级导航
                imgNav.setVisibility(View.GONE);
                if (item.getCanSelect() == 1) {  //可以选择

                    cb.setVisibility(View.VISIBLE);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On success every row is rebound so that all checkboxes follow the
                            // map; on refusal the checkbox's own toggle is undone.
                            if (checkSelect(item))
                                adapter.notifyDataSetChanged();//checkbox 同步
                            else
                                cb.setChecked(false);
                            if (onItemClickListener != null) {
                                //修正选择栏信息
                                onItemClickListener.onItemClick(item);
                            }

                        }
                    });
                    cb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkSelect(item))
                                adapter.notifyDataSetChanged();//checkbox 同步
                                else cb.setChecked(false);
                            if (onItemClickListener != null) {
                                //修正选择栏信息
                                onItemClickListener.onItemClick(item);
                            }

                        }
                    });
                } else {  //不能选择
                    cb.setVisibility(View.INVISIBLE);
                    holder.getConvertView().setOnClickListener(null);
                    cb.setOnClickListener(null);

                }
            } else {   //有下级，显示下级导航

                imgNav.setVisibility(View.VISIBLE);
                // The nav icon passes the checkbox state, so a department that is currently
                // checked cannot be opened.
                imgNav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onNavClick(item, cb.isChecked());
                        }
                    }
                });

                if (item.getCanSelect() == 1) {   //可以选择的
                    cb.setVisibility(View.VISIBLE);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkSelect(item))
                                adapter.notifyDataSetChanged();//checkbox 同步
                            else
                                cb.setChecked(false);
                            if (onItemClickListener != null) {
                                //修正选择栏信息
                                onItemClickListener.onItemClick(item);
                            }
                        }
                    });
                    cb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkSelect(item))
                                adapter.notifyDataSetChanged();//checkbox 同步
                            else cb.setChecked(false);
                            if (onItemClickListener != null) {
                                //修正选择栏信息
                                onItemClickListener.onItemClick(item);
                            }

                        }
                    });

                } else {//不可以选择的
                    cb.setVisibility(View.INVISIBLE);
                    // A department that cannot be selected sends onNavClick with true, which the
                    // activity's listener ignores.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onNavClick(item, true);
                            }
                        }
                    });
                    cb.setOnClickListener(null);
                }

            }
        }


        /**
         * 获取已选项
         *
         * @return 已选项数组
         */
        public Map<String, MultiTypeTreeItemModel> getSelected() {
            return selectProducts;
        }


        /**
         * 设置已选
         *
         * @param selected 已选
         */
        public void setSelected(Map<String, MultiTypeTreeItemModel> selected) {
            // Copies the entries into the adapter's own map; null just leaves it empty.
            selectProducts.clear();
            if (selected != null) {
                selectProducts.putAll(selected);
            }

        }

        /**
         * 清除单个已选项
         */
        public void clearOneSelected(String itemId) {
            // Removing an id that is not selected changes nothing, but all rows are still rebound.
            selectProducts.remove(itemId);
            adapter.notifyDataSetChanged();
        }

        /**
         * 清除所有已选项
         */
        public void cleanAllSelected() {
            selectProducts.clear();
            adapter.notifyDataSetChanged();
        }


        /**
         * 设置默认最多选择几个
         *
         * @param limitMax 可选择
         */
        public void setLimitMaxChoice(int limitMax) {
            this.limitMax = limitMax;
        }


        /**
         * 切换选中状态，已达上限时提示并返回false
         */
        private boolean checkSelect(MultiTypeTreeItemModel item) {
            // Toggles the item. Removing always succeeds; adding is refused with a toast when the
            // map already holds limitMax entries, for example a fourth pick with limitMax 3. A
            // null item returns false.
            if (item != null) {
                //(选中状态) 移除选中项 return true
                if (selectProducts.get(item.getNodeId()) != null) {
                    selectProducts.remove(item.getNodeId());
                    return true;
                } else {  //未选中状态 选择框
                    //当前勾选的数量等于最大设定  toast提示
                    if (selectProducts.size() == limitMax) {
                        Toast.makeText(mContext, String.format(getString(R.string.alert_choosenomorethan), limitMax),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    } else {      //添加选中项 return true
                        selectProducts.put(item.getNodeId(), item);
                        return true;
                    }
                }
            }
            return false;
        }


        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

    }


    /**
     * Turns department and contact records into rows for the current breadcrumb level. The
     * synthetic root label is removed from the path, so "选择全部.Sales" becomes "Sales" and "选择全部"
     * becomes an empty path.
     */
    private List<MultiTypeTreeItemModel> getValidData(List<EntityDeptDALEx> entityDepts,List<ContactDALExNew> contactDALEx){
        List<MultiTypeTreeItemModel> list = new ArrayList<>();
        String pnodepath = getNavBarPath();
        if (pnodepath.contains("选择全部.")) {
            pnodepath = pnodepath.replace("选择全部.", "");
        } else if (pnodepath.contains("选择全部")) {
            pnodepath = pnodepath.replace("选择全部", "");
        }
        for (EntityDeptDALEx entityDeptDALEx : entityDepts) {
            boolean hasChild = entityDeptDALEx.hasChild();
            boolean isVisible = true, canSelect = true;
            // Each department is filtered by its name path; a hidden one is skipped, and a
            // department with children can be shown as a leaf when sub-nodes are not included.
            Map<String, Boolean> itemStatusMap = getItemStatusByFilter(pnodepath, entityDeptDALEx.getDeptname());
            if (itemStatusMap != null) {
                isVisible = itemStatusMap.get(ITEM_STATUS_VISIBLE);
                if (hasChild)
                    hasChild = itemStatusMap.get(ITEM_STATUS_SUBNODE_INCLUDE);
                canSelect = itemStatusMap.get(ITEM_STATUS_SUBNODE_SELECTABLE);
            }
            if (!isVisible) {
                continue;
            }

            MultiTypeTreeItemModel treeItem = new MultiTypeTreeItemModel(entityDeptDALEx.getDeptid());
            treeItem.setNodeName(entityDeptDALEx.getDeptname());
            treeItem.setShowName(entityDeptDALEx.getDeptname());
            treeItem.setCanSelect(canSelect ? 1 : 0);
            treeItem.setIsLeaf(hasChild ? 0 : 1);
            treeItem.setType(0);
            list.add(treeItem);
        }


        // Contacts are not path-filtered: they are always selectable leaves of type 1, keyed by
        // their user id as a string and placed after the departments.
        for (ContactDALExNew contactDALE : contactDALEx) {
            MultiTypeTreeItemModel treeItem = new MultiTypeTreeItemModel(String.valueOf(contactDALE.getUserid()));
            treeItem.setNodeName(contactDALE.getUsername());
            treeItem.setShowName(contactDALE.getUsername());
            treeItem.setCanSelect(1);
            treeItem.setIsLeaf(1);
            treeItem.setType(1);
            list.add(treeItem);
        }
        return list;
    }





}
