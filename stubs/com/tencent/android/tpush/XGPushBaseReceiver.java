// Stands in for com.tencent.android.tpush.XGPushBaseReceiver (Tencent XG push SDK): the app's push receiver. A
// broadcast with action PUSH_MESSAGE is a text message; one with action FEEDBACK and extra "type" = "showed" or
// "clicked" is a notification shown or clicked; each carries the extras "title", "content" and "custom_content".
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String custom = intent.getStringExtra("custom_content");
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(title, content, custom));
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            if ("showed".equals(intent.getStringExtra("type"))) {
                onNotifactionShowedResult(context, new XGPushShowedResult(title, content, custom));
            } else if ("clicked".equals(intent.getStringExtra("type"))) {
                onNotifactionClickedResult(context, new XGPushClickedResult(title, content, custom));
            }
        }
    }
}
