/*
 * Stores message group rows (id, name, icon, sort order, status and a localized-name JSON string)
 * through the SQLite ORM base class, where each field annotated with DatabaseField is a column.
 * get() obtains the DAO instance from SqliteDao, and findAall reads the active rows in display
 * order. getMsggroupname prefers the name stored for the app's last language type in the
 * msggroupnamelang_android JSON and falls back to the plain msggroupname column.
 */
package net.quarora.crm.data.dalex.basedata;

import android.text.TextUtils;

import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.data.model.multilanguage.MultiLanguageModel;
import net.quarora.crm.data.model.multilanguage.MultiLanguageType;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityMsgGroupDALEx extends SqliteBaseDALEx {
    public static final String MSGGROUPID = "msggroupid";
    public static final String MSGGROUPNAME_LANG = "msggroupname_lang";

    @DatabaseField(Type = DatabaseField.FieldType.INT, primaryKey = true)
    private int msggroupid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String msggroupname;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String msggroupicon;

    public List<EntityMsgGroupDALEx> findAall() {
        // Only rows whose recstatus is 1 are returned, sorted ascending by recorder; TABLE_NAME
        // comes from the ORM base class.
        String sql = "select * from " + TABLE_NAME + " where recstatus=1 order by recorder asc";
        return findList(sql);
    }

    public static EntityMsgGroupDALEx get() {
        return SqliteDao.getDao(EntityMsgGroupDALEx.class, true);
    }

    public int getMsggroupid() {
        return msggroupid;
    }

    public void setMsggroupid(int msggroupid) {
        this.msggroupid = msggroupid;
    }

    public String getMsggroupname() {
        // The JSON is parsed again on every call, because getMsgGroupNameMultiLanguage builds a
        // new model each time.
        MultiLanguageModel model = getMsgGroupNameMultiLanguage();
        if (model != null) {
            MultiLanguageType type = CrmAppContext.getInstance().getLastLanguageType();
            // A null or empty localized value counts as missing. For example, if the JSON has no
            // entry for the current language, the code falls through and returns msggroupname
            // unchanged.
            if (!TextUtils.isEmpty(model.getValueByLanguageType(type))) {
                return model.getValueByLanguageType(type);
            }
        }
        return msggroupname;
    }

    public void setMsggroupname(String msggroupname) {
        this.msggroupname = msggroupname;
    }

    public String getMsggroupicon() {
        return msggroupicon;
    }

    public void setMsggroupicon(String msggroupicon) {
        this.msggroupicon = msggroupicon;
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
    /**
     * These two columns are the sort key and the active filter used by findAall.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recorder;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recstatus;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String msggroupnamelang_android;

    public void setMsggroupnamelang_android(String msggroupnamelang_android) {
        this.msggroupnamelang_android = msggroupnamelang_android;
    }

    /**
     * Returns null when the stored string is null or empty, and also when it is not valid JSON.
     */
    public MultiLanguageModel getMsgGroupNameMultiLanguage(){
        if(!TextUtils.isEmpty(msggroupnamelang_android)){
            try {
                JSONObject object = new JSONObject(msggroupnamelang_android);
                return new MultiLanguageModel(object);
            } catch (JSONException e) {
                // Malformed JSON is only logged, and control falls through to the final return of
                // null, so callers use the plain name.
                e.printStackTrace();
            }
        }else{
            return null;
        }
        return null;
    }
}
