/*
 * Maps one plugin version to a SQLite row through its annotated fields, and the same class serves
 * as the data-access object for that table. Callers obtain an instance from get() and call its
 * save, update, query and delete methods against TABLE_NAME. Both save methods are upserts keyed
 * on pluginversionid: inside operatorWithTransaction each row is checked with isExist, then
 * updated by primary key or inserted. Rows sharing an orginpluginid are versions of one plugin,
 * told apart by version. queryByOrignPluginid returns only status 1 rows, and
 * updatePluginStatusDisable sets status to 0.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

public class PluginDALEx extends SqliteBaseDALEx {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key; isExist, the update where-clause in both save methods, findById and deleteById
     * all match on this value.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String pluginversionid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String pluginname;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String pluginpkg;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String publishtime;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String updatetime;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String descript;

    /**
     * Written as 0 by updatePluginStatusDisable; queryByOrignPluginid returns only rows where it
     * is 1.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int status;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int updateby;

    /**
     * Compared by getTheNewPlugin and sorted descending by queryFirstByOrignPluginid to pick the
     * newest row of a plugin.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int version;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String message;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String logo;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String funcitemcode;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String visualrules;

    /**
     * Groups the versions of one plugin; the status update and both orginpluginid queries filter
     * on this column.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String orginpluginid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String workflowid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String permission;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String webphoto;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String mobphoto;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int plugintype;

    private List<PluginEntityDALEx> entity;

    /**
     * Returns the DAO from SqliteDao.getDao; the save and query methods are called on this object,
     * not on a row built by hand.
     */
    public static PluginDALEx get() {
        return SqliteDao.getDao(PluginDALEx.class);
    }

    /**
     * Upserts one row in its own transaction: if a row with the same pluginversionid exists it is
     * updated in place, otherwise a new row is inserted.
     */
    public void save(PluginDALEx values) {
        final PluginDALEx dalex = values;
        operatorWithTransaction(new OnTransactionListener() {
            @Override
            public boolean onTransaction(BaseDB db) {
                // The values come from the row passed in (dalex), not from this DAO object, so the
                // DAO and the saved row can be different instances.
                ContentValues vals = dalex.tranform2Values();
                if(isExist(dalex.getPluginversionid())){
                    db.update(TABLE_NAME, vals, getPrimaryKey() + "=?", new String[]{dalex.getPluginversionid()});
                } else {
                    db.save(TABLE_NAME, vals);
                }
                return true;
            }
        });
    }

    /**
     * Disables every version whose orginpluginid is in the array, using a single UPDATE. A null or
     * empty array returns before any database work, and any exception is printed and swallowed, so
     * callers get no failure signal.
     */
    public void updatePluginStatusDisable(String[] orginPluginIds) {
        final String[] ids = orginPluginIds;
        try {
            if (ids == null || ids.length == 0) {
                return;
            }
            final String[] args = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                // String.valueOf turns a null element into the text "null" rather than a SQL NULL.
                args[i] = String.valueOf(ids[i]);
            }
            operatorWithTransaction(new OnTransactionListener() {
                @Override
                public boolean onTransaction(BaseDB db) {

                    ContentValues vals = new ContentValues();
                    vals.put("status", 0);
                    // One placeholder is generated per argument so the counts match, e.g. three
                    // ids give "orginpluginid in (?,?,?)" bound to those three values.
                    db.update(PluginDALEx.this.TABLE_NAME, vals, "orginpluginid in (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")", args);
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Same upsert as the single-row save, but the whole array runs in one transaction; a null or
     * empty array does nothing.
     */
    public void save(final PluginDALEx[] list) {
        if (list == null || list.length == 0) {
            return;
        }
        operatorWithTransaction(new OnTransactionListener() {
            @Override
            public boolean onTransaction(BaseDB db) {
                for(PluginDALEx dalex : list) {
                    ContentValues vals = dalex.tranform2Values();
                    if(isExist(dalex.getPluginversionid())){
                        db.update(TABLE_NAME, vals, getPrimaryKey() + "=?", new String[]{dalex.getPluginversionid()});
                    } else {
                        db.save(TABLE_NAME, vals);
                    }
                }
                return true;
            }
        });

    }

    public PluginDALEx queryById(String reppluginid) {
        // findById matches the primary key, pluginversionid.
        return (PluginDALEx) findById(reppluginid);
    }

    @Override
    public void deleteById(String id){
        try {
            getDB().delete(TABLE_NAME, getPrimaryKey() + "=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据插件orginpluginid查询列表
     * @param orginpluginid
     * @return
     */
    public List<PluginDALEx> queryByOrignPluginid(String orginpluginid) {
        // Only status 1 rows are returned, so versions disabled by updatePluginStatusDisable are
        // left out.
        String sql = "select * from " + TABLE_NAME + "  where orginpluginid =? and status = 1";
        return findList(sql, new String[]{orginpluginid});
    }


    public PluginDALEx queryFirstByOrignPluginid(String orginpluginid) {
        // No status filter here, so a disabled version can be returned; sorting by version
        // descending puts the highest version first.
        String sql = "select * from " + TABLE_NAME + "  where orginpluginid =? order by version desc";
        return (PluginDALEx) findOne(sql, new String[]{orginpluginid});
    }

    public String getPluginname() {
        return pluginname;
    }

    public void setPluginname(String pluginname) {
        this.pluginname = pluginname;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUpdateby() {
        return updateby;
    }

    public void setUpdateby(int updateby) {
        this.updateby = updateby;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getFuncitemcode() {
        return funcitemcode;
    }

    public void setFuncitemcode(String funcitemcode) {
        this.funcitemcode = funcitemcode;
    }

    public String getVisualrules() {
        return visualrules;
    }

    public void setVisualrules(String visualrules) {
        this.visualrules = visualrules;
    }

    public String getOrginpluginid() {
        return orginpluginid;
    }

    public void setOrginpluginid(String orginpluginid) {
        this.orginpluginid = orginpluginid;
    }

    public String getWorkflowid() {
        return workflowid;
    }

    public void setWorkflowid(String workflowid) {
        this.workflowid = workflowid;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public List<PluginEntityDALEx> getEntity() {
        return entity;
    }

    public void setEntity(List<PluginEntityDALEx> entity) {
        this.entity = entity;
    }

    public String getPluginversionid() {
        return pluginversionid;
    }

    public void setPluginversionid(String pluginversionid) {
        this.pluginversionid = pluginversionid;
    }

    /**
     * 取出版本最新的
     * @param list
     * @return
     */
    public static PluginDALEx getTheNewPlugin(List<PluginDALEx> list){
        // Starting at 0 means a list whose versions are all negative, or an empty list, yields
        // null, and a null list throws NullPointerException in the loop.
        int version = 0;
        PluginDALEx res = null;
        for (PluginDALEx plugin : list){
            // Using >= makes the last of equal versions win, e.g. versions 2, 5, 5 return the
            // third element.
            if(plugin.getVersion() >= version){
                version = plugin.getVersion();
                res = plugin;
            }
        }
        return res;
    }

    public String getPluginpkg() {
        return pluginpkg;
    }

    public void setPluginpkg(String pluginpkg) {
        this.pluginpkg = pluginpkg;
    }

    public String getWebphoto() {
        return webphoto;
    }

    public void setWebphoto(String webphoto) {
        this.webphoto = webphoto;
    }

    public String getMobphoto() {
        return mobphoto;
    }

    public void setMobphoto(String mobphoto) {
        this.mobphoto = mobphoto;
    }

    public int getPlugintype() {
        return plugintype;
    }

    public void setPlugintype(int plugintype) {
        this.plugintype = plugintype;
    }
}
