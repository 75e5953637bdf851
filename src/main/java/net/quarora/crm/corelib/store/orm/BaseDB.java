/*
 * Wraps one SQLite database file and routes all reads and writes through its writable connection.
 * isTableExits caches the names of tables it has found, so repeat checks skip the sqlite_master
 * query. execSQL and close empty that cache, since either may change or drop tables.
 */
package net.quarora.crm.corelib.store.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * One SQLite database file. Tables are created by the DALEx classes on first use, so a new
 * database starts empty.
 */
public class BaseDB extends SQLiteOpenHelper {

    /**
     * Names of tables known to exist. This set is guarded by its own lock rather than by this
     * helper's lock.
     */
    private final Set<String> tables = new HashSet<String>();

    public BaseDB(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Left empty, so opening a new file or one of another version changes no schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getConnection() {
        // SQLiteOpenHelper returns the same open database on later calls, so every method shares
        // one connection.
        return getWritableDatabase();
    }

    public boolean isTableExits(String tableName) {
        // no lock on this helper while waiting for the connection: a transaction on another thread
        // holds it and needs getWritableDatabase(), which locks this helper
        synchronized (tables) {
            if (tables.contains(tableName)) {
                return true;
            }
        }
        // The name is bound as an argument. A missing table gives count 0, which is not cached, so
        // a table created later is still found.
        Cursor c = getConnection().rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[]{tableName});
        try {
            if (c.moveToFirst() && c.getInt(0) > 0) {
                synchronized (tables) {
                    tables.add(tableName);
                }
                return true;
            }
            return false;
        } finally {
            c.close();
        }
    }

    public Cursor find(String sql) {
        return find(sql, null);
    }

    public Cursor find(String sql, String[] args) {
        return getConnection().rawQuery(sql, args);
    }

    public long save(String tableName, ContentValues values) {
        return getConnection().insert(tableName, null, values);
    }

    public int update(String tableName, ContentValues values, String where, String[] args) {
        return getConnection().update(tableName, values, where, args);
    }

    public int delete(String tableName, String where, String[] args) {
        return getConnection().delete(tableName, where, args);
    }

    /**
     * Returns false when the statement fails.
     */
    public boolean execSQL(String sql) {
        try {
            getConnection().execSQL(sql);
            synchronized (tables) {
                // Any statement may create or drop a table, so the cache is emptied after every
                // successful statement.
                tables.clear();
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public synchronized void close() {
        tables.clear();
        super.close();
    }
}
