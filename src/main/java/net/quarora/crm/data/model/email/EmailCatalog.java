/*
 * Represents one node of the mail folder tree, with mail counts, parent ids and a list of child
 * nodes, and supplies its name as the navigation label through NavigateAble. The string constants
 * are folder codes grouped by their leading digit: 1xxx for mailbox folders, 2xxx for contact
 * directories, and 3xxx and 4xxx for sent-mail groupings. Only the name, the id and the two mail
 * counts have setters, so those are the only values callers can change after loading.
 */
package net.quarora.crm.data.model.email;

import java.io.Serializable;
import java.util.List;

import net.quarora.crm.widget.repository.NavigateAble;

public class EmailCatalog implements Serializable, NavigateAble {
	
	/**
	 * The codes are Strings, so compare them with equals, not ==.
	 */
	public static final String INBOX = "1001";			//收件箱
	public static final String UNREAD = "1002";			//未读邮件
	public static final String SENDBOX = "1003";		//已发邮件
	public static final String OUTBOX = "1004";			//发件箱
	public static final String DRAFBOX = "1005";		//草稿箱
	public static final String DELETED = "1006";		//已删除
	public static final String STARBOX = "1008";		//星标邮件
	public static final String INNERSEND = "1009";
	
	public static final String CUST = "2001";			//客户目录
	public static final String PERSON = "2002";			//普通联系人目录
	public static final String UNKNOW = "2003";			//其它联系人目录
	public static final String CUST_SEND = "2004";		//已发客户邮件
	public static final String PERSON_SEND = "2005";	//已发普通联系人邮件
	public static final String UNKNOW_SEND = "2006";	//已发其它联系人邮件
	
	public static final String CUSTTYPE_SEND = "3003";	//已发客户类型邮件
	public static final String PERSONDYN_SEND = "3004";	//已发普通联系人邮件
	
	public static final String CUSTDYN_SEND = "4002";	//已发客户（传动）邮件
	
	private int recstatus;				//是否下级节点
	private int ctype;					//客户类别Id
	private String custcatalog;			//客户目录
	private String custid;				//关联出来的客户Id
	private String pid;					//父节点Id
	private String vpid;				//父父节点Id
	private int recorder;				//排序
	private String recid;				//Id
	private String recname;				//目录名
	private int userid;					//创建者Id
	private int viewuserid;				//查看权限
	private int unreadcount;			//未读邮件数
	private int mailcount;				//总邮件数
	/**
	 * Children have this same type, so the tree can nest to any depth. The list is null when no
	 * children were set.
	 */
	private List<EmailCatalog> subcatalogs;	//子目录
	
	/**
	 * Navigation shows the folder name, so a null recname gives a null label.
	 */
	@Override
	public String getNavigateLabel() {
		return recname;
	}

	public String getRecid() {
		return recid;
	}

	public String getRecname() {
		return recname;
	}

	public int getUserid() {
		return userid;
	}

	public int getViewuserid() {
		return viewuserid;
	}

	public int getCtype() {
		return ctype;
	}

	public String getCustcatalog() {
		return custcatalog;
	}

	public String getCustid() {
		return custid;
	}

	public int getRecstatus() {
		return recstatus;
	}

	public String getPid() {
		return pid;
	}

	public String getVpid() {
		return vpid;
	}

	public int getRecorder() {
		return recorder;
	}

	public int getUnreadcount() {
		return unreadcount;
	}
	public int getMailcount() {
		return mailcount;
	}

	public List<EmailCatalog> getSubcatalogs() {
		return subcatalogs;
	}

	public void setRecname(String recname) {
		this.recname = recname;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public void setUnreadcount(int unreadcount) {
		this.unreadcount = unreadcount;
	}

	public void setMailcount(int mailcount) {
		this.mailcount = mailcount;
	}
}
