/*
 * Stores the components configured for each entity and reads back the active ones for an entity in
 * display order, either as full rows or as just their action strings. The display name prefers a
 * per-language value parsed from a JSON column and falls back to the plain comptname column.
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

import org.json.JSONException;
import org.json.JSONObject;

public class EntityCompomentDALEx extends SqliteBaseDALEx {
	
	public static final String EntityDataAdd = "EntityDataAdd";
	
	public static final String EntityDataSearch = "EntityDataSearch";
	
	public static final String EntityDataCopy = "EntityDataCopy";
	
	public static final String EntityDataAddList = "EntityDataListAdd";
	
	public static final String EntityDataTransfer = "EntityDataTransfer";
	
	public static final String COMPTID = "comptid";
	
	public static final String COMPTNAME_LANG = "comptname_lang";
	
	private static final String EntityId = "entityid";
	
	private static final String RecOrder = "recorder";
	
	private static final String RecStatus = "recstatus";

	public static EntityCompomentDALEx get() {
		return SqliteDao.getDao(EntityCompomentDALEx.class, true);
	}

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String comptid;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String entityid;

	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recorder;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String comptname;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String comptaction;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String icon;
	
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recstatus;
	
	/**
	 * Holds the JSON text that getComptNameMultiLanguage parses into per-language names.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String comptnamelang_android;
	
	public List<EntityCompomentDALEx> queryListByEntityId(String _entityid){
		// Returns only rows with recstatus 1, sorted ascending by recorder. The entity id is
		// passed as a bound parameter rather than spliced into the SQL.
		String sql = "select * from " + TABLE_NAME + " where "+EntityId+"= ? and "+RecStatus+"= 1 order by "+RecOrder ;
		String[] params = { _entityid};
		return findList(sql, params);
	}
	
	public List<String> queryComptactionListByEntityId(String _entityid){
		// Keeps the order of queryListByEntityId, so the n-th action belongs to the n-th active
		// component.
		List<EntityCompomentDALEx> compomentlist = queryListByEntityId(_entityid);
		List<String> comptactionlist = new ArrayList<String>();
		for(EntityCompomentDALEx comp : compomentlist){
			comptactionlist.add(comp.getComptaction());
		}
		return comptactionlist;
	}

	public String getComptid() {
		return comptid;
	}

	public String getComptname() {
		// Uses the language CrmAppContext last reports. If there is no model, or its value for
		// that language is empty, the plain comptname is returned instead; the JSON is parsed
		// again on every call.
		MultiLanguageModel multiLanguageModel = getComptNameMultiLanguage();
		if (multiLanguageModel != null) {
			MultiLanguageType languageType = CrmAppContext.getInstance().getLastLanguageType();
			if (!TextUtils.isEmpty(multiLanguageModel.getValueByLanguageType(languageType))) {
				return multiLanguageModel.getValueByLanguageType(languageType);
			}
		}
		return comptname;
	}

	public String getComptaction() {
		return comptaction;
	}

	public String getIcon() {
		return icon;
	}

	public String getEntityid() {
		return entityid;
	}

	public void setComptnamelang_android(String comptnamelang_android) {
		this.comptnamelang_android = comptnamelang_android;
	}

	public MultiLanguageModel getComptNameMultiLanguage()  {
		// Returns null when the column is empty or is not valid JSON. A parse failure only prints
		// its stack trace.
		if (!TextUtils.isEmpty(comptnamelang_android)) {
			try {
				JSONObject jsonObject = new JSONObject(comptnamelang_android);
				return new MultiLanguageModel(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
