/*
 * Maps template rows, keyed by tmpid, each with a name, content text and record status. It offers
 * only get() and plain accessors, with no query methods of its own.
 */
package net.quarora.crm.data.dalex.basedata;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField.FieldType;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

/**
 * 模板
 */
public class EntityTemplateDALEx extends SqliteBaseDALEx {

	/**
	 * Names the primary-key column, which matches the tmpid field below.
	 */
	private static final String TmpID = "tmpid"; // 模板ID

	private static final String WeeklyTmpID = "e85ecd2e-d026-4f24-b58c-4cdb9f38b744"; // 周报模板ID

	private static final String DailyTmpID = "d9a06240-e854-491d-892f-4b2e2515ffab"; // 日报模板ID

	private static final String WeeklySummaryTmpID = "0f5c8757-7961-4383-bfc6-ecd2d6f2f8e3"; // 周报汇总模板ID

	@DatabaseField(Type = FieldType.VARCHAR, primaryKey = true)
	private String tmpid;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String tmpname;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String tmpcon;
	@DatabaseField(Type = FieldType.INT)
	private int recstatus;

	public static EntityTemplateDALEx get() {
		return SqliteDao.getDao(EntityTemplateDALEx.class);
	}

	public String getTmpid() {
		return tmpid;
	}

	public void setTmpid(String tmpid) {
		this.tmpid = tmpid;
	}

	public String getTmpname() {
		return tmpname;
	}

	public void setTmpname(String tmpname) {
		this.tmpname = tmpname;
	}

	public String getTmpcon() {
		return tmpcon;
	}

	public void setTmpcon(String tmpcon) {
		this.tmpcon = tmpcon;
	}

	public int getRecstatus() {
		return recstatus;
	}

	public void setRecstatus(int recstatus) {
		this.recstatus = recstatus;
	}
}
