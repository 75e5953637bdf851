/*
 * Maps relation records for an entity, one row each, keyed by relid, and reads an entity's active
 * relations in display order. The relation name is found in two steps. getRelname parses the JSON
 * in relnamelang_android into a MultiLanguageModel and asks it for the text of the app's last
 * language type. It falls back to the plain relname column when that JSON is empty or invalid, or
 * has no text for that language.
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

/**
 * 实体关联
 */
public class EntityRelateDALEx extends SqliteBaseDALEx {
	public static final String RELID = "relid";
	private static final String EntityId = "entityid";
	public static final String RELNAME_LANG = "relname_lang";
	
	private static final String RecStatus  = "recstatus";
	private static final String RecOrder = "recorder";

	/**
	 * The SQL in queryListByEntityId names the columns entityid, recstatus and recorder after
	 * these annotated fields, so renaming a field also breaks that query text.
	 */
	@DatabaseField(Type = FieldType.VARCHAR, primaryKey = true)
	private String relid;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String relentityid;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String relname;
	/**
	 * Holds the raw multi-language JSON for the relation name. It is not cached as a model, so
	 * getRelname parses it again on every call.
	 */
	@DatabaseField(Type = FieldType.VARCHAR)
	private String relnamelang_android;
	@DatabaseField(Type = FieldType.INT)
	private int tabtype;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String fieldid;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String fieldname;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String icon;
	@DatabaseField(Type = FieldType.INT)
	private int recstatus;
	@DatabaseField(Type = FieldType.INT)
	private int recorder;
	@DatabaseField(Type = FieldType.INT)
	private int ismanytomany;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String entityid;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String srctitle;

	public static EntityRelateDALEx get() {
		return SqliteDao.getDao(EntityRelateDALEx.class, true);
	}
	
	/**
	 * 根据实体ID查找有效的关联，按排序返回
	 * @param entityId
	 */
	public List<EntityRelateDALEx> queryListByEntityId(String entityId) {
		// Only TABLE_NAME is spliced into the SQL, and entityId is bound as a parameter. Only rows
		// with recstatus 1 come back, sorted by recorder ascending, so recorder 1 comes before
		// recorder 2.
		return findList("select * from " + TABLE_NAME +" where entityid= ? and recstatus= 1 order by recorder", new String[]{entityId});
	}

	public String getIcon() {
		return icon;
	}

	public String getEntityid() {
		return entityid;
	}

	public String getRelentityid() {
		return relentityid;
	}

	public String getRelname() {
		// 首先判断多语言，找不到再采用原来的字段
		MultiLanguageModel model = getRelnameMultiLanguage();
		if (model != null) {
			MultiLanguageType type = CrmAppContext.getInstance()
					.getLastLanguageType();
			// An empty string for the current language counts as missing, so the code falls
			// through to relname. The model is asked twice, once to test the text and once to
			// return it.
			if (!TextUtils.isEmpty(model.getValueByLanguageType(type))) {
				return model.getValueByLanguageType(type);
			}
		}

		return relname;
	}

	public String getRelid() {
		return relid;
	}

	public int getTabtype() {
		return tabtype;
	}

	public void setTabtype(int tabtype) {
		this.tabtype = tabtype;
	}

	public String getFieldid() {
		return fieldid;
	}

	public String getFieldname() {
		return fieldname;
	}

	public int getIsmanytomany() {
		return ismanytomany;
	}

	public String getSrctitle() {
		return srctitle;
	}

	public void setRelnamelang_android(String relnamelang_android) {
		this.relnamelang_android = relnamelang_android;
	}

	public MultiLanguageModel getRelnameMultiLanguage() {
		if (!TextUtils.isEmpty(relnamelang_android)) {
			JSONObject jsonObject;
			try {
				// Malformed JSON is logged and the method ends with null, which callers cannot
				// tell apart from a row that has no translations at all.
				jsonObject = new JSONObject(relnamelang_android);
				return new MultiLanguageModel(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
}
