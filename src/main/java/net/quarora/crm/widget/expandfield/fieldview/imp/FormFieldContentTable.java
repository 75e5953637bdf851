/*
 * Provides a form field whose value is a sub-table of rows (CustomizeItem records) inside a larger
 * form; the view shows only a label and opens a separate add, edit or read-only screen when
 * tapped. In ADD and EDIT modes it loads the child entity's field descriptions and keeps three
 * layers of per-field rules, all keyed by field name: configured defaults in globalFieldRuleMap,
 * table-wide rules that scripts change in globalFieldRuleMapDynamic, and one rule map per row in
 * fieldRuleList, kept aligned with the row list by index. setValue parses a JSON array into rows
 * and seeds each row's rules from the dynamic layer. The setRowField and designate methods update
 * the dynamic layer and every row together, then broadcast the rules. getValue and the validation
 * read row rules and fall back to the defaults, and results from the child screens replace both
 * the rows and their rules.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.basedata.EntityDataDicDALEx;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.model.TemporarySaveModel.DicModel;
import net.quarora.crm.data.model.TemporarySaveModel.NodeRangeFieldRule;
import net.quarora.crm.data.model.TemporarySaveModel.TemporarySavaFieldRule;
import net.quarora.crm.data.model.customize.CustomizeItem;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.ui.customize.CustomizeTableAddActivity;
import net.quarora.crm.ui.customize.CustomizeTableEditActivity;
import net.quarora.crm.ui.customize.CustomizeTableInfoActivity;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer.Mode;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldLimit;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;

/**
 * Taps anywhere on this view reach onClick, because initView registers the view as its own click
 * listener; the field's real value is the row list, never the text shown.
 */
public class FormFieldContentTable extends FormFieldContentBase implements View.OnClickListener {
	public final static int Type_EntityTable = 24;// 实体表单
	
	/**
	 * The bound views stay null until ButterKnife.bind runs in initView after inflation, so
	 * nothing may touch them before that.
	 */
	@BindView(R.id.formfield_text_content)
	TextView tv_content;
	@BindView(R.id.formfield_label_textview)
	TextView tv_label;
	@BindView(R.id.formfield_label_required)
	TextView view_require;
	@BindView(R.id.formfield_valid_detail)
	TextView tv_valid;
	@BindView(R.id.formfield_clear)
	ImageView img_clear;
	@BindView(R.id.formfield_nav)
	ImageView iv_trangle;
	@BindView(R.id.layout_nav)
	LinearLayout layout_nav;

	/**
	 * Only sent to the add screen as TAG_ISCOPY; the edit and info screens never receive it.
	 */
	private boolean isCopy = false;
	/**
	 * Row data; isEmpty, getValue, getRowValue, setRowValue and the activity results all work on
	 * this one instance, and getCustomizeItemList hands it out directly, so callers' changes land
	 * here.
	 */
	private List<CustomizeItem> list = new ArrayList<CustomizeItem>();
	private Map<String,String> jsCommonData = new LinkedHashMap<>();
	/**
	 * Becomes true once a child screen has returned rows; from then on getTableHeader takes header
	 * names from the first row's keys instead of querying field descriptions.
	 */
	private boolean submitedAndReturn = false;

	/**
	 * The child entity's field descriptions, loaded only in ADD or EDIT mode by initTemporarySave;
	 * both refresh methods iterate this list to translate field ids into field names.
	 */
	List<FieldDescriptModel> fieldDescripts;
	/**
	 * Only the descriptions that passed the filters in initTemporarySave, keyed by field name in
	 * query order; the setRowField and designate methods use it to look up a field's
	 * configuration.
	 */
	Map<String,FieldDescriptModel> fieldDescriptsMap;

	/**
	 * Configured defaults per field; whenever a row or dynamic rule leaves a flag null, getValue,
	 * contentValidRequired and generateFieldRuleJsonByFieldRule read this layer instead.
	 */
	private Map<String,TemporarySavaFieldRule> globalFieldRuleMap;
	/**
	 * Table-wide rules that the setRowField and designate methods change;
	 * dealSetValueTemporarySave copies them into each row, and onClick and sendJSCommonBroadCast
	 * send them to other screens.
	 */
	private Map<String,TemporarySavaFieldRule> globalFieldRuleMapDynamic;
	/**
	 * Entry i holds the rules for row i of list; setValue, clearValue and both activity results
	 * rebuild or clear it together with the rows to keep that alignment.
	 */
	private List<Map<String,TemporarySavaFieldRule>> fieldRuleList;
	
	/**
	 * entityId, titleField and reltypeid come from the model's view config in initView; typeid is
	 * the category id of the first entity type found and becomes the default TypeId for rows
	 * lacking a "rectype" value.
	 */
	private String entityId;
	private String titleField;
	private String reltypeid;
	private String typeid;
	
	/**
	 * initView reads the inherited model and fieldmode, so this call must come after super has
	 * received them.
	 */
	public FormFieldContentTable(Context context, FieldDescriptModel model, Mode fieldmode) {
		super(context, model, fieldmode);
		initView(context, model.getViewrules().getStyle());
	}

	@Override
	protected void initView(Context context, int style) {
		// Style 0 and any unknown style inflate the first layout with the content text INVISIBLE,
		// so it still takes space; style 1 inflates the second layout and removes the text with
		// GONE. Each branch binds only after inflating, since the bound views live in the inflated
		// layout.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (style == 0) {
			inflater.inflate(R.layout.layout_formfield_common_select_style1, this);
			ButterKnife.bind(this);
			tv_content.setVisibility(View.INVISIBLE);
		} else if (style == 1) {
			inflater.inflate(R.layout.layout_formfield_common_select_style2, this);
			ButterKnife.bind(this);
			tv_content.setVisibility(View.GONE);
		} else {
			inflater.inflate(R.layout.layout_formfield_common_select_style1, this);
			ButterKnife.bind(this);
			tv_content.setVisibility(View.INVISIBLE);
		}
		// The hint is the "please input" resource string followed by the label; because
		// setIsReadOnly runs next, a read-only field ends up with no hint at all.
		setLabel(model.getFieldlabel());
		setHint(getContext().getString(R.string.common_pleaseinput)+model.getFieldlabel());
		// Read-only only when isreadonly is exactly 1; empty values are allowed only when
		// isrequired is exactly 0.
		setIsReadOnly(model.getViewrules().getIsreadonly()==1);
		setFieldAllowEmpty(model.getValidrules().getIsrequired() == 0);
		setOnClickListener(this);
		// These three values must be set before initTemporarySave, which queries entity types with
		// entityId and reltypeid.
		entityId = model.getViewconfig().getEntityId();
		titleField = model.getViewconfig().getTitleField();
		reltypeid = model.getViewconfig().getTypeId();
		initTemporarySave();
		// When no entity type matches, typeid stays null and setValue falls back to entityId for
		// rows without "rectype".
		List<EntityTypeDALEx> types = EntityTypeDALEx.get().queryEntityTypeById(entityId,reltypeid);
		if(types.size() != 0){
			typeid = types.get(0).getCategoryid();
		}
		// The clear icon is hidden in every style and mode; clearing happens through clearValue.
		img_clear.setVisibility(View.GONE);
	}
	
	/**
	 * Runs its body only in ADD or EDIT mode and returns early when no entity type matches; in
	 * both of those cases fieldDescripts, fieldDescriptsMap and all rule collections stay null.
	 */
	private void initTemporarySave(){
		if(fieldmode==Mode.ADD || fieldmode==Mode.EDIT){
			List<EntityTypeDALEx> types = EntityTypeDALEx.get().queryEntityTypeById(entityId,reltypeid);
			if(types.size()== 0){
				return;
			}
			// Always queries with field type 0, the same value getTableHeader passes for ADD mode,
			// even when this field is in EDIT mode.
			fieldDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityId,types.get(0).getCategoryid(), 0);
			fieldDescriptsMap = new LinkedHashMap<>();
			globalFieldRuleMap = new HashMap<>();
			globalFieldRuleMapDynamic = new HashMap<>();
			fieldRuleList = new ArrayList<>();
			for(int i=0;i<fieldDescripts.size();i++){
				FieldDescriptModel fieldDescript = fieldDescripts.get(i);
				// Fields with xwstatus 0, visibility 0, or control type 20 or 998 are skipped, so
				// they get no description entry and no rules in any layer.
				if(fieldDescript.getXwstatus() == 0 || fieldDescript.getViewrules().getIsvisible() == 0 || fieldDescript.getControltype() == 20 || fieldDescript.getControltype() ==998 ){
                    continue;
                }
                // Keeps control types below 1001 plus the manager and name types, excluding type
                // 23; only kept fields enter fieldDescriptsMap and both rule maps.
                if (fieldDescript.getViewrules() != null && (fieldDescript.getControltype() < 1001 || fieldDescript.getControltype() == EntityFieldDALEx.Type_Field_Manager || fieldDescript.getControltype() == EntityFieldDALEx.Type_Field_Name) && fieldDescript.getControltype() != 23) {
					fieldDescriptsMap.put(fieldDescript.getFieldname(), fieldDescript);
					TemporarySavaFieldRule fieldRule = new TemporarySavaFieldRule();
					// Hidden is the inverse of visible: isvisible 1 gives hidden 0 and any other
					// value gives 1, though visibility 0 was already skipped above, so hidden 1
					// only arises for values other than 0 and 1.
					fieldRule.setHidden((fieldDescript.getViewrules().getIsvisible() == 1) ? 0 : 1);
					fieldRule.setIsReadOnly((fieldDescript.getViewrules().getIsreadonly() == 1) ? 1 : 0);
					fieldRule.setIsRequired((fieldDescript.getValidrules().getIsrequired() == 1) ? 1 : 0);
					globalFieldRuleMap.put(fieldDescript.getFieldname(), fieldRule);
					// The dynamic layer receives a freshly constructed rule instead of a copy of
					// the defaults, so until a script sets a flag, rows seeded from it fall back
					// to globalFieldRuleMap.
					globalFieldRuleMapDynamic.put(fieldDescript.getFieldname(), new TemporarySavaFieldRule());
				}
			}
		}
	}
	
	// 刷新全局字段规则（传入的规则以字段id为键，转换为以字段名为键）
	public void refreshGlobalFieldRule(Map<String,TemporarySavaFieldRule> globalFieldRuleMapDynamic) {
        // A null or empty argument is ignored. Otherwise both maps are cleared and refilled with
        // the same rule object from the argument under each field name, so the default and dynamic
        // layers share instances afterward. The loop walks the full fieldDescripts list, so it can
        // add fields that initTemporarySave filtered out, while fields whose id is absent from the
        // argument lose their rules.
        if(globalFieldRuleMapDynamic != null && globalFieldRuleMapDynamic.size() != 0){
        	this.globalFieldRuleMap.clear();
        	this.globalFieldRuleMapDynamic.clear();
       	 	for(int i=0;i<fieldDescripts.size();i++){
				FieldDescriptModel fieldDescript = fieldDescripts.get(i);
       	 		if(globalFieldRuleMapDynamic.get(fieldDescript.getFieldid()) != null) {
       	 			this.globalFieldRuleMap.put(fieldDescript.getFieldname(), globalFieldRuleMapDynamic.get(fieldDescript.getFieldid()));
       	 			this.globalFieldRuleMapDynamic.put(fieldDescript.getFieldname(), globalFieldRuleMapDynamic.get(fieldDescript.getFieldid()));
       	 		}
       	 	}
        	return;
        }
	}
	
	// 刷新行级字段规则（传入的规则以字段id为键，转换为以字段名为键）
	public void refreshFieldRuleMapList(List<Map<String,TemporarySavaFieldRule>> fieldRuleList) {
        // A null or empty argument is ignored; otherwise incoming map i becomes row map i. Entries
        // whose id matches no description in fieldDescripts are dropped, and the rule objects are
        // reused as they are, not copied.
        if(fieldRuleList != null && fieldRuleList.size() != 0){
        	this.fieldRuleList.clear();
        	for(Map<String,TemporarySavaFieldRule> fieldRuleMap : fieldRuleList){
        		Map<String,TemporarySavaFieldRule> fieldRuleMapNew = new HashMap<>();
        		for(int i=0;i<fieldDescripts.size();i++){
    				FieldDescriptModel fieldDescript = fieldDescripts.get(i);
    	       	 	if(fieldRuleMap.get(fieldDescript.getFieldid()) != null)
    	       	 		fieldRuleMapNew.put(fieldDescript.getFieldname(), fieldRuleMap.get(fieldDescript.getFieldid()));
    	       	}
        		this.fieldRuleList.add(fieldRuleMapNew);
        	}
        	return;
        }
	}

	@Override
	public void setLabel(String label) {
		super.setLabel(label);
		if (TextUtils.isEmpty(label))
			tv_label.setText("");
		else
			tv_label.setText(label);
	}
	
	@Override
	public void setIsReadOnly(boolean isReadOnly) {
		// Only the change to read-only has a visible effect (the hint is cleared and the label
		// recolored); passing false updates the flag but leaves the view as it is.
		this.isReadOnly = isReadOnly;
		if (isReadOnly) {
			tv_content.setHint("");
			changeLabelColor(tv_label);
		}
	}

	@Override
	public Object getValue() {
		// Each row becomes an object with TypeId, FieldData and ExtraData. FieldData stays empty
		// in INFO mode, or when the row has no rule map; for example, with three rows but only two
		// rule maps the third row is emitted as "FieldData":{}.
		JSONArray jsonarry = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
	        CustomizeItem customizeItem = list.get(i);
			try {
				JSONObject json = new JSONObject();
				json.put("TypeId", customizeItem.getTypeId());
				JSONObject datajson = new JSONObject();
				// The index check keeps rows and rule maps aligned by position; a row is never
				// matched against another row's rules.
				if (fieldmode != Mode.INFO && fieldRuleList != null && fieldRuleList.size() > i) {
					Map<String, TemporarySavaFieldRule> fieldRuleMap = fieldRuleList.get(i);
					if(customizeItem.getFieldData() != null && customizeItem.getFieldData().size() > 0){
						for(Map.Entry<String,Object> entry : customizeItem.getFieldData().entrySet()){
							TemporarySavaFieldRule fieldRule = fieldRuleMap.get(entry.getKey());
							TemporarySavaFieldRule fieldRule_global = globalFieldRuleMap.get(entry.getKey());
							// 行级规则未设置隐藏时使用全局规则，未隐藏的字段才拼接上
							if((fieldRule != null && (fieldRule.getIsHidden() != null ? !fieldRule.isHidden() : !fieldRule_global.isHidden()))){
								datajson.put(entry.getKey(), entry.getValue());
							}
						}
					}
		    	}
				json.put("FieldData", datajson);
				// When the row has no extra data this stays null, and org.json's put with a null
				// value removes the key, so such rows carry no ExtraData entry.
				JSONObject extendsJson = null;
				if (customizeItem.getExtraData() != null && customizeItem.getExtraData().size() > 0) {
					extendsJson = new JSONObject();
					for (Entry<String, String> entry : customizeItem.getExtraData().entrySet()) {
						extendsJson.put(entry.getKey(), entry.getValue());
					}
				}
				json.put("ExtraData", extendsJson);
				jsonarry.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonarry;
	}

	@Override
	public void setShowValue(String value) {
		// Sets the displayed text and recolors the label; the rows themselves are unaffected.
		super.setShowValue(value);
		changeLabelColor(tv_label);
		tv_content.setText(TextUtils.isEmpty(value) ? "" : value);
	}

	@Override
	public String getShowValue() {
		// Always returns an empty string; the table's content is reachable only through getValue,
		// getRowValue and getCustomizeItemList.
		return "";
	}

	@Override
	public void setValue(Object value) {
		// The rows are cleared first, so a null, empty or unparsable value leaves the table empty;
		// in that case fieldRuleList and the label color are left unchanged, because the rule
		// rebuild and refresh run only after a successful parse.
		list.clear();
		String values = (value == null) ? "" : value.toString();
		if (!TextUtils.isEmpty(values)) {
			try {
				// Elements that are not JSON objects are skipped; each object may be either the
				// saved shape with a nested FieldData or a bare field map, and
				// tranFormTemporaryValue unwraps the first.
				JSONArray jsonArray = new JSONArray(values);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					if (jsonObject != null) {
						jsonObject = tranFormTemporaryValue(jsonObject);
						DynamicEntityBean bean = new DynamicEntityBean(jsonObject);
						CustomizeItem item = new CustomizeItem();
						// TypeId comes from the row's "rectype" when present, else the category id
						// found in initView, else entityId.
						item.setTypeId(bean.getBeanMap().get("rectype") != null ? bean.getBeanMap().get("rectype").toString() : (TextUtils.isEmpty(typeid) ? entityId : typeid));
						item.setFieldData(bean.getBeanMap());
						list.add(item);
					}
				}
				// The rule rebuild has to follow the row loop, since it creates one rule map per
				// row now in the list.
				dealSetValueTemporarySave();
				refreshViewAfterValueChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 取出暂存格式中的FieldData
	private JSONObject tranFormTemporaryValue(JSONObject jsonObject){
		// getJSONObject throws instead of returning null when FieldData is missing or is not an
		// object; the catch then returns the element unchanged, which is how bare field maps pass
		// through, with a stack trace printed each time.
		try {
			if(jsonObject.getJSONObject("FieldData") != null){
				jsonObject = jsonObject.getJSONObject("FieldData");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	// 处理表单暂存
	private void dealSetValueTemporarySave(){
		// INFO mode keeps no row rules. Otherwise one map per row is built, holding a new rule per
		// field of the dynamic layer; for example 2 rows and 3 dynamic fields give 2 maps of 3
		// rules each.
		if(fieldmode == Mode.INFO) return;
		if(fieldRuleList == null ){
			fieldRuleList = new ArrayList<>();
		}
		fieldRuleList.clear();
		// Without a dynamic layer (no entity type found) fieldRuleList stays empty, so getValue
		// later emits empty FieldData for every row.
		if(globalFieldRuleMapDynamic == null) return;
		for(int i=0;i<list.size();i++){
			Map<String,TemporarySavaFieldRule> fieldRuleMap = new HashMap<>();
			for(String fieldName : globalFieldRuleMapDynamic.keySet()){
				TemporarySavaFieldRule fieldRule_global = globalFieldRuleMapDynamic.get(fieldName);
				TemporarySavaFieldRule fieldRule = new TemporarySavaFieldRule();
				// The flags are copied into a new rule object per row so that row edits do not
				// change the dynamic rule's flags; a null designated data source becomes an empty
				// string, and the designate lists go to the setters exactly as the getters return
				// them.
				fieldRule.setHidden(fieldRule_global.getIsHidden());
				fieldRule.setIsRequired(fieldRule_global.getIsRequired());
				fieldRule.setIsReadOnly(fieldRule_global.getIsReadOnly());
				fieldRule.setDesignateDataSource(fieldRule_global.getDesignateDataSource() != null ? fieldRule_global.getDesignateDataSource().toString() : "");
				fieldRule.setDesignateNodeList(fieldRule_global.getDesignateNodeList());
				fieldRule.setDesignateFilterNodesList(fieldRule_global.getDesignateFilterNodesList());
				fieldRule.setDesignateDataSelectList(fieldRule_global.getDesignateDataSelectList());
				fieldRule.setDesignateFilterDataSourceList(fieldRule_global.getDesignateFilterDataSourceList());
				fieldRuleMap.put(fieldName, fieldRule);
			}
			fieldRuleList.add(fieldRuleMap);
		}
	}

	@Override
	public void setHint(String hint) {
		// The base class keeps the hint, which contentValidate later returns as its error text,
		// and the content view shows it.
		super.setHint(hint);
		tv_content.setHint(hint);
	}

	@Override
	public void clearValue() {
		// Rows and row rules are cleared together so the index alignment holds; the default and
		// dynamic layers keep any script changes.
		tv_content.setText("");
		list.clear();
		if(fieldRuleList!=null)
		fieldRuleList.clear();
		refreshViewAfterValueChanged();
	}

	@Override
	public boolean isEmpty() {
		// Counts rows only, so a row whose fields are all blank still makes the table non-empty.
		return list.size() == 0;
	}

	@Override
	public String fieldValidate() {
        // The result, including an empty string when valid, is handed to showValidDetail for the
        // message under the field.
        String error = contentValidate();
		showValidDetail(tv_valid, error);
		return error;
	}

	@Override
	public IFormFieldLimit setFieldAllowEmpty(boolean isAllowEmpty) {
		super.setFieldAllowEmpty(isAllowEmpty);
		// isRequired is the inherited flag updated by the base call, and it controls the required
		// marker.
		view_require.setVisibility(isRequired ? VISIBLE : GONE);
		return this;
	}
	@Override
	public String contentValidate() {
		// Row-level required checks run first and win; only if they pass does the base
		// validRequired check run, and on failure the hint ("please input" plus label) becomes the
		// error.
		String error = "";
		error = contentValidRequired();
		if(!TextUtils.isEmpty(error)){
			return error;
		}
		if (!validRequired()) {
			error = hint;
		}
		return error;
	}
	
	private String contentValidRequired(){
		String error = "";
		// Only indexes present in both the rows and the rule maps are checked; with 3 rows and 2
		// rule maps, row 2 is never validated.
		int size = fieldRuleList == null ? 0 : Math.min(list.size(), fieldRuleList.size());
		for(int i=0;i<size;i++){
			Map<String,TemporarySavaFieldRule> fieldRuleMap = fieldRuleList.get(i);
			Map<String,Object> fieldData = list.get(i).getFieldData();
			for(String key: fieldRuleMap.keySet()){
				Object value = fieldData.get(key);
				TemporarySavaFieldRule fieldRule = fieldRuleMap.get(key);
				TemporarySavaFieldRule fieldRule_global = globalFieldRuleMap.get(key);
				// Checks every field in the row's rules, including fields missing from the row
				// data, which count as blank. Example: row rule isRequired null, default
				// isRequired 1, no "amount" value in the row gives the fixed message at once.
				if(fieldRule != null && (fieldRule.getIsRequired() != null ? fieldRule.isRequired() : fieldRule_global.isRequired())
						&& (value == null || TextUtils.isEmpty(value.toString()))){
					error = "请检查表单必填项";
					return error;
				}
			}
		}
		return error;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<CustomizeItem> getCustomizeItemList() {
		return list;
	}

	@Override
	public void onClick(View view) {
		requestFocus();
		QuaroraBasicActivity activity = (QuaroraBasicActivity) getContext();
		// The field's filter script goes to the script listener before any screen opens, and only
		// when both exist.
		String jsStr = model.getExpandJS() == null ? "" : model.getExpandJS().getFilterjs();
        if (jsValidListener != null && !TextUtils.isEmpty(jsStr)) {
            jsValidListener.onJSValidListener(jsStr);
        }
        // Row data is merged with the serialized forms from CoreCommonUtil.serializeMapWithJSON in
        // place before being packed into the intent; the result handlers run the reverse parse on
        // returned rows.
        for (CustomizeItem customizeItem : list) {
            customizeItem.getFieldData().putAll(CoreCommonUtil.serializeMapWithJSON(customizeItem.getFieldData()));
        }
        // Without a listener the child screen gets an empty JSON object as parent form info.
        String parentForminfo = new JSONObject().toString();
        if(parentFormInfoListener != null){
        	parentForminfo = parentFormInfoListener.onParentFormInfoListener();
        }
		// The add screen is the only one that gets the copy flag; both add and edit receive the
		// row rules and the dynamic rules.
		if (fieldmode == Mode.ADD) {
			Intent intent = new Intent(activity, CustomizeTableAddActivity.class);
			intent.putExtra(CustomizeTableAddActivity.TAG_ISCOPY, isCopy);
			intent.putExtra(CustomizeTableAddActivity.TAG_FIELD_ID, model.getFieldid());
			intent.putExtra(CustomizeTableAddActivity.TAG_ENTITY_ID, entityId);
			intent.putExtra(CustomizeTableAddActivity.TAG_RELTYPE_ID,reltypeid);
			intent.putExtra(CustomizeTableAddActivity.TAG_TITLEFIELD_ID, titleField);
			intent.putExtra(CustomizeTableAddActivity.TAG_DATA, new SerializableParams(list));
			intent.putExtra(CustomizeTableAddActivity.TAG_PARENTFORMINFO, parentForminfo);
			intent.putExtra(CustomizeTableAddActivity.TAG_TITLE, getLabel());
			intent.putExtra(CustomizeTableAddActivity.TAG_TEMPORARYFIELDRULES, new SerializableParams(fieldRuleList));
			intent.putExtra(CustomizeTableAddActivity.TAG_TEMPORARYFIELDRULES_GLOBAL,new SerializableParams(globalFieldRuleMapDynamic));
			// The result replaces all rows and rebuilds each row's rules from the returned item's
			// own rule map, so rule i follows row i even after rows were added, removed or
			// reordered on the child screen; then the label is refreshed and the expand script
			// runs.
			activity.startActivityForListener(intent, new OnActivityResultListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onResult(Intent data) {
					SerializableParams params = (SerializableParams) data.getSerializableExtra(CustomizeTableAddActivity.TAG_RESULT);
					List<CustomizeItem> customizeitems = (List<CustomizeItem>) params.get();

					//防止字段中是map键值对接受为string
					for(CustomizeItem customizeitem : customizeitems){
					   customizeitem.getFieldData().putAll(CoreCommonUtil.parseSerializedMapWithJson(customizeitem.getFieldData()));
					}

					// From now on getTableHeader builds headers from the first returned row's
					// keys.
					submitedAndReturn = true;
					list.clear();
					list.addAll(customizeitems);
					fieldRuleList.clear();
					for(int i=0 ;i<list.size();i++){
						fieldRuleList.add(list.get(i).getFieldRuleTemporary());
					}
					refreshViewAfterValueChanged();
					doExpandJs();
				}
			});
		} else if (fieldmode == Mode.EDIT) {
			// Same flow as ADD, minus the copy flag; the result handling is identical.
			Intent intent = new Intent(activity, CustomizeTableEditActivity.class);
			intent.putExtra(CustomizeTableEditActivity.TAG_FIELD_ID, model.getFieldid());
			intent.putExtra(CustomizeTableEditActivity.TAG_ENTITY_ID, entityId);
			intent.putExtra(CustomizeTableEditActivity.TAG_TITLEFIELD_ID, titleField);
			intent.putExtra(CustomizeTableEditActivity.TAG_RELTYPE_ID,reltypeid);
			intent.putExtra(CustomizeTableEditActivity.TAG_DATA, new SerializableParams(list));
			intent.putExtra(CustomizeTableEditActivity.TAG_PARENTFORMINFO, parentForminfo);
			intent.putExtra(CustomizeTableEditActivity.TAG_TEMPORARYFIELDRULES, new SerializableParams(fieldRuleList));
			intent.putExtra(CustomizeTableEditActivity.TAG_TEMPORARYFIELDRULES_GLOBAL,new SerializableParams(globalFieldRuleMapDynamic));
			intent.putExtra(CustomizeTableEditActivity.TAG_TITLE, getLabel());
			activity.startActivityForListener(intent, new OnActivityResultListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onResult(Intent data) {
					SerializableParams params = (SerializableParams) data.getSerializableExtra(CustomizeTableEditActivity.TAG_RESULT);
					List<CustomizeItem> customizeitems = (List<CustomizeItem>) params.get();
					//防止字段中是map键值对接受为string
					for(CustomizeItem customizeitem : customizeitems){
						customizeitem.getFieldData().putAll(CoreCommonUtil.parseSerializedMapWithJson(customizeitem.getFieldData()));
					}

					submitedAndReturn = true;
					list.clear();
					list.addAll(customizeitems);
					fieldRuleList.clear();
					for(int i=0 ;i<list.size();i++){
						fieldRuleList.add(list.get(i).getFieldRuleTemporary());
					}
					refreshViewAfterValueChanged();
					doExpandJs();
				}
			});
		} else {
			// INFO and any other mode open the read-only screen with rows only: no rules, no
			// parent info and no result callback.
			Intent intent = new Intent(activity, CustomizeTableInfoActivity.class);
			intent.putExtra(CustomizeTableInfoActivity.TAG_ENTITY_ID, entityId);
			intent.putExtra(CustomizeTableInfoActivity.TAG_TITLEFIELD_ID, titleField);
			intent.putExtra(CustomizeTableInfoActivity.TAG_DATA, new SerializableParams(list));
			intent.putExtra(CustomizeTableInfoActivity.TAG_TITLE, getLabel());
			activity.startActivity(intent);
		}
	}

	@Override
	public Object[] getTableHeader(int position) {
		ArrayList<String> header = new ArrayList<String>();
		List<CustomizeItem> list = getCustomizeItemList();
		if (list.size() == 0) {
			return header.toArray();
		}
		if (submitedAndReturn && list != null && list.size() - 1 >= 0){
			CustomizeItem item = list.get(0);
			for (String key : item.getFieldData().keySet()) {
				header.add(key);
			}
			return header.toArray();
		} else {
			int fieldType = 0;
			if (fieldmode == Mode.ADD) {
				fieldType = 0;
			} else if (fieldmode == Mode.EDIT) {
				fieldType = 1;
			} else if (fieldmode == Mode.INFO) {
				fieldType = 2;
			}
			List<FieldDescriptModel> models = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, list.get(0).getTypeId(),
					fieldType);
			for (FieldDescriptModel descriptModel : models) {
				if (descriptModel.getViewrules().getIsvisible() == 1) {
					header.add(descriptModel.getFieldname());
				}
			}
		}
		return header.toArray();
	}

	@Override
	public void setRowValue(int rowIndex,Object rowValue){
		List<CustomizeItem> list = getCustomizeItemList();
		if(list == null || list.size()-1 < rowIndex){
			return ;
		}
		CustomizeItem customizeItem = list.get(rowIndex);
		
		// rowValue goes through fastjson to a JSON string and back into a map; Double values are
		// turned into strings, so 12.0 is stored as "12.0".
		Map newdata = CoreCommonUtil.Json2Map(JSON.toJSONString(rowValue));
		for(Object key : newdata.keySet()){
			if(newdata.get(key) instanceof Double) {
				newdata.put(key, newdata.get(key).toString());
			}
		}
		// The whole field data of the row is replaced, so fields missing from rowValue are dropped
		// from that row.
		customizeItem.setFieldData(newdata);
		sendJSSetValueBroadCast();
	}
	
	
	/**
	 * @param rowIndex 行号，为 -1 或超出行数时返回所有行
	 * @return
	 */
	@Override
	public String getRowValue(int rowIndex) {
		// Returns "[]" when there are no rows, a one-element array for a valid index, and all rows
		// otherwise.
		String tableValue = "[]";
		List<Map<String,Object>> retdata = new ArrayList<>();
		List<CustomizeItem> list = getCustomizeItemList();
		if (list == null || list.size() <= 0) {
			return tableValue;
		}
		if (rowIndex != -1 && list.size() - 1 >= rowIndex) {
			CustomizeItem customizeItem = list.get(rowIndex);
			Map<String,Object> data = customizeItem.getFieldData();
			retdata.add(json2FastJson(data));
			tableValue = new Gson().toJson(retdata);
		} else {
			for (CustomizeItem customizeItem : list) {
				retdata.add(json2FastJson(customizeItem.getFieldData()));
			}
			tableValue = new Gson().toJson(retdata);
		}
		return tableValue;
	}
	
	
	/**
	 * org.json values are rebuilt as fastjson objects and arrays, which are plain Map and List
	 * types, so Gson writes them as nested JSON; for example a value JSONObject {"x":1} comes out
	 * as {"x":1}. Only top-level values are converted, into a new map, leaving the row untouched.
	 */
	private Map json2FastJson(Map<String, Object> data) {
		Map<String, Object> ret = new HashMap<>();
		for(Entry<String, Object> entry : data.entrySet()) {
			if(entry.getValue() instanceof JSONObject) {
				ret.put(entry.getKey(),JSON.parseObject(entry.getValue().toString()));
			} else if(entry.getValue() instanceof JSONArray) {
				ret.put(entry.getKey(), JSON.parseArray(entry.getValue().toString()));
			} else {
				ret.put(entry.getKey(), entry.getValue());
			}
		}
		return ret;
	}
	
	
	/**
	 * 设置 表单某个字段的可见性
	 * @param rowIndex
	 * @param fieldName
	 * @param isVisible
	 */
	public void setRowFieldVisibleByJs(int rowIndex,String fieldName,Boolean isVisible){
		// Unknown fields return without a broadcast. The change applies to the dynamic rule and to
		// this field's rule in every row.
		FieldDescriptModel fieldDescript = fieldDescriptsMap.get(fieldName);
		TemporarySavaFieldRule fieldRule = globalFieldRuleMapDynamic.get(fieldName);
		if(fieldDescript == null || fieldRule == null)
			return;
        int isvisible = 0;
		// The field is shown only when requested and its vocation visibility is non-zero; for
		// example isVisible true with vocation visibility 0 still gives hidden 1.
		if(fieldDescript.getViewrules().getIsVocationVisible() != 0 && isVisible) {
            isvisible = 1;
        }
        fieldRule.setHidden(isvisible == 1 ? 0 : 1);
		for(Map<String,TemporarySavaFieldRule> fieldRuleMap : fieldRuleList){
        	TemporarySavaFieldRule fieldRule_row = fieldRuleMap.get(fieldName);
        	if(fieldRule_row == null)
        		continue;
            fieldRule_row.setHidden(isvisible == 1 ? 0 : 1);
        }
		sendJSCommonBroadCast();
	}

	/**
	 * 设置 表单某个字段只读
	 * @param rowIndex
	 * @param fieldName
	 * @param isReadOnly
	 */
	public void setRowFieldReadOnly(int rowIndex,String fieldName,Boolean isReadOnly){
		// The read-only change applies only when the field's view rules allow script read-only
		// changes; it then updates the description, the dynamic rule and every row's rule. The
		// broadcast is sent either way for known fields.
		FieldDescriptModel fieldDescript = fieldDescriptsMap.get(fieldName);
		TemporarySavaFieldRule fieldRule = globalFieldRuleMapDynamic.get(fieldName);
		if(fieldDescript == null || fieldRule == null)
			return;
		if (fieldDescript.getViewrules().getIsReadOnlyByJsValid()) {
			fieldDescript.getViewrules().updateIsReadOnlyByJS(isReadOnly ? 1 : 0);
			fieldRule.setIsReadOnly(isReadOnly ? 1 : 0);
			for(Map<String,TemporarySavaFieldRule> fieldRuleMap : fieldRuleList){
				TemporarySavaFieldRule fieldRule_row = fieldRuleMap.get(fieldName);
				if(fieldRule_row == null)
					continue;
				fieldRule_row.setIsReadOnly(isReadOnly? 1 : 0);
        	}
		}
		sendJSCommonBroadCast();
	}

	/**
	 * 设置 表单某个字段必填（仅对配置为非必填的字段生效）
	 * @param rowIndex
	 * @param fieldName
	 * @param isRequited
	 */
	public void setRowFieldRequired (int rowIndex,String fieldName,Boolean isRequited) {
		FieldDescriptModel fieldDescript = fieldDescriptsMap.get(fieldName);
		TemporarySavaFieldRule fieldRule = globalFieldRuleMapDynamic.get(fieldName);
		if(fieldDescript == null || fieldRule == null)
			return;
		// A field configured as required keeps its required flag; only configured-optional fields
		// can be turned on or off here, and the broadcast is sent either way.
		if(fieldDescript.getValidrules().getIsrequired() == 0){
			fieldRule.setIsRequired((isRequited) ? 1 : 0);
			for(Map<String,TemporarySavaFieldRule> fieldRuleMap : fieldRuleList){
				TemporarySavaFieldRule fieldRule_row = fieldRuleMap.get(fieldName);
				if(fieldRule_row == null)
					continue;
				fieldRule_row.setIsRequired((isRequited) ? 1 : 0);
			}
		}
		sendJSCommonBroadCast();
	}

	
	/**
	 * 设置 表单某个字段指定数据源数据（handson下拉选择）
     * @param fieldName 字段名称
     * @param type 匹配方式（0 按名称，1 按id）
     * @param key 指定数据，逗号分隔
	 */
	public void designateRowFieldDataSource(String rowId,String fieldName, int type, String key) {
        // A null or empty key returns without broadcasting, while a missing description map or
        // field still broadcasts. Keys are split on commas without trimming, so "A, B" yields "
        // B", which matches no name.
        if (key == null || TextUtils.isEmpty(key.toString()))
            return;
        if (fieldDescriptsMap == null) {
            sendJSCommonBroadCast();
            return;
        }
        FieldDescriptModel fieldDescript = fieldDescriptsMap.get(fieldName);
        if (fieldDescript == null) {
            sendJSCommonBroadCast();
            return;
        }
        List<String> jskeys = Arrays.asList(key.split(","));
        TemporarySavaFieldRule fieldRule = globalFieldRuleMapDynamic.get(fieldName);
        if (fieldRule == null) return;
        switch (fieldDescript.getControltype()) {
        	// 下拉框（单选、多选）
            case 4:
            // Dictionary dropdowns look up their dictionary by the numeric source id; type 0
            // matches by value text, type 1 by id. Example: key "A,B" with entries (1,"A") and
            // (2,"C") at type 0 adds only (1,"A"). Matches are appended to earlier designations.
            case 3:
                String sourceId = fieldDescript.getViewconfig().getDatasource().getSourceId();
                List<EntityDataDicDALEx> dalExs = EntityDataDicDALEx.get().queryById(Integer.valueOf(sourceId));
                if (type == 0) {
                    for (EntityDataDicDALEx dalEx : dalExs) {
                        if (jskeys.contains(dalEx.getDataval()))
                            designateDataSelectGlobal(fieldRule, fieldName, String.valueOf(dalEx.getDataid()), dalEx.getDataval());
                    }
                } else if (type == 1) {
                    for (EntityDataDicDALEx dalEx : dalExs) {
                        if (jskeys.contains("" + dalEx.getDataid()))
                            designateDataSelectGlobal(fieldRule, fieldName, String.valueOf(dalEx.getDataid()), dalEx.getDataval());
                    }
                }
                break;
            case 18:
            	// For this control type the raw key string itself is stored as the designated data
            	// source on the dynamic rule and every row.
            	fieldRule.setDesignateDataSource(key);
        		for(Map<String,TemporarySavaFieldRule> fieldRuleMap : fieldRuleList){
    				TemporarySavaFieldRule fieldRule_row = fieldRuleMap.get(fieldName);
    				if(fieldRule_row == null)
    					continue;
    				fieldRule_row.setDesignateDataSource(key);
    			}
                break;
            // Contacts are matched by account name (type 0) or user id (type 1) and stored as user
            // id with user name; control types other than 3, 4, 18 and 25 change nothing but still
            // broadcast.
            case 25:
                if (type == 0) {
                    List<ContactDALExNew> contacts = ContactDALExNew.get().queryByAccountName(key.toString());
                    if (contacts != null && contacts.size() > 0) {
                        for (ContactDALExNew contact : contacts) {
                            if (jskeys.contains(contact.getAccountname() + ""))
                                designateDataSelectGlobal(fieldRule, fieldName, contact.getUserid() + "", contact.getUsername());
                        }
                    }
                } else if (type == 1) {
                    List<ContactDALExNew> contacts = ContactDALExNew.get().queryByUserIds(key.toString());
                    if (contacts != null && contacts.size() > 0) {
                        for (ContactDALExNew contact : contacts) {
                            if (jskeys.contains(contact.getUserid() + ""))
                                designateDataSelectGlobal(fieldRule, fieldName, contact.getUserid() + "", contact.getUsername());
                        }
                    }
                }
                break;
        }
		sendJSCommonBroadCast();
	}
	
	public void designateRowFieldNode(String rowId,String fieldName, String key,Boolean isLinkage){
		// Only the dynamic layer is checked; each call appends a new node with the linkage flag,
		// and every row rule gets its own node instance.
		if (key == null || TextUtils.isEmpty(key.toString()))
			return;
		TemporarySavaFieldRule fieldRule = globalFieldRuleMapDynamic.get(fieldName);
		if(fieldRule == null)
			return;
		fieldRule.addDesignateNode(new NodeRangeFieldRule(key,isLinkage));
		for(Map<String,TemporarySavaFieldRule> fieldRuleMap : fieldRuleList){
			TemporarySavaFieldRule fieldRule_row = fieldRuleMap.get(fieldName);
			if(fieldRule_row == null)
				continue;
			fieldRule_row.addDesignateNode(new NodeRangeFieldRule(key,isLinkage));
		}
		sendJSCommonBroadCast();
	}
	
	/**
	 * 设置 表单某个字段指定过滤数据源数据（handson下拉选择）
     * @param fieldName 字段名称
     * @param type 匹配方式（0 按名称，1 按id）
     * @param key 指定数据，逗号分隔
	 */
	public void designateRowFieldFilterDataSource (String rowId,String fieldName,int type, String key) {
        // Same matching rules as designateRowFieldDataSource, but dropdown and contact matches go
        // to the filter select list instead of the designated select list.
        if (key == null || TextUtils.isEmpty(key.toString()))
            return;
        if (fieldDescriptsMap == null) {
            sendJSCommonBroadCast();
            return;
        }
        FieldDescriptModel fieldDescript = fieldDescriptsMap.get(fieldName);
        if (fieldDescript == null) {
            sendJSCommonBroadCast();
            return;
        }
        List<String> jskeys = Arrays.asList(key.split(","));
        TemporarySavaFieldRule fieldRule = globalFieldRuleMapDynamic.get(fieldName);
        if (fieldRule == null) return;
        switch (fieldDescript.getControltype()) {
        	// 下拉框（单选、多选）
            case 4:
            case 3:
                String sourceId = fieldDescript.getViewconfig().getDatasource().getSourceId();
                List<EntityDataDicDALEx> dalExs = EntityDataDicDALEx.get().queryById(Integer.valueOf(sourceId));
                if (type == 0) {
                    for (EntityDataDicDALEx dalEx : dalExs) {
                        if (jskeys.contains(dalEx.getDataval()))
                            designateFilterDataSourceGlobal(fieldRule, fieldName,String.valueOf(dalEx.getDataid()), dalEx.getDataval());
                    }
                }else if (type == 1) {
                    for (EntityDataDicDALEx dalEx : dalExs) {
                        if (jskeys.contains(dalEx.getDataid() + ""))
                            designateFilterDataSourceGlobal(fieldRule, fieldName,String.valueOf(dalEx.getDataid()), dalEx.getDataval());
                    }
                }
                break;
            case 18:
            	fieldRule.setDesignateDataSource(key);
        		for(Map<String,TemporarySavaFieldRule> fieldRuleMap : fieldRuleList){
    				TemporarySavaFieldRule fieldRule_row = fieldRuleMap.get(fieldName);
    				if(fieldRule_row == null)
    					continue;
    				fieldRule_row.setDesignateDataSource(key);
    			}
                break;
            case 25:
                if (type == 0) {
                    List<ContactDALExNew> contacts = ContactDALExNew.get().queryByAccountName(key.toString());
                    if (contacts != null && contacts.size() > 0) {
                        for (ContactDALExNew contact : contacts) {
                            if (jskeys.contains(contact.getAccountname() + ""))
                                designateFilterDataSourceGlobal(fieldRule, fieldName, contact.getUserid() + "", contact.getUsername());
                        }
                    }
                } else if (type == 1) {
                    List<ContactDALExNew> contacts = ContactDALExNew.get().queryByUserIds(key.toString());
                    if (contacts != null && contacts.size() > 0) {
                        for (ContactDALExNew contact : contacts) {
                            if (jskeys.contains(contact.getUserid() + ""))
                                designateFilterDataSourceGlobal(fieldRule, fieldName, contact.getUserid() + "", contact.getUsername());
                        }
                    }
                }
                break;
        }
        sendJSCommonBroadCast();
    }
	
    /**
     * One DicModel instance is added to the dynamic rule and every row's rule, so they all share
     * it.
     */
    private void designateFilterDataSourceGlobal(TemporarySavaFieldRule fieldRule, String fieldName, String key, String value) {
    	DicModel dic = new DicModel(key, value);
		fieldRule.addDesignateFilterDataSelectItem(dic);
		for(Map<String,TemporarySavaFieldRule> fieldRuleMap : fieldRuleList){
			TemporarySavaFieldRule fieldRule_row = fieldRuleMap.get(fieldName);
			if(fieldRule_row == null)
				continue;
			fieldRule_row.addDesignateFilterDataSelectItem(dic);
		}
	}

	/**
	 * Same sharing as designateFilterDataSourceGlobal, but for the designated select list.
	 */
	private void designateDataSelectGlobal(TemporarySavaFieldRule fieldRule, String fieldName, String key, String value) {
		DicModel dic = new DicModel(key, value);
		fieldRule.addDesignateDataSelectItem(dic);
		for(Map<String,TemporarySavaFieldRule> fieldRuleMap : fieldRuleList){
			TemporarySavaFieldRule fieldRule_row = fieldRuleMap.get(fieldName);
			if(fieldRule_row == null)
				continue;
			fieldRule_row.addDesignateDataSelectItem(dic);
		}
	}

	/**
	 * 设置 级联过滤节点
     * @param fieldName 字段名称
     * @param key 节点
	 */
	public void designateRowFieldFilterNodes(String rowId,String fieldName, String key) {
        // Each call appends a new filter node without a linkage flag; every row rule gets its own
        // instance.
        if (key == null || TextUtils.isEmpty(key.toString()))
            return;

        TemporarySavaFieldRule fieldRule = globalFieldRuleMapDynamic.get(fieldName);
        if(fieldRule == null)
        	return;
        fieldRule.addDesignateFilterNode(new NodeRangeFieldRule(key));
		for(Map<String,TemporarySavaFieldRule> fieldRuleMap : fieldRuleList){
			TemporarySavaFieldRule fieldRule_row = fieldRuleMap.get(fieldName);
			if(fieldRule_row == null)
				continue;
			fieldRule_row.addDesignateFilterNode(new NodeRangeFieldRule(key));
		}
        sendJSCommonBroadCast();
	}
	
	/**
	 * 清除所有字段的过滤条件
	 */
	@Override
	public void clearFilter() {
		// clearFilter runs on every rule in all three layers; after the refresh methods have made
		// layers share rule objects, a shared rule is cleared more than once.
		if(globalFieldRuleMap.size() > 0){
			for(TemporarySavaFieldRule fieldRule : globalFieldRuleMap.values()){
				fieldRule.clearFilter();
			}
		}
		if(globalFieldRuleMapDynamic.size() > 0){
			for(TemporarySavaFieldRule fieldRule : globalFieldRuleMapDynamic.values()){
				fieldRule.clearFilter();
			}
		}
		// In INFO mode the list is created empty here so the loop below has something to iterate.
		if(fieldRuleList == null ){
			fieldRuleList = new ArrayList<>();
		}
		for(Map<String,TemporarySavaFieldRule> fieldRuleMap : fieldRuleList){
			for(TemporarySavaFieldRule fieldRule : fieldRuleMap.values()){
				fieldRule.clearFilter();
			}
		}
		// The broadcast is skipped when there are neither dynamic rules nor row rules.
		if(globalFieldRuleMapDynamic.size() > 0 || fieldRuleList.size() > 0){
			sendJSCommonBroadCast();
		}
	}

	private void sendJSSetValueBroadCast(){
		// Does nothing on the main thread; the broadcast is sent only from other threads.
		if(CoreCommonUtil.isMainThread()) return;
		for (CustomizeItem customizeItem : list) {
            // Rows are serialized into their JSON string forms for the intent and then parsed back
            // after sending, so the in-memory rows end in parsed form; the two steps must stay
            // paired around the send.
            customizeItem.getFieldData().putAll(CoreCommonUtil.serializeMapWithJSON(customizeItem.getFieldData()));
        }
		Log.d("mytest","FormFieldContentTable sendJSSetValueBroadCast 发送广播 -- > ");
		// 发送广播更新
    	Intent intent = new Intent(BroadcastConstants.REFRESH_JSCOMMONUPDATE);
		intent.putExtra("data", new SerializableParams(list));
        getContext().sendBroadcast(intent);
		for (CustomizeItem customizeItem : list) {
			customizeItem.getFieldData().putAll(CoreCommonUtil.parseSerializedMapWithJson(customizeItem.getFieldData()));
		}
	}
	
	private void sendJSCommonBroadCast() {
		// Same thread rule as sendJSSetValueBroadCast, so rule changes made on the main thread are
		// stored but never broadcast.
		if(CoreCommonUtil.isMainThread()) return;

		// 发送广播更新
    	Intent intent = new Intent(BroadcastConstants.REFRESH_JSCOMMONUPDATE);
    	intent.putExtra("temporaryfieldrules", new SerializableParams(fieldRuleList));
    	intent.putExtra("temporaryfieldrules_global",new SerializableParams(globalFieldRuleMapDynamic));
        getContext().sendBroadcast(intent);
	}

	// 获取表格内的字段状态
	public JSONArray getSheetFieldRuleStatus(){
		// Returns null with no rows; otherwise one object per row rule map, so the count follows
		// fieldRuleList, not the rows. Keys are field ids in fieldDescriptsMap order, and fields
		// without a rule in that row are left out.
		if(list.size() > 0){
			JSONArray jsonArray = new JSONArray();
			for(Map<String,TemporarySavaFieldRule> fieldRuleMap : fieldRuleList){
				JSONObject json = new JSONObject();
				for(FieldDescriptModel fieldDescript : fieldDescriptsMap.values()){
					String fieldId = fieldDescript.getFieldid();
					String fieldName = fieldDescript.getFieldname();
					TemporarySavaFieldRule fieldRule = fieldRuleMap.get(fieldName);
					if(fieldRule == null) continue;
					JSONObject fieldJSON = generateFieldRuleJsonByFieldRule(fieldRule,fieldName);
					try {
						json.put(fieldId,fieldJSON);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				jsonArray.put(json);
			}
			return jsonArray;
		}else{
			return null;
		}
	};
	
	// 获取表格的字段状态
	public JSONObject getSheetFieldGlobalRuleStatus(){
		// Same shape as one entry of getSheetFieldRuleStatus, built from the dynamic layer and
		// keyed by field id.
		JSONObject json = new JSONObject();
		for(FieldDescriptModel fieldDescript : fieldDescriptsMap.values()){
			String fieldId = fieldDescript.getFieldid();
			String fieldName = fieldDescript.getFieldname();
			TemporarySavaFieldRule fieldRule = globalFieldRuleMapDynamic.get(fieldName);
			if(fieldRule == null) continue;
			JSONObject fieldJSON = generateFieldRuleJsonByFieldRule(fieldRule,fieldName);
			try {
				json.put(fieldId,fieldJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	};
	
	private JSONObject generateFieldRuleJsonByFieldRule(TemporarySavaFieldRule fieldRule,String fieldName){
		// Each property takes the given rule's value when non-null and the default layer's
		// otherwise; for example a row isHidden null with default 0 gives "isHidden":0.
		TemporarySavaFieldRule fieldRuleGlobal = globalFieldRuleMap.get(fieldName);
		JSONObject fieldJSON = new JSONObject();
		try {
			fieldJSON.put("isHidden", fieldRule.getIsHidden() != null ? fieldRule.getIsHidden() : fieldRuleGlobal.getIsHidden());
			fieldJSON.put("isReadOnly", fieldRule.getIsReadOnly() != null ? fieldRule.getIsReadOnly() : fieldRuleGlobal.getIsReadOnly());
			fieldJSON.put("isRequired", fieldRule.getIsRequired() != null ? fieldRule.getIsRequired() : fieldRuleGlobal.getIsRequired());
			fieldJSON.put("designateDataSource", fieldRule.getDesignateDataSource() != null ? fieldRule.getDesignateDataSource() : fieldRuleGlobal.getDesignateDataSource());
			fieldJSON.put("designateDataSelect", fieldRule.getDesignateDataSelectJSONArray() != null ? fieldRule.getDesignateDataSelectJSONArray() : fieldRuleGlobal.getDesignateDataSelectJSONArray());
			fieldJSON.put("designateFilterDataSource", fieldRule.getDesignateFilterDataSelectJSONArray() != null ? fieldRule.getDesignateFilterDataSelectJSONArray() : fieldRuleGlobal.getDesignateFilterDataSelectJSONArray());
			fieldJSON.put("designateNode", fieldRule.getDesignateNodeJSONArray() != null ? fieldRule.getDesignateNodeJSONArray() : fieldRuleGlobal.getDesignateNodeJSONArray());
			fieldJSON.put("designateFilterNodes", fieldRule.getDesignateFilterNodeJSONArray() != null ? fieldRule.getDesignateFilterNodeJSONArray() : fieldRuleGlobal.getDesignateFilterNodeJSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fieldJSON;
	}
	

	public boolean isCopy() {
		return isCopy;
	}

	/**
	 * Only onClick in ADD mode reads this flag.
	 */
	public void setCopy(boolean isCopy) {
		this.isCopy = isCopy;
	}
	
	/**
	 * When set, onClick asks it for the parent form info string passed to the add and edit
	 * screens.
	 */
	protected OnGetParentFormInfoListener parentFormInfoListener;
	public void setParentFormInfoListener(OnGetParentFormInfoListener parentFormInfoListener) {
		this.parentFormInfoListener = parentFormInfoListener;
	}
	
	private void refreshViewAfterValueChanged(){
		// Revalidates only when an error is already visible, so a change can clear or update a
		// shown error without flagging a field the user has not been told about.
		changeLabelColor(tv_label);
		if(tv_valid.getVisibility() == View.VISIBLE){
			this.fieldValidate();
		}
	}

	/**
	 * Supplies the parent form's info as a JSON string for the child screens.
	 */
	public interface OnGetParentFormInfoListener {
		String onParentFormInfoListener();
	}
}
