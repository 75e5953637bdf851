/*
 * Shows the server-side record list of one customizable entity, whose id arrives as an intent
 * extra, with a sort button and a filter button above the list and a title menu of the list views
 * the user may see. onCreate builds the filter controls first, because the filter event they
 * register is what every list request reads for its filters and sort order. It then loads the
 * local list configuration and menus, which creates the single recycler view and, with one menu,
 * starts the first refresh. Pull-to-refresh, load-more, a broadcast, the empty view and a menu
 * switch all lead to a paged request keyed by the selected menu id, the style id and the field
 * keys, and results replace or extend the adapter in pages of 20. A separate request puts per-menu
 * counts into the title, and a long press offers deletion when the user's rights and the entity's
 * approval setup allow it.
 */
package net.quarora.crm.ui.customize;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.navigation.NavigationTitleMenu;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.common.titlemenu.TitleMenuModel;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;
import net.quarora.crm.data.dalex.basedata.EntityMenuDALEx;
import net.quarora.crm.data.dalex.basedata.EntityWorkflowDALEx;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDeleteEntity;
import net.quarora.crm.data.entity.customize.CustomizeDynamicEntityListEntity;
import net.quarora.crm.data.entity.customize.CustomizeEntityListCountEntity;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.dynamic.customize.CustomizeListTabMenuContainer;
import net.quarora.crm.widget.filterfield.DefaultConditionView;
import net.quarora.crm.widget.filterfield.base.BaseFilterEvent;
import net.quarora.crm.widget.filterfield.base.FilterLabelButton;
import net.quarora.crm.widget.filterfield.base.FilterLabelContainerView;
import net.quarora.crm.widget.filterfield.base.FilterLabelOrderView;
import net.quarora.crm.widget.filterfield.base.FilterLabelScrollBar;
import net.quarora.crm.widget.filterfield.base.FilterLabelTabBar;
import net.quarora.crm.widget.filterfield.base.FilterLabelUpdateOrderView;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.expand.CustomizeFilterOrderbyOnliveModel;
import net.quarora.crm.widget.filterfield.model.expand.office.CustomizeFilterOrderbyUpdateModel;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.receiver.BroadcastConstants;

/**
 * Keeps the list view, adapter, selected menu id and list style in fields so the refresh,
 * load-more, menu-switch and delete paths all act on the same list; the three task fields let each
 * path skip or cancel a request that is still running.
 */
public class CustomizeListActivity extends BasicSherlockActivity {

    /**
     * Intent extra key for the entity id; onCreate looks the entity up locally with it, so callers
     * must pass an id that exists in the local entity table.
     */
    public static final String TAG_ENTITY_ID = "entityId";

    @BindView(R.id.content_layout)
    LinearLayout layout_content;
    /**
     * Key of this screen's filter event bus in the shared object cache; initFilter registers the
     * filter controls under it and onDestroy removes it, so both must use the same key.
     */
    private String busid="CustomizeListActivity";

    @BindView(R.id.customize_list_filtertabbar_container)
    FilterLabelContainerView filter_container;
    @BindView(R.id.customize_list_filtertabbar)
    FilterLabelTabBar filter_tabbar;
    /**
     * Sort button; its drop-down view and label depend on the entity's model type.
     */
    FilterLabelButton filter_button_order;
    FilterLabelButton filter_button_screen;
    /**
     * Gives every list request its current filter map and sort order, and is the callback the
     * filter controls use to reload the page.
     */
    BaseFilterEvent filterEvent;
    @BindView(R.id.customize_list_scrollbar)
    FilterLabelScrollBar filter_scrollbar;
    @BindView(R.id.customize_list_scrollbarlayout)
    LinearLayout scrollbarlayout;

    private String entityId;
    /**
     * Model type read in onCreate before initFilter, which uses it to choose the sort view and the
     * default sort.
     */
    private int modeltype = 0;
    /**
     * Set by isSimpleEntityWithApproveInit; when true a long press never offers deletion.
     */
    private boolean isSimpleEntityWithApprove=false;

    /**
     * listCountTask fetches menu counts, loadDataTask appends the next page and refreshDataTask
     * reloads the list; each is checked before a new one starts, and all three are cancelled in
     * onDestroy.
     */
    private SimpleTask listCountTask;
    private SimpleTask loadDataTask;
    private SimpleDialogTask refreshDataTask;

    /**
     * The one list view on screen; refreshTitle creates it only when at least one menu is allowed,
     * so it stays null when the configuration or menus are missing.
     */
    CustomizeXRecyclerView current_listview;
    CustomizeListAdapter current_adapter;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptylayout;

    /**
     * Style id and field keys come from the entity list configuration and are sent with every list
     * request.
     */
    private int styleid;
    private List<String> keyList;
    /**
     * Menu whose records are listed; refreshTitle sets it to the first allowed menu and
     * TitleMenuEvent.onSelect changes it.
     */
    private String selectedMenuId;



    @BindView(R.id.customize_list_tabmenu)
    CustomizeListTabMenuContainer tabcontainer;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ignored until refreshTitle has created the list view.
            if (action.equals(BroadcastConstants.REFRESH_CUSTOMIZE_LIST) && current_listview != null) {
                current_listview.refresh();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customiz_list);
        ButterKnife.bind(this);
        entityId=getIntent().getStringExtra(TAG_ENTITY_ID);
        // The entity must exist locally; its model type is needed before initFilter runs.
        EntityDALEx entity=(EntityDALEx) EntityDALEx.get().findById(entityId);
        modeltype=entity.getModeltype();

        // initFilter must come first: it creates filterEvent, which the first refreshList started
        // from initView reads.
        initFilter();
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open tab menu and consumes the key; only when the menu is hidden
        // does back get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK&&tabcontainer. isShown()) {
            tabcontainer.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running list, load-more or count request so their callbacks do not touch this
        // finished screen.
        cancelTask(loadDataTask,listCountTask,refreshDataTask);

        if (receiver != null) {
            // Setting the field to null after unregistering keeps the null check from
            // unregistering the same receiver twice.
            unregisterReceiver(receiver);
            receiver = null;
        }

        // Drops this screen's bus so the registered buttons, container and filter event are no
        // longer held by the shared cache.
        CrmObjectCache.getInstance().removeFilterEventBus(busid);
    }

    private void initFilter(){
        filter_tabbar.setContainerView(filter_container);

        FilterLabelContainerView.IContainerView orderview;
        String orderviewtext;
        // Simple entities sort by last update through an update-order view; every other model type
        // sorts by recent activity through the general order view.
        if(modeltype==EntityDALEx.ModelType_Simple){
            orderview=new FilterLabelUpdateOrderView(this);
            orderviewtext=getString(R.string.common_recentlyupdate);
            filterEvent=new BaseFilterEvent() {
                @Override
                public void refreshPage() {
                    if (current_listview != null) {
                        current_listview.refresh();
                    }
                }

                @Override
                public AbsFilterModel getFilterOrderDefault() {
                    // Default sort model for simple entities.
                    return new CustomizeFilterOrderbyUpdateModel();
                }
            };
        }else{
            orderview=new FilterLabelOrderView(CustomizeListActivity.this);
            orderviewtext=getString(R.string.entitylist_recentlyactivity);
            filterEvent=new BaseFilterEvent() {
                @Override
                public void refreshPage() {
                    if (current_listview != null) {
                        current_listview.refresh();
                    }
                }

                @Override
                public AbsFilterModel getFilterOrderDefault() {
                    // Default sort model for all non-simple model types; it is built with this
                    // activity.
                    return new CustomizeFilterOrderbyOnliveModel(CustomizeListActivity.this);
                }
            };
        }

         // setOrderType(true) marks this button as the sort button, unlike the filter button
         // below.
         filter_button_order = new FilterLabelButton.Builder()
                .setOrderType(true)
                .setText(orderviewtext)
                .setImage(R.drawable.conditionsearch_blue_sort, R.drawable.conditionsearch_gray_sort)
                .setContentView(orderview)
                .create(CustomizeListActivity.this);
         // The filter drop-down is built for this entity, so it is given the entity id.
         filter_button_screen = new FilterLabelButton.Builder()
                .setText(getString(R.string.common_filtrate))
                .setImage(R.drawable.conditionsearch_blue_filter, R.drawable.conditionsearch_gray_filter)
                .setContentView(new DefaultConditionView(CustomizeListActivity.this,entityId))
                .create(CustomizeListActivity.this);
        filter_tabbar.addButton(filter_button_order, filter_button_screen);


        // Tapping the empty view retries through the same refresh path as pull-to-refresh.
        emptylayout.setOnEmptyListener(new ListViewEmptyLayout.OnEmptyListener() {
            @Override
            public void onEmptyClick() {
                current_listview.refresh();
            }
        });

        //注册筛选按钮、容器、滚动条及筛选事件
        CrmObjectCache.getInstance().getFilterEventBus(busid).register(filter_button_order, filter_button_screen, filter_container, filter_scrollbar,filterEvent);

    }

    private void initView() {
        // The approval flag is set before the list exists, since long presses on its rows read it.
        isSimpleEntityWithApproveInit();
        // Loads the list configuration and menus, builds the list and starts the first loads.
        refreshTitle();

        // Listens for the refresh broadcast so other screens can ask this list to reload;
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_LIST);
        registerReceiver(receiver, filter);
    }

    /**
     * 判断这个实体是不是简单类型并且有审批流程，如果满足则不开放删除功能
     */
    private void isSimpleEntityWithApproveInit(){
        // Re-reads the entity by id; the local modeltype shadows the field of the same name and
        // holds the same value.
        EntityDALEx entity=(EntityDALEx) EntityDALEx.get().findById(entityId);
        int modeltype=entity.getModeltype();//实体类型 2简单
        // Only simple entities are checked; for any other model type the flag stays false and
        // deletion stays open to users with the delete right.
        if(modeltype==EntityDALEx.ModelType_Simple){
            CustomizeListItem workflow=EntityWorkflowDALEx.get().queryByEntityId(entityId);
            // A workflow record for this entity id marks it as approval-based.
            if(workflow!=null){//如果此实体属于适用于审批流程的实体
                isSimpleEntityWithApprove=true;
            }
        }

    }

    @SuppressLint("StaticFieldLeak")
    private void refreshList() {
        // A refresh already running wins: a second refresh is dropped rather than queued.
        if (refreshDataTask != null && refreshDataTask.getStatus() == AsyncTask.Status.RUNNING) return;
        // A running load-more is cancelled and its footer closed, so its page is not appended
        // after the reload replaces the rows.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadDataTask.cancel(true);
            current_listview.loadMoreComplete();
        }


        // The page index is reset and load-more stays off until handleResult decides whether more
        // pages exist.
        current_listview.resetPageIndex();
        current_listview.setLoadingMoreEnabled(false);
        refreshDataTask = new SimpleDialogTask(this) {
            CustomizeDynamicEntityListEntity entity = new CustomizeDynamicEntityListEntity();
            int pageIndex = 1;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Read on the UI thread after resetPageIndex, so the request asks for the reset
                // page and not one left over from paging.
                pageIndex = current_listview.getPageIndex();
            }

            @Override
            public Object onAsync() {
                // Sends style, field keys, entity, selected menu, page, current filters and sort
                // id, with an empty map and a trailing 1; it returns a status string and leaves
                // the parsed rows in entity.datalist.
                return entity.requestAdvance(styleid, keyList, entityId, selectedMenuId,pageIndex,filterEvent.getFiltersMap(),filterEvent.getFilterOrder().getFilterId(),new HashMap<String, List<String>>(),1);
            }

            @Override
            public void onResult(Object obj) {
                String result = (String) obj;
                // The refresh header is closed, stamped with the server time, before the result is
                // checked, so it also stops on failure.
                current_listview.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                current_listview.setEmptyView(emptylayout);
                if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                    // Replaces the adapter's rows with the reloaded page.
                    handleResult(current_listview, current_adapter,true, entity.datalist);
                } else if (!TextUtils.isEmpty(result)) {
                    // A non-empty result other than success is shown as the message; an empty one
                    // gets the generic refresh-failure text, and the old rows are redrawn either
                    // way.
                    setDismissCallback(result, 1);
                    current_adapter.notifyDataSetChanged();
                } else {
                    setDismissCallback(getString(R.string.alert_refreshlistfailed), 1);
                    current_adapter.notifyDataSetChanged();
                }
            }
        };
        refreshDataTask.startTask();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadMoreList() {
        // Only one load-more at a time; reaching the end again while one runs does nothing.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) return;

        loadDataTask = new SimpleTask() {
            CustomizeDynamicEntityListEntity entity = new CustomizeDynamicEntityListEntity();
            int pageIndex = 1;

            @Override
            protected void onPreExecute() {
                // Uses the page index that handleResult advanced after the last full page.
                pageIndex = current_listview.getPageIndex();
            }

            @Override
            protected String doInBackground(String... params) {
                // Same request as the refresh; only the page index differs.
                return entity.requestAdvance(styleid, keyList, entityId, selectedMenuId,pageIndex,filterEvent.getFiltersMap(),filterEvent.getFilterOrder().getFilterId(),new HashMap<String, List<String>>(),1);
            }

            @Override
            protected void onPostExecute(Object obj) {
                String result = (String) obj;
                // The footer is closed before the result is checked, so it stops on failure too.
                current_listview.loadMoreComplete();
                if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                    handleResult(current_listview, current_adapter,false, entity.datalist);
                } else {
                    // A failed page leaves the rows and the page index unchanged, so the next
                    // load-more asks for the same page again.
                    onToast(getString(R.string.alert_loadmoredatafailed));
                }
            }
        };
        loadDataTask.startTask();
    }


    private void refreshTitle() {
        EntityListConfigDALEx configFilter = EntityListConfigDALEx.get().getEntityListViewByEntityId(entityId);
        // Without a list configuration the screen stops here: no list view, no menus and no count
        // request.
        if (configFilter == null) {
            onToastErrorMsg(getString(R.string.alert_configfiltermenu));
            return;
        }

        styleid=configFilter.getViewstyleid();
        keyList=configFilter.getFieldkeyList();


        // Keeps only the menus whose ids the user has been granted, in their stored order; an
        // empty grant list removes every menu. Example: menus A, B, C with grants [C, A] leave A
        // then C.
        final List<EntityMenuDALEx> listmenu=EntityMenuDALEx.get().queryListByEntityId(entityId);
        List<String> menuid=UserFunctionDALEx.get().getMenuByEntityId(entityId);
        if(menuid.size()!=0){
            Iterator<EntityMenuDALEx> it=listmenu.iterator();
            while(it.hasNext()){
                EntityMenuDALEx x=it.next();
                if(!menuid.contains(x.getMenuid())){
                    it.remove();
                }
            }

        }else{
            listmenu.clear();
            //没有菜单权限
        }

        // With no allowed menu only an error toast is shown and no list view is created; the count
        // request below still runs.
        if (listmenu.size() == 0) {
            onToastErrorMsg(getString(R.string.alert_nofiltermenu));
        } else if (listmenu.size() == 1) {
            getDefaultNavigation().setTitle(listmenu.get(0).getMenuname());
            // Stored so refreshMenuCount can add this menu's count to the title.
            menuModelMap.put(listmenu.get(0).getMenuid(), new TitleMenuModel(listmenu.get(0).getMenuname(), true, null));

            tabcontainer.setEntityid(entityId);
            // The add button that toggles the tab menu is shown only when the container has tabs
            // for this entity.
            if (tabcontainer.isHasTab()) {
                getDefaultNavigation().setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tabcontainer.isShown()) {
                            tabcontainer.dismiss();
                        } else {
                            tabcontainer.show();
                        }
                    }
                });
            }


            // The list fills the content area, and its pull-to-refresh and load-more gestures call
            // refreshList and loadMoreList.
            current_listview = new CustomizeXRecyclerView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layout_content.addView(current_listview, params);
            current_listview.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    refreshList();
                }
                @Override
                public void onLoadMore() {
                    loadMoreList();
                }
            });

            // The adapter starts empty and is styled with the configuration's style id, colours
            // and fonts; refreshList fills it.
            List<CustomizeListItem> temp = new ArrayList<>();
            current_adapter = new CustomizeListAdapter(this, entityId, temp);
            current_adapter.setCurrentStyle(styleid, configFilter.getColorList(), configFilter.getFontList());
            current_adapter.setOnItemLongClickLitener(longClickLitener);
            current_listview.setAdapter(current_adapter);
            current_listview.setEmptyView(emptylayout);

            //设置选中的记录
            selectedMenuId=listmenu.get(0).getMenuid();

            refreshList();
        } else {
            // Several menus become title menu items, each with a TitleMenuEvent that switches the
            // list to its menu.
            List<TitleMenuModel> menuModels = new ArrayList<>();
            menuModels.clear();
            for (EntityMenuDALEx dal : listmenu) {
                TitleMenuModel model = new TitleMenuModel(dal.getMenuname(), false, new TitleMenuEvent((dal)));
                menuModels.add(model);
                // The map keeps menus in list order, which refreshMenuCount relies on when it
                // rebuilds the title menu.
                menuModelMap.put(dal.getMenuid(), model);

                // Only the first pass builds the list view and adapter; all menus share them, and
                // onSelect swaps the rows.
                if (current_listview == null) {
                    current_listview = new CustomizeXRecyclerView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    layout_content.addView(current_listview, params);//只添加一个CustomizeXRecyclerView
                    current_listview.setLoadingListener(new XRecyclerView.LoadingListener() {
                        @Override
                        public void onRefresh() {
                            refreshList();
                        }
                        @Override
                        public void onLoadMore() {
                            loadMoreList();
                        }
                    });

                    List<CustomizeListItem> temp = new ArrayList<>();
                    current_adapter = new CustomizeListAdapter(this, entityId, temp);
                    current_adapter.setCurrentStyle(styleid, configFilter.getColorList(), configFilter.getFontList());
                    current_adapter.setOnItemLongClickLitener(longClickLitener);
                    current_listview.setAdapter(current_adapter);
                }
            }
            if (menuModels.size() == 0) return;

            // The first menu starts selected in the title and is the one list requests use.
            menuModels.get(0).setSelected(true);
            //设置选中的记录
            selectedMenuId=listmenu.get(0).getMenuid();

            NavigationTitleMenu menu = new NavigationTitleMenu(this);
            menu.setItems(menuModels);
            menu.build();
            tabcontainer.setEntityid(entityId);
            // As in the single-menu case, the add button appears only when the container has tabs;
            // here it goes on the title menu.
            if (tabcontainer.isHasTab()) {
                menu.setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tabcontainer.isShown()) {
                            tabcontainer.dismiss();
                        } else {
                            tabcontainer.show();
                        }
                    }
                });
            }
            // The title menu replaces the default navigation; refreshMenuCount later updates it
            // through getTitleMenuNavigation.
            setNavigation(menu);
        }
        // Counts are requested once the menu models exist, in every case except a missing
        // configuration.
        refreshMenuCount();
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshMenuCount() {
        // A count request already running is left to finish and no second one starts.
        if (listCountTask != null && listCountTask.getStatus() == AsyncTask.Status.RUNNING) return;
        listCountTask = new SimpleTask() {
            CustomizeEntityListCountEntity listCountEntity;

            @Override
            protected Object doInBackground(String... strings) {
                // The entity is kept in a field so onPostExecute can read the parsed menu data.
                listCountEntity = new CustomizeEntityListCountEntity();
                return listCountEntity.request(entityId);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Only a success status is used; any other result or missing menu data leaves the
                // titles unchanged.
                if (o.toString().equals(BaseResponseEntity.TAG_SUCCESS)) {
                    if(listCountEntity.getMenuData()==null){
                        return;
                    }
                    boolean flag = false;
                    // Each shown menu id is looked up in the returned data; a non-empty value
                    // becomes that menu's count, menus the server left out keep their old count,
                    // and flag records whether any count was set.
                    for (String key : menuModelMap.keySet()) {
                        String countString = listCountEntity.getMenuData().optString(key);
                        if (TextUtils.isEmpty((countString)) == false) {
                            menuModelMap.get(key).setCount(countString);
                            flag = true;
                        }
                    }
                    if (flag) {//是否有更新
                        // Several menus refresh the title menu with their models in menu order; a
                        // single menu rebuilds the plain title text from its model, count
                        // included.
                        if (menuModelMap.size() > 1 && getTitleMenuNavigation() != null) {
                            getTitleMenuNavigation().refresh(new ArrayList<TitleMenuModel>(menuModelMap.values()));
                        } else if (menuModelMap.size() == 1) {
                            getDefaultNavigation().setTitle(NavigationTitleMenu.getShowText(menuModelMap.values().iterator().next()));
                        }

                    }
                }
            }
        };
        listCountTask.startTask();
    }

    private void handleResult(CustomizeXRecyclerView listview, CustomizeListAdapter adapter, boolean refresh, List<CustomizeListItem> beans) {
        // A null row list leaves the adapter and paging as they were.
        if (beans == null)
            return;

        // A refresh replaces all rows and reopens load-more; a load-more appends to the end.
        if (refresh) {
            adapter.refreshList(beans);
            listview.setLoadingMoreEnabled(true);
        } else {
            adapter.addList(beans);
        }

        // 20 rows is treated as a full page: a shorter page means the end, so load-more is turned
        // off, while a full page advances the index. Example: 20 rows move the index to the next
        // page and keep load-more on; 7 rows turn it off.
        if (beans.size() < 20) {
            listview.setLoadingMoreEnabled(false);
        } else {
            listview.addPageIndex();
            listview.setLoadingMoreEnabled(true);
        }

    }

    /**
     * Menu id to title model for every shown menu, in menu order; refreshMenuCount writes the
     * counts into these models.
     */
    private Map<String, TitleMenuModel> menuModelMap = new LinkedHashMap<>();

    /**
     * A long press on a row asks to delete that record, after two permission checks.
     */
    private BaseRecyclerViewAdapter.OnItemLongClickLitener longClickLitener = new BaseRecyclerViewAdapter.OnItemLongClickLitener<CustomizeListItem>() {
        @Override
        public void onItemLongClick(View view, final CustomizeListItem item) {
            /****************自定义列表删除添加实体权限判断******************/
            List<String> functionList=UserFunctionDALEx.get().getListFuncByEntityId(entityId);
            // Without the delete right for this entity a long press does nothing.
            if(!functionList.contains("EntityDataDelete")){
                return;
            }
            /****************审批实体删除权限判断******************/
            if(isSimpleEntityWithApprove){//如果此实体属于适用于审批流程的实体,不开放删除功能
                return;
            }
            final SweetAlertDialog confirmDialog = new SweetAlertDialog(CustomizeListActivity.this, 3);
            confirmDialog.setTitleText(getString(R.string.alert_deleteconfirm));
            confirmDialog.setConfirmText(getString(R.string.common_confirm));
            confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @SuppressLint("StaticFieldLeak")
                @Override
                public void onClick(final SweetAlertDialog sweetAlertDialog) {
                    // Closes the confirm dialog before the delete task shows its own progress
                    // dialog.
                    sweetAlertDialog.cancel();
                    new SimpleDialogTask(CustomizeListActivity.this) {
                        CustomizeDynamicDeleteEntity entity = new CustomizeDynamicDeleteEntity();
                        @Override
                        public Object onAsync() {
                            // Deletes by entity id and the pressed row's item id.
                            return entity.request(entityId,item.getItemId());
                        }

                        @Override
                        public void onResult(Object result) {
                            // handleResponse routes the raw result to the timeout, error or
                            // success callback.
                            entity.handleResponse((String) result, new BaseResponseEntity.OnResponseListener() {
                                @Override
                                public void onTimeout() {
                                    String text = getString(R.string.alert_deletetimeout);
                                    setDismissCallback(text, 1);
                                }

                                @Override
                                public void onError(int errorcode, String errormsg) {
                                    setDismissCallback(errormsg, 1);
                                }

                                @Override
                                public void onSuccess(String tip, BaseResponseEntity responseEntity) {
                                    setDismissCallback(getString(R.string.common_success));
                                    // On success the whole list reloads, so the deleted row
                                    // disappears.
                                    current_listview.refresh();
                                }
                            });
                        }
                    }.startTask("正在删除中,请稍候...");
                }
            });
            confirmDialog.setCancelText(getString(R.string.common_cancel));
            confirmDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Cancelling only closes the dialog; nothing is sent.
                    sweetAlertDialog.cancel();
                }
            });
            confirmDialog.show();

        }
    };




    /**
     * Ties one menu to its title menu item; selecting the item makes that menu current.
     */
    class TitleMenuEvent implements TitleMenuModel.TitleMenuEvent {
        EntityMenuDALEx menu;
        public TitleMenuEvent(EntityMenuDALEx menu) {
            this.menu = menu;
        }

        @Override
        public void onSelect() {
           // The menu id is set and the filters cleared before the refresh, so the reload asks for
           // the new menu without the old filters; clearing the adapter first keeps the old menu's
           // rows off screen meanwhile.
           selectedMenuId=menu.getMenuid();
            filterEvent.clearFilter();//清空所有的过滤
            current_adapter.clearList();
            current_listview.refresh();
        }

        @Override
        public void onNormal() {
        }
    }
}
