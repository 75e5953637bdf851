/*
 * Stores chat groups as ORM rows and keeps each group's member rows and the current user's
 * membership status in sync when a batch of groups is saved. saveOrUpdateGroupList writes the
 * groups, then compares each incoming Member against every stored ChatGroupMemberDALEx, looked up
 * by group id joined with user id, and writes only new or changed member rows. The query methods
 * read member rows through ChatGroupMemberDALEx and resolve each user id to a ContactDALExNew, or
 * list active groups by name in a fixed bucket order.
 */
package net.quarora.crm.data.dalex;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.corelib.util.CorePinYinUtil;

public class ChatGroupDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	private static final String XWGROUPID = "chatgroupid";
	private static final String XWGROUPNAME = "chatgroupname";
	private static final String XWBUSINESSID = "businessid";
	private static final String XWHEADPHOTO = "groupicon";
	private static final String XWCREATEBY = "createby";
	private static final String XWCREATETIME = "reccreated";
	private static final String ISEXIT = "recstatus";
	private static final String ISRECEIVE = "isrefuse";
	private static final String GROUPTYPE = "grouptype";
	private static final String PINYINNAME = "pinyinname";
	private static final String XWCREATENAME = "xwcreatename";
	private static final String XWGROUPMEMBERS = "xwgroupmembers";
	public static final int GroupIsReceive_Accept = 0;
	public static final int GroupIsReceive_Ignore = 1;
	/**
	 * recstatus values; saveOrUpdateGroupList sets them from the current user's member status, and
	 * queryAllGroup lists only groups at GroupIsExit_In.
	 */
	public static final int GroupIsExit_Exit = 0;
	public static final int GroupIsExit_In = 1;
	/**
	 * grouptype codes; queryAllGroup skips GroupType_Entity and sorts the rest by code, highest
	 * first.
	 */
	public static final int GroupType_All = 5;
	public static final int GroupType_Private = 1;
	public static final int GroupType_Department = 2;
	public static final int GroupType_Entity = 3;
	public static final int GroupType_PrivateAndDepartment = 4;
	public static final String NULLGROUPID="00000000-0000-0000-0000-000000000000";
	public static final int ExitOperateType_Default = 0;
	public static final int ExitOperateType_Disband = 1;
	public static final int OperateType_SetManager = 0;
	public static final int OperateType_CancelManager = 1;
	public static final int OperateType_IgnoreMessage = 2;
	public static final int OperateType_ReceiveMessage = 3;
	public static final int OperateType_DeleteMember = 4;

	/**
	 * Primary key, also used as the prefix of each member row's memberid.
	 */
	@DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
	private String chatgroupid;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String chatgroupname;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String entityid;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String businessid;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String reccreated;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String recupdated;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String groupicon;

	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int reccreator;

	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recupdator;

	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int grouptype;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String pinyinname;

	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recstatus;

	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recversion;

	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int isrefuse;

	/**
	 * Not annotated as a column; only saveOrUpdateGroupList reads it, and it must be non-null
	 * there for every group passed in.
	 */
	private List<Member> members;

	/**
	 * DAO instance that the member and contact lookups, and the final status writes, go through.
	 */
	public static ChatGroupDALEx get() {
		return SqliteDao.getDao(ChatGroupDALEx.class);
	}

	public void saveOrUpdateGroupList(List<ChatGroupDALEx> groups) {
		// A null or empty batch returns before anything is written.
		if(groups == null ||groups.size() ==0){
			return ;
		}
		// Groups are written first with their incoming recstatus; groups whose current-user status
		// is derived below are written a second time at the end.
		super.saveOrUpdate(groups);
		// Compared as text against each member's int userid, so "42" matches userid 42.
		String userid = CrmAppContext.getInstance().getLastOriginalAccount();
		List<ChatGroupDALEx> groupStatusList = new ArrayList<>();
		List<ChatGroupMemberDALEx> memberList = new ArrayList<>();
		// Keys are chatgroupid followed directly by userid, e.g. group "g1" and user 42 give
		// "g142"; the same form is built for new memberid values below.
		Map<String,ChatGroupMemberDALEx> oMembers = ChatGroupMemberDALEx.get().queryAllMembers();
		for(ChatGroupDALEx group : groups) {
			String chatGroupId = group.getChatgroupid();
			for(Member member : group.getMembers()) {
				ChatGroupMemberDALEx oMember = oMembers.get(chatGroupId+member.userid);
				// Status 0 only flips an existing row from 1 to 0; a member not yet stored with
				// status 0 gets no row at all.
				if(member.memberstatus == 0) {
					if(oMember != null && oMember.getMemberstatus() == 1) {
						oMember.setMemberstatus(0);
						memberList.add(oMember);
					}
					// When the current user has status 0 the group's recstatus becomes 0.
					if(userid.equals(""+member.userid)) {
						group.setRecstatus(0);
						groupStatusList.add(group);
					}
				}else {
					// Any nonzero incoming status is stored as 1 for a new row, and isadmin is
					// copied only for private groups.
					if(oMember == null) {
						oMember = new ChatGroupMemberDALEx();
						oMember.setMemberid(group.getChatgroupid()+member.userid);
						oMember.setChatgroupid(group.getChatgroupid());
						oMember.setUserid(member.userid);
						oMember.setMemberstatus(1);
						if(group.getGrouptype() == ChatGroupDALEx.GroupType_Private){
							oMember.setIsadmin(member.isadmin);
						}
						memberList.add(oMember);
					}else {
						// One stored row can be queued twice when both its admin flag and its
						// status change.
						if(oMember.getIsadmin() != member.isadmin) {
							oMember.setIsadmin(member.isadmin);
							memberList.add(oMember);
						}
						if(oMember.getMemberstatus() != member.memberstatus) {
							oMember.setMemberstatus(member.memberstatus);
							memberList.add(oMember);
							// The current user's group flips to recstatus 1 only when their stored
							// status actually changes here.
							if(userid.equals(""+member.userid)) {
								group.setRecstatus(1);
								groupStatusList.add(group);
							}
						}
					}
				}
			}
		}

		// Member rows are written before the group status rows; both lists may be empty.
		ChatGroupMemberDALEx.get().saveOrUpdate(memberList);
		ChatGroupDALEx.get().saveOrUpdate(groupStatusList);
	}

	/**
	 * Each admin is inserted at index 0, so admins come first in reverse query order: members
	 * A(admin), B, C(admin) give C, A, B.
	 */
	public List<ContactDALExNew> queryGroupMembers() {
		List<ContactDALExNew> contacts = new ArrayList<ContactDALExNew>();
		List<ChatGroupMemberDALEx> groupMembers = ChatGroupMemberDALEx.get()
				.queryMembers(chatgroupid);
		if (groupMembers != null && groupMembers.size() > 0) {
			for (ChatGroupMemberDALEx groupMember : groupMembers) {
				ContactDALExNew cdalen = (ContactDALExNew) ContactDALExNew
						.get().findById(groupMember.getUserid() + "");
				if(groupMember.getIsadmin() == 1) {
					contacts.add(0,cdalen);
				}else {
					contacts.add(cdalen);
				}
			}
		}
		return contacts;
	}

	/**
	 * Same contact lookup as queryGroupMembers, but over ChatGroupMemberDALEx.query4Members and
	 * with no admin reordering.
	 */
	public List<ContactDALExNew> query4Members(){
		List<ContactDALExNew> contacts = new ArrayList<ContactDALExNew>();
		List<ChatGroupMemberDALEx> groupMembers = ChatGroupMemberDALEx.get()
				.query4Members(chatgroupid);
		if (groupMembers != null && groupMembers.size() > 0) {
			for (ChatGroupMemberDALEx groupMember : groupMembers) {
				ContactDALExNew cdalen = (ContactDALExNew) ContactDALExNew
						.get().findById(groupMember.getUserid() + "");
				contacts.add(cdalen);
			}
		}
		return contacts;
	}

	public List<ChatGroupDALEx> queryAllGroup() {
		return queryAllGroup("");
	}
    
	/**
	 * Returns groups with recstatus 1 whose name contains filter, excluding entity groups; an
	 * empty filter becomes "%%" and matches any non-null name.
	 */
	public List<ChatGroupDALEx> queryAllGroup(String filter) {
		
		List<ChatGroupDALEx> innerAlphaList = new ArrayList<ChatGroupDALEx>();
		List<ChatGroupDALEx> list_group = new ArrayList<ChatGroupDALEx>();
		List<ChatGroupDALEx> otherAlphaList_group = new ArrayList<ChatGroupDALEx>();
		List<ChatGroupDALEx> list_department = new ArrayList<ChatGroupDALEx>();
		List<ChatGroupDALEx> otherAlphaList_department = new ArrayList<ChatGroupDALEx>();
		String sql = "select * from " + TABLE_NAME
				+ " where recstatus =1 and (chatgroupname like ? )";
		// SQL order sets the order inside each bucket: grouptype descending, then pinyinname.
		sql = sql + " and grouptype !=3 ORDER BY grouptype desc ,pinyinname";
		findList(sql, new String[] { "%" + filter + "%" }, new SqliteBaseDALEx.OnQueryListener() {

			@Override
			public <T extends SqliteBaseDALEx> void onResult(Cursor c, T t) {
				ChatGroupDALEx cdalen = (ChatGroupDALEx) t;

				// A "#" first alpha sends the group to the trailing bucket of its kind, so for one
				// department named "Sales" and one named "#1" the department result is Sales then
				// #1.
				if (CorePinYinUtil.getPinyinFirstAlpha(cdalen.getPinyinname()).equals("#")) {
					if (cdalen.getGrouptype() == GroupType_Department) {
						otherAlphaList_department.add(cdalen);
					} else {
						otherAlphaList_group.add(cdalen);
					}
				} else {
					if (cdalen.getGrouptype() == GroupType_Department) {
						list_department.add(cdalen);
					} else {
						list_group.add(cdalen);
					}
				}
			}

			// Exceptions reported here are ignored, and the lists filled so far are still
			// returned.
			@Override
			public void onException(Exception ex) {
			}
		});
		// Final order: lettered departments, "#" departments, lettered other groups, "#" other
		// groups.
		innerAlphaList.addAll(list_department);
		innerAlphaList.addAll(otherAlphaList_department);
		innerAlphaList.addAll(list_group);
		innerAlphaList.addAll(otherAlphaList_group);
		return innerAlphaList;
	}
	
	/**
	 * Returns the userid of the first member with isadmin 1 in query order, or 0 when the group
	 * has no admin.
	 */
	public int getGroupAdminId(String chatGroupId) {
		List<ChatGroupMemberDALEx> groupMembers = ChatGroupMemberDALEx.get().queryMembers(chatGroupId);
		for(ChatGroupMemberDALEx groupMember : groupMembers) {
			if(groupMember.getIsadmin() == 1) {
				return groupMember.getUserid();
			}
		}
		return 0;
	}

	/**
	 * Looks up the group linked to a business record by its businessid column.
	 */
	public ChatGroupDALEx getEntityChatGroup(String businessid){
		return (ChatGroupDALEx) findOne("select * from " + TABLE_NAME + " where businessid=?", new String[]{businessid});
	}

	public String getChatgroupid() {
		return chatgroupid;
	}

	public void setChatgroupid(String chatgroupid) {
		this.chatgroupid = chatgroupid;
	}

	public String getChatgroupname() {
		return chatgroupname;
	}

	public void setChatgroupname(String chatgroupname) {
		this.chatgroupname = chatgroupname;
	}

	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	public String getBusinessid() {
		return businessid;
	}

	public void setBusinessid(String businessid) {
		this.businessid = businessid;
	}

	public String getReccreated() {
		return reccreated;
	}

	public void setReccreated(String reccreated) {
		this.reccreated = reccreated;
	}

	public String getRecupdated() {
		return recupdated;
	}

	public void setRecupdated(String recupdated) {
		this.recupdated = recupdated;
	}

	public String getGroupicon() {
		return groupicon;
	}

	public void setGroupicon(String groupicon) {
		this.groupicon = groupicon;
	}

	public int getReccreator() {
		return reccreator;
	}

	public void setReccreator(int reccreator) {
		this.reccreator = reccreator;
	}

	public int getRecupdator() {
		return recupdator;
	}

	public void setRecupdator(int recupdator) {
		this.recupdator = recupdator;
	}

	public int getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(int grouptype) {
		this.grouptype = grouptype;
	}

	public String getPinyinname() {
		return pinyinname;
	}

	public void setPinyinname(String pinyinname) {
		this.pinyinname = pinyinname;
	}

	public int getRecstatus() {
		return recstatus;
	}

	public void setRecstatus(int recstatus) {
		this.recstatus = recstatus;
	}

	public int getRecversion() {
		return recversion;
	}

	public void setRecversion(int recversion) {
		this.recversion = recversion;
	}

	public List<Member> getMembers() {
		return members;
	}

	public void setMembers(List<Member> members) {
		this.members = members;
	}

	public int getIsrefuse() {
		return isrefuse;
	}

	public void setIsrefuse(int isrefuse) {
		this.isrefuse = isrefuse;
	}

	/**
	 * Incoming member data for a group; saveOrUpdateGroupList reads only userid, isadmin and
	 * memberstatus.
	 */
	public static class Member {
		public int userid;
		public String username;
		public String usericon;
		public int isadmin;
		public int memberstatus;


	}

}
