/*
 * Static helpers that turn CRM team events into broadcasts with no extras through the given
 * Context, so any registered receiver can refresh its view; nothing is kept between calls.
 */
package net.quarora.crm.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * 关于CRMTeam的观察者模式
 */
public class CRMTeamObserver {

    /**
     * 发起刷新列表
     */
    public static void notifyMessageList(Context applicationContext) {
        applicationContext.sendBroadcast(new Intent(BroadcastConstants.REFRESH_MESSAGE_CRMTEAM_LIST));
    }

    /**
     * 发起刷新tab
     */
    public static void notifyMessageTab(Context applicationContext) {
        // Same action as MessageObserver.notifyTab, so a receiver cannot tell which helper sent
        // it.
        applicationContext.sendBroadcast(new Intent(BroadcastConstants.REFRESH_TAB_MESSAGE));
    }

    /**
     * 发起刷新角标
     */
    public static void notifyMessageUnreadNum(Context applicationContext) {
        applicationContext.sendBroadcast(new Intent(BroadcastConstants.REFRESH_MESSAGE_CRMTEAM));
    }

    /**
     * 发起刷新未读消息
     */
    public static void notifyUnread(Context applicationContext) {
        // The tab refresh is sent before the unread-count refresh.
        notifyMessageTab(applicationContext);
        notifyMessageUnreadNum(applicationContext);
    }

    public static void notifyDynamicEntity(Context applicationContext) {
        applicationContext.sendBroadcast(new Intent(BroadcastConstants.REFRESH_DYNAMICENTITY));
    }

    public static void notifyFuncActive(Context applicationContext) {
        applicationContext.sendBroadcast(new Intent(BroadcastConstants.REFRESH_FUNCATIVE));
    }
}
