/*
 * A dialog click listener that carries a message and an alert type, with the type defaulting to
 * success. A click closes the dialog and then runs onCallback, which does nothing unless a
 * subclass overrides it.
 */
package com.quarora.widgetlib.common.sweet;

/**
 * 加载框结束时给出的提示：msg 为提示文字，alertType 为提示样式（默认成功），用户确认后执行 onCallback
 */
public class OnDismissCallbackListener implements SweetAlertDialog.OnSweetClickListener {

    public String msg;
    public int alertType = SweetAlertDialog.SUCCESS_TYPE;

    public OnDismissCallbackListener(String msg) {
        this.msg = msg;
    }

    public OnDismissCallbackListener(String msg, int alertType) {
        this.msg = msg;
        this.alertType = alertType;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
        onCallback();
    }

    /**
     * 提示被确认后执行
     */
    public void onCallback() {
    }
}
