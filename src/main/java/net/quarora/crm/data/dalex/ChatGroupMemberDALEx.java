/*
 * Keeps group chat membership rows in SQLite and answers membership queries. Members who left stay
 * in the table with memberstatus 0. The queries for current members, and the duplicate name check,
 * therefore filter on memberstatus=1, while queryAllMembers returns every row keyed by memberid.
 * The name check joins the contact table on userid.
 */
package net.quarora.crm.data.dalex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

/**
 * 群成员：memberid 为群id与用户id连成的文本（如 "g1" 与 42 得 "g142"），memberstatus 1 在群中、0 已退出
 */
public class ChatGroupMemberDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String memberid;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String chatgroupid;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int userid;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int isadmin;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int memberstatus;

	public static ChatGroupMemberDALEx get() {
		return SqliteDao.getDao(ChatGroupMemberDALEx.class, true);
	}

	/**
	 * 所有成员行（含已退出的），按 memberid
	 */
	public Map<String, ChatGroupMemberDALEx> queryAllMembers() {
		Map<String, ChatGroupMemberDALEx> map = new HashMap<String, ChatGroupMemberDALEx>();
		List<ChatGroupMemberDALEx> list = findAll();
		for (ChatGroupMemberDALEx member : list) {
			map.put(member.getMemberid(), member);
		}
		return map;
	}

	/**
	 * 群中现有成员
	 */
	public List<ChatGroupMemberDALEx> queryMembers(String chatgroupid) {
		return findList("select * from " + TABLE_NAME + " where chatgroupid=? and memberstatus=1", new String[] { chatgroupid });
	}

	/**
	 * 群中前4个成员（群头像用）
	 */
	public List<ChatGroupMemberDALEx> query4Members(String chatgroupid) {
		// With no order by clause, SQLite does not define which four current members are returned.
		return findList("select * from " + TABLE_NAME + " where chatgroupid=? and memberstatus=1 limit 4", new String[] { chatgroupid });
	}

	public void deleteByUserId(String chatgroupid, int userid) {
		try {
			// Deletes the matching rows whatever their memberstatus; a failure is only logged and
			// does not reach the caller.
			getDB().delete(TABLE_NAME, "chatgroupid=? and userid=?", new String[] { chatgroupid, String.valueOf(userid) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 群中是否有不止一个成员叫这个名字
	 */
	public boolean isRepeatNameInChatGroup(String chatgroupid, String username) {
		// The table name is read from ContactDALExNew, so the join follows that table's actual
		// name.
		String contact = ContactDALExNew.get().getTableName();
		// A count above 1 means at least two current members share the name. Members without a
		// contact row drop out of the inner join and are not counted.
		return count("select count(*) from " + TABLE_NAME + " a inner join " + contact + " b on a.userid=b.userid"
				+ " where a.chatgroupid=? and a.memberstatus=1 and b.username=?", new String[] { chatgroupid, username }) > 1;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public void setChatgroupid(String chatgroupid) {
		this.chatgroupid = chatgroupid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getIsadmin() {
		return isadmin;
	}

	public void setIsadmin(int isadmin) {
		this.isadmin = isadmin;
	}

	public int getMemberstatus() {
		return memberstatus;
	}

	public void setMemberstatus(int memberstatus) {
		this.memberstatus = memberstatus;
	}
}
