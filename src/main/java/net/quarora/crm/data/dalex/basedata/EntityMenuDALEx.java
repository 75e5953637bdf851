/*
 * Stores per-entity menu rows and provides queries that pick active rows (recstatus 1) for an
 * entity by menu type. queryListByEntityId returns all normal menus in recorder order. The other
 * three finders each return one row of type 1, 2 or 3. getMenuname resolves a localized name from
 * a JSON column for the app's last language type and falls back to the plain menuname.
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

public class EntityMenuDALEx extends SqliteBaseDALEx {

    /**
     * Public column-name strings exposed to callers.
     */
    public static final String MENUID = "menuid";
    public static final String MENUNAME_LANG = "menuname_lang";

    /**
     * Fixed menu id strings exposed to callers; none of the queries in this class use them.
     */
    public static final String Menu_DailySub = "dc059a58-14c3-4c83-aa72-3189dafcbacd";
    public static final String Menu_DailyMy = "7512cba4-8103-41d7-b180-a83326eb1e23";
    public static final String Menu_DailyAll = "80294074-44e0-40d0-ad7b-7e41c5969bd9";

    public static final String Menu_WeeklySub = "8731fee2-2d9f-4c01-8e5f-803c853380a9";
    public static final String Menu_WeeklyMy = "94baca95-e125-4ff1-a59c-ef6ba0180158";
    public static final String Menu_WeeklyAll = "0ad557e0-c709-447e-bf85-89455ec9ae1b";

    /**
     * Menu type codes. The SQL below writes 0–3 as literals, so changing a constant's value also
     * means editing the matching query text.
     */
    public static final int MenuType_Normal = 0;
    public static final int MenuType_Tranfer = 1;
    public static final int MenuType_ClueToCustomer = 2;
    public static final int MenuType_Copy = 3;

    private static final String ENTITYID = "entityid";

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String menuid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String menuname;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String menunamelang_android;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String entityid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String ruleid;

    /**
     * Display order used by queryListByEntityId.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recorder;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int menutype;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recstatus;

    public static EntityMenuDALEx get() {
        return SqliteDao.getDao(EntityMenuDALEx.class, true);
    }

    /**
     * Only type-0 active menus are returned, sorted by recorder; the entity id is bound through
     * the placeholder, not joined into the SQL text.
     */
    public List<EntityMenuDALEx> queryListByEntityId(String entityId) {
        String sql = "select * from " + TABLE_NAME + " where "
                + ENTITYID + "= ? and menutype = 0 and recstatus = 1 order by recorder";
        return findList(sql, new String[] { entityId });
    }

    /**
     * Type-1 active menu for the entity; there is no ordering, so with several matches, which one
     * is returned is not fixed.
     */
    public EntityMenuDALEx findTranferMenu(String entityId) {
        String sql = "select * from " + TABLE_NAME + " where "
                + ENTITYID + "= ? and menutype = 1 and recstatus = 1";
        return findOne(sql, new String[] { entityId });
    }

    /**
     * Type-2 active menu for the entity, picked by the same rule as findTranferMenu.
     */
    public EntityMenuDALEx findClueTransferMenu(String entityId) {
        String sql = "select * from " + TABLE_NAME + " where "
                + ENTITYID + "= ? and menutype = 2 and recstatus = 1";
        return findOne(sql, new String[] { entityId });
    }

    /**
     * Type-3 active menu for the entity, picked by the same rule as findTranferMenu.
     */
    public EntityMenuDALEx findCopyMenu(String entityId) {
        String sql = "select * from " + TABLE_NAME + " where "
                + ENTITYID + "= ? and menutype = 3 and recstatus = 1";
        return findOne(sql, new String[] { entityId });
    }

    public String getMenuid() {
        return menuid;
    }

    public void setMenuid(String menuid) {
        this.menuid = menuid;
    }

    /**
     * Parses the JSON on every call. Example: if the JSON has no non-empty text for the current
     * language, or fails to parse, the stored menuname is returned.
     */
    public String getMenuname() {
        MultiLanguageModel model = getMenuNameMultiLanguage();
        if (model != null) {
            MultiLanguageType type = CrmAppContext.getInstance().getLastLanguageType();
            if (!TextUtils.isEmpty(model.getValueByLanguageType(type))) return model.getValueByLanguageType(type);
        }
        return menuname;
    }

    public void setMenuname(String menuname) {
        this.menuname = menuname;
    }

    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }

    public String getRuleid() {
        return ruleid;
    }

    public void setRuleid(String ruleid) {
        this.ruleid = ruleid;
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

    public void setMenunamelang_android(String menunamelang_android) {
        this.menunamelang_android = menunamelang_android;
    }

    /**
     * Returns null when the column is null or empty, or when parsing fails (the stack trace is
     * printed); callers must check for null.
     */
    public MultiLanguageModel getMenuNameMultiLanguage() {
        if (!TextUtils.isEmpty(menunamelang_android)) {
            try {
                JSONObject jsonObject = new JSONObject(menunamelang_android);
                return new MultiLanguageModel(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

}
