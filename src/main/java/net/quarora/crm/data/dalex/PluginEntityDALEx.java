/*
 * Stores plugin entity definitions and keeps one SQLite data table per entity, built from the
 * entity's field list. save first gives each entity's fields ids and saves them through
 * PluginEntityFieldDALEx, then upserts the entity rows in one transaction and creates any missing
 * data table. When a row is read from a cursor, its fields are loaded by entityid, so queried
 * entities come back with their fields set. pluginEntityOperate runs caller-supplied SQL in a
 * transaction.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

public class PluginEntityDALEx extends SqliteBaseDALEx {

    private static final long serialVersionUID = 1L;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String entityid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String pluginid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String tablename;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String entitylabel;

    private List<PluginEntityFieldDALEx> fields;

    public static PluginEntityDALEx get() {
        return SqliteDao.getDao(PluginEntityDALEx.class);
    }

    /**
     * Field ids are built as entityid + "_" + fieldname, e.g. entity "e1" with field "name" gives
     * "e1_name". The fields are saved before, and outside, the entity transaction below; a null
     * list throws NullPointerException.
     */
    public void save(final List<PluginEntityDALEx> list) {
        for(PluginEntityDALEx entityDALEx : list) {
            if(entityDALEx.getFields() != null) {
                for(PluginEntityFieldDALEx fieldDALEx : entityDALEx.getFields()) {
                    fieldDALEx.setFieldid(entityDALEx.getEntityid() + "_" + fieldDALEx.getFieldname());
                    fieldDALEx.setEntityid(entityDALEx.getEntityid());
                }
                PluginEntityFieldDALEx.get().save(entityDALEx.getFields());
            }
        }
        operatorWithTransaction(new OnTransactionListener() {
            @Override
            public boolean onTransaction(BaseDB db) {
                for(PluginEntityDALEx dalex : list) {
                    ContentValues vals = dalex.tranform2Values();
                    if(isExist(dalex.getEntityid())){
                        db.update(TABLE_NAME, vals, getPrimaryKey() + "=?", new String[]{dalex.getEntityid()});
                    } else {
                        db.save(TABLE_NAME, vals);
                    }
                    // Runs after the entity row is written, inside the same transaction, so each
                    // saved entity gets its data table when it has none.
                    createEntityTable(dalex);
                }
                return true;
            }
        });

    }
    /**
     * 根据实体id查询
     * @param entityid
     * @return
     */
    public PluginEntityDALEx queryById(String entityid) {
        return (PluginEntityDALEx) findById(entityid);
    }

    /**
     * 根据插件pluginid查询列表
     * @param orginpluginid
     * @return
     */
    public List<PluginEntityDALEx> queryByOrginpluginId(String orginpluginid) {
        // The argument is matched against the pluginid column.
        String sql = "select * from " + TABLE_NAME + "  where pluginid =? ";
        return findList(sql, new String[]{orginpluginid});
    }

    @Override
    protected void onSetCursorValueComplete(Cursor cursor) {
        // The base call fills the mapped columns first, so getEntityid() is set before the fields
        // are looked up. Every entity loaded this way costs one extra query.
        super.onSetCursorValueComplete(cursor);
        setFields(PluginEntityFieldDALEx.get().queryByEntityId(getEntityid()));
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
     * 检查插件实体表，查询出错时返回false
     * @param dalex
     * @return
     */
    private boolean createEntityTable(PluginEntityDALEx dalex) {
        boolean isExits;
        try {
            isExits = getDB().isTableExits(dalex.getEntityTablename());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (!isExits) {
            return getDB().execSQL(getCreateTableSql(dalex));
        }

        return true;

    }


    private String getCreateTableSql(PluginEntityDALEx dalex) {
        List<String> list = new ArrayList<String>();
        //初始化主键
        list.add("`_id` integer primary key autoincrement");
        if (dalex.getFields() != null) {
            for (PluginEntityFieldDALEx field : dalex.getFields()) {
                // A field becomes a column only if its status is non-zero and its name is not
                // empty. The SQL type comes from Controltype.match, and NOT NULL is added unless
                // isallowempty is 1, e.g. fields a (allowed empty) and b give "`a` T ,`b` T NOT
                // NULL".
                if (field.getStatus() != 0 && !TextUtils.isEmpty(field.getFieldname())) {
                    list.add(String.format("`%s` %s %s", field.getFieldname(), PluginEntityFieldDALEx.Controltype.match(field.getControltype()), field.getIsallowempty() == 1 ? "" : "NOT NULL"));
                }
            }
        }
        String entityFields = TextUtils.join(",", list);
        // IF NOT EXISTS makes the statement harmless if the table appeared after the existence
        // check.
        return String.format("CREATE TABLE IF NOT EXISTS %s (%s)", dalex.getEntityTablename(), entityFields);
    }

    /**
     * Returns what operatorWithTransaction reports for a callback whose result is execSQL's
     * success flag.
     */
    public boolean pluginEntityOperate(final String sql){
        return operatorWithTransaction(new OnTransactionListener() {
            @Override
            public boolean onTransaction(BaseDB db) {
                return db.execSQL(sql);
            }
        });
    }

    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }

    /**
     * Returns the tablename column; the matching setter is setTablename.
     */
    public String getEntityTablename() {
        return tablename;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public String getEntitylabel() {
        return entitylabel;
    }

    public void setEntitylabel(String entitylabel) {
        this.entitylabel = entitylabel;
    }

    public List<PluginEntityFieldDALEx> getFields() {
        return fields;
    }

    public void setFields(List<PluginEntityFieldDALEx> fields) {
        this.fields = fields;
    }

    public String getPluginid() {
        return pluginid;
    }

    public void setPluginid(String pluginid) {
        this.pluginid = pluginid;
    }
}
