/*
 * Stores departments as SQLite rows that form a tree, where each row's ancestor column holds its
 * parent's deptid and top-level departments carry DefaultPdepartmentid. queryByPdepartmentid lists
 * the active children of a parent, and both hasChild and the root lookup in queryValidPath build
 * on it. getMyDept chains the last account from CrmAppContext to its UserDalex record and then to
 * that user's department. queryValidPath turns comma-separated, dot-joined department name paths
 * into NodePathsModel entries. It matches single-segment names against the roots here and hands
 * every other path to NodePathsModel.queryValidPath along with this table's column names. The
 * class also implements NavigateAble, using the department name as the label.
 */
package net.quarora.crm.data.dalex.basedata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField.FieldType;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.data.model.NodePathsModel;
import net.quarora.crm.widget.repository.NavigateAble;

public class EntityDeptDALEx extends SqliteBaseDALEx implements NavigateAble{

    private static final long serialVersionUID = 1L;
    /**
     * Ancestor value shared by top-level departments; queryValidPath loads the roots by querying
     * children of this id.
     */
    public static String DefaultPdepartmentid = "00000000-0000-0000-0000-000000000000";
    public static String Forbidden            = "Forbidden";

    /**
     * Column names handed to NodePathsModel.queryValidPath so it can run its own queries against
     * this table.
     */
    public static String DEPTID               = "deptid";
    public static String RECSTATUS               = "recstatus";
    public static String DEPTNAME             = "deptname";
    public static String ANCESTOR             = "ancestor";

    @DatabaseField(Type = FieldType.VARCHAR, primaryKey = true)
    private String                    deptid;

    @DatabaseField(Type = FieldType.VARCHAR)
    private String                    deptname;

    @DatabaseField(Type = FieldType.INT)
    private int                       recorder;
    
    /**
     * queryByPdepartmentid matches on this column, treating it as the parent deptid.
     */
    @DatabaseField(Type = FieldType.VARCHAR)
    private String                    ancestor;                         // 祖先

    @DatabaseField(Type = FieldType.VARCHAR)
    private String                    descendant;                       // 后代

    @DatabaseField(Type = FieldType.INT)
    private int                       nodepath;                         // 路径

    @DatabaseField(Type = FieldType.INT)
    private int                       nodes;                            // 层级
    
    @DatabaseField(Type = FieldType.INT)
    private int                  recstatus;
    
    

    public static EntityDeptDALEx get() {
        return SqliteDao.getDao(EntityDeptDALEx.class, true);
    }

    public EntityDeptDALEx() {

    }

    public String getDeptid() {
        return deptid;
    }

    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public int getRecorder() {
        return recorder;
    }

    public void setRecorder(int recorder) {
        this.recorder = recorder;
    }

    public String getAncestor() {
        return ancestor;
    }

    public void setAncestor(String ancestor) {
        this.ancestor = ancestor;
    }

    public String getDescendant() {
        return descendant;
    }

    public void setDescendant(String descendant) {
        this.descendant = descendant;
    }

    public int getNodepath() {
        return nodepath;
    }

    public void setNodepath(int nodepath) {
        this.nodepath = nodepath;
    }

    public int getNodes() {
        return nodes;
    }

    public void setNodes(int nodes) {
        this.nodes = nodes;
    }
    
    /**
     * The parent id is bound as a parameter; only active children (recstatus = 1) are returned, in
     * recorder order.
     */
    public List<EntityDeptDALEx> queryByPdepartmentid(String pdepartmentid){
        return findList("select * from " + TABLE_NAME + " where  ancestor =? and recstatus = 1 order by recorder",  new String[] { pdepartmentid });
    }
    
    /**
     * Runs two lookups in order: the user row for the last original account, then the department
     * named by that user's deptid.
     */
    public EntityDeptDALEx getMyDept() {
        String lastAccount = CrmAppContext.getInstance().getLastOriginalAccount();
        UserDalex user = UserDalex.get().findById(lastAccount);
        return (EntityDeptDALEx) get().findById(user.getDeptid());
    }
    // 按id查询, 只含recstatus = 1
    public List<EntityDeptDALEx> queryByIds(String ids) {
      // ids is placed verbatim inside the IN list, so the caller must pass an already quoted,
      // comma-separated list such as 'a','b'.
      return findList("select * from " + TABLE_NAME + " where deptid in (" + ids + ") and recstatus = 1 order by recorder");
    }
    // 按id查询, 不限recstatus
    public List<EntityDeptDALEx> queryByAllIds(String ids) {
      return findList("select * from " + TABLE_NAME + " where deptid in (" + ids + ") order by recorder");
    }
    
    /**
     * Counts every row, active or not.
     */
    public int countAll() {
        String sql = "select count(*) from "+TABLE_NAME;
        return count(sql, new String[]{});
    } 
    
    /**
     * Runs a fresh child query on each call and returns true when at least one active child
     * exists.
     */
    public boolean hasChild(){
        List<EntityDeptDALEx> childDepts = get().queryByPdepartmentid(getDeptid());
        return childDepts.size()>0;
    }

    @Override
    public String getNavigateLabel() {
        return getDeptname();
    }

    /**
     * For example, with values "Sales,Sales.East", "Sales" is matched against the root departments
     * and added with its own deptid as both ids. "Sales.East" goes to
     * NodePathsModel.queryValidPath. Null or empty input returns an empty list.
     */
    public List<NodePathsModel> queryValidPath(String values, boolean disableCurrent) {
        List<NodePathsModel> paths = new ArrayList<NodePathsModel>();
        if(TextUtils.isEmpty(values)){
            return paths;
        }
        String rawPaths[] = values.split(",");
        // Root departments are loaded lazily, at most once, and reused for every single-segment
        // path.
        List<EntityDeptDALEx> depts = null;
        outer:
        for (String path : rawPaths) {
            String pathNames[] = path.split("\\.");
            String lastName = pathNames[pathNames.length - 1];
            if (pathNames.length == 1) {

                if (depts == null) {
                    depts = queryByPdepartmentid(DefaultPdepartmentid);
                }

                for (EntityDeptDALEx dept : depts) {
                    // Names compare exactly and case-sensitively; the first root in recorder order
                    // that matches wins.
                    if (dept.getDeptname().equals(lastName)) {
                        paths.add(new NodePathsModel(lastName, dept.getDeptid(), dept.getDeptid(),disableCurrent));
                        // Skips the delegated lookup so a matched root is not added twice.
                        // Single-segment names with no root match fall through to it.
                        continue outer;
                    }
                }
            }
            paths.addAll(NodePathsModel.queryValidPath(path, lastName,disableCurrent, DEPTNAME, ANCESTOR, DEPTID, TABLE_NAME,RECSTATUS));
        }
        return paths;
    }

}
