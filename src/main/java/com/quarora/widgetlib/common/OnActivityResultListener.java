package com.quarora.widgetlib.common;

import android.content.Intent;

/**
 * startActivityForListener 启动的页面以 RESULT_OK 返回时收到它的结果
 */
public interface OnActivityResultListener {
    void onResult(Intent data);
}
