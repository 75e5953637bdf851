// Stands in for org.apache.cordova.CordovaWebView of Apache Cordova Android 3.x: a WebView whose page calls
// cordova.exec(success, fail, service, action, args); the call reaches the plugin named in res/xml/config.xml and
// its result comes back through cordova.callbackFromNative(callbackId, isSuccess, status, [message], keepCallback).
package org.apache.cordova;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

public class CordovaWebView extends WebView {
    /** Put into each loaded page by CordovaWebViewClient (unless the page has its own cordova.exec), then fires deviceready. */
    static final String BRIDGE_JS = "(function(){if(window.cordova&&window.cordova.exec)return;var cbs={},n=0;"
            + "window.cordova={callbacks:cbs,exec:function(ok,fail,service,action,args){var id=service+(n++);"
            + "cbs[id]={success:ok,fail:fail};_cordovaNative.exec(service,action,id,JSON.stringify(args||[]));},"
            + "callbackFromNative:function(id,isSuccess,status,args,keep){var cb=cbs[id];if(!cb)return;"
            + "var f=isSuccess?cb.success:cb.fail;if(!keep)delete cbs[id];if(f)f.apply(null,args);}};"
            + "document.dispatchEvent(new Event('deviceready'));})();";

    public PluginManager pluginManager;
    private CordovaInterface cordova;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CordovaWebView(Context context) {
        this(context, null);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context c = context;
        while (!(c instanceof CordovaInterface) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof CordovaInterface) {
            cordova = (CordovaInterface) c;
        }
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new CordovaChromeClient(cordova, this));
        setWebViewClient(new CordovaWebViewClient(cordova, this));
        pluginManager = new PluginManager(this, cordova);
        addJavascriptInterface(new ExposedJsApi(), "_cordovaNative");
    }

    /** Hands a plugin's result to the page's callback. */
    public void sendPluginResult(PluginResult result, String callbackId) {
        int status = result.getStatus();
        boolean success = status == PluginResult.Status.OK.ordinal() || status == PluginResult.Status.NO_RESULT.ordinal();
        sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + "," + status
                + ",[" + result.getMessage() + "]," + result.getKeepCallback() + ");");
    }

    /** Runs a statement in the page; may be called from any thread. */
    public void sendJavascript(final String statement) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(statement, null);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(statement, null);
                }
            });
        }
    }

    /** Unloads the page when the host goes away. */
    public void handleDestroy() {
        loadUrl("about:blank");
    }

    /** The object that the page sees as _cordovaNative. */
    class ExposedJsApi {
        @JavascriptInterface
        public String exec(String service, String action, String callbackId, String arguments) {
            pluginManager.exec(service, action, callbackId, arguments);
            return "";
        }
    }
}
