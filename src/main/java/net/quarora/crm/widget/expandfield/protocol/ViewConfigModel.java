/*
 * Holds a field's display configuration, which the constructor parses from a map of settings. It
 * also decodes two JSON strings from that map into inner objects when they are asked for. Every
 * numeric setting except choicemode goes through objectToInt, so it may arrive as a number or as
 * numeric text, and several keep non-zero defaults when their key is absent. The dataSource text
 * becomes a new FieldDataSource on each getDatasource call, while the switchinfo text becomes a
 * SwitchInfo that is built once and cached. MultiDataSourceModel entries are created only by
 * FieldDataSource, from its config array.
 */
package net.quarora.crm.widget.expandfield.protocol;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewConfigModel implements Serializable{

	/**
	 * These are the keys looked up in the constructor's map; lookups match the exact text, so
	 * "entityId" here is not the same key as the "entityid" read by MultiDataSourceModel.
	 */
	public static final String EntityId = "entityId";
	public static final String TypeId = "typeId";
	public static final String MultiDataSource = "multidataSource";

	public static final String TitleField = "titleField"; // 查找带回使用
	public static final String MaxLength = "maxLength";
	public static final String TipColor = "tipColor";
	public static final String TipContent = "tipContent";
	public static final String Choicemode = "choicemode";
	public static final String DefaultValue = "defaultValue";
	public static final String DecimalsLength = "decimalsLength";
	public static final String Format = "format";
	public static final String HeadShape = "headShape";
	public static final String Foldable = "foldable";
	public static final String PictureType = "pictureType";
	public static final String Multiple = "multiple";
	public static final String DataRange = "dataRange";
	public static final String RegExp = "regExp";
	public static final String Limit = "limit";
	public static final String Separator = "separator";
	public static final String DataSource = "dataSource";
	public static final String SearchRepeat = "searchRepeat";
	public static final String Scanner = "scanner";
	public static final String GroupName_Visible = "groupname_visible";
	public static final String SwitchInfo = "switchinfo";

	public static final String OriginEntity = "originEntity"; //拼音字段所属的实体ID
	public static final String OriginFieldName = "originFieldname"; //拼音字段名称

	public static final String ISCODEING = "isCodeing";

	public static final String AllowAdd = "allowadd";// 是否可以新增相关实体记录,0为不可，1为要可以

	/**
	 * These are the values for groupname_visible; the field defaults to Show_GroupName.
	 */
	public static final int Hide_GroupName = 0;
	public static final int Show_GroupName = 1;
	public static final int Multi = 1;
	public static final int Single = 0;
	public static final String CheckText = "1";

	public static final String ControlField = "controlField"; //控制字段名，这个与拼音字段有关系

	private String tipColor;
	private String tipContent;
	/**
	 * The defaults here (choicemode -1, maxLength 9999, decimalsLength 2, limit 999,
	 * groupname_visible 1) stay in place when the map lacks the key, and also when the no-argument
	 * constructor is used.
	 */
	private int choicemode = -1;
	private int maxLength = 9999;// 最大字数
	private String defaultValue;
	private int decimalsLength = 2;
	private String format;
	private int headShape;
	private int foldable;
	private int pictureType;
	private int multiple;
	private int dataRange;
	private String regExp;
	private int limit = 999;// 数量限制，默认999
	private int separator;
	private int scanner;// 扫一扫
	private String searchRepeat;
	private List<MultiDataSourceModel> multisourceList;
	/**
	 * This is the raw data-source JSON text. Any value type is accepted and kept as its toString
	 * text, and only getDatasource parses it.
	 */
	private String datasource;
	private int groupname_visible = 1; // 是否显示groupname属性，0不显示，1显示，默认为显示

	private int combineFieldType;// 拼装字段返回的属性类型

	//查找带回	
	private String entityId;
	private String titleField;
	private String typeId;

	private String switchinfostr;//开关字段的开关描述信息, json格式 eg:"{"1":"开","0":"关"}"
	/**
	 * Because switchInfo is transient, it is left out of serialization and rebuilt from
	 * switchinfostr on the next getSwitchInfo call.
	 */
	private transient SwitchInfo switchInfo;

	private String originEntity; // 拼音字段所属的实体ID
	private String originFieldname; // 拼音字段的名称
	private int isCodeing; // 是否是拼音码
	private String controlField;// 该字段是否是拼音源字段(手机端独有)

	private int allowAdd;// 是否可以新增相关实体记录,0为不可，1为要可以

	public ViewConfigModel() {
	}

	/**
	 * A null or empty map returns at once, leaving every default. Each key present with a non-null
	 * value overwrites its field. The string settings are cast, so a value of another type under
	 * one of those keys throws ClassCastException.
	 */
	public ViewConfigModel(Map<String, Object> map) {
		if (map == null || map.size() == 0)
			return;
		if (map.get(TipColor) != null) {
			this.tipColor = (String) map.get(TipColor);
		}
		if (map.get(TipContent) != null) {
			this.tipContent = (String) map.get(TipContent);
		}
		if (map.get(MaxLength) != null) {
			this.maxLength = this.objectToInt(map.get(MaxLength));
		}
		if (map.get(DefaultValue) != null) {
			this.defaultValue = (String) map.get(DefaultValue);
		}
		// Unlike the other numbers, choicemode is unboxed by a cast, so it must arrive as an
		// Integer; numeric text here throws ClassCastException.
		if (map.get(Choicemode) != null) {
			this.choicemode = (int) map.get(Choicemode);
		}
		if (map.get(DecimalsLength) != null) {
			this.decimalsLength = this
					.objectToInt(map.get(DecimalsLength));
		}
		if (map.get(Format) != null) {
			this.format = (String) map.get(Format);
		}
		if (map.get(HeadShape) != null) {
			this.headShape = this.objectToInt(map.get(HeadShape));
		}
		if (map.get(Foldable) != null) {
			this.foldable = this.objectToInt(map.get(Foldable));
		}
		if (map.get(PictureType) != null) {
			this.pictureType = this.objectToInt(map.get(PictureType));
		}
		if (map.get(Multiple) != null) {
			this.multiple = this.objectToInt(map.get(Multiple));
		}
		if (map.get(DataRange) != null) {
			this.dataRange = this.objectToInt(map.get(DataRange));
		}
		if (map.get(RegExp) != null) {
			this.regExp = (String) map.get(RegExp);
		}
		if (map.get(Limit) != null) {
			this.limit = this.objectToInt(map.get(Limit));
		}
		if (map.get(SearchRepeat) != null) {
			searchRepeat = (String) map.get(SearchRepeat);
		}
		// The dataSource and switchinfo values are only stored as text here and are decoded later
		// by their getters.
		if (map.get(DataSource) != null) {
			this.datasource = map.get(DataSource).toString();
		}
		if (map.get(SwitchInfo) != null) {
			switchinfostr = map.get(SwitchInfo).toString();
		}
		if (map.get(EntityId) != null) {
			entityId = (String) map.get(EntityId);
		}
		if (map.get(TitleField) != null) {
			this.titleField = (String) map.get(TitleField);
		}
		if (map.get(TypeId) != null) {
			this.typeId = (String) map.get(TypeId);
		}
		if (map.get(Separator) != null) {
			this.separator = this.objectToInt(map.get(Separator));
		}
		if (map.get(Scanner) != null) {
			this.scanner = this.objectToInt(map.get(Scanner));
		}
		if (map.get(GroupName_Visible) != null) {
			this.groupname_visible = this.objectToInt(map.get(GroupName_Visible));
		}

		if (map.get(OriginEntity) != null) { //此字段为拼音字段用到
			this.originEntity = (String) map.get(OriginEntity);// 拼音字段所属的实体ID
		}

		if (map.get(OriginFieldName) != null) { //此字段为拼音字段用到
			this.originFieldname = (String) map.get(OriginFieldName);// 拼音字段的名称
		}
		if (map.get(ControlField) != null){
			this.controlField = (String) map.get(ControlField);
		}
		if (map.get(AllowAdd) != null) {
			this.allowAdd = this.objectToInt(map.get(AllowAdd));
		}
		if (map.get(ISCODEING) != null) {
			this.isCodeing = this.objectToInt(map.get(ISCODEING));
		}
	}


	public int getIsCodeing() {
		return isCodeing;
	}

	public void setIsCodeing(int isCodeing) {
		this.isCodeing = isCodeing;
	}

	/**
	 * Converts the value through its text: 12 or "12" give 12, and an empty string gives 0. Text
	 * that is not a whole number, such as "3.5", makes Integer.valueOf throw
	 * NumberFormatException. Null never reaches this method, because every call in the constructor
	 * is guarded by a null check.
	 */
	private int objectToInt(Object object){
		String objName = object.toString();
		if (!TextUtils.isEmpty(objName)){
			return Integer.valueOf(object.toString());
		}else {
			return 0;
		}
	}
	public String getTipColor() {
		return tipColor;
	}

	public String getTipContent() {
		return tipContent;
	}

	public void setTipContent(String tipContent) {
		this.tipContent = tipContent;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getChoicemode() {
		return choicemode;
	}

	public void setChoicemode(int choicemode) {
		this.choicemode = choicemode;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public int getDecimalsLength() {
		return decimalsLength;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getHeadShape() {
		return headShape;
	}

	public void setFoldable(int foldable) {
		this.foldable = foldable;
	}

	public int getFoldable() {
		return foldable;
	}

	public int getPictureType() {
		return pictureType;
	}

	public int getMultiple() {
		return multiple;
	}

	public void setMultiple(int multiple) {
		this.multiple = multiple;
	}

	public int getDataRange() {
		return dataRange;
	}

	public String getRegExp() {
		return regExp;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getSeparator() {
		return separator;
	}

	public void setSeparator(int separator) {
		this.separator = separator;
	}

	public int getScanner() {
		return scanner;
	}

	public void setScanner(int scanner) {
		this.scanner = scanner;
	}

	public String getSearchRepeat() {
		return searchRepeat;
	}

	public void setSearchRepeat(String searchRepeat) {
		this.searchRepeat = searchRepeat;
	}

	/**
	 * Returns null when the data-source text is null or empty. Otherwise it builds a fresh
	 * FieldDataSource on each call, so the JSON is parsed again every time.
	 */
	public FieldDataSource getDatasource(){
		if (!TextUtils.isEmpty(datasource)){
			return new FieldDataSource(datasource);
		}else {
			return null;
		}
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getTitleField() {
		return titleField;
	}

	public void setTitleField(String titleField) {
		this.titleField = titleField;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public int getGroupname_visible() {
		return groupname_visible;
	}

	public void setGroupname_visible(int groupname_visible) {
		this.groupname_visible = groupname_visible;
	}

	public void setCombineFieldType(int combineFieldType) {
		this.combineFieldType = combineFieldType;
	}

	public int getCombineFieldType() {
		return combineFieldType;
	}

	public String getControlField() {
		return controlField;
	}

	public void setControlField(String controlField) {
		this.controlField = controlField;
	}

	public String getOriginEntity() {
		return originEntity;
	}

	public String getOriginFieldname() {
		return originFieldname;
	}

	public int getAllowAdd() {
		return allowAdd;
	}

	public void setAllowAdd(int allowAdd) {
		this.allowAdd = allowAdd;
	}

	/**
	 * Builds the SwitchInfo on first use and reuses it afterward. With no switchinfo text it still
	 * returns an object, whose descriptions are empty strings rather than null.
	 */
	public SwitchInfo getSwitchInfo() {
		if (switchInfo == null){
			switchInfo = new SwitchInfo(switchinfostr);
		}
		return switchInfo;
	}

	/**
	 * Decodes the dataSource JSON text. As a non-static inner class, each instance holds a
	 * reference to its ViewConfigModel.
	 */
	public class FieldDataSource {

		public static final String Type_Network = "network";
		public static final String Type_Local = "local";

		public static final String SourceKey_LocalData = "localdata";
		public static final String SourceKey_WeekInfo = "weekinfo";
		public static final String SourceKey_Dictionary = "dicitonary";
		public static final String SourceKey_DesktopFilter = "desktopfilter";
		public static final String SourceKey_ReportFilter = "reportfilter";
		public static final String SourceKey_EmailFilter = "emailfilter";

		private String type; //数据源类型，network：服务器数据源，local：本地数据源
		private String sourceKey; //数据源key键
		private String sourceId; //数据源参照值（ ，默认值）
		private String instId; //数据源实例ID
		private List<MultiDataSourceModel> config;

		/**
		 * Empty text, or JSON that fails to parse, leaves every field null, and the getters turn
		 * that into "". optString gives "" for a missing key; note that the instance id is read
		 * from "InstId" with a capital I. The config list is created only for a non-empty array.
		 * If an element is not an object, getJSONObject throws, the catch prints the trace, and
		 * config keeps the entries added before that element.
		 */
		public FieldDataSource(String jsonString){
			if (TextUtils.isEmpty(jsonString)) return;
			try {
				JSONObject object = new JSONObject(jsonString);
				if (object != null) {
					this.type = object.optString("type");
					this.sourceKey = object.optString("sourceKey");
					this.sourceId = object.optString("sourceId");
					this.instId = object.optString("InstId");
					JSONArray array = object.optJSONArray("config");
					if (array != null && array.length() > 0){
						config = new ArrayList<>();
						for (int i = 0;i<array.length();i++){
							config.add(new MultiDataSourceModel(array.getJSONObject(i)));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}


		/**
		 * Both an empty value and the literal text "null", which org.json's optString returns for
		 * a JSON null, come back as "", so this getter and the three below never return null.
		 */
		public String getSourceKey() {
			if (TextUtils.isEmpty(sourceKey) || "null".equals(sourceKey)){
				return "";
			}
			return sourceKey;
		}

		public String getSourceId() {
			if (TextUtils.isEmpty(sourceId) || "null".equals(sourceId)){
				return "";
			}
			return sourceId;
		}

		public String getInstId() {
			if (TextUtils.isEmpty(instId) || "null".equals(instId)){
				return "";
			}
			return instId;
		}


		public String getType() {
			if (TextUtils.isEmpty(type) || "null".equals(type)){
				return "";
			}
			return type;
		}
		/**
		 * With no config array, this returns a new empty list on each call, so items added to that
		 * list are not kept.
		 */
		public List<MultiDataSourceModel> getConfig() {
			if (config == null){
				return new ArrayList<>();
			}
			return config;
		}
	}

	/**
	 * Decodes switchinfo JSON keyed by "1" for the on state and "0" for the off state; for example
	 * {"1":"Open","0":"Closed"} gives on "Open" and off "Closed".
	 */
	public class SwitchInfo{
		private static final String STATUS_ON = "1";//开的状态
		private static final String STATUS_OFF = "0";//关的状态
		private String onDescription;
		private String offDescription;


		/**
		 * Both descriptions start as "", so they stay non-null when the text is empty, when it is
		 * not valid JSON, or when it lacks a key.
		 */
		public SwitchInfo(String switchInfoString){
			onDescription = "";
			offDescription = "";
			if (TextUtils.isEmpty(switchInfoString)){
				return;
			}else {
				try {
					JSONObject jsonObject = new JSONObject(switchInfoString);
					onDescription = jsonObject.optString(STATUS_ON);
					offDescription = jsonObject.optString(STATUS_OFF);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		public String getOnDescription() {
			return onDescription;
		}

		public String getOffDescription() {
			return offDescription;
		}
	}

	//多数据源条目对象
	public class MultiDataSourceModel implements Serializable{
		private static final String SOURCEID = "datasourceid"; //多数据源ID
		private static final String SOURCENAME = "datasourcename"; //多数据源名称
		private static final String ENTITYID = "entityid"; //实体ID
		private static final String ENTITYNAME = "entityname"; //实体名称

		private String sourceId;
		private String sourceName;
		private String entityId;
		private String entityName;

		/**
		 * Each missing key becomes "" through optString, and the JSONObject passed in must not be
		 * null. This constructor is package-private, and in this code only FieldDataSource calls
		 * it.
		 */
		MultiDataSourceModel(JSONObject object){
			this.sourceId = object.optString(SOURCEID);
			this.sourceName = object.optString(SOURCENAME);
			this.entityId = object.optString(ENTITYID);
			this.entityName = object.optString(ENTITYNAME);
		}

		public String getSourceId() {
			return sourceId;
		}

		public String getSourceName() {
			return sourceName;
		}

		public String getEntityId() {
			return entityId;
		}

		public String getEntityName() {
			return entityName;
		}
	}
}
