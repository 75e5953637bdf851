/*
 * Changes how JavaScript dialogs from the Cordova web view are shown. Confirm and prompt print a
 * marker and then use the default handling. Alerts are replaced by a SweetAlertDialog whose style
 * is picked from keywords in the message. Each close path shown here settles the JsResult, which
 * lets the page's script continue.
 */
package net.quarora.crm.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

public class CrmCordovaChromeClient extends CordovaChromeClient {

    public CrmCordovaChromeClient(CordovaInterface ctx, CordovaWebView app) {
        super(ctx, app);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        System.out.print(" ---------------- onJsConfirm ------------------ ");
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        System.out.print(" ---------------- onJsPrompt ------------------ ");
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        System.out.print(" ---------------- onJsAlert ------------------ ");
        // 对话框类型：0 普通，1 失败，2 成功
        int alertColorType = 0;
        if (message.contains(CrmAppContext.getContext().getString(R.string.alert_successful)) || message.contains("success")) {
            alertColorType = 2;
        } else if (message.contains("失败") || message.contains("error") || message.contains("failed")) {
            alertColorType = 1;
        }

        SweetAlertDialog builder = new SweetAlertDialog(cordova.getActivity(), alertColorType);
        builder.setTitleText(message);
        // Touches outside are ignored, so only the button, back or a cancel closes the dialog.
        builder.setCanceledOnTouchOutside(false);
        builder.setConfirmText(CrmAppContext.getContext().getString(R.string.common_confirm));
        builder.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                dialog.dismiss();
                // Confirming the result releases the page's blocked alert call.
                result.confirm();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back acts like the confirm button. Returning true for any other key consumes
                // that key before the dialog sees it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    result.confirm();
                    return false;
                }
                return true;
            }
        });
        builder.setCancelable(true);
        builder.show();
        // Returning true tells the WebView that the alert is handled here, so its own dialog is
        // not shown.
        return true;
    }
}
