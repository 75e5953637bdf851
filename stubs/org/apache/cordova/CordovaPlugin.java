// Stands in for org.apache.cordova.CordovaPlugin of Apache Cordova Android 3.x (base class of a plugin).
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    public CordovaWebView webView;
    public CordovaInterface cordova;

    /** Called by the plugin manager once, when the plugin is first asked for. */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** Runs an action of the page; returns false when the action is unknown (the page then gets INVALID_ACTION). */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    /** Result of an activity started through CordovaInterface.startActivityForResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
