/*
 * Stores stage settings per entity type, keyed by typeid, and reads one row by type id straight
 * through BaseDB. queryByTypeId first checks that the table exists. It returns null when the table
 * is missing, when no row matches, or when a query error is logged.
 */
package net.quarora.crm.data.dalex.basedata;

import android.database.Cursor;

import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField.FieldType;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

/**
 * 实体阶段
 */
public class EntityStageDALEx extends SqliteBaseDALEx {
	private static final String TYPEID = "typeid";
	@DatabaseField(Type = FieldType.INT)
	private int isopenhighsetting;
	@DatabaseField(Type = FieldType.VARCHAR, primaryKey = true)
	private String typeid;
	@DatabaseField(Type = FieldType.INT)
	private int recorder;
	@DatabaseField(Type = FieldType.INT)
	private int recstatus;

	public static EntityStageDALEx get() {
		return SqliteDao.getDao(EntityStageDALEx.class);
	}

	public EntityStageDALEx queryByTypeId(String typeId) {
		Cursor cursor = null;
		EntityStageDALEx stage = null;
		try {
			BaseDB baseDB = this.getDB();
			if (baseDB.isTableExits(TABLE_NAME)) {
				// typeid is the primary key, so at most one row can match, and only the first row
				// of the cursor is read.
				cursor = baseDB.find("select * from " + TABLE_NAME + "  where typeid=? ", new String[] { typeId });

				if (cursor != null && cursor.moveToNext()) {
					// A new object is filled from the cursor, so the DAO instance that runs the
					// query holds no row data itself.
					stage = new EntityStageDALEx();
					stage.setAnnotationField(cursor);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the cursor in finally releases it on the success path and on the error path
			// alike.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return stage;
	}

	public int getIsopenhighsetting() {
		return isopenhighsetting;
	}

	public void setIsopenhighsetting(int isopenhighsetting) {
		this.isopenhighsetting = isopenhighsetting;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public int getRecorder() {
		return recorder;
	}

	public void setRecorder(int recorder) {
		this.recorder = recorder;
	}

	public int getRecstatus() {
		return recstatus;
	}

	public void setRecstatus(int recstatus) {
		this.recstatus = recstatus;
	}

}
