/*
 * Stores, for each data category, the version of the copy held on the device, and works out which
 * sync jobs must run when the server reports newer versions. Three static tables connect the
 * pieces: fieldmap turns a type code ("1" to "7") into the field name used as the row key,
 * typeToFieldMap turns that field name back into the type code, and typeMap lists the sync names
 * for each type code. init must run first so that every category has a row at version 0.
 * getInCrementDataList then compares the server's versions with those rows and returns the sync
 * lists that are due.
 */
package net.quarora.crm.data.dalex.basedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

public class DataVersionDALEx extends SqliteBaseDALEx  {
	
	/**
	 * Maps each type code to the ordered sync names that refresh that category, filled once in the
	 * static block below. getInCrementDataList puts these same list objects into its result, so a
	 * caller that edits a returned list edits this table.
	 */
	public static Map<String, List<String>> typeMap = new HashMap<String, List<String>>();

	public static final String DefaultVersionId = "00000000-0000-0000-0000-000000000000";
	/** 基础数据 table field */
	public static final String Field_BasicData = "basicdata";
	/** 数据字典table  field */
	public static final String Field_DicData = "dicdata";
	/** 产品table  field */
	public static final String Field_ProductData = "productdata";
	/** 实体table  field */
	public static final String Field_EntityData = "entitydata";
	/** 流程table  field */
	public static final String Field_FlowData = "flowdata";
	/** 权限table  field */
	public static final String Field_PowerData = "powerdata";

	public static final String Field_MsgData = "msgdata";
	
	/**
	 * Maps a type code to its row key, for example "2" to "dicdata". init writes one row for each
	 * of its seven values.
	 */
	public static Map<String, String> fieldmap = new HashMap<String, String>();
	/** 基础数据 type */
	public static final String Type_BasicData = "1";
	/** 数据字典type  */
	public static final String Type_DicData = "2";
	/** 产品type  */
	public static final String Type_ProductData = "3";
	/** 实体type  */
	public static final String Type_EntityData = "4";
	/** 流程  */
	public static final String Type_FlowData = "5";
	/** 权限  */
	public static final String Type_PowerData = "6";
	/** 消息  */
	public static final String Type_MsgData = "7";
	
	
	static {
		fieldmap.clear();
		fieldmap.put(Type_BasicData, Field_BasicData);
		fieldmap.put(Type_DicData, Field_DicData);
		fieldmap.put(Type_ProductData, Field_ProductData);
		fieldmap.put(Type_EntityData, Field_EntityData);
		fieldmap.put(Type_FlowData, Field_FlowData);
		fieldmap.put(Type_PowerData, Field_PowerData);
		fieldmap.put(Type_MsgData, Field_MsgData);
	}
	
	/**
	 * Despite its name, this is the reverse of fieldmap: it maps a row key to its type code, for
	 * example "dicdata" to "2". getInCrementDataList uses it to get from a server key to a typeMap
	 * entry.
	 */
	private static Map<String, String> typeToFieldMap = new HashMap<String, String>();

	static {
		typeToFieldMap.clear();
		typeToFieldMap.put(Field_BasicData, Type_BasicData);
		typeToFieldMap.put(Field_DicData, Type_DicData);
		typeToFieldMap.put(Field_ProductData, Type_ProductData);
		typeToFieldMap.put(Field_EntityData, Type_EntityData);
		typeToFieldMap.put(Field_FlowData, Type_FlowData);
		typeToFieldMap.put(Field_PowerData, Type_PowerData);
		typeToFieldMap.put(Field_MsgData, Type_MsgData);
	}
	
	static{
		typeMap.clear();
		List<String> list_basic = new ArrayList<String>();
		list_basic.add(VersionDALEx.RegionSync);
		list_basic.add(VersionDALEx.DeptSync);
		list_basic.add(VersionDALEx.YearWeekSync);
		list_basic.add(VersionDALEx.FuncActiveSync);
		list_basic.add(VersionDALEx.TemplateSync);
		list_basic.add(VersionDALEx.UserSync);
		list_basic.add(VersionDALEx.MailBoxSync);
		typeMap.put("1", list_basic);
		
		List<String> list_datadic = new ArrayList<String>();
		list_datadic.add(VersionDALEx.DataDicSync);
		typeMap.put("2", list_datadic);
		
		List<String> list_product = new ArrayList<String>();
		list_product.add(VersionDALEx.ProductSync);
		list_product.add(VersionDALEx.ProductSeriesSync);
		typeMap.put("3", list_product);
		
		List<String> list_entity = new ArrayList<String>();
		list_entity.add(VersionDALEx.EntitySync);
		list_entity.add(VersionDALEx.DeleteEntitySync);
		list_entity.add(VersionDALEx.EntityEntrySync);
		list_entity.add(VersionDALEx.EntityFieldSync);
		list_entity.add(VersionDALEx.EntityCategorySync);
		list_entity.add(VersionDALEx.EntityFieldRuleSync);
		list_entity.add(VersionDALEx.EntityFieldRuleVocationSync);
		list_entity.add(VersionDALEx.EntityMenuSync);
		list_entity.add(VersionDALEx.EntityConditionSync);
		list_entity.add(VersionDALEx.EntitySearchSync);
		list_entity.add(VersionDALEx.MobListViewConfSync);
		list_entity.add(VersionDALEx.EntityPageConfigSync);
		list_entity.add(VersionDALEx.EntityCompomentSync);
		list_entity.add(VersionDALEx.EntityRelateSync);
		list_entity.add(VersionDALEx.EntityStageSync);
		list_entity.add("pluginsync");
		list_entity.add("pluginentitysync");
		typeMap.put("4", list_entity);
		
		List<String> list_flow = new ArrayList<String>();
		list_flow.add(VersionDALEx.WorkflowSync);
		typeMap.put("5", list_flow);
		
		List<String> list_power = new ArrayList<String>();
		list_power.add(VersionDALEx.VocationFunctionSync);
		list_power.add(VersionDALEx.VocationSync);
		typeMap.put("6",list_power);
		
		List<String> list_msggroup =  new ArrayList<String>();
		list_msggroup.add(VersionDALEx.MsgGroupSync);
		typeMap.put("7",list_msggroup);
	}
	
	/**
	 * Returns the shared DAO through which init and getInCrementDataList read and write the rows.
	 */
	public static DataVersionDALEx get() {
		return SqliteDao.getDao(DataVersionDALEx.class, true);
	}

	/* ** VersionKey		**字段版本的标识，唯一
	 * 
	 * 1                 **基础数据下载
	 * 2                 **数据字典
	 * 3                 **产品信息
	 * 4                 **实体相关数据下载
	 * 5                 **流程数据下载
	 * 6                 **权限数据
	 * 7                 **消息数据
	 * */
	
	@DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
	private String versionkey;
	
	/**
	 * Holds the version of the local copy for the row whose versionkey is a field name such as
	 * "basicdata". init sets it to 0, and any larger server value makes the category due.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recversion;
	
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 初始化版本表，用以追踪整体数据的更新情况
	 */
	public static void init(){
		// Builds one row per fieldmap value, seven in all, each at recversion 0, and passes them
		// to saveOrUpdateQuick in a single call. Without these rows getInCrementDataList finds no
		// local row for a key and skips it.
		List<DataVersionDALEx> verlist = new ArrayList<DataVersionDALEx>();
		for(String fi : fieldmap.values()){
			DataVersionDALEx tmp_version = new DataVersionDALEx();
			tmp_version.setVersionkey(fi);
			tmp_version.setRecversion(0);
			verlist.add(tmp_version);
		}
		get().saveOrUpdateQuick(verlist);
	}
	
	@SuppressWarnings("unchecked")
	public  Map<String, List<String>> getInCrementDataList(Map<String, Integer> serverVerMap){
		// A LinkedHashMap keeps the results in the order in which serverVerMap's iterator yields
		// its entries.
		Map<String, List<String>> datamap = new LinkedHashMap<String, List<String>>();
		Iterator<Entry<String, Integer>> iter = serverVerMap.entrySet().iterator();
		while(iter.hasNext()){
			Entry<String, Integer> entry = iter.next();
			// Server keys are row keys such as "dicdata", not type codes. A key with no local row
			// gives null here and is left out of the result.
			DataVersionDALEx localVersion = (DataVersionDALEx) get().findById(entry.getKey());
			// Only a strictly greater server version counts: local 3 against server 3 is skipped,
			// while local 0 against server 5 is due.
			if(localVersion != null && localVersion.getRecversion() < entry.getValue()){
				// The result key is the type code and the value is its sync list. For a server map
				// of {"dicdata": 5} and a local version of 0, the result is {"2":
				// [VersionDALEx.DataDicSync]}.
				datamap.put(typeToFieldMap.get(entry.getKey()), typeMap.get(typeToFieldMap.get(entry.getKey())));
			}
		}
		return datamap;
	}
	
	public int getRecversion() {
		return recversion;
	}

	public void setRecversion(int recversion) {
		this.recversion = recversion;
	}

	public String getVersionkey() {
		return versionkey;
	}

	public void setVersionkey(String versionkey) {
		this.versionkey = versionkey;
	}


}
