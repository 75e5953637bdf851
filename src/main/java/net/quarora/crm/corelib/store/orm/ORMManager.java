package net.quarora.crm.corelib.store.orm;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the open databases by name (one per account, plus "common") and which one is current.
 */
public class ORMManager {

    private static ORMManager instance;

    private final Map<String, BaseDB> helpers = new HashMap<String, BaseDB>();

    private String currentDBName;

    public static synchronized ORMManager getInstance() {
        if (instance == null) {
            instance = new ORMManager();
        }
        return instance;
    }

    public synchronized BaseDB getSqliteHelper(String name) {
        return helpers.get(name);
    }

    public synchronized void addSqliteOpenHelper(String name, BaseDB helper) {
        helpers.put(name, helper);
    }

    public synchronized void setCurrentDBName(String name) {
        currentDBName = name;
    }

    /**
     * The database the DALEx classes work on, or null when none was opened yet.
     */
    public synchronized BaseDB getCurrentDB() {
        return currentDBName == null ? null : helpers.get(currentDBName);
    }

    /**
     * Closes and forgets every database, so the next use opens them again.
     */
    public synchronized void closeDB() {
        for (BaseDB db : helpers.values()) {
            db.close();
        }
        helpers.clear();
        currentDBName = null;
    }
}
