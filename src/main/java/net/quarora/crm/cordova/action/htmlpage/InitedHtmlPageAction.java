/*
 * Called by the page once it is ready, to hand its title and navigation buttons to the native
 * screen. args[0] is the title. args[1] is an array of menu items that Gson maps onto
 * NavMenuModel. The screen's IEventNavMenu handler then applies both on the UI thread.
 */
package net.quarora.crm.cordova.action.htmlpage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventNavMenu;
import net.quarora.crm.cordova.model.NavMenuModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class InitedHtmlPageAction implements IPluginAction{
    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, final CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
        final String title = args.getString(0); // 参数一为title字符串
        JSONArray arrayOfNavMenu = args.getJSONArray(1);    // 导航按钮集合为一组参数
        final List<NavMenuModel> navMenu = new ArrayList<>();
        if (arrayOfNavMenu != null) {
            // The items go through their JSON text, so the keys in the page's objects have to
            // match what NavMenuModel expects.
            navMenu.addAll((List<NavMenuModel>) new Gson().fromJson(arrayOfNavMenu.toString(), new TypeToken<List<NavMenuModel>>(){}.getType()));
        }
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The host registers its handlers by name. This cast relies on a handler
                // registered under "IEventNavMenu" that implements that interface.
                IEventNavMenu eventNavMenu = (IEventNavMenu) cordova.getEventById("IEventNavMenu");
                eventNavMenu.initNavTitle(title);
                eventNavMenu.initNavMenu(navMenu);
            }
        });
        // The callback succeeds as soon as the update is posted, before the title and menu are
        // shown.
        callbackContext.success();
    }
}
