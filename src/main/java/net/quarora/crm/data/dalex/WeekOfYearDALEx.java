/*
 * Stores week records (an id, a week number, a year, and start and end date strings) in a SQLite
 * table through an ORM base class, and looks them up by id or by the week whose date range
 * contains a given day. Writes turn an object into ContentValues with tranform2Values and then
 * update or insert depending on whether the id already exists. Reads run a query and copy the
 * first row, or every row, into new instances with setPropertyByCursor. Date matching applies
 * SQLite's date() to the stored start and end strings, so those strings must be in a form date()
 * accepts. Query methods return null or an empty list when the table is missing or an exception
 * occurs, because exceptions are only printed.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.corelib.util.CoreTimeUtils;

public class WeekOfYearDALEx extends SqliteBaseDALEx {
    /**
     * These constants are used as the column names in the id annotation, in the ContentValues keys
     * and in the raw SQL. The four annotated fields after id declare no fieldName, and their names
     * match these constants' values.
     */
    protected static final String WEEKID = "weekid";
    protected static final String XWWEEK = "xwweek";
    protected static final String XWYEAR = "xwyear";
    protected static final String XWSTARTTIME = "xwstarttime";
    protected static final String XWENDTIME = "xwendtime";
    private static final long serialVersionUID = 1L;


    /**
     * Primary key column; save compares against this id to choose between update and insert.
     */
    @DatabaseField(fieldName = WEEKID, Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String id;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwweek;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwyear;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwstarttime; //本周开始时间
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwendtime;

    public WeekOfYearDALEx() {
    }

    /**
     * Returns the instance from SqliteDao that callers use to run the save and query methods
     * below.
     */
    public static WeekOfYearDALEx get() {
        return SqliteDao.getDao(WeekOfYearDALEx.class);
    }


    /**
     * All weeks are written in one transaction. If any step throws, setTransactionSuccessful is
     * skipped, so endTransaction rolls back the whole batch and the error is only printed. A null
     * array throws inside the try, so nothing is written.
     */
    public void save(WeekOfYearDALEx[] weeks) {
        BaseDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            for (WeekOfYearDALEx ex : weeks) {
                ContentValues cv = tranform2Values(ex);
                // isExist on WEEKID decides the branch, so saving an id that is already stored
                // overwrites that row instead of adding a second one.
                if (isExist(WEEKID, ex.getId())) {
                    db.update(TABLE_NAME, cv, WEEKID + "=?", new String[]{ex.getId()});
                } else {
                    db.save(TABLE_NAME, cv);
                }
            }
            db.getConnection().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // Calling endTransaction in finally means the connection never stays inside an
                // open transaction, whether the loop completed or failed.
                db.getConnection().endTransaction();
            }
        }
    }

    /**
     * Uses the same update-or-insert rule by id as the array version, inside its own transaction.
     */
    public void save(WeekOfYearDALEx week) {
        BaseDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            ContentValues cv = tranform2Values(week);
            if (isExist(WEEKID, week.getId())) {
                db.update(TABLE_NAME, cv, WEEKID + "=?", new String[]{week.getId()});
            } else {
                db.save(TABLE_NAME, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    public WeekOfYearDALEx queryById(String weekId) {
        WeekOfYearDALEx ex = null;
        Cursor c = null;
        try {
            BaseDB db = getDB();
            // A missing table returns null without querying, which a caller sees the same way as
            // an id that was not found.
            if (!db.isTableExits(TABLE_NAME))
                return null;
            c = db.find("select * from " + TABLE_NAME + " where " + WEEKID + " =? ", new String[]{weekId});
            // Only the first row is read; weekid is the primary key, so at most one row can match.
            if (c != null && c.moveToNext()) {
                ex = new WeekOfYearDALEx();
                setPropertyByCursor(ex, c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return ex;
    }

    public WeekOfYearDALEx queryToadyInWeek() {
        WeekOfYearDALEx ex = null;
        Cursor c = null;
        try {
            BaseDB db = getDB();
            if (!db.isTableExits(TABLE_NAME))
                return null;
            // Today comes from the service time held by CrmAppContext, formatted as year-month-day
            // so that SQLite's date() can parse it.
            String today = CoreTimeUtils.getTime("yyyy-MM-dd", CrmAppContext.getInstance().getServiceTime());
            // BETWEEN includes both ends, so a day equal to a week's start or end date matches it.
            // If stored ranges overlap, only the first matching row is returned.
            c = db.find("select * from " + TABLE_NAME + " where " + "date('" + today + "') between " + "date(" + XWSTARTTIME + ")" + " and " + "date(" + XWENDTIME + ")", new String[]{});
            if (c != null && c.moveToNext()) {
                ex = new WeekOfYearDALEx();
                setPropertyByCursor(ex, c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return ex;
    }

    public WeekOfYearDALEx queryInWeek(String time) {
        WeekOfYearDALEx ex = null;
        Cursor c = null;
        try {
            BaseDB db = getDB();
            if (!db.isTableExits(TABLE_NAME))
                return null;
            // The caller's time is bound as a parameter. If date() cannot parse it, date(?) yields
            // NULL, the comparison is never true, and the method returns null.
            c = db.find("select * from " + TABLE_NAME + " where " + "date(?) between " + "date(" + XWSTARTTIME + ")" + " and " + "date(" + XWENDTIME + ")", new String[]{time});
            if (c != null && c.moveToNext()) {
                ex = new WeekOfYearDALEx();
                setPropertyByCursor(ex, c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return ex;
    }

    public List<WeekOfYearDALEx> queryRecentlyWeeks() {
        List<WeekOfYearDALEx> exList = new ArrayList<WeekOfYearDALEx>();
        Cursor c = null;
        try {
            BaseDB db = getDB();
            if (!db.isTableExits(TABLE_NAME))
                return exList;
            String today = CoreTimeUtils.getTime("yyyy-MM-dd", CrmAppContext.getInstance().getServiceTime());
            // The subquery selects from the row of the week whose range contains today.
            String subSQL = "select id from " + TABLE_NAME + " where " + "date('" + today + "') between " + "date(" + XWSTARTTIME + ")" + " and " + "date(" + XWENDTIME + ")";
            // The offset is the subquery's value minus 3, with at most five rows returned. For
            // example, a value of 10 gives OFFSET 7, which skips seven rows and returns the next
            // five. There is no ORDER BY, so the rows come in whatever order SQLite scans the
            // table.
            c = db.find("select * from " + TABLE_NAME + " LIMIT 5 OFFSET (" + "(" + subSQL + ")" + "-3)",
                    new String[]{});
            while (c != null && c.moveToNext()) {
                WeekOfYearDALEx ex = new WeekOfYearDALEx();
                setPropertyByCursor(ex, c);
                exList.add(ex);
            }
            // Returning inside try still runs finally, so the cursor is closed on this path too.
            return exList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return exList;
    }


    public List<WeekOfYearDALEx> queryAll() {
        List<WeekOfYearDALEx> exList = new ArrayList<WeekOfYearDALEx>();
        Cursor c = null;
        try {
            BaseDB db = getDB();
            if (!db.isTableExits(TABLE_NAME))
                return exList;
            // Returns every row, in no specified order.
            c = db.find("select * from " + TABLE_NAME, new String[]{});
            while (c != null && c.moveToNext()) {
                WeekOfYearDALEx ex = new WeekOfYearDALEx();
                setPropertyByCursor(ex, c);
                exList.add(ex);
            }
            return exList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return exList;
    }

    /**
     * weekid is included in the values, so the same ContentValues serve both the insert and the
     * update in save.
     */
    public ContentValues tranform2Values(WeekOfYearDALEx ex) {
        ContentValues cv = new ContentValues();
        cv.put(WEEKID, ex.getId());
        cv.put(XWWEEK, ex.getXwweek());
        cv.put(XWYEAR, ex.getXwyear());
        cv.put(XWSTARTTIME, ex.getXwstarttime());
        cv.put(XWENDTIME, ex.getXwendtime());
        return cv;
    }

    /**
     * Columns are read by name, so the column order of select * does not matter. getColumnIndex
     * gives -1 for a missing column; the resulting exception is caught and false is returned, with
     * the fields read before it already set. A null or closed cursor leaves ex untouched and still
     * returns true.
     */
    public boolean setPropertyByCursor(WeekOfYearDALEx ex, Cursor c) {
        try {
            if (c != null && !c.isClosed()) {
                ex.setId(c.getString(c.getColumnIndex(WEEKID)));
                ex.setXwweek(c.getInt(c.getColumnIndex(XWWEEK)));
                ex.setXwyear(c.getInt(c.getColumnIndex(XWYEAR)));
                ex.setXwstarttime(c.getString(c.getColumnIndex(XWSTARTTIME)));
                ex.setXwendtime(c.getString(c.getColumnIndex(XWENDTIME)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Plain accessors; tranform2Values and setPropertyByCursor use them to move values to and from
     * rows.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getXwweek() {
        return xwweek;
    }

    public void setXwweek(int xwweek) {
        this.xwweek = xwweek;
    }

    public int getXwyear() {
        return xwyear;
    }

    public void setXwyear(int xwyear) {
        this.xwyear = xwyear;
    }

    public String getXwstarttime() {
        return xwstarttime;
    }

    public void setXwstarttime(String xwstarttime) {
        this.xwstarttime = xwstarttime;
    }

    public String getXwendtime() {
        return xwendtime;
    }

    public void setXwendtime(String xwendtime) {
        this.xwendtime = xwendtime;
    }
}
