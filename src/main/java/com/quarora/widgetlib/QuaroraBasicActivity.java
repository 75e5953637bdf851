/*
 * Base activity that puts a custom title bar into the support ActionBar, shows prompt and loading
 * dialogs, and routes activity results to per-call listeners. onCreate installs the lazily built
 * NavigationText through setNavigation. setNavigation also records the view as the current
 * navigation when it is a NavigationContainer. startActivityForListener hands out request codes
 * upward from 0x4000 and stores each listener in a SparseArray, and onActivityResult consumes each
 * entry once. Prompts live in toastDialog and the loading state in dialog; onDestroy dismisses
 * both.
 */
package com.quarora.widgetlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.common.navigation.NavigationContainer;
import com.quarora.widgetlib.common.navigation.NavigationText;
import com.quarora.widgetlib.common.navigation.NavigationTitleMenu;
import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;
import com.quarora.widgetlib.common.sweet.OnLoadingCallbackListener;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

/**
 * 页面基类：标题栏（放在 ActionBar 的自定义视图里）、提示框、加载框、以监听方式接收页面结果
 */
public class QuaroraBasicActivity extends AppCompatActivity {

    /**
     * 提示框（onToast 系列）
     */
    protected SweetAlertDialog toastDialog;
    /**
     * 加载框（loading / dismissLoading）
     */
    protected SweetAlertDialog dialog;

    /**
     * 当前的标题栏（默认标题栏或 setNavigation 设置的 NavigationContainer）
     */
    protected NavigationContainer navigation;
    /**
     * Created on the first getDefaultNavigation call and reused after that, so every call returns
     * the same instance.
     */
    private NavigationText defaultNavigation;
    /**
     * Holds the last view passed to setNavigation, whatever its type; getTitleMenuNavigation tests
     * this field, not navigation.
     */
    private View navigationView;
    /**
     * Maps each request code to its listener; an entry is removed on the first result that arrives
     * for that code.
     */
    private final SparseArray<OnActivityResultListener> resultListeners = new SparseArray<>();
    /**
     * Starts at 0x4000 (16384) and grows by one for each startActivityForListener call.
     */
    private int nextRequestCode = 0x4000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default bar is installed on every creation; a subclass can replace it by calling
        // setNavigation after super.onCreate.
        setNavigation(getDefaultNavigation());
    }

    /**
     * 默认的文字标题栏：返回按钮 + 标题 + 右按钮
     */
    public NavigationText getDefaultNavigation() {
        if (defaultNavigation == null) {
            defaultNavigation = new NavigationText(this);
        }
        return defaultNavigation;
    }

    /**
     * 当前标题栏是下拉菜单标题栏时返回它，否则为 null
     */
    public NavigationTitleMenu getTitleMenuNavigation() {
        return navigationView instanceof NavigationTitleMenu ? (NavigationTitleMenu) navigationView : null;
    }

    /**
     * 把视图放到 ActionBar 上作为标题栏
     */
    public void setNavigation(View view) {
        navigationView = view;
        // A view that is not a NavigationContainer updates navigationView but leaves the previous
        // navigation field unchanged.
        if (view instanceof NavigationContainer) {
            navigation = (NavigationContainer) view;
        }
        ActionBar actionBar = getSupportActionBar();
        // Without an ActionBar, or with a null view, the fields above are still updated but
        // nothing is shown.
        if (actionBar == null || view == null) {
            return;
        }
        // A view can have only one parent, so it is detached from any earlier parent before
        // setCustomView adds it again; adding a view that still has a parent throws
        // IllegalStateException.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Hides the home icon and the built-in title, so the custom view is the only content of
        // the bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        // When the ActionBar is backed by a Toolbar, its start and end content insets are set to
        // zero so the custom view spans the full width.
        if (view.getParent() instanceof android.support.v7.widget.Toolbar) {
            ((android.support.v7.widget.Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * 启动页面，它以 RESULT_OK 返回时把结果交给 listener
     */
    public void startActivityForListener(Intent intent, OnActivityResultListener listener) {
        // Codes count up per call: the first is 0x4000, the next 0x4001, and so on; each listener
        // gets its own code.
        int requestCode = nextRequestCode++;
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for codes not registered here, or already consumed, are ignored after the super
        // call.
        OnActivityResultListener listener = resultListeners.get(requestCode);
        if (listener == null) {
            return;
        }
        // The entry is removed before the result code is checked, so a cancelled result also drops
        // the listener without calling it.
        resultListeners.remove(requestCode);
        if (resultCode == RESULT_OK) {
            // The listener never receives null: missing result data is replaced by an empty
            // Intent.
            listener.onResult(data == null ? new Intent() : data);
        }
    }

    public void onToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 提示 callback.msg，用户确认后执行 callback
     */
    public void onToast(OnDismissCallbackListener callback) {
        // The callback supplies both the message and the alert type, and it also serves as the
        // confirm-click handler.
        showToastDialog(callback.msg, callback.alertType).setConfirmClickListener(callback);
    }

    public void onToastErrorMsg(String msg) {
        showToastDialog(msg, SweetAlertDialog.ERROR_TYPE);
    }

    public void onToastSuccess(String msg) {
        showToastDialog(msg, SweetAlertDialog.SUCCESS_TYPE);
    }

    /**
     * Keeps at most one prompt at a time by dismissing a visible previous one. The new dialog is
     * built and returned even while the activity is finishing, but it is shown only when it is
     * not, so callers can always chain setters on the result.
     */
    private SweetAlertDialog showToastDialog(String msg, int alertType) {
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }
        toastDialog = new SweetAlertDialog(this, alertType).setTitleText(msg)
                .setConfirmText(getString(android.R.string.ok));
        if (!isFinishing()) {
            toastDialog.show();
        }
        return toastDialog;
    }

    /**
     * 显示加载框；已显示时只换文字
     */
    public void loading(String msg) {
        // No loading dialog is started on an activity that is finishing.
        if (isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            // Reuses the visible dialog and resets it to the progress type, so a dialog that was
            // turned into a prompt goes back to a spinner.
            dialog.setTitleText(msg).changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        } else {
            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(msg);
            // Made non-cancelable so the back key cannot close it; only dismissLoading or
            // onDestroy closes it.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public void dismissLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 加载框变为 callback 的提示，用户确认后执行 callback；没有加载框时另开提示框
     */
    public void dismissLoading(final OnDismissCallbackListener callback) {
        // Turns the visible loading dialog into the prompt in place: the cancel button is hidden,
        // OK becomes the confirm text and the callback handles the click.
        if (dialog != null && dialog.isShowing()) {
            dialog.setTitleText(callback.msg).showCancelButton(false)
                    .setConfirmText(getString(android.R.string.ok))
                    .setConfirmClickListener(callback).changeAlertType(callback.alertType);
        } else {
            // With no loading dialog showing, the callback is shown through a separate prompt
            // dialog instead.
            onToast(callback);
        }
    }

    /**
     * 加载框变为询问：确认执行 callback，取消只关闭
     */
    public void dismissLoading(OnLoadingCallbackListener callback) {
        // Opens a default-type dialog first, so the warning always has a dialog to transform; it
        // is stored in dialog, so a later dismissLoading() closes it.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new SweetAlertDialog(this);
            dialog.show();
        }
        dialog.setTitleText(callback.msg).setCancelText(getString(android.R.string.cancel))
                .setConfirmText(getString(android.R.string.ok))
                .setConfirmClickListener(callback).changeAlertType(SweetAlertDialog.WARNING_TYPE);
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before super.onDestroy so no dialog window outlives the
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }
        super.onDestroy();
    }
}
