package net.quarora.crm.data.dalex;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

@SuppressLint("DefaultLocale")
public class CRMTeamMessageStatusDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;
	protected static final String XWENABLE = "xwenable";//撤销有效
	protected static final String XWREAD = "xwread";//是否已读
	protected static final String XWCRMMESSAGEID = "xwcrmmessageid";// 信息关联
	
	// sqlite 表字段
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwenable;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwread;
	 @DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)				
	 private String xwcrmmessageid;
	 
	
	public static CRMTeamMessageStatusDALEx get() {
		return SqliteDao.getDao(CRMTeamMessageStatusDALEx.class);
	}
	
	
	public int getXwenable() {
		return xwenable;
	}
	public void setXwenable(int xwenable) {
		this.xwenable = xwenable;
	}
	public int getXwread() {
		return xwread;
	}
	public void setXwread(int xwread) {
		this.xwread = xwread;
	}
	public String getXwcrmmessageid() {
		return xwcrmmessageid;
	}
	public void setXwcrmmessageid(String xwcrmmessageid) {
		this.xwcrmmessageid = xwcrmmessageid;
	}
	
	
	
	/**
	 * Upserts every status in the list by message id inside a single transaction: existing rows
	 * are updated, new ones inserted.
	 */
	public void save(List<CRMTeamMessageStatusDALEx> crmMessageStatuss) {
		BaseDB db = null;
		try {

			db = this.getDB();

			db.getConnection().beginTransaction();
			for (CRMTeamMessageStatusDALEx crmMessageStatus : crmMessageStatuss) {
				ContentValues values = crmMessageStatus.tranform2Values();
				// Checking each row first keeps the insert from repeating a message id that is
				// already the primary key.
				if (isExist(XWCRMMESSAGEID, crmMessageStatus.getXwcrmmessageid())) {
					db.update(TABLE_NAME, values, "xwcrmmessageid=?", new String[] { crmMessageStatus.getXwcrmmessageid() });
				} else {
					db.save(TABLE_NAME, values);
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
	
	
	/**
	 * 统计未读消息数量
	 */
	public int countNew() {
		int count = 0;
		Cursor c = null;
		try {
			BaseDB db = this.getDB();
			// A missing table reports zero instead of failing, for example before the first save.
			if (!db.isTableExits(TABLE_NAME)) return 0;
			String sql = String.format("select count(*) from %s where %s=0 ", TABLE_NAME, XWREAD);
			c = db.find(sql, new String[] {});
			if (c != null && c.moveToNext()) {
				// The column is looked up by the literal name "count(*)", so it must match the
				// select expression character for character.
				count = c.getInt(c.getColumnIndex("count(*)"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) c.close();
		}
		return count;
	}
	
	
	/**
	 * 统计撤销消息数量
	 */
	public int countEnable() {
		int count = 0;
		Cursor c = null;
		try {
			BaseDB db = this.getDB();
			if (!db.isTableExits(TABLE_NAME)) return 0;
			String sql = String.format("select count(*) from %s where %s=1 ", TABLE_NAME, XWENABLE);
			c = db.find(sql, new String[] {});
			if (c != null && c.moveToNext()) {
				count = c.getInt(c.getColumnIndex("count(*)"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) c.close();
		}
		return count;

	}
	
	
	/**
	 * 设为已读
	 */
	public void updateReadStatus(){
		BaseDB db = null;
		try{
			db = this.getDB();
			db.getConnection().beginTransaction();
			// Sets every unread row to read in one update. If the table does not exist yet,
			// nothing changes.
			if (db.isTableExits(TABLE_NAME)){
				ContentValues values = new ContentValues();
				values.put("xwread", 1);
				db.update(TABLE_NAME, values, "xwread=0", new String[] {});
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
	 * 按<撤销>消息设置撤销状态
	 */
	public void undateEnableStatus(){
		BaseDB db = null;
		try{
			db = this.getDB();
			db.getConnection().beginTransaction();
			if (db.isTableExits(TABLE_NAME)){
				ContentValues values = new ContentValues();
				values.put("xwenable", 0);
				// Every row with xwenable 1 becomes 0, so countEnable returns 0 afterwards.
				db.update(TABLE_NAME, values, "xwenable=1", new String[] {});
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
	 * 查找该用户所有的未读消息
	 */
	public List<CRMTeamDALEx> queryUnreadMsgs(){
		List<CRMTeamDALEx> list = new ArrayList<CRMTeamDALEx>();
		Cursor c = null;
		try {
			BaseDB db = this.getDB();
			if (!db.isTableExits(TABLE_NAME)) return list;
			
			CRMTeamDALEx crmteam = CRMTeamDALEx.get();
			String crmTeamTableName = crmteam.getTableName();
			// Team rows are joined to status rows on xwcrmteamid = xwcrmmessageid. Only the team
			// table's columns are selected, so setAnnotationField can fill a CRMTeamDALEx.
			String sql = String.format(" select %s.* from %s inner join %s on %s.%s=%s.%s and %s.%s ", crmTeamTableName, crmTeamTableName, TABLE_NAME, crmTeamTableName, "xwcrmteamid", TABLE_NAME, XWCRMMESSAGEID, TABLE_NAME, XWREAD);
			c = db.find(sql, new String[] {});
			while (c != null && c.moveToNext()) {
				// A fresh object is created for each row. Reusing one would make every list entry
				// the same instance.
				crmteam = new CRMTeamDALEx();
				
				crmteam.setAnnotationField(c);
				
				list.add(crmteam);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) c.close();
		}
		
		return list;
	}

}
