package net.quarora.crm.corelib.store.orm.annotation;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;

/**
 * Keeps one shared DAO instance per DALEx class. The DAO runs its queries against the current
 * database of ORMManager.
 */
public class SqliteDao {

    private static final Map<Class<?>, SqliteBaseDALEx> daos = new HashMap<Class<?>, SqliteBaseDALEx>();

    public static <T extends SqliteBaseDALEx> T getDao(Class<T> clazz) {
        return getDao(clazz, true);
    }

    /**
     * @param createTable true makes sure the table exists in the current database before returning
     */
    @SuppressWarnings("unchecked")
    public static <T extends SqliteBaseDALEx> T getDao(Class<T> clazz, boolean createTable) {
        T dao;
        // the table is made outside this lock: a writer in a transaction holds the connection and may ask for a dao
        synchronized (SqliteDao.class) {
            dao = (T) daos.get(clazz);
            if (dao == null) {
                dao = SqliteBaseDALEx.newInstance(clazz);
                daos.put(clazz, dao);
            }
        }
        if (createTable) {
            dao.createTable();
        }
        return dao;
    }
}
