/*
 * Maps contact position rows, each an id and a name keyed by vocationid, and can empty the whole
 * table.
 */
package net.quarora.crm.data.dalex.basedata;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField.FieldType;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

/**
 * 联系人职位
 */
public class EntityVocationDALEx extends SqliteBaseDALEx {

	/**
	 * Public and not final, so any code can reassign this column-name string.
	 */
	public static String XWVOCATIONID = "vocationid";
	@DatabaseField(Type = FieldType.VARCHAR, primaryKey = true)
	private String vocationid;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String vocationname;
	private static String XWUSERID = "userid";

	public static EntityVocationDALEx get() {
		return SqliteDao.getDao(EntityVocationDALEx.class, true);
	}
	
	/**
	 * 删除表中所有数据
	 */
	public void clearAllData(){
		try {
			// Removes every row, since there is no where clause. A failure is only logged, so the
			// table may still hold rows afterwards and the caller is not told.
			getDB().execSQL(" delete from "+TABLE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getVocationname() {
		return vocationname;
	}

	public void setVocationname(String vocationname) {
		this.vocationname = vocationname;
	}

	public String getVocationid() {
		return vocationid;
	}

	public void setVocationid(String vocationid) {
		this.vocationid = vocationid;
	}
}
