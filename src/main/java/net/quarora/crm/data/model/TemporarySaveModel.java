/*
 * Holds one locally cached form record: its ids and title, related-entity ids, two
 * DynamicEntityBean payloads, and a map from field key to TemporarySavaFieldRule describing how
 * each form field behaves. A rule is built from JSON. The JSON constructor reads the three flags
 * and the optional arrays and objects, then passes them to init. init turns key/value arrays into
 * DicModel lists and node arrays into NodeRangeFieldRule lists, and parses the nested
 * sheetfieldglobal and sheetfield objects into further rules by recursion. The getters turn those
 * lists back into comma-joined key strings or JSON arrays of the shape they were read from, and
 * the add and clear methods change the lists in place. JSON errors are printed and swallowed, so a
 * rule can come out partly filled.
 */
package net.quarora.crm.data.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.model.customize.DynamicEntityBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemporarySaveModel {

	private String cacheid;
	private String entityid;
	private String typeid;
	private String title;
	private String fieldname;
	private String recrelateid;
	private int recmanager;
	private String relateentityid;
	private String relatetypeid;
	private String entityName;
	private DynamicEntityBean expandFieldsBean;
	private DynamicEntityBean extraDataBean;
	private String createdtime;
	private Map<String, TemporarySavaFieldRule> fieldRulesMap;
	private String scanData;
	private String carOrcParam;
	private int inputType;

	public int getRecmanager() {
		return recmanager;
	}

	public void setRecmanager(int recmanager) {
		this.recmanager = recmanager;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getCreatedtime() {
		return createdtime;
	}

	public void setCreatedtime(String createdtime) {
		this.createdtime = createdtime;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	public String getEntityid() {
		return entityid;
	}

	public String getCacheid() {
		return cacheid;
	}

	public void setCacheid(String cacheid) {
		this.cacheid = cacheid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFieldname() {
		return fieldname;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	public String getRecrelateid() {
		return recrelateid;
	}

	public void setRecrelateid(String recrelateid) {
		this.recrelateid = recrelateid;
	}

	public String getRelateentityid() {
		return relateentityid;
	}

	public void setRelateentityid(String relateentityid) {
		this.relateentityid = relateentityid;
	}

	public String getRelatetypeid() {
		return relatetypeid;
	}

	public void setRelatetypeid(String relatetypeid) {
		this.relatetypeid = relatetypeid;
	}

	public DynamicEntityBean getExpandFieldsBean() {
		return expandFieldsBean;
	}

	public void setExpandFieldsBean(DynamicEntityBean expandFieldsBean) {
		this.expandFieldsBean = expandFieldsBean;
	}

	public void setExtraDataBean(DynamicEntityBean extraDataBean) {
		this.extraDataBean = extraDataBean;
	}

	/**
	 * Reads the extra data through the bean's own map, so setExtraDataBean must have been called
	 * first; the class has no getter for the bean itself.
	 */
	public Map<String, Object> getExtraDataMap() {

		return extraDataBean.getBeanMap();
	}

	public void setFieldRulesMap(Map<String, TemporarySavaFieldRule> fieldRulesMap) {
		this.fieldRulesMap = fieldRulesMap;
	}

	public Map<String, TemporarySavaFieldRule> getFieldRulesMap() {
		return fieldRulesMap;
	}

	public String getScanData() {
		return scanData;
	}

	public void setScanData(String scanData) {
		this.scanData = scanData;
	}

	public String getCarOrcParam() {
		return carOrcParam;
	}

	public void setCarOrcParam(String carOrcParam) {
		this.carOrcParam = carOrcParam;
	}

	public int getInputType() {
		return inputType;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	/**
	 * Rule for one form field. The flags are Integer, so they stay null until init or a setter
	 * assigns them.
	 */
	public static class TemporarySavaFieldRule implements Serializable {

		private Integer isHidden;

		private Integer isReadOnly;

		private Integer isRequired;


		/**
		 * Kept as JSON text and reparsed by getDesignateDataSource. An absent object is stored as
		 * "" rather than null.
		 */
		private String designateDataSource = "";// 关联字段的数据源 string

		/**
		 * The list is the source of truth, and the String next to it is a cache.
		 * getDesignateDataSelect overwrites the cache whenever the list is non-empty, and returns
		 * the cache unchanged when the list is null or empty.
		 */
		private List<DicModel> designateDataSelectList;// 指定下拉项帅选string
		private String designateDataSelectString;
		private String designateDataSelectByName = "";// 指定下拉项依赖的表单字段


		private List<DicModel> designateFilterDataSourceList;// 指定下拉项帅选数据源string
		private String designateFilterDataSourceString;
		private String designateFilterDataSourceByName = "";// 指定下拉项帅选数据源依赖的表单字段

		private List<NodeRangeFieldRule> designateFilterNodesList;// 树形数据结构的范围过滤

		private List<NodeRangeFieldRule> designateNodeList;// 树形数据结构指定范围数据


		/**
		 * Holds one map per element of the sheetfield array, but empty maps are dropped, so list
		 * positions need not match array positions.
		 */
		private List<Map<String, TemporarySavaFieldRule>> fieldRuleMapList;// 组明细构的表单字段权限

		private Map<String, TemporarySavaFieldRule> globalFieldRuleMap;

		public TemporarySavaFieldRule() {
		}

		/**
		 * Takes values that were already pulled out of the JSON, so it skips the flag lookups the
		 * JSON constructor does and only reads the two ByName strings that init never sets.
		 */
		public TemporarySavaFieldRule(int isHidden, int isReadOnly, int isRequired, JSONArray designateDataSelect, JSONArray designateFilterDataSource,
									  JSONArray designateNode, JSONArray designateFilterNodes, JSONObject designateDataSource, JSONObject sheetfieldglobal, JSONArray sheetfield) {
			init(isHidden, isReadOnly, isRequired, designateDataSelect, designateFilterDataSource, designateNode, designateFilterNodes, designateDataSource, sheetfieldglobal, sheetfield);
		}

		/**
		 * isHidden, isReadOnly and isRequired are read with getInt and so are required. If any of
		 * them is missing or not numeric, the JSONException is caught here and init never runs,
		 * which leaves the flags null, both ByName strings at "", and every list unset. For
		 * example, {"isHidden":1,"isReadOnly":0,"isRequired":1} with nothing else gives a hidden,
		 * required rule with no lists.
		 */
		public TemporarySavaFieldRule(JSONObject jsonObject) {
			try {
				int isHidden = jsonObject.getInt("isHidden");
				int isReadOnly = jsonObject.getInt("isReadOnly");
				int isRequired = jsonObject.getInt("isRequired");
				// optString gives "" for a missing key, the same value as the field initializer.
				designateDataSelectByName = jsonObject.optString("designateDataSelectByName");
				designateFilterDataSourceByName = jsonObject.optString("designateFilterDataSourceByName");
				JSONArray designateDataSelect = jsonObject.optJSONArray("designateDataSelect");
				JSONObject designateDataSource = jsonObject.optJSONObject("designateDataSource");
				JSONArray designateFilterDataSource = jsonObject.optJSONArray("designateFilterDataSource");
				JSONArray designateNode = jsonObject.optJSONArray("designateNode");
				JSONArray designateFilterNodes = jsonObject.optJSONArray("designateFilterNodes");
				JSONObject sheetfieldglobal = jsonObject.optJSONObject("sheetfieldglobal");
				JSONArray sheetfield = jsonObject.optJSONArray("sheetfield");
				init(isHidden, isReadOnly, isRequired, designateDataSelect, designateFilterDataSource, designateNode, designateFilterNodes, designateDataSource, sheetfieldglobal, sheetfield);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Fills the rule in a fixed order: flags, then data source, select list, filter list, node
		 * list, filter-node list, global rules, and per-row rules. A JSONException thrown outside
		 * the per-item try blocks reaches the outer catch and skips every later step.
		 */
		private void init(int isHidden, int isReadOnly, int isRequired, JSONArray designateDataSelect, JSONArray designateFilterDataSource,
						  JSONArray designateNode, JSONArray designateFilterNodes, JSONObject designateDataSource, JSONObject sheetfieldglobal, JSONArray sheetfield) {
			try {
				this.isHidden = isHidden;
				this.isReadOnly = isReadOnly;
				this.isRequired = isRequired;
				this.designateDataSource = designateDataSource == null ? "" : designateDataSource.toString();

				// A list is created only for a non-empty array. A missing or empty array leaves
				// the list null, and the JSON getters then return null.
				if (designateDataSelect != null && designateDataSelect.length() > 0) {
					if (designateDataSelectList == null) {
						designateDataSelectList = new ArrayList<>();
					}
					for (int i = 0; i < designateDataSelect.length(); i++) {
						// The try is per item, so an element missing "key" or "value" is skipped
						// and the rest are still read. For example,
						// [{"key":"a","value":"A"},{"key":"b"}] yields a single DicModel for a.
						try {
							DicModel dicModel = new DicModel();
							dicModel.setKey(designateDataSelect.getJSONObject(i).getString("key"));
							// The JSON "value" is stored as the DicModel name, and the JSON array
							// getters write it back under "value".
							dicModel.setName(designateDataSelect.getJSONObject(i).getString("value"));
							designateDataSelectList.add(dicModel);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				if (designateFilterDataSource != null && designateFilterDataSource.length() > 0) {

					if (designateFilterDataSourceList == null) {
						designateFilterDataSourceList = new ArrayList<>();
					}

					for (int i = 0; i < designateFilterDataSource.length(); i++) {
						try {
							DicModel dicModel = new DicModel();
							dicModel.setKey(designateFilterDataSource.getJSONObject(i).getString("key"));
							dicModel.setName(designateFilterDataSource.getJSONObject(i).getString("value"));
							designateFilterDataSourceList.add(dicModel);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
				if (designateNode != null && designateNode.length() > 0) {

					if (designateNodeList == null) {
						designateNodeList = new ArrayList<>();
					}

					for (int i = 0; i < designateNode.length(); i++) {
						try {
							JSONObject jsonObject = (JSONObject) designateNode.get(i);
							String nodepath = jsonObject.optString("nodepath");
							// optBoolean gives false when the flag is absent.
							boolean includeSubNode = jsonObject.optBoolean("includeSubNode");
							designateNodeList.add(new NodeRangeFieldRule(nodepath, includeSubNode));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				if (designateFilterNodes != null && designateFilterNodes.length() > 0) {

					if (designateFilterNodesList == null) {
						designateFilterNodesList = new ArrayList<>();
					}

					for (int i = 0; i < designateFilterNodes.length(); i++) {
						try {
							JSONObject jsonObject = (JSONObject) designateFilterNodes.get(i);
							String nodepath = jsonObject.optString("nodepath");
							// Filter nodes keep only the path, so includeSubNode stays false and
							// getDesignateFilterNodeJSONArray writes back only "nodepath".
							designateFilterNodesList.add(new NodeRangeFieldRule(nodepath));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				// Every value under sheetfieldglobal must itself be a rule object. Otherwise
				// getJSONObject throws, the outer catch ends init, and sheetfield is never read.
				if (sheetfieldglobal != null) {
					globalFieldRuleMap = new HashMap<>();
					Iterator<String> keys = sheetfieldglobal.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						JSONObject object = sheetfieldglobal.getJSONObject(key);
						// Each nested rule goes through the JSON constructor, so it may hold its
						// own sheetfieldglobal and sheetfield, to any depth.
						globalFieldRuleMap.put(key, new TemporarySavaFieldRule(object));
					}
				}

				if (sheetfield != null && sheetfield.length() > 0) {
					fieldRuleMapList = new ArrayList<>();

					for (int i = 0; i < sheetfield.length(); i++) {
						Map<String, TemporarySavaFieldRule> fieldRuleMap = new HashMap<>();
						JSONObject sheetfieldJ = sheetfield.getJSONObject(i);
						if (sheetfieldJ != null) {

							fieldRuleMap = new HashMap<>();
							Iterator<String> keys = sheetfieldJ.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								JSONObject object = sheetfieldJ.getJSONObject(key);

								fieldRuleMap.put(key, new TemporarySavaFieldRule(object));
							}


						}

						// Only non-empty maps are kept. For example, sheetfield [{}, {"f":{...}}]
						// gives a one-entry list whose index 0 holds field f.
						if (fieldRuleMap.size() > 0) {
							fieldRuleMapList.add(fieldRuleMap);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public List<Map<String, TemporarySavaFieldRule>> getFieldRuleMapList() {
			return fieldRuleMapList;
		}

		public Map<String, TemporarySavaFieldRule> getGlobalFieldRuleMap() {
			return globalFieldRuleMap;
		}

		/**
		 * Appends to the existing list. The list exists only if init saw a non-empty
		 * designateFilterNodes array or setDesignateFilterNodesList supplied one. A null argument
		 * is ignored.
		 */
		public void addDesignateFilterNode(NodeRangeFieldRule nodeRangeFieldRule) {
			if (nodeRangeFieldRule != null) {
				designateFilterNodesList.add(nodeRangeFieldRule);
			}

		}


		/**
		 * Same precondition as addDesignateFilterNode: designateNodeList must exist, either from a
		 * non-empty designateNode array or from setDesignateNodeList.
		 */
		public void addDesignateNode(NodeRangeFieldRule nodeRangeFieldRule) {
			if (nodeRangeFieldRule != null) {
				designateNodeList.add(nodeRangeFieldRule);
			}
		}

		/**
		 * Unboxes the Integer and treats only the value 1 as true, so 2 or 0 both read as not
		 * hidden. isReadOnly and isRequired work the same way.
		 */
		public boolean isHidden() {
			return isHidden == 1;
		}

		public Integer getIsHidden() {
			return isHidden;
		}

		public void setHidden(Integer hidden) {
			isHidden = hidden;
		}

		public Integer getIsReadOnly() {
			return isReadOnly;
		}

		public boolean isReadOnly() {
			return isReadOnly == 1;
		}

		public void setIsReadOnly(Integer isReadOnly) {
			this.isReadOnly = isReadOnly;
		}

		public Integer getIsRequired() {
			return isRequired;
		}

		public boolean isRequired() {
			return isRequired == 1;
		}

		public void setIsRequired(Integer isRequired) {
			this.isRequired = isRequired;
		}

		public void setDesignateDataSelectString(String designateDataSelectString) {
			this.designateDataSelectString = designateDataSelectString;
		}

		/**
		 * Joins the keys, not the names, with commas and stores the result in the cache. For
		 * example, keys "a" and "b" give "a,b". clearFilter empties the list but not the cache, so
		 * after it this returns the last joined or set string, which may be null.
		 */
		public String getDesignateDataSelect() {
			if (designateDataSelectList != null && designateDataSelectList.size() > 0) {
				List<String> list = new ArrayList<>();
				for (DicModel dm : designateDataSelectList) {
					list.add(dm.getKey());
				}
				designateDataSelectString = TextUtils.join(",", list);
			}
			return designateDataSelectString;
		}

		/**
		 * Returns null, not an empty array, when the list is null or empty. Otherwise it builds
		 * one {"key","value"} object per DicModel in list order, which is the same shape init
		 * reads.
		 */
		public JSONArray getDesignateDataSelectJSONArray() {
			JSONArray jSONArray = null;
			if (designateDataSelectList != null && designateDataSelectList.size() > 0) {
				jSONArray = null;
				try {
					jSONArray = new JSONArray();
					//[{"key":"","value":"全部"},{"key":"20170417","value":"20170401-20170417"},

					for (DicModel dm : designateDataSelectList) {
						JSONObject jo = new JSONObject();
						jo.put("key", dm.getKey());
						jo.put("value", dm.getName());
						jSONArray.put(jo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jSONArray;
		}

		/**
		 * Works like getDesignateDataSelect but on the filter list and its own cached string.
		 */
		public String getDesignateFilterDataSource() {
			if (designateFilterDataSourceList != null && designateFilterDataSourceList.size() > 0) {
				List<String> list = new ArrayList<>();
				for (DicModel dm : designateFilterDataSourceList) {
					list.add(dm.getKey());
				}
				designateFilterDataSourceString = TextUtils.join(",", list);
			}


			return designateFilterDataSourceString;
		}

		/**
		 * Works like getDesignateDataSelectJSONArray for the filter list: null when that list is
		 * null or empty.
		 */
		public JSONArray getDesignateFilterDataSelectJSONArray() {
			JSONArray jSONArray = null;
			if (designateFilterDataSourceList != null && designateFilterDataSourceList.size() > 0) {
				jSONArray = null;
				try {
					jSONArray = new JSONArray();
					//[{"key":"","value":"全部"},{"key":"20170417","value":"20170401-20170417"},

					for (DicModel dm : designateFilterDataSourceList) {
						JSONObject jo = new JSONObject();
						jo.put("key", dm.getKey());
						jo.put("value", dm.getName());
						jSONArray.put(jo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jSONArray;
		}

		/**
		 * Adds the item only if no existing item has an equal key, so the first name given for a
		 * key wins. For example, with key "a" already present, adding ("a","Other") leaves the
		 * list unchanged. Existing keys are compared with equals, so they must be non-null.
		 */
		public void addDesignateDataSelectItem(DicModel dicModel) {
			if (designateDataSelectList == null) {
				designateDataSelectList = new ArrayList<>();
			}
			boolean isHave = false;
			for (DicModel dm : designateDataSelectList) {
				if (dm.getKey().equals(dicModel.getKey())) {
					isHave = true;
				}
			}
			if (!isHave) {
				designateDataSelectList.add(dicModel);
			}
		}

		/**
		 * Applies the same key-based duplicate check as addDesignateDataSelectItem, but to the
		 * filter list.
		 */
		public void addDesignateFilterDataSelectItem(DicModel dicModel) {
			if (designateFilterDataSourceList == null) {
				designateFilterDataSourceList = new ArrayList<>();
			}
			boolean isHave = false;
			for (DicModel dm : designateFilterDataSourceList) {
				if (dm.getKey().equals(dicModel.getKey())) {
					isHave = true;
				}
			}
			if (!isHave) {
				designateFilterDataSourceList.add(dicModel);
			}
		}

		public List<DicModel> getDesignateDataSelectList() {
			return designateDataSelectList;
		}

		public void setDesignateDataSelectList(List<DicModel> designateDataSelectList) {
			this.designateDataSelectList = designateDataSelectList;
		}

		public List<DicModel> getDesignateFilterDataSourceList() {
			return designateFilterDataSourceList;
		}

		public void setDesignateFilterDataSourceList(List<DicModel> designateFilterDataSourceList) {
			this.designateFilterDataSourceList = designateFilterDataSourceList;
		}

		public List<NodeRangeFieldRule> getDesignateFilterNodesList() {
			return designateFilterNodesList;
		}

		public void setDesignateFilterNodesList(List<NodeRangeFieldRule> designateFilterNodesList) {
			this.designateFilterNodesList = designateFilterNodesList;
		}

		public void setDesignateNodeList(List<NodeRangeFieldRule> designateNodeList) {
			this.designateNodeList = designateNodeList;
		}

		public List<NodeRangeFieldRule> getDesignateNodeList() {
			return designateNodeList;
		}

		/**
		 * Returns null only when the list is null; an empty list gives an empty array. This
		 * differs from the key/value JSON getters, which return null when the list is empty.
		 */
		public JSONArray getDesignateFilterNodeJSONArray() {
			if (designateFilterNodesList == null) {
				return null;
			}
			JSONArray jSONArray = new JSONArray();

			try {
				//[{"nodepath":"/PROD09/PROD091/"}]

				for (NodeRangeFieldRule nrfr : designateFilterNodesList) {
					JSONObject jo = new JSONObject();
					jo.put("nodepath", nrfr.getNodePath());
					jSONArray.put(jo);
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jSONArray;
		}

		/**
		 * Writes both "nodepath" and "includeSubNode" for each node, the two fields init reads
		 * from designateNode.
		 */
		public JSONArray getDesignateNodeJSONArray() {
			if (designateNodeList == null) {
				return null;
			}
			JSONArray jSONArray = new JSONArray();
			try {
				//[{"nodepath":"/PROD09/PROD091/","includeSubNode":true}]
				for (NodeRangeFieldRule nrfr : designateNodeList) {
					JSONObject jo = new JSONObject();
					jo.put("nodepath", nrfr.getNodePath());
					jo.put("includeSubNode", nrfr.isIncludeSubNode());

					jSONArray.put(jo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jSONArray;
		}

		public String getDesignateDataSelectByName() {
			return designateDataSelectByName;
		}

		public String getDesignateFilterDataSourceByName() {
			return designateFilterDataSourceByName;
		}

		/**
		 * Parses the stored text on every call, so each caller gets a new object and changes to it
		 * do not reach the rule. Text that does not parse as a JSON object makes this return null.
		 */
		public JSONObject getDesignateDataSource() {
			JSONObject designateDataSourceJSONObject = null;
			try {
				designateDataSourceJSONObject = new JSONObject(designateDataSource);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return designateDataSourceJSONObject;
		}

		public void setDesignateDataSource(String designateDataSource) {
			this.designateDataSource = designateDataSource;
		}

		/**
		 * Empties the four lists in place but keeps the list objects themselves. The flags,
		 * designateDataSource, the cached strings, the ByName strings and the nested rule maps are
		 * left unchanged.
		 */
		public void clearFilter() {
			if (designateFilterDataSourceList != null && designateFilterDataSourceList.size() > 0) {
				designateFilterDataSourceList.clear();
			}
			if (designateDataSelectList != null && designateDataSelectList.size() > 0) {
				designateDataSelectList.clear();
			}

			if (designateNodeList != null && designateNodeList.size() > 0) {
				designateNodeList.clear();
			}
			if (designateFilterNodesList != null && designateFilterNodesList.size() > 0) {
				designateFilterNodesList.clear();
			}
		}

	}

	/**
	 * Pairs a key with a name. The key is what gets joined and compared for duplicates, and the
	 * name travels as "value" in JSON.
	 */
	public static class DicModel implements Serializable{
		String key;
		String name;

		public DicModel() {
		}

		public DicModel(String key, String name) {
			this.key = key;
			this.name = name;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Holds a tree path and an include-sub-nodes flag. The one-argument constructor leaves the
	 * flag false.
	 */
	public static class NodeRangeFieldRule implements Serializable{
		private String nodePath;
		private boolean includeSubNode;

		public NodeRangeFieldRule(String nodePath, boolean includeSubNode) {
			this.nodePath = nodePath;
			this.includeSubNode = includeSubNode;
		}

		public NodeRangeFieldRule(String nodePath) {
			this.nodePath = nodePath;
		}

		public String getNodePath() {
			return nodePath;
		}

		public boolean isIncludeSubNode() {
			return includeSubNode;
		}
	}

}
