/*
 * Shows the chosen people's schedules for one selected day side by side in a week view, with each
 * week-view day column standing for one person. initData gives each distinct person id a column
 * date, counting up one day at a time from today, and stores it in scheduleMap. loadData fetches
 * that day's schedules for all the ids and files each one under every member it lists.
 * checkDataAuth then marks which records may be shown before redrawing. onMonthChange moves each
 * schedule's time of day onto its person's column date, while onHeaderTitleInit and
 * onHeaderTitleClick map a column date back to the name or user id.
 */
package net.quarora.crm.ui.schedule;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarora.widgetlib.alamkanakweekview.WeekViewBaseActivity;
import com.quarora.widgetlib.alamkanakweekview.weekview.WeekViewEvent;
import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.common.navigation.NavigationButton;
import com.quarora.widgetlib.wheelview.popwindow.DatePickerPopWin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDataDicDALEx;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.entity.schedule.ScheduleCheckauthEntity;
import net.quarora.crm.data.entity.schedule.ScheduleListEntity;
import net.quarora.crm.data.model.schedule.ScheduleListModel;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentScheduleType;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.ui.customize.CustomizeInfoActivity;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class ScheduleSheetActivity extends WeekViewBaseActivity{
    /**
     * Intent extras with comma-separated person ids and names, read at matching positions in
     * initData.
     */
    public static final String TAG_SELECTED_PERSONIDS = "selected_personids";
    public static final String TAG_SELECTED_PERSONNAMES = "selected_personnames";

    /**
     * Selected day as "yyyy-MM-dd HH:mm:ss"; loadData only uses its date part to set the query
     * window.
     */
    private String lastSelectedDate;
    private TextView dateSelectButton;
    private String personIds;
    private String personNames;//保存当前选择的人员名字以,隔开 ，多个人员

    private SimpleDialogTask checkAuthTask;
    private SimpleDialogTask loadDataTask;

    /**
     * Reloads the sheet when the customize-list refresh broadcast arrives, for example after a
     * schedule is saved elsewhere.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstants.REFRESH_CUSTOMIZE_LIST)) {
                loadData();
            }
        }
    };

    private boolean isShowTask;
    private boolean isShowFinishedTask;

    //选中的此列表日程类型，多选，逗号分隔
    private String scheduleShowTypeIds;

    /**
     * initData must run before initWeekView, because the column count comes from scheduleMap's
     * size. It also sets lastSelectedDate, which loadData reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        registerBroadCast();
        initWeekView();

        dateSelectButton = (TextView) findViewById(R.id.button_dateselect);
        dateSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate();
            }
        });
        loadData();
    }

    private void registerBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_LIST);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CrmAppContext.setContext(this);
    }

    /**
     * One column per distinct person. With 3 people all 3 columns are visible; with 8 people, 5
     * are visible per page out of 8. Both branches set the same styling, opened at 7 o'clock.
     */
    private void initWeekView() {
        int allDays = scheduleMap.size();
        int numberOfVisibleDaysEachPage = 5;
        if(allDays <= 5){
            getWeekView().notifyDatasetChanged();
            getWeekView().setNumberOfVisibleDays(allDays);
            getWeekView().setmNumberOfAllDays(allDays);
            getWeekView().goToHour(7);
            getWeekView().setShowIntervalZoneColor(true);
            getWeekView().setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
            getWeekView().setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
            getWeekView().setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        }else {
            getWeekView().notifyDatasetChanged();
            getWeekView().setNumberOfVisibleDays(numberOfVisibleDaysEachPage);
            getWeekView().setmNumberOfAllDays(allDays);
            getWeekView().goToHour(7);
            getWeekView().setShowIntervalZoneColor(true);
            getWeekView().setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
            getWeekView().setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
            getWeekView().setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        }
    }
    /**
     * Keyed by user id. The value holds the person's name, the column date used for them and the
     * schedules loaded for the selected day.
     */
    Map<String , PersonScheduleInfo> scheduleMap;//保存每一个人的名字，跟日程事件

    /**
     * The filter settings are read first so that the first loadData already applies them.
     */
    private void initData() {
        initFilterData();
    	personIds = getIntent().getStringExtra(TAG_SELECTED_PERSONIDS);
        personNames = getIntent().getStringExtra(TAG_SELECTED_PERSONNAMES);
        scheduleMap = new HashMap<>();
        // Only the first occurrence of a duplicate id gets a column, and the calendar advances
        // only when a column is created. The ids "a,b,a" therefore give a today and b tomorrow,
        // with no third column.
        if (!TextUtils.isEmpty(personIds)) {
            String[] keys = personIds.split(",");
            String[] names = personNames.split(",");
            //已当前第一个日期开始遍历
            Calendar calendar = Calendar.getInstance();
        	for (int i = 0; i < keys.length; i++) {
        		PersonScheduleInfo scheduleInfo = scheduleMap.get(keys[i]);
        		if (scheduleInfo == null) {
	        		int year = calendar.get(Calendar.YEAR);
	        		int month = calendar.get(Calendar.MONTH) + 1;
	        		int day = calendar.get(Calendar.DAY_OF_MONTH);
                    scheduleInfo = new PersonScheduleInfo(names[i], year, month, day);
        			scheduleMap.put(keys[i], scheduleInfo);

                    calendar.add(Calendar.DAY_OF_MONTH, 1);//每一条开始日期在前依次加一天，写死循环日期，来一天，就更新一天
        		}
			}
        }

        //初始化时间
        lastSelectedDate = CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm:ss", new Date());

        refreshTitle(lastSelectedDate);
        // Opens schedule creation preset to the day currently shown, not to a column date.
        getDefaultNavigation().setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = CoreTimeUtils.dateToCalendar(lastSelectedDate);
                final int selectedYear = calendar.get(Calendar.YEAR);
                final int selectedMonth  = calendar.get(Calendar.MONTH) + 1; /*0-11*/
                final int selectedDay = calendar.get(Calendar.DATE);
                ScheduleAddActivity.startActivity(ScheduleSheetActivity.this, selectedYear, selectedMonth, selectedDay);
            }
        });

        getDefaultNavigation().addRightButton(new NavigationButton(this));
        // After the filter screen returns, the preferences are read again and the sheet reloads
        // with the new filter.
        getDefaultNavigation().getRightButton2().setButton(R.drawable.conditionsearch_white_filter, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleFilterSettingActivity.startActivityFromSheetForResultListener(ScheduleSheetActivity.this, new OnActivityResultListener() {

                    @Override
                    public void onResult(Intent data) {
                        initFilterData();
                        loadData();
                    }
                });
            }
        });
    }

    /**
     * Both show flags default to true when the preference is missing. These flags are read here
     * but are not part of the request built in loadData.
     */
    protected void initFilterData(){
        isShowFinishedTask = CrmAppContext.getInstance().getPreferences().getBoolean(ScheduleFilterSettingActivity.TAG_SCHEDULE_SHEET_SHOW_FINISHEDTASK,true);
        isShowTask = CrmAppContext.getInstance().getPreferences().getBoolean(ScheduleFilterSettingActivity.TAG_SCHEDULE_SHEET_SHOW_TASK,true);
        scheduleShowTypeIds = CrmAppContext.getInstance().getPreferences().getString(ScheduleFilterSettingActivity.TAG_SCHEDULE_SHEET_TYPE_SELECTED,null);

        //默认全选
        if(TextUtils.isEmpty(scheduleShowTypeIds)){
            String recid = "d5e35dd1-2b89-4fcf-9fd0-c4b28821849d";
            // Loads the field definitions for the schedule record type and picks the
            // "scheduletype" field to find where its choices come from.
            Map<String, ?> fmap = EntityFieldDALEx.get().queryEntityFieldModelMapById(recid,recid,0);
            FieldDescriptModel model = (FieldDescriptModel) fmap.get("scheduletype");
            if(model != null){
                ViewConfigModel.FieldDataSource datasource = model.getViewconfig().getDatasource();
                if(datasource != null){
                    String type = datasource.getType();
                    String sourceId = datasource.getSourceId();
                    // Only a local data-dictionary source is expanded. For any other source,
                    // scheduleShowTypeIds stays empty, and loadData then sends no type criterion
                    // at all.
                    if(ViewConfigModel.FieldDataSource.Type_Local.equals(type)){
                        List<EntityDataDicDALEx> sourcelist = EntityDataDicDALEx.get().queryById(Integer.valueOf(sourceId));
                        List<String> idlist = new ArrayList<String>();
                        for (EntityDataDicDALEx entity : sourcelist) {
                            if(entity.getRecstatus()==1){
                                idlist.add(String.valueOf(entity.getDataid()));
                            }
                        }
                        scheduleShowTypeIds = TextUtils.join(",", idlist);
                        CrmAppContext.getInstance().writePreferences(ScheduleFilterSettingActivity.TAG_SCHEDULE_SHEET_TYPE_SELECTED,scheduleShowTypeIds);
                    }
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private void refreshTitle(String date){
        Calendar calendar = CoreTimeUtils.dateToCalendar(date);
        final int selectedYear = calendar.get(Calendar.YEAR);
        final int selectedMonth  = calendar.get(Calendar.MONTH) + 1; /*0-11*/
        final int selectedDay = calendar.get(Calendar.DATE);
        String week = CoreTimeUtils.dateToEEEE(date,this);
        String textTitle = "";
        // Dates in the current year show month, day and weekday. Dates in other years also show
        // the year.
        if(selectedYear == Calendar.getInstance().get(Calendar.YEAR)){
            textTitle = String.format("%d月%d日 %s", selectedMonth,selectedDay,week);
        }else{
            textTitle = String.format("%d年%d月%d日 %s", selectedYear,selectedMonth,selectedDay,week);
        }
        getDefaultNavigation().setTitle(textTitle);
    }

    private void selectDate(){
        String chooseDate = lastSelectedDate;
        int mYear = Integer.parseInt(CoreTimeUtils.dateToFormat("yyyy",lastSelectedDate));

        // The picker opens on the current selection and allows 100 years either side of its year.
        DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(ScheduleSheetActivity.this,new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(String year, String month, String day, String dateDesc) {
                String selectDate = year + "-" + month + "-" + day;
                String oldDate = CoreTimeUtils.dateToFormat("yyyy-MM-dd",lastSelectedDate);
                // Picking the day already shown does nothing, which avoids a reload. The check
                // compares only the "yyyy-MM-dd" part, because lastSelectedDate also carries a
                // time.
                if(selectDate.equals(oldDate)){
                    return;
                }
                // Midnight is appended so the value keeps the "yyyy-MM-dd HH:mm:ss" shape that
                // refreshTitle and loadData parse.
                lastSelectedDate = selectDate + " 00:00:00";
                refreshTitle(lastSelectedDate);
                loadData();
            }
        })
                .format("yyyy-MM-dd")
                .minYear(mYear-100)
                .maxYear(mYear+100)
                .dateChose(chooseDate)
                .title(getString(R.string.common_pleasechoose)
                        +getString(R.string.date))
                .build();

        pickerPopWin.showPopWin(ScheduleSheetActivity.this);
    }
    /**
     * 加载日程 并回调到onMonthChange
     */
    private void loadData() {
        // A reload requested while one is still running is dropped, not queued, so a broadcast
        // arriving mid-load does not trigger a second fetch.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        loadDataTask = new SimpleDialogTask(this) {
            ScheduleListEntity entity = new ScheduleListEntity();

            @Override
            public Object onAsync() {
                String date = CoreTimeUtils.dateToFormat("yyyy-MM-dd",lastSelectedDate);

                Map<String, Object> criteria = new HashMap<>();
                // The window covers the whole selected day, from the first to the last second, for
                // all selected users in one request.
                criteria.put("starttime", date + " 00:00:00");
                criteria.put("endtime", date + " 23:59:59");
                criteria.put("userids", personIds);
                if(!TextUtils.isEmpty(scheduleShowTypeIds)){
                    criteria.put("scheduletype", scheduleShowTypeIds);
                }
                Map<String, String> userData = new HashMap<String, String>();
                //排序默认时间长的靠前
                String sorts = "extract(epoch from (endtime - starttime)) DESC";
                return entity.request(EntityDALEx.Entity_Schedule, "16ace8aa-cde7-11e8-a7b0-000c29832f0a",
                        1, criteria, sorts, 0, userData, Integer.MAX_VALUE,1);
            }

            @Override
            public void onResult(Object result) {
                String code = (String)result;
                //清除之前的日程
                for (PersonScheduleInfo scheduleInfo  : scheduleMap.values()) {
						scheduleInfo.getScheduleList().clear();
				}
                if(BaseResponseEntity.TAG_SUCCESS.equals(code)){
                	if(entity != null && entity.data != null && entity.data.getPagedata() != null){
                		// A schedule shared by several selected users is added to each of their
                		// columns. The same model object is referenced from each list.
                		for (ScheduleListModel scheduleListModel : entity.data.getPagedata()) {
							for (String user : scheduleMap.keySet()) {
								if(scheduleListModel.isMember(user)){
									PersonScheduleInfo scheduleInfo = scheduleMap.get(user);
									if (scheduleInfo != null) {
										scheduleInfo.addSchedule(scheduleListModel);
									}
								}
							}
						}
						// The redraw on success is left to checkDataAuth, so titles and colours
						// are drawn only once permissions are known.
						checkDataAuth(entity.data.getPagedata());
                	}else{
                		getWeekView().notifyDatasetChanged();
                	}
                }else if(!TextUtils.isEmpty(code)){
                    getWeekView().notifyDatasetChanged();
                    setDismissCallback(code,1);
                }else{
                    getWeekView().notifyDatasetChanged();
                    setDismissCallback(getString(R.string.alert_refreshlistfailed),1);
                }
            }
        };
        loadDataTask.startTask(getString(R.string.alert_submitandwait));
    }

    private void checkDataAuth(List<ScheduleListModel> models){
        // Unlike loadData, a newer permission check replaces a running one, so the latest loaded
        // list decides the result.
        if(checkAuthTask !=null && checkAuthTask.getStatus()== AsyncTask.Status.RUNNING){
            checkAuthTask.cancel(true);
        }
        List<String> idList = new ArrayList<String>();
        for (ScheduleListModel model : models) {
            idList.add(model.getRecid());
        }
        final String idString = TextUtils.join(",", idList);

        checkAuthTask = new SimpleDialogTask(this) {
            // The request sends all record ids as one comma-separated string.
            ScheduleCheckauthEntity entity = new ScheduleCheckauthEntity();

            @Override
            public Object onAsync() {
                return entity.request(idString);
            }

            @Override
            public void onResult(Object result) {
                String code = (String)result;
                if(BaseResponseEntity.TAG_SUCCESS.equals(code)){
                    if(entity != null && entity.data != null && entity.data.size()>0){
                        Map<String, Boolean> authMap = new HashMap<String, Boolean>();
                        for (ScheduleCheckauthEntity.AuthResutl authResutl : entity.data) {
                            authMap.put(authResutl.getRecid(), authResutl.isAuth());
                        }
                        // Permission is set on the shared model objects, so a schedule listed
                        // under several people is updated for all of them. Records missing from
                        // the reply keep their current auth value.
                        for (PersonScheduleInfo personScheduleInfo : scheduleMap.values()) {
                            for (ScheduleListModel scheduleListModel : personScheduleInfo.getScheduleList()) {
                                Boolean auth = authMap.get(scheduleListModel.getRecid());
                                if(auth != null){
                                    scheduleListModel.setAuth(auth);
                                }
                            }
                        }
                    }
                }else if(!TextUtils.isEmpty(code)){
                    setDismissCallback(code,1);
                }else{
                    setDismissCallback(getString(R.string.alert_refreshlistfailed),1);
                }
                // Redraws whether the check succeeded or failed, so the cleared or loaded lists
                // always reach the view.
                getWeekView().notifyDatasetChanged();
            }
        };
        // An empty page skips the request and only redraws. The task object created above is then
        // simply never started.
        if(idList.size()>0){
            checkAuthTask.startTask(getString(R.string.alert_submitandwait));
        }else{
            getWeekView().notifyDatasetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // The load and auth tasks are cancelled here; the broadcast receiver is unregistered because it
        // was registered in onCreate.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadDataTask.cancel(true);
        }
        if (checkAuthTask != null && checkAuthTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkAuthTask.cancel(true);
        }
    }

    /**
     * Per-person column state. The year, month and day are the column date given in initData, with
     * month counted 1 to 12.
     */
    public class PersonScheduleInfo{
    	private String name;
    	private int year;
    	private int month;
    	private int day;
        private List<ScheduleListModel> scheduleList;

		PersonScheduleInfo(String name, int year, int month, int day) {
            this.name = name;
            this.year = year;
            this.month = month;
            this.day = day;
            scheduleList = new ArrayList<ScheduleListModel>();
		}

		public void addSchedule(ScheduleListModel model) {
            scheduleList.add(model);
		}

        /**
         * Used by onMonthChange with the 1-based month the week view asks for. When columns cross
         * a month boundary, each person's events are returned only for their own month.
         */
        boolean isSameYearMonth(int year, int month) {
        	return this.year == year && this.month == month;
        }

        boolean isSameYearMonthDay(int year, int month, int day) {
        	return this.year == year && this.month == month && this.day == day; 
        }

        List<ScheduleListModel> getScheduleList() {
        	return scheduleList;
        }
        
        List<String> getScheduleIdList() {
        	List<String> scheduleIdList = new ArrayList<String>();
        	for (ScheduleListModel model : scheduleList) {
        		scheduleIdList.add(model.getRecid());
			}
        	return scheduleIdList;
        }
        
        @SuppressLint("DefaultLocale")
        String timeCombine(String time) {
            String timeStr =CoreTimeUtils.dateToFormat("HH:mm:ss", time);
            return String.format("%d-%d-%d %s", year, month, day, timeStr);
        }
    }

    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {

        List<WeekViewEvent> result = new ArrayList<WeekViewEvent>();
        // Builds the events for one requested month from every person whose column date falls in
        // it, taking times from timeCombine so that each schedule lands in its owner's column.
        if (scheduleMap != null && scheduleMap.size() > 0) {
        	for (PersonScheduleInfo person : scheduleMap.values()) {
				if (person.isSameYearMonth(newYear, newMonth)) {
					//新的日程显示滑动区域
		        	for (ScheduleListModel scheduleListModel : person.getScheduleList()) {
		        		String starttime = person.timeCombine(scheduleListModel.getStarttime());
		        		String endtime = person.timeCombine(scheduleListModel.getEndtime());
	                    Calendar startTime = CoreTimeUtils.dateToCalendar(starttime,"yyyy-MM-dd HH:mm:ss");
	                    Calendar endTime = CoreTimeUtils.dateToCalendar(endtime,"yyyy-MM-dd HH:mm:ss");
	                    String title = "";
	                    // Records without permission show a fixed private label instead of their
	                    // name. onEventClick recognises private events by this label.
	                    if (scheduleListModel.isAuth()) {
	                    	title = scheduleListModel.getRecname();
	                    } else {
	                    	title = getString(R.string.schedule_nopublic);
	                    }
	                    // Every event gets the same numeric id, 1. The record id set on the next
	                    // line is what onEventClick uses to tell events apart.
	                    WeekViewEvent event = new WeekViewEvent(1L, title, startTime, endTime);
	                    event.setRecid(scheduleListModel.getRecid());//设置id
	                    event.setAllDay(scheduleListModel.isAllDay());
	                    if (scheduleListModel.isAuth()) {//这是日程类型的颜色
	                        int colorCount = FormFieldContentScheduleType.COLOR_ARRAY.length;
	                        // 类型值为颜色数的整数倍时取最后一个颜色
	                        int colorIndex = (scheduleListModel.getScheduletype() % colorCount + colorCount - 1) % colorCount;
	                        event.setColor(ContextCompat.getColor(this, FormFieldContentScheduleType.COLOR_ARRAY[colorIndex]));
	                    } else {
	                        event.setColor(ContextCompat.getColor(this, R.color.green_schedule));
	                    }
	                    result.add(event);
					}
				}
			}
        }

        return result;
    }

    @Override
    public String onHeaderTitleInit(Calendar newCalendar) {
        final int newYear = newCalendar.get(Calendar.YEAR);
        final int newMonth = newCalendar.get(Calendar.MONTH) + 1;
        final int newDay = newCalendar.get(Calendar.DAY_OF_MONTH);

        // Column dates are unique per person, so at most one person matches. A column with no
        // matching person gets an empty header.
        if (scheduleMap != null && scheduleMap.size() > 0) {
        	for (PersonScheduleInfo person : scheduleMap.values()) {
				if (person.isSameYearMonthDay(newYear, newMonth, newDay)) {
					//返回当前列顶部的姓名
					return person.name;
				}
			}
        }
        return "";
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        EntityDALEx scheduleEntity = (EntityDALEx) EntityDALEx.get().findById(EntityDALEx.Entity_Schedule);
        // Privacy is decided by comparing the event title with the private label. A schedule whose
        // real name equals that label would therefore also be treated as private.
        if (event.getName().equals(getString(R.string.schedule_nopublic))) {
            Toast.makeText(this,"此日程为私密日程，您无权限查看", Toast.LENGTH_SHORT).show();
        } else {
            // Opens the record's detail screen for the schedule entity, with the title built from
            // the entity name and buttons and permission enabled.
            Intent intent = new Intent(this,ScheduleInfoActivity.class);
            intent.putExtra(CustomizeInfoActivity.TAG_RECID, event.getRecid());
            intent.putExtra(CustomizeInfoActivity.TAG_ENTITY_ID,EntityDALEx.Entity_Schedule);
            intent.putExtra(CustomizeInfoActivity.TAG_TITLE, String.format(getString(R.string.common_detailtitle), scheduleEntity.getEntityname()) );
            intent.putExtra(CustomizeInfoActivity.TAG_RECTYPE, "d5e35dd1-2b89-4fcf-9fd0-c4b28821849d");
            intent.putExtra(CustomizeInfoActivity.TAG_BUTTONABLE, true);
            intent.putExtra(CustomizeInfoActivity.TAG_POWER,true);
            startActivity(intent);
        }


    }

    @Override
    public void onHeaderTitleClick(String date) {
        // The header date has no time, so midnight is appended to match the format that
        // dateToCalendar parses here.
        Calendar newCalendar = CoreTimeUtils.dateToCalendar(date + " 00:00:00");
        final int newYear = newCalendar.get(Calendar.YEAR);
        final int newMonth = newCalendar.get(Calendar.MONTH) + 1;
        final int newDay = newCalendar.get(Calendar.DAY_OF_MONTH);

        if (scheduleMap != null && scheduleMap.size() > 0) {
        	// Iterates keys rather than values because the key is the user id passed to the other
        	// person's calendar. That calendar opens on the currently selected day, not on the
        	// column date.
        	for (String key : scheduleMap.keySet()) {
				PersonScheduleInfo person = scheduleMap.get(key);
				if (person.isSameYearMonthDay(newYear, newMonth, newDay)) {
					//打开该列人员的日历
					Intent intent = new Intent(this, CalendarOtherPersonActivity.class);
					intent.putExtra(CalendarOtherPersonActivity.TAG_USERID, key);
					intent.putExtra(CalendarOtherPersonActivity.TAG_SELECTEDDATE, lastSelectedDate);
					startActivity(intent);
				}	
			}
        }
    }
}
