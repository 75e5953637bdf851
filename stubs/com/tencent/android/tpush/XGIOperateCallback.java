// Stands in for com.tencent.android.tpush.XGIOperateCallback (Tencent XG push SDK): the outcome of an operation.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
