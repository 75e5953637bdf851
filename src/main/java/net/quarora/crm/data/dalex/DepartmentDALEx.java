/*
 * Maps a department record to a SQLite table through the ORM annotations and answers two queries
 * over the parent-child tree: the active children of a parent, and whether a parent has any. Each
 * row links to its parent through pdepartmentid. Both queries select on that column with status 1,
 * so rows with any other status never appear as children. get() returns the DAO that
 * SqliteDao.getDao provides for this class, and getNavigateLabel supplies the department name as
 * the navigation label.
 */
package net.quarora.crm.data.dalex;

import java.util.List;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField.FieldType;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.widget.repository.NavigateAble;

public class DepartmentDALEx extends SqliteBaseDALEx implements NavigateAble {
    private static final long serialVersionUID = 1L;
    public static String DefaultPdepartmentid = "00000000-0000-0000-0000-000000000000";
    public static String Forbidden = "Forbidden";

    public static DepartmentDALEx get() {
        return SqliteDao.getDao(DepartmentDALEx.class);
    }

    @DatabaseField(Type = FieldType.VARCHAR, primaryKey = true)
    private String departmentid;
    public String getDepartmentid() {
        return departmentid;
    }
    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    @DatabaseField(Type = FieldType.VARCHAR)
    private String departmentname;
    public String getDepartmentname() {
        return departmentname;
    }
    public void setDepartmentname(String departmentname) {
        this.departmentname = departmentname;
    }

    @DatabaseField(Type = FieldType.VARCHAR)
    private String departmentcode;
    public String getDepartmentcode() {
        return departmentcode;
    }
    public void setDepartmentcode(String departmentcode) {
        this.departmentcode = departmentcode;
    }

    @DatabaseField(Type = FieldType.VARCHAR)
    private String codepath;
    public String getCodepath() {
        return codepath;
    }
    public void setCodepath(String codepath) {
        this.codepath = codepath;
    }

    @DatabaseField(Type = FieldType.VARCHAR)
    private String pdepartmentid;
    public String getPdepartmentid() {
        return pdepartmentid;
    }
    public void setPdepartmentid(String pdepartmentid) {
        this.pdepartmentid = pdepartmentid;
    }

    @DatabaseField(Type = FieldType.INT)
    private int issystem;
    public int getIssystem() {
        return issystem;
    }
    public void setIssystem(int issystem) {
        this.issystem = issystem;
    }

    @DatabaseField(Type = FieldType.VARCHAR)
    private String departmentpinyin;
    public String getDepartmentpinyin() {
        return departmentpinyin;
    }
    public void setDepartmentpinyin(String departmentpinyin) {
        this.departmentpinyin = departmentpinyin;
    }

    @DatabaseField(Type = FieldType.INT)
    private int status;
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public List<DepartmentDALEx> queryByPdepartmentid(String pdepartmentid) {
        // The parent id is bound as a parameter while status 1 is fixed in the SQL; children come
        // back ordered by departmentpinyin.
        String sqlstr = "select * from " + TABLE_NAME + " where  pdepartmentid=? and status = " + 1 + " order by departmentpinyin";
        return findList(sqlstr, new String[]{pdepartmentid});
    }

    public boolean hasChild(String pdepartmentid) {
        String sqlstr = "select count(*) from " + TABLE_NAME + " where  pdepartmentid=? and status = " + 1;
        // True when at least one active child exists; for example, three active children give
        // true, and a parent whose children are all inactive gives false.
        return count(sqlstr, new String[]{pdepartmentid}) != 0;
    }

    @Override
    public String getNavigateLabel() {
        return getDepartmentname();
    }

}
