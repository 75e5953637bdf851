/*
 * Stores mail drafts in SQLite and returns them in pages, most recently edited first. It also
 * reads the receivers json so a draft list can show how many receivers there are and who the first
 * one is. The receiver helpers parse the text again on every call. They treat a null or malformed
 * value as an empty array, so they return 0 or "" instead of throwing.
 */
package net.quarora.crm.data.dalex;

import java.util.List;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地邮件草稿。收件人、抄送、密送为地址字段的 json 数组文本 [{address, displayname}]，
 * pmailid 为回复或转发的原邮件id
 */
public class EmailDraftDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	/**
	 * Rows per page; queryListByPage binds it as the LIMIT and multiplies it by the page index for
	 * the OFFSET.
	 */
	private static final int PAGE_SIZE = 20;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String draftId;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String title;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String subject;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String content;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String receivers;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String copyers;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String bccers;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String sender;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String attachment;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String pmailid;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String updatetime;

	public static EmailDraftDALEx get() {
		return SqliteDao.getDao(EmailDraftDALEx.class, true);
	}

	public int countSize() {
		return count("select count(*) from " + TABLE_NAME, new String[] {});
	}

	/**
	 * 第 pageIndex 页（从0起，每页20条），最近修改的在前
	 */
	public List<EmailDraftDALEx> queryListByPage(int pageIndex) {
		// pageIndex 2 binds limit 20 and offset 40, which gives rows 41 to 60. Sorting updatetime
		// as text is chronological only while every time uses the same fixed-width format.
		return findList("select * from " + TABLE_NAME + " order by updatetime desc limit ? offset ?",
				new String[] { String.valueOf(PAGE_SIZE), String.valueOf(pageIndex * PAGE_SIZE) });
	}

	private JSONArray receiverArray() {
		try {
			// Null or malformed receivers text falls back to an empty array instead of throwing.
			return new JSONArray(receivers);
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	public int getReceiverSize() {
		return receiverArray().length();
	}

	/**
	 * 第一个收件人的名称，没有名称时为地址
	 */
	public String getFirstReceiver() {
		// optJSONObject returns null for an empty array or when the first entry is not an object,
		// which gives "".
		JSONObject first = receiverArray().optJSONObject(0);
		if (first == null) {
			return "";
		}
		String name = first.optString("displayname");
		// optString gives "" for a missing displayname, so the address is used instead; it is also
		// "" when the address is missing.
		return name.length() > 0 ? name : first.optString("address");
	}

	public String getDraftId() {
		return draftId;
	}

	public void setDraftId(String draftId) {
		this.draftId = draftId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReceivers() {
		return receivers;
	}

	public void setReceivers(String receivers) {
		this.receivers = receivers;
	}

	public String getCopyers() {
		return copyers;
	}

	public void setCopyers(String copyers) {
		this.copyers = copyers;
	}

	public String getBccers() {
		return bccers;
	}

	public void setBccers(String bccers) {
		this.bccers = bccers;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getPmailid() {
		return pmailid;
	}

	public void setPmailid(String pmailid) {
		this.pmailid = pmailid;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
