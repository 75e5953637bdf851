/*
 * Stores one row per plugin entity field, keyed by fieldid, holding integer flags, length and
 * control type alongside the field's label, name and owning entityid. Callers obtain the DAO
 * through get(), then read every field of an entity with queryByEntityId or upsert a batch with
 * save. Controltype turns a numeric control code into a column type name, falling back to VARCHAR.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

public class PluginEntityFieldDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	public static PluginEntityFieldDALEx get() {
		return SqliteDao
				.getDao(PluginEntityFieldDALEx.class);
	}

	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int status;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int isallowempty;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int isreadonly;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int controltype;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int fieldlength;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String fieldlabel;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String fieldname;
	/**
	 * Primary key; save uses it both to test whether a row exists and as the WHERE value when
	 * updating.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String fieldid;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String entityid;

	public enum Controltype {
		/**
		 * Only codes 1, 5 and 6 are known; any other code, such as 2, resolves to the Varchar type
		 * string.
		 */
		Varchar(1, "VARCHAR"), Integer(5, "INT"), Float(6, "DECIMAL");

		public int code;
		public String type;

		Controltype(int code, String type) {
			this.code = code;
			this.type = type;
		}

		/**
		 * Linear scan over the three constants, e.g. match(6) returns "DECIMAL" while match(3)
		 * finds nothing and returns "VARCHAR".
		 */
		public static String match(int code) {
			for (Controltype ct : Controltype.values()) {
				if (ct.code == code)
					return ct.type;
			}
			return Varchar.type;
		}

	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsallowempty() {
		return isallowempty;
	}

	public void setIsallowempty(int isallowempty) {
		this.isallowempty = isallowempty;
	}

	public int getIsreadonly() {
		return isreadonly;
	}

	public void setIsreadonly(int isreadonly) {
		this.isreadonly = isreadonly;
	}

	public int getControltype() {
		return controltype;
	}

	public void setControltype(int controltype) {
		this.controltype = controltype;
	}

	public int getFieldlength() {
		return fieldlength;
	}

	public void setFieldlength(int fieldlength) {
		this.fieldlength = fieldlength;
	}

	public String getFieldlabel() {
		return fieldlabel;
	}

	public void setFieldlabel(String fieldlabel) {
		this.fieldlabel = fieldlabel;
	}

	public String getFieldname() {
		return fieldname;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	public String getFieldid() {
		return fieldid;
	}

	public void setFieldid(String fieldid) {
		this.fieldid = fieldid;
	}

	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	public List<PluginEntityFieldDALEx> queryByEntityId(String entityid) {
		List<PluginEntityFieldDALEx> data = new ArrayList<PluginEntityFieldDALEx>();
		// The entity id is bound as a parameter, and the empty ArrayList built above is replaced
		// by whatever findList returns.
		data = findList("select * from " + TABLE_NAME
				+ "  where entityid =? ", new String[] { entityid });
		return data;
	}

	/**
	 * Runs the whole batch inside one operatorWithTransaction call, deciding insert or update row
	 * by row.
	 */
	public void save(final List<PluginEntityFieldDALEx> list) {
		operatorWithTransaction(new OnTransactionListener() {

			@Override
			public boolean onTransaction(BaseDB dbHelper) {
				for (PluginEntityFieldDALEx field : list) {
					ContentValues values = field.tranform2Values();
					// An existing fieldid gets an in-place update matched on the primary key; an
					// unknown one is inserted as a new row.
					if (isExist(field.getFieldid())) {
						dbHelper.update(TABLE_NAME, values, getPrimaryKey()
								+ "=?", new String[] { field.getFieldid() });
					} else {
						dbHelper.save(TABLE_NAME, values);
					}
				}
				return true;
			}
		});
	}

}
