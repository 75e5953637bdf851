/*
 * Holds the chat-group task type codes and a static helper that broadcasts a group task's outcome.
 * The constructor only stores the context and type, and startTask runs the task on the parallel
 * pool.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.receiver.ChatObserver;
import net.quarora.crm.receiver.BroadcastConstants;

public class ChatGroupTask extends CrmBackgroundTask{


    private Context context;
    private int type;
    private String groupid;

    public ChatGroupTask(Context context,int type){
        super(context);
        this.context = context;
        this.type = type;
    }

    @Override
    public void startTask(Context context, Object[] params) {
        // Unlike the other tasks, params is passed through without a null check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), params);
        } else {
            execute(params);
        }
    }

    @Override
    public void reStart(Context context, Object[] params) {

    }


    /***
     * 发送群组广播，type为了区分任务
     */
    public static void sendChatGroupTaskBroadcast(Context context,String groupid,int type,boolean result,String msg_key) {
        // Receivers tell results apart by the type extra; the intent also carries the group id, a
        // success flag and the message key.
        Intent intent = new Intent(BroadcastConstants.CHATGROUP);
        intent.putExtra("result", result);
        intent.putExtra("groupid", groupid);
        intent.putExtra("type", type);
        intent.putExtra("msg_key",msg_key);
        context.sendBroadcast(intent);
        // Only group list and group info results also call ChatObserver.notifyUnread.
        if(type == Type_GroupInfo || type == Type_GroupList){
            ChatObserver.notifyUnread(context);
        }
    }



    /**
     * The codes run from 1010101 to 1010107 and are sent as the type extra of the group broadcast.
     */
    public final static int Type_GroupList = 1010101;//群组列表

    public final static int Type_AddGroup = 1010102;//创建群组

    public final static int Type_EditGroupName = 1010103;//修改群组

    public final static int Type_AddGroupMembers = 1010104;//添加群组成员

    public final static int Type_DeleteGroupMembers = 1010105;//删除群组成员

    public final static int Type_QuitGroup = 1010106;//退出群组

    public final static int Type_GroupInfo = 1010107;//群组信息


}
