/*
 * Reads function-configuration rows that form a tree: each row's parentid holds the funcid of its
 * parent row, and rectype holds one of the int constants below to say what kind of node the row
 * is. Most lookups use a nested query. It first selects the funcids of an entity's rows of one
 * rectype, then loads every row whose parentid is among them, and returns one string column of
 * those child rows. Entity ids pass through escapeSql before they are spliced into the SQL text.
 */
package net.quarora.crm.data.dalex.basedata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

public class UserFunctionDALEx extends SqliteBaseDALEx {
    /**
     * Values stored in rectype; each query method pairs one of them with the lookup that selects
     * rows of that kind.
     */
    public final static int ChildNode = 0;
    public final static int ListEntity = 1;
    public final static int ListMenu = 2;
    public final static int ListFunction = 3;
    public final static int PageTab = 4;
    public final static int PageDynamic = 5;
    public final static String Entity_CheckIn_Sub = "ChekInSubList";
    /**
     * Primary key; child rows point at it through parentid.
     */
    @DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
    private String funcid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String funccode;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String funcname;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String relationvalue;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String entityid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String parentid;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int rectype;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String rectypename;

    public static UserFunctionDALEx get() {
        return SqliteDao.getDao(UserFunctionDALEx.class, true);
    }

    // Doubles single quotes so the value can be embedded in a SQL string literal
    private static String escapeSql(String value) {
        // Example: O'Neil becomes O''Neil, which keeps the quote inside the literal. A null id
        // stays null, and string concatenation then writes the four letters null between the
        // quotes, so only rows holding that literal text would match.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns the relationvalue of each child of the entity's ListMenu (2) rows and skips null or
     * empty values; an entity with no such rows gives an empty list, not null.
     */
    public List<String> getMenuByEntityId(String entityid) {
        String selectParentSQL = "select funcid from " + TABLE_NAME + " where entityid = '"+ escapeSql(entityid) +"' and rectype = " + ListMenu;
        List<UserFunctionDALEx> uList = this.findList("SELECT * FROM " + TABLE_NAME + " WHERE parentid in (" + selectParentSQL + ")");
        List<String> list = new ArrayList<String>();
        for(UserFunctionDALEx obj : uList){
            if(TextUtils.isEmpty(obj.getRelationvalue())) {
                continue;
            }
            list.add(obj.getRelationvalue());
        }
        return list;
    }

    /**
     * Same nested query as getMenuByEntityId, but it collects non-empty funccode values instead of
     * relationvalue.
     */
    public List<String> getCheckinMenuByEntityId(String entityid) {
        String selectParentSQL = "select funcid from " + TABLE_NAME + " where entityid = '"+ escapeSql(entityid) +"' and rectype = " + ListMenu;
        List<UserFunctionDALEx> uList = this.findList("SELECT * FROM " + TABLE_NAME + " WHERE parentid in (" + selectParentSQL + ")");
        List<String> list = new ArrayList<String>();
        for(UserFunctionDALEx obj : uList){
            if(TextUtils.isEmpty(obj.getFunccode())) {
                continue;
            }
            list.add(obj.getFunccode());
        }
        return list;
    }

    /**
     * Walks from the entity's ListFunction (3) rows to their children and returns the children's
     * non-empty funccode values.
     */
    public List<String> getListFuncByEntityId(String entityid) {
        String selectParentSQL = "select funcid from " + TABLE_NAME + " where entityid = '"+ escapeSql(entityid) +"' and rectype = " + ListFunction;
        List<UserFunctionDALEx> uList = this.findList("SELECT * FROM " + TABLE_NAME + " WHERE parentid in (" + selectParentSQL + ")");
        List<String> list = new ArrayList<String>();
        for(UserFunctionDALEx obj : uList){
            if(TextUtils.isEmpty(obj.getFunccode())) {
                continue;
            }
            list.add(obj.getFunccode());
        }
        return list;
    }
    /**
     * Reads the ListEntity (1) rows themselves, not their children, and returns every entityid
     * without filtering, so null or duplicate ids pass through as stored.
     */
    public List<String> getListEntity() {
        String selectParentSQL = "select * from " + TABLE_NAME + " where rectype = " + ListEntity;
        List<UserFunctionDALEx> uList = this.findList(selectParentSQL);
        List<String> list = new ArrayList<String>();
        for(UserFunctionDALEx obj : uList){
            list.add(obj.getEntityid());
        }
        return list;
    }
    /**
     * Children of the entity's PageTab (4) rows; empty relationvalue entries are dropped.
     */
    public List<String> getEntityPageTabByEntityId(String entityid) {
        String selectParentSQL = "select funcid from " + TABLE_NAME + " where entityid = '"+ escapeSql(entityid) +"' and rectype = " + PageTab;
        List<UserFunctionDALEx> uList = this.findList("SELECT * FROM " + TABLE_NAME + " WHERE parentid in (" + selectParentSQL + ")");
        List<String> list = new ArrayList<String>();
        for(UserFunctionDALEx obj : uList){
            if(TextUtils.isEmpty(obj.getRelationvalue())) {
                continue;
            }
            list.add(obj.getRelationvalue());
        }
        return list;
    }
    /**
     * Same pattern, with PageDynamic (5) rows as the parents.
     */
    public List<String> getEntityPageDynamicByEntityId(String entityid) {
        String selectParentSQL = "select funcid from " + TABLE_NAME + " where entityid = '"+ escapeSql(entityid) +"' and rectype = " + PageDynamic;
        List<UserFunctionDALEx> uList = this.findList("SELECT * FROM " + TABLE_NAME + " WHERE parentid in (" + selectParentSQL + ")");
        List<String> list = new ArrayList<String>();
        for(UserFunctionDALEx obj : uList){
            if(TextUtils.isEmpty(obj.getRelationvalue())) {
                continue;
            }
            list.add(obj.getRelationvalue());
        }
        return list;
    }

    /**
     * Unlike the nested lookups, this matches the entity's own rows with rectype ChildNode (0) and
     * returns their funccode values unfiltered, so nulls can appear in the list.
     */
    public List<String> getEntityPageChildNodeByEntityId(String entityid) {
        String selectParentSQL = "select * from " + TABLE_NAME + " where entityid = '"+ escapeSql(entityid) +"' and rectype = " + ChildNode;
        List<UserFunctionDALEx> uList = this.findList(selectParentSQL);
        List<String> list = new ArrayList<String>();
        for(UserFunctionDALEx obj : uList){
            list.add(obj.getFunccode());
        }
        return list;
    }

    public String getEntityid(){
        return entityid;
    }
    public String getRelationvalue(){
        return relationvalue;
    }
    public String getFunccode(){
        return funccode;
    }
    public String getFuncname() {
        return funcname;
    }
    public String getParentid() {
        return parentid;
    }
}
