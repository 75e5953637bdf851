/*
 * Maps each row of the entity table and serves the lookups built on it: by id, by raw name, all
 * enabled entities, a name search limited to some model types, and the dynamic entities tied to a
 * parent entity. Display names and button captions come from JSON columns holding per-language
 * text, which is parsed on each call into a MultiLanguageModel. getEntityname falls back to the
 * plain entityname column when that text gives nothing for the current language. The static
 * strings name columns, and the int constants give the values that the recstatus, modeltype and
 * input method columns hold.
 */
package net.quarora.crm.data.dalex.basedata;

import android.text.TextUtils;

import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.data.model.multilanguage.MultiLanguageModel;
import net.quarora.crm.data.model.multilanguage.MultiLanguageType;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityDALEx extends SqliteBaseDALEx {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Column names for use in SQL; of these, only RecOrder is used by the queries in this class.
	 */
	public static final String EntityID = "entityid";
	public static final String EntityName = "entityname";
	public static final String EntityNameLang = "entityname_lang";
	public static final String RelentityId = "relentityid";
	public static final String InputMethod = "inputmethod";
	public static final String ServicesJson = "servicesjson";
	public static final String RecStatus = "recstatus";
    public static final String RecOrder = "recorder";
    /**
     * Values of recstatus. queryAll and queryEntitiesByRelentityid bind Enable as the string "1",
     * while getEntities writes the literal 1 into its SQL.
     */
    public static final int Disable = 0;
    public static final int Enable = 1;
    public static final String ModelType = "modeltype";
    public static final String FuncbtnLanguage = "funcbtnlanguage";
    /**
     * Values of modeltype. getEntities keeps Single (0) and Simple (2), and
     * queryEntitiesByRelentityid keeps only Dymanic (3).
     */
    public static final int ModelType_Single = 0;
    public static final int ModelType_Nest = 1;
    public static final int ModelType_Simple = 2;
    public static final int ModelType_Dymanic = 3;

	/**
	 * Input method codes are kept as ints, while inputmethodandroid below is a VARCHAR column, so
	 * they must be converted before comparing.
	 */
	public static final int INPUTMETHOD_ADD = 1;

	public static final int INPUTMETHOD_CARDSCAN = 2;

	public static final int INPUTMETHOD_CONTACTLIST = 3;
	
    public static final String Entity_Default = "00000000-0000-0000-0000-000000000000";	
	
	public static final String Entity_Workflow = "00000000-0000-0000-0000-000000000001";
	
	public static final String Entity_Notice = "00000000-0000-0000-0000-000000000002";
	
	public static final String Entity_ContactList = "00000000-0000-0000-0000-000000000003";
	
	public static final String Entity_CheckIn = "00000000-0000-0000-0000-000000000004";
	
	public static final String Entity_Group = "00000000-0000-0000-0000-000000000005";
	
	public static final String Entity_Cust = "f9db9d79-e94b-4678-a5cc-aa6e281c1246";
	
	public static final String Entity_Contact = "e450bfd7-ff17-4b29-a2db-7ddaf1e79342";

	public static final String Entity_Schedule = "d5e35dd1-2b89-4fcf-9fd0-c4b28821849d";
	
	public static final String Entity_Task = "10597921-6b57-4064-a0f8-6f7ba52758e0";
	
	public static final String Entity_FeedBack = "48a05e80-19be-42a0-b8bb-b1334be0b659";
	
	public static final String Entity_OrderPlan = "11fb78de-6b5f-4e87-a4a0-95d82794efb9";
	
	public static final String Entity_OrderRecord = "4c0e007a-a5f5-48a7-8557-8fa231e066c9";
	
	public static final String Entity_Weekly = "0b81d536-3817-4cbc-b882-bc3e935db845";
	
	public static final String Entity_Daily = "601cb738-a829-4a7b-a3d9-f8914a5d90f2";
	
	public static final String Entity_WeeklySummary = "fcc648ae-8817-48b7-b1d7-49ed4c24316b";
	
	public static final String Entity_Order = "0ccd079d-ec1f-404e-a9d5-cfbe965aca6b";
	
	public static final String Entity_BackPaymentPlan = "0dd07d54-7449-4973-a8b4-35862a500aad";
	
	public static final String Entity_BackPaymentRecord = "bbec9450-922b-4383-97e9-a5ddf136a7c7";
	
	public static final String Entity_CustBaseDetail = "ac051b46-7a20-4848-9072-3b108f1de9b0";
	
	public static final String Entity_Product = "59cf141c-4d74-44da-bca8-3ccf8582a1f2";
	
	public static final String Entity_SaleClue = "db330ae1-b78c-4e39-bbb5-cc3c4a0c2e3b";//线索
	
	public static final String Entity_EmailCust = "349cba2f-42b0-44c2-89f5-207052f50a00"; //邮件联系人
	
	public static final String Entity_Repositoty = "a3500e78-fe1c-11e6-aee4-005056ae7f49"; //电子档案
	
	public static final String Entity_Quotation = "93f101f0-b8f9-4bd3-9d6c-54ed315f1f9a"; //报价单
	
	public static final String Entity_Contract = "58e6cdca-5244-4c6f-875f-e38a05ff9b0f";//合同

	public static final String Entity_CallMeeting = "00000000-0000-0000-0000-000000000021";//电话会议

	public static EntityDALEx get() {
		return SqliteDao.getDao(EntityDALEx.class, true);
	}

	/* ** 实体类别id	**	字段对应实体类别id	**	不重复	==	Enity枚举
	 * EntityName	**	列表页展示名称	**
	 * 
	 * 00000000-0000-0000-0000-000000000000	**	默认实体枚举	** 	默认
	 * 00000000-0000-0000-0000-000000000001	**	流程实体枚举	**	
	 * 00000000-0000-0000-0000-000000000002	**	公告实体枚举	**	
	 * 00000000-0000-0000-0000-000000000003	**	通讯录实体枚举	**	
	 * 00000000-0000-0000-0000-000000000004	**	签到实体枚举	**
	 * */
	@DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
	private String entityid;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String entityname;
	
	/**
	 * Holds the JSON text of per-language entity names, set through setEntitynamelangandroid and
	 * parsed by getEntitynameMultiLanguage.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String entitynamelangandroid;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String relentityid;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String relfieldid;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String relfieldname;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
	private int relaudit;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String icons;

	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recstatus;

	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recorder;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String servicesjson_android;
	
	/** 新增js**/
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String newload;
	/** 复制新增 **/
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String copyload;
	/** 编辑js **/
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String editload;
	/** 查看js **/
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String checkload;
	/** 录入方式**/
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String inputmethodandroid;
	/** 按钮多语言**/
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String funcbtnlanguageandroid;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int modeltype;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String styles;
	
	/** 是否允许转移**/
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int isallowtransfer;

	/** 是否需要重复审批**/
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int isneedtorepeatapprove;
	
	public int getIsallowtransfer() {
		return isallowtransfer;
	}

	public void setIsallowtransfer(int isallowtransfer) {
		this.isallowtransfer = isallowtransfer;
	}
	
	public int getIsneedtorepeatapprove() {
		return isneedtorepeatapprove;
	}

	public void setIsneedtorepeatapprove(int isneedtorepeatapprove) {
		this.isneedtorepeatapprove = isneedtorepeatapprove;
	}

	public EntityDALEx queryEntityByName(String entityname) {
		// Compares against the stored entityname column, not the localized name that getEntityname
		// returns, so a translated name will not match.
		String sql = "select * from " + TABLE_NAME + " where entityname= ?";
		String[] params = { entityname };
		return (EntityDALEx) findOne(sql, params);
	}

	public EntityDALEx queryEntityById(String entityid) {
		// Looks up by the primary key, so at most one row can match; findOne's result is cast
		// straight to EntityDALEx.
		String sql = "select * from " + TABLE_NAME + " where entityid= ?";
		String[] params = { entityid };
		return (EntityDALEx) findOne(sql, params);
	}

	public List<EntityDALEx> queryAll() {
		// Returns only enabled rows, in ascending recorder order; rows with recstatus 0 are left
		// out.
		String sql = "select * from " + TABLE_NAME + " where recstatus= ? order by " + RecOrder + " asc";
		String[] params = { Enable + "" };
		return findList(sql, params);
	}
	/**
	 * 根据名称模糊搜索实体,并排除当前实体,排除关联实体
	 * */
	public List<EntityDALEx> getEntities(String entityName,String entityId){
		// The search text is wrapped in % on both sides, so "cust" becomes "%cust%" and matches
		// anywhere in entityname, and any % or _ in the input acts as a LIKE wildcard. Rows must
		// also be enabled and of model type 0 or 2, and entityId itself is excluded. Results come
		// in descending recorder order, the reverse of queryAll.
		String sql="select * from "+TABLE_NAME+" where (modeltype = 0 or modeltype = 2) and recstatus = 1 and entityname like ? and entityid!=? order by recorder desc";
		// Both values are built by string conversion, so a null entityName searches "%null%" and a
		// null entityId becomes the text "null".
		String[] params = { "%" + entityName + "%", String.valueOf(entityId) };
		return findList(sql, params);
	}
	/**
	 * 根据 relentityId 查找对应实体
	 * */
    public List<EntityDALEx> queryEntitiesByRelentityid(String relentityid){
        // Returns only enabled rows of the dynamic model type (3) whose relentityid matches, in
        // ascending recorder order.
        String sql = "select * from "+TABLE_NAME+" where relentityid= ? and modeltype= ? and recstatus = ? order by recorder asc ";
        String[] params = {relentityid,ModelType_Dymanic +"",Enable + ""};
        return findList(sql,params);
    }
	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	public String getEntityname() {
		// Returns the value for CrmAppContext's last language when it is non-empty, otherwise
		// entityname. The JSON is parsed again on every call.
		MultiLanguageModel multiLanguageModel = getEntitynameMultiLanguage();
		if (multiLanguageModel != null) {
			MultiLanguageType languageType = CrmAppContext.getInstance().getLastLanguageType();
			if (!TextUtils.isEmpty(multiLanguageModel.getValueByLanguageType(languageType))) {
				return multiLanguageModel.getValueByLanguageType(languageType);
			}
		}
		return entityname;
	}

	public void setEntityname(String entityname) {
		this.entityname = entityname;
	}

	public String getRelentityid() {
		return relentityid;
	}

	public void setRelentityid(String relentityid) {
		this.relentityid = relentityid;
	}
	
	public int getRelaudit() {
		return relaudit;
	}

	public void setRelaudit(int relaudit) {
		this.relaudit = relaudit;
	}

	public String getIcons() {
		return icons;
	}

	public void setIcons(String icons) {
		this.icons = icons;
	}

    public int getModeltype() {
        return modeltype;
    }

    public void setModeltype(int modeltype) {
        this.modeltype = modeltype;
    }
	
	/**
	 * 新增js
	 * */
	public String getAddJs(){
		return this.newload;
	}
	/**
	 * 复制新增js */
	public String getCopyloadJs(){
		return this.copyload;
	}
	/**
	 * 编辑js */
	public String getEditJs(){
		return this.editload;
	}
	/**
	 * 查看js */
	public String getInfoJs(){
		return this.checkload;
	}

	public String getServicesjson_android() {
		return servicesjson_android;
	}

	public void setServicesjson_android(String servicesjson_android) {
		this.servicesjson_android = servicesjson_android;
	}
	
	public String getRelfieldid() {
		return relfieldid;
	}

	public void setRelfieldid(String relfieldid) {
		this.relfieldid = relfieldid;
	}

	public String getRelfieldname() {
		return relfieldname;
	}

	public void setRelfieldname(String relfieldname) {
		this.relfieldname = relfieldname;
	}

	public String getInputmethodandroid() {
		return inputmethodandroid;
	}

	public void setInputmethodandroid(String inputmethodandroid) {
		this.inputmethodandroid = inputmethodandroid;
	}

	public void setFuncbtnlanguageandroid(String funcbtnlanguageandroid) {
		this.funcbtnlanguageandroid = funcbtnlanguageandroid;
	}

	public void setEntitynamelangandroid(String entitynamelangandroid) {
		this.entitynamelangandroid = entitynamelangandroid;
	}

	/**
	 * Unlike its setter, which stores raw JSON text, this getter parses that text. It returns null
	 * when the text is empty or malformed, after printing the stack trace.
	 */
	public MultiLanguageModel getFuncbtnlanguageandroid()  {
		if (!TextUtils.isEmpty(funcbtnlanguageandroid)) {
			try {
				JSONObject jsonObject = new JSONObject(funcbtnlanguageandroid);
				return new MultiLanguageModel(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public MultiLanguageModel getEntitynameMultiLanguage() {
		// Returns null for an empty or unparsable column, which makes getEntityname fall back to
		// the plain entityname.
		if (!TextUtils.isEmpty(entitynamelangandroid)) {
			try {
				JSONObject jsonObject = new JSONObject(entitynamelangandroid);
				return new MultiLanguageModel(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
