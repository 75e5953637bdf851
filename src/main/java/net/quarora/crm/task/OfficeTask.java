/*
 * Runs one office request, chosen by a task type fixed at construction, and announces the outcome
 * by broadcast. doInBackground switches on taskType, casts params to the arguments the matching
 * OfficeService call needs, and returns its response string. onPostExecute records whether that
 * response equals the success tag, broadcasts OFFICE with the type, the response and a non-null
 * flag, and then sends the refresh broadcasts tied to that type. Tasks start on TaskManager's
 * parallel pool.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class OfficeTask extends CrmBackgroundTask {
    //<editor-fold desc="init">
    public static final int Task_Attendance = 100;
    /**
     * ServiceTime, the weekly and daily types, and Managers/Department are not all handled alike.
     * The weekly, daily and service-time types have no case in doInBackground, so their result is
     * null, yet onPostExecute still sends their refresh broadcasts.
     */
    public static final int Task_AttendanceList = 101;
    public static final int Task_ServiceTime = 102;
    public static final int Task_WeeklyList = 103;
    public static final int Task_ReceiveWeeklyList = 104;
    public static final int Task_WeeklyInfo = 105;


    public static final int Task_DailyList = 106;
    public static final int Task_ReceiveDailyList = 107;
    public static final int Task_DailyInfo = 108;

    public static final int Task_Managers = 109;
    public static final int Task_Department = 110;

    public static final int Task_AttendanceSubList = 111;

    /**
     * Package-private field that shadows the inherited context. If it is null, onPostExecute
     * replaces it with the application context.
     */
    Context context;
    private int taskType;

    public int getTaskType() {
        return taskType;
    }

    public OfficeTask(Context context, int taskType) {
        super(context);
        this.context = context;
        this.taskType = taskType;
    }

    /**
     * Stays false until onPostExecute runs and is true only when the response equals the success
     * tag.
     */
    boolean isSuccess;

    protected boolean isSuccess() {
        return isSuccess;
    }
    //</editor-fold>


    //<editor-fold desc="Override">
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            String result = null;
            switch (taskType) {
                case Task_Attendance:
                    // 签到
                    AttendanceDALEx attendanceDALEx = (AttendanceDALEx) params[0];
                    result = OfficeService.attendanceAdd(attendanceDALEx);
                    break;
                case Task_AttendanceList:
                    // 签到的31天坐标列表
                    int Month = (Integer) params[0];
                    result = OfficeService.attendanceList(Month);
                    break;
                case Task_Managers:
                    result = OfficeService.managers();
                    break;
                case Task_Department:
                    result = OfficeService.departmentList();
                    break;
                case Task_AttendanceSubList:
                    // AttendanceSubList expects params in this order: Integer, then the user id
                    // String, then Integer. For example, {3, "u1", 2} passes 3 and 2 as the first
                    // and third arguments.
                    String userid = (String) params[1];//员工id
                    result = OfficeService.attendanceSubList((Integer) params[0], userid, (Integer) params[2]);
                    break;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        isSuccess = BaseResponseEntity.TAG_SUCCESS.equals(s);

        Intent intent = new Intent();
        intent.setAction(BroadcastConstants.OFFICE);
        intent.putExtra("taskType", taskType);
        // result is true for any non-null response, even one that is not the success tag;
        // isSuccess holds the stricter comparison.
        intent.putExtra("result", s != null);
        intent.putExtra("response", s);
        if (context == null) {
            context = CrmAppContext.getContext();
        }
        context.sendBroadcast(intent);
        // Each type maps to its own refresh actions. The info types also refresh the self fragment
        // and tab, so screens listing reports update after a change.
        if (taskType == Task_Attendance) {
            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_ATTENDANCE));
        } else if (taskType == Task_AttendanceList) {
            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_ATTENDANCE));
        } else if (taskType == Task_WeeklyList) {
            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_WEEKLY));
        } else if (taskType == Task_ReceiveWeeklyList) {
            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_SUBWEEKLY));
        } else if (taskType == Task_DailyList) {
            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_DAILY));
        } else if (taskType == Task_DailyInfo) {
            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_DAILY));
            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_SUBDAILY));
            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_MYSELFFRAGMENT));
            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_TAB_MYSELF));
        } else if (taskType == Task_ReceiveDailyList) {
            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_SUBDAILY));
        } else if (taskType == Task_WeeklyInfo) {
            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_WEEKLY));
            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_SUBWEEKLY));
            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_MYSELFFRAGMENT));
            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_TAB_MYSELF));
        }
    }


    @Override
    public void startTask(Context context, Object... param) {
        // Null params become an empty array. Managers and Department read no params and still
        // work; the other handled types then throw and report null.
        if (param == null) {
            param = new Object[]{};
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), param);
        else
            execute(param);
    }


    /**
     * Left empty; an office request is not restarted.
     */
    @Override
    public void reStart(Context context, Object[] params) {

    }
    //</editor-fold>
}
