/*
 * Base screen for reports shown in a Cordova web view. onCreate sets up the view with JavaScript
 * on and caching off, then calls initPage, which is empty here. refreshView and
 * onClearCacheComplete call initPage again. Of the Cordova interface methods, only getActivity and
 * getThreadPool return anything. Finishing destroys the web view and clears its history. A waiting
 * dialog is shown and hidden on request and dismissed in onDestroy.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.quarora.widgetlib.common.IphoneWaitingDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

public class CrmReportActivity extends CrmWebViewActivity {
    protected CordovaWebView appView;
    /**
     * Handed to Cordova through getThreadPool. A cached pool creates threads when needed and
     * reuses idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private IphoneWaitingDialog iphoneDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appView = new CordovaWebView(CrmReportActivity.this);
        appView.getSettings().setJavaScriptEnabled(true);
        appView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        appView.getSettings().setAppCacheEnabled(false);
        // With LOAD_NO_CACHE, pages are always fetched from the network rather than from the
        // cache.
        appView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        appView.setDrawingCacheEnabled(false);
        // Detaches the view if it already has a parent. Adding a child that has a parent to
        // another layout throws IllegalStateException.
        ViewGroup parent = (ViewGroup) appView.getParent();
        if (parent != null) {
            parent.removeView(appView);
        }
        initPage();
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {

    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {

    }

    @Override
    public void execute(int taskId, Object obj) {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public void initPage() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissWaitingDialog();
    }

    /**
     * Shows the report again: the page reloads with its data. A report screen that pushes its data
     * into the page does that here instead.
     */
    public void refreshView() {
        initPage();
    }


    public void onClearCacheComplete() {
        initPage();
    }

    @Override
    public void finish() {
        super.finish();
        // The web view is torn down after super.finish has been requested.
        clearCache();
    }

    public void clearCache() {
        // Does nothing if onCreate never created the view.
        if (appView != null) {
            appView.handleDestroy();
            appView.clearHistory();
        }
    }

    /**
     * 在后台任务中向页面发送js语句
     */
    protected void sendJsWithDialog(final String statement) {
        // The statement is sent from doInBackground. The pre and post hooks only call super.
        final AsyncTask<String, Integer, String> sendJsTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... urls) {
                appView.sendJavascript(statement);
                return "";
            }


            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        };
        sendJsTask.execute();
    }


    /**
     * The dialog is created once and reused, and the isShowing check prevents a second show. Any
     * exception from creating or showing it is swallowed, so the screen may simply stay without a
     * dialog.
     */
    public void showWaitingDialog() {
        try {
            if (iphoneDialog == null) {
                iphoneDialog = new IphoneWaitingDialog(this);
            }
            if (!iphoneDialog.isShowing()) {
                iphoneDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Can be called when the dialog was never created or is already hidden, as onDestroy does.
     */
    public void dismissWaitingDialog() {
        try {
            if (iphoneDialog != null && iphoneDialog.isShowing()) {
                iphoneDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }
}
