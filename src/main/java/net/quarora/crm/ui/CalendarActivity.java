/*
 * Shows the schedules of the account in userId for the selected calendar day, and keeps that list,
 * the per-day counts and the unconfirmed badge current after day changes, filter changes, menu
 * picks, deletions and broadcasts. Each trigger ends in refresh or refreshNewStart. refresh fills
 * loadDataTaskList through createRefreshTask, sizes countDownLatch to that list, starts every load
 * task from the dialog task's onPreExecute and waits on the latch off the main thread. Each load
 * task counts down in its onPostExecute, and the dialog task then merges thatDayScheduleList and
 * thatDayTaskList into the adapter. loadMoreList fetches later pages and shares pageIndex with the
 * first-page load.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quarora.widgetlib.calendarview.adapter.QuaroraCalendarAdapter;
import com.quarora.widgetlib.calendarview.model.MonthDataModel;
import com.quarora.widgetlib.calendarview.model.WeekDataModel;
import com.quarora.widgetlib.calendarview.model.WorkDayDataModel;
import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.common.navigation.NavigationButton;
import com.quarora.widgetlib.common.navigation.NavigationTitleMenu;
import com.quarora.widgetlib.common.titlemenu.TitleMenuModel;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDataDicDALEx;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.dalex.basedata.EntityMenuDALEx;
import net.quarora.crm.data.dalex.basedata.EntityWorkflowDALEx;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.data.entity.schedule.ScheduleListEntity;
import net.quarora.crm.data.entity.schedule.ScheduleTaskCountEntity;
import net.quarora.crm.data.entity.schedule.ScheduleUnConfirmListEntity;
import net.quarora.crm.data.model.schedule.ScheduleListModel;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.adapter.schedule.ScheduleListAdapter;
import net.quarora.crm.ui.schedule.CalendarBaseActivity;
import net.quarora.crm.ui.schedule.ScheduleAddActivity;
import net.quarora.crm.ui.schedule.ScheduleEvents;
import net.quarora.crm.ui.schedule.ScheduleFilterSettingActivity;
import net.quarora.crm.ui.schedule.ScheduleSheetActivity;
import net.quarora.crm.ui.schedule.ScheduleUnconfirmListActivity;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class CalendarActivity extends CalendarBaseActivity {

    /**
     * Starts the screen with a bare intent carrying no extras, so all filter and menu state comes
     * from preferences and local tables read during onCreate.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, CalendarActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before initView. It loads the approval flag, the filter preferences and
        // userId, and it registers the day-change listener and the receiver that later call
        // refresh.
        initData();
        initView();
    }

    /**
     * Schedule entity id used by the approval check, the delete permission check and the schedule
     * page requests. The task list request uses the task entity instead.
     */
    protected String entityId = EntityDALEx.Entity_Schedule;
    /**
     * Account whose schedules and counts are requested. createRefreshTask compares it with the
     * last original account to decide whether the unconfirmed list is loaded.
     */
    protected String userId;
    /**
     * Menu id sent with each schedule page request. initView sets it to the first permitted menu
     * and TitleMenuEvent.onSelect replaces it. It stays null when no menu is permitted.
     */
    protected String selectedMenuId;
    protected ScheduleListAdapter adapter;

    /**
     * Dialog task that waits for the load tasks. While it is running, refresh returns without
     * starting another round.
     */
    private SimpleDialogTask refreshDataTask;
    private boolean isShowFinishedTask;
    private boolean isShowTask;
    /**
     * Comma-joined schedule type ids from preferences. They are sent as scheduletype only when not
     * empty.
     */
    protected String scheduleShowTypeIds;
    /**
     * Set once in isSimpleEntityWithApproveInit. When true, a long press never deletes.
     */
    private boolean isSimpleEntityWithApprove = false;
    /**
     * Both actions end in refreshNewStart, which drops the cached month and week data before
     * reloading, so counts changed elsewhere are fetched again.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstants.REFRESH_CUSTOMIZE_LIST)
                    || intent.getAction().equals(BroadcastConstants.REFRESH_SCHEDULETASK_ACCEPT)) {
                refreshNewStart();
            }
        }

    };
    /**
     * Loads the approval flag, filter values and userId, and registers the two refresh triggers.
     * The receiver stays registered until onDestroy.
     */
    protected void initData(){
        isSimpleEntityWithApproveInit();
        initFilterData();
        registerBroadCast();
        registerDayChangeListener();
        userId = CrmAppContext.getInstance().getLastOriginalAccount();
    }

    protected int pageIndex = 1;// 当前加载数据的页数
    private List<SimpleTask> loadDataTaskList; // 用于存放任务的集合
    /**
     * refresh creates it with one count per load task. Each task's onPostExecute counts it down
     * once, and refreshDataTask waits for it to reach zero. onDestroy sets it to null.
     */
    protected CountDownLatch countDownLatch;
    /**
     * Reused across count requests. It is created lazily, on the main thread, in the count task's
     * onPreExecute.
     */
    private ScheduleTaskCountEntity countEntity;
    /**
     * Number of unconfirmed items from the last successful non-empty response. It keeps the real
     * count while the badge shows at most 99+.
     */
    private int unConfirmCount = 0;

    /**
     * Holds the selected day's first schedule page. refresh appends thatDayTaskList to it before
     * handing it to the adapter, so after a round it holds both kinds of item.
     */
    protected List<ScheduleListModel> thatDayScheduleList;
    /**
     * Task items for the selected day, each tagged with data type 1. The list is emptied and
     * refilled by every task load.
     */
    protected List<ScheduleListModel> thatDayTaskList;

    protected void initView(){

        // Starts from every menu of the schedule entity and keeps only those whose id appears in
        // the user's function list. An empty function list removes all menus.
        List<EntityMenuDALEx> array = EntityMenuDALEx.get().queryListByEntityId(EntityDALEx.Entity_Schedule);
        //获取展示在filter上面的菜单
        List<String> listFunction = UserFunctionDALEx.get().getMenuByEntityId(EntityDALEx.Entity_Schedule);

        if(listFunction.size() != 0) {
            for (Iterator iter = array.iterator(); iter.hasNext();) {
				EntityMenuDALEx entityMenuDALEx = (EntityMenuDALEx) iter.next();
                if(!listFunction.contains(entityMenuDALEx.getMenuid())) {
                    iter.remove();
                }
            }
        }else{
            array.clear();
        }

        // Zero menus shows an error and leaves selectedMenuId null. One menu sets a plain title.
        // Two or more build a title menu with the first entry selected, plus add and filter
        // buttons. With exactly one menu, no add or filter button is set up here.
        if (array.size() == 0) {
            this.onToastErrorMsg(getString(R.string.alert_nofiltermenu));
        } else if (array.size() == 1) {
            this.getDefaultNavigation().setTitle(array.get(0).getMenuname());
            selectedMenuId = array.get(0).getMenuid();
        } else {
            List<TitleMenuModel> datas = new ArrayList<TitleMenuModel>();
            for (EntityMenuDALEx item : array) {
                datas.add(new TitleMenuModel(item.getMenuname(), false, new TitleMenuEvent(item)));
            }
            if (datas.size() == 0) return;
            datas.get(0).setSelected(true);
            selectedMenuId = array.get(0).getMenuid();

            NavigationTitleMenu navigationTitleMenu = new NavigationTitleMenu(this);
            navigationTitleMenu.setItems(datas);
            navigationTitleMenu.build();
            setNavigation(navigationTitleMenu);
            // The add screen opens preset to the year, month and day number of the currently
            // selected calendar day.
            navigationTitleMenu.setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScheduleAddActivity.startActivity(CalendarActivity.this, selectedWorkDayData.getYear(), selectedWorkDayData.getMonth(),selectedWorkDayData.getDayNum());
                }
            });
            //新建过滤按钮
            navigationTitleMenu.addRightButton(new NavigationButton(CalendarActivity.this));
            navigationTitleMenu.getRightButton2().setButton(R.drawable.conditionsearch_white_filter, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the filter screen returns, preferences are read again and only the two
                    // day lists are reloaded. Calendar counts and the unconfirmed badge stay as
                    // they are.
                    ScheduleFilterSettingActivity.startActivityFromListForResultListener(CalendarActivity.this, new OnActivityResultListener() {
                        @Override
                        public void onResult(Intent intent) {
                            initFilterData();
                            refreshListDataOnly = true;
                            refresh();
                        }
                    });
                }
            });
        }
        // Opens the unconfirmed list screen with tag_affairtype set to 1.
        unconfirmlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CalendarActivity.this,ScheduleUnconfirmListActivity.class);
                intent.putExtra("tag_affairtype",   1);
                startActivity(intent);
            }
        });
        initEmptyView();
        initOtherPersonSchedule();
    }

    /**
     * Lets the user pick other people, then opens a sheet of their schedules. Ids and names are
     * passed as two comma-joined strings.
     */
    private void initOtherPersonSchedule() {
        tv_othersschedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CalendarActivity.this, ContactMutipleChoiceActivity.class);

                CalendarActivity.this.startActivityForListener(intent, new OnActivityResultListener() {
                    @Override
                    public void onResult(Intent data) {
                        List<String> selectedPersonsIds = data.getStringArrayListExtra(ContactMutipleChoiceActivity.Tag_Members);
                        // Example: picking ids 12 and 7 gives "12,7". An empty pick gives empty
                        // ids and empty names, and no contact lookup happens.
                        String selectedpersonids = TextUtils.join(",",selectedPersonsIds);
                        String selectedpersomnames = "";
                        if(!TextUtils.isEmpty(selectedpersonids)){
                            List<ContactDALExNew> contacts = ContactDALExNew.get().queryByUserIds(selectedpersonids);
                            List<String> selectedlist = new ArrayList<>();
                            // The outer loop over picked ids keeps the names in pick order. A
                            // picked id with no matching local contact adds no name, so the names
                            // string can hold fewer entries than the ids string.
                            for (String selectId:selectedPersonsIds) {
                                for (ContactDALExNew contactDALExNew : contacts) {
                                    if(contactDALExNew.getUserid() == Integer.valueOf(selectId)){

                                        selectedlist.add(contactDALExNew.getUsername());
                                    }
                                }
                            }
                            selectedpersomnames = TextUtils.join(",",selectedlist );

                        }

                        Intent intent = new Intent(CalendarActivity.this, ScheduleSheetActivity.class);
                        intent.putExtra(ScheduleSheetActivity.TAG_SELECTED_PERSONIDS,selectedpersonids);
                        intent.putExtra(ScheduleSheetActivity.TAG_SELECTED_PERSONNAMES,selectedpersomnames);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Reloads the filter from preferences, with both show flags defaulting to true. When no type
     * ids are stored, it derives them from the scheduletype field's local dictionary and writes
     * them back, so later calls read them directly.
     */
    protected void initFilterData() {
        isShowFinishedTask = CrmAppContext.getInstance().getPreferences().getBoolean(ScheduleFilterSettingActivity.TAG_SCHEDULE_LIST_SHOW_FINISHEDTASK, true);
        isShowTask = CrmAppContext.getInstance().getPreferences().getBoolean(ScheduleFilterSettingActivity.TAG_SCHEDULE_LIST_SHOW_TASK, true);
        scheduleShowTypeIds = CrmAppContext.getInstance().getPreferences().getString(ScheduleFilterSettingActivity.TAG_SCHEDULE_LIST_TYPE_SELECTED, null);
        if(TextUtils.isEmpty(scheduleShowTypeIds)){
            FieldDescriptModel fieldModel = EntityFieldDALEx.get().queryEntityFieldModelMapById(EntityDALEx.Entity_Schedule,"d5e35dd1-2b89-4fcf-9fd0-c4b28821849d",0).get("scheduletype");
            // A missing field, or an absent or non-local data source, leaves scheduleShowTypeIds
            // empty. Requests then omit the scheduletype parameter.
            if (fieldModel != null){
                ViewConfigModel.FieldDataSource dataSource =  fieldModel.getViewconfig().getDatasource();
                if(dataSource != null){
                    String datasourceType = dataSource.getType();
                    String datasourceId = dataSource.getSourceId();
                    if(ViewConfigModel.FieldDataSource.Type_Local.equals(datasourceType)){
                        List<EntityDataDicDALEx> typeDALExList = EntityDataDicDALEx.get().queryById(Integer.valueOf(datasourceId));
                        List<String> scheduleShowTypeIdsList = new ArrayList<>();
                        for (EntityDataDicDALEx typeDALEx : typeDALExList) {
                            // 没有保存过选中的类型时，默认选中全部有效状态的选项并保存
                            if(typeDALEx.getRecstatus() == 1){
                                scheduleShowTypeIdsList.add(String.valueOf(typeDALEx.getDataid()));
                            }
                        }
                        // Example: for data ids 3, 4 and 5 where only 4 lacks recstatus 1, this
                        // yields "3,5". With no active entry, an empty string is written, so the
                        // default is derived again on the next call.
                        scheduleShowTypeIds = TextUtils.join(",",scheduleShowTypeIdsList);
                        CrmAppContext.getInstance().writePreferences(ScheduleFilterSettingActivity.TAG_SCHEDULE_LIST_TYPE_SELECTED,scheduleShowTypeIds);
                    }
                }
            }
        }
    }

    /**
     * Tapping the empty-list image opens the add screen for the selected day, the same as the add
     * button.
     */
    private void initEmptyView() {
        emptyLayout.setImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScheduleAddActivity.startActivity(CalendarActivity.this, selectedWorkDayData.getYear(), selectedWorkDayData.getMonth(),selectedWorkDayData.getDayNum());
            }
        });
    }

    /**
     * Each day change runs a full refresh, which may also fetch counts. refreshListDataOnly is
     * false unless the filter screen has just returned.
     */
    private void registerDayChangeListener(){
        setOnDayChangeListener(new OnDayChangeListener() {
            @Override
            public void onDayChange(WorkDayDataModel dayDataModel) {
                refresh();
            }
        });
    }

    private void registerBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_LIST);
        intentFilter.addAction(BroadcastConstants.REFRESH_SCHEDULETASK_ACCEPT);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the load-more, refresh and delete tasks first. The receiver is then unregistered
        // and nulled, so it is never unregistered twice.
        cancelTask(loadMoreDataTask, refreshDataTask, deleteTask);
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // 取消所有的加载任务
        if (loadDataTaskList != null && loadDataTaskList.size() > 0) {
            for (SimpleTask item : loadDataTaskList) {
                cancelTask(item);
            }
        }
        countDownLatch = null;
    }

    @Override
    protected void initScheduleListView() {
        // The adapter starts empty. Pull-to-refresh stays off, and load-more stays off until
        // refresh or handleResult sees a full page of 20.
        super.initScheduleListView();
        ArrayList<ScheduleListModel> scheduleList = new ArrayList<>();
        adapter = new ScheduleListAdapter(CalendarActivity.this, scheduleList);
        adapter.setOnItemLongClickLitener(longClickLitener);
        listview.setPullRefreshEnabled(false);
        listview.setLoadingMoreEnabled(false);
        listview.getItemAnimator().setChangeDuration(300);
        listview.getItemAnimator().setMoveDuration(300);
        // Only load-more is handled. onRefresh is empty because pull refresh is disabled above.
        listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadMoreList();
            }
        });
        listview.setAdapter(adapter);
    }

    private void isSimpleEntityWithApproveInit() {
        // The flag becomes true only for a simple-model entity that also has a workflow.
        if(((EntityDALEx)EntityDALEx.get().findById(entityId)).getModeltype() == EntityDALEx.ModelType_Simple){

            if(EntityWorkflowDALEx.get().queryByEntityId(entityId) != null){
                isSimpleEntityWithApprove = true;
            }
        }
    }

    /**
     * A long press deletes the pressed schedule only when the user holds the EntityDataDelete
     * function and the entity is not a simple one with approval.
     */
    private BaseRecyclerViewAdapter.OnItemLongClickLitener longClickLitener = new BaseRecyclerViewAdapter.OnItemLongClickLitener<ScheduleListModel>() {
        @Override
        public void onItemLongClick(View view, ScheduleListModel item) {
            if(!UserFunctionDALEx.get().getListFuncByEntityId(entityId).contains("EntityDataDelete")){
               return;
            }
            if(isSimpleEntityWithApprove){
                return;
            }
            ScheduleEvents.deleteItem(deleteTask,CalendarActivity.this, entityId, item.getRecid(),
                    new ScheduleEvents.OnRequstResponseListener() {
                        @Override
                        public void onResponseResult(boolean isSuccess, String msg) {
                            // A failed delete leaves the list as it is. Only success triggers
                            // refreshNewStart, which reloads the caches and lists.
                            if(isSuccess){
                                CalendarActivity.this.refreshNewStart();
                            }
                        }
                    });
        }
    };

    private SimpleDialogTask deleteTask;

    /**
     * Handles picks in the multi-menu title bar. Switching menu clears the visible list at once,
     * then reloads with the new menu id. onNormal does nothing.
     */
    class TitleMenuEvent implements TitleMenuModel.TitleMenuEvent {
        EntityMenuDALEx menu;

        TitleMenuEvent(EntityMenuDALEx menu) {
            this.menu = menu;
        }

        @Override
        public void onSelect() {
            selectedMenuId = menu.getMenuid();
            adapter.clearList();
            refresh();
        }

        @Override
        public void onNormal() {

        }
    }

    protected SimpleTask loadMoreDataTask;

    /**
     * Fetches the next schedule page for the selected day using pageIndex. The first-page load
     * resets it to 1, and refresh or handleResult advance it after each full page. A call made
     * while a load is running is ignored.
     */
    protected void loadMoreList() {
        if (loadMoreDataTask != null && loadMoreDataTask.getStatus() == AsyncTask.Status.RUNNING)
            return;

        loadMoreDataTask = new SimpleTask() {

            ScheduleListEntity entity = new ScheduleListEntity();

            @Override
            protected String doInBackground(String... params) {

                Map<String, String> customerParameters = new HashMap<String, String>();
                Map<String, String> parameters = new HashMap<String, String>();

                // The window covers the whole selected day, 00:00:00 to 23:59:59, with the same
                // filters and sort as the first-page load, so the pages follow on from each other.
                parameters.put("starttime", selectedWorkDayData.getDateFormatString() + " 00:00:00");
                parameters.put("endtime", selectedWorkDayData.getDateFormatString() + " 23:59:59");
                parameters.put("userids", userId);
                // 判断是否有选中scheduleShowTypeIds
                if (!TextUtils.isEmpty(scheduleShowTypeIds)) {
                    parameters.put("scheduletype", scheduleShowTypeIds);
                }
                // 按照每天总时长排列排列
                String orderby = "extract(epoch from (endtime - starttime)) DESC";
                // The page size of 20 here matches the 20 checked in handleResult and in refresh's
                // onResult.
                return entity.request(entityId, selectedMenuId, pageIndex, parameters, orderby,
                        0, customerParameters, 20, 1);
            }

            @Override
            protected void onPostExecute(Object data) {
                String flag = (String) data;
                listview.loadMoreComplete();
                // Load-more appends only schedule items. Task items come only from the refresh
                // round.
                if (BaseResponseEntity.TAG_SUCCESS.equals(flag)) {
                    if (entity.data != null && entity.data.getPagedata() != null) {
                        handleResult(listview, adapter, false, entity.data.getPagedata());
                    }
                } else {
                    onToast(getString(R.string.alert_loadmoredatafailed));
                }
            }

        };
        loadMoreDataTask.startTask();
    }

    /**
     * With reload true the page replaces the adapter contents; otherwise it is appended. A null
     * page changes nothing, not even pageIndex. Example: a page of 20 moves pageIndex from 2 to 3
     * and keeps load-more on, while a page of 7 turns load-more off and leaves pageIndex
     * unchanged.
     */
    protected void handleResult(XRecyclerView listview, ScheduleListAdapter adapter, boolean reload, List<ScheduleListModel> pageData) {
        if (pageData == null) {
            return;
        }
        if (reload) {
            adapter.refreshList(pageData);
            listview.setLoadingMoreEnabled(true);
        } else {

            adapter.addList(pageData);
        }
        // 返回的数据少于单页数量则不再加载更多，否则将pageIndex++
        if (pageData.size() < 20) {
            listview.setLoadingMoreEnabled(false);
        } else {
            pageIndex++;
            listview.setLoadingMoreEnabled(true);
        }
    }

    /**
     * Full reload after data changed elsewhere. It empties both calendar caches so their counts
     * are fetched again, sets each view's last selected day to the day number one below the
     * selected one, redraws both views at the selected day, then runs refresh. Example: with the
     * 15th selected, the last selected day becomes the 14th; with the 1st selected, it is built
     * with day number 0.
     */
    private void refreshNewStart(){
        monthCalendarView.getMonthDataCacheMap().clear();
        weekcalendarView.getWeekDataCacheMap().clear();

        WorkDayDataModel lastSelectedDay = new WorkDayDataModel(selectedWorkDayData.getYear(),selectedWorkDayData.getMonth(), selectedWorkDayData.getDayNum()-1);
        monthCalendarView.setLastSelectedDay(lastSelectedDay);
        weekcalendarView.setLastSelectedDay(lastSelectedDay);
        monthCalendarView.refresh(selectedWorkDayData);
        weekcalendarView.refresh(selectedWorkDayData);
        refresh();
    }

    /**
     * Starts one refresh round. The lists are created lazily, a running round makes this call do
     * nothing, and thatDayScheduleList is emptied before the new tasks are built.
     */
    protected void refresh() {
        if (thatDayScheduleList == null) {
            thatDayScheduleList = new ArrayList<>();
        }
        if (thatDayTaskList == null) {
            thatDayTaskList = new ArrayList<>();
        }
        if (loadDataTaskList == null) {
            loadDataTaskList = new ArrayList<SimpleTask>();
        }

        if (refreshDataTask != null && refreshDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        thatDayScheduleList.clear();

        // 创建刷新任务
        createRefreshTask();
        if (loadDataTaskList.size() < 0) {
            return;
        }

        // 等待所有加载任务完成
        countDownLatch = new CountDownLatch(loadDataTaskList.size());
        refreshDataTask = new SimpleDialogTask(this) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Load tasks start only here, after the latch for this round exists, so their
                // countdowns reach this round's latch.
                for (SimpleTask task : loadDataTaskList) {
                    task.startTask();
                }
            }

            @Override
            public Object onAsync() {
                try {
                    // Blocks off the main thread until every load task has counted down. An
                    // interruption is only printed, and onAsync returns null as on a normal
                    // finish.
                    countDownLatch.await();
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResult(Object result) {
                // Paging is judged on schedule items alone, before tasks are appended. Example: 20
                // schedules move pageIndex from 1 to 2 and enable load-more; fewer disable it.
                if (thatDayScheduleList.size() < 20) {
                    listview.setLoadingMoreEnabled(false);
                } else {
                    pageIndex++;
                    listview.setLoadingMoreEnabled(true);
                }
                adapter.setSelectedDay(selectedWorkDayData);
                // Task items follow the schedule items in the single list given to the adapter.
                thatDayScheduleList.addAll(thatDayTaskList);
                adapter.refreshList(thatDayScheduleList);
            }
        };
        refreshDataTask.startTask();
    }

    // 为true时只刷新列表数据
    protected boolean refreshListDataOnly = false;

    /**
     * Always queues the schedule and task loads. A full refresh also queues the unconfirmed list
     * when userId is the last original account, and a count request when isNeedRefreshCount
     * reports a month without counts. The filter path resets refreshListDataOnly after one use.
     */
    private void createRefreshTask() {
        loadDataTaskList.clear();
        if (refreshListDataOnly) {
            loadDataTaskList.add(createScheduleThatDaySimpleTask());
            loadDataTaskList.add(createTaskThatDaySimpleTask());
            refreshListDataOnly = false;
        } else {
            loadDataTaskList.add(createScheduleThatDaySimpleTask());
            loadDataTaskList.add(createTaskThatDaySimpleTask());
            if(userId .equals(CrmAppContext.getInstance().getLastOriginalAccount())){
                loadDataTaskList.add(createUnConfirmListTask());
            } else {
                // Another user's calendar has no unconfirmed list, whose answer sizes the calendars
                // and the list, so they are sized once laid out.
                listview.post(this::updateViewHeightAuto);
            }
            if(isNeedRefreshCount()){
                loadDataTaskList.add(createScheduleTaskCountTask());
            }
        }
    }

    /**
     * Loads the unconfirmed items. It shows or hides the badge layout, sets the adapter's shared
     * IFUNConfirmVisible flag to match, then resizes the calendars and the list.
     */
    private SimpleTask createUnConfirmListTask() {

        return new SimpleTask() {
            ScheduleUnConfirmListEntity entity = new ScheduleUnConfirmListEntity();

            @Override
            protected Object doInBackground(String... params) {
                return entity.request(1);
            }

            @Override
            protected void onPostExecute(Object result) {
                String flag = (String) result;
                if (BaseResponseEntity.TAG_SUCCESS.equals(flag)) {
                    unconfirmlayout.getVisibility();
                    if (entity.data != null && entity.data.size() > 0) {
                        unconfirmlayout.setVisibility(View.VISIBLE);
                        QuaroraCalendarAdapter.IFUNConfirmVisible = true;
                        // The badge is capped: 150 items show "99+" and 42 items show "42".
                        if(entity.data.size() > 99){
                            tv_unconfirmcount.setText("99+");
                        } else {
                            tv_unconfirmcount.setText("" + entity.data.size());
                        }
                        unConfirmCount = entity.data.size();
                    }else {
                        unconfirmlayout.setVisibility(View.GONE);
                        QuaroraCalendarAdapter.IFUNConfirmVisible = false;
                    }
                    updateViewHeightAuto();
                } else {
                    // On failure the badge keeps its previous state and no resize happens, but the
                    // latch is still counted down.
                    onToastErrorMsg(flag);
                }
                countDownLatch.countDown();
            }
        };
    }

    /**
     * Recomputes the heights of both calendar views, then the top margin of refreshableView.
     */
    private void updateViewHeightAuto() {
        monthCalendarView.autoResetHeight();
        weekcalendarView.autoResetHeight();
        refreshableView.updateTopMarginAuto();
    }

    /**
     * Returns true as soon as any cached month lacks counts, so the count request gets queued.
     * Otherwise it copies counts already held by cached month days into the days of weeks still
     * missing them, redraws the week view if anything was gathered, and returns false.
     */
    private boolean isNeedRefreshCount(){
        Map<String, MonthDataModel> monthDataCacheMap = monthCalendarView.getMonthDataCacheMap();
        Set<String> monthkeySet = monthDataCacheMap.keySet();
        for (String key: monthkeySet) {
            if(monthDataCacheMap.get(key).isHasnoscheduletaskcount()){
                return true;
            }
        }

        Map<String, WorkDayDataModel> weekCacheMap = new HashMap<>();
        for (WeekDataModel weekDataModel:weekcalendarView.getWeekDataCacheMap().values()) {
            if(weekDataModel.isHasnoscheduletaskcount()){
                List<WorkDayDataModel> workDayDataModels = weekDataModel.getWeekDayDatas();
                // Only the month of each week's first day is looked up, by its position number as
                // a string key. That month's days are gathered by date string.
                WorkDayDataModel firstDay = workDayDataModels.get(0);
                int monthPosition = MonthDataModel.getPositionByYearMonth(firstDay.getYear(),firstDay.getMonth());
                MonthDataModel monthDataModel = monthDataCacheMap.get(""+monthPosition);
                if(monthDataModel != null)
                for (WorkDayDataModel day:monthDataModel.getMonthDayDatas()) {
                    weekCacheMap.put(day.getDateFormatString(),day);
                }
            }
        }
        // Any week day matching a gathered date takes all four counts, and its week is then marked
        // as counted, even if that week already had counts.
        if(weekCacheMap.size()>0) {
            for (WeekDataModel weekDataModel : weekcalendarView.getWeekDataCacheMap().values()) {
                for (WorkDayDataModel day : weekDataModel.getWeekDayDatas()) {
                    WorkDayDataModel cacheDay = weekCacheMap.get(day.getDateFormatString());
                    if (cacheDay != null) {
                        day.setUnfinishedschedule(cacheDay.getUnfinishedschedule());
                        day.setUnfinishedtask(cacheDay.getUnfinishedtask());
                        day.setSchedulecount(cacheDay.getSchedulecount());
                        day.setTaskcount(cacheDay.getTaskcount());
                        weekDataModel.setHasnoscheduletaskcount(false);
                    }
                }
            }
            weekcalendarView.refreshData(selectedWorkDayData);
        }
        return false;
    }


    /**
     * Loads the first page of up to 20 task items under a fixed task menu id, filtered by the
     * selected day's date as endtime, with the latest endtime first.
     */
    protected SimpleTask createTaskThatDaySimpleTask() {

        return new SimpleTask() {
            ScheduleListEntity entity = new ScheduleListEntity();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(String... params) {
                Map<String, String> bodyParameters = new HashMap<String, String>();
                bodyParameters.put("endtime",  selectedWorkDayData.getDateFormatString());

                Map<String, String> customerParameters = new HashMap<String, String>();
                return entity.request(EntityDALEx.Entity_Task, "0b4e1144-d81b-11e8-8de8-000c29832f0a", 1, bodyParameters, "endtime DESC",
                        0, customerParameters, 20, 1);
            }

            @Override
            protected void onPostExecute(Object data) {
                String flag = (String) data;
                // thatDayTaskList is emptied first, so a response that is not 200 or has no page
                // data leaves no tasks from an earlier day.
                thatDayTaskList.clear();
                if (BaseResponseEntity.TAG_SUCCESS.equals(flag)) {
                    if (entity.data != null && entity.data.getPagedata() != null) {
                        // Each task item gets data type 1, so it can be told apart from schedule
                        // items once both share thatDayScheduleList.
                        for(ScheduleListModel scheduleModel:entity.data.getPagedata()){
                            scheduleModel.setDatatype(1);
                        }
                        thatDayTaskList.addAll(entity.data.getPagedata());
                    }
                } else {
                    onToastErrorMsg(flag);
                }
                countDownLatch.countDown();
            }

        };
    }


    /**
     * Loads the first schedule page for the selected day. onPreExecute resets pageIndex to 1 on
     * the main thread before the request reads it.
     */
    protected SimpleTask createScheduleThatDaySimpleTask() {

        return new SimpleTask() {
            ScheduleListEntity entity = new ScheduleListEntity();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pageIndex = 1;
            }

            @Override
            protected Object doInBackground(String... params) {
                Map<String, String> customerParameters = new HashMap<String, String>();
                Map<String, String> parameters = new HashMap<String, String>();

                parameters.put("starttime", selectedWorkDayData.getDateFormatString() + " 00:00:00");
                parameters.put("endtime",  selectedWorkDayData.getDateFormatString() + " 23:59:59");
                parameters.put("userids",  userId);
                // 判断是否有选中scheduleShowTypeIds
                if (!TextUtils.isEmpty(scheduleShowTypeIds)) {
                    parameters.put("scheduletype", scheduleShowTypeIds);
                }
                // 按照每天总时长排列排列
                String  orderby = "extract(epoch from (endtime - starttime)) DESC" ;
                return entity.request(entityId, selectedMenuId, pageIndex, parameters, orderby, 0, customerParameters, 20, 1);


            }

            @Override
            protected void onPostExecute(Object data) {
                String flag = (String) data;
                if (BaseResponseEntity.TAG_SUCCESS.equals(flag)) {
                    // The list is replaced only when page data arrived. On any failure it stays as
                    // refresh left it, which is empty.
                    if (entity.data != null && entity.data.getPagedata() != null) {
                        thatDayScheduleList.clear();
                        thatDayScheduleList.addAll(entity.data.getPagedata());
                    }
                } else {
                    onToastErrorMsg(flag);
                }
                countDownLatch.countDown();
            }

        };
    }

    /**
     * This is only added when isNeedRefreshCount returned true, so at least one cached month
     * lacked counts at that moment. An empty refreshCacheMap skips the request below.
     */
    private SimpleTask createScheduleTaskCountTask() {
        // Cache contents are copied on the main thread in onPreExecute, so the background step
        // iterates fixed collections. The model objects inside are the same ones the calendar
        // views hold, so counts written in the background appear after refreshData.
        return new SimpleTask() {
            Map<String, MonthDataModel> monthCacheSnapshot;
            List<WeekDataModel> weekCacheSnapshot;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(countEntity == null){
                    countEntity = new ScheduleTaskCountEntity();
                }
                monthCacheSnapshot = new HashMap<>(monthCalendarView.getMonthDataCacheMap());
                weekCacheSnapshot = new ArrayList<>(weekcalendarView.getWeekDataCacheMap().values());
            }

            @Override
            protected Object doInBackground(String... params) {
                Map<String, MonthDataModel> refreshCacheMap = new HashMap<>();
                Map<String, MonthDataModel> monthDataCacheMap = monthCacheSnapshot;
                Set<String> monthkeySet = monthDataCacheMap.keySet();
                for (String key: monthkeySet) {
                    if(monthDataCacheMap.get(key).isHasnoscheduletaskcount()){
                        refreshCacheMap.put(key,monthDataCacheMap.get(key));
                    }
                }

                // Month keys are sorted as strings. The first day of the first key's month and the
                // last day of the last key's month bound a single request covering every month
                // without counts.
                if(!refreshCacheMap.isEmpty()) {
                    List<String> dateRange = new ArrayList<>(refreshCacheMap.keySet());
                    Collections.sort(dateRange);
                    //获取服务器请求时间
                    int lastMonthDatasSize = refreshCacheMap.get(dateRange.get(dateRange.size() - 1)).getMonthDayDatas().size();
                    String startFormatTime = refreshCacheMap.get(dateRange.get(0)).getMonthDayDatas().get(0).getDateFormatString();
                    String endFormatTime = refreshCacheMap.get(dateRange.get(dateRange.size() - 1)).getMonthDayDatas().get(lastMonthDatasSize - 1).getDateFormatString();
                    String request = countEntity.request(startFormatTime + " 00:00:00", endFormatTime + " 23:59:59", userId,"",2,1);
                    // Only days present in the response get counts, and a month or week is marked
                    // as counted once any of its days matches.
                    if (request.equals(BaseResponseEntity.TAG_SUCCESS)) {
                        Map<String, ScheduleTaskCountEntity.ScheduleTaskCount> unCountInfoMap = null;
                        if (countEntity.data != null && countEntity.data.getUnCountInfoMap() != null) {
                            unCountInfoMap = countEntity.data.getUnCountInfoMap();
                        }
                        // 获取日期-总量的集合
                        if (unCountInfoMap != null && unCountInfoMap.size() > 0) {
                            for (MonthDataModel monthDataModel : refreshCacheMap.values()) {
                                for (WorkDayDataModel dayDataModel : monthDataModel.getMonthDayDatas()) {
                                    ScheduleTaskCountEntity.ScheduleTaskCount ScheduleTaskCount = unCountInfoMap.get(dayDataModel.getDateFormatString());
                                    if (ScheduleTaskCount != null) {
                                        monthDataModel.setHasnoscheduletaskcount(false);
                                        dayDataModel.setUnfinishedschedule(ScheduleTaskCount.getUnfinishedschedule());
                                        dayDataModel.setUnfinishedtask(ScheduleTaskCount.getUnfinishedtask());
                                        dayDataModel.setTaskcount(ScheduleTaskCount.getTaskcount());
                                        dayDataModel.setSchedulecount(ScheduleTaskCount.getSchedulecount());
                                    }
                                }
                            }

                            // Weeks are filled from the same response, so the week view needs no
                            // request of its own.
                            for (WeekDataModel weekDataModel : weekCacheSnapshot) {
                                if (weekDataModel.isHasnoscheduletaskcount()) {
                                    for (WorkDayDataModel dayDataModel : weekDataModel.getWeekDayDatas()) {
                                        ScheduleTaskCountEntity.ScheduleTaskCount ScheduleTaskCount = unCountInfoMap.get(dayDataModel.getDateFormatString());
                                        if (ScheduleTaskCount != null) {
                                            weekDataModel.setHasnoscheduletaskcount(false);
                                            dayDataModel.setUnfinishedschedule(ScheduleTaskCount.getUnfinishedschedule());
                                            dayDataModel.setUnfinishedtask(ScheduleTaskCount.getUnfinishedtask());
                                            dayDataModel.setTaskcount(ScheduleTaskCount.getTaskcount());
                                            dayDataModel.setSchedulecount(ScheduleTaskCount.getSchedulecount());
                                        }
                                    }
                                }
                            }

                        }
                    }
                    return request;
                }
                // With no month to fetch, success is returned without a request.
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            protected void onPostExecute(Object data) {
                String flag = (String) data;
                if (BaseResponseEntity.TAG_SUCCESS.equals(flag)) {
                    // The views are redrawn only when the response carries a non-empty uncount
                    // list. An error shows a toast, and the latch is still counted down either
                    // way.
                    if (countEntity.data != null && countEntity.data.getUncount() != null && countEntity.data.getUncount().size() > 0) {
                        weekcalendarView.refreshData(selectedWorkDayData);
                        monthCalendarView.refreshData(selectedWorkDayData);
                    }
                } else {
                    onToastErrorMsg(flag);
                }
                countDownLatch.countDown();
            }

        };
    }
}
