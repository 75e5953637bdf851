/*
 * Shows a layout in a cancelable dialog at full screen width pinned to the bottom, then hands the
 * inflated view and the dialog to a callback that wires up the contents.
 */
package net.quarora.crm.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.ScreenUtils;

import net.quarora.crm.R;

public class DialogWindowFullScreen {

    public static DialogWindowFullScreen create() {
        return new DialogWindowFullScreen();
    }

    public void showWindow(Context mContext, int layoutId, final DialogListener listener) {
        // With no parent, the root's own layout params are not applied. The window attributes
        // below set the size instead.
        @SuppressLint("InflateParams") final View view = LayoutInflater.from(mContext).inflate(layoutId, null);
        /**
         * give style for dialog window
         */
        Dialog dialog = new Dialog(mContext, R.style.dialogStyle);
        dialog.setContentView(view);
        dialog.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);


        // Width and gravity are set on the window's attributes after show, and setAttributes
        // applies them. Soft input pans the window rather than resizing it.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lps = window.getAttributes();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        lps.width = ScreenUtils.getScreenWidth();
        lps.gravity = Gravity.BOTTOM;
        window.setAttributes(lps);

        // The callback runs while the dialog is already showing. listener must not be null.
        listener.listenerCallBack(view, dialog);
    }

    public interface DialogListener {
        void listenerCallBack(View view, Dialog dialog);
    }

}
