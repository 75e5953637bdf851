/*
 * Static helpers that send refresh broadcasts for the message area. notifyList is private, so
 * outside code refreshes the message list only through notifyUnread, which logs first and then
 * sends the tab refresh before the list refresh.
 */
package net.quarora.crm.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 关于消息的观察者模式
 */
public class MessageObserver {

    /**
     * 发起刷新列表
     */
    private static void notifyList(Context applicationContext) {
        applicationContext.sendBroadcast(new Intent(BroadcastConstants.REFRESH_MESSAGE_LIST));
    }

    /**
     * 发起刷新tab
     */
    public static void notifyTab(Context applicationContext) {
        applicationContext.sendBroadcast(new Intent(BroadcastConstants.REFRESH_TAB_MESSAGE));
    }

    /**
     * 发起刷新tab群消息类型
     */
    public static void notifyMsgTab(Context applicationContext, int num) {
        Intent intent = new Intent(BroadcastConstants.REFRESH_TAB_NEWMESSAGE);
        // The count goes in the int extra groupmsg.
        intent.putExtra("groupmsg",num);
        applicationContext.sendBroadcast(intent);
    }

    /**
     * 发起刷新未读消息
     */
    public static void notifyUnread(Context applicationContext) {
        Log.d("MessageListView", "\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01 ---------- messageList \u5237\u65b0\u5217\u8868 ");
        notifyTab(applicationContext);
        notifyList(applicationContext);
    }

}
