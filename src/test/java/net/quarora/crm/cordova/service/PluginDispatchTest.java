/*
 * Drives the Cordova actions in two ways. The first test calls the services directly on a stub
 * host, a PageView that records every PluginResult and a map of IEvent stubs that the test can
 * steer. The other two tests start from a logged-in home, open a plugin page and call its services
 * through CordovaJobsTest's helpers. Results sent straight to the page are read from
 * PageView.results in arrival order. The product selector's answer is read as the last JavaScript
 * evaluated in the page.
 */
package net.quarora.crm.cordova.service;

import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.ui.CordovaJobsTest.call;
import static net.quarora.crm.ui.CordovaJobsTest.exec;
import static net.quarora.crm.ui.CordovaJobsTest.openPlugin;
import static net.quarora.crm.ui.CordovaJobsTest.page;
import static net.quarora.crm.ui.Screens.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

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
import net.quarora.crm.R;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.ui.CrmCordovaActivity;
import net.quarora.crm.ui.customize.ProductTreeItemMultiSelectActivity;
import net.quarora.crm.ui.customize.RecordJobsTest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import server.CrmServer;

/**
 * A page's exec(service, action, args) reaches the action registered under that name, and the
 * action's result reaches the page's callback; and, from home, the rules that the plugin pages rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PluginDispatchTest {

    /** The results sent back to the page: "callbackId status message". */
    static class PageView extends CordovaWebView {
        /**
         * Filled in call order, so the assertions read results 0 to 4 as callbacks p1, p2, p3, n1,
         * n2.
         */
        final List<String> results = new ArrayList<>();

        PageView() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void sendPluginResult(PluginResult result, String callbackId) {
            // The int status is turned back into its enum through values(), so the status must be
            // a valid ordinal. getMessage gives the JSON-encoded payload, which is why a string
            // result shows up quoted, as "OK".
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
        /**
         * The services reach the progress, lifecycle and navigation stubs only through this
         * lookup, so each map key must equal the id that the service asks for.
         */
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
        // A one-element array lets the anonymous lifecycle stub read a status that the test
        // changes later, before the third progress call.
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
                    // Echoes the first requested key with "shared" or "own", so the result shows
                    // which flag the action passed.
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
        // With the screen in the background, the next showProgressView must not reach the progress
        // stub. That is why "show Later" is absent from the expected trace and p3 ends in ERROR.
        status[0] = IEventActivityLifecycle.Status.OnBackground;
        progressService.execute("showProgressView", new JSONArray("[\"Later\"]"), new CallbackContext("p3", view));
        assertEquals("[show Saving, hide]", progress.toString());

        NavigationHtmlPageService navigationService = new NavigationHtmlPageService();
        navigationService.initialize(host, view);
        navigationService.execute("recvShareParam", new JSONArray("[\"custid\"]"), new CallbackContext("n1", view));
        navigationService.execute("recvPrevPageParam", new JSONArray("[\"custid\"]"), new CallbackContext("n2", view));

        // Both progress actions answer with the string "OK", which arrives JSON-quoted.
        assertEquals("p1 OK \"OK\"", view.results.get(0));
        assertEquals("p2 OK \"OK\"", view.results.get(1));
        assertTrue(view.results.get(2).startsWith("p3 ERROR"));
        // recvShareParam asked for the shared parameters and recvPrevPageParam for the page's own,
        // as the "shared" and "own" values show.
        assertEquals("n1 OK {\"custid\":\"shared\"}", view.results.get(3));
        assertEquals("n2 OK {\"custid\":\"own\"}", view.results.get(4));
    }

    /** From home: the plugin that a menu entry opens is the newest version of its entity's plugin that is still enabled. */
    @Test
    @Config(application = net.quarora.crm.base.TestCrmApplication.class)
    public void menuEntryOpensTheNewestEnabledVersionOfItsPlugin() throws Exception {
        CrmServer server = loggedIn();
        try {
            // Both copies are read from the seeded "plugin-followup-1" row and then given new
            // version ids and numbers, so saving them adds versions 2 and 3 alongside version 1.
            PluginDALEx second = PluginDALEx.get().queryById("plugin-followup-1");
            second.setPluginversionid("plugin-followup-2");
            second.setVersion(2);
            second.setPluginname("商机跟进 2.0");
            PluginDALEx third = PluginDALEx.get().queryById("plugin-followup-1");
            third.setPluginversionid("plugin-followup-3");
            third.setVersion(3);
            third.setPluginname("商机跟进 3.0");
            // Status 0 disables version 3. The newest enabled version is then 2, whose name the
            // pluginInfo answer must carry.
            third.setStatus(0);
            PluginDALEx.get().save(new PluginDALEx[]{second, third});

            CrmCordovaActivity activity = openPlugin();
            assertTrue(exec(activity, "PluginInfoService", "pluginInfo", "i1", "[]").contains("\"pluginname\":\"商机跟进 2.0\""));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running for
            // later tests.
            server.stop();
        }
    }

    /** From home: the product selector's multiple choice answers every picked product; a picker left without a choice answers nothing. */
    @Test
    @Config(application = net.quarora.crm.base.TestCrmApplication.class)
    public void productSelectorAnswersEachPickedProductAndNothingWhenLeft() throws Exception {
        CrmServer server = loggedIn();
        try {
            CrmCordovaActivity activity = openPlugin();
            call(activity, "WidgetService", "productSelector", "s1", "[false]");
            // The productSelector call starts the picker for a result. The shadow keeps that
            // request so the test can build the picker from the same intent and answer it.
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            // Built from the captured intent, so the picker gets the extras that WidgetService put
            // on it.
            ProductTreeItemMultiSelectActivity products = Robolectric.buildActivity(ProductTreeItemMultiSelectActivity.class, pick.intent).setup().get();
            idle();
            RecordJobsTest.into(products, "软件");
            tap(products, "CRM 标准版");
            tap(products, "CRM 企业版");
            products.findViewById(R.id.btn_confirm).performClick();
            // Robolectric does not deliver activity results by itself. This hands the picker's
            // result code and data back to the plugin screen, which is what makes it answer the
            // page.
            shadowOf(activity).receiveResult(pick.intent, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
            String answer = shadowOf(page(activity)).getLastEvaluatedJavascript();
            // The answer must name callback s1 and both picked products, prod-1 and prod-2.
            assertTrue(answer, answer.contains("\"s1\"") && answer.contains("prod-1") && answer.contains("prod-2"));

            call(activity, "WidgetService", "productSelector", "s2", "[false]");
            pick = shadowOf(activity).getNextStartedActivityForResult();
            // A cancelled pick with no data must produce no JavaScript for callback s2.
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
            assertFalse(shadowOf(page(activity)).getLastEvaluatedJavascript().contains("\"s2\""));
        } finally {
            server.stop();
        }
    }
}
