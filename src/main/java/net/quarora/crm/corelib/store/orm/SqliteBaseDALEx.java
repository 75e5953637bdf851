package net.quarora.crm.corelib.store.orm;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;

/**
 * Base of the DALEx classes: an object is a row of the table "xwmcrm_t_" + its class name, whose
 * columns are its @DatabaseField fields, and the shared instance from SqliteDao is its DAO. Every
 * table also has an "id" integer key in insertion order; the @DatabaseField primary key is the key
 * the methods below match rows on.
 */
public abstract class SqliteBaseDALEx implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String TABLE_PREFIX = "xwmcrm_t_";

    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<Class<?>, List<Field>>();

    protected String TABLE_NAME = TABLE_PREFIX + getClass().getSimpleName();

    public interface OnQueryListener {
        /**
         * Called for each row read, after its fields are set.
         */
        <T extends SqliteBaseDALEx> void onResult(Cursor cursor, T t);

        void onException(Exception e);
    }

    public interface OnTransactionListener {
        /**
         * Returns true to commit.
         */
        boolean onTransaction(BaseDB db);
    }

    public static <T extends SqliteBaseDALEx> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The current database of ORMManager.
     */
    public static BaseDB getDB() {
        return ORMManager.getInstance().getCurrentDB();
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    private List<Field> getAnnotationFields() {
        synchronized (FIELDS) {
            List<Field> fields = FIELDS.get(getClass());
            if (fields == null) {
                fields = new ArrayList<Field>();
                for (Class<?> c = getClass(); c != SqliteBaseDALEx.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (f.isAnnotationPresent(DatabaseField.class)) {
                            f.setAccessible(true);
                            fields.add(f);
                        }
                    }
                }
                FIELDS.put(getClass(), fields);
            }
            return fields;
        }
    }

    private static String columnName(Field f) {
        String name = f.getAnnotation(DatabaseField.class).fieldName();
        return name.length() == 0 ? f.getName() : name;
    }

    /**
     * The column of the field marked primaryKey, or null when the class has none.
     */
    public String getPrimaryKey() {
        for (Field f : getAnnotationFields()) {
            if (f.getAnnotation(DatabaseField.class).primaryKey()) {
                return columnName(f);
            }
        }
        return null;
    }

    private String getPrimaryKeyValue() {
        try {
            for (Field f : getAnnotationFields()) {
                if (f.getAnnotation(DatabaseField.class).primaryKey()) {
                    Object v = f.get(this);
                    return v == null ? null : String.valueOf(v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    /**
     * Creates the table in the current database when it does not exist yet.
     */
    public void createTable() {
        BaseDB db = getDB();
        if (db == null || db.isTableExits(TABLE_NAME)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : getAnnotationFields()) {
            DatabaseField df = f.getAnnotation(DatabaseField.class);
            sql.append(", ").append(columnName(f)).append(df.Type() == DatabaseField.FieldType.INT ? " INTEGER" : " VARCHAR");
        }
        db.execSQL(sql.append(")").toString());
    }

    /**
     * The values of all @DatabaseField fields by column. A field of another type than String or a
     * number is stored as its JSON text.
     */
    protected ContentValues tranform2Values() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : getAnnotationFields()) {
                String column = columnName(f);
                Object v = f.get(this);
                if (v == null) {
                    values.putNull(column);
                } else if (v instanceof Integer) {
                    values.put(column, (Integer) v);
                } else if (v instanceof Long) {
                    values.put(column, (Long) v);
                } else if (v instanceof String) {
                    values.put(column, v.toString());
                } else {
                    values.put(column, new Gson().toJson(v));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /**
     * The values of the @DatabaseField fields by column, as the fields hold them.
     */
    public Map<String, Object> getAnnotationFieldObject() {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            for (Field f : getAnnotationFields()) {
                map.put(columnName(f), f.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return map;
    }

    /**
     * Sets the @DatabaseField fields from the cursor's current row through
     * setAnnotationField(Map), then calls onSetCursorValueComplete.
     */
    public void setAnnotationField(Cursor cursor) {
        Map<String, String> row = new HashMap<String, String>();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            row.put(cursor.getColumnName(i), cursor.getString(i));
        }
        setAnnotationField(row);
        onSetCursorValueComplete(cursor);
    }

    /**
     * Sets each @DatabaseField field from the value of its column; columns the map lacks leave
     * the field as it is, and an empty number counts as 0.
     */
    public void setAnnotationField(Map<String, String> keyValueList) {
        try {
            for (Field f : getAnnotationFields()) {
                String column = columnName(f);
                if (!keyValueList.containsKey(column)) {
                    continue;
                }
                String v = keyValueList.get(column);
                Class<?> type = f.getType();
                boolean empty = v == null || v.length() == 0;
                if (type == int.class) {
                    f.setInt(this, empty ? 0 : Integer.parseInt(v));
                } else if (type == long.class) {
                    f.setLong(this, empty ? 0 : Long.parseLong(v));
                } else if (type.isAssignableFrom(String.class) || (v == null && !type.isPrimitive())) {
                    f.set(this, v);
                } else {
                    f.set(this, new Gson().fromJson(v, f.getGenericType()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Called after setAnnotationField has filled this object from a row.
     */
    protected void onSetCursorValueComplete(Cursor cursor) {
    }

    /**
     * Runs the listener in a transaction on the current database, creating this table first. It
     * commits when the listener returns true; an exception rolls back and returns false.
     */
    public boolean operatorWithTransaction(OnTransactionListener listener) {
        BaseDB db = getDB();
        createTable();
        db.getConnection().beginTransaction();
        try {
            boolean result = listener.onTransaction(db);
            if (result) {
                db.getConnection().setTransactionSuccessful();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.getConnection().endTransaction();
        }
    }


    /**
     * Updates the row with this object's primary key, or inserts it when there is none.
     */
    public void saveOrUpdate() {
        write(Arrays.asList(this), false);
    }

    public <T extends SqliteBaseDALEx> void saveOrUpdate(T[] entities) {
        write(entities == null ? null : Arrays.asList(entities), false);
    }

    /**
     * Saves every item in this table in one transaction: an item whose primary key is found is
     * updated, any other is inserted.
     */
    public <T extends SqliteBaseDALEx> void saveOrUpdate(List<T> entities) {
        write(entities, false);
    }

    public <T extends SqliteBaseDALEx> void saveOrUpdateQuick(T[] entities) {
        write(entities == null ? null : Arrays.asList(entities), true);
    }

    /**
     * Like saveOrUpdate, for large batches: each item is updated by its primary key without a
     * lookup first, and inserted when no row changed.
     */
    public <T extends SqliteBaseDALEx> void saveOrUpdateQuick(List<T> entities) {
        write(entities, true);
    }

    private <T extends SqliteBaseDALEx> void write(final List<T> entities, final boolean quick) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        final String key = getPrimaryKey();
        boolean saved = operatorWithTransaction(new OnTransactionListener() {
            @Override
            public boolean onTransaction(BaseDB db) {
                for (T item : entities) {
                    String id = ((SqliteBaseDALEx) item).getPrimaryKeyValue();
                    ContentValues values = item.tranform2Values();
                    boolean exists = key != null && id != null && (quick || isExist(id));
                    if (!exists || db.update(TABLE_NAME, values, key + "=?", new String[]{id}) == 0) {
                        db.save(TABLE_NAME, values);
                    }
                }
                return true;
            }
        });
        if (!saved) {
            throw new RuntimeException("saveOrUpdate failed for " + TABLE_NAME);
        }
    }

    private <T extends SqliteBaseDALEx> List<T> query(String sql, String[] args, OnQueryListener listener, int limit) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            BaseDB db = getDB();
            if (!db.isTableExits(TABLE_NAME)) {
                return list;
            }
            cursor = db.find(sql, args);
            while (list.size() != limit && cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T item = (T) newInstance(getClass());
                item.setAnnotationField(cursor);
                if (listener != null) {
                    listener.onResult(cursor, item);
                }
                if (isNeedToAdd(item)) {
                    list.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onException(e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Whether a row read by the find methods goes into their result; true unless a subclass says
     * otherwise.
     */
    protected <T extends SqliteBaseDALEx> boolean isNeedToAdd(T t) {
        return true;
    }

    /**
     * The rows the query returns, as objects of this class; an empty list when the table does not
     * exist or the query fails. The list is raw so that callers may assign or cast it to a list of
     * their class.
     */
    public List findList(String sql) {
        return query(sql, null, null, -1);
    }

    public List findList(String sql, String[] args) {
        return query(sql, args, null, -1);
    }

    public List findList(String sql, String[] args, OnQueryListener listener) {
        return query(sql, args, listener, -1);
    }

    public List findAll() {
        return query("select * from " + TABLE_NAME, new String[]{}, null, -1);
    }

    /**
     * The first row the query returns, or null.
     */
    public <T extends SqliteBaseDALEx> T findOne(String sql, String[] args) {
        return findOne(sql, args, null);
    }

    public <T extends SqliteBaseDALEx> T findOne(String sql, String[] args, OnQueryListener listener) {
        List<T> list = query(sql, args, listener, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The row with this primary key, or null.
     */
    public <T extends SqliteBaseDALEx> T findById(String id) {
        return findById(id, null);
    }

    public <T extends SqliteBaseDALEx> T findById(String id, OnQueryListener listener) {
        return findOne("select * from " + TABLE_NAME + " where " + getPrimaryKey() + "=?", new String[]{id}, listener);
    }

    /**
     * The first column of the first row as an int, e.g. of "select count(*) ..."; 0 when there is
     * no row, no table or an error.
     */
    public int count(String sql, String[] args) {
        Cursor cursor = null;
        try {
            BaseDB db = getDB();
            if (!db.isTableExits(TABLE_NAME)) {
                return 0;
            }
            cursor = db.find(sql, args);
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The number of rows the query returns.
     */
    public int count(String sql) {
        Cursor cursor = null;
        try {
            BaseDB db = getDB();
            if (!db.isTableExits(TABLE_NAME)) {
                return 0;
            }
            cursor = db.find(sql, null);
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean isExist(String id) {
        return isExist(getPrimaryKey(), id);
    }

    /**
     * Whether a row has this value in the column.
     */
    public boolean isExist(String column, String value) {
        return count("select count(*) from " + TABLE_NAME + " where " + column + "=?", new String[]{value}) > 0;
    }

    public void deleteById(String id) {
        try {
            BaseDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                db.delete(TABLE_NAME, getPrimaryKey() + "=?", new String[]{id});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes all rows; the table stays.
     */
    public void deleteTable() {
        try {
            BaseDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                db.delete(TABLE_NAME, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
