package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

/**
 * 团队协同数据的数据库操作
 */
public class CRMTeamDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	// 表的自增 id（按入库顺序），分页时作为上一页的边界
	private int indexId;

	public int getIndexId() {
		return indexId;
	}

	@Override
	protected void onSetCursorValueComplete(Cursor cursor) {
		indexId = cursor.getInt(cursor.getColumnIndex("id"));
	}

	/**
	 * This read-status scale (0 to 2) and the newness scale below both reuse 0 and 1, so a stored
	 * value only means something next to the scale it was written with.
	 */
	public static final int Status_SendUnreceive = 0;// 已发送未送达
	public static final int Status_ReceiveUnread = 1;// 已送达未读取
	public static final int Status_Read = 2;// 已读取

	public static final int Status_New = 0; // 新的协同未查看
	public static final int Status_NotNew = 1; // 不是最新

	protected static final String XWCRMTEAMID = "xwcrmteamid";
	protected static final String XWTITLE = "xwtitle";
	protected static final String XWCRMTeamTYPE = "xwcrmteamtype";
	protected static final String XWCREATETIME = "xwcreatetime";
	/**
	 * Go by the string, not the constant name: this maps to the xwsummary column.
	 */
	protected static final String XWDESCRIPT = "xwsummary";
	protected static final String XWUPDATETIME = "xwupdatetime";
	protected static final String XWSENDERNAME = "xwsendername";
	/**
	 * The column is xwsendertime, which is the field the time-ordered queries sort on.
	 */
	protected static final String XWSENDTIME = "xwsendertime";
	protected static final String XWDELFLAG = "xwdelflag";
	protected static final String XWCREATEBY = "xwcreateby";
	protected static final String XWCREATENAME = "xwcreatorname";
	protected static final String UNREAD = "unread";

	// 唯一标志
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String xwcrmteamid;

	// 名称
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwtitle;

	// 类型
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwcrmteamtype;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwcreatetime;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwsummary;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwhead;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwsendertime;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwcreatorname;

	private String xwcontent;

	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwdelflag;

	public String getXwcrmteamid() {
		return xwcrmteamid;
	}

	public void setXwcrmteamid(String xwcrmteamid) {
		this.xwcrmteamid = xwcrmteamid;
	}

	public String getXwtitle() {
		return xwtitle;
	}

	public void setXwtitle(String xwtitle) {
		this.xwtitle = xwtitle;
	}

	public int getXwcrmteamtype() {
		return xwcrmteamtype;
	}

	public void setXwcrmteamtype(int xwcrmteamtype) {
		this.xwcrmteamtype = xwcrmteamtype;
	}

	public String getXwcreatetime() {
		return xwcreatetime;
	}

	public void setXwcreatetime(String xwcreatetime) {
		this.xwcreatetime = xwcreatetime;
	}

	public String getXwsummary() {
		return xwsummary;
	}

	public void setXwsummary(String xwsummary) {
		this.xwsummary = xwsummary;
	}

	public String getXwhead() {
		return xwhead;
	}

	public void setXwhead(String xwhead) {
		this.xwhead = xwhead;
	}

	public String getXwsendertime() {
		return xwsendertime;
	}

	public void setXwsendertime(String xwsendertime) {
		this.xwsendertime = xwsendertime;
	}

	public String getXwcreatorname() {
		return xwcreatorname;
	}

	public void setXwcreatorname(String xwcreatorname) {
		this.xwcreatorname = xwcreatorname;
	}

	public String getXwcontent() {
		return xwcontent;
	}

	public void setXwcontent(String xwcontent) {
		this.xwcontent = xwcontent;
	}

	public int getXwdelflag() {
		return xwdelflag;
	}

	public void setXwdelflag(int xwdelflag) {
		this.xwdelflag = xwdelflag;
	}

	public static CRMTeamDALEx get() {
		return SqliteDao.getDao(CRMTeamDALEx.class);
	}

	public List<CRMTeamDALEx> queryByLimit(String curCrmDate, int cruId, int limit) {
		List<CRMTeamDALEx> beans = new ArrayList<>();
		Cursor cursor = null;
		try {
			BaseDB db = this.getDB();
			// A table that has not been created yet yields an empty list instead of a query error.
			if (!db.isTableExits(this.TABLE_NAME)) {
				return beans;
			}
			// A date that SQLite cannot parse, including the text "null" from a null argument,
			// makes datetime() NULL, so no row matches. Rows whose xwsendertime does not parse are
			// also left out.
			String sql = "select * from " + this.TABLE_NAME + " where datetime(xwsendertime) <= datetime(?) " + " and id > " + cruId + " order by datetime(xwsendertime) desc " + " limit " + limit;
			cursor = db.find(sql, new String[] { String.valueOf(curCrmDate) });
			while (cursor != null && cursor.moveToNext()) {
				CRMTeamDALEx data = new CRMTeamDALEx();
				data.setAnnotationField(cursor);
				beans.add(data);
			}
		} catch (Exception e) {
			// Any failure is swallowed, so callers get the rows read before the error, possibly
			// none.
			e.printStackTrace();
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return beans;
	}

	public List<CRMTeamDALEx> queryReadMsgs(int endId, String endTime) {
		// Always a page of 20.
		return queryMsgs(endId, endTime, 1, 20);
	}

	private List<CRMTeamDALEx> queryMsgs(int endId, String endTime, int desc, int countPerPage) {
		List<CRMTeamDALEx> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			BaseDB db = this.getDB();
			if (!db.isTableExits(this.TABLE_NAME)) {
				return list;
			}
			String filter = "";
			String[] args = new String[0];
			// An endId of -1 means the first page, with no id or time bound and no bound
			// arguments.
			if (endId != -1) {
				filter = String.format(" where id < %s and  datetime(%s) <= datetime(?)", endId, XWSENDTIME);
				args = new String[] { String.valueOf(endTime) };
			}
			String orderedSql = String.format(" select * from %s %s order by datetime(%s) desc,id desc limit %s", TABLE_NAME, filter, XWSENDTIME, countPerPage);
			String sql = String.format(" select * from %s %s limit %s", TABLE_NAME, filter, countPerPage);

			cursor = db.find(orderedSql, args);
			while (cursor != null && cursor.moveToNext()) {
				CRMTeamDALEx data = new CRMTeamDALEx();
				data.setAnnotationField(cursor);
				list.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return list;
	}

	public List<CRMTeamDALEx> queryUnreadMsgs() {
		List<CRMTeamDALEx> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			BaseDB db = this.getDB();
			if (!db.isTableExits(this.TABLE_NAME)) {
				return list;
			}
			String revisionStatusTableName = CRMTeamMessageStatusDALEx.get().getTableName();

			// An inner join, so a team row with no matching status row never shows up. A team with
			// several status rows where xwread is 0 is returned once for each.
			String sql = String.format(" select %s.* from %s inner join %s on %s.%s=%s.%s and %s.%s=0 ", TABLE_NAME, TABLE_NAME, revisionStatusTableName, TABLE_NAME, XWCRMTEAMID, revisionStatusTableName,
					"xwcrmmessageid", revisionStatusTableName, "xwread");
			cursor = db.find(sql, new String[0]);
			while (cursor != null && cursor.moveToNext()) {
				CRMTeamDALEx data = new CRMTeamDALEx();
				data.setAnnotationField(cursor);
				list.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return list;
	}

	public List<CRMTeamDALEx> queryBySearch(String searchKey) {
		List<CRMTeamDALEx> beans = new ArrayList<>();
		Cursor cursor = null;
		try {
			BaseDB db = this.getDB();
			if (!db.isTableExits(this.TABLE_NAME)) {
				return beans;
			}
			String sql = "select * from " + this.TABLE_NAME + " where xwtitle like ? or xwsummary like ? " + " order by datetime(xwcreatetime) desc ";
			// The key is wrapped in wildcards, so any % or _ it contains also acts as a wildcard.
			// An empty key matches every row whose title or summary is non-null.
			String pattern = "%" + searchKey + "%";
			cursor = db.find(sql, new String[] { pattern, pattern });
			while (cursor != null && cursor.moveToNext()) {
				CRMTeamDALEx data = new CRMTeamDALEx();
				data.setAnnotationField(cursor);
				beans.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return beans;
	}

	public CRMTeamDALEx queryById(String id) {
		Cursor cursor = null;
		CRMTeamDALEx data = null;
		try {
			BaseDB db = this.getDB();
			if (!db.isTableExits(this.TABLE_NAME)) {
				return data;
			}

			String sql = "select * from " + this.TABLE_NAME + " where " + XWCRMTEAMID + "=?";
			String[] args = new String[] { id };
			cursor = db.find(sql, args);
			// xwcrmteamid is the primary key, so at most one row comes back. Null is returned when
			// nothing matches or the table is missing.
			while (cursor != null && cursor.moveToNext()) {
				data = new CRMTeamDALEx();
				data.setAnnotationField(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return data;
	}

	public void clearUnread() {
		try {
			BaseDB db = this.getDB();
			if (!db.isTableExits(TABLE_NAME)) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put(UNREAD, 0);
			// Only rows with a positive unread count are rewritten, and they are set to 0.
			db.update(TABLE_NAME, values, UNREAD + ">0", new String[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 保存单条数据 */
	public void save(CRMTeamDALEx val) {
		BaseDB db = null;
		try {
			db = this.getDB();
			db.getConnection().beginTransaction();
			ContentValues value = val.tranform2Values();
			// This is an upsert on xwcrmteamid: an existing row is overwritten column by column,
			// and otherwise a new row is inserted.
			if (isExist(XWCRMTEAMID, val.getXwcrmteamid())) { // 是否更新
				String sql = XWCRMTEAMID + "=?";
				db.update(TABLE_NAME, value, sql, new String[] { val.getXwcrmteamid() });
			} else {
				// 保存
				db.save(TABLE_NAME, value);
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

	/** 保存多条数据 */
	public void save(CRMTeamDALEx[] vals) {
		BaseDB db = null;
		try {
			db = this.getDB();
			db.getConnection().beginTransaction();
			// The whole array shares one transaction. Each element is checked against rows already
			// written in this loop, so a repeated id updates the row it inserted earlier.
			for (CRMTeamDALEx val : vals) {
				ContentValues value = val.tranform2Values();
				if (isExist(XWCRMTEAMID, val.getXwcrmteamid())) { // 是否更新
					String sql = XWCRMTEAMID + "=?";
					db.update(TABLE_NAME, value, sql, new String[] { val.getXwcrmteamid() });
				} else {
					// 保存
					db.save(TABLE_NAME, value);
				}
			}
			db.getConnection().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.getConnection().endTransaction();
			}
		}
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
