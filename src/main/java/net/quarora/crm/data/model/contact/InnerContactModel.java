/*
 * Serializable node of the contact tree, shown in navigation by its treename through NavigateAble.
 */
package net.quarora.crm.data.model.contact;

import java.io.Serializable;

import net.quarora.crm.widget.repository.NavigateAble;

/**
 * 企业内部通讯录（组织树）的一个节点：nodetype 0 部门节点、1 人员节点；人员节点带邮箱和头像
 */
public class InnerContactModel implements Serializable, NavigateAble {

	private static final long serialVersionUID = 1L;

	private String treeid;
	private String treename;
	/**
	 * deptname, mail and icon have getters only, so nothing in this class sets them.
	 */
	private String deptname;
	private int nodetype;
	private String mail;
	private String icon;

	public String getTreeid() {
		return treeid;
	}

	public void setTreeid(String treeid) {
		this.treeid = treeid;
	}

	public String getTreename() {
		return treename;
	}

	public void setTreename(String treename) {
		this.treename = treename;
	}

	public String getDeptname() {
		return deptname;
	}

	public int getNodetype() {
		return nodetype;
	}

	public void setNodetype(int nodetype) {
		this.nodetype = nodetype;
	}

	public String getMail() {
		return mail;
	}

	/**
	 * 选择联系人时用作地址的邮箱
	 */
	public String getEmailAddress() {
		// Returns the same mail field as getMail(), so the two cannot differ.
		return mail;
	}

	public String getIcon() {
		return icon;
	}

	@Override
	public String getNavigateLabel() {
		// Department and person nodes both use treename as their label.
		return treename;
	}
}
