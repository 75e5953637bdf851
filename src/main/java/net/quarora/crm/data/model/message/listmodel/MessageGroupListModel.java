/*
 * Holds one message group row, with logo, name, id, unread count and approval style, and opens
 * that group's message screen through showMessagePage.
 */
package net.quarora.crm.data.model.message.listmodel;

import android.content.Context;
import android.content.Intent;

import net.quarora.crm.ui.NewMessageActivity;

/**
 * * 消息组列表实体
 */
public class MessageGroupListModel{

	public static final int APPROVAL_TYPE_DAIBAN = 1; //"待办任务";
	public static final int APPROVAL_TYPE_YIABN = 2; //"已办任务";
	public static final int APPROVAL_TYPE_WEIYUE = 3; //"未阅读";
	public static final int APPROVAL_TYPE_YIYUE = 4; //"已阅读";
	
	private String logo;
	private String name;
	private int groupid;
	private int unread = 0;
	/**
	 * Stays -1 until setApprovalType is called. That is outside the 1 to 4 range of the constants
	 * above, so the opened screen receives -1 when no style was set.
	 */
	private int approvalType = -1;

	public int getApprovalType() {
		return approvalType;
	}

	public void setApprovalType(int approvalType) {
		this.approvalType = approvalType;
	}

	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public int getGroupid() {
		return groupid;
	}
	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}
	public int getUnread() {
		return unread;
	}
	public void setUnread(int unread) {
		this.unread = unread;
	}
	
	/**
	 * Puts the group id, name and approval style into the intent under NewMessageActivity's keys
	 * and then starts it, so set these fields before calling.
	 */
	public void showMessagePage(Context context){
		Intent intent = new Intent(context, NewMessageActivity.class);
		intent.putExtra(NewMessageActivity.MSG_GROUPID, groupid);
		intent.putExtra(NewMessageActivity.MSG_TITLE, name);
		intent.putExtra(NewMessageActivity.CURRENT_APPROVAL_STYLE, approvalType);
		context.startActivity(intent);
	}
	
	
}
