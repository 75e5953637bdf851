/*
 * Shows the user's task lists as a title menu of permitted task menus above a tabbed pager of
 * TaskListFragment pages. initView keeps only the task menus the user has that are also one of the
 * two top-level task menus. A selection then goes through refreshFragmentTab, which builds the
 * pager once and afterwards refills the shared fragment list in place. Each page gets a filter map
 * that createFiltersByMenuId builds from the current time, and a broadcast receiver recomputes
 * those filters and refreshes every page. A separate background task fetches unconfirmed task
 * items and shows their count in a badge layout.
 */
package net.quarora.crm.ui.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.navigation.NavigationTitleMenu;
import com.quarora.widgetlib.common.titlemenu.TitleMenuModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityMenuDALEx;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.data.entity.schedule.ScheduleListEntity;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.schedule.ScheduleUnconfirmListActivity;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class TaskListActivity extends BasicSherlockActivity {

    /**
     * Top-level menu ids. initView keeps only menus with one of these two ids, and they are also
     * the keys of configMap.
     */
    private final static String MENUID_MYTASK = "4396b3a0-d5ad-11e8-85c4-000c29832f0a";
    private final static String MENUID_ASSIGNTASK = "51db7c98-d5ad-11e8-85c4-000c29832f0a";
    /**
     * Sub-menu ids, one per tab. createFiltersByMenuId picks each tab's filters by these ids.
     */
    public final static String MENUID_MYTASK_TODAY = "0b4e1144-d81b-11e8-8de8-000c29832f0a";
    private final static String MENUID_MYTASK_FUTURE = "537ff516-d81d-11e8-bd33-000c29832f0a";
    private final static String MENUID_MYTASK_FINISHED = "a907fc36-d81d-11e8-8de8-000c29832f0a";
    private final static String MENUID_MYTASK_OUTOFDATE = "ca1dae3e-d81d-11e8-8de8-000c29832f0a";

    private final static String MENUID_ASSIGNTASK_UNDERWAY = "8cf29662-db49-11e8-b426-000c29832f0a";               /* 进行中 */
    private final static String MENUID_ASSIGNTASK_FINISHED = "ada60204-db49-11e8-b426-000c29832f0a";               /* 已完成 */
    private final static String MENUID_ASSIGNTASK_OUTOFDATE = "de3d5a8e-db49-11e8-b6a9-000c29832f0a";              /* 已过期 */

    /**
     * Passed as the menu id of the request in initUnconfirmLayout.
     */
    public final static String MENUID_UNCONFIRMTASK = "1f9d6d72-e877-11e8-b789-000c29832f0a"; //未确认任务

    @BindView(R.id.tab_stage)
    TabLayout tabStage;
    @BindView(R.id.pager_content)
    ViewPager contentViewPager;
    @BindView(R.id.tv_unconfirmcount)
    TextView tv_unconfirmcount;
    @BindView(R.id.unconfirmlayout)
    RelativeLayout unconfirmlayout;

    /**
     * Empty until a menu is first selected.
     */
    private String selectedMenuId;
    private TaskPagerAdapter pagerAdapter;

    /**
     * Created by initMenuConfig and handed to pagerAdapter as the same list, so later menu changes
     * clear and refill it rather than replace it.
     */
    private List<TaskFragmentData> fragmentList;
    /**
     * Maps a top-level menu id to its tabs, in tab order.
     */
    Map<String, List<MenuConfig>> configMap;

    /**
     * Set by refreshTimeInfo just before filters are built. The formats are described there.
     */
    private String currentDate;
    private String currentDateTime;
    private String nextDateTime;

    /**
     * Kept so onDestroy can cancel it and initUnconfirmLayout can skip starting a second one while
     * one runs.
     */
    private SimpleDialogTask unConfirmListTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tasklist);
        ButterKnife.bind(this);

        registerBroadCast();
        initView();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Filters are recomputed with the current time before each fragment refreshes, so
            // date-based tabs move on past midnight. fragmentList stays null until a menu is first
            // selected. The unconfirmed count is asked for again, as an answer may have changed it.
            if (intent.getAction().equals(BroadcastConstants.REFRESH_CUSTOMIZE_LIST)
                    || intent.getAction().equals(BroadcastConstants.REFRESH_SCHEDULETASK_ACCEPT)) {
                initUnconfirmLayout();
                if (fragmentList != null) {
                    refreshFragmentListFilters();

                    for (Iterator iterator = fragmentList.iterator(); iterator.hasNext(); ) {
                        TaskFragmentData data = (TaskFragmentData) iterator.next();
                        data.getFragment().refresh();
                    }
                }
            }
        }
    };

    /**
     * Listens for the two refresh actions that receiver handles.
     */
    private void registerBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_LIST);
        intentFilter.addAction(BroadcastConstants.REFRESH_SCHEDULETASK_ACCEPT);
        registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        // Only these two top-level menus can appear in the title.
        List<String> filterIds = new ArrayList<>();
        filterIds.add(MENUID_MYTASK);
        filterIds.add(MENUID_ASSIGNTASK);
        List<EntityMenuDALEx> menus = EntityMenuDALEx.get().queryListByEntityId(EntityDALEx.Entity_Task);
        List<String> ret = UserFunctionDALEx.get().getMenuByEntityId(EntityDALEx.Entity_Task);
        // A menu survives only if the user's function list contains its id and the id is in
        // filterIds. An empty function list drops every menu.
        if (ret.size() != 0) {
            for (Iterator<EntityMenuDALEx> iterator = menus.iterator(); iterator.hasNext(); ) {
                EntityMenuDALEx taskentity = iterator.next();
                if (!ret.contains(taskentity.getMenuid())) {
                    iterator.remove();
                } else if (!filterIds.contains(taskentity.getMenuid())) {
                    iterator.remove();
                }
            }
        } else {
            menus.clear();
        }

        // With no menu a toast is shown, with one the title is set and its tabs are shown, and
        // with several a drop-down title menu with an add button is built.
        if (menus.size() == 0) {
            onToastErrorMsg(getString(R.string.alert_nofiltermenu));
        } else if (menus.size() == 1) {
            getDefaultNavigation().setTitle(menus.get(0).getMenuname());
            refreshFragmentTab(menus.get(0).getMenuid());
        } else {
            // This branch does not call refreshFragmentTab itself; the pager is built when an
            // item's TitleMenuEvent.onSelect runs.
            List<TitleMenuModel> taskModels = new ArrayList<>();
            for (EntityMenuDALEx taskmenu : menus) {
                taskModels.add(new TitleMenuModel(taskmenu.getMenuname(), false, new TitleMenuEvent(taskmenu)));
            }
            if (taskModels.size() == 0) return;
            // Marks the first menu as selected in the title menu.
            taskModels.get(0).setSelected(true);
            NavigationTitleMenu titleMenu = new NavigationTitleMenu(this);
            titleMenu.setItems(taskModels);
            titleMenu.build();
            setNavigation(titleMenu);
            // Only the multi-menu title gets the add button.
            titleMenu.setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskAddActivity.startActivity(TaskListActivity.this);
                }
            });
        }



        // The badge layout opens the unconfirmed schedule list and passes tag_affairtype along.
        unconfirmlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskListActivity.this, ScheduleUnconfirmListActivity.class);
                intent.putExtra("tag_affairtype", 2);
                startActivity(intent);
            }
        });

        // Runs in every case, even when no menu was found.
        initUnconfirmLayout();
    }

    /**
     * Reselecting the current menu does nothing. The first selection builds the adapter and pager;
     * later ones refill fragmentList in place and notify the adapter, and its POSITION_NONE makes
     * the pager drop the old pages and create the new fragments.
     */
    private void refreshFragmentTab(String menuid) {
        if (selectedMenuId != null && selectedMenuId.equals(menuid)) {
            return;
        }

        // isEmpty also covers null, which is the state before any selection.
        if (TextUtils.isEmpty(selectedMenuId)) {
            selectedMenuId = menuid;
            initTabFragmentView();
        } else {
            selectedMenuId = menuid;
            initFragmentList(selectedMenuId);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * initMenuConfig must run first, because it creates configMap and fragmentList, which
     * initFragmentList reads.
     */
    private void initTabFragmentView() {
        initMenuConfig();
        initFragmentList(selectedMenuId);
        pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager(), fragmentList);
        contentViewPager.setAdapter(pagerAdapter);
        // With a limit of 3 and at most four tabs per menu, every page of a menu stays alive while
        // any one of them is shown.
        contentViewPager.setOffscreenPageLimit(3);
        tabStage.setupWithViewPager(contentViewPager);
        tabStage.getTabAt(0).select();
    }

    /**
     * Fills fragmentList with a new fragment per tab of menuid, each given its sub-menu id and
     * filters. menuid must be a configMap key, that is, one of the two top-level ids. The time
     * fields are refreshed first so all tabs share one moment.
     */
    private void initFragmentList(String menuid) {
        fragmentList.clear();
        refreshTimeInfo();
        List<MenuConfig> menuList = configMap.get(menuid);
        for (MenuConfig menuConfig : menuList) {
            TaskListFragment fragment = new TaskListFragment();
            fragment.setSelectedMenuId(menuConfig.menuid);
            fragment.setFilters(createFiltersByMenuId(menuConfig.menuid));
            fragmentList.add(new TaskFragmentData(fragment, menuConfig.title));
        }
    }

    /**
     * Keeps the existing fragments and only replaces their filters, using each fragment's own
     * sub-menu id, so the pager need not be rebuilt.
     */
    private void refreshFragmentListFilters() {
        refreshTimeInfo();
        for (TaskFragmentData newFragData : fragmentList) {
            newFragData.getFragment().setFilters(createFiltersByMenuId(newFragData.getFragment().getSelectedMenuId()));
        }
    }

    /**
     * Builds four tabs for one top-level menu and three for the other; the strings are the tab
     * titles.
     */
    private void initMenuConfig() {
        /* 我的任务 */
        List<MenuConfig> list_mysk = new ArrayList<>();
        list_mysk.add(new MenuConfig("今天", MENUID_MYTASK_TODAY));
        list_mysk.add(new MenuConfig("将来", MENUID_MYTASK_FUTURE));
        list_mysk.add(new MenuConfig("已完成", MENUID_MYTASK_FINISHED));
        list_mysk.add(new MenuConfig("已过期", MENUID_MYTASK_OUTOFDATE));

        /* 交派的任务 */
        List<MenuConfig> list_fpsk = new ArrayList<>();
        list_fpsk.add(new MenuConfig("进行中", MENUID_ASSIGNTASK_UNDERWAY));
        list_fpsk.add(new MenuConfig("已完成", MENUID_ASSIGNTASK_FINISHED));
        list_fpsk.add(new MenuConfig("已过期", MENUID_ASSIGNTASK_OUTOFDATE));

        configMap = new HashMap<>();
        configMap.put(MENUID_ASSIGNTASK, list_fpsk);
        configMap.put(MENUID_MYTASK, list_mysk);
        fragmentList = new ArrayList<>();

    }

    /**
     * One Calendar reading feeds all three values so they agree. currentDate is yyyy-MM-dd,
     * currentDateTime adds HH:mm:ss, and nextDateTime is the next day's date with 00:00:00
     * appended. The clone leaves calendar untouched, and adding one to DATE rolls over month and
     * year ends.
     */
    private void refreshTimeInfo() {
        Calendar calendar = Calendar.getInstance();
        currentDate = CoreTimeUtils.calendarToDate(calendar, "yyyy-MM-dd");
        currentDateTime = CoreTimeUtils.calendarToDate(calendar, "yyyy-MM-dd HH:mm:ss");

        Calendar nextCalendar = (Calendar) calendar.clone();
        nextCalendar.add(Calendar.DATE, 1);
        nextDateTime = CoreTimeUtils.calendarToDate(nextCalendar, "yyyy-MM-dd") + " 00:00:00";
    }

    /**
     * The today tab uses the date only, the future tab uses the start of the next day, the
     * out-of-date tab uses the current date and time, and the finished tab has no end time. These
     * four my-task tabs also pass the last original account as userids. Every assigned-task tab
     * gets the current date and time and no userids. Any other id returns null.
     */
    private Map<String, String> createFiltersByMenuId(String menuid) {
        Map<String, String> filters = null;
        if (MENUID_MYTASK_TODAY.equals(menuid)) {
            filters = createFilterMap(currentDate);
            filters.put("userids", CrmAppContext.getInstance().getLastOriginalAccount());
        } else if (MENUID_MYTASK_FUTURE.equals(menuid)) {
            filters = createFilterMap(nextDateTime);
            filters.put("userids", CrmAppContext.getInstance().getLastOriginalAccount());
        } else if (MENUID_MYTASK_FINISHED.equals(menuid)) {
            filters = new HashMap<>();
            filters.put("userids", CrmAppContext.getInstance().getLastOriginalAccount());
        } else if (MENUID_MYTASK_OUTOFDATE.equals(menuid)) {
            filters = createFilterMap(currentDateTime);
            filters.put("userids", CrmAppContext.getInstance().getLastOriginalAccount());
        } else if (MENUID_ASSIGNTASK_FINISHED.equals(menuid)) {
            filters = createFilterMap(currentDateTime);
        } else if (MENUID_ASSIGNTASK_OUTOFDATE.equals(menuid)) {
            filters = createFilterMap(currentDateTime);
        } else if (MENUID_ASSIGNTASK_UNDERWAY.equals(menuid)) {
            filters = createFilterMap(currentDateTime);
        }
        return filters;
    }

    /**
     * Returns a new mutable map holding only endtime, so callers may add keys to it.
     */
    private Map<String, String> createFilterMap(String refreshDate) {
        Map<String, String> filters = new HashMap<>();
        filters.put("endtime", refreshDate);
        return filters;
    }

    /**
     * Links a title menu item to its menu. Selecting the item switches the tabs through
     * refreshFragmentTab.
     */
    class TitleMenuEvent implements TitleMenuModel.TitleMenuEvent {

        EntityMenuDALEx menu;

        TitleMenuEvent(EntityMenuDALEx mu) {
            this.menu = mu;
        }

        @Override
        public void onSelect() {
            refreshFragmentTab(menu.getMenuid());
        }

        /**
         * Deselection needs no action.
         */
        @Override
        public void onNormal() {

        }
    }

    /**
     * Holds the activity's own fragmentList, so in-place refills show up on notifyDataSetChanged.
     */
    class TaskPagerAdapter extends FragmentStatePagerAdapter {

        private List<TaskFragmentData> fragmentList;

        public TaskPagerAdapter(FragmentManager fm, List<TaskFragmentData> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentList.get(position).getTitle();
        }

        /**
         * Reporting every page as gone makes the pager discard and rebuild all pages after a menu
         * change, instead of keeping fragments of the old menu.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Pairs a page fragment with its tab title.
     */
    class TaskFragmentData {
        private TaskListFragment fragment;
        private String title;

        public TaskFragmentData(TaskListFragment fragment, String title) {
            this.fragment = fragment;
            this.title = title;
        }

        public TaskListFragment getFragment() {
            return fragment;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * One tab: its title and the sub-menu id used for its filters.
     */
    class MenuConfig {

        public String title;
        public String menuid;

        MenuConfig(String title, String menuid) {
            this.title = title;
            this.menuid = menuid;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the count task to cancelTask when the screen goes away.
        cancelTask(unConfirmListTask);
    }

    private void initUnconfirmLayout() {
        // A running request is left alone rather than started twice. A finished or never-started
        // one is replaced with a new task.
        if (unConfirmListTask != null && unConfirmListTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        unConfirmListTask = new SimpleDialogTask(this) {
            ScheduleListEntity entity = new ScheduleListEntity();

            @Override
            public Object onAsync() {
                // Fetches the unconfirmed task items for MENUID_UNCONFIRMTASK with empty filter
                // maps, ordered by endtime descending. The result handed to onResult is a response
                // code string.
                return entity.request(EntityDALEx.Entity_Task, TaskListActivity.MENUID_UNCONFIRMTASK,
                        1, new HashMap<String, String>(), "endtime DESC", 0, new HashMap<String, String>(), Integer.MAX_VALUE, 1);
            }

            @Override
            public void onResult(Object obj) {
                String code = (String) obj;
                // On success the badge shows the number of returned rows, capped as text at 99+: 7
                // rows show 7 and 150 rows show 99+. No rows hide the badge.
                if (BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    if (entity.data != null && entity.data.getPagedata() != null && entity.data.getPagedata().size() > 0) {
                        unconfirmlayout.setVisibility(View.VISIBLE);
                        if (entity.data.getPagedata().size() > 99) {
                            tv_unconfirmcount.setText("99+");
                        } else {
                            tv_unconfirmcount.setText("" + entity.data.getPagedata().size());
                        }
                    } else {
                        unconfirmlayout.setVisibility(View.GONE);
                    }
                } else {
                    // Any other code goes to setDismissCallback and leaves the badge as it was.
                    setDismissCallback(code);
                }

            }
        };
        unConfirmListTask.startTask();
    }
}
