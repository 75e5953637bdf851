/*
 * Lazily created singleton that forwards push-account and tag operations to a XinGePush backend,
 * which it creates once. init must run before getInstance, and later init calls are ignored, even
 * with another context.
 */
package com.quarora.widgetlib.push;

import android.content.Context;

/**
 * User Push
 */

public class QuaroraPushManager implements IQuaroraPush {
    public static final String LogTag = "TPushReceiver";
    /**
     * volatile, together with the double check in init, so no thread sees a half-built instance
     * and only one backend registers.
     */
    private static volatile QuaroraPushManager instance;
    private IQuaroraPush quaroraPush;

    /**
     * Throws IllegalArgumentException when init hasn't run yet, instead of creating the instance.
     */
    public static QuaroraPushManager getInstance() {
        if (instance == null)
            throw new IllegalArgumentException("QuaroraPushManager should be inited firstly.");
        else
            return instance;
    }

    /*必须要先调用init方法进行初始化*/
    public static void init(Context context) {
        if (instance == null) {
            synchronized (QuaroraPushManager.class) {
                if (instance == null)
                    instance = new QuaroraPushManager(context);
            }
        }
    }

    // 选择并初始化相应的推送方法
    private QuaroraPushManager(Context context) {
        // Creating the backend starts device registration. Passing the application context keeps
        // the caller's Activity from being held.
        quaroraPush = new XinGePush(context.getApplicationContext());
    }

    /**
     * Each operation forwards its arguments unchanged to quaroraPush.
     */
    @Override
    public void bindAccount(Context context, String account) {
        quaroraPush.bindAccount(context, account);
    }

    @Override
    public void unBindAccount(Context context, String account) {
        quaroraPush.unBindAccount(context, account);
    }

    @Override
    public void unRegisterToken(Context context, String unRegisterToken) {
        quaroraPush.unRegisterToken(context, unRegisterToken);
    }

    @Override
    public void bindTag(Context context, String tag) {
        quaroraPush.bindTag(context, tag);
    }

    @Override
    public void unBindTag(Context context, String tag) {
        quaroraPush.unBindTag(context, tag);
    }

}
