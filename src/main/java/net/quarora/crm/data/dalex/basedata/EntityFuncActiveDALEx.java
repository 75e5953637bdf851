/*
 * Maps one table row of function entries through the annotation-driven SQLite base class, one
 * instance per row plus a shared instance from get() for queries. findFunc reads rows whose
 * recstatus is 1, sorted by recorder, and wraps each row in a CrmCommonTabModel for tab display.
 * The name and group-mark getters first parse a JSON column into a MultiLanguageModel and return
 * the text for the app's last chosen language. They fall back to the plain column when that text
 * is missing or empty.
 */
package net.quarora.crm.data.dalex.basedata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.data.model.multilanguage.MultiLanguageModel;
import net.quarora.crm.data.model.multilanguage.MultiLanguageType;
import net.quarora.crm.widget.crm.CrmBaseTabModel;
import net.quarora.crm.widget.crm.CrmCommonTabModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityFuncActiveDALEx extends SqliteBaseDALEx {

    public static final String ANAFUNCID = "anafuncid";
    public static final String ANAFUNCNAME_LANG = "anafuncname_lang";
    public static final String GROUPMARK_LANG = "groupmark_lang";

    /**
     * Primary key column; every annotated field below is stored as a table column, while
     * unannotated fields are not.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String anafuncid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String anafuncname;
    /**
     * Holds JSON text with per-language names; it is parsed again on every getAnafuncname call, so
     * nothing is cached.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String anafuncnamelang_android;

    /**
     * Sort key: findFunc orders rows by this value, smallest first.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recorder;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String groupmark;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String groupmarklang_android;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int moreflag;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String entityid;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int allowinto;

    /**
     * findFunc returns only rows where this equals 1; any other value hides the row.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recstatus;

    /**
     * Builds one CrmCommonTabModel per matching row, in recorder order, so rows with recorder 3,
     * 1, 2 come out as 1, 2, 3.
     */
    public List<CrmBaseTabModel> findFunc() {
        String sql = "select * from " + TABLE_NAME + " where recstatus = 1 order by recorder asc";
        List<CrmBaseTabModel> result = new ArrayList<>();
        List<EntityFuncActiveDALEx> entityList = findList(sql);
        for (EntityFuncActiveDALEx entity : entityList)
            result.add(new CrmCommonTabModel(entity));
        return result;
    }

    public static EntityFuncActiveDALEx get() {
        return SqliteDao.getDao(EntityFuncActiveDALEx.class, true);
    }

    public String getAnafuncid() {
        return anafuncid;
    }

    /**
     * Returns the localized name when the JSON parses and holds a non-empty value for the current
     * language type; otherwise returns anafuncname. For example, an empty JSON column, bad JSON,
     * or a JSON object without the current language all give anafuncname.
     */
    public String getAnafuncname() {
        MultiLanguageModel model = getAnafuncNameMultiLanguage();
        if (model != null) {
            MultiLanguageType type = CrmAppContext.getInstance().getLastLanguageType();
            if (!TextUtils.isEmpty(model.getValueByLanguageType(type))) return model.getValueByLanguageType(type);
        }
        return anafuncname;
    }

    public int getRecorder() {
        return recorder;
    }

    /**
     * Resolves the group mark the same way as getAnafuncname, falling back to the stored groupmark
     * column.
     */
    public String getGroupmark() {
        MultiLanguageModel model = getGroupMarkMultiLanguage();
        if (model != null) {
            MultiLanguageType type = CrmAppContext.getInstance().getLastLanguageType();
            if (!TextUtils.isEmpty(model.getValueByLanguageType(type))) return model.getValueByLanguageType(type);
        }
        return groupmark;
    }

    public int getMoreflag() {
        return moreflag;
    }

    public String getEntityid() {
        return entityid;
    }

    public int getAllowinto() {
        return allowinto;
    }

    public int getRecstatus() {
        return recstatus;
    }

    public void setRecstatus(int recstatus) {
        this.recstatus = recstatus;
    }

    public void setAnafuncnamelang_android(String anafuncnamelang_android) {
        this.anafuncnamelang_android = anafuncnamelang_android;
    }

    /**
     * Returns null in two cases, an empty or null column or JSON that fails to parse (the stack
     * trace is printed), so callers must check for null before use.
     */
    public MultiLanguageModel getAnafuncNameMultiLanguage() {
        if (!TextUtils.isEmpty(anafuncnamelang_android)) {
            try {
                JSONObject jsonObject = new JSONObject(anafuncnamelang_android);
                return new MultiLanguageModel(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public void setGroupmarklang_android(String groupmarklang_android) {
        this.groupmarklang_android = groupmarklang_android;
    }

    /**
     * Same parsing and null rules as getAnafuncNameMultiLanguage, applied to the group-mark JSON
     * column.
     */
    public MultiLanguageModel getGroupMarkMultiLanguage() {
        if (!TextUtils.isEmpty(groupmarklang_android)) {
            try {
                JSONObject jsonObject = new JSONObject(groupmarklang_android);
                return new MultiLanguageModel(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

}
