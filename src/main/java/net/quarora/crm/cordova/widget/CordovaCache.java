package net.quarora.crm.cordova.widget;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.data.dalex.PluginDALEx;

/**
 * Params shared by all hybrid pages of the process (held by CrmObjectCache); a page reads here a
 * shared param that its own intent lacks; and the business plugin whose pages are shown, for
 * the pages that one page opens.
 */
public class CordovaCache {
    private final Map<String, Object> sharedParams = new HashMap<>();
    private PluginDALEx plugin;

    public synchronized void setPlugin(PluginDALEx plugin) {
        this.plugin = plugin;
    }

    public synchronized PluginDALEx getPlugin() {
        return plugin;
    }

    public synchronized void putSharedParams(Map<String, ? extends Object> params) {
        if (params != null) {
            sharedParams.putAll(params);
        }
    }

    public synchronized Object getSharedParams(String key) {
        return sharedParams.get(key);
    }
}
