/*
 * Carries out push operations through XGPushManager, each on the application context. Every
 * operation returns without doing anything when its string argument is null or empty.
 */
package com.quarora.widgetlib.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

public class XinGePush implements IQuaroraPush {

    public XinGePush(Context context) {
        Log.d(QuaroraPushManager.LogTag, "开始腾讯信鸽注册操作");
        // Registers the device with no account as soon as the backend is created; both callbacks
        // are empty, so the result is dropped.
        XGPushManager.registerPush(context.getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {

            }

            @Override
            public void onFail(Object data, int errCode, String msg) {

            }
        });
    }

    @Override
    public void bindAccount(Context context, String account) {
        if (TextUtils.isEmpty(account)) return;
        // Registers again with the account bound; success and failure are both ignored.
        XGPushManager.registerPush(context.getApplicationContext(), account, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {

            }

            @Override
            public void onFail(Object data, int errCode, String msg) {

            }
        });
    }

    @Override
    public void unBindAccount(Context context, String account) {
        if (TextUtils.isEmpty(account)) return;
        // The given account only gates the call; registration is redone with the account string
        // "*".
        XGPushManager.registerPush(context.getApplicationContext(), "*");
    }

    @Override
    public void unRegisterToken(Context context, String token) {
        if (TextUtils.isEmpty(token)) return;
        // token is only checked for emptiness; unregisterPush takes no token and unregisters the
        // whole device.
        XGPushManager.unregisterPush(context.getApplicationContext());
    }

    @Override
    public void bindTag(Context context, String tag) {
        if (TextUtils.isEmpty(tag)) return;
        XGPushManager.setTag(context.getApplicationContext(), tag);
    }

    @Override
    public void unBindTag(Context context, String tag) {
        if (TextUtils.isEmpty(tag)) return;
        XGPushManager.deleteTag(context.getApplicationContext(), tag);
    }
}
