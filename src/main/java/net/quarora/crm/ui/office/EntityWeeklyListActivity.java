/*
 * Shows a paged list of weekly-report records for one entity, under a title bar offering only the
 * menus the user is permitted to see. onCreate binds the views, builds the filter widgets and the
 * recycler list, then refreshTitle either sets up a single menu directly or builds a dropdown
 * whose TitleMenuEvent items handle each selection. Pull-to-refresh runs refreshList for the first
 * page, and load-more runs loadMoreList for the list's current page index. Both pass their rows to
 * handleResult, which replaces or appends them and decides whether more pages remain. A broadcast
 * reloads the selected menu, and onDestroy unregisters the receiver, cancels running tasks and
 * removes the filter bus.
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
import net.quarora.crm.data.entity.office.WeeklylistEntity;
import net.quarora.crm.data.model.office.WeeklyListItemModel;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.office.WeeklyListAdapter;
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

/**
 * 静态实体周计划、周总结列表
 */

public class EntityWeeklyListActivity extends BasicSherlockActivity{

    /**
     * Key for this screen's filter event bus in CrmObjectCache. initView registers under it and
     * onDestroy removes it, so both must use the same value.
     */
    private String busid = "EntityWeeklyListActivity";
    @BindView(R.id.content_layout)
    LinearLayout content_layout;
    @BindView(R.id.weekly_list_scrollbar)
    FilterLabelScrollBar filter_scrollbar;
    @BindView(R.id.weekly_list_filtertabbar_container)
    FilterLabelContainerView filter_container;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptylayout;

    NavigationTitleMenu navigation;
    /**
     * Menus for entityId, minus those the user lacks permission for. refreshTitle fills this
     * before the receiver is registered, and the receiver walks it to find the selected menu.
     */
    private List<EntityMenuDALEx> entityMenuDALices;
    /**
     * Menu whose list is shown. It is set by the single-menu branch of refreshTitle or by
     * TitleMenuEvent.onSelect, and both refresh and load-more request it.
     */
    private String selectedMenuId;
    /**
     * Set once in onCreate and used for every menu, permission, component and data query here.
     */
    private String entityId;
    DefaultConditionView filter_condition;
    OfficeNavigationFilterLabelButton filter_button;
    BaseFilterEvent filterEvent;
    WeeklyListAdapter adapter;
    CustomizeXRecyclerView listview;
    /**
     * Each task field is checked for RUNNING so two requests of the same kind never overlap, and
     * onDestroy cancels whichever is still running.
     */
    private SimpleTask loadDataTask;
    private SimpleDialogTask refreshDataTask;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any sender of this action reloads the list of the selected menu. Because
            // refreshList skips a call while a refresh task is running, calls made in quick
            // succession may not all take effect.
            if (intent.getAction().equals(BroadcastConstants.REFRESH_CUSTOMIZE_LIST)) {
                //刷新当前菜单的列表
                for (EntityMenuDALEx menu : entityMenuDALices) {
                    String menuid = menu.getMenuid();
                    if (menuid.equals(selectedMenuId))
                        refreshList(menuid);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_list);
        // Binding must come before initView, which uses content_layout, the filter views and
        // emptylayout.
        ButterKnife.bind(this);
        // entityId must be set before initView, because DefaultConditionView is built with it.
        entityId = EntityDALEx.Entity_Weekly;
        initView();
        // Runs after initView because it uses adapter, listview and filter_button, and it may
        // start the first load.
        refreshTitle();

        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_LIST);
        // Registered only after refreshTitle has filled entityMenuDALices, which the receiver
        // iterates. onDestroy unregisters it.
        registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        /** 初始化顶部标题栏右侧筛选按钮 */
        filter_button = new OfficeNavigationFilterLabelButton(this);
        filter_condition = new DefaultConditionView(this, entityId);
        // The same condition view goes into the label container and, below, becomes the filter
        // button's content.
        filter_container.addContentView(filter_condition.getViewId(), filter_condition);

        filter_button.setContentView(filter_condition);

        // When the filter bus asks for a page refresh, this pulls the list, which calls onRefresh
        // and then refreshList(selectedMenuId).
        filterEvent = new BaseFilterEvent() {
            @Override
            public void refreshPage() {
                listview.refresh();
            }
        };
        // Ties the container, scrollbar, button and event together under busid, so filter changes
        // reach filterEvent.
        CrmObjectCache.getInstance().getFilterEventBus(busid).register(filter_container, filter_scrollbar, filter_button, filterEvent);

        listview = new CustomizeXRecyclerView(this, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        content_layout.addView(listview, params);
        // Shown when the adapter has no rows; tapping it retries through the same refresh path.
        listview.setEmptyView(emptylayout);
        listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList(selectedMenuId);
            }

            @Override
            public void onLoadMore() {
                loadMoreList();
            }
        });
        // Starts empty; rows arrive only through handleResult.
        List<WeeklyListItemModel> data = new ArrayList<>();
        adapter = new WeeklyListAdapter(this, data);
        listview.setAdapter(adapter);
        emptylayout.setOnEmptyListener(new ListViewEmptyLayout.OnEmptyListener() {
            @Override
            public void onEmptyClick() {
                listview.refresh();
            }
        });
    }

    private void refreshTitle() {
        entityMenuDALices = EntityMenuDALEx.get().queryListByEntityId(entityId);

        List<TitleMenuModel> sources = new ArrayList<>();
        sources.clear();

        //只有用户有权限才显示菜单
        List<String> menus = UserFunctionDALEx.get().getMenuByEntityId(entityId);
        if (menus.size() != 0) {
            // Uses the iterator's remove so that entries can be dropped while walking the list.
            // For example, permitted [A, B] and queried [A, B, C] leaves [A, B].
            for (Iterator<EntityMenuDALEx> iterator = entityMenuDALices.iterator(); iterator.hasNext(); ) {
                EntityMenuDALEx menu = iterator.next();
                if (!menus.contains(menu.getMenuid()))
                    iterator.remove();
            }
        } else { //未设置权限
            entityMenuDALices.clear();
        }

        // Zero menus shows a toast and loads nothing. One menu uses the default navigation bar and
        // loads at once. Two or more build a dropdown title menu.
        if (entityMenuDALices.size()==0) {
            onToastErrorMsg(getString(R.string.alert_nofiltermenu));
        }else if (entityMenuDALices.size()==1) {
            //显示TitleBar
            EntityMenuDALEx menu = entityMenuDALices.get(0);
            getDefaultNavigation().setTitle(menu.getMenuname());

			/** 分情况讨论:如果只有一组菜单，那么直接在右上角显示筛选按钮和添加按钮 */
            selectedMenuId = menu.getMenuid();//uuid

            // The Menu_WeeklyAll menu gets the filter button; any other menu may get an add button
            // instead.
            if (selectedMenuId.equals(EntityMenuDALEx.Menu_WeeklyAll)) {//带筛选的菜单
                getDefaultNavigation().setCustomRightButton(filter_button);
            } else {
                //判断是否有增加权限
                List<String> letters = UserFunctionDALEx.get().getListFuncByEntityId(entityId);
                List<EntityCompomentDALEx> buttons = EntityCompomentDALEx.get().queryListByEntityId(entityId);
                for (EntityCompomentDALEx btn : buttons) {
                    String btnaction = btn.getComptaction();
                    if (!letters.contains(btnaction)) continue;
                    //设置右边添加按钮
                    switch (btn.getComptaction()) {
                        case EntityCompomentDALEx.EntityDataAdd:
                            getDefaultNavigation().setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EntityReportAddActivity.startCustomizeAddActivity(EntityWeeklyListActivity.this, entityId,
                                            EntityTypeDALEx.get().queryEntityTypeById(entityId).get(0).getCategoryid(),"写周计划",EntityReportAddActivity.class);
                                }
                            });
                            break;
                    }
                }
            }

            /** 根据菜单设置列表类型 */
            if (selectedMenuId.equals(EntityMenuDALEx.Menu_WeeklyMy)){
                adapter.setWeeklyType(WeeklyListItemModel.WEEKLYLISTTYPE_MINE);
            }else if (selectedMenuId.equals(EntityMenuDALEx.Menu_WeeklySub)){
                adapter.setWeeklyType(WeeklyListItemModel.WEEKLYLISTTYPE_RECEIVE);
            }else if (selectedMenuId.equals(EntityMenuDALEx.Menu_WeeklyAll)){
                adapter.setWeeklyType(WeeklyListItemModel.WEEKLYLISTTYPE_RECEIVE);
            }

            // Pulls the list, which ends in refreshList(selectedMenuId); this is why
            // selectedMenuId is set above.
            listview.refresh();
        }else {
            for (EntityMenuDALEx menu : entityMenuDALices) {
                // Each item carries its own TitleMenuEvent bound to that menu.
                sources.add(new TitleMenuModel(menu.getMenuname(), false, new TitleMenuEvent(menu)));
            }

            if (sources.size() == 0) return;
            sources.get(0).setSelected(true);

            navigation = new NavigationTitleMenu(this);
            navigation.setItems(sources);
            navigation.build();
            // Stored in the field because TitleMenuEvent changes this bar's right button, so that
            // handler depends on the multi-menu branch having run.
            setNavigation(navigation);
        }
    }

    /**
     * Handles one dropdown item. onSelect repeats the single-menu setup against the dropdown bar,
     * and also clears filters and reloads.
     */
    class TitleMenuEvent implements TitleMenuModel.TitleMenuEvent{

        EntityMenuDALEx menu;
        public TitleMenuEvent(EntityMenuDALEx menu) {
            this.menu = menu;
        }

        @Override
        public void onSelect() {
            selectedMenuId = menu.getMenuid();//uuid
            /** 根据菜单设置列表类型 */
            if (selectedMenuId.equals(EntityMenuDALEx.Menu_WeeklyMy)){
                adapter.setWeeklyType(WeeklyListItemModel.WEEKLYLISTTYPE_MINE);
            }else if (selectedMenuId.equals(EntityMenuDALEx.Menu_WeeklySub)){
                adapter.setWeeklyType(WeeklyListItemModel.WEEKLYLISTTYPE_RECEIVE);
            }else if (selectedMenuId.equals(EntityMenuDALEx.Menu_WeeklyAll)){
                adapter.setWeeklyType(WeeklyListItemModel.WEEKLYLISTTYPE_RECEIVE);
            }
            /** 清空筛选条件，重新查询列表 */
            filterEvent.clearFilter();
            listview.refresh();

            /** 根据菜单显示筛选按钮或添加按钮 */
            if(selectedMenuId.equals(EntityMenuDALEx.Menu_WeeklyAll)){
                navigation.setCustomRightButton(filter_button);
            }else {
                // A menu other than Menu_WeeklyAll first drops the filter labels and resets the
                // right button. The filter or add button from the previous menu is therefore gone
                // before the add button is considered again.
                filter_container.removeAllViews();

                navigation.setRightButton("", null);
                //判断是否有增加权限
                List<String> letters = UserFunctionDALEx.get().getListFuncByEntityId(entityId);

                List<EntityCompomentDALEx> buttons = EntityCompomentDALEx.get().queryListByEntityId(entityId);
                for (EntityCompomentDALEx btn : buttons) {
                    String btnaction = btn.getComptaction();
                    if (!letters.contains(btnaction)) continue;

                    //设置右边添加按钮
                    switch (btn.getComptaction()) {
                        case EntityCompomentDALEx.EntityDataAdd:
                            navigation.setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EntityReportAddActivity.startCustomizeAddActivity(EntityWeeklyListActivity.this, entityId,
                                            EntityTypeDALEx.get().queryEntityTypeById(entityId).get(0).getCategoryid(),"写周计划",EntityReportAddActivity.class);
                                }
                            });
                            break;
                    }
                }
            }
        }
        @Override
        public void onNormal() {

        }
    }
    /**
     * Reloads the first page of menuid, and is skipped while a previous refresh is still running.
     * Success replaces the rows through handleResult. Failure shows an error and redraws the
     * adapter, so existing rows stay.
     */
    private void refreshList(final String menuid) {
        if (refreshDataTask != null && refreshDataTask.getStatus() == AsyncTask.Status.RUNNING)
            return;
        refreshDataTask = new SimpleDialogTask(EntityWeeklyListActivity.this) {
            // A refresh always asks for the first page; the list's index goes back to it only when
            // handleResult replaces the rows.
            int pageIndex = 1;
            WeeklylistEntity entityweek;

            @Override
            public Object onAsync() {
                // Kept in a field so onResult can read the fetched rows after the request returns.
                entityweek = new WeeklylistEntity();
                /** 根据菜单判断是否传递筛选参数 */
                if(menuid.equals(EntityMenuDALEx.Menu_WeeklyAll)){
                    // Only the Menu_WeeklyAll menu sends filter conditions and sort order on
                    // refresh.
                    return entityweek.request(entityId, menuid, pageIndex,
                            filterEvent.getFilters(), new AbsFilterModel[]{filterEvent.getFilterOrder()});
                }else {
                    return entityweek.request(entityId, menuid, pageIndex, null, null);
                }
            }

            @Override
            public void onResult(Object result) {
                // The request returns a status string that is compared with TAG_SUCCESS.
                String stateResult = (String) result;
                // Stops the pull indicator and stamps the current time, whether the request
                // succeeded or failed.
                listview.refreshComplete(CoreTimeUtils.getNowTime());
                if (BaseResponseEntity.TAG_SUCCESS.equals(stateResult)) {
                    handleResult(entityweek.data, true);
                } else {
                    setDismissCallback(getString(R.string.alert_refreshlistfailed),1);
                    adapter.notifyDataSetChanged();
                }
            }

        };
        refreshDataTask.startTask(getString(R.string.alert_loaddatanow));
    }


    /**
     * A null list returns without touching rows or the load-more state. Otherwise a refresh
     * replaces rows, resets the page index and enables load-more, while a load-more appends rows.
     */
    private void handleResult(List<WeeklyListItemModel> list, boolean isRefresh) {
        if (list == null) return;

        if (isRefresh) {
            adapter.refreshList(list);
            listview.resetPageIndex();

            listview.setLoadingMoreEnabled(true);
        } else {
            adapter.addList(list);
        }

        /**
         * 如果一页加载的小于20，说明没有新数据了;
         * 否则设置新的页码
         */
        if (list.size() < 20) {
            //最后一页，禁止加载更多
            listview.setLoadingMoreEnabled(false);
        }else {
            listview.addPageIndex();
            listview.setLoadingMoreEnabled(true);
        }
    }

    /**
     * Fetches the next page of selectedMenuId and is skipped while one is already running. Unlike
     * refresh, it always sends the filters and the sort order.
     */
    private void loadMoreList() {
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING)
            return;

        // Load-more is disabled while the request runs so the list cannot start another one;
        // handleResult, or a failed request, turns it back on.
        listview.setLoadingMoreEnabled(false);
        loadDataTask = new SimpleTask() {
            int pageIndex = 1;
            WeeklylistEntity entity;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Reads the list's page index before the background work starts, so the request
                // uses the index current at that moment.
                pageIndex = listview.getPageIndex();
            }

            @Override
            protected String doInBackground(String... params) {
                entity = new WeeklylistEntity();
                return entity.request(entityId, selectedMenuId, pageIndex, filterEvent.getFilters(), new AbsFilterModel[]{filterEvent.getFilterOrder()});
            }

            @Override
            protected void onPostExecute(Object result) {
                String stateResult = (String) result;
                // Stops the load-more indicator in both outcomes.
                listview.loadMoreComplete();
                if (BaseResponseEntity.TAG_SUCCESS.equals(stateResult)) {
                    handleResult(entity.data, false);
                } else {
                    onToast(getString(R.string.alert_refreshlistfailed));
                    // The page index is unchanged on failure, so re-enabling load-more lets the
                    // user retry the same page.
                    listview.setLoadingMoreEnabled(true);
                }

            }
        };

        loadDataTask.startTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
        // cancel(true) interrupts a task that is still running, so it does not return after the
        // activity is gone.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING)
            loadDataTask.cancel(true);
        if (refreshDataTask != null && refreshDataTask.getStatus() == AsyncTask.Status.RUNNING)
            refreshDataTask.cancel(true);
        // Drops the filter bus registered in initView under busid.
        CrmObjectCache.getInstance().removeFilterEventBus(busid);
    }
}
