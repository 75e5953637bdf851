/*
 * Shows the workflow entity's records as a paged, pull-to-refresh list whose menu, filters and
 * sort order shape each server request. onCreate fixes the entity, reads the relation info and
 * home-tab flag, builds the filter bar, then calls refreshTitle, which loads the list style, keeps
 * only the menus the user may see and creates the single list view and adapter. refreshList and
 * loadMoreList each run one background request through WorkflowEntityListEntity.requestAdvance
 * with the same arguments. handleResult then either replaces or appends the rows and decides
 * whether another page exists. Filter changes, tab changes, the empty view and a refresh broadcast
 * all lead back to a refresh of that one list.
 */
package net.quarora.crm.ui.workflow;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.navigation.NavigationTitleMenu;
import com.quarora.widgetlib.common.titlemenu.TitleMenuModel;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityCompomentDALEx;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;
import net.quarora.crm.data.dalex.basedata.EntityMenuDALEx;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.data.entity.workflow.WorkflowEntityListEntity;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.filterfield.DefaultConditionView;
import net.quarora.crm.widget.filterfield.base.BaseFilterEvent;
import net.quarora.crm.widget.filterfield.base.FilterLabelButton;
import net.quarora.crm.widget.filterfield.base.FilterLabelContainerView;
import net.quarora.crm.widget.filterfield.base.FilterLabelScrollBar;
import net.quarora.crm.widget.filterfield.base.FilterLabelTabBar;
import net.quarora.crm.widget.filterfield.base.FilterLabelUpdateOrderView;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.expand.office.CustomizeFilterOrderbyUpdateModel;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class EntityWorkflowListActivity extends BasicSherlockActivity {

    /**
     * Key under which this screen's filter event bus is kept in CrmObjectCache; onDestroy removes
     * the bus under the same key.
     */
    private String busid = "EntityWorkflowListActivity";

    @BindView(R.id.content_layout)          LinearLayout  layout_content;

    /**
     * The one list view and its adapter, created in refreshTitle only when at least one permitted
     * menu exists; otherwise they stay null, which is why the filter callback and the receiver
     * check the list view before use.
     */
    CustomizeXRecyclerView current_listview;
    EntityWorkflowListAdapter current_adapter;

    @BindView(R.id.customize_list_scrollbarlayout)      LinearLayout scrollbarlayout;
    @BindView(R.id.customize_list_scrollbar)            FilterLabelScrollBar filter_scrollbar;
    @BindView(R.id.customize_list_filtertabbar)         FilterLabelTabBar    filter_tabbar;
    @BindView(R.id.customize_list_filtertabbar_container) FilterLabelContainerView filter_container;
    FilterLabelButton filter_button_order;
    FilterLabelButton filter_button_screen;
    /**
     * Supplies the current filter map and sort order to every request, and its refreshPage is
     * called when the filters change.
     */
    BaseFilterEvent filterEvent;

    private String entityId;            //实体ID
    /**
     * Set to the first permitted menu in refreshTitle and changed when another title tab is
     * selected; every request is made for this menu.
     */
    private String selectedMenuId;      //菜单ID

    /**
     * View style id and field keys from the entity's list configuration; both are sent with each
     * request and keep their defaults if no configuration exists.
     */
    private int styleid;
    private List<String> keyList;

    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_RELINFO = "relinfo";
    public static final String TAG_ISFROMHOMETAB = "isFromHomeTab";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customiz_list);
        ButterKnife.bind(this);

        // entityId must be set before initFilter, because the screen filter's DefaultConditionView
        // is built with it, and before refreshTitle, which looks up the configuration and menus by
        // it.
        entityId = EntityDALEx.Entity_Workflow;
        // Relation info is passed unchanged as the last argument of every list request.
        relInfo = getIntent().getStringExtra(TAG_RELINFO);
        isFromHomeTab = getIntent().getBooleanExtra(TAG_ISFROMHOMETAB, false);
        // initFilter runs first so filterEvent exists before refreshTitle's first refreshList
        // reads filters and order from it.
        initFilter();
        initView();
    }

    /**
     * These starting values are overwritten in onCreate: relInfo becomes null if the intent has no
     * relation extra, and isFromHomeTab falls back to false.
     */
    private String relInfo = "";
    private boolean isFromHomeTab = false;

    /**
     * Starts this screen with relation info and the home-tab flag; when the flag is true the title
     * bar's add button is hidden.
     */
    public static void startActivityFromHomeTab(Context context, String relInfo, boolean isFromHomeTab) {
        Intent intent = new Intent(context, EntityWorkflowListActivity.class);
        intent.putExtra(TAG_RELINFO, relInfo);
        intent.putExtra(TAG_ISFROMHOMETAB, isFromHomeTab);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != receiver){
            unregisterReceiver(receiver);
            receiver = null;
        }
        cancelTask(loadDataTask, refreshDataTask);
        CrmObjectCache.getInstance().removeFilterEventBus(busid);
    }

    /**
     * Builds the order and filter buttons, puts them in the tab bar and registers them, the
     * container, the scroll bar and filterEvent on the bus kept under busid, so a change in any of
     * them reaches refreshPage.
     */
    private void initFilter() {
        scrollbarlayout.setVisibility(View.VISIBLE);
        filter_tabbar.setContainerView(filter_container);
        filter_button_order = new FilterLabelButton.Builder()
                .setOrderType(true)
                .setText(getString(R.string.common_recentlyupdate))
                .setImage(R.drawable.conditionsearch_blue_sort, R.drawable.conditionsearch_gray_sort)
                .setContentView(new FilterLabelUpdateOrderView(this))
                .create(this);
        filter_button_screen = new FilterLabelButton.Builder()
                .setText(getString(R.string.common_filtrate))
                .setImage(R.drawable.conditionsearch_blue_filter, R.drawable.conditionsearch_gray_filter)
                .setContentView(new DefaultConditionView(this, entityId))
                .create(this);
        filter_tabbar.addButton(filter_button_order, filter_button_screen);
        // refreshPage only asks the list view to refresh; the new filters are read from
        // filterEvent when refreshList builds its request. The default order is most recently
        // updated, via CustomizeFilterOrderbyUpdateModel.
        filterEvent = new BaseFilterEvent(){
            @Override
            public void refreshPage() {
                if(current_listview != null){
                    current_listview.refresh();
                }
            }

            @Override
            public AbsFilterModel getFilterOrderDefault() {
                return new CustomizeFilterOrderbyUpdateModel();
            }
        };
        // Tapping the empty view retries by refreshing the list.
        emptylayout.setOnEmptyListener(new ListViewEmptyLayout.OnEmptyListener() {
            @Override
            public void onEmptyClick() {
                current_listview.refresh();
            }
        });

        CrmObjectCache.getInstance().getFilterEventBus(busid).register(
                filter_button_order,
                filter_button_screen,
                filter_container,
                filter_scrollbar,
                filterEvent
        );
    }

    @BindView(R.id.emptyview)           ListViewEmptyLayout emptylayout;

    /**
     * 初始化view
     */
    private void initView() {
        // refreshTitle creates the list and starts the first load; the receiver registered after
        // it ignores broadcasts while no list view exists.
        refreshTitle();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.Refresh_Workflow_List);
        registerReceiver(receiver, filter);
    }

    private SimpleDialogTask refreshDataTask;

    /**
     * 下拉刷新
     */
    @SuppressLint("StaticFieldLeak")
    private void refreshList(){
        // Only one refresh runs at a time; a second pull while one is running is dropped.
        if(checkTaskIsRunning(refreshDataTask)){
            return;
        }
        // The page index is reset, and load-more is turned off until handleResult decides whether
        // another page exists. A load-more still in flight is cancelled so its rows are not
        // appended to the refreshed list.
        if(checkTaskIsRunning(loadDataTask)){
            loadDataTask.cancel(true);
            current_listview.loadMoreComplete();
        }
        current_listview.resetPageIndex();
        current_listview.setLoadingMoreEnabled(false);
        refreshDataTask = new SimpleDialogTask(this){
            // Read when the task object is built, which is after resetPageIndex, so a refresh
            // always asks for the reset page.
            int pageIndex = current_listview.getPageIndex();
            WorkflowEntityListEntity entity = new WorkflowEntityListEntity();
            @Override
            public Object onAsync() {
                // The menu, filters and order are read when the request runs, so the latest
                // selection is used.
                return entity.requestAdvance(styleid, keyList, entityId, selectedMenuId, pageIndex, filterEvent.getFiltersMap(), filterEvent.getFilterOrder().getFilterId(), relInfo);
            }
            @Override
            public void onResult(Object data) {
                String result = (String)data;
                // Stops the pull-to-refresh indicator and stamps it with the server time from
                // CrmAppContext.
                current_listview.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                current_listview.setEmptyView(emptylayout);
                // On success the rows replace the list. Otherwise the server's message is shown if
                // there is one, else a generic failure toast, and the adapter is redrawn with the
                // rows it already had.
                if(BaseResponseEntity.TAG_SUCCESS.equals(result)){
                    handleResult(current_listview, current_adapter, true, entity.datalist);
                }else if(!TextUtils.isEmpty(result)){
                    onToastErrorMsg(result);
                    current_adapter.notifyDataSetChanged();
                }else{
                    onToast(getString(R.string.alert_refreshlistfailed));
                    current_adapter.notifyDataSetChanged();
                }
            }
        };
        refreshDataTask.startTask(getString(R.string.alert_pleasewait));
    }

    private SimpleTask loadDataTask;

    /**
     * 加载更多
     */
    @SuppressLint("StaticFieldLeak")
    private void loadMoreList(){
        // A load-more while another is still running is dropped, so each page is requested once.
        if(checkTaskIsRunning(loadDataTask)){
            return;
        }
        loadDataTask = new  SimpleTask(){
            int pageIndex = 1;
            WorkflowEntityListEntity entity = new WorkflowEntityListEntity();
            @Override
            protected void onPreExecute() {
                // Taken just before the request, so it is the index handleResult left after the
                // previous page rather than the value from when the task was built.
                pageIndex = current_listview.getPageIndex();
            }
            @Override
            protected String doInBackground(String... params) {
                return entity.requestAdvance(styleid, keyList, entityId, selectedMenuId, pageIndex, filterEvent.getFiltersMap(), filterEvent.getFilterOrder().getFilterId(), relInfo);
            }
            @Override
            protected void onPostExecute(Object result) {
                String r = (String)result;
                // loadMoreComplete runs for success and failure alike so the footer stops loading;
                // on failure the rows and page index stay as they were, so a later load asks for
                // the same page again.
                current_listview.loadMoreComplete();
                if(BaseResponseEntity.TAG_SUCCESS.equals(r)){
                    handleResult(current_listview, current_adapter, false, entity.datalist);
                }
                else{
                    onToast(getString(R.string.alert_loaddatafailed));
                }
            }
        };
        loadDataTask.startTask();
    }

    /**
     * Loads the list configuration and the user's permitted menus for the entity, then builds the
     * title: a plain title for one menu, a tab menu for several. With no configuration or no
     * permitted menu it only shows a toast and creates no list view.
     */
    private void refreshTitle() {
        EntityListConfigDALEx currentViewStyle = EntityListConfigDALEx.get().getEntityListViewByEntityId(entityId);
        if(currentViewStyle == null){
            onToastErrorMsg(getString(R.string.alert_configfiltermenu));
            return;
        }
        styleid = currentViewStyle.getViewstyleid();
        keyList = currentViewStyle.getFieldkeyList();

        List<EntityMenuDALEx> menuList = EntityMenuDALEx.get().queryListByEntityId(entityId);

        // An empty permission list removes all menus; otherwise only menus whose id is in it are
        // kept. Example: menus A, B and C with permitted ids [A, C] leave A and C, so the tab
        // branch below is taken.
        List<String> menuIdList = UserFunctionDALEx.get().getMenuByEntityId(entityId);
        if(menuIdList.size() == 0){
            menuList.clear();
        }else{
            for (Iterator<EntityMenuDALEx> iterator = menuList.iterator(); iterator.hasNext();) {
                EntityMenuDALEx ex = iterator.next();
                if(!menuIdList.contains(ex.getMenuid())){
                    iterator.remove();
                }
            }
        }
        if(menuList.size() == 0){
            onToastErrorMsg(getString(R.string.alert_nofiltermenu));
        }
        else if(menuList.size() == 1){
            // With exactly one menu, its name becomes the title and its records are loaded at
            // once.
            getDefaultNavigation().setTitle(menuList.get(0).getMenuname());
            current_listview = new CustomizeXRecyclerView(this);
            LinearLayout.LayoutParams lp_two = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layout_content.addView(current_listview, lp_two);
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

            ArrayList<CustomizeListItem> data = new ArrayList<>();
            current_adapter = new EntityWorkflowListAdapter(this, data);
            current_adapter.setCurrentStyle(styleid, currentViewStyle.getColorList(), currentViewStyle.getFontList(), currentViewStyle.getFieldkeyListWithIcon());
            current_listview.setAdapter(current_adapter);

            // selectedMenuId must be set before refreshList, which sends it with the request.
            selectedMenuId = menuList.get(0).getMenuid();
            refreshList();

            // The add button opens EntityWorkflowTypeListActivity; when the screen was opened from
            // the home tab it is hidden.
            getDefaultNavigation().setRightButton(R.drawable.actionbar_add,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(EntityWorkflowListActivity.this, EntityWorkflowTypeListActivity.class));
                }
            });
            if(isFromHomeTab){
                getDefaultNavigation().getRightButton().setVisibility(View.GONE);
            }
        }
        else{
            // With several menus there is one tab per menu, each with its own TitleMenuEvent, and
            // all tabs share the one list view built on the first pass of the loop.
            List<TitleMenuModel> tablist = new ArrayList<TitleMenuModel>();
            tablist.clear();
            for(EntityMenuDALEx ex :menuList){
                tablist.add(new TitleMenuModel(ex.getMenuname(), false, new TitleMenuEvent(ex)));
                if (current_listview == null) {
                    current_listview = new CustomizeXRecyclerView(this);
                    layout_content.addView(current_listview);
                    current_listview.setEmptyView(emptylayout);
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
                    ArrayList<CustomizeListItem> data = new ArrayList<>();
                    current_adapter = new EntityWorkflowListAdapter(this, data);
                    current_adapter.setCurrentStyle(styleid, currentViewStyle.getColorList(), currentViewStyle.getFontList(), currentViewStyle.getFieldkeyListWithIcon());
                    current_listview.setAdapter(current_adapter);
                }
            }
            if(tablist.size() == 0){
                return;
            }
            // The first tab is marked selected and its menu id becomes the one used for requests.
            tablist.get(0).setSelected(true);
            selectedMenuId = menuList.get(0).getMenuid();
            final NavigationTitleMenu menu = new NavigationTitleMenu(this);
            menu.setItems(tablist);
            menu.build();

            // The add button is shown only if at least one workflow component's action appears in
            // the user's function list for the workflow entity.
            boolean hasButtons = false;
            //添加按钮
            List<EntityCompomentDALEx> buttons = EntityCompomentDALEx.get().queryListByEntityId(EntityDALEx.Entity_Workflow);
            List<String> compArray = UserFunctionDALEx.get().getListFuncByEntityId(EntityDALEx.Entity_Workflow);
            for (EntityCompomentDALEx ex : buttons) {
                if(!compArray.contains(ex.getComptaction())){
                    continue;
                }
                hasButtons = true;
            }

            if(hasButtons){
                menu.setRightButton(R.drawable.actionbar_add,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(EntityWorkflowListActivity.this, EntityWorkflowTypeListActivity.class));
                    }
                });

                if(isFromHomeTab){
                    menu.getRightButton().setVisibility(View.GONE);
                }
            }

            setNavigation(menu);
        }
    }

    /**
     * Tab callback bound to one menu. Selecting the tab switches selectedMenuId, clears the
     * filters and the shown rows, then refreshes so the new menu's first page fills the list;
     * onNormal leaves everything as is.
     */
    class TitleMenuEvent implements TitleMenuModel.TitleMenuEvent{
        EntityMenuDALEx menu;

        public TitleMenuEvent(EntityMenuDALEx menu){
            this.menu = menu;
        }

        @Override
        public void onNormal() {

        }

        @Override
        public void onSelect() {
            selectedMenuId = menu.getMenuid();

            filterEvent.clearFilter();
            current_adapter.clearList();
            refreshList();
        }
    }

    /**
     * Applies a page of rows: clearOldData true replaces the list after a refresh, false appends
     * after a load-more. A null list changes nothing and keeps the old rows and paging state.
     */
    private  void handleResult(CustomizeXRecyclerView listview, EntityWorkflowListAdapter adapter, boolean clearOldData, List<CustomizeListItem> data){
        if(null == data){
            return ;
        }
        if(clearOldData){
            adapter.refreshList(data);
            // Turns back on the load-more that refreshList turned off; the size check below may
            // turn it off again.
            listview.setLoadingMoreEnabled(true);
        }else {
            adapter.addList(data);
        }
        // A full page is 20 rows, and fewer means the last page. Example: a refresh returns 20
        // rows, so the page index advances and load-more stays on; the next load returns 7 rows,
        // which are appended, and load-more is turned off.
        if (data.size() < 20) {
            listview.setLoadingMoreEnabled(false);
        } else {
            listview.addPageIndex();
            listview.setLoadingMoreEnabled(true);
        }
    }

    /**
     * Registered in initView for Refresh_Workflow_List; such a broadcast refreshes the list if one
     * was created.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(BroadcastConstants.Refresh_Workflow_List) && current_listview != null){
                current_listview.refresh();
            }
        }
    };
}
