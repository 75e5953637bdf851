/*
 * Maps a SQLite table of field rules, each tied to an entity, a vocation id, a field and an
 * operate type, and merges them for the vocations stored in EntityVocationDALEx.
 * getViewVocationRules reads those vocation rows first and turns their ids into an "in" filter. It
 * then runs one grouped query over this table that folds each field's matching rows into a single
 * ViewRulesVocationModel, keyed by field id. Merged flags are strict for read-only and lenient for
 * visibility: a field is read-only only if every row says so, and visible if any row does.
 */
package net.quarora.crm.data.dalex.basedata;

import android.database.Cursor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

/**
 * 角色权限配置
 *
 */
public class EntityVocationRulesDALEx extends SqliteBaseDALEx {

    /**
     * Primary key, so each rule row has its own fieldrulesid.
     */
    @DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
    private String fieldrulesid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String entityid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String vocationid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String fieldid;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int operatetype;

    @DatabaseField(Type = DatabaseField.FieldType.INT)//排序
    private int recorder;

    /**
     * Summed per field in getViewVocationRules, so one row with a positive status is enough to
     * give the merged model recstatus 1.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recstatus;

    /**
     * Stored as text and never parsed here; the query only looks for the exact lowercase
     * substrings "isreadonly":1 and "isvisible":1, so a space after the colon would not match.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String viewRules;

    /**
     * Returns the DAO instance from SqliteDao, through which the query methods reach this table.
     */
    public static EntityVocationRulesDALEx get() {
        return SqliteDao.getDao(EntityVocationRulesDALEx.class, true);
    }

    public String getFieldrulesid() {
        return fieldrulesid;
    }

    public void setFieldrulesid(String fieldrulesid) {
        this.fieldrulesid = fieldrulesid;
    }

    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }

    public String getVocationid() {
        return vocationid;
    }

    public void setVocationid(String vocationid) {
        this.vocationid = vocationid;
    }

    public String getFieldid() {
        return fieldid;
    }

    public void setFieldid(String fieldid) {
        this.fieldid = fieldid;
    }

    public int getOperatetype() {
        return operatetype;
    }

    public void setOperatetype(int operatetype) {
        this.operatetype = operatetype;
    }

    public int getRecorder() {
        return recorder;
    }

    public void setRecorder(int recorder) {
        this.recorder = recorder;
    }

    public int getRecstatus() {
        return recstatus;
    }

    public void setRecstatus(int recstatus) {
        this.recstatus = recstatus;
    }

    public String getViewRules() {
        return viewRules;
    }

    public void setViewRules(String viewRules) {
        this.viewRules = viewRules;
    }

    public final static int RECSTATUS_ABANDON = 0;//废弃
    /**
     * Column-name constants, lowercase to match the annotated field names; the query in
     * getViewVocationRules writes these names literally rather than through the constants.
     */
    public final static String XWENTITYFIELDRULESID = "fieldrulesid";
    public final static String ViewRules = "viewrules";//视图权限
    private final static String XWENTITYID = "entityid";
    private final static String XWVOCATIONID = "vocationid";
    private final static String XWFIELDID = "fieldid";
    private final static String XWOPERATETYPE = "operatetype";//操作类型

    private Map<String, Object> viewrulesmap;

    /**
     * Inner, non-static class, so each instance needs an enclosing EntityVocationRulesDALEx;
     * getViewVocationRules creates it through the current DAO. The int fields receive the 0 or 1
     * results of SQLite comparisons.
     */
    public class ViewRulesVocationModel {
        public String fieldid;


        public int isReadOnly;
        public int isVisible;
        public int recstatus;

        public String getFieldid() {
            return fieldid;
        }

        public void setFieldid(String fieldid) {
            this.fieldid = fieldid;
        }

        public int getIsReadOnly() {
            return isReadOnly;
        }

        public void setIsReadOnly(int isReadOnly) {
            this.isReadOnly = isReadOnly;
        }

        public int getIsVisible() {
            return isVisible;
        }

        public void setIsVisible(int isVisible) {
            this.isVisible = isVisible;
        }


        public int getRecstatus() {
            return recstatus;
        }

        public void setRecstatus(int recstatus) {
            this.recstatus = recstatus;
        }
    }



    /**
     * 获得视图权限
     *
     * @param operateType
     * @param entityId
     * @return Map<String, ViewRulesVocationModel>，角色配置数量不足时返回 null
     */
    public Map<String, ViewRulesVocationModel> getViewVocationRules(int operateType, String entityId) {
        // Result map; on an exception the rows added so far are returned as they stand.
        Map<String, ViewRulesVocationModel> UserRule = new HashMap<String, ViewRulesVocationModel>();


        // Each row counts as one vocation, and their number is the threshold that each field's
        // vcount is checked against.
        List<EntityVocationDALEx> vocationlist = EntityVocationDALEx.get().findAll();

        // Optional vocation filter. With ids A and B it becomes " and vocationid in (  'A'  , 'B'
        // ) "; with no vocations it stays empty, so rows of every vocation are counted.
        StringBuffer fieldid = new StringBuffer("");
        if (vocationlist != null && vocationlist.size() > 0) {
            fieldid.append(" and vocationid in ( ");
            for (int i = 0; i < vocationlist.size(); i++) {
                // The last id is written without a trailing comma so the list closes cleanly
                // before ")".
                if (i == vocationlist.size() - 1) {
                    fieldid.append(" '" + vocationlist.get(i).getVocationid() + "' ");

                } else {
                    fieldid.append(" '" + vocationlist.get(i).getVocationid() + "' ,");
                }
            }

            fieldid.append(" ) ");
        }

        // The inner query flags each row 1 or 0 by checking whether removing the token from
        // lowercased viewrules changes the text. The outer query groups by field. Example: two
        // rows for a field, one containing "isreadonly":1 and the other not, give sum 1 and count
        // 2, so isReadOnly is 0. If either row contains "isvisible":1, isVisible is 1, and vcount
        // is 2.
        String sql = " select t.fieldid fieldid," +
                "sum(t.isExistReadOnly) == count(1) as isReadOnly, sum(t.isExistVisible) > 0 as isVisible ," +
                "sum(recstatus) > 0 as recstatus," +
                "count(*) as vcount from (" +
                "  select v.fieldid,v.entityid,v.viewrules,v.vocationid,v.recstatus " +
                " ,replace(lower(viewrules),'\"isreadonly\":1','')<>lower(viewrules) as isExistReadOnly " +
                "  ,replace(lower(viewrules),'\"isvisible\":1','')<>lower(viewrules) as isExistVisible " +
                "  from " + TABLE_NAME + " v where operatetype =" + operateType + " and entityid = ? " + fieldid.toString() +
                " ) t GROUP BY fieldid ";

        Cursor cursor = null;
        try {
            BaseDB db = getDB();
            // A missing table yields an empty map, not null.
            if (!db.isTableExits(TABLE_NAME)) {//表不存在
                return UserRule;
            }
            // Only entityId is bound as a parameter; operateType and the vocation ids are already
            // part of the SQL text.
            cursor = db.find(sql, new String[]{entityId});
            while (null != cursor && cursor.moveToNext()) {
                int vcount = cursor.getInt(cursor.getColumnIndex("vcount"));
                // vcount is the number of rule rows for this field. With 3 vocations and rows for
                // only 2, the whole method returns null, throwing away fields already added to the
                // map.
                if (vocationlist.size() > vcount) {//未查询到 配置,  或者 如果配置的角色相加数量不等于 当前用户角色 数。


                    return null;
                }

                ViewRulesVocationModel model = new ViewRulesVocationModel();
                model.setFieldid(cursor.getString(cursor.getColumnIndex("fieldid")));
                model.setIsReadOnly(cursor.getInt(cursor.getColumnIndex("isReadOnly")));
                model.setIsVisible(cursor.getInt(cursor.getColumnIndex("isVisible")));
                model.setRecstatus(cursor.getInt(cursor.getColumnIndex("recstatus")));
                // GROUP BY fieldid yields one row per field, so each put adds a new key.
                UserRule.put(model.getFieldid(), model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early null return, so the cursor is always
            // released.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return UserRule;
    }


}
