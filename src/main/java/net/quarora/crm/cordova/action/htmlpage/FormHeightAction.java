/*
 * Resizes the Cordova web view to a height the page gives in dp. The height is converted to pixels
 * for the current screen, and the width is kept at match-parent.
 */
package net.quarora.crm.cordova.action.htmlpage;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.corelib.util.CoreScreenUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class FormHeightAction implements IPluginAction{

    @Override
    public void exec(final JSONArray args, CallbackContext callbackContext, final CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        // Layout changes must happen on the UI thread, so args[0] is read inside the posted task.
        // A missing or non-integer value is only logged there.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int h = args.getInt(0);
                    ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CoreScreenUtil.dip2px(cordova.getActivity(), h));
                    cordova.getWebView().setLayoutParams(lp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Success is sent as soon as the task is posted, not after the resize has run.
        callbackContext.success();
    }
}
