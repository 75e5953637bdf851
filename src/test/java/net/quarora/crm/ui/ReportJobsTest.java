/*
 * Opens the report grid from the office tab, then acts as a report page by calling the object the
 * WebView registered as sendToAndroid with the JSON messages the page's script would send. The
 * app's answers are read from the WebView's last loaded URL, which must carry each message's
 * callbackId. The token request must be answered with one of the server's session keys, and a
 * filter the user types in ReportAdvanceSearchActivity must reach the page under the filter's
 * parametername. GraphicsMode NATIVE has Robolectric draw with its native graphics.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import net.quarora.crm.R;
import net.quarora.crm.util.WebViewJavascriptBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.CrmServer;
import net.quarora.crm.ui.fragment.OfficeFragment;

/** The Office tab's report grid, two reports' web pages, the token they ask for and a filter the user sets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportJobsTest {

    /**
     * Kept from logIn so that stop can shut it down and the test can read its sessions.
     */
    private CrmServer server;

    @Before
    public void logIn() throws Exception {
        server = loggedIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void twoReportsOpenFromTheOfficeTabAndTheUsersFilterReachesThePage() throws Exception {
        NewHomeActivity home = home(OfficeFragment.TAG);
        tap(home, "统计报表");
        final CountActivity count = follow(home, CountActivity.class);
        waitFor(() -> shot(count, "reports").contains("销售漏斗"));
        assertTrue(shot(count, "reports").contains("业绩完成"));

        tap(count, "销售漏斗");
        ReportActivity funnel = follow(count, ReportActivity.class);
        final WebView web = (WebView) funnel.findViewById(R.id.wv_report);
        // The report page must have been loaded before any bridge message is sent.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl() != null);
        WebViewJavascriptBridge.ReceivedMessageFromJS page = (WebViewJavascriptBridge.ReceivedMessageFromJS) shadowOf(web).getJavascriptInterface("sendToAndroid");
        // what the page's script sends: a token request, then its filter definition
        page.receivedMessage("{\"status\":\"JsCallAndroid\",\"handlerName\":\"requestToken\",\"callbackId\":\"cb1\",\"data\":{\"appId\":\"report\",\"randomCode\":\"r1\",\"securityCode\":\"s1\"}}");
        // The reply to the token request is found by its callbackId, cb1, in the loaded URL.
        waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("cb1"));
        String reply = shadowOf(web).getLastLoadedUrl();
        // The reply must contain one of the server's session keys.
        assertTrue(reply, server.store().sessions.keySet().stream().anyMatch(reply::contains));

        // The filter has one control: label 客户名称, parameter custname, single choice.
        page.receivedMessage("{\"status\":\"JsCallAndroid\",\"handlerName\":\"setFilters\",\"callbackId\":\"cb2\",\"data\":{\"filter\":[{\"filterextinfo\":{\"ctrls\":["
                + "{\"ctrltype\":1,\"labeltext\":\"客户名称\",\"parametername\":\"custname\",\"multichoosedata\":{\"ismultiselect\":false,\"relatectrlindex\":0}}]}}]}}");
        waitFor(() -> true);
        // The right navigation button opens the advanced search built from the filter just sent.
        funnel.getDefaultNavigation().getRightButton().performClick();
        ReportAdvanceSearchActivity search = follow(funnel, ReportAdvanceSearchActivity.class);
        assertTrue(shot(search, "report-filter").contains("客户名称"));
        Screens.field(search.getWindow().getDecorView()).setText("星辰科技");
        search.getDefaultNavigation().getRightButton().performClick();
        // The search screen's result is handed back to the report by hand, as Robolectric passes
        // none between built activities.
        shadowOf(funnel).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("cb2"));
        // The reply carries the filter as quoted text, so its quotes appear escaped: the literal
        // matches custname\":\"星辰科技.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("custname\\\":\\\"星辰科技"));

        // The grid screen is still open behind the first report, so its second report can be
        // tapped.
        tap(count, "业绩完成");
        ReportActivity accomplished = follow(count, ReportActivity.class);
        // The second report must be started with the report id rpt-accomplish.
        assertEquals("rpt-accomplish", accomplished.getIntent().getStringExtra(ReportActivity.TAG_REPORTID));
        assertTrue(shot(accomplished, "report").contains("业绩完成"));
    }
}
