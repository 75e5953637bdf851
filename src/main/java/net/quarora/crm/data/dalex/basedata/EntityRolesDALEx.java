/*
 * Stores the current user's role ids, one row per roleid, and clearAllData empties the table.
 */
package net.quarora.crm.data.dalex.basedata;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField.FieldType;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

/**
 * 当前用户的角色（account/userinfo 的 role）
 */
public class EntityRolesDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	@DatabaseField(Type = FieldType.VARCHAR, primaryKey = true)
	private String roleid;

	public static EntityRolesDALEx get() {
		return SqliteDao.getDao(EntityRolesDALEx.class, true);
	}

	/**
	 * 删除表中所有数据
	 */
	public void clearAllData() {
		try {
			// Raw SQL on the inherited database handle; a failure prints its stack trace and is
			// swallowed, so callers cannot tell whether rows were removed.
			getDB().execSQL(" delete from " + TABLE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getRoleid() {
		return roleid;
	}
}
