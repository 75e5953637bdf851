/*
 * Process-wide holder, reached through getInstance, for the current database, filter event buses
 * keyed by id, open activities keyed by class name, the home page, a Cordova cache and a
 * version-check result. Database access goes through ORMManager, which keeps one helper per
 * account key and a current database name. clearCache empties the per-session parts and leaves the
 * databases and the Cordova cache as they are.
 */
package net.quarora.crm.base;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.widget.CordovaCache;
import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.ORMManager;
import net.quarora.crm.data.QuaroraDB;
import net.quarora.crm.data.entity.login.CheckversionEntity;
import net.quarora.crm.ui.abstractpage.IHomePage;
import net.quarora.crm.widget.filterfield.base.FilterEventBus;

public class CrmObjectCache {

    private static CrmObjectCache cache = null;

    private Map<String, FilterEventBus> busMap;

    //key为activity的class 名称，如：net.quarora.crm.ui.MainActivity
    private Map<String, Activity> activityTree;

    private IHomePage homePage;

    private CordovaCache cordovaCache;

    /**
     * Creates a bus on the first request for an id and returns that same bus afterwards, so
     * callers that share an id share a bus until removeFilterEventBus or clearCache drops it.
     */
    public synchronized FilterEventBus getFilterEventBus(String id) {
        FilterEventBus bus = busMap.get(id);
        if (bus == null) {
            bus = new FilterEventBus(id);
            busMap.put(id, bus);
        }
        return bus;
    }

    public synchronized void removeFilterEventBus(String id) {
        busMap.remove(id);
    }

    private CheckversionEntity updateVersion = null;


    /**
     * Reuses the helper registered under this account and opens a new QuaroraDB only on first use.
     * Either way, this account becomes the current DB, so the latest call decides.
     */
    public synchronized QuaroraDB getQuaroraDbFromUserAccunt(String lastOriginalAccount) {
        BaseDB sqliteHelper = ORMManager.getInstance()
                .getSqliteHelper(lastOriginalAccount);
        if (sqliteHelper == null) {
            sqliteHelper = new QuaroraDB(
                    CrmAppContext.getContext().getApplicationContext(), CrmAppContext.getInstance().getDBname(lastOriginalAccount),
                    CrmAppContext.getDbVersion(CrmAppContext.getContext()
                            .getApplicationContext()));
            ORMManager.getInstance().setCurrentDBName(lastOriginalAccount);
            ORMManager.getInstance().addSqliteOpenHelper(lastOriginalAccount,
                    sqliteHelper);
        } else {
            ORMManager.getInstance().setCurrentDBName(lastOriginalAccount);
        }
        // Assumes every helper registered under an account key is an QuaroraDB.
        return (QuaroraDB) sqliteHelper;
    }

    /**
     * Delegates with the last recorded account, so it opens that account's database or switches to
     * it.
     */
    public QuaroraDB getQuaroraDbFromUserAccunt() {
        return getQuaroraDbFromUserAccunt(CrmAppContext.getInstance().getLastOriginalAccount());
    }

    public void closeAllDB() {
        ORMManager.getInstance().closeDB();
    }

    /**
     * Lazily creates the single shared instance while holding the class lock.
     */
    public static synchronized CrmObjectCache getInstance() {
        if (cache == null) {
            cache = new CrmObjectCache();
        }
        return cache;
    }

    public CrmObjectCache() {
        updateVersion = null;
        busMap = new HashMap<String, FilterEventBus>();

        activityTree = new HashMap<String, Activity>();
    }

    public void clearCache() {
        homePage = null;
        updateVersion = null;

        if (activityTree != null) {
            activityTree.clear();
        }

        // Unregisters every bus's events before dropping the buses, so a later getFilterEventBus
        // for the same id returns a new bus.
        for(FilterEventBus filterEventBus : busMap.values()){

            filterEventBus.unregisterAllEvent();
        }
        busMap.clear();

        System.gc();
    }


    public void setCheckversionEntity(CheckversionEntity checkversionEntity) {
        this.updateVersion = checkversionEntity;
    }

    public CheckversionEntity getCheckversionEntity() {
        return updateVersion;
    }


    /**
     * Keyed by class name, so a second instance of the same activity class replaces the first one
     * in the map.
     */
    public void putActivityTree(Activity activity) {
        String ident = activity.getClass().getName();
        activityTree.put(ident, activity);
    }

    public void removeActivityInTree(String key) {
        if (activityTree.containsKey(key)) {
            activityTree.remove(key);
        }
    }

    public Activity getActivityInTree(String key) {
        return activityTree.get(key);
    }

    public Activity getTopActivityInTree() {

        Activity act = null;
        // Returns whichever activity the HashMap iterates last, which follows hash order rather
        // than insertion order; returns null when the map is empty.
        for (Map.Entry<String, Activity> entry : activityTree.entrySet()) {
            act = entry.getValue();
        }
        return act;
    }

    public synchronized void finishAllActivity() {
        // Finishes every tracked activity, then clears the map so that no finished activity stays
        // referenced.
        for (Map.Entry<String, Activity> entry : activityTree.entrySet()) {
            entry.getValue().finish();
        }
        activityTree.clear();
    }

    public synchronized CordovaCache getCordovaCache() {
        // Created on the first request and kept for the life of this cache, since clearCache does
        // not reset it.
        if (cordovaCache == null) {
            cordovaCache = new CordovaCache();
        }
        return cordovaCache;
    }

    public synchronized void setHomePage(IHomePage homePage) {
        this.homePage = homePage;
    }

    public synchronized IHomePage getHomePage() {
        return homePage;
    }
}
