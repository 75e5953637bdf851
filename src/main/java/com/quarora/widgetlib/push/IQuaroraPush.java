package com.quarora.widgetlib.push;

import android.content.Context;

/**
 * Package-private. Outside code reaches these operations only through QuaroraPushManager, which
 * forwards each call.
 */
interface IQuaroraPush {
    public void bindAccount(Context context, String account);

    public void unBindAccount(Context context, String account);

    public void unRegisterToken(Context context, String token);

    public void bindTag(Context context, String tag);

    public void unBindTag(Context context, String tag);
}
