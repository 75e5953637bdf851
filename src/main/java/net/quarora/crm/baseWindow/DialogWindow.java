/*
 * Inflates the layout without a parent, puts it in an untitled dialog sized full width and content
 * high, and lets the listener wire views before show(), so the first frame already holds its
 * setup. A null listener shows the bare layout; the shown dialog is returned for later dismissal.
 */
package net.quarora.crm.baseWindow;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows a layout as a full-width dialog and hands its view and the dialog to the listener, which
 * wires the views.
 */
public class DialogWindow {

    public interface DialogListener {
        void listenerCallBack(View view, Dialog dialog);
    }

    public static DialogWindow create() {
        return new DialogWindow();
    }

    public Dialog showWindow(Context context, int layoutId, DialogListener listener) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        Dialog dialog = new Dialog(context);
        // Android only accepts window features before content is set, so this must stay ahead of
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (listener != null) {
            listener.listenerCallBack(view, dialog);
        }
        dialog.show();
        return dialog;
    }
}
