/*
 * Shows a report in a WebView and lets the user refine it through a filter screen. onCreate reads
 * the report id, loads the report page and registers ReportJSService as the bridge's handler set.
 * When a REFRESH_REPORT_FILTER broadcast arrives, the receiver copies the service's current filter
 * description into jsRetTable. The search button hands that description and the last saved values
 * to ReportAdvanceSearchActivity. onActivityResult then flattens the returned values and passes
 * them to the service through setFilterCB.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Enumeration;
import java.util.Hashtable;

import net.quarora.crm.R;
import net.quarora.crm.data.model.reportfilter.ReportFilterSerializableHashTable;
import net.quarora.crm.data.service.ReportJSService;
import net.quarora.crm.util.WebViewJavascriptBridge;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;

public class ReportActivity extends BasicSherlockActivity {
    /**
     * Intent extra key for the report id; an empty or missing value makes onCreate stop right
     * after binding the views.
     */
    public static final String TAG_REPORTID = "reportid";
    private WebViewJavascriptBridge bridge;

    @BindView(R.id.wv_report)
    WebView wvWebView;

    public static final String TAG_TITLE ="title";
    /**
     * Filter description last received from ReportJSService; it stays null until the first refresh
     * broadcast, and until then the search button only shows a toast.
     */
    private Hashtable<String,Object> jsRetTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        ButterKnife.bind(this);
        reportId = getIntent().getStringExtra(TAG_REPORTID);
        // Without a report id the receiver is never registered, so it is nulled here and onDestroy
        // then skips unregistering it.
        if (TextUtils.isEmpty(reportId)) {
            receiver = null;
            return;
        }
        String title = getIntent().getStringExtra(TAG_TITLE);

        initView();

        filter.addAction(BroadcastConstants.REFRESH_REPORT_FILTER);
        registerReceiver(receiver, filter);

        getDefaultNavigation()
                .setTitle(title)
                .setRightButton(R.drawable.actionbar_search, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(ReportActivity.this,ReportAdvanceSearchActivity.class);
                        ReportFilterSerializableHashTable table = new ReportFilterSerializableHashTable();
                        table.setTable(jsRetTable);
                        // The filter screen opens only once a non-empty description has arrived;
                        // request code 10001 is sent, and onActivityResult checks for the result
                        // code 10001 that the filter screen sets.
                        if(jsRetTable!=null&&jsRetTable.size()>0) {
                            intent.putExtra(ReportAdvanceSearchActivity.TAG_TITLE, getString(R.string.common_find));
                            intent.putExtra(ReportAdvanceSearchActivity.TAG_DESC, table);
                            // Passes the values chosen last time so the filter screen can restore
                            // them; this is null on first use.
                            intent.putExtra(ReportAdvanceSearchActivity.TAG_SAVEDDATA,ReportActivity.this.table);
                            startActivityForResult(intent, 10001);
                        }else{
                            Toast.makeText(ReportActivity.this,"请稍后...",Toast.LENGTH_SHORT).show();
                        }

                    }
                });



    }

    private ReportJSService reportJSService = new ReportJSService(this);
    private String reportId = "";

    IntentFilter filter = new IntentFilter();

    /**
     * Only the refresh action updates jsRetTable; any exception is printed and not rethrown.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(BroadcastConstants.REFRESH_REPORT_FILTER)) {
                    jsRetTable = reportJSService.getFilters();
                }
            }catch (Exception e){
                e.printStackTrace();
                System.out.println("Debug :::"+e.toString());
            }

        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        WebSettings webSettings = wvWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The report id is appended as the reportid query parameter of the report page.
        wvWebView.loadUrl("http://crm.report.example:701/reportIndex.html?reportid=" + reportId);

        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }
        };
        wvWebView.setWebChromeClient(wvcc);

        // Apart from shouldOverrideUrlLoading, these overrides only call super; returning false
        // there lets links load inside this WebView.
        WebViewClient wvc = new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                return false;
            }

        };
        wvWebView.setWebViewClient(wvc);
        // The bridge is given the client installed just above, and the handlers are registered
        // right after the bridge exists.
        bridge = WebViewJavascriptBridge.BridgeForWebView(wvWebView, wvc, this);
        registerAllHandler();
    }

    private void registerAllHandler() {
        // Hands ReportJSService to the bridge as the provider of handlers the page can call.
        bridge.registerHandlers(reportJSService);
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before super.onDestroy, and the field is nulled afterwards.
        try {
            if (wvWebView != null) {
                wvWebView.removeAllViews();
                wvWebView.destroy();
                wvWebView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Skipped when onCreate returned early, because the receiver was never registered then.
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history before the screen is closed.
        if(wvWebView.canGoBack()){
            wvWebView.goBack();
        }else {
            finish();
        }
    }

    private ReportFilterSerializableHashTable table;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is the result code that ReportAdvanceSearchActivity.submit sets together with the
        // chosen values.
        if(resultCode==10001){
            ReportFilterSerializableHashTable table = (ReportFilterSerializableHashTable) data.getSerializableExtra(ReportAdvanceSearchActivity.TAG_RESULTDATA);
            this.table=table;
            Hashtable hashtable = new Hashtable();
            Enumeration<String> keys = table.getTable().keys();
            Enumeration<Object> elements = table.getTable().elements();
            // Flattens each value. A JSON-object string keeps only its "id", so
            // {"id":"7","name":"A"} becomes "7", and an object without id is logged and left out.
            // A JSON-array string is kept as text, and anything else is kept as is.
            while (elements.hasMoreElements()){
                String key = keys.nextElement();
                Object ele = elements.nextElement();
                String elestr = ele==null?"":ele.toString();
                if(!elestr.isEmpty()&&elestr.charAt(0)=='{'){
                    try {
                        JSONObject jsonObject = new JSONObject(elestr);
                        hashtable.put(key,jsonObject.getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(!elestr.isEmpty()&&elestr.charAt(0)=='['){
                    hashtable.put(key,elestr);
                }else {
                    hashtable.put(key,ele);
                }
            }
            // Sends the flattened filter values back to the report page through the service.
            reportJSService.setFilterCB(hashtable);
        }
    }
}
