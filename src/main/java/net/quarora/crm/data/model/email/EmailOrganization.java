/*
 * Represents one node of an organization tree, either a department or a person, with an unread
 * count. It supplies its tree name as the navigation label through NavigateAble.
 */
package net.quarora.crm.data.model.email;

import java.io.Serializable;

import net.quarora.crm.widget.repository.NavigateAble;

public class EmailOrganization implements Serializable, NavigateAble {
	public static final int Type_Department = 0;
	public static final int Type_Personal = 1;
	
    private String treeid;                     // 组织树Id
    private String treename;                   // 组织树节点名称
    private String deptname;                   // 所属部门
    private String userjob;                     //用户职位
    /**
     * Holds Type_Department (0) or Type_Personal (1). Only treeid and treename have setters, so
     * this value and the other fields cannot be changed through this class.
     */
    private int nodetype;                       //0：部门节点；1：人员节点
    private int unreadcount;

    public String getTreeid() {
        return treeid;
    }

    public String getTreename() {
        return treename;
    }

    public String getDeptname() {
        return deptname;
    }

    public String getUserjob() {
        return userjob;
    }

    public int getNodetype() {
        return nodetype;
    }

    @Override
    public String getNavigateLabel() {
        return treename;
    }

    public int getUnreadcount() {
        return unreadcount;
    }

    public void setTreeid(String treeid) {
        this.treeid = treeid;
    }

    public void setTreename(String treename) {
        this.treename = treename;
    }
}
