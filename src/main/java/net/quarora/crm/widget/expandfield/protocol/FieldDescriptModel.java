/*
 * Describes one form field: its identity, label, control and operator types, its current value,
 * and the rule and config objects that say how it is shown, validated, related and filled. Most
 * members are plain accessors. The label getter is the exception: it prefers a translated label
 * for the app's last chosen language over the stored one.
 */
package net.quarora.crm.widget.expandfield.protocol;

import android.text.TextUtils;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.model.multilanguage.MultiLanguageModel;
import net.quarora.crm.data.model.multilanguage.MultiLanguageType;

public class FieldDescriptModel {

	/**
	 * These are field type codes, with the meaning given in each comment; the mobile-side
	 * extension type is 1001, apart from 0, 1 and 2.
	 */
	public static final int FieldType_Default = 1; //网络字段
	public static final int FieldType_Expand = 2;  //扩展字段
	public static final int FieldType_System = 0;  //系统字段
	public static final int FieldType_SystemControl = 1001;//手机端扩展字段

	/**
	 * entityid is public, so it can be written directly as well as through setEntityid.
	 */
	public String entityid; //业务实体ID
	private String fieldlabel; //字段别名
	private int controltype; //控件类型
	private int opeatortype;//操作符类型
	/**
	 * Each rule and config object starts as null and stays null until its setter is called, so
	 * callers must check for null before using what the getters return.
	 */
	private ViewRuleModel viewrules;//视图规则
	private ValidRuleModel validrules;//校验规则
	private RelateRuleModel relatedrules;//关联规则
	private DataSourceModel datasource; //数据源API
	private ViewConfigModel viewconfig;//视图配置
	private String fieldid;
	private String fieldname;
	private int xwfieldtype; //字段类型
	private int xwstatus; //字段状态
	private String relEntityid;
	private String value;   //字段值
	private String valueId;// 字段值ID
	private String fileId;
	private int position;
	/**
	 * These are optional translations of the label; when this is null, getFieldlabel returns
	 * fieldlabel unchanged.
	 */
	private MultiLanguageModel multiLanguageModel;
    private ExpandJSModel expandJS;
	
	public String getRelEntityid() {
		return relEntityid;
	}

	public void setRelEntityid(String relEntityid) {
		this.relEntityid = relEntityid;
	}
	
	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getValueId() {
		return valueId;
	}

	public void setValueId(String valueId) {
		this.valueId = valueId;
	}
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	public String getFieldid() {
		return fieldid;
	}

	public void setFieldid(String fieldid) {
		this.fieldid = fieldid;
	}

	public int getXwstatus() {
		return xwstatus;
	}

	public void setXwstatus(int xwstatus) {
		this.xwstatus = xwstatus;
	}

	public String getFieldname() {
		return fieldname;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	/**
	 * Looks up the translation for CrmAppContext's last language type and returns it only when it
	 * is non-empty. Otherwise, and also when no translation model is set, it falls back to
	 * fieldlabel. For example, with fieldlabel "Name" and an empty translation for the current
	 * language, the result is "Name".
	 */
	public String getFieldlabel() {
		if (multiLanguageModel != null) {
			MultiLanguageType type = CrmAppContext.getInstance().getLastLanguageType();
			if (!TextUtils.isEmpty(multiLanguageModel.getValueByLanguageType(type))) {
				return multiLanguageModel.getValueByLanguageType(type);
			}
		}
		return fieldlabel;
	}

	public void setFieldlabel(String fieldlabel) {
		this.fieldlabel = fieldlabel;
	}

    /**
     * Setting this changes what getFieldlabel returns without touching fieldlabel, so passing null
     * brings back the plain label.
     */
    public void setMultiLanguageModel(MultiLanguageModel multiLanguageModel) {
        this.multiLanguageModel = multiLanguageModel;
    }
	public int getControltype() {
		return controltype;
	}

	public void setControltype(int controltype) {
		this.controltype = controltype;
	}

	public int getOpeatortype() {
		return opeatortype;
	}

	public void setOpeatortype(int opeatortype) {
		this.opeatortype = opeatortype;
	}

	public ViewRuleModel getViewrules() {
		return viewrules;
	}

	public void setViewrules(ViewRuleModel viewrules) {
		this.viewrules = viewrules;
	}

	public ValidRuleModel getValidrules() {
		return validrules;
	}

	public void setValidrules(ValidRuleModel validrules) {
		this.validrules = validrules;
	}

	public RelateRuleModel getRelatedrules() {
		return relatedrules;
	}

	public void setRelatedrules(RelateRuleModel relatedrules) {
		this.relatedrules = relatedrules;
	}

	public DataSourceModel getDatasource() {
		return datasource;
	}

	public void setDatasource(DataSourceModel datasource) {
		this.datasource = datasource;
	}

	public int getXwfieldtype() {
		return xwfieldtype;
	}

	public void setXwfieldtype(int xwfieldtype) {
		this.xwfieldtype = xwfieldtype;
	}

	public ViewConfigModel getViewconfig() {
		return viewconfig;
	}

	public void setViewconfig(ViewConfigModel viewconfig) {
		this.viewconfig = viewconfig;
	}

	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

    public ExpandJSModel getExpandJS() {
        return expandJS;
    }

    public void setExpandJS(ExpandJSModel expandJS) {
        this.expandJS = expandJS;
    }
}
