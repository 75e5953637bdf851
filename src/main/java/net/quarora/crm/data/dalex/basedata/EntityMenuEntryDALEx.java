/*
 * Stores entry rows grouped by entrytype (CRM 0, OFFICE 1). queryListByEntryType loads the active
 * rows of one type in recorder order. Its row listener copies icons from the matching EntityDALEx
 * onto each non-group entry; the icons field itself is never stored. getEntryname likewise looks
 * up the linked entity on each call and prefers its name over the stored entryname.
 */
package net.quarora.crm.data.dalex.basedata;

import android.database.Cursor;

import java.util.List;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

public class EntityMenuEntryDALEx extends SqliteBaseDALEx {

    /**
     * Values for entrytype, passed to queryListByEntryType as the filter.
     */
    public static final int CRM = 0; // 客户关系
    public static final int OFFICE = 1; // 日常办公

    /**
     * Column names used to build the SQL; each must match the annotated field of the same name.
     */
    private static final String RecStatus = "recstatus";
    private static final String EntryType = "entrytype";
    private static final String EntityID = "entityid";
    private static final String RecOrder = "recorder";

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String entranceid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String entryname;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int entrytype;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String entityid;

    /**
     * When this is 1, the row is a group entry and the query listener skips the icon lookup.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int isgroup;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recstatus;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recorder;

    /**
     * Not annotated, so it is never stored. It is filled only by queryListByEntryType and stays
     * null on rows loaded by queryEntranceByEntityId.
     */
    private String icons;

    public static EntityMenuEntryDALEx get() {
        return SqliteDao.getDao(EntityMenuEntryDALEx.class, true);
    }

    /**
     * The entry type is bound as its string form, for example 1 becomes "1".
     */
    public List<EntityMenuEntryDALEx> queryListByEntryType(int entrytype) {
        String sql = "select * from " + TABLE_NAME + " where (" + EntryType + " = ? and " + RecStatus + " = 1) order by " + RecOrder;
        // The listener's onResult receives a loaded model, casts it to this class, and does one
        // EntityDALEx lookup per non-group entry, so N such entries cost N extra lookups.
        List<EntityMenuEntryDALEx> act = findList(sql, new String[] { String.valueOf(entrytype) }, new OnQueryListener() {
            @Override
            public <T extends SqliteBaseDALEx> void onResult(Cursor cursor, T model) {
                EntityMenuEntryDALEx dalex = (EntityMenuEntryDALEx) model;
                // Group entries have no entity, so they get no icons
                if (dalex.getIsgroup() == 1) {
                    return;
                }
                EntityDALEx data = EntityDALEx.get().findById(dalex.getEntityid());
                // If no entity matches, icons stays unset for that entry.
                if (data == null) return;

                dalex.setIcons(data.getIcons());
            }

            @Override
            public void onException(Exception e) {

            }
        });
        return act;
    }

    /**
     * Unlike queryListByEntryType, this query has no recstatus filter, so it can return an
     * inactive entry.
     */
    public EntityMenuEntryDALEx queryEntranceByEntityId(String entityId) {
        String sql = "select * from "
                + TABLE_NAME
                + " where " + EntityID + "= ?";
        return findOne(sql, new String[] { entityId });
    }

    public String getEntranceid() {
        return entranceid;
    }

    public void setEntranceid(String entranceid) {
        this.entranceid = entranceid;
    }

    /**
     * Each call looks up the linked entity, so a renamed entity shows its new name. The stored
     * entryname is used only when no entity is found.
     */
    public String getEntryname() {
        EntityDALEx data = EntityDALEx.get().findById(entityid);
        if (data != null) {
            return data.getEntityname();
        }
        return entryname;
    }

    public void setEntryname(String entryname) {
        this.entryname = entryname;
    }

    public int getEntrytype() {
        return entrytype;
    }

    public void setEntrytype(int entrytype) {
        this.entrytype = entrytype;
    }

    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }

    public int getIsgroup() {
        return isgroup;
    }

    public void setIsgroup(int isgroup) {
        this.isgroup = isgroup;
    }

    public int getRecstatus() {
        return recstatus;
    }

    public void setRecstatus(int recstatus) {
        this.recstatus = recstatus;
    }

    public int getRecorder() {
        return recorder;
    }

    public void setRecorder(int recorder) {
        this.recorder = recorder;
    }

    public String getIcons() {
        return icons;
    }

    public void setIcons(String icons) {
        this.icons = icons;
    }
}
