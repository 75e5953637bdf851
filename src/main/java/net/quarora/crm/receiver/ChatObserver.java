/*
 * Static helpers that send chat refresh broadcasts; the compound methods at the end fire several
 * of them in a fixed order, and notifyUnread also calls MessageObserver for the message tab. Only
 * the two notifyChatMessage forms that build REFRESH_CHATMESSAGEINFO and REFRESH_CHATMESSAGE call
 * setPackage to limit delivery to this app; the other helpers reach any receiver registered for
 * the action.
 */
package net.quarora.crm.receiver;

import android.content.Context;
import android.content.Intent;

import net.quarora.crm.data.dalex.ChatMessageDALEx;

/**
 * 关于聊天的观察者模式
 */
public class ChatObserver {

    /**
     * 发起刷新聊天组列表
     */
    public static void notifyGroupList(Context applicationContext) {
        applicationContext.sendBroadcast(new Intent(BroadcastConstants.REFRESH_CHATGROUP));
    }

    /**
     * 发起刷新最近的聊天的通知
     */
    public static void notifyRecentlyList(Context applicationContext, int messageLengthType) {
        Intent intent = new Intent(BroadcastConstants.REFRESH_RECENTLY);
        // Receivers read this int back under the same key; MessageReceiver passes the push mtype,
        // 1 or 2.
        intent.putExtra("messagelengthtype", messageLengthType);
        applicationContext.sendBroadcast(intent);
    }

    public static void notifyRecentlyList(Context applicationContext) {
        // The length type defaults to 1.
        notifyRecentlyList(applicationContext, 1);
    }

    /**
     * 发起刷新聊天信息
     */
    public static void notifyChatMessage(Context applicationContext, ChatMessageDALEx messageDALEx, int messageLengthType) {
        Intent intent = new Intent(BroadcastConstants.REFRESH_CHATMESSAGEINFO);
        intent.setPackage(applicationContext.getPackageName());
        intent.putExtra("message", messageDALEx);
        intent.putExtra("messagelengthtype", messageLengthType);
        applicationContext.sendBroadcast(intent);
    }

    public static void notifyChatMessage(Context applicationContext, ChatMessageDALEx messageDALEx) {
        notifyChatMessage(applicationContext, messageDALEx, 1);
    }

    /**
     * 发起刷新聊天信息状态
     */
    public static void notifyChatMessage(Context applicationContext, String messageId, int messageStatus) {
        // Status update for one message by id, on a different action from the two overloads above.
        Intent intent = new Intent(BroadcastConstants.REFRESH_CHATMESSAGE);
        intent.setPackage(applicationContext.getPackageName());
        intent.putExtra("messageid", messageId);
        intent.putExtra("messagestatus", messageStatus);
        applicationContext.sendBroadcast(intent);

    }

    /**
     * 发起刷新聊天室
     */
    public static void notifyChatRoomInfo(Context applicationContext) {
        applicationContext.sendBroadcast(new Intent(BroadcastConstants.REFRESH_CHATROOM));
    }

    /**
     * 发起刷新聊天室系统信息
     */
    public static void notifySystemMsgAdd(Context applicationContext) {
        applicationContext.sendBroadcast(new Intent(BroadcastConstants.REFRESH_CHATGROUP_SYSTEMMESSAGE));
    }

    public static void notifyIgnore(Context applicationContext) {
        notifyGroupList(applicationContext);
        notifyRecentlyList(applicationContext);
    }

    public static void notifyUnread(Context applicationContext) {
        notifyRecentlyList(applicationContext);
        MessageObserver.notifyTab(applicationContext);
        // Passes 0 as the group message count for the tab.
        MessageObserver.notifyMsgTab(applicationContext, 0);
    }

    /**
     * Adding and removing members send the same three broadcasts in the same order: group list,
     * then recent list with length type 1, then chat room.
     */
    public static void notifyChatGroupAddMember(Context applicationContext) {
        notifyGroupList(applicationContext);
        notifyRecentlyList(applicationContext);
        notifyChatRoomInfo(applicationContext);
    }

    public static void notifyChatGroupDeleteMember(Context applicationContext) {
        notifyGroupList(applicationContext);
        notifyRecentlyList(applicationContext);
        notifyChatRoomInfo(applicationContext);
    }
}
