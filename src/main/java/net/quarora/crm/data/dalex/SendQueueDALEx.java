/*
 * Keeps a send queue in a SQLite table, one row per queued item keyed by queueid, holding its
 * priority, status code, model kind and send and success times. Each writer runs its update inside
 * a transaction on the connection from getDB and ends that transaction in a finally block. Each
 * reader first checks that the table exists and otherwise returns null, an empty list or zero. The
 * list queries filter by status and turn each row into an ISendQueueModel by loading the check-in
 * record that shares its queueid. Exceptions are printed and swallowed, so callers get the default
 * result instead.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.sendqueue.ISendQueueModel;

public class SendQueueDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds one of the ISendQueueModel.ModelClazz codes; queryByCondition uses it to choose which
	 * table to load the full model from.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int modelClazz;
	/**
	 * Sort key inside each status list; a lower value comes first because the list queries order
	 * by priority ascending.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int priority;
	/**
	 * Holds one of the ISendQueueModel.Status codes (Waiting, Sending, Failed or Success).
	 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int status;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String sendSuccessTime;//成功发送的时间
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String sendtime;//入库发送的时间
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String queueid;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int ignore;

	/**
	 * These column names match the annotated field names and are pasted directly into the SQL and
	 * ContentValues below, so renaming a field means changing its constant too.
	 */
	public static final String MODELCLAZZ = "modelClazz";
	public static final String PRIORITY = "priority";
	public static final String STATUS = "status";
	public static final String SENDTIME = "sendtime";
	public static final String QUEUEID = "queueid";
	public static final String IGNORE = "ignore";
	public static final String SENDSUCCESSTIME = "sendSuccessTime";

	public static SendQueueDALEx get() {
		return SqliteDao.getDao(SendQueueDALEx.class);
	}

	/**
	 * Performs an upsert on queueid: it updates the row if one with that id exists, otherwise it
	 * inserts a new row, so saving the same item twice leaves a single row.
	 */
	public void save(SendQueueDALEx sendQueue) {
		BaseDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues values = sendQueue.tranform2Values();
			if (isExist(QUEUEID, "" + sendQueue.getQueueid())) {
				db.update(TABLE_NAME, values, QUEUEID + "=?", new String[] { sendQueue.getQueueid() });
			}
			else {
				db.save(TABLE_NAME, values);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (db != null) {
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}

	}

	/**
	 * Returns null when the table is missing or no row has this id; otherwise it fills a new
	 * instance from the first matching row.
	 */
	public SendQueueDALEx queryById(String id) {
		SendQueueDALEx result = null;
		Cursor cursor = null;
		try {
			BaseDB db = getDB();
			if (!db.isTableExits(TABLE_NAME)) {
				return result;
			}
			cursor = db.find("select * from " + TABLE_NAME + " where " + QUEUEID + "=?", new String[] { id });
			if (cursor != null && cursor.moveToNext()) {
				result = new SendQueueDALEx();
				result.setAnnotationField(cursor);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	public void updateStatus(String queueid, int status) {
		BaseDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues value = new ContentValues();
			value.put(STATUS, status);
			// The queueid written back is the same value the row is matched on, so the key does
			// not change.
			value.put(QUEUEID, queueid);
			db.update(TABLE_NAME, value, QUEUEID + "=? ", new String[] { queueid });
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (db != null) {
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}

	}
	
	/**
	 * 把正在发送的queue改为waiting状态
	 */
	public void updateSendingStatus(){
		BaseDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues value = new ContentValues();
			value.put(STATUS, ISendQueueModel.Status.Waiting.code);
			// Resets every row still marked Sending back to Waiting, whatever its id; the status
			// code is inlined, so no selection arguments are passed.
			db.update(TABLE_NAME, value, "status="+ISendQueueModel.Status.Sending.code, new String[] {});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (db != null) {
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}

	public void updateSuccessTime(String queueid, String sendSuccessTime) {
		BaseDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues value = new ContentValues();
			value.put(SENDSUCCESSTIME, sendSuccessTime);
			value.put(QUEUEID, queueid);
			db.update(TABLE_NAME, value, QUEUEID + "=? ", new String[] { queueid });
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (db != null) {
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}

	}

	//请求成功
	public List<ISendQueueModel> querySuccessList() {
		return queryByCondition(" where status=" + ISendQueueModel.Status.Success.code + " order by sendSuccessTime desc ");
	}

	/**
	 * Builds the visible queue in a fixed order: all Sending rows, then Waiting, then Failed, each
	 * block sorted by priority; Success rows are excluded.
	 */
	public List<ISendQueueModel> querySendQueueList() {
		List<ISendQueueModel> result = new ArrayList<ISendQueueModel>();
		result.addAll(querySending());
		result.addAll(queryWaiting());
		result.addAll(queryFailed());
		return result;
	}

	// 发送中
	public List<ISendQueueModel> querySending() {
		// SQLite treats == the same as =, so this filter matches the one used in queryFailed.
		return queryByCondition(" where status==" + ISendQueueModel.Status.Sending.code + " order by priority");
	}

	// 等待中
	public List<ISendQueueModel> queryWaiting() {
		return queryByCondition(" where status==" + ISendQueueModel.Status.Waiting.code + " order by priority");
	}

	// 发送失败
	public List<ISendQueueModel> queryFailed() {
		return queryByCondition(" where status=" + ISendQueueModel.Status.Failed.code + " order by priority");
	}

	// 没有发送成功的
	public int countUnSucessed() {
		// Counts every row whose status is anything other than Success, so Waiting, Sending and
		// Failed rows are all counted.
		String sql = "select count(*) from " + TABLE_NAME + " where status<>" + ISendQueueModel.Status.Success.code;
		Cursor cursor = null;
		int count = 0;
		try {
			BaseDB db = getDB();
			if (!db.isTableExits(TABLE_NAME)) {
				return count;
			}

			cursor = db.find(sql, new String[] {});
			if (cursor != null && cursor.moveToNext()) {
				// The column is looked up by the literal name count(*), which is how SQLite labels
				// an unaliased aggregate.
				count = cursor.getInt(cursor.getColumnIndex("count(*)"));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Takes a raw SQL tail of where and order by clauses that is appended after the table name, so
	 * callers must supply the leading "where".
	 */
	private List<ISendQueueModel> queryByCondition(String cond) {
		List<ISendQueueModel> result = new ArrayList<ISendQueueModel>();
		Cursor cursor = null;
		try {
			BaseDB db = getDB();
			if (!db.isTableExits(TABLE_NAME)) {
				return result;
			}
			cursor = db.find("select * from " + TABLE_NAME + " " + cond, new String[] {});
			while (cursor != null && cursor.moveToNext()) {
				SendQueueDALEx sendQueue = new SendQueueDALEx();
				sendQueue.setAnnotationField(cursor);
				String id = sendQueue.getQueueid();
				// Rows without an id are skipped because the id is the only link to the model
				// record.
				if (TextUtils.isEmpty(id)) {
					continue;
				}
				ISendQueueModel tmp = null;
				// A row is added only when its kind is CheckIn and AttendanceDALEx returns a
				// record with the same id; rows of any other kind produce nothing.
				if (sendQueue.getModelClazz() == ISendQueueModel.ModelClazz.CheckIn.code) {
					tmp = AttendanceDALEx.get().queryById(id);
				}
				else if (sendQueue.getModelClazz() == ISendQueueModel.ModelClazz.ChatMessage.code) {

				}
				if (tmp != null) {
					result.add(tmp);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * 从新获取优先级
	 */
	public void updateResendPrority(String queueid){
		// Moves the row behind every Waiting row by giving it the highest waiting priority plus
		// one; for example, waiting priorities 3, 5 and 7 give it 8. If the row is itself Waiting,
		// its own priority counts toward that maximum.
		BaseDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues value = new ContentValues();
			// This read goes through the same database inside the transaction that was just
			// opened.
			int idMax = getWaitingIdMax();
			value.put(PRIORITY, (idMax+1));
			value.put(QUEUEID, queueid);
			db.update(TABLE_NAME, value, QUEUEID + "=? ", new String[] { queueid });
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (db != null) {
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}

	// 求等待ID最大
	public int getWaitingIdMax() {
		return getIdMax(" where status=" + ISendQueueModel.Status.Waiting.code);
	}

	// 求失败ID最大
	public int getFailedIdMax() {
		return getIdMax(" where status=" + ISendQueueModel.Status.Failed.code);
	}
	
	

	/**
	 * Takes the same kind of where tail as queryByCondition and returns max(priority) over the
	 * matching rows, or 0 when the table is missing.
	 */
	public int getIdMax(String cond) {
		int idMax = 0;
		Cursor cursor = null;
		try {
			BaseDB db = getDB();
			if (!db.isTableExits(TABLE_NAME)) {
				return idMax;
			}
			cursor = db.find("select max(priority) from " + TABLE_NAME + " " + cond, new String[] {});
			// The aggregate yields a single row, so the loop runs at most once and keeps that
			// value.
			while (cursor != null && cursor.moveToNext()) {
				idMax = cursor.getInt(0);
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return idMax;
	}

	public int getModelClazz() {
		return modelClazz;
	}

	public void setModelClazz(int modelClazz) {
		this.modelClazz = modelClazz;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getQueueid() {
		return queueid;
	}

	public void setQueueid(String queueid) {
		this.queueid = queueid;
	}

	public String getSendSuccessTime() {
		return sendSuccessTime;
	}

	public void setSendSuccessTime(String sendSuccessTime) {
		this.sendSuccessTime = sendSuccessTime;
	}

	public int getIgnore() {
		return ignore;
	}

	public void setIgnore(int ignore) {
		this.ignore = ignore;
	}

}
