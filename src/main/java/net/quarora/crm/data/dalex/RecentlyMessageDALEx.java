/*
 * Keeps one "recent conversation" row per chat group or per contact, holding the latest message
 * id, preview text and send time that feed the recent-messages list. Group conversations are
 * looked up by groupid and one-to-one ones by usernumber; an empty groupid or
 * ChatGroupDALEx.NULLGROUPID selects the contact column. Saving from a ChatMessageDALEx resolves
 * the other party, writes only if that group or contact exists locally, and replaces a stored row
 * only when the new message is not older. queryRecentlyMessage reads rows newest first and marks
 * failed sends, and the delete helpers drop a conversation by group or by contact.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.corelib.util.CoreTimeUtils;

public class RecentlyMessageDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	/**
	 * Column names used as keys in ContentValues and in hand-built SQL, so they must match the
	 * persisted field names below.
	 */
	private static final String MESSAGEID = "messageid";
	private static final String USERNUMBER = "usernumber";
	private static final String GROUPID = "groupid";
	private static final String MESSAGECONTENT = "messagecontent";
	private static final String SENDTIME = "sendtime";

	public static RecentlyMessageDALEx get() {
		return SqliteDao
				.getDao(RecentlyMessageDALEx.class);
	}

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String messageid;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String usernumber;// 联系人帐号
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String groupid;// 聊天组uid
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String messagecontent;// 消息内容
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String sendtime;// 发送时间

	public String getMessageid() {
		return messageid;
	}

	public String getUsernumber() {
		return usernumber;
	}

	public void setUsernumber(String usernumber) {
		this.usernumber = usernumber;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getMessagecontent() {
		return messagecontent;
	}

	public void setMessagecontent(String messagecontent) {
		this.messagecontent = messagecontent;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	/**
	 * Builds the row from a chat message rather than from this object's fields; id is the group id
	 * or contact number already resolved by the caller. The unused key column is written as "",
	 * e.g. no group and id "42" gives usernumber "42" and groupid "".
	 */
	public ContentValues tranform2Values(ChatMessageDALEx chatMessage,
			String id) {
		ContentValues values = new ContentValues();
		values.put(SENDTIME, chatMessage.getReccreated());
		values.put(MESSAGEID, chatMessage.getChatmsgid());
		String content = ChatMessageDALEx.get().getMessageNotificationContent(
				chatMessage);
		values.put(MESSAGECONTENT, content);
		if (TextUtils.isEmpty(chatMessage.getGroupid())
				|| chatMessage.getGroupid().equals(
						ChatGroupDALEx.NULLGROUPID)) {
			values.put(GROUPID, "");
			values.put(USERNUMBER, id);
		} else {
			values.put(USERNUMBER, "");
			values.put(GROUPID, id);
		}
		return values;
	}

	/** 按聊天组或联系人更新已有记录,没有则插入 */
	public void save(RecentlyMessageDALEx currGroupRecentInfo) {
		// Unlike the chat-message overload, this one writes the bean's own values via the
		// inherited tranform2Values() and updates without comparing send times.
		BaseDB dbHelper = null;
		Cursor cursor = null;
		try {
			dbHelper = getDB();
			dbHelper.getConnection().beginTransaction();
			String groupId = currGroupRecentInfo.getGroupid();
			String colToApply = GROUPID;
			// The emptiness test runs before groupId.equals, so a null groupid falls to the
			// contact branch instead of throwing.
			if (!TextUtils.isEmpty(currGroupRecentInfo.getGroupid())
					&& !groupId.equals(ChatGroupDALEx.NULLGROUPID)) {
				colToApply = GROUPID;
				groupId = currGroupRecentInfo.getGroupid();
			} else {
				colToApply = USERNUMBER;
				groupId = currGroupRecentInfo.getUsernumber();
			}

			ContentValues values = currGroupRecentInfo.tranform2Values();

			String sql = "select " + SENDTIME + " from  " + TABLE_NAME
					+ " where  " + colToApply + "=?  ";
			cursor = dbHelper.find(sql, new String[] { groupId });
			// Any row already holding this key is overwritten; otherwise a new row is inserted.
			if (cursor != null && cursor.moveToNext()) {
				dbHelper.update(TABLE_NAME, values, colToApply + "=?",
						new String[] { groupId });
			} else {
				dbHelper.save(TABLE_NAME, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// setTransactionSuccessful runs in finally, so the transaction is committed even when
			// the try block threw after partial work; the cursor is closed first.
			if (dbHelper != null) {
				dbHelper.getConnection().setTransactionSuccessful();
				dbHelper.getConnection().endTransaction();
			}
		}
	}

	/** 在插入数据前判断是否已插入,应该插入最新时间 */
	public void save(ChatMessageDALEx chatMessage) {
		BaseDB dbHelper = null;
		Cursor cursor = null;
		try {
			dbHelper = getDB();
			dbHelper.getConnection().beginTransaction();
			String groupId = chatMessage.getGroupid();
			String colToApply = GROUPID;
			boolean flag = false;
			// Group messages whose msgtype is not 1 have their chatcon replaced with
			// dealSystemMessage's text, which alters the caller's object before the preview is
			// built.
			if (!TextUtils.isEmpty(chatMessage.getGroupid())
					&& !groupId.equals(ChatGroupDALEx.NULLGROUPID)) {
				colToApply = GROUPID;
				groupId = chatMessage.getGroupid();
				if (chatMessage.getMsgtype() != 1) {
					String content = ChatMessageDALEx.get().dealSystemMessage(
							chatMessage);
					chatMessage.setChatcon(content);
				}
				// flag becomes true only when the group exists locally; without it nothing is
				// written at all.
				ChatGroupDALEx tmp = ChatGroupDALEx.get()
						.findById(groupId);
				if (tmp != null) {
					flag = true;
				}
				
			} else {
				colToApply = USERNUMBER;
				int userId = 0;
				// Picks the other party: with current account 100, a message 7→100 has receivers
				// 100 so userId is the creator 7, and a message 100→7 has receivers 7, so both
				// directions key on "7". A non-numeric account makes Integer.valueOf throw, which
				// the catch below absorbs.
				if (chatMessage.getReceivers() != 0
						&& chatMessage.getReceivers() != Integer
								.valueOf(CrmAppContext.getInstance()
										.getLastOriginalAccount())) {
					userId = chatMessage.getReceivers();
				} else {
					userId = chatMessage.getReccreator();
				}
				groupId = (userId) + "";
				ContactDALExNew tmp = ContactDALExNew.get()
						.findById((userId+""));
				if (tmp != null) {
					flag = true;
				}
			}
			if (flag) {
				ContentValues values = tranform2Values(chatMessage, groupId);
				String sql = "select " + SENDTIME + " from  " + TABLE_NAME
						+ " where  " + colToApply + "=?  ";
				cursor = dbHelper.find(sql, new String[] { groupId });
				if (cursor != null && cursor.moveToNext()) {
					String sendTime = cursor.getString(cursor
							.getColumnIndex(SENDTIME));
					// The stored row is replaced only when comparing the message's reccreated with
					// the stored sendtime yields zero or more; otherwise the row is left
					// untouched.
					if (CoreTimeUtils.compare_date_byMilliSecond(
							chatMessage.getReccreated(), sendTime) >= 0) {
						dbHelper.update(TABLE_NAME, values, colToApply + "=?",
								new String[] { groupId });
					}

				} else {
					dbHelper.save(TABLE_NAME, values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (dbHelper != null) {
				dbHelper.getConnection().setTransactionSuccessful();
				dbHelper.getConnection().endTransaction();
			}
		}
	}

	@Override
	protected <T extends SqliteBaseDALEx> boolean isNeedToAdd(T t) {
		// Keeps a bean only when its contact (groupid null or "") or its chat group exists
		// locally; here NULLGROUPID is looked up as an ordinary group id.
		RecentlyMessageDALEx tmp = (RecentlyMessageDALEx) t;
		if (tmp.getGroupid() == null || tmp.getGroupid().equals("")) {
			ContactDALExNew cd = ContactDALExNew.get().findById(
					tmp.getUsernumber());
			if (cd != null) {
				return true;
			}
		} else {
			ChatGroupDALEx chatgp = ChatGroupDALEx.get().findById(
					tmp.getGroupid());
			if (chatgp != null) {
				return true;
			}
		}
		return false;
	}

	/** 最近消息列表 */
	public List<RecentlyMessageDALEx> queryRecentlyMessage() {
		// datetime() orders by parsed time rather than by raw text; values SQLite cannot parse
		// become NULL, which sorts last in descending order.
		String sql = "select * from  " + TABLE_NAME
				+ " ORDER BY datetime(sendtime) desc ";
		List<RecentlyMessageDALEx> list = findList(sql, null,
				new OnQueryListener() {

					@Override
					public void onException(Exception e) {
					}

					@Override
					public <T extends SqliteBaseDALEx> void onResult(
							Cursor cursor, T bean) {
						// Runs one extra message lookup per row, and the "!" prefix changes only
						// the returned bean, never the stored row.
						RecentlyMessageDALEx rm = (RecentlyMessageDALEx) bean;
						ChatMessageDALEx tmp = ChatMessageDALEx.get()
								.queryMessageById(rm.getMessageid());
						// 发送失败的消息前加"!"
						if (tmp != null
								&& tmp.getMessageSendStatus() == 3) {
							rm.setMessagecontent("!" + rm.getMessagecontent());
						}
					}
				});
		return list;
	}

	/** 删除某一条最近消息 */
	public void deleteByGroupid(String groupid) {
		// A null or empty groupid returns at once, so it can never delete contact rows, whose
		// groupid is "".
		if (TextUtils.isEmpty(groupid))
			return;
		try {
			BaseDB dbHelper = getDB();
			// The delete is skipped when the table has not been created yet.
			boolean isTableExitMessage = dbHelper.isTableExits(TABLE_NAME);
			if (isTableExitMessage) {
				dbHelper.delete(TABLE_NAME, GROUPID + "=?",
						new String[] { groupid });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 判断是否有历史记录 */
	public boolean isChatExit(String groupid,int contactid) {
		String findSql = "";
		String param = "";
		// Contact conversations are matched by the stringified id, e.g. contactid 42 looks up
		// usernumber "42".
		if (TextUtils.isEmpty(groupid) || groupid.equals(ChatGroupDALEx.NULLGROUPID)) {
			findSql = "select * from " + TABLE_NAME + " where "+USERNUMBER+" =?";
			param = contactid+"";
		}else{
			findSql = "select * from " + TABLE_NAME + " where "+GROUPID+" =?";
			param = groupid;
		}
		RecentlyMessageDALEx message = (RecentlyMessageDALEx) findOne(findSql, new String[]{param});
		if(message != null){
			return true;
		}
		return false;
	}

	/** 删除某一条最近消息 */
	public void deleteByContactAccount(String account) {
		// There is no empty check here: an empty account would match every group row, since
		// tranform2Values stores their usernumber as "".
		try {
			BaseDB dbHelper = getDB();
			boolean isTableExitMessage = dbHelper.isTableExits(TABLE_NAME);
			if (isTableExitMessage) {
				dbHelper.delete(TABLE_NAME, USERNUMBER + "=?",
						new String[] { account });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
