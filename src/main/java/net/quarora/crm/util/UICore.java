/*
 * A singleton holding app-level UI helpers. It cancels all notifications when the app goes to the
 * background. A set of eventTask overloads create a CommandTaskEvent for a BasicUIEvent and
 * execute it with the action code as a string and a params object. Each overload catches any
 * exception from construction or execute, prints it, and returns whatever task was built, which is
 * null if construction threw. quitapp cancels notifications and clears the singleton, so the next
 * getInstance creates a fresh one.
 */
package net.quarora.crm.util;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.ui.BasicSherlockActivity;

public class UICore {

    private static UICore instance=new UICore();
    private ConnectivityManager conMgr;
    public int enteryType;
    private long ctime = 0;


    // 类的构造函数
    private UICore() {
    }

    public static UICore getInstance() {
        // This check is what rebuilds the singleton after quitapp has set it to null.
        if (instance == null) {
            instance = new UICore();
        }
        return instance;
    }




    /**
     * 放入后台，取消通知
     */
    public void cancelInBackground() {
        if (CrmAppContext.getContext()==null)return;
        doCancelInBackground(CrmAppContext.getContext());
    }


    // 私有的放入后台的方法
    private void doCancelInBackground(Context context) {
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted.
        mNotifyMgr.cancelAll();

    }

    /**
     * 按context类型创建并执行事件任务
     */
    public static CommandTaskEvent eventTask(Context context, int actionCode, String hint,
                                             Object params) {
        // FragmentActivity is tested first, so any context that is one takes this branch. Both
        // casts also require the context to implement BasicUIEvent. Contexts matching neither type
        // get null.
        if (context instanceof FragmentActivity)
            return eventTask((BasicUIEvent) context, (FragmentActivity) context, actionCode, hint,
                    params);
        if (context instanceof BasicSherlockActivity)
            return eventTask((BasicUIEvent) context, (BasicSherlockActivity) context, actionCode,
                    hint, params);
        return null;
    }

    public static CommandTaskEvent eventTask(BasicUIEvent event, FragmentActivity activity,
                                             int actionCode, String hint, Object params) {
        CommandTaskEvent task = null;
        try {
            task = new CommandTaskEvent(event, activity, hint);
            // The action code is passed as a decimal string, so 12 becomes "12", followed by
            // params.
            task.execute(actionCode + "", params);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("cancel:  success!!");
        }
        return task;
    }

    public static CommandTaskEvent eventTask(BasicUIEvent event,
                                             BasicSherlockActivity activity, int actionCode,
                                             String hint, Object params) {
        CommandTaskEvent task = null;
        try {
            task = new CommandTaskEvent(event, activity, hint);
            task.execute(actionCode + "", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return task;
    }

    public static CommandTaskEvent eventTask(BasicUIEvent event,
                                             BasicSherlockActivity activity,
                                             PreExecuteEvent preExecuteEvent,
                                             PostExecuteEvent postExecuteEvent, int actionCode, String hint, Object params) {
        CommandTaskEvent task = null;
        try {
            // The activity is not handed to the task here; only the event, the pre and post
            // callbacks and the hint are.
            task = new CommandTaskEvent(event, preExecuteEvent, postExecuteEvent, hint);
            task.execute(actionCode + "", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return task;
    }

    public static CommandTaskEvent eventTask(BasicUIEvent event,
                                             FragmentActivity activity,
                                             PreExecuteEvent preExecuteEvent,
                                             PostExecuteEvent postExecuteEvent, int actionCode, String hint, Object params) {
        CommandTaskEvent task = null;
        try {
            task = new CommandTaskEvent(event, preExecuteEvent, postExecuteEvent, hint);
            task.execute(actionCode + "", params);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("cancel:  success!!");
        }
        return task;
    }

    public static CommandTaskEvent eventTask(BasicUIEvent event,
                                             Service service, int actionCode, String hint,
                                             Object params) {
        CommandTaskEvent task = null;
        try {
            // The service overload builds the task without a hint.
            task = new CommandTaskEvent(event, service);
            task.execute(actionCode + "", params);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("cancel:  success!!");
        }
        return task;
    }

    public static CommandTaskEvent eventTask(BasicUIEvent event,
                                             AppCompatActivity activity,
                                             PreExecuteEvent preExecuteEvent,
                                             PostExecuteEvent postExecuteEvent, int actionCode, String hint, Object params) {
        CommandTaskEvent task = null;
        try {
            task = new CommandTaskEvent(event, preExecuteEvent, postExecuteEvent, hint);
            task.execute(actionCode + "", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return task;
    }

    public void quitapp() {
        cancelInBackground();
        // Clearing instance lets getInstance build a new object on its next call.
        conMgr = null;
        instance = null;
    }
}
