/*
 * Loads web pages of the current plugin into the Cordova web view and hands page parameters to
 * JavaScript. getParams(Intent) reads the source and target page ids and two maps, ordinary and
 * shared, from an Intent. loadPage(Intent) then loads the target page. getParams(JSONArray,
 * boolean) later answers a page's request for values by key from those maps. Page URLs are the
 * file URL of the plugin root, then the plugin's package, then the page path.
 */
package net.quarora.crm.cordova.event.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.event.IEventNavigation;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.PluginDALEx;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventNavigationImpl implements IEventNavigation {

    public static final String PAGE_FROM = "page_from";
    public static final String PAGE_TO = "page_to";
    public static final String PARAMS = "params";
    public static final String PARAMS_SHARED = "params_shared";

    /**
     * Prefix of every page URL; for example, package p and page a.html give BaseUrl + "p/a.html".
     */
    private static final String BaseUrl = "file://" + CrmAppContext.PLUGINPATH + "/";

    private CrmCordovaInterface cordova;
    private String fromPageId;
    private String toPageId;
    private Map<String, ? extends Object> params;
    private Map<String, ? extends Object> sharedParams;
    private PluginDALEx plugin;

    public EventNavigationImpl(CrmCordovaInterface cordova,PluginDALEx plugin) {
        this.cordova = cordova;
        this.plugin = plugin;
    }

    /**
     * Must run before getParams(JSONArray, boolean) so the maps are set. A failure such as a
     * missing extra is caught and printed, leaving fields read before it set and the rest
     * unchanged.
     */
    public void getParams(Intent intent){
        if (intent == null) {
            return;
        }
        try {
            fromPageId = intent.getStringExtra(PAGE_FROM);
            toPageId = intent.getStringExtra(PAGE_TO);
            params = (Map<String, Object>) ((SerializableParams) intent.getSerializableExtra(PARAMS)).get();
            sharedParams = (Map<String, Object>) ((SerializableParams) intent.getSerializableExtra(PARAMS_SHARED)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject getParams(JSONArray JSONKeys,boolean shared){
        JSONObject jsonParams = new JSONObject();
        // A null key list gives an empty object.
        if (JSONKeys == null){
            return jsonParams;
        }
        try {
            Gson gson = new Gson();
            // Gson turns the JSON array of keys, such as ["a","b"], into a list of strings.
            List<String> keys = gson.fromJson(JSONKeys.toString(),
                    new TypeToken<List<String>>() {}.getType());
            for (String key : keys){

                Object value;
                if (shared){
                    // Shared lookups try the Intent's map first and fall back to the global
                    // Cordova cache when the key is absent or maps to null.
                    value = sharedParams.get(key);
                    if (value == null){
                        value = CrmObjectCache.getInstance().getCordovaCache().getSharedParams(key);
                    }
                }else {
                    // Ordinary lookups use only the Intent's map, with no fallback.
                    value = params.get(key);
                }

                // org.json's put removes the key for a null value, so keys without a value are
                // absent from the result.
                jsonParams.put(key,value);
            }
        } catch (Exception e) {
            // An exception stops the loop; keys already put stay in the returned object.
            e.printStackTrace();
        }
        return jsonParams;
    }

    /**
     * 加载页面
     * @param pagePath 应用内的web页面地址
     */
    @Override
    public void loadPage(String pagePath){

        // An empty or null path, or a missing web view, does nothing.
        if (! TextUtils.isEmpty(pagePath)){
            if (cordova.getWebView()!=null){
                String plugpkg = plugin.getPluginpkg();
                cordova.loadUrl(BaseUrl + plugpkg + "/" + pagePath);
            }
        }
    }

    /**
     * 加载页面
     */
    @Override
    public void loadPage(Intent intent){
        // Reads the Intent first so toPageId is this Intent's target; with no target id only a
        // toast is shown.
        getParams(intent);
        if (TextUtils.isEmpty(toPageId)) {
            cordova.getActivity().onToast(CrmAppContext.getContext().getString(R.string.alert_packageidnull));
        } else {
            String plugpkg = plugin.getPluginpkg();
            if (cordova.getWebView() != null)
                cordova.loadUrl(BaseUrl + plugpkg + "/" + toPageId);
        }
    }

    @Override
    public String getEventId() {
        return "IEventNavigation";
    }

}
