/*
 * Shows one page of a plugin in a Cordova web view and serves that page's native calls. onCreate
 * finds the plugin in one of three places: the intent extra, an entity id in the intent, or the
 * plugin that CordovaCache holds. It then builds the web view and registers each event under its
 * id. Last, it loads the page, but only if the plugin and its package exist. Plugins look up
 * events through getEventById. Activity results go one of two ways: a result from a page opened by
 * pushHtmlPage goes to the navigation event, and any other result goes to the one plugin waiting
 * for it. The status field tracks the lifecycle for the lifecycle event.
 */
package net.quarora.crm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.event.IEvent;
import net.quarora.crm.cordova.event.IEventActivityLifecycle;
import net.quarora.crm.cordova.event.impl.EventLocationImpl;
import net.quarora.crm.cordova.event.impl.EventNavMenuImpl;
import net.quarora.crm.cordova.event.impl.EventNavigationImpl;
import net.quarora.crm.cordova.event.impl.EventObverserImpl;
import net.quarora.crm.cordova.event.impl.EventPhotoImpl;
import net.quarora.crm.cordova.event.impl.EventProgressViewImpl;
import net.quarora.crm.cordova.event.impl.EventVersionControllerImpl;
import net.quarora.crm.cordova.widget.CordovaIntentUtil;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.data.dalex.PluginEntityDALEx;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * Hosts one page of a business plugin (HTML under CrmAppContext.PLUGINPATH/<pluginpkg>) in a
 * Cordova web view. The page's plugins reach this screen through CrmCordovaInterface and the
 * events it registers (navigation, nav menu, photo, location, observers, progress, version,
 * lifecycle); pushHtmlPage opens the next page as another CrmCordovaActivity.
 */
public class CrmCordovaActivity extends BasicSherlockActivity implements CrmCordovaInterface {
    public static final String Tag_Plugin = "plugin";
    /** Request code of a page opened by pushHtmlPage; its popHtmlPage hands back params. */
    public static final int Request_NextPage = 6826;
    /** The first page of a plugin, inside its folder. */
    public static final String Page_Index = "index.html";

    protected CordovaWebView appView;
    /**
     * Given to the page's plugins through getThreadPool. onDestroy calls shutdown, so tasks
     * already running finish but new tasks are refused.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Keyed by each event's getEventId. Registering a second event with the same id replaces the
     * first.
     */
    private final Map<String, IEvent> events = new HashMap<>();
    /**
     * Holds only one plugin at a time. A newer request replaces the older one, and
     * onActivityResult clears it after delivering one result.
     */
    private CordovaPlugin activityResultCallback;
    /**
     * Kept as fields because onActivityResult uses navigation and onDestroy uses the observers.
     */
    private EventNavigationImpl navigation;
    private EventObverserImpl obverser;
    /**
     * Starts as OnCreate and follows onResume, onPause and onDestroy. The anonymous lifecycle
     * event reads it each time it is asked.
     */
    private IEventActivityLifecycle.Status status = IEventActivityLifecycle.Status.OnCreate;

    /**
     * Opens page (a path inside the plugin's folder) of plugin.
     */
    public static void startActivity(Context context, PluginDALEx plugin, String page) {
        Intent intent = CordovaIntentUtil.makeNavigationIntent("", page, null, null);
        // onCreate reads the plugin back from this extra.
        intent.putExtra(Tag_Plugin, plugin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginDALEx plugin = (PluginDALEx) getIntent().getSerializableExtra(Tag_Plugin);
        String entityId = getIntent().getStringExtra("entityId");
        // Runs only when no plugin came in the intent but an entity id did.
        if (plugin == null && entityId != null) {
            // opened from a menu entry: the plugin of the entity it names, at the plugin's first page
            PluginEntityDALEx entity = PluginEntityDALEx.get().queryById(entityId);
            // If no entity has that id, plugin stays null. onCreate then falls back to the cached
            // plugin below.
            plugin = entity == null ? null : PluginDALEx.getTheNewPlugin(PluginDALEx.get().queryByOrignPluginid(entity.getPluginid()));
            // Replaces the intent, so navigation.loadPage later reads this intent and opens
            // Page_Index instead of whatever page the original intent named.
            setIntent(CordovaIntentUtil.makeNavigationIntent("", Page_Index, null, null));
            CrmObjectCache.getInstance().getCordovaCache().setPlugin(plugin);
        }
        // With no plugin yet, the page reuses the plugin cached by an earlier screen. Otherwise
        // the plugin found here becomes the cached one for the screens that follow.
        if (plugin == null) {
            plugin = CrmObjectCache.getInstance().getCordovaCache().getPlugin();
        } else {
            CrmObjectCache.getInstance().getCordovaCache().setPlugin(plugin);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        appView = new CordovaWebView(this);
        appView.setWebChromeClient(new CrmCordovaChromeClient(this, appView));
        // The web view fills the whole vertical layout.
        root.addView(appView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        navigation = new EventNavigationImpl(this, plugin);
        obverser = new EventObverserImpl(this);
        EventVersionControllerImpl versionController = new EventVersionControllerImpl(this, plugin);
        registerEvent(navigation);
        registerEvent(obverser);
        registerEvent(versionController);
        registerEvent(new EventNavMenuImpl(this));
        registerEvent(new EventPhotoImpl(this));
        registerEvent(new EventLocationImpl(this));
        registerEvent(new EventProgressViewImpl(this));
        // Reads status at the moment it is asked, so callers always see the current lifecycle
        // state.
        registerEvent(new IEventActivityLifecycle() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public String getEventId() {
                return "IEventActivityLifecycle";
            }
        });
        // Runs before the plugin check below. That way onDestroy's unregisterObversers is balanced
        // even when the page never loads.
        obverser.registerObversers();

        // A missing plugin, or a failed package check, shows a toast and stops here. The events
        // stay registered, but no page is loaded.
        if (plugin == null || !versionController.checkPluginExsit()) {
            onToast(getString(R.string.alert_packageidnull));
            return;
        }
        navigation.loadPage(getIntent());
    }

    /**
     * The page asked for its view to be shown again (a report service action): it reloads.
     */
    public void refreshView() {
        // Reloads the current URL of the web view.
        appView.reload();
    }

    protected void registerEvent(IEvent event) {
        events.put(event.getEventId(), event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        status = IEventActivityLifecycle.Status.OnTop;
    }

    @Override
    protected void onPause() {
        super.onPause();
        status = IEventActivityLifecycle.Status.OnBackground;
    }

    @Override
    protected void onDestroy() {
        // Set first, so the lifecycle event already reports OnDestroy while the teardown below
        // runs.
        status = IEventActivityLifecycle.Status.OnDestroy;
        obverser.unregisterObversers();
        appView.handleDestroy();
        threadPool.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a page opened by pushHtmlPage that closed with RESULT_OK reaches navigation. Any
        // other result falls through to the waiting plugin, if there is one.
        if (requestCode == Request_NextPage && resultCode == RESULT_OK) {
            // the params of the closed page become this page's "last page" params
            navigation.getParams(intent);
        } else if (activityResultCallback != null) {
            // Cleared before the call, so a plugin that starts another activity inside its
            // callback keeps its new registration.
            CordovaPlugin callback = activityResultCallback;
            activityResultCallback = null;
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public CrmCordovaActivity getActivity() {
        return this;
    }

    @Override
    public CordovaWebView getWebView() {
        return appView;
    }

    @Override
    public void loadUrl(String url) {
        appView.loadUrl(url);
    }

    @Override
    public void sendJavaScript(String statement) {
        appView.sendJavascript(statement);
    }

    @Override
    public IEvent getEventById(String id) {
        return events.get(id);
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // The plugin is stored before the activity starts, so onActivityResult can find it when
        // the result comes back.
        activityResultCallback = command;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Returns null for every id and message.
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }
}
