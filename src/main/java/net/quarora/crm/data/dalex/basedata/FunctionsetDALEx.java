/*
 * Stores an int status per function type, with the type as the primary key; the type constants
 * name values 1 and 2. Rows are written from hand-built ContentValues in tranform2Values and read
 * back through setPropertyByCursor, and both touch only these two columns. The array save replaces
 * the whole table through a database the caller supplies. The single save updates the row for the
 * object's type when queryByType finds one and inserts a new row otherwise.
 */
package net.quarora.crm.data.dalex.basedata;

import android.content.ContentValues;
import android.database.Cursor;

import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

public class FunctionsetDALEx extends SqliteBaseDALEx {

    public final static String XWSTATUS = "xwstatus";
    public final static String XWFUNCTIONTYPE = "xwfunctiontype";
    public static final int Type_WeeklySummary = 1;
    public static final int Type_Daily = 2;
 
    private static final long serialVersionUID = 1L;

	public static FunctionsetDALEx get() {
        return SqliteDao.getDao(FunctionsetDALEx.class);
    }
	
	
	/**
	 * Deletes every row first, so the array becomes the table's full contents; the caller owns the
	 * database handle and any transaction around it.
	 */
	public void save(FunctionsetDALEx[] objs, BaseDB db){
		   
		   
		    try {
		        db.execSQL("delete from " + TABLE_NAME);
		        for (FunctionsetDALEx item : objs) {	
		        	ContentValues cv = tranform2Values(item);
		            db.save(TABLE_NAME, cv);
		        }

		        

		    } catch (Exception e) {
		        e.printStackTrace();
		    }

		}
	
	
	public void save(FunctionsetDALEx obj) {
	
		   BaseDB db = null;
		    try {

		        db = getDB();

		        // The lookup and the write run inside one transaction on this connection, which
		        // the finally block ends.
		        db.getConnection().beginTransaction();
		        ContentValues cv = tranform2Values(obj);
				// Chooses between update and insert. Example: for type 2 with an existing row, the
				// update matches xwfunctiontype = '2'; with no row, a new one is inserted.
				if(queryByType(obj.getXwfunctiontype())!=null){
					db.update(TABLE_NAME,cv,XWFUNCTIONTYPE+"=?",new String[]{obj.getXwfunctiontype()+""});
				}else{			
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
	
    /**
     * Returns null when the table is missing, when no row matches, or on an error; otherwise it
     * returns the first row, with only the two mapped columns filled.
     */
    public FunctionsetDALEx queryByType(int type) {
        Cursor cursor = null;
        FunctionsetDALEx staff = null;
        try {
            BaseDB db = getDB();
            if (!db.isTableExits(TABLE_NAME)) {//表不存在
                return null;
            }
            String sql = "select * from " + TABLE_NAME + " where xwfunctiontype = " + type ;
            cursor = db.find(sql);
            if (cursor!=null && cursor.moveToNext()) {
            	staff = new FunctionsetDALEx();
            	setPropertyByCursor(staff, cursor);
            	
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

		return staff;
        
    }
	
	 /**
	  * Only these two columns are written; a new persisted field must be added here and in
	  * setPropertyByCursor, or it is neither saved nor read.
	  */
	 public ContentValues tranform2Values(FunctionsetDALEx obj) {
	        ContentValues cv = new ContentValues();
	        cv.put(XWSTATUS,obj.getXwstatus());
	        cv.put(XWFUNCTIONTYPE,obj.getXwfunctiontype());
	        return cv;
	    }

	 /**
	  * Returns true even when the cursor is null or closed and nothing is set; it returns false
	  * only when reading a column throws.
	  */
	 public boolean setPropertyByCursor(FunctionsetDALEx obj,Cursor cursor) {
		 try {
			 if(cursor!=null && !cursor.isClosed()){
				 obj.setXwfunctiontype(cursor.getInt(cursor.getColumnIndex(XWFUNCTIONTYPE)));
				 obj.setXwstatus(cursor.getInt(cursor.getColumnIndex(XWSTATUS)));

	        	}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	            
	    }

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwstatus;
    
    /**
     * Primary key, so the table holds at most one row per function type.
     */
    @DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.INT)
    private int xwfunctiontype;

    public int getXwstatus() {
        return xwstatus;
    }

    public void setXwstatus(int xwstatus) {
        this.xwstatus = xwstatus;
    }
    
    public int getXwfunctiontype() {
		return xwfunctiontype;
	}
	
	public void setXwfunctiontype(int xwfunctiontype) {
		this.xwfunctiontype = xwfunctiontype;
	}


}
