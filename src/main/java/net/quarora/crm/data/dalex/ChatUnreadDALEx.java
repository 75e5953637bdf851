package net.quarora.crm.data.dalex;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

/**
 * 聊天未读数：群聊按群id，单聊按对方用户id
 */
public class ChatUnreadDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String chatid;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int unread;

	public static ChatUnreadDALEx get() {
		return SqliteDao.getDao(ChatUnreadDALEx.class, true);
	}

	public synchronized void increaseUnread(String chatid) {
		ChatUnreadDALEx dalex = findById(chatid);
		if (dalex == null) {
			dalex = new ChatUnreadDALEx();
			dalex.chatid = chatid;
		}
		dalex.unread++;
		dalex.saveOrUpdate();
	}

	public void clearUnread(String chatid) {
		deleteById(chatid);
	}

	public int getChatUnread(String chatid) {
		ChatUnreadDALEx dalex = findById(chatid);
		return dalex == null ? 0 : dalex.unread;
	}

	/**
	 * 所有聊天的未读总数
	 */
	public int countUnread() {
		return count("select sum(unread) from " + TABLE_NAME, new String[] {});
	}
}
