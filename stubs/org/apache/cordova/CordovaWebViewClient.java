// Stands in for org.apache.cordova.CordovaWebViewClient of Apache Cordova Android 3.x: when a page has loaded it
// gets the cordova.exec bridge and the deviceready event.
package org.apache.cordova;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {
    protected final CordovaInterface cordova;
    protected CordovaWebView appView;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view instanceof CordovaWebView) {
            ((CordovaWebView) view).sendJavascript(CordovaWebView.BRIDGE_JS);
        }
    }
}
