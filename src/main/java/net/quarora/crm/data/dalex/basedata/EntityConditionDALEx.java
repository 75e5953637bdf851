/*
 * Holds condition rows keyed per entity and field, each with a functype code, and answers whether
 * a given entity and field have a row of functype 0.
 */
package net.quarora.crm.data.dalex.basedata;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

public class EntityConditionDALEx extends SqliteBaseDALEx {
	private static final long serialVersionUID = 1L;

	public static EntityConditionDALEx get() {
		return SqliteDao.getDao(EntityConditionDALEx.class);
	}

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String primaryid;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String entityid;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String fieldid;

	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int functype;

	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recorder;

	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recversion;

	public String getPrimaryid() {
		return primaryid;
	}

	public void setPrimaryid(String primaryid) {
		this.primaryid = primaryid;
	}

	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	public String getFieldid() {
		return fieldid;
	}

	public void setFieldid(String fieldid) {
		this.fieldid = fieldid;
	}

	public int getFunctype() {
		return functype;
	}

	public void setFunctype(int functype) {
		this.functype = functype;
	}

	public int getRecorder() {
		return recorder;
	}

	public void setRecorder(int recorder) {
		this.recorder = recorder;
	}

	public int getRecversion() {
		return recversion;
	}

	public void setRecversion(int recversion) {
		this.recversion = recversion;
	}
	
	public boolean isCheckRepeat(String entityId, String fieldId){
		// Returns true when at least one row matches the entity, the field and functype 0.
		// String.valueOf turns a null id into the text "null", so a null argument is queried as
		// that string rather than throwing.
		String sql = "select * from "+TABLE_NAME+" where entityid = ? and fieldid = ? and functype = 0";
		String[] params = { String.valueOf(entityId), String.valueOf(fieldId) };
		return findOne(sql, params) != null;
	}

}
