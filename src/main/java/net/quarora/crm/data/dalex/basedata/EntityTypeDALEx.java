/*
 * Maps entity type (category) rows, keyed by categoryid, and reads an entity's active types in
 * recorder order, optionally narrowed to one relcategoryid. getCategoryname prefers the text for
 * the app's last language type, parsed from the JSON in categorynamelang_android. It falls back to
 * the plain categoryname when that JSON is empty or invalid, or has no text for that language.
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
 * 实体类型
 */
public class EntityTypeDALEx extends SqliteBaseDALEx {
	public static final String CATEGORYID = "categoryid";
	private static final long serialVersionUID = 1L;
	public static final String XWENTITYID = "entityid";
	public static final String RECORDER = "recorder";
	public static final String CATEGORYNAME_LANG = "categoryname_lang";

	@DatabaseField(Type = FieldType.VARCHAR, primaryKey = true)
	private String categoryid;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String categoryname;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String categorynamelang_android;
	
	@DatabaseField(Type = FieldType.VARCHAR)
	private String entityid;
	@DatabaseField(Type = FieldType.INT)
	private int recorder;
	@DatabaseField(Type = FieldType.INT)
	private int recstatus;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String relcategoryid;

	public static EntityTypeDALEx get() {
		return SqliteDao.getDao(EntityTypeDALEx.class, true);
	}
	public List<EntityTypeDALEx> queryEntityTypeById(String entityId,String relCategoryId)  {
	     // Works like the one-argument overload, but a row must also match relCategoryId exactly.
	     // Both values are bound parameters.
	     return findList("select * from " + TABLE_NAME +" where entityid= ?  and recstatus = 1 and relcategoryid = ? "+" order by recorder", new String[]{entityId,relCategoryId});
	}
	
	public List<EntityTypeDALEx> queryEntityTypeById(String entityId)  {
	     // The parentheses only group the conditions. The result is every row of the entity with
	     // recstatus 1, sorted by recorder ascending.
	     return findList("select * from " + TABLE_NAME +" where (entityid= ?  and recstatus = 1) "+" order by recorder", new String[]{entityId});
	}
	
	public EntityTypeDALEx findOneById(String entityId){
	    // The id is matched against the entityid column, not categoryid. The query and sort order
	    // are the same as the list overload, but findOne produces a single object.
	    return (EntityTypeDALEx) findOne("select * from " + TABLE_NAME +" where (entityid= ? and recstatus = 1) "+" order by recorder", new String[]{entityId});
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getCategoryname() {
		// 首先判断多语言，找不到再采用原来的字段
		MultiLanguageModel model = getCategoryNameMultiLanguage();
		if (model != null) {
			MultiLanguageType type = CrmAppContext.getInstance()
					.getLastLanguageType();
			// An empty translation counts as missing. If the model has no text for the current
			// language, the method returns categoryname.
			if (!TextUtils.isEmpty(model.getValueByLanguageType(type))) {
				return model.getValueByLanguageType(type);
			}
		}
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}
	
	public void setCategorynamelang_android(String multiName){
		this.categorynamelang_android = multiName;
	}
	
	public MultiLanguageModel getCategoryNameMultiLanguage() {
		if (!TextUtils.isEmpty(categorynamelang_android)) {
			try {
				// Parsed again on every call. Invalid JSON is logged and the method returns null,
				// the same result as when no translation is stored.
				JSONObject jsonObject = new JSONObject(categorynamelang_android);
				return new MultiLanguageModel(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
