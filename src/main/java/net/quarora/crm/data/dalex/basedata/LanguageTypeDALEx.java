/*
 * Maps a table of language entries, each keyed by a unique key and carrying a dispaly text and a
 * gmt text. The class defines no queries of its own, only the get() accessor and the field
 * accessors.
 */
package net.quarora.crm.data.dalex.basedata;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

/**
 * 国际化语言管理处理
 */
public class LanguageTypeDALEx extends SqliteBaseDALEx {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike the other DAOs in this package, it calls getDao with the class alone.
     */
    public static LanguageTypeDALEx get() {
        return SqliteDao.getDao(LanguageTypeDALEx.class);
    }

    public LanguageTypeDALEx() {

    }

    /**
     * Primary key, so each key appears in at most one row.
     */
    @DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
    String key;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    String dispaly;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    String gmt;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDispaly() {
        return dispaly;
    }

    public void setDispaly(String dispaly) {
        this.dispaly = dispaly;
    }

    public String getGmt() {
        return gmt;
    }

    public void setGmt(String gmt) {
        this.gmt = gmt;
    }
}
