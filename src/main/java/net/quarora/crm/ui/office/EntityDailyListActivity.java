/*
 * Lists daily reports under the daily menus that the user's functions allow. refreshTitle trims
 * the menus: with one left it sets the title and right button and starts a load, and with several
 * it builds a title menu whose TitleMenuEvent items switch the selected menu. refreshList fetches
 * the first page in a dialog task and loadMoreList fetches the list view's current page. Both pass
 * rows to handleResult, which replaces or appends them and uses a 20-row page size to decide
 * whether load-more stays on. Filters come from an event bus keyed by busid, and a broadcast
 * reloads the selected menu.
 */
package net.quarora.crm.ui.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityCompomentDALEx;
import net.quarora.crm.data.dalex.basedata.EntityMenuDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.data.entity.office.DailylistEntity;
import net.quarora.crm.data.model.office.DailyListItemModel;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.office.DailyListAdapter;
import net.quarora.crm.widget.filterfield.DefaultConditionView;
import net.quarora.crm.widget.filterfield.base.BaseFilterEvent;
import net.quarora.crm.widget.filterfield.base.FilterLabelContainerView;
import net.quarora.crm.widget.filterfield.base.FilterLabelScrollBar;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.expand.office.OfficeNavigationFilterLabelButton;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class EntityDailyListActivity extends BasicSherlockActivity {

    @BindView(R.id.content_layout)
    LinearLayout content_layout;
    @BindView(R.id.daily_list_scrollbar)
    FilterLabelScrollBar filter_scrollbar;
    @BindView(R.id.daily_list_filtertabbar_container)
    FilterLabelContainerView filter_container;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptylayout;

    /**
     * Built in initView and added to content_layout rather than bound from the layout; it also
     * keeps the page index that loading reads and advances.
     */
    private CustomizeXRecyclerView listview;
    private DailyListAdapter adapter;
    NavigationTitleMenu navigation;
    /**
     * Each load task guards only against itself, so a refresh and a load-more can run at the same
     * time.
     */
    private SimpleTask loadDataTask;
    private String entityId;
    /**
     * Id of the menu whose rows are shown. refreshTitle sets it when one menu remains and
     * TitleMenuEvent.onSelect sets it on a pick; it is null before either runs.
     */
    private String selectedMenuId;
    private SimpleDialogTask refreshDataTask;
    /**
     * Daily menus left after refreshTitle drops those the user lacks a function for; the receiver
     * scans this list to find the selected menu.
     */
    private List<EntityMenuDALEx> entityMenuDALExList;


    /**
     * Key of this screen's filter event bus in CrmObjectCache.
     */
    private String busid = "EntityDailyListActivity";
    OfficeNavigationFilterLabelButton filter_button;    //报表筛选
    DefaultConditionView filter_condition;
    /**
     * Supplies filters and sort order to requests and reloads the list when the filters change.
     */
    BaseFilterEvent filterEvent;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, EntityDailyListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily);
        ButterKnife.bind(this);
        entityId = EntityDALEx.Entity_Daily;
        // initView must run before refreshTitle, which uses the adapter, list view and filter
        // button that initView creates. The receiver is registered last, once the menu list
        // exists.
        initView();
        refreshTitle();
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_LIST);
        registerReceiver(receiver, intentFilter);
    }

    /**
     * 接受到广播，刷新当前菜单的列表
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstants.REFRESH_CUSTOMIZE_LIST)) {
                // Only the selected menu is refreshed, because the list shows that menu's rows.
                for (EntityMenuDALEx entityMenuDALEx : entityMenuDALExList) {
                    String menuid = entityMenuDALEx.getMenuid();
                    // With no selected menu the id is null, so no menu matches and nothing is
                    // refreshed.
                    if (menuid.equals(selectedMenuId)) {
                        refreshList(menuid);
                    }
                }
            }
        }
    };

    private void initView() {
        filter_button = new OfficeNavigationFilterLabelButton(this);
        filter_condition = new DefaultConditionView(this,entityId);
        // The same condition view is added to the label container and also set as the filter
        // button's content.
        filter_container.addContentView(filter_condition.getViewId(), filter_condition);
        filter_button.setContentView(filter_condition);
        //数据筛选事件
        filterEvent = new BaseFilterEvent() {
            @Override
            public void refreshPage() {
                listview.refresh();
            }
        };
        // The container, button, scrollbar and event share the bus for busid, which onDestroy
        // removes.
        CrmObjectCache.getInstance().getFilterEventBus(busid).register(filter_container, filter_button, filter_scrollbar, filterEvent);
        listview = new CustomizeXRecyclerView(this, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        content_layout.addView(listview, params);
        listview.setEmptyView(emptylayout);
        listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the first page of the selected menu.
                refreshList(selectedMenuId);
            }

            @Override
            public void onLoadMore() {
                loadMoreList();
            }
        });
        // The adapter starts empty, and handleResult fills it.
        ArrayList<DailyListItemModel> list = new ArrayList<DailyListItemModel>();
        adapter = new DailyListAdapter(this, list);
        listview.setAdapter(adapter);
        emptylayout.setOnEmptyListener(new ListViewEmptyLayout.OnEmptyListener() {
            @Override
            public void onEmptyClick() {
                // Tapping the empty view retries through the list's refresh.
                listview.refresh();
            }
        });
    }

    private void refreshTitle() {
        // This list is trimmed in place below, so it must support removal.
        entityMenuDALExList = EntityMenuDALEx.get().queryListByEntityId(entityId);
        List<TitleMenuModel> list = new ArrayList<TitleMenuModel>();
        list.clear();
        List<String> functions = UserFunctionDALEx.get().getMenuByEntityId(EntityDALEx.Entity_Daily);
        // Keeps only the menus whose id is among the user's functions; with no functions every
        // menu is dropped. Example: menus A, B and C with functions [B] leave only B, which then
        // takes the single-menu branch.
        if (functions.size() != 0) {
            for (Iterator<EntityMenuDALEx> iterator = entityMenuDALExList.iterator(); iterator.hasNext(); ) {
                EntityMenuDALEx menumodel = iterator.next();
                if (!functions.contains(menumodel.getMenuid())) {
                    iterator.remove();
                }
            }
        } else {
            entityMenuDALExList.clear();
        }
        if (entityMenuDALExList.size() == 0) {
            // With no menu left, only a toast is shown and no list is loaded.
            onToastErrorMsg(getString(R.string.alert_nofiltermenu));
        } else if (entityMenuDALExList.size() == 1) {
            EntityMenuDALEx entityMenuDALEx = entityMenuDALExList.get(0);
            getDefaultNavigation().setTitle(entityMenuDALEx.getMenuname());
            selectedMenuId = entityMenuDALEx.getMenuid();
            // The all menu gets the filter button. Any other menu gets an add button only when a
            // component's action is EntityDataAdd and the user holds that action.
            if (selectedMenuId.equals(EntityMenuDALEx.Menu_DailyAll)) {
                getDefaultNavigation().setCustomRightButton(filter_button);
            } else {
                List<String> listFuncByEntityId = UserFunctionDALEx.get().getListFuncByEntityId(EntityDALEx.Entity_Daily);
                List<EntityCompomentDALEx> entityCompomentDALExes = EntityCompomentDALEx.get().queryListByEntityId(EntityDALEx.Entity_Daily);
                for (EntityCompomentDALEx entityCompomentDALEx : entityCompomentDALExes) {
                    String comptaction = entityCompomentDALEx.getComptaction();
                    if (listFuncByEntityId.contains(comptaction)) {
                        switch (comptaction) {
                            case EntityCompomentDALEx.EntityDataAdd:
                                getDefaultNavigation().setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Needs at least one entity type for the daily entity,
                                        // because the first type supplies the category id.
                                        EntityReportAddActivity.startCustomizeAddActivity(EntityDailyListActivity.this, entityId, EntityTypeDALEx.get().queryEntityTypeById(entityId).get(0).getCategoryid(),"写日报",EntityReportAddActivity.class);
                                    }
                                });
                                break;
                        }
                    }
                }
            }
            // The mine menu shows rows as the user's own, and the subordinate and all menus show
            // them as received; any other id leaves the adapter's type unchanged.
            if(entityMenuDALEx.getMenuid().equals(EntityMenuDALEx.Menu_DailyMy)){
                adapter.setDailyType(DailyListItemModel.DAILYTYPE_MINE);
            }else if(entityMenuDALEx.getMenuid().equals(EntityMenuDALEx.Menu_DailySub)){
                adapter.setDailyType(DailyListItemModel.DAILYTYPE_RECEIVE);
            }else if(entityMenuDALEx.getMenuid().equals(EntityMenuDALEx.Menu_DailyAll)){
                adapter.setDailyType(DailyListItemModel.DAILYTYPE_RECEIVE);
            }

            // In the single-menu case the first load starts here.
            listview.refresh();
        } else {
            for (EntityMenuDALEx menumodel : entityMenuDALExList) {
                // One title item per remaining menu, each wired to its own TitleMenuEvent.
                list.add(new TitleMenuModel(menumodel.getMenuname(), false, new TitleMenuEvent(menumodel)));
            }
            if (list.size() == 0) {
            } else {
                // The first item is marked selected, and the title menu replaces the default
                // navigation.
                list.get(0).setSelected(true);
                navigation = new NavigationTitleMenu(this);
                navigation.setItems(list);
                navigation.build();
                setNavigation(navigation);
            }
        }
    }

    /**
     * Handles one title-menu item. On select it makes that menu current, sets the adapter's daily
     * type, clears filters, reloads and rebuilds the right button.
     */
    class TitleMenuEvent implements TitleMenuModel.TitleMenuEvent {

        EntityMenuDALEx menu;

        public TitleMenuEvent(EntityMenuDALEx menu) {
            this.menu = menu;
        }

        @Override
        public void onSelect() {
            selectedMenuId = menu.getMenuid();
            if(menu.getMenuid().equals(EntityMenuDALEx.Menu_DailyMy)){
                adapter.setDailyType(DailyListItemModel.DAILYTYPE_MINE);
            }else if(menu.getMenuid().equals(EntityMenuDALEx.Menu_DailySub)){
                adapter.setDailyType(DailyListItemModel.DAILYTYPE_RECEIVE);
            }else if(menu.getMenuid().equals(EntityMenuDALEx.Menu_DailyAll)){
                adapter.setDailyType(DailyListItemModel.DAILYTYPE_RECEIVE);
            }
            // Filters are cleared before the reload, so the all menu starts unfiltered after a
            // switch.
            filterEvent.clearFilter();
            listview.refresh();
            if (selectedMenuId.equals(EntityMenuDALEx.Menu_DailyAll)) {
                navigation.setCustomRightButton(filter_button);
            } else {
                // Leaving the all menu removes the filter labels and blanks the right button
                // before an add button may be set again.
                filter_container.removeAllViews();
                navigation.setRightButton("", null);
                List<String> listFuncByEntityId = UserFunctionDALEx.get().getListFuncByEntityId(EntityDALEx.Entity_Daily);
                List<EntityCompomentDALEx> entityCompomentDALExes = EntityCompomentDALEx.get().queryListByEntityId(EntityDALEx.Entity_Daily);
                for (EntityCompomentDALEx entityCompomentDALEx : entityCompomentDALExes) {
                    String comptaction = entityCompomentDALEx.getComptaction();
                    if (listFuncByEntityId.contains(comptaction)) {
                        switch (comptaction) {
                            case EntityCompomentDALEx.EntityDataAdd:
                                navigation.setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        EntityReportAddActivity.startCustomizeAddActivity(EntityDailyListActivity.this, entityId, EntityTypeDALEx.get().queryEntityTypeById(entityId).get(0).getCategoryid(),"写日报",EntityReportAddActivity.class);
                                    }
                                });
                                break;
                        }
                    }
                }
            }
        }

        /**
         * Nothing happens when an item is deselected.
         */
        @Override
        public void onNormal() {
        }
    }

    private void loadMoreList() {
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // Load-more stays off while a page loads. handleResult turns it back on only after a full
        // page, and a failed request turns it back on; after a null list it stays off until the
        // next refresh.
        listview.setLoadingMoreEnabled(false);
        loadDataTask = new SimpleTask() {
            // Replaced in onPreExecute by the list view's page index, which handleResult advances
            // after each full page.
            int pageIndex = 1;
            DailylistEntity entity;

            @Override
            protected void onPreExecute() {
                pageIndex = listview.getPageIndex();
            }

            @Override
            protected String doInBackground(String... objects) {
                entity = new DailylistEntity();
                // Load-more always sends the current filters and order, whatever the menu, unlike
                // refreshList.
                return entity.request(entityId, selectedMenuId, pageIndex,
                        filterEvent.getFilters(),
                        new AbsFilterModel[]{filterEvent.getFilterOrder()});
            }

            @Override
            protected void onPostExecute(Object o) {
                String code = (String) o;
                // The load-more footer is finished before the result is checked, so it also stops
                // on failure.
                listview.loadMoreComplete();
                if (BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    handleResult(entity.data, false);
                } else {
                    onToast(getString(R.string.alert_refreshlistfailed));
                    listview.setLoadingMoreEnabled(true);
                }
            }
        };
        loadDataTask.startTask();
    }

    private void refreshList(final String menuid) {
        if (refreshDataTask != null && refreshDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        refreshDataTask = new SimpleDialogTask(this) {
            // A refresh always asks for the first page; the list's index goes back to it only when
            // handleResult replaces the rows.
            int pageIndex = 1;
            DailylistEntity entitydaily;

            @Override
            public Object onAsync() {
                entitydaily = new DailylistEntity();
                // Only the all menu sends filters and order; other menus request unfiltered rows.
                if(menuid.equals(EntityMenuDALEx.Menu_DailyAll)){
                    return entitydaily.request(entityId, menuid, pageIndex,
                            filterEvent.getFilters(),
                            new AbsFilterModel[]{filterEvent.getFilterOrder()});
                }else{
                    return entitydaily.request(entityId, menuid, pageIndex, null, null);
                }
            }

            @Override
            public void onResult(Object obj) {
                String code = (String) obj;
                // Refresh completion is stamped with the current time whatever the outcome.
                listview.refreshComplete(CoreTimeUtils.getNowTime());
                if (BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    handleResult(entitydaily.data, true);
                } else {
                    // On failure the existing rows are kept and redrawn.
                    setDismissCallback(getString(R.string.alert_refreshlistfailed), 1);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // The dialog shows a loading message while the first page is fetched.
        refreshDataTask.startTask(getString(R.string.alert_loaddatanow));
    }

    /**
     * Takes one fetched page. A refresh replaces the rows and resets the page index, while a
     * load-more appends them. A page under 20 rows turns load-more off; a full page advances the
     * index and keeps it on.
     */
    private void handleResult(List<DailyListItemModel> list, boolean refresh) {
        // A null page changes neither the rows nor the page index.
        if (list == null) {
            return;
        }
        if (refresh) {
            adapter.refreshList(list);
            // The reset comes before addPageIndex below, so a full first page leaves the index one
            // step past the start.
            listview.resetPageIndex();
            listview.setLoadingMoreEnabled(true);
        } else {
            adapter.addList(list);
        }
        // Example: a refresh that returns 20 rows resets and then advances the index and keeps
        // load-more on. One that returns 7 rows turns load-more off, so only a refresh can load
        // again.
        if (list.size() < 20) {
            listview.setLoadingMoreEnabled(false);
        } else {
            listview.addPageIndex();
            listview.setLoadingMoreEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Only a running load-more task is cancelled here, with interruption.
        if (loadDataTask != null) {
            if (loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadDataTask.cancel(true);
            }
        }
        // Drops the filter bus that initView registered under busid.
        CrmObjectCache.getInstance().removeFilterEventBus(busid);
    }
}
