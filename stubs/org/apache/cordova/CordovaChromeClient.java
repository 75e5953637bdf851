// Stands in for org.apache.cordova.CordovaChromeClient of Apache Cordova Android 3.x (the chrome client of the
// Cordova web view; alert, confirm and prompt keep the WebView's own handling unless a subclass takes them).
package org.apache.cordova;

import android.webkit.WebChromeClient;

public class CordovaChromeClient extends WebChromeClient {
    protected final CordovaInterface cordova;
    protected CordovaWebView appView;

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView app) {
        this.cordova = cordova;
        this.appView = app;
    }
}
