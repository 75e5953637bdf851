package net.quarora.crm.ui;

import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.ui.RepositoryJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import net.quarora.crm.R;
import net.quarora.crm.util.WebViewJavascriptBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CrmServer;

/** Job 69: the report grid, one report's web page, its token request and its filter form. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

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
    public void reportOpensItsPageWhichGetsATokenAndHandsOverItsFilters() throws Exception {
        final CountActivity count = Robolectric.buildActivity(CountActivity.class).setup().get();
        waitFor(() -> shot(count, "69-reports").contains("销售漏斗"));
        row(count.getWindow().getDecorView(), "销售漏斗").performClick();
        Intent next = shadowOf(count).getNextStartedActivity();
        assertEquals("rpt-funnel", next.getStringExtra(ReportActivity.TAG_REPORTID));

        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, next).setup().get();
        final WebView web = (WebView) report.findViewById(R.id.wv_report);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl() != null);
        WebViewJavascriptBridge.ReceivedMessageFromJS page = (WebViewJavascriptBridge.ReceivedMessageFromJS) shadowOf(web).getJavascriptInterface("sendToAndroid");
        // what the page's script sends: a token request, then its filter definition
        page.receivedMessage("{\"status\":\"JsCallAndroid\",\"handlerName\":\"requestToken\",\"callbackId\":\"cb1\",\"data\":{\"appId\":\"report\",\"randomCode\":\"r1\",\"securityCode\":\"s1\"}}");
        waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("cb1"));
        String reply = shadowOf(web).getLastLoadedUrl();
        assertTrue(reply, server.store().sessions.keySet().stream().anyMatch(reply::contains));

        page.receivedMessage("{\"status\":\"JsCallAndroid\",\"handlerName\":\"setFilters\",\"callbackId\":\"cb2\",\"data\":{\"filter\":[{\"filterextinfo\":{\"ctrls\":[]}}]}}");
        waitFor(() -> true);
        report.getDefaultNavigation().getRightButton().performClick();
        assertEquals(ReportAdvanceSearchActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }
}
