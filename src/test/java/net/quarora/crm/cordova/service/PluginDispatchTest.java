package net.quarora.crm.cordova.service;

import static org.junit.Assert.*;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import net.quarora.crm.cordova.event.IEvent;
import net.quarora.crm.cordova.event.IEventActivityLifecycle;
import net.quarora.crm.cordova.event.IEventNavigation;
import net.quarora.crm.cordova.event.IEventProgressView;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.ui.CrmCordovaActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A page's exec(service, action, args) reaches the action registered under that name, and the
 * action's result reaches the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PluginDispatchTest {

    /** The results sent back to the page: "callbackId status message". */
    static class PageView extends CordovaWebView {
        final List<String> results = new ArrayList<>();

        PageView() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void sendPluginResult(PluginResult result, String callbackId) {
            results.add(callbackId + " " + PluginResult.Status.values()[result.getStatus()] + " " + result.getMessage());
        }
    }

    /** The hosting screen as the actions see it: its web view and its events. */
    static class Host implements CrmCordovaInterface {
        final Map<String, IEvent> events = new HashMap<>();
        final PageView view;

        Host(PageView view) {
            this.view = view;
        }

        public CrmCordovaActivity getActivity() { return null; }
        public CordovaWebView getWebView() { return view; }
        public void loadUrl(String url) { }
        public void sendJavaScript(String statement) { }
        public IEvent getEventById(String id) { return events.get(id); }
        public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) { }
        public void setActivityResultCallback(CordovaPlugin plugin) { }
        public Object onMessage(String id, Object data) { return null; }
        public ExecutorService getThreadPool() { return null; }
    }

    @Test
    public void actionNameReachesItsActionAndItsResultTheCallback() throws Exception {
        PageView view = new PageView();
        final Host host = new Host(view);
        final List<String> progress = new ArrayList<>();
        final IEventActivityLifecycle.Status[] status = {IEventActivityLifecycle.Status.OnTop};
        host.events.put("IEventProgressView", new IEventProgressView() {
            public void show(String msg) { progress.add("show " + msg); }
            public void hide() { progress.add("hide"); }
            public String getEventId() { return "IEventProgressView"; }
        });
        host.events.put("IEventActivityLifecycle", new IEventActivityLifecycle() {
            public Status getStatus() { return status[0]; }
            public String getEventId() { return "IEventActivityLifecycle"; }
        });
        host.events.put("IEventNavigation", new IEventNavigation() {
            public JSONObject getParams(JSONArray keys, boolean shared) {
                try {
                    return new JSONObject().put(keys.getString(0), shared ? "shared" : "own");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            public void loadPage(String pagePath) { }
            public void loadPage(Intent intent) { }
            public String getEventId() { return "IEventNavigation"; }
        });

        ProgressViewService progressService = new ProgressViewService();
        progressService.initialize(host, view);
        progressService.execute("showProgressView", new JSONArray("[\"Saving\"]"), new CallbackContext("p1", view));
        progressService.execute("hiddenProgressView", new JSONArray(), new CallbackContext("p2", view));
        status[0] = IEventActivityLifecycle.Status.OnBackground;
        progressService.execute("showProgressView", new JSONArray("[\"Later\"]"), new CallbackContext("p3", view));
        assertEquals("[show Saving, hide]", progress.toString());

        NavigationHtmlPageService navigationService = new NavigationHtmlPageService();
        navigationService.initialize(host, view);
        navigationService.execute("recvShareParam", new JSONArray("[\"custid\"]"), new CallbackContext("n1", view));
        navigationService.execute("recvPrevPageParam", new JSONArray("[\"custid\"]"), new CallbackContext("n2", view));

        assertEquals("p1 OK \"OK\"", view.results.get(0));
        assertEquals("p2 OK \"OK\"", view.results.get(1));
        assertTrue(view.results.get(2).startsWith("p3 ERROR"));
        assertEquals("n1 OK {\"custid\":\"shared\"}", view.results.get(3));
        assertEquals("n2 OK {\"custid\":\"own\"}", view.results.get(4));
    }
}
