/*
 * Converts a list of report filter definitions, held as maps with numbers stored as Double, into
 * field descriptors for the expandable field widget. Each item gets its label and key, a visible
 * rule and a not-required rule. Its ctrltype then chooses a control type and view config: text
 * input, data source or custom dropdown, department picker, date picker or series setting. A
 * department picker can read another item's combo settings by index to choose its type. Results
 * are appended to an instance list that is never cleared, so repeated calls on one instance return
 * the same growing list.
 */
package net.quarora.crm.data.model.reportfilter;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ValidRuleModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.expandfield.protocol.ViewRuleModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportFieldDesModel extends FieldDescriptModel {

	private static final int Report_Filter_Text = 1;
	private static final int Report_Filter_Datasource = 2;
	private static final int Report_Filter_Department = 3;
	private static final int Report_Filter_Time = 4;
	private static final int Report_Filter_Series = 5;

	private List<FieldDescriptModel> fieldDescripts = new ArrayList<>();

	/**
	 * Each item needs a Double ctrltype and a non-null multichoosedata holding a Boolean
	 * ismultiselect and a Double relatectrlindex; otherwise a cast or null error stops the loop.
	 */
	public List<FieldDescriptModel> trans2DesModel(ArrayList items) {
		for (int i = 0; i < items.size(); i++) {
			LinkedHashMap item = (LinkedHashMap) items.get(i);

			String datasoucedefineid = "";
			String instid = "";
			String dataSourceDefaultValue = "";
			String dataSourceDefaultValue_Name = "";
			ArrayList datalist = new ArrayList();

			ReportFieldDesModel fieldDescript = new ReportFieldDesModel();
			// The double is truncated to int, so 2.0 gives 2, the data source case.
			int ctrltype = (int)((double)((Double) item.get("ctrltype")));// 控件类型
			String labeltext = (String) item.get("labeltext");// 报表扩展字段名称
			String parametername = (String) item.get("parametername");// 报表扩展字段key
			LinkedHashMap multiChooseData = (LinkedHashMap) item.get("multichoosedata");// 多选设置
			boolean ismultiselect = (boolean) multiChooseData.get("ismultiselect");// 是否多选
			// relatectrlindex is 1-based: 0 gives -1, meaning no related item, and 3 points at
			// items.get(2).
			int relateindex = (int) ((double) ((Double) multiChooseData.get("relatectrlindex"))) - 1;// 多选是否需要根据其他控件选项值来判断
			LinkedHashMap comboData = (LinkedHashMap) item.get("combodata");// 下拉设置
			// 初始化参数
			if (ctrltype == Report_Filter_Datasource && (null != comboData && comboData.size() != 0)) {
				LinkedHashMap dataSource = (LinkedHashMap) comboData.get("datasource");// 下拉数据源
				datalist = (ArrayList) comboData.get("datalist");
				dataSourceDefaultValue = (String) comboData.get("defaultvalue");// 单选默认值
				dataSourceDefaultValue_Name = (String) comboData.get("defaultvalue_name");
				// combodata must hold a datasource map here, or this throws.
				instid = (String) dataSource.get("instid");// 控件实例id
				datasoucedefineid = (String) dataSource.get("datasourcedefineid");// 控件实例定义id
			}

			// 给报表面板标准属性赋值
			fieldDescript.setFieldlabel(labeltext);// 报表自定义字段名称
			fieldDescript.setFieldname(parametername);// 报表自定义字段名key
			fieldDescript.setXwstatus(1); // xwstatus
			ViewRuleModel viewRules = new ViewRuleModel();// isvisiable
			viewRules.setIsvisible(1);
			viewRules.setStyle(0);
			fieldDescript.setViewrules(viewRules);
			ValidRuleModel validRules = new ValidRuleModel();// isrequired
			validRules.setIsrequired(0);
			fieldDescript.setValidrules(validRules);

			ViewConfigModel viewConfig = new ViewConfigModel();
			//////////////////////////////////////////////////////////////////////////////////////////
			switch (ctrltype) {
			case Report_Filter_Text:// 输入控件
				fieldDescript.setControltype(1);// controlType
				break;
			case Report_Filter_Datasource:// 下拉框
				// instid is null only when the datasource map has no instid; in that case the
				// dropdown is built from datalist instead.
				if (instid != null) {
					// 控件实例id
					fieldDescript.setControltype(18);
					if (ismultiselect) {
						viewConfig.setMultiple(1);
					} else {
						viewConfig.setMultiple(0);
						// The single default is stored as JSON with name and id, e.g.
						// {"name":"North","id":"7"}.
						JSONObject object = new JSONObject();
						try {
							object.put("name", dataSourceDefaultValue_Name);
							object.put("id", dataSourceDefaultValue);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						viewConfig
								.setDefaultValue(object.toString());
					}
					JSONObject object = new JSONObject();
					try {
						object.put("sourceId", datasoucedefineid);
						object.put("InstId", instid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(object.toString())) {
						viewConfig.setDatasource(object.toString());
					}

				} else {
					// 报表自定义下拉框
					if (ismultiselect) {
						fieldDescript.setControltype(4);
					} else {
						fieldDescript.setControltype(3);
						try {
							viewConfig.setDefaultValue(dataSourceDefaultValue);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					String datasourcestr = "";
					// Pairs are flattened as value,key with a trailing comma: [{dvalue A, dkey 1},
					// {dvalue B, dkey 2}] gives "A,1,B,2,".
					for (int j = 0; j < datalist.size(); j++) {
						LinkedHashMap datasource = (LinkedHashMap) datalist.get(j);
						String newdatastr = (String) datasource.get("dvalue") + ","
								+ (String) datasource.get("dkey") + ",";
						datasourcestr = datasourcestr + newdatastr;
					}
					JSONObject object = new JSONObject();
					try {
						// sourceKey "reportfilter" goes with sourceId carrying the flattened pairs
						// built above.
						object.put("sourceKey", "reportfilter");
						object.put("sourceId", datasourcestr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(object.toString())) {
						viewConfig.setDatasource(object.toString());
					}
				}
				break;
			case Report_Filter_Department:// 部门选择器
				// Department items need defaultvalues and a Double choosetype in multichoosedata,
				// or this throws.
				ArrayList defaultValues = (ArrayList) multiChooseData.get("defaultvalues");
				double choosetype = (Double) multiChooseData.get("choosetype");
				JSONArray defaultArray = new JSONArray();
				// Each default becomes {"id":...,"name":...} in a JSON array that is stored as the
				// default value string.
				for (int j = 0; j < defaultValues.size(); j++) {
					LinkedHashMap defaultItem = (LinkedHashMap) defaultValues.get(j);
					String defaultId = (String) defaultItem.get("id");
					String defaultName = (String) defaultItem.get("name");
					JSONObject object = new JSONObject();
					try {
						object.put("id", defaultId);
						object.put("name", defaultName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					defaultArray.put(object);
				}
				viewConfig.setDefaultValue(defaultArray.toString());
				if (ismultiselect) {
					viewConfig.setMultiple(1);
				} else {
					viewConfig.setMultiple(0);
				}
				// choosetype 1 gives type 17 and 2 gives 25; other values set no control type
				// here.
				if (choosetype == 1.0) {
					fieldDescript.setControltype(17);
				} else if (choosetype == 2.0) {
					fieldDescript.setControltype(25);
				}
				// A related item overrides the type and multiple flag set above, but only when its
				// combodata is non-empty and parsing succeeds.
				if (relateindex >= 0) {
					// 关联控件的下拉设置决定选择器类型及是否多选
					LinkedHashMap relateComboData = (LinkedHashMap) ((LinkedHashMap) items.get(relateindex)).get("combodata");
					JSONObject tipObject = new JSONObject();
					try {
						tipObject.put("relatectrlindex", relateindex);
						viewConfig.setTipContent(tipObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (relateComboData != null && relateComboData.size() != 0) {
						ArrayList relateDatalist = (ArrayList) relateComboData.get("datalist");
						String relateDefaultValue = (String) relateComboData.get("defaultvalue");
						try {
							// defaultvalue is a 1-based position in the related datalist: "2"
							// picks datalist.get(1). A non-numeric or null value is caught and
							// keeps the earlier settings; an out-of-range one is not caught.
							LinkedHashMap relateItem = (LinkedHashMap) relateDatalist.get(Integer.parseInt(relateDefaultValue) - 1);
							String relateKey = (String) relateItem.get("dkey");
							// multiselect must be the text "true" to allow multiple selection.
							if ("true".equals((String) relateItem.get("multiselect"))) {
								viewConfig.setMultiple(1);
							} else {
								viewConfig.setMultiple(0);
							}
							// dkey "1" gives type 17; any other key gives 25.
							if ("1".equals(relateKey)) {
								fieldDescript.setControltype(17);
							} else {
								fieldDescript.setControltype(25);
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case Report_Filter_Time:// 日期选择器
				String dateDefaultVal = (String) item.get("datedefaultvalue");
				fieldDescript.setControltype(8);
				// Date pickers always use the yyyy-MM-dd format; datedefaultvalue is passed
				// through unchanged.
				viewConfig.setFormat("yyyy-MM-dd");
				viewConfig.setDefaultValue(dateDefaultVal);
				break;
			case Report_Filter_Series:
				LinkedHashMap seriesSetting = (LinkedHashMap) item.get("seriessetting");
				// A missing seriessetting or defaultvalues leaves no default value, but the
				// control type is still set.
				if(seriesSetting != null) {
					ArrayList seriesDefaults = (ArrayList) seriesSetting.get("defaultvalues");
					if(seriesDefaults != null) {
						viewConfig.setDefaultValue(trans2JsonStr(seriesDefaults));
					}
				}
				fieldDescript.setControltype(998);
				break;
			default:
				// Unknown ctrltype values fall back to a text input, like Report_Filter_Text.
				fieldDescript.setControltype(1);
				break;
			}

			fieldDescript.setViewconfig(viewConfig);
			fieldDescripts.add(fieldDescript);
		}
		return fieldDescripts;
	}

	/**
	 * Serializes series settings to a JSON array string, copying a fixed set of keys for each
	 * item. Empty or missing text fields become "@": seriename "" gives "@", while "Sales" stays
	 * "Sales". index, seriefrom, serieto and seriestatus are copied as they are. Each text field
	 * must be a String or absent, or the cast throws.
	 */
	private String trans2JsonStr(ArrayList seriesList) {
		JSONArray array = new JSONArray();
		for(int i = 0;i < seriesList.size();i++) {
			JSONObject object = new JSONObject();
			LinkedHashMap seriesItemModel = (LinkedHashMap) seriesList.get(i);
			try {
				object.put("index",seriesItemModel.get("index"));
				object.put("seriename",TextUtils.isEmpty((String)seriesItemModel.get("seriename"))?"@":seriesItemModel.get("seriename"));
				object.put("seriecolor",TextUtils.isEmpty((String)seriesItemModel.get("seriecolor"))?"@":seriesItemModel.get("seriecolor"));
				object.put("shadowcolor",TextUtils.isEmpty((String)seriesItemModel.get("shadowcolor"))?"@":seriesItemModel.get("shadowcolor"));
				object.put("seriecolor2",TextUtils.isEmpty((String)seriesItemModel.get("seriecolor2"))?"@":seriesItemModel.get("seriecolor2"));
				object.put("seriefrom",seriesItemModel.get("seriefrom"));
				object.put("serieto",seriesItemModel.get("serieto"));
				object.put("seriestatus",seriesItemModel.get("seriestatus"));
				object.put("yfieldname",TextUtils.isEmpty((String)seriesItemModel.get("yfieldname"))?"@":seriesItemModel.get("yfieldname"));
				object.put("sizefieldname",TextUtils.isEmpty((String)seriesItemModel.get("sizefieldname"))?"@":seriesItemModel.get("sizefieldname"));
				object.put("xfieldname",TextUtils.isEmpty((String)seriesItemModel.get("xfieldname"))?"@":seriesItemModel.get("xfieldname"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(object);
		}
		return array.toString();
	}
}
