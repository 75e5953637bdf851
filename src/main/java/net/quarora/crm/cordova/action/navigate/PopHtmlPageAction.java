/*
 * Ends the current hybrid page. It builds a navigation intent from the JS arguments, returns it to
 * the opening activity as an OK result, and closes this activity. When a page name was given, it
 * also starts that intent.
 */
package net.quarora.crm.cordova.action.navigate;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CordovaIntentUtil;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 关闭当前Hybrid页面并回传数据, 指定了页面时再打开该页面
 */
public class PopHtmlPageAction implements IPluginAction {

    @Override
    public void exec(JSONArray rawArgs, CallbackContext callbackContext,
                     CrmCordovaInterface crmCordovaInterface, CordovaPlugin currentCordovaPlugin) throws JSONException {
        String target = rawArgs.getString(0);
        String page = rawArgs.getString(1);

        Intent intent = CordovaIntentUtil.makeNavigationIntent(target, page, rawArgs.getJSONObject(2), rawArgs.getJSONObject(3));

        // The result must be set before finish() so the activity that launched this one, for
        // example through PushHtmlPageAction's startActivityForResult, receives the intent with
        // RESULT_OK.
        crmCordovaInterface.getActivity().setResult(Activity.RESULT_OK, intent);
        crmCordovaInterface.getActivity().finish();

        callbackContext.success();
        if(!TextUtils.isEmpty(page))
            crmCordovaInterface.getActivity().startActivity(intent);
    }


}
