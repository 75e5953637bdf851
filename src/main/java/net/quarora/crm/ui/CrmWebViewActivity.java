/*
 * Hosts Cordova content by implementing CordovaInterface, returning itself as the activity and
 * handing plugins a thread pool owned by this activity; the result-callback and message methods do
 * nothing.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quarora.crm.util.BasicUIEvent;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class CrmWebViewActivity extends BasicSherlockActivity implements CordovaInterface, BasicUIEvent {
    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {

    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {

    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void execute(int action, Object obj) {

    }

    /**
     * A cached pool creates threads on demand and reuses idle ones; plugins get this same instance
     * from getThreadPool.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }
}
