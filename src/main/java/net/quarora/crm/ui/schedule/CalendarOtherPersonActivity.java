/*
 * Shows another user's schedule by reusing CalendarActivity and replacing its data loading with a
 * query scoped to one user id. initData reads the user id and a date string from the intent and
 * moves the calendars to that date; initView adds an add button and a filter button and titles the
 * screen with the contact's name. The first-page task and loadMoreList make the same two requests:
 * a paged schedule list for the selected day, then a permission check on the returned record ids.
 * The check results are written onto each list model in the background, before onPostExecute uses
 * them. The first-page task fills thatDayScheduleList and counts down countDownLatch, while
 * load-more hands its page to handleResult.
 */
package net.quarora.crm.ui.schedule;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quarora.widgetlib.calendarview.model.WorkDayDataModel;
import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.common.navigation.NavigationButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.entity.schedule.ScheduleCheckauthEntity;
import net.quarora.crm.data.entity.schedule.ScheduleListEntity;
import net.quarora.crm.data.model.schedule.ScheduleListModel;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.CalendarActivity;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class CalendarOtherPersonActivity extends CalendarActivity {

    public static final String TAG_USERID = "userid";
    public static final String TAG_SELECTEDDATE = "selecteddate";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initData() {

        // The inherited initialisation runs first; the user id and start date below are applied on
        // top of it.
        super.initData();

        userId = getIntent().getStringExtra(TAG_USERID);
        Calendar calendar = CoreTimeUtils.dateToCalendar(getIntent().getStringExtra(TAG_SELECTEDDATE));
        int selectedyear    = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January comes back as 0 and is stored as 1 to match the
        // calendar model.
        int selectedmonth   = calendar.get(Calendar.MONTH)+1;
        int selectedday     = calendar.get(Calendar.DAY_OF_MONTH);

        // gotoDate acts only if this date differs from the current selection, so an intent date
        // equal to today triggers no refresh here.
        gotoDate(new WorkDayDataModel(selectedyear, selectedmonth, selectedday));

    }


    @Override
    protected void initView() {
        super.initView();

        setNavigation(getDefaultNavigation());
        getDefaultNavigation().setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen receives whatever day is selected when the button is tapped, not
                // the day that was selected when the view was built.
                ScheduleAddActivity.startActivity(CalendarOtherPersonActivity.this, selectedWorkDayData.getYear(), selectedWorkDayData.getMonth(), selectedWorkDayData.getDayNum());
            }
        });

        getDefaultNavigation().addRightButton(new NavigationButton(this));
        getDefaultNavigation().getRightButton2().setButton(R.drawable.conditionsearch_white_filter, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CalendarOtherPersonActivity.this, ScheduleFilterSettingActivity.class);
                startActivityForListener(intent, new OnActivityResultListener() {
                    @Override
                    public void onResult(Intent data) {
                        initFilterData();

                        // The flag is set before refresh() so that call sees it while the new
                        // filter settings from initFilterData are used.
                        refreshListDataOnly = true;
                        refresh();
                    }
                });
            }
        });


        // The title is set only when the contact is found by id; otherwise the default navigation
        // title stays.
        ContactDALExNew cdalen = (ContactDALExNew)ContactDALExNew.get().findById(userId);
        if (cdalen != null) {
            getDefaultNavigation().setTitle(String.format("%s的日程", cdalen.getUsername()));
        }

        tv_othersschedule.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void loadMoreList() {
        // Only a task that is still RUNNING blocks a new request; a finished or pending task is
        // simply replaced.
        if (loadMoreDataTask != null &&
                loadMoreDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return ;
        }

        loadMoreDataTask = new SimpleTask() {
            // These entities are filled in doInBackground and read again in onPostExecute, so each
            // task keeps its own pair.
            ScheduleListEntity entity       = new ScheduleListEntity();
            ScheduleCheckauthEntity checkauthEntity = new ScheduleCheckauthEntity();

            @Override
            protected String doInBackground(String... uri) {
                Map<String, Object> condition = new HashMap<>();
                Map<String, String> parameter = new HashMap<>();
                // The query covers the whole selected day, from 00:00:00 to 23:59:59 on the
                // model's formatted date string.
                condition.put("starttime", selectedWorkDayData.getDateFormatString()+" 00:00:00");
                condition.put("endtime",  selectedWorkDayData.getDateFormatString()+" 23:59:59");
                condition.put("userids",  userId);
                // The type filter is sent only when some type ids are set; an empty or null value
                // queries all types.
                if (!TextUtils.isEmpty(scheduleShowTypeIds)) {
                    condition.put("scheduletype", scheduleShowTypeIds);
                }


                // selectedMenuId is overwritten with this fixed id on every run, whatever value
                // the parent set.
                selectedMenuId = "16ace8aa-cde7-11e8-a7b0-000c29832f0a";
                // The sort expression orders entries by duration, end time minus start time in
                // seconds, longest first.
                String result = entity.request(entityId, selectedMenuId, pageIndex, condition, "extract(epoch from (endtime - starttime)) DESC", 0,parameter, 20, 1);
                if (result.equals(BaseResponseEntity.TAG_SUCCESS) && entity.data != null
                        && entity.data.getPagedata() != null && entity.data.getPagedata().size()>0) {
                    List<String> recidList = new ArrayList<>();
                    for (ScheduleListModel model : entity.data.getPagedata()) {
                        recidList.add(model.getRecid());
                    }
                    // The ids are joined with commas, so ids a, b and c become "a,b,c" for a
                    // single check request.
                    String recids =  TextUtils.join(",", recidList);
                    String splitResult = checkauthEntity.request(recids);
                    if (BaseResponseEntity.TAG_SUCCESS.equals(splitResult) && checkauthEntity.data != null && checkauthEntity.data.size() > 0) {
                        // Indexing the page by recid lets each permission result find its model
                        // directly. Results for unknown ids are skipped, and models with no result
                        // keep their current auth value.
                        Map<String, ScheduleListModel> map = new HashMap<>();
                        for (ScheduleListModel scheduleListModel : entity.data.getPagedata()) {
                            map.put(scheduleListModel.getRecid(),scheduleListModel);
                        }
                        for (ScheduleCheckauthEntity.AuthResutl resutl : checkauthEntity.data) {
                            ScheduleListModel scheduleListModel = map.get(resutl.getRecid());
                            if (scheduleListModel != null) {
                                scheduleListModel.setAuth(resutl.isAuth());
                            }
                        }

                    }
                    // Once the list has rows, the returned status is the check's status, so a
                    // failed check makes onPostExecute show the failure toast instead of the rows.
                    // An empty page returns the list status unchanged.
                    return splitResult;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                String status = (String)result;
                // The load-more footer is reset whatever the outcome, so it does not stay in its
                // loading state after a failure.
                listview.loadMoreComplete();

                if (BaseResponseEntity.TAG_SUCCESS.equals(status)){
                    if (entity.data != null && entity.data.getPagedata() != null){
                        handleResult(listview, adapter, false, entity.data.getPagedata());
                    }

                } else {
                    onToast(getString(R.string.alert_loadmoredatafailed));
                }
            }

        };

        loadMoreDataTask.startTask();
    }


    @Override
    protected SimpleTask createScheduleThatDaySimpleTask() {

        return new SimpleTask() {
            ScheduleListEntity entity       = new ScheduleListEntity();
            ScheduleCheckauthEntity checkauthEntity = new ScheduleCheckauthEntity();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The page index is reset on the UI thread before the background request reads it,
                // so this task always fetches the first page.
                pageIndex = 1; // 重置分页
            }

            @Override
            protected Object doInBackground(String... uri) {
                Map<String, Object> condition = new HashMap<>();
                condition.put("starttime",  selectedWorkDayData.getDateFormatString()+" 00:00:00");
                condition.put("endtime",    selectedWorkDayData.getDateFormatString()+" 23:59:59");
                condition.put("userids",  userId);
                if (!TextUtils.isEmpty(scheduleShowTypeIds)) {
                    condition.put("scheduletype", scheduleShowTypeIds);
                }
                Map<String, String> parameter = new HashMap<>();

                selectedMenuId = "16ace8aa-cde7-11e8-a7b0-000c29832f0a";
                String result = entity.request(entityId, selectedMenuId, pageIndex, condition, "extract(epoch from (endtime - starttime)) DESC", 0,parameter, 20, 1);
                if (result.equals(BaseResponseEntity.TAG_SUCCESS) && entity.data != null
                        && entity.data.getPagedata() != null && entity.data.getPagedata().size()>0) {
                    List<String> recidList = new ArrayList<>();
                    for (ScheduleListModel model : entity.data.getPagedata()) {
                        recidList.add(model.getRecid());
                    }
                    String recids =  TextUtils.join(",", recidList);
                    String splitResult = checkauthEntity.request(recids);
                    if (BaseResponseEntity.TAG_SUCCESS.equals(splitResult) && checkauthEntity.data != null && checkauthEntity.data.size() > 0) {
                        Map<String, ScheduleListModel> map = new HashMap<>();
                        for (ScheduleListModel scheduleListModel : entity.data.getPagedata()) {
                            map.put(scheduleListModel.getRecid(),scheduleListModel);
                        }
                        for (ScheduleCheckauthEntity.AuthResutl resutl : checkauthEntity.data) {
                            ScheduleListModel scheduleListModel = map.get(resutl.getRecid());
                            if (scheduleListModel != null) {
                                scheduleListModel.setAuth(resutl.isAuth());
                            }
                        }

                    }
                    return splitResult;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                String status = (String)result;
                if (BaseResponseEntity.TAG_SUCCESS.equals(status)) {
                    if (entity.data != null && entity.data.getPagedata() != null) {
                        // The day's list is replaced only on success with page data; on failure
                        // the previous entries stay and the error status is shown.
                        thatDayScheduleList.clear();
                        thatDayScheduleList.addAll(entity.data.getPagedata());
                    }

                } else {
                    onToastErrorMsg(status);
                }
                // The latch counts down on every path, so anything waiting on it is released even
                // when loading failed.
                countDownLatch.countDown();
            }

        };
    }

}
