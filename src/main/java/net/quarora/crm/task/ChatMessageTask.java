/*
 * Base for chat message tasks: it defines the string task names and stores the task type, with
 * group id and message key fields for subclasses. startTask and reStart do nothing here.
 */
package net.quarora.crm.task;

import android.content.Context;

public class ChatMessageTask extends CrmBackgroundTask {

    public final static String TASK_HistoryList = "TASK_HistoryList";

    public final static String TASK_SendMessage = "TASK_SendMessage";

    public final static String TASK_GetMessage = "TASK_GetMessage";

    public final static String TASK_IgnoreHistoryList = "TASK_IgnoreHistoryList";

    public final static String TASK_LeaveMessage = "TASK_LeaveMessage";

    /**
     * One of the TASK_ constants, passed to the constructor.
     */
    protected String taskType;

    protected String groupid;

    protected String msg_key;

    public ChatMessageTask(Context context,String taskType) {
        super(context);
        this.taskType= taskType;
    }

    @Override
    public void startTask(Context context, Object[] params) {
    }

    @Override
    public void reStart(Context context, Object[] params) {
    }
}
