/*
 * Maps one row of a SQLite dictionary table onto annotated fields and resolves its display text
 * for the current language. getDataval parses the JSON held in datavallang_android through
 * getDatavalNameMultiLanguage and picks the value for CrmAppContext's last language type. It falls
 * back to the plain dataval column when there is no JSON, the JSON does not parse, or that
 * language has no text. The two list queries select entries by dictypeid and sort them by
 * recorder.
 */
package net.quarora.crm.data.dalex.basedata;

import android.text.TextUtils;

import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField.FieldType;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.data.model.multilanguage.MultiLanguageModel;
import net.quarora.crm.data.model.multilanguage.MultiLanguageType;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityDataDicDALEx extends SqliteBaseDALEx {

    private static final long serialVersionUID = 1L;

    public static final String DICID = "dicid";

    public static final String DATAVALLANG = "dataval_lang";

    @DatabaseField(Type = FieldType.VARCHAR, primaryKey = true)
    private String                     dicid;

    @DatabaseField(Type = FieldType.INT)
    private int                        dictypeid;

    @DatabaseField(Type = FieldType.INT)
    private int                        dataid;

    @DatabaseField(Type = FieldType.VARCHAR)
    private String                     dataval;

    /**
     * JSON text with per-language values; it is re-parsed on every getDataval call rather than
     * cached.
     */
    @DatabaseField(Type = FieldType.VARCHAR)
    private String                     datavallang_android;

    @DatabaseField(Type = FieldType.INT)
    private int                        recorder;

    @DatabaseField(Type = FieldType.INT)
    private int                        recstatus;

    /**
     * Returns the DAO instance from SqliteDao, on which the query methods below are called.
     */
    public static EntityDataDicDALEx get() {
        return SqliteDao.getDao(EntityDataDicDALEx.class, true);

    }

    public String getDicid() {
        return dicid;
    }

    public void setDatavallang_android(String datavallang_android) {
        this.datavallang_android = datavallang_android;
    }

    public int getDictypeid() {
        return dictypeid;
    }

    public int getDataid() {
        return dataid;
    }

    /**
     * For example, if the JSON has no non-empty value for the current language type, this returns
     * dataval unchanged, so an untranslated entry still shows its base text.
     */
    public String getDataval() {
        MultiLanguageModel multiLanguageModel = getDatavalNameMultiLanguage();
        if (multiLanguageModel != null) {
            MultiLanguageType type = CrmAppContext.getInstance().getLastLanguageType();
            if (!TextUtils.isEmpty(multiLanguageModel.getValueByLanguageType(type))) {
                return multiLanguageModel.getValueByLanguageType(type);
            }
        }
        return dataval;
    }

    public int getRecstatus() {
        return recstatus;
    }

    public void setRecstatus(int recstatus) {
        this.recstatus = recstatus;
    }

    /**
     * Returns only active rows (recstatus = 1) of one dictionary type, in recorder order.
     */
    public List<EntityDataDicDALEx> queryByTypeId(int dictypeid) {
        return findList("select * from " + TABLE_NAME + " where dictypeid = " + dictypeid + " and recstatus = 1 order by recorder");
    }

    /**
     * Same type filter as queryByTypeId but with no recstatus condition, so inactive entries are
     * included.
     */
    public List<EntityDataDicDALEx> queryById(int dictypeid) {
        return findList("select * from " + TABLE_NAME + " where dictypeid = " + dictypeid + " order by recorder");
    }

    /**
     * 获取多语言对象
     */
    public MultiLanguageModel getDatavalNameMultiLanguage() {
        // A null or empty string yields null, and a JSONException is printed and swallowed, also
        // yielding null, so callers must handle a null model.
        if (!TextUtils.isEmpty(datavallang_android)) {
            try {
                JSONObject jsonObject = new JSONObject(datavallang_android);
                return new MultiLanguageModel(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
