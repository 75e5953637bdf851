/*
 * Stores clock-in records in SQLite and sends each one through the app's send queue. A new record
 * is saved to its own table. saveSendQueue then adds a SendQueueDALEx row. The queue later calls
 * sendMessage, changeStatus, resendMessage, getStatus or deleteMessage, and each finds the queue
 * row by the id the two rows share. Month queries match the time text by its yyyy-MM prefix, so
 * xwattendtime must keep the yyyy-MM-dd HH:mm:ss form for them to find it.
 */
package net.quarora.crm.data.dalex;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.office.AttendanceAddEntity;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.sendqueue.ISendQueueModel;

import org.json.JSONObject;

/**
 * 考勤签到记录（attendance/signlist 的行）。本地签到先入库，再作为发送队列的一项发送到 attendance/sign；
 * 队列行的 queueid 即 xwattendanceid。location 为位置 json 文本 {lat, lon, address, extradata}，
 * setLocation 同时拆出各项。
 */
public class AttendanceDALEx extends SqliteBaseDALEx implements ISendQueueModel {

	private static final long serialVersionUID = 1L;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String xwattendanceid;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwattendtype;// 0 上班 1 下班
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwattendtime;// yyyy-MM-dd HH:mm:ss
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwremark;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwimage;// 照片上传后的地址
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int cardtype;
	/**
	 * Holds the raw location json; setLocation fills the next four fields from it, and their own
	 * setters can also set them separately.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String location;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String locationLat;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String locationLon;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String locationAddress;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String extraData;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String fileid;// 本地照片 FileDALEx
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String username;

	public static AttendanceDALEx get() {
		return SqliteDao.getDao(AttendanceDALEx.class, true);
	}

	public AttendanceDALEx queryById(String id) {
		return findById(id);
	}

	public List<AttendanceDALEx> queryThisMonth() {
		return queryMonth(0);
	}

	public List<AttendanceDALEx> queryLastMonth() {
		return queryMonth(-1);
	}

	/**
	 * Records whose time lies in the month offset from this one, newest first.
	 */
	private List<AttendanceDALEx> queryMonth(int offset) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add carries into the year, so offset -1 in January gives December of the
		// previous year.
		calendar.add(Calendar.MONTH, offset);
		String month = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(calendar.getTime());
		// The LIKE prefix matches every time in that month, e.g. "2023-12%". Because the text runs
		// from year down to second in fixed width, ordering it as text is also chronological.
		return findList("select * from " + TABLE_NAME + " where xwattendtime like ? order by xwattendtime desc", new String[] { month + "%" });
	}

	public String getFilePath() {
		// Returns null when no photo is attached or when its FileDALEx row cannot be found.
		if (fileid == null) {
			return null;
		}
		FileDALEx file = FileDALEx.get().queryById(fileid);
		return file == null ? null : file.getPath();
	}

	// <editor-fold desc="ISendQueueModel">
	@Override
	public void saveSendQueue() {
		SendQueueDALEx queue = new SendQueueDALEx();
		queue.setQueueid(xwattendanceid);
		queue.setModelClazz(ModelClazz.CheckIn.code);
		queue.setStatus(Status.Waiting.code);
		// The priority is one more than getWaitingIdMax, e.g. 7 becomes 8, so this item orders
		// after that one.
		queue.setPriority(SendQueueDALEx.get().getWaitingIdMax() + 1);
		// The queue's send time is the clock-in time, not the time the item was queued.
		queue.setSendtime(xwattendtime);
		SendQueueDALEx.get().save(queue);
	}

	@Override
	public boolean sendMessage() {
		String response = OfficeService.attendanceAdd(this);
		// True only when AttendanceAddEntity turns the server response into TAG_SUCCESS; any other
		// result returns false.
		return BaseResponseEntity.TAG_SUCCESS.equals(new AttendanceAddEntity().handleResponse(response, null));
	}

	@Override
	public void deleteMessage() {
		// Both rows are deleted by the shared id, the queue row before the record.
		SendQueueDALEx.get().deleteById(xwattendanceid);
		deleteById(xwattendanceid);
	}

	/**
	 * 重新发送：回到等待状态，排在所有等待项之后
	 */
	@Override
	public void resendMessage() {
		// Resets the status first, then moves the item to the back through setPriority.
		changeStatus(Status.Waiting);
		setPriority();
	}

	@Override
	public void changeStatus(Status status) {
		SendQueueDALEx.get().updateStatus(xwattendanceid, status.code);
		// Only Success also stamps a success time, in the same yyyy-MM-dd HH:mm:ss form as the
		// record times.
		if (status == Status.Success) {
			SendQueueDALEx.get().updateSuccessTime(xwattendanceid,
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
		}
	}

	@Override
	public Status getStatus() {
		SendQueueDALEx queue = SendQueueDALEx.get().queryById(xwattendanceid);
		// A record without a queue row reports Waiting rather than null.
		return queue == null ? Status.Waiting : Status.match(queue.getStatus());
	}

	@Override
	public void setPriority() {
		SendQueueDALEx.get().updateResendPrority(xwattendanceid);
	}

	@Override
	public String getLabel() {
		// Type 0 shows the on-duty label; any other value shows the off-duty label.
		return CrmAppContext.getContext().getString(xwattendtype == 0 ? R.string.clockin_onduty : R.string.clockin_offduty);
	}

	@Override
	public String getSendtime() {
		return xwattendtime;
	}
	// </editor-fold>

	public String getXwattendanceid() {
		return xwattendanceid;
	}

	public void setXwattendanceid(String xwattendanceid) {
		this.xwattendanceid = xwattendanceid;
	}

	public int getXwattendtype() {
		return xwattendtype;
	}

	public void setXwattendtype(int xwattendtype) {
		this.xwattendtype = xwattendtype;
	}

	public String getXwattendtime() {
		return xwattendtime;
	}

	public void setXwattendtime(String xwattendtime) {
		this.xwattendtime = xwattendtime;
	}

	public String getXwremark() {
		return xwremark;
	}

	public void setXwremark(String xwremark) {
		this.xwremark = xwremark;
	}

	public String getXwimage() {
		return xwimage;
	}

	public void setXwimage(String xwimage) {
		this.xwimage = xwimage;
	}

	public int getCardtype() {
		return cardtype;
	}

	public void setCardtype(int cardtype) {
		this.cardtype = cardtype;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * Keeps the json text and fills lat, lon, address and extradata from it.
	 */
	public void setLocation(String location) {
		this.location = location;
		// The text is stored even if parsing fails. If it is not a json object, the exception is
		// only logged and the four fields keep their previous values. optString gives "" for a
		// missing key.
		try {
			JSONObject json = new JSONObject(location);
			locationLat = json.optString("lat");
			locationLon = json.optString("lon");
			locationAddress = json.optString("address");
			extraData = json.optString("extradata");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getLocationLat() {
		return locationLat;
	}

	public void setLocationLat(String locationLat) {
		this.locationLat = locationLat;
	}

	public String getLocationLon() {
		return locationLon;
	}

	public void setLocationLon(String locationLon) {
		this.locationLon = locationLon;
	}

	public String getLocationAddress() {
		return locationAddress;
	}

	public void setLocationAddress(String locationAddress) {
		this.locationAddress = locationAddress;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public String getUsername() {
		return username;
	}
}
