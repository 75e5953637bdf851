/*
 * Tracks playback state per message, keyed by msgid: updateReadStatus writes status 1 and
 * readStatusOf reads it back.
 */
package net.quarora.crm.data.dalex;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

/**
 * 收到的语音消息是否播放过：status 0 未播放、1 已播放
 */
public class VoiceReadStatusDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String msgid;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int status;

	public static VoiceReadStatusDALEx get() {
		return SqliteDao.getDao(VoiceReadStatusDALEx.class, true);
	}

	/**
	 * 1 when played, and for a message that has no row (not a received voice message)
	 */
	public int readStatusOf(String msgid) {
		VoiceReadStatusDALEx dalex = findById(msgid);
		// Only a stored row with status 0 reports unplayed; a missing row counts as 1.
		return dalex == null ? 1 : dalex.status;
	}

	public void updateReadStatus(String msgid) {
		// Builds a new object instead of loading the row, so a repeat call writes the same msgid
		// with status 1 again.
		VoiceReadStatusDALEx dalex = new VoiceReadStatusDALEx();
		dalex.setMsgid(msgid);
		dalex.setStatus(1);
		dalex.saveOrUpdate();
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
