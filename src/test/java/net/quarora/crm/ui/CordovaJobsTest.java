/*
 * Tests the plugin pages hosted in the Cordova activity that the Office tab opens. Shared helpers
 * find the page's web view with a depth-first walk of the view tree, call the page's native bridge
 * through reflection, and wait until the host evaluates JavaScript that names the call's callback
 * id. Each test first goes through openPlugin and then drives services. These cover navigation
 * with parameters passed forward, shared and back, the location service, native pickers, the
 * progress dialog and the date picker. They also cover plugin info, dictionaries, and the plugin's
 * local table, including a refused insert. Picker results are delivered through Robolectric by
 * hand and read back from the last evaluated script.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.CrmTestSupport.follow;
import static net.quarora.crm.CrmTestSupport.home;
import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static net.quarora.crm.CrmTestSupport.shot;
import static net.quarora.crm.CrmTestSupport.texts;
import static net.quarora.crm.CrmTestSupport.waitFor;
import static net.quarora.crm.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import net.quarora.crm.ui.connection.ConnectionRecSelectActivity;
import net.quarora.crm.ui.customize.ProductTreeItemSingleSelectActivity;
import net.quarora.crm.ui.customize.RecordJobsTest;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.CrmServer;
import net.quarora.crm.ui.fragment.OfficeFragment;

/**
 * The business plugin that the Office tab's entry opens (商机跟进, its pages from the asset package that
 * the app unzips). The page's cordova.exec calls are made as its script makes them (through the _cordovaNative
 * bridge); their answers are what the host evaluates in the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CordovaJobsTest {

    private CrmServer server;

    @Before
    public void logIn() throws Exception {
        server = loggedIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Home, Office tab, the plugin's entry: its first page. */
    public static CrmCordovaActivity openPlugin() throws Exception {
        // Home opens on the Office tab; tapping the plugin's entry must start the Cordova
        // activity.
        NewHomeActivity home = home(OfficeFragment.TAG);
        tap(home, "商机跟进");
        CrmCordovaActivity page = follow(home, CrmCordovaActivity.class);
        // The web view's last loaded URL tells which page it opened.
        String url = shadowOf(page(page)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/PluginWidgetBase/index.html"));
        // Strips the file scheme to check that the page exists on disk, meaning the asset package
        // was unpacked before loading.
        assertTrue(new File(url.substring("file://".length())).isFile());
        return page;
    }

    public static CordovaWebView page(Activity activity) {
        // Searching from the window's decor view finds the web view wherever the layout puts it,
        // and gives null when there is none.
        return find(activity.getWindow().getDecorView());
    }

    private static CordovaWebView find(View view) {
        // Pre-order search: the view itself is checked first, then its children in index order,
        // and the first match wins.
        if (view instanceof CordovaWebView) {
            return (CordovaWebView) view;
        }
        // The instanceof test is part of the loop condition, so a leaf view ends the loop before
        // any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CordovaWebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** cordova.exec(service, action, args) as the page's script makes it. */
    public static void call(Activity activity, String service, String action, String callbackId, String args) throws Exception {
        // Fetches the object registered on the shadowed web view under _cordovaNative, the one the
        // page's script calls.
        Object bridge = shadowOf(page(activity)).getJavascriptInterface("_cordovaNative");
        // Found by reflection, with four String parameters; setAccessible lets the invoke through
        // even if the bridge's class is not public.
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        // Arguments follow cordova.exec: service, action, callback id, and the arguments as one
        // JSON array string.
        exec.invoke(bridge, service, action, callbackId, args);
    }

    /** A call of the page; answers what the host sent back to it. */
    public static String exec(Activity activity, String service, String action, String callbackId, String args) throws Exception {
        // Makes the call, then polls the last evaluated script until it names the callback id in
        // quotes, and returns that script. Only the latest evaluation is looked at.
        call(activity, service, action, callbackId, args);
        CordovaWebView web = page(activity);
        // String.valueOf turns a null, before anything is evaluated, into the text null so the
        // check does not throw. The quotes keep d1 from matching inside d10, because in the text
        // "d10" the 1 is followed by 0, not a quote.
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"" + callbackId + "\""));
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void pageOpensTheNextPageWhichReceivesItsParamsAndHandsBackItsOwn() throws Exception {
        CrmCordovaActivity first = openPlugin();
        shot(first, "plugin-index");

        // The push carries an empty first element, the next page's file, parameters for that page
        // and shared parameters; the answer must mention true.
        assertTrue(exec(first, "NavigationHtmlPageService", "pushHtmlPage", "nav1", "[\"\",\"next.html\",{\"custname\":\"北京星辰科技\"},{\"owner\":\"张三\"}]").contains("true"));
        // The push starts another Cordova activity for a result. That activity is built by hand
        // from the queued intent below.
        ShadowActivity.IntentForResult next = shadowOf(first).getNextStartedActivityForResult();
        CrmCordovaActivity second = Robolectric.buildActivity(CrmCordovaActivity.class, next.intent).setup().get();
        assertTrue(shadowOf(page(second)).getLastLoadedUrl().endsWith("/PluginWidgetBase/next.html"));
        // The second page reads the first page's parameter by key, and then the shared parameter
        // by key.
        assertTrue(exec(second, "NavigationHtmlPageService", "recvPrevPageParam", "nav2", "[\"custname\"]").contains("北京星辰科技"));
        assertTrue(exec(second, "NavigationHtmlPageService", "recvShareParam", "nav3", "[\"owner\"]").contains("张三"));

        // The pop's third element is what goes back; popping finishes the second activity.
        exec(second, "NavigationHtmlPageService", "popHtmlPage", "nav4", "[\"\",\"\",{\"approved\":\"已提交\"},{}]");
        assertTrue(second.isFinishing());
        // The second activity's result code and intent go to the first by hand, as a real return
        // would, so the first page can read the approved value.
        shadowOf(first).receiveResult(next.intent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        assertTrue(exec(first, "NavigationHtmlPageService", "recvLastPageParam", "nav5", "[\"approved\"]").contains("已提交"));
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
        // Only location permissions here, since no camera is involved.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        CrmCordovaActivity activity = openPlugin();
        // The location answer must carry both the latitude and the address that were set above.
        String reply = exec(activity, "LocationInfoService", "location", "loc1", "[]");
        assertTrue(reply, reply.contains("31.23") && reply.contains("上海市黄浦区人民大道200号"));
    }

    @Test
    public void pagePicksWithTheNativeSelectorsAndShowsTheProgressView() throws Exception {
        CrmCordovaActivity activity = openPlugin();
        // the page names itself and its menu; the menu's button runs the page's function
        exec(activity, "HtmlPageService", "initedHtmlPage", "h1", "[\"商机跟进\",[{\"title\":\"提交审批\",\"jsfun\":\"submit\"}]]");
        // Title and menu are applied on the main thread, so the looper is drained before the
        // screen is read.
        idle();
        assertTrue(shot(activity, "plugin-page").contains("商机跟进"));
        tap(activity, "提交审批");
        // The menu item's jsfun is evaluated as a call with no arguments.
        assertEquals("submit()", shadowOf(page(activity)).getLastEvaluatedJavascript());

        // a customer from the user's customers, picked in the native record list
        call(activity, "WidgetService", "managerCustomerSelector", "w1", "[\"ent-customer\"]");
        // call is used instead of exec because the answer only comes after the picker returns; the
        // picker was started for a result, and its request is taken here.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Built from the request intent so the picker gets the same extras the host sent.
        ConnectionRecSelectActivity customers = Robolectric.buildActivity(ConnectionRecSelectActivity.class, pick.intent).setup().get();
        waitFor(() -> texts(customers.getWindow().getDecorView()).contains("北京星辰科技"));
        shot(customers, "plugin-customer-selector");
        tap(customers, "北京星辰科技");
        // Delivering the picker's result makes the host answer w1 with the chosen record's id and
        // phone.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(customers).getResultCode(), shadowOf(customers).getResultIntent());
        String customer = shadowOf(page(activity)).getLastEvaluatedJavascript();
        assertTrue(customer, customer.contains("\"w1\"") && customer.contains("cust-1") && customer.contains("010-88880001"));

        // a product from the local product tree
        call(activity, "WidgetService", "productSelector", "w2", "[true]");
        // Each getNextStartedActivityForResult takes the next queued request, so the variable can
        // be reused for the product picker.
        pick = shadowOf(activity).getNextStartedActivityForResult();
        ProductTreeItemSingleSelectActivity products = Robolectric.buildActivity(ProductTreeItemSingleSelectActivity.class, pick.intent).setup().get();
        // Drains the looper so the product tree has loaded before it is navigated.
        idle();
        RecordJobsTest.into(products, "软件");
        tap(products, "CRM 企业版");
        shadowOf(activity).receiveResult(pick.intent, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
        String product = shadowOf(page(activity)).getLastEvaluatedJavascript();
        assertTrue(product, product.contains("\"w2\"") && product.contains("prod-2"));

        // two colleagues from the contact selector
        call(activity, "WidgetService", "memberSelector", "w3", "[true,[]]");
        pick = shadowOf(activity).getNextStartedActivityForResult();
        // Only the target of the intent is checked. The contact chooser is not run; its OK result
        // with ids 1002 and 1003 under Tag_Members is delivered directly.
        assertEquals(ContactMutipleChoiceActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ContactMutipleChoiceActivity.Tag_Members, new ArrayList<>(Arrays.asList("1002", "1003"))));
        String members = shadowOf(page(activity)).getLastEvaluatedJavascript();
        // The answer must carry a name and a department looked up from the ids, not just the ids.
        assertTrue(members, members.contains("\"w3\"") && members.contains("李四") && members.contains("总部"));

        exec(activity, "ProgressViewService", "showProgressView", "p1", "[\"正在保存\"]");
        // The latest dialog is the progress view, and it shows the text passed in the call.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("正在保存"));
        exec(activity, "ProgressViewService", "hiddenProgressView", "p2", "[]");
        // The looper is drained so the hide request takes effect before the dialog is checked.
        idle();
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pagePicksADateAndGetsItInTheFormatItAsked() throws Exception {
        CrmCordovaActivity activity = openPlugin();
        // Sends a date string and the format pattern the answer should use; the picker opens on
        // that date.
        call(activity, "WidgetService", "datepicker", "w4", "[\"2026/03/05\",\"yyyy/MM/dd\"]");
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date is confirmed unchanged, so the answer holds the initial date formatted by the
        // pattern.
        idle();
        String date = shadowOf(page(activity)).getLastEvaluatedJavascript();
        // Slashes appear as \/ in the JSON inside the evaluated script, hence the escaped form in
        // the check.
        assertTrue(date, date.contains("\"w4\"") && date.contains("[\"2026\\/03\\/05\"]"));
    }

    @Test
    public void pageReadsTheDictionariesAndKeepsItsRecordsInThePluginTable() throws Exception {
        CrmCordovaActivity activity = openPlugin();

        // Each of these answers is checked only for one expected value: the plugin name, a table
        // and column, a workflow, and one entry from each dictionary.
        assertTrue(exec(activity, "PluginInfoService", "pluginInfo", "d1", "[]").contains("\"pluginname\":\"商机跟进\""));
        String meta = exec(activity, "PluginInfoService", "metaData", "d2", "[]");
        assertTrue(meta, meta.contains("plugin_followup") && meta.contains("custname"));
        assertTrue(exec(activity, "WorkflowInfoService", "workflowInfo", "d3", "[]").contains("商机审批"));
        assertTrue(exec(activity, "BasicDataService", "basicData", "d4", "[\"客户级别\"]").contains("重要客户"));
        assertTrue(exec(activity, "BasicDataService", "basicData", "d5", "[\"行业\"]").contains("制造业"));
        assertTrue(exec(activity, "BasicDataService", "basicData", "d6", "[\"产品\"]").contains("CRM 标准版"));

        // two follow-ups as the user types them, then the table as the page lists it
        String insert = "[\"insert into plugin_followup (custname, custlevel, amount, note) values (?, ?, ?, ?)\",";
        // operateData takes SQL with placeholders plus an array of values; ,true, in the answer
        // marks success.
        assertTrue(exec(activity, "AccessLocalDBService", "operateData", "d7", insert + "[\"北京星辰科技\",\"重要客户\",\"120000\",\"约了下周演示\"]]").contains(",true,"));
        assertTrue(exec(activity, "AccessLocalDBService", "operateData", "d8", insert + "[\"上海云帆贸易\",\"普通客户\",\"50000\",\"\"]]").contains(",true,"));
        // Rows come back as a JSON array of objects keyed by the selected columns, in the order
        // the query asks for.
        String rows = exec(activity, "AccessLocalDBService", "selectData", "d9", "[\"select custname, note from plugin_followup order by _id\"]");
        assertTrue(rows, rows.contains("[{\"custname\":\"北京星辰科技\",\"note\":\"约了下周演示\"},{\"custname\":\"上海云帆贸易\",\"note\":\"\"}]"));
        // a follow-up without a customer breaks the table's rule: the page gets the database's reason
        String refused = exec(activity, "AccessLocalDBService", "operateData", "d10", "[\"insert into plugin_followup (note) values (?)\",[\"无客户\"]]");
        // The refusal carries false together with the database's message, which names the NOT NULL
        // constraint.
        assertTrue(refused, refused.contains(",false,") && refused.contains("NOT NULL"));

        // The sales funnel report only has to answer with success; the screen is then captured
        // after the looper settles.
        assertTrue(exec(activity, "ReportService", "salesfunnel", "d11", "[]").contains(",true,"));
        idle();
        shot(activity, "plugin-data");
    }
}
