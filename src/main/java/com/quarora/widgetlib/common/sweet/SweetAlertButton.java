/*
 * Holds a dialog button's label together with the callback it runs, both set once by the
 * constructor and serializable with it.
 */
package com.quarora.widgetlib.common.sweet;

import java.io.Serializable;

/**
 * 对话框按钮
 */
public class SweetAlertButton implements Serializable {

    public String text;
    public SweetCallback callback;

    public SweetAlertButton(String text, SweetCallback callback) {
        this.text = text;
        this.callback = callback;
    }
}
