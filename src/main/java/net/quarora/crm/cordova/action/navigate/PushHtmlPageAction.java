/*
 * Opens the next hybrid page as a new instance of the current activity class, with the JS-supplied
 * target, page, params and options carried in the intent. The page is first checked with the
 * version controller. The activity is started for a result, so a page later closed by
 * PopHtmlPageAction can send data back.
 */
package net.quarora.crm.cordova.action.navigate;

import android.content.Intent;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventVersionController;
import net.quarora.crm.cordova.widget.CordovaIntentUtil;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.ui.CrmCordovaActivity;

/**
 * 推出下一个Hybrid页面 在IntentUtil中定义好数据格式 然后发送出去.
 */
public class PushHtmlPageAction implements IPluginAction {

    @Override
    public void exec(JSONArray rawArgs, CallbackContext callbackContext,
                     CrmCordovaInterface crmCordovaInterface, CordovaPlugin currentCordovaPlugin) throws JSONException {
        String target = rawArgs.getString(0);
        String page = rawArgs.getString(1);
        JSONObject params = rawArgs.getJSONObject(2);
        JSONObject options = rawArgs.getJSONObject(3);

        //检测业务插件中对应的页面是否存在, 不存在则不跳转
        IEventVersionController versionController = (IEventVersionController) crmCordovaInterface.getEventById
                ("IEventVersionController");
        // When the page is not found, the method returns without calling success or error, so no
        // page is opened.
        if (!versionController.checkPageExsit(page)) {
            return;
        }

        Intent intent = CordovaIntentUtil.makeNavigationIntent(target, page, params, options);
        // Pointing the intent at getActivity().getClass() reuses the same hybrid container
        // activity for the new page.
        intent.setClass(crmCordovaInterface.getActivity(), crmCordovaInterface.getActivity().getClass());
        crmCordovaInterface.getActivity().startActivityForResult(intent, CrmCordovaActivity.Request_NextPage);
        callbackContext.success();
    }


}
