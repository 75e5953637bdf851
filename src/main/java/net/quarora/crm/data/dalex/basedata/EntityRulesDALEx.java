/*
 * Holds one field-rule row, keyed by fieldrulesid, which stores its view, validation and relation
 * rules as JSON text in three columns. queryFieldRulesByID finds the active rule for one field,
 * type and operate type. Each getMap accessor parses its JSON column into an insertion-ordered map
 * on the first call and keeps that map in a field, so later calls return the same map object. The
 * setters do not reset these caches, so a map reflects the JSON as it was when that accessor was
 * first called.
 */
package net.quarora.crm.data.dalex.basedata;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField.FieldType;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字段规则
 */
public class EntityRulesDALEx extends SqliteBaseDALEx {
	public static final String XWENTITYFIELDRULESID = "fieldrulesid";
	public static final String XWENTITYFIELDID = "fieldid";
	public static final String XWTYPEID = "typeid";
	public static final String XWOPEATORTYPE = "operatetype";

	private static final long serialVersionUID = 1L;
	
	public static final String ViewRules = "viewrules";
	public static final String ValidRules = "validrules";
	public static final String RelateRules = "relaterules";

	@DatabaseField(Type = FieldType.VARCHAR, primaryKey = true)
	private String fieldrulesid;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String fieldid;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String typeid;
	@DatabaseField(Type = FieldType.INT)
	private int operatetype;
	/**
	 * Stores view rules as JSON object text, which getMapViewrules turns into a key-to-value map.
	 */
	@DatabaseField(Type = FieldType.VARCHAR)
	private String viewRules;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String validRules;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String relateRules;

	@DatabaseField(Type = FieldType.INT)
	private int recorder;
	@DatabaseField(Type = FieldType.INT)
	private int recstatus;
	
	/**
	 * These three fields are parse caches, not columns. Null means the column has not been parsed
	 * yet. An empty map means the column was empty or held invalid JSON.
	 */
	private Map<String, Object> viewrulesmap;
	private Map<String, Object> validrulesmap;
	private Map<String, Object> relatedrulesmap;

	public static EntityRulesDALEx get() {
		return SqliteDao.getDao(EntityRulesDALEx.class, true);
	}
	
	public String getFieldrulesid() {
		return this.fieldrulesid;
	}

	public void setFieldrulesid(String fieldrulesid) {
		this.fieldrulesid = fieldrulesid;
	}

	public String getFieldid() {
		return this.fieldid;
	}

	public void setFieldid(String fieldid) {
		this.fieldid = fieldid;
	}

	public String getTypeid() {
		return this.typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public int getOperatetype() {
		return operatetype;
	}

	public void setOperatetype(int operatetype) {
		this.operatetype = operatetype;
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

	public String getViewrules() {
		return viewRules;
	}

	public void setViewrules(String viewrules) {
		this.viewRules = viewrules;
	}

	public String getValidrules() {
		return validRules;
	}

	public void setValidrules(String validrules) {
		this.validRules = validrules;
	}

	public String getRelaterules() {
		return relateRules;
	}

	public void setRelaterules(String relaterules) {
		this.relateRules = relaterules;
	}
	

	/**
	 * 根据fieldId, typeId和operatetype查找的单条实体
	 * 
	 * @param fieldId
	 * @param typeId
	 * @param operateType
	 */
	public EntityRulesDALEx queryFieldRulesByID(String fieldId, String typeId, int operateType) {
		// operateType is bound as its decimal string, so 2 becomes "2". Only rows with recstatus 1
		// match, and the row must match fieldId, typeId and operateType together.
		return (EntityRulesDALEx) findOne("select * from " + TABLE_NAME + " where recstatus = 1 and fieldid = ? and typeid = ? and operatetype = ? ", new String[]{fieldId, typeId, String.valueOf(operateType)});
	} 

	public Map<String, Object> getMapViewrules() {
		if (null == viewrulesmap){
			// getMapFromJsonString never returns null, so this branch runs only on the first call,
			// even when the column is empty.
			viewrulesmap = getMapFromJsonString(getViewrules());
		}
		return viewrulesmap;
	}

	public Map<String, Object> getMapValidrules() {
		if (null == validrulesmap){
			validrulesmap = getMapFromJsonString(getValidrules());
		}
		return validrulesmap;
	}

	public Map<String, Object> getMapRelatedrules() {
		if (null == relatedrulesmap){
			relatedrulesmap = getMapFromJsonString(getRelaterules());
		}
		return relatedrulesmap;
	}

	private static Map<String, Object> getMapFromJsonString(String jsonString){
		// The LinkedHashMap keeps keys in the order that JSONObject.keys() yields them, and
		// callers iterating the map see that order.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (TextUtils.isEmpty(jsonString))
			return map;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			Iterator<String> iterator=jsonObject.keys();
			while(iterator.hasNext()){
				String key = iterator.next();
				// opt stores the raw JSON value, so nested objects stay JSONObject or JSONArray
				// and numbers stay Number. Nothing is turned into a string here.
				map.put(key, jsonObject.opt(key));
			}
		} catch (JSONException e) {
			// A parse failure happens before any key is added, so the caller gets an empty map
			// rather than null.
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Builds JSON text from a map, but String.valueOf turns every value into a string. A number 3
	 * is written as "3", and a null value is written as the text "null", so value types are lost
	 * on a round trip through getMapFromJsonString.
	 */
	private String jsonObjectToString(Map<String,Object> map){
		String jsonString = null;
		Iterator<Entry<String, Object>> iterator = map.entrySet().iterator();
		JSONObject jsonObject = new JSONObject();
		while(iterator.hasNext()){
			Entry<String, Object> entry = iterator.next();
			try {
				String value = String.valueOf(entry.getValue());
				jsonObject.put(entry.getKey(), value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		jsonString = jsonObject.toString();
		return jsonString;
	}
}
