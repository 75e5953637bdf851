/*
 * Stores entity field definitions in a SQLite table through the ORM base class and turns active
 * rows into FieldDescriptModel objects for form screens. Most queries keep only rows with
 * recstatus = 1 and order them by recorder. An OnQueryListener attaches each row's
 * EntityRulesDALEx while the cursor is read, so rules exist before the row is converted.
 * Conversion copies the columns and the view, validation and relate rule maps into protocol
 * models, and FORM_INFO then forces fields read-only and not required. getFieldConfigMap parses
 * the fieldConfig JSON column into a cached map, and getFieldlabelMultiLanguage parses the label
 * translations.
 */
package net.quarora.crm.data.dalex.basedata;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.data.model.multilanguage.MultiLanguageModel;
import net.quarora.crm.widget.expandfield.protocol.ExpandJSModel;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.RelateRuleModel;
import net.quarora.crm.widget.expandfield.protocol.ValidRuleModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.expandfield.protocol.ViewRuleModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实体字段表
 * 
 */
public class EntityFieldDALEx extends SqliteBaseDALEx {
	private static final long serialVersionUID = 1L;

	/**
	 * Not a database column; the query listeners below fill it per row, and it stays null when
	 * EntityRulesDALEx finds no rules, which makes most converters skip or reject the field.
	 */
	private EntityRulesDALEx rules;

	/**
	 * Primary key of the table; rule lookups and vocation rule lookups are keyed by this value.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String fieldid;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String entityid;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String fieldname;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String fieldlabel;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String displayname;

	/**
	 * Control type code; the value 24 makes the converters copy the caller's typeid into the view
	 * config.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int controltype;
	
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int fieldtype;

	/**
	 * Raw JSON text of the field configuration as stored in the table; getFieldconfig and
	 * setFieldconfig read and write this string, not the map below.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String fieldConfig;
	/**
	 * Parsed form of fieldConfig, created lazily by getFieldConfigMap and kept between calls; it
	 * is not a column, and its name differs from the column field only by letter case.
	 */
	private Map<String, Object> fieldconfig;

	/**
	 * Sort key; every list query orders by it, so list positions follow recorder order.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recorder;
	
	/**
	 * Row status; the entity and field id queries only match rows where it equals 1, except
	 * queryEntityFieldModelByFieldId, which has no status filter.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recstatus;
	
	/**
	 * Paired with filterjs to build the ExpandJSModel of each converted field.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String expandjs;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String filterjs;
	
	/**
	 * JSON text of the label translations, parsed on demand by getFieldlabelMultiLanguage; it has
	 * a setter but no getter.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String fieldlabellang_android;
	
	public static final String FIELDLABEL_LANG = "fieldlabel_lang";

	/*
	 * 控件扩展属性
	 */
	public static final String XWENTITYID = "entityid";
	public static final String FieldId = "fieldid";
	public static final String FieldConfig = "fieldconfig";
	public static final String XWFIELDNAME = "fieldname";
	public static final String DISPLAYNAME = "displayname";
	public static final String RECRELATEID = "recrelateid";
	public static final String RECORDER = "recorder";
	public static final String FIELDID = "fieldid";
	/**
	 * 新增
	 */
	public static final int FORM_ADD = 0;
	/**
	 * 编辑
	 */
	public static final int FORM_EDIT = 1;
	/**
	 * 查看
	 */
	public static final int FORM_INFO = 2;

	/*控件工程默认的ID*/
	public static final String FIELDID_COPYUSER = "1a865b19-5a2d-4ead-8eec-9525cb4033f6";
	public static final String FIELDID_VIEWUSER = "11d2c991-3ca2-48c0-a3ec-d136e2c61ccc";
	public static final String FIELDID_DAILY_REPORTDATE = "78d6a250-9ed7-4836-89ce-b1fa0fc04d91";

	// 默认属性
	public static final int Type_Field_RecordId = 1001;
	public static final int Type_Field_Creator = 1002;
	public static final int Type_Field_Updator = 1003;
	public static final int Type_Field_CreatTime = 1004;
	public static final int Type_Field_UpdateTime = 1005;
	public static final int Type_Field_Manager = 1006;
	public static final int Type_Field_Approval = 1007;
	public static final int Type_Field_RecordStatus = 1008;// 记录状态
	public static final int Type_Field_RecordType = 1009;
	public static final int Type_Field_OnliveTime = 1011;// 生效时间
	public static final int Type_Field_Name = 1012;
	public static final int Type_Field_CombineField = 998;// 组合字段
	public static final int Type_Field_CustName = 999;

	/**
	 * Returns the instance managed by SqliteDao, whose TABLE_NAME and find methods the queries
	 * below run on.
	 */
	public static EntityFieldDALEx get() {
		return SqliteDao.getDao(EntityFieldDALEx.class, true);
	}

	/**
	 * 根据实体id和显示名称获得相应的字段
	 */
	public EntityFieldDALEx queryModeByEntityId(String entityid, String displayname) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ")
		  .append(TABLE_NAME)
		  .append(" where entityid = ? and displayname = ? and recstatus = 1 ");
		return findOne(sb.toString(), new String[] { String.valueOf(entityid), String.valueOf(displayname) });
	}
	
	/**
	 * Same lookup as queryModeByEntityId but keyed by field id within the entity; rules are not
	 * attached, so getRules on the result is null.
	 */
	public EntityFieldDALEx queryByEntityId(String entityid, String fieldid) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ")
		  .append(TABLE_NAME)
		  .append(" where entityid = ? and fieldid = ? and recstatus = 1 ");
		return findOne(sb.toString(), new String[] { String.valueOf(entityid), String.valueOf(fieldid) });
	}

	/**
	 * 根据实体字段ID获得相应的Model对象
	 */
	public FieldDescriptModel queryModelById(String fieldid, final String typeid, final int xwopeatortype) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ")
		  .append(TABLE_NAME)
		  .append(" where fieldid = ? and recstatus = 1 ");
		// onResult runs for the matched row while the cursor is read, so the rules are set before
		// findOne returns; onException is empty, so query errors are not logged here.
		EntityFieldDALEx dal = findOne(sb.toString(), new String[] { String.valueOf(fieldid) }, new OnQueryListener() {
			
			@Override
			public void onException(Exception e) {
				
			}
			
			@Override
			public <T extends SqliteBaseDALEx> void onResult(Cursor cursor, T queryObj) {
				EntityFieldDALEx model = (EntityFieldDALEx) queryObj;
				model.setRules(EntityRulesDALEx.get().queryFieldRulesByID(model.getFieldid(), typeid, xwopeatortype));
			}
		});
		FieldDescriptModel entity = null;
		if (dal != null && dal.getRules() != null) {
			EntityRulesDALEx rule = dal.getRules();
			entity = new FieldDescriptModel();
			entity.setFieldlabel(dal.getDisplayname());
			entity.setMultiLanguageModel(dal.getFieldlabelMultiLanguage());
			entity.setFieldname(dal.getFieldname());
			entity.setControltype(dal.getControltype());
			entity.setXwfieldtype(dal.getFieldtype());
			entity.setXwstatus(dal.getRecstatus());
			entity.setExpandJS(new ExpandJSModel(dal.getExpandjs(), dal.getFilterjs()));
			entity.setViewconfig(new ViewConfigModel(dal.getFieldConfigMap()));
			// The operator type comes from the stored rule, not from the xwopeatortype argument,
			// which only picks the rules and drives the FORM_INFO override.
			entity.setOpeatortype(rule.getOperatetype());
			ViewRuleModel viewrule = new ViewRuleModel(rule.getMapViewrules());
			// 校验规则
			ValidRuleModel validation = new ValidRuleModel(rule.getMapValidrules());
			RelateRuleModel relate = new RelateRuleModel(rule.getMapRelatedrules());
			// Applied after the models are built from the rule maps, so in view mode it overrides
			// whatever the stored rules said, for example a required field becomes optional.
			if (xwopeatortype == FORM_INFO) {
				viewrule.setIsreadonly(1);
				validation.setIsrequired(0);
			}
			entity.setViewrules(viewrule);
			entity.setValidrules(validation);
			entity.setRelatedrules(relate);
		}
		return entity;
	}

	/**
	 * 根据实体字段Id查询字段,没有规则
	 */
	public FieldDescriptModel queryModelByIdWithoutRule(String fieldid, int xwopeatortype) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ")
		  .append(TABLE_NAME)
		  .append(" where fieldid = ? and recstatus = 1 ");
		EntityFieldDALEx dal = findOne(sb.toString(), new String[] { String.valueOf(fieldid) });
		FieldDescriptModel entity = null;
		if (dal != null) {
			entity = new FieldDescriptModel();
			entity.setFieldlabel(dal.getDisplayname());
			entity.setMultiLanguageModel(dal.getFieldlabelMultiLanguage());
			entity.setFieldname(dal.getFieldname());
			entity.setControltype(dal.getControltype());
			entity.setXwfieldtype(dal.getFieldtype());
			entity.setXwstatus(dal.getRecstatus());
			entity.setExpandJS(new ExpandJSModel(dal.getExpandjs(),dal.getFilterjs()));

			entity.setViewconfig(new ViewConfigModel(dal.getFieldConfigMap()));

			// With no rule row, the caller's form mode is stored as the operator type.
			entity.setOpeatortype(xwopeatortype);
			// 校验规则
			ValidRuleModel validation = new ValidRuleModel();
			ViewRuleModel viewrule = new ViewRuleModel();
			viewrule.setStyle(0);
			viewrule.setIsvisible(1);
			viewrule.setIsreadonly(0);
			// 只读规则
			if (xwopeatortype == FORM_INFO) {
				viewrule.setIsreadonly(1);
				validation.setIsrequired(0);
			}
			entity.setViewrules(viewrule);
			entity.setValidrules(validation);
		}
		return entity;
	}

	/**
	 * 根据实体字段Id查询字段,没有规则
	 */
	public FieldDescriptModel queryModelByIdWithoutRule(String fieldid, String typeid, int xwopeatortype) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ")
		  .append(TABLE_NAME)
		  .append(" where fieldid = ? and recstatus = 1 ");
		EntityFieldDALEx dall = findOne(sb.toString(), new String[] { String.valueOf(fieldid) });
		FieldDescriptModel entity = null;
		if (dall != null) {
			entity = new FieldDescriptModel();
			entity.setFieldlabel(dall.getDisplayname());
			entity.setMultiLanguageModel(dall.getFieldlabelMultiLanguage());
			entity.setFieldname(dall.getFieldname());
			entity.setControltype(dall.getControltype());
			entity.setXwfieldtype(dall.getFieldtype());
			entity.setXwstatus(dall.getRecstatus());
			entity.setExpandJS(new ExpandJSModel(dall.getExpandjs(),dall.getFilterjs()));

			entity.setViewconfig(new ViewConfigModel(dall.getFieldConfigMap()));

			entity.setOpeatortype(xwopeatortype);
			// 校验规则
			ValidRuleModel validation = new ValidRuleModel();
			ViewRuleModel viewrule = new ViewRuleModel();
			viewrule.setStyle(0);
			viewrule.setIsvisible(1);
			viewrule.setIsreadonly(0);
			// 只读规则
			if (xwopeatortype == FORM_INFO) {
				viewrule.setIsreadonly(1);
				validation.setIsrequired(0);
			}
			// 控件类型24需要设置typeid
			if (entity.getControltype() == 24) {
				entity.getViewconfig().setTypeId(typeid);
			}

			entity.setViewrules(viewrule);
			entity.setValidrules(validation);
		}
		return entity;
	}

	/**
	 * 根据实体Id查询字段，并将指定字段名的字段设为只读
	 * 
	 * @param entityid 实体id
	 * @param readonlyFieldName 需只读的字段名
	 */
	public List<FieldDescriptModel> queryEntityFieldModelById(String entityid, String typeid, int xwopeatortype, String readonlyFieldName) {
		List<FieldDescriptModel> entitys = queryEntityFieldModelById(entityid, typeid, xwopeatortype);
		if (!TextUtils.isEmpty(readonlyFieldName)) {
			for (FieldDescriptModel field : entitys) {
				// This is a substring test, not a list match: with readonlyFieldName
				// "custname,phone", a field named "name" also becomes read-only.
				if (readonlyFieldName.contains(field.getFieldname())){
					field.getViewrules().setIsreadonly(1);
				}
			}
		}
		return entitys;
	}
	
	/**
	 * Keys the converted fields by field name in list order; if two fields share a name, the later
	 * model replaces the value but the key keeps its first position.
	 */
	public Map<String, FieldDescriptModel> queryEntityFieldModelMapById(String entityid, String typeid, int xwopeatortype) {
		List<FieldDescriptModel> listfield = queryEntityFieldModelById(entityid, typeid, xwopeatortype);
		Map<String, FieldDescriptModel> stringFieldDescriptModelMap = new LinkedHashMap<String, FieldDescriptModel>();
		for (FieldDescriptModel field : listfield) {
			stringFieldDescriptModelMap.put(field.getFieldname(), field);
		}
		return stringFieldDescriptModelMap;
	}

	/**
	 * 根据实体Id查询字段
	 * 
	 * @param entityid 实体id
	 */
	@SuppressWarnings("unchecked")
	public List<FieldDescriptModel> queryEntityFieldModelById(String entityid, final String typeid, final int xwopeatortype) {
		// The listener attaches rules to every row before the loop below runs; a query exception
		// is only printed.
		List<EntityFieldDALEx> fields = (List<EntityFieldDALEx>) findList("select * from " + TABLE_NAME + " where entityid = ? and recstatus = 1 order by recorder", new String[] { entityid },
				new OnQueryListener() {

					@Override
					public <T extends SqliteBaseDALEx> void onResult(Cursor cursor, T queryObj) {
						EntityFieldDALEx model = (EntityFieldDALEx) queryObj;
						model.setRules(EntityRulesDALEx.get().queryFieldRulesByID(model.getFieldid(), typeid, xwopeatortype));
					}

					@Override
					public void onException(Exception e) {
						e.printStackTrace();
					}
				});
		
		// Vocation view rules for this form mode and entity, keyed by field id; a null or empty
		// map means no field is hidden or restricted by them.
		Map<String, EntityVocationRulesDALEx.ViewRulesVocationModel> vocationViewRules = EntityVocationRulesDALEx.get().getViewVocationRules(xwopeatortype, entityid);
		
		List<FieldDescriptModel> list = new ArrayList<FieldDescriptModel>();
		for (int i = 0; i < fields.size(); i++) {
			EntityFieldDALEx field = fields.get(i);
			// Fields without rule rows are left out of the form entirely.
			if (field.getRules() == null) {
				continue;
			}
			EntityVocationRulesDALEx.ViewRulesVocationModel vocationViewRule = null;
			if (vocationViewRules != null && vocationViewRules.size() > 0) {
				vocationViewRule = vocationViewRules.get(field.getFieldid());
				// A vocation rule with recstatus 0 hides the field, so it gets no model at all.
				if (vocationViewRule != null && vocationViewRule.getRecstatus() == 0) {
					continue;
				}
			}
			FieldDescriptModel entity = new FieldDescriptModel();
			entity.setFieldid(field.getFieldid());
			entity.setEntityid(entityid);
			entity.setFieldlabel(field.getDisplayname());
			entity.setMultiLanguageModel(field.getFieldlabelMultiLanguage());
			entity.setFieldname(field.getFieldname());
			entity.setControltype(field.getControltype());
			entity.setXwfieldtype(field.getFieldtype());
			entity.setXwstatus(field.getRecstatus());

			entity.setViewconfig(new ViewConfigModel(field.getFieldConfigMap()));
			entity.setExpandJS(new ExpandJSModel(field.getExpandjs(), field.getFilterjs()));
			// 操作类型
			if (field.getRules() != null) {
				entity.setOpeatortype(field.getRules().getOperatetype());
				// 视图规则
				ViewRuleModel viewrule = new ViewRuleModel(field.getRules().getMapViewrules());
				// 校验规则
				ValidRuleModel validation = new ValidRuleModel(field.getRules().getMapValidrules());
				RelateRuleModel relate = new RelateRuleModel(field.getRules().getMapRelatedrules());
				// Vocation rules can only narrow access: visibility is copied only when the field
				// rule says visible, and read-only only when the field rule says editable; e.g.
				// rule isreadonly 0 and vocation 1 gives 1, while rule isreadonly 1 stays 1.
				if (vocationViewRule != null) {
					if (viewrule.getIsvisible() == 1) {
						viewrule.setIsVocationVisible(vocationViewRule.getIsVisible());
					}
					if (viewrule.getIsreadonly() == 0) {
						viewrule.setIsreadonly(vocationViewRule.getIsReadOnly());
					}
				}
				// 只读规则
				if (xwopeatortype == FORM_INFO) {
					viewrule.setIsreadonly(1);
					validation.setIsrequired(0);
				}

				entity.setViewrules(viewrule);
				entity.setValidrules(validation);
				entity.setRelatedrules(relate);
				// 如果是范围选择，所需要设置的typeid
				if (entity.getControltype() == 24) {
					entity.getViewconfig().setTypeId(typeid);
				}

				// Position is the index in the queried list, not in the result, so skipped fields
				// leave gaps: if row 1 of rows 0 to 2 is skipped, the positions are 0 and 2.
				entity.setPosition(i);
				list.add(entity);
			}

		}
		return list;
	}
	
	@SuppressWarnings("unchecked")
	public List<FieldDescriptModel> queryEntityFieldModelByFieldId(String fieldid, final String typeid, final int xwopeatortype) {
		List<EntityFieldDALEx> fields = (List<EntityFieldDALEx>) findList("select * from " + TABLE_NAME + " where fieldid = ? order by recorder", new String[] { fieldid },
				new OnQueryListener() {

					@Override
					public <T extends SqliteBaseDALEx> void onResult(Cursor cursor, T queryObj) {
						EntityFieldDALEx model = (EntityFieldDALEx) queryObj;
						model.setRules(EntityRulesDALEx.get().queryFieldRulesByID(model.getFieldid(), typeid, xwopeatortype));
					}

					@Override
					public void onException(Exception e) {
						e.printStackTrace();
					}
				});
		List<FieldDescriptModel> list = new ArrayList<FieldDescriptModel>();
		for (int i = 0; i < fields.size(); i++) {
			EntityFieldDALEx field = fields.get(i);
			if (field.getRules() == null) {
				continue;
			}
			FieldDescriptModel entity = new FieldDescriptModel();
			entity.setFieldlabel(field.getDisplayname());
			entity.setMultiLanguageModel(field.getFieldlabelMultiLanguage());
			entity.setFieldname(field.getFieldname());
			entity.setControltype(field.getControltype());
			entity.setXwfieldtype(field.getFieldtype());
			entity.setXwstatus(field.getRecstatus());
			entity.setExpandJS(new ExpandJSModel(field.getExpandjs(), field.getFilterjs()));
			entity.setViewconfig(new ViewConfigModel(field.getFieldConfigMap()));
			// 操作类型
			if (field.getRules() != null) {
				entity.setOpeatortype(field.getRules().getOperatetype());
				// 视图规则
				ViewRuleModel viewrule = new ViewRuleModel(field.getRules().getMapViewrules());
				// 校验规则
				ValidRuleModel validation = new ValidRuleModel(field.getRules().getMapValidrules());
				RelateRuleModel relate = new RelateRuleModel(field.getRules().getMapRelatedrules());
				// 只读规则
				if (xwopeatortype == FORM_INFO) {
					viewrule.setIsreadonly(1);
					validation.setIsrequired(0);
				}
				entity.setViewrules(viewrule);
				entity.setValidrules(validation);
				entity.setRelatedrules(relate);

				entity.setPosition(i);
				list.add(entity);
			}

		}
		return list;

	}

	@SuppressWarnings("unchecked")
	public List<EntityFieldDALEx> queryEntityFields(String fieldnames, String entityid) {
		// The entity id must be the first bound value because its placeholder comes first in the
		// SQL, before the name placeholders.
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(entityid));
		StringBuilder placeholders = new StringBuilder();
		// One "?" per parsed name keeps the placeholder count equal to the names added to args;
		// with an empty list the IN clause has no placeholders and only entityid is bound.
		for (String name : splitFieldNames(fieldnames)) {
			if (placeholders.length() > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			args.add(name);
		}
		StringBuilder sb = new StringBuilder();
		sb.append(" select * from ")
		  .append(TABLE_NAME)
		  .append(" where entityid = ? and fieldname in (")
		  .append(placeholders)
		  .append(") order by recorder");
		return (List<EntityFieldDALEx>) findList(sb.toString(), args.toArray(new String[args.size()]),
				new OnQueryListener() {

					@Override
					public <T extends SqliteBaseDALEx> void onResult(Cursor cursor, T queryObj) {
					}

					@Override
					public void onException(Exception e) {
						e.printStackTrace();
					}
				});
	}

	/**
	 * Splits on commas, trims, removes surrounding single quotes and turns doubled quotes into
	 * one; "'a', b ,'it''s'" gives a, b and it's, and blank parts are dropped, so " , " gives an
	 * empty list.
	 */
	private static List<String> splitFieldNames(String fieldnames) {
		List<String> names = new ArrayList<String>();
		if (TextUtils.isEmpty(fieldnames)) {
			return names;
		}
		for (String part : fieldnames.split(",")) {
			String name = part.trim();
			// The length check keeps a lone quote from being treated as both the opening and the
			// closing quote.
			if (name.length() >= 2 && name.startsWith("'") && name.endsWith("'")) {
				name = name.substring(1, name.length() - 1).replace("''", "'");
			}
			if (name.length() > 0) {
				names.add(name);
			}
		}
		return names;
	}
	
	/**
	 * Copies only the listed keys from the JSON into the cached map; other keys are ignored. The
	 * map is reused, so each call overwrites the keys present now, and keys from an earlier parse
	 * stay if the JSON no longer has them.
	 */
	public Map<String, Object> getFieldConfigMap() {
		if (fieldconfig == null) {
			fieldconfig = new LinkedHashMap<String, Object>();
		}
		// A null or empty config returns the cached map unchanged, which is empty unless an
		// earlier call filled it.
		if (TextUtils.isEmpty(getFieldconfig())) {
			return fieldconfig;
		}
		try {
			JSONObject json = new JSONObject(getFieldconfig());

			// opt returns null only for absent keys; an explicit JSON null comes back as
			// JSONObject.NULL and is therefore stored in the map.
			Object maxLength = json.opt("maxLength");
			Object defaultValue = json.opt("defaultValue");
			Object decimalsLength = json.opt("decimalsLength");

			Object tipColor = json.opt("tipColor");
			Object tipContent = json.opt("tipContent");

			Object format = json.opt("format");

			Object headShape = json.opt("headShape");
			Object foldable = json.opt("foldable");
			Object pictureType = json.opt("pictureType");

			Object multiple = json.opt("multiple");
			Object dataRange = json.opt("dataRange");

			Object regExp = json.opt("regExp");

			Object limit = json.opt("limit");

			Object searchRepeat = json.opt("searchRepeat");

			Object dataSource = json.opt("dataSource");

			// 多端
			Object multidataSource = json.opt("multidataSource");
			Object switchinfo = json.opt("switchinfo");
			// 多端结束

			Object entityId = json.opt("entityId");
			Object titleField = json.opt("titleField");
			Object typeId = json.opt("typeId");

			Object separator = json.opt("separator");
			
			Object scanner = json.opt("scanner");
			
			Object originEntity = json.opt("originEntity");
			Object originFieldname = json.opt("originFieldname");
			
			Object controlField = json.opt("controlField");
			
			Object allowadd = json.opt("allowadd");

			Object choicemode = json.opt("choicemode");

            Object isCodeing = json.opt("isCodeing");

            // Each key is stored only when present in the JSON, so readers must allow for missing
            // keys rather than defaults.
            if (isCodeing!=null){
                fieldconfig.put("isCodeing", isCodeing);
            }
			if (choicemode != null) {
				fieldconfig.put("choicemode", choicemode);
			}
			
			if (maxLength != null) {
				fieldconfig.put("maxLength", maxLength);
			}
			if (defaultValue != null) {
				fieldconfig.put("defaultValue", defaultValue);
			}
			if (decimalsLength != null) {
				fieldconfig.put("decimalsLength", decimalsLength);
			}

			if (tipColor != null) {
				fieldconfig.put("tipColor", tipColor);
			}
			if (tipContent != null) {
				fieldconfig.put("tipContent", tipContent);
			}
			if (format != null) {
				fieldconfig.put("format", format);
			}
			if (headShape != null) {
				fieldconfig.put("headShape", headShape);
			}
			if (foldable != null) {
				fieldconfig.put("foldable", foldable);
			}
			if (multiple != null) {
				fieldconfig.put("multiple", multiple);
			}
			if (dataRange != null) {
				fieldconfig.put("dataRange", dataRange);
			}
			if (pictureType != null) {
				fieldconfig.put("pictureType", pictureType);
			}
			if (regExp != null) {
				fieldconfig.put("regExp", regExp);
			}
			if (limit != null) {
				fieldconfig.put("limit", limit);
			}
			if (dataSource != null) {
				fieldconfig.put("dataSource", dataSource);
			}
			if (multidataSource != null) {
				fieldconfig.put("multidataSource", multidataSource);
			}
			if (switchinfo != null) {
				fieldconfig.put("switchinfo", switchinfo);
			}
			if (searchRepeat != null) {
				fieldconfig.put("searchRepeat", searchRepeat);
			}
			if (entityId != null) {
				fieldconfig.put("entityId", entityId);
			}
			if (titleField != null) {
				fieldconfig.put("titleField", titleField);
			}
			if (typeId != null) {
				fieldconfig.put("typeId", typeId);
			}
			if (separator != null) {
				fieldconfig.put("separator", separator);
			}
			if (scanner != null) {
				fieldconfig.put("scanner", scanner);
			}
			if (originEntity != null) {
				fieldconfig.put("originEntity", originEntity);
			}
			if (originFieldname != null) {
				fieldconfig.put("originFieldname", originFieldname);
			}
			if (controlField != null) {
				fieldconfig.put("controlField", controlField);
			}
			if (allowadd != null) {
				fieldconfig.put("allowadd", allowadd);
			}
		} catch (JSONException e) {
			// On malformed JSON the exception is printed and the map is returned with whatever it
			// held before the parse.
			e.printStackTrace();
		}

		return fieldconfig;
	}

	public EntityRulesDALEx getRules() {
		return rules;
	}

	public void setRules(EntityRulesDALEx rules) {
		this.rules = rules;
	}

	public String getFieldid() {
		return fieldid;
	}

	public void setFieldid(String fieldid) {
		this.fieldid = fieldid;
	}

	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	public String getFieldname() {
		return fieldname;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	public String getFieldlabel() {
		return fieldlabel;
	}

	public void setFieldlabel(String fieldlabel) {
		this.fieldlabel = fieldlabel;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public int getControltype() {
		return controltype;
	}

	public void setControltype(int controltype) {
		this.controltype = controltype;
	}

	public int getFieldtype() {
		return fieldtype;
	}

	public void setFieldtype(int fieldtype) {
		this.fieldtype = fieldtype;
	}

	public String getFieldconfig() {
		return fieldConfig;
	}

	/**
	 * Changes only the raw string; the cached map is not cleared, so the next getFieldConfigMap
	 * call merges the new keys into the old ones.
	 */
	public void setFieldconfig(String fieldconfig) {
		this.fieldConfig = fieldconfig;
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

	public void setExpandjs(String expandjs) {
		this.expandjs = expandjs;
	}

	public String getExpandjs() {
		return expandjs;
	}

	public String getFilterjs() {
		return filterjs;
	}

	public void setFilterjs(String filterjs) {
		this.filterjs = filterjs;
	}

    public void setFieldlabellang_android(String fieldlabellang_android) {
        this.fieldlabellang_android = fieldlabellang_android;
    }

    /**
     * Parses the translation JSON into a new MultiLanguageModel on each call; returns null when
     * the text is empty or is not a valid JSON object.
     */
    public MultiLanguageModel getFieldlabelMultiLanguage() {
        if (!TextUtils.isEmpty(fieldlabellang_android)) {
        	try {
				JSONObject json = new JSONObject(fieldlabellang_android);
				return new MultiLanguageModel(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return null;
    }
}
