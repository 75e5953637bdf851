package net.quarora.crm.ui;

import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.PluginDALEx;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 81-83: a hybrid plugin page in the Cordova host. The page's cordova.exec calls are made as its script would
 * (through the _cordovaNative bridge); their answers are what the host evaluates in the page.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaJobsTest {

    private PluginDALEx plugin;

    @Before
    public void installPlugin() throws Exception {
        File dir = new File(CrmAppContext.PLUGINPATH, "demo");
        dir.mkdirs();
        for (String page : new String[]{"index.html", "next.html"}) {
            try (FileWriter w = new FileWriter(new File(dir, page))) {
                w.write("<html><body>" + page + "</body></html>");
            }
        }
        plugin = new PluginDALEx();
        plugin.setPluginpkg("demo");
    }

    /** The plugin's first page, opened from a screen of the app. */
    private CrmCordovaActivity openIndex() {
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        CrmCordovaActivity.startActivity(host, plugin, "index.html");
        return open(shadowOf(host).getNextStartedActivity());
    }

    private static CrmCordovaActivity open(Intent intent) {
        return Robolectric.buildActivity(CrmCordovaActivity.class, intent).setup().get();
    }

    private static CordovaWebView page(CrmCordovaActivity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static CordovaWebView find(View view) {
        if (view instanceof CordovaWebView) {
            return (CordovaWebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CordovaWebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** cordova.exec(service, action, args) as the page's script makes it; answers what the host sent back. */
    private static String exec(CordovaWebView web, String service, String action, String callbackId, String args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("_cordovaNative");
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, service, action, callbackId, args);
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains(callbackId));
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void pageOpensTheNextPageWhichReceivesItsParams() throws Exception {
        CrmCordovaActivity first = openIndex();
        assertTrue(shadowOf(page(first)).getLastLoadedUrl().endsWith("/demo/index.html"));

        assertTrue(exec(page(first), "NavigationHtmlPageService", "pushHtmlPage", "nav1", "[\"\",\"next.html\",{\"custid\":\"cust-1\"},{}]").contains("true"));
        Intent next = shadowOf(first).getNextStartedActivity();
        CrmCordovaActivity second = open(next);
        assertTrue(shadowOf(page(second)).getLastLoadedUrl().endsWith("/demo/next.html"));
        assertTrue(exec(page(second), "NavigationHtmlPageService", "recvPrevPageParam", "nav2", "[\"custid\"]").contains("cust-1"));
    }

    @Test
    public void pageGetsTheDeviceLocation() throws Exception {
        BDLocation here = new BDLocation();
        here.setLocType(BDLocation.TypeNetWorkLocation);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setAddrStr("上海市黄浦区人民大道200号");
        LocationClient.setLocation(here);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        CrmCordovaActivity activity = openIndex();
        String reply = exec(page(activity), "LocationInfoService", "location", "loc1", "[]");
        assertTrue(reply, reply.contains("31.23") && reply.contains("上海市黄浦区人民大道200号"));
    }

    @Test
    public void pageShowsAndHidesTheNativeProgressView() throws Exception {
        CrmCordovaActivity activity = openIndex();
        exec(page(activity), "ProgressViewService", "showProgressView", "p1", "[\"正在保存\"]");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("正在保存"));
        exec(page(activity), "ProgressViewService", "hiddenProgressView", "p2", "[]");
        idle();
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }
}
