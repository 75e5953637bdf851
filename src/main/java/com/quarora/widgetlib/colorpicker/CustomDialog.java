/*
 * Shows a caller-supplied view as the entire content of an AppCompat dialog.
 */
package com.quarora.widgetlib.colorpicker;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;

public class CustomDialog extends AppCompatDialog {
    private View view;

    public CustomDialog(Context context, View view) {
        super(context);
        // This view is kept until onCreate, which installs it as the dialog's content.
        this.view = view;
        this.supportRequestWindowFeature(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(this.view);
        super.onCreate(savedInstanceState);
    }
}
