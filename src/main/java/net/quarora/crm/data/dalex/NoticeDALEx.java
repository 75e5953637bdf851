/*
 * Stores announcements locally, one row per xwnoticeid. The DAO from get() offers save, which
 * writes a whole array in one call through the inherited saveOrUpdate.
 */
package net.quarora.crm.data.dalex;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

/**
 * 公告：xwreceivestatus 1 新公告、2 已读
 */
public class NoticeDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String xwnoticeid;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwtitle;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwdescript;
	/**
	 * xwsendername has a getter but no setter here, while xwcreatetime below has a setter but no
	 * getter.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwsendername;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwsendtime;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwcreatetime;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwheadimg;
	/**
	 * As an int it holds 0 until a status is set, a value outside the two the class comment lists.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwreceivestatus;

	public static NoticeDALEx get() {
		return SqliteDao.getDao(NoticeDALEx.class, true);
	}

	/**
	 * Passes the array in one saveOrUpdate call rather than saving each notice separately; each
	 * entry is keyed by its xwnoticeid.
	 */
	public void save(NoticeDALEx[] notices) {
		saveOrUpdate(notices);
	}

	public String getXwnoticeid() {
		return xwnoticeid;
	}

	public void setXwnoticeid(String xwnoticeid) {
		this.xwnoticeid = xwnoticeid;
	}

	public String getXwtitle() {
		return xwtitle;
	}

	public void setXwtitle(String xwtitle) {
		this.xwtitle = xwtitle;
	}

	public String getXwdescript() {
		return xwdescript;
	}

	public void setXwdescript(String xwdescript) {
		this.xwdescript = xwdescript;
	}

	public String getXwsendername() {
		return xwsendername;
	}

	public String getXwsendtime() {
		return xwsendtime;
	}

	public void setXwsendtime(String xwsendtime) {
		this.xwsendtime = xwsendtime;
	}

	public void setXwcreatetime(String xwcreatetime) {
		this.xwcreatetime = xwcreatetime;
	}

	public String getXwheadimg() {
		return xwheadimg;
	}

	public void setXwheadimg(String xwheadimg) {
		this.xwheadimg = xwheadimg;
	}

	public int getXwreceivestatus() {
		return xwreceivestatus;
	}

	public void setXwreceivestatus(int xwreceivestatus) {
		this.xwreceivestatus = xwreceivestatus;
	}
}
