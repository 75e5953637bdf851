/*
 * An abstract dialog click listener that carries a message. A click closes the dialog first and
 * then runs the subclass's onCallback.
 */
package com.quarora.widgetlib.common.sweet;

/**
 * 加载框上的询问：msg 为询问文字，用户确认后执行 onCallback，取消则只关闭
 */
public abstract class OnLoadingCallbackListener implements SweetAlertDialog.OnSweetClickListener {

    public String msg;

    public OnLoadingCallbackListener(String msg) {
        this.msg = msg;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
        onCallback();
    }

    public abstract void onCallback();
}
