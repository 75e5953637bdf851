package com.quarora.widgetlib.common.sweet;

import java.io.Serializable;

/**
 * 对话框按钮回调
 */
public abstract class SweetCallback implements SweetAlertDialog.OnSweetClickListener, Serializable {
}
