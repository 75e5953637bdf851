/*
 * CrmAppContext is a process-wide singleton that holds the app's current Context in a soft
 * reference, a locally advanced copy of the server time, and a SharedPreferences file that is
 * opened lazily. It also groups fixed values: storage paths, endpoint URLs built by joining paths
 * onto one base, preference key names and activity request codes. writePreferences encrypts the
 * account and password entries with AES, using a stored public key, and the matching getters
 * decrypt them. ServiceTimer moves the cached server time forward and broadcasts each tick.
 * register tears down the running subsystems, and exitApp and registerLogion end the session on
 * top of that. setContext must run before any preference access.
 */
package net.quarora.crm.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.location.LocationClientOption;
import com.quarora.widgetlib.location_map.location.QuaroraLocationOption;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.AESUtil;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.model.multilanguage.MultiLanguageType;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.task.TaskManager;
import net.quarora.crm.ui.LoginActivity;
import net.quarora.crm.util.SystemLogicHelper;
import net.quarora.crm.receiver.BroadcastConstants;

/**
 * Every caller reaches the shared state through getInstance(). The static helpers getContext and
 * setContext also go through that single instance, so all callers share one context, one
 * preferences object and one timer.
 */
public class CrmAppContext implements Serializable {
	
	public static final String APPID = "YOUR_APP_ID";
	
	/**
	 * getPreferences reads this name only once, when it first opens the file. The opened instance
	 * is then cached, so reassigning this field afterwards does not switch files for the
	 * singleton.
	 */
	public static String PREFERENCES_CRM = "Preferences_crm";
	
	public static final String ApiSecretKey = "YOUR_API_SECRET_KEY";
	public static final String FileSecretKey = "YOUR_FILE_SECRET_KEY";

	public static final String DB_COMMON = "common";
	

	/**
	 * getInstance creates this lazily on first use. It then keeps it for the life of the process,
	 * because nothing shown resets it.
	 */
	private static CrmAppContext instance;

    public static final int PAGESIZE = 20;
    /**
     * The CRM team pages and the plugin packages are rooted at external storage, as PRINTPATH is;
     * the paths after them are relative to APP_PATH, and callers supply the root they resolve against.
     */
    public static final String CRMTEAMPATH = Environment.getExternalStorageDirectory().toString() + "/" + net.quarora.crm.corelib.constant.Constant.APP_PATH + "/crmteam";
	public static final String PLUGINPATH = Environment.getExternalStorageDirectory().toString() + "/" + net.quarora.crm.corelib.constant.Constant.APP_PATH + "/plugin";
	public static final String REPOSITORYPATH = net.quarora.crm.corelib.constant.Constant.APP_PATH + "/repository";
	public static final String EMAILATTACHPATH =  net.quarora.crm.corelib.constant.Constant.APP_PATH+"/email";
	public static final String ATTACHPATH = net.quarora.crm.corelib.constant.Constant.APP_PATH + "/attachpath";
	public static final String BIZDOCPATH = net.quarora.crm.corelib.constant.Constant.APP_PATH + "/bizDoc";
	/**
	 * Like CRMTEAMPATH and PLUGINPATH, this one is absolute, rooted at external storage, and resolved
	 * once when the class loads.
	 */
	public static final String PRINTPATH = Environment.getExternalStorageDirectory().toString() + "/" + net.quarora.crm.corelib.constant.Constant.APP_PATH + "/print";
	
	/**
	 * A soft reference lets the garbage collector clear the Context under memory pressure.
	 * getContext can therefore return null even after setContext has been called, which is why
	 * callers check for null before using it.
	 */
	private SoftReference<Context> context;

	/**
	 * This holds a decimal long as a string. The timer parses it with Long.valueOf and adds
	 * TIMESTAMP on each tick, so an empty or null value means no server time has been set yet.
	 */
	private String serviceTime;
	
	/**
	 * This is cached after the first successful open in getPreferences. It stays null while no
	 * Context is available.
	 */
	private SharedPreferences preferences;
	
	/**
	 * This serves as both the Timer period in milliseconds and the amount added to serviceTime on
	 * each tick. As a result, the cached value grows by 5000 for every 5000 ms that the timer
	 * runs.
	 */
	private static final int TIMESTAMP = 5000;
	/**
	 * This is created together with the singleton. java.util.Timer starts its background thread
	 * when it is constructed, so that thread exists before start() is ever called.
	 */
	private ServiceTimer serviceTimer = new ServiceTimer();
	
	/**
	 * This in-memory flag is separate from the persisted Preference.IsAutoLogin entry, and neither
	 * one updates the other.
	 */
	private boolean LoginByAuto;

	/**
	 * Nearly every endpoint is API_BASE plus a path, and API_BASE is API_Host plus "/api/".
	 * Changing API_Host therefore moves all of them at once, including the few that are built from
	 * API_Host directly.
	 */
	public static class Api {
		
		public static final String API_Host = "http://crm.client.example:701";
		public static final String API_BASE = API_Host + "/api/";
		public static final String API_Chat_SetMembers = API_BASE + "chat/setmembers";
		public static final String API_Chat_UnreadMsgList = API_BASE + "chat/unreadlist";
		public static final String API_Chat_HistoryMsgList = API_BASE + "chat/list";
		public static final String API_Chat_ReadedCallback = API_BASE + "chat/readedcallback";
		public static final String API_Chat_DeleteGroup = API_BASE + "chat/deletegroup";
		public static final String API_Chat_UpdateGroup = API_BASE + "chat/updategroup";
		public static final String API_Chat_AddMembers = API_BASE + "chat/addmembers";
		public static final String API_Chat_AddGroup = API_BASE + "chat/addgroup";
		public static final String API_Chat_GroupList = API_BASE + "chat/grouplist";
		public static final String API_Chat_Send = API_BASE + "chat/send";
		public static final String API_Draft_List = API_BASE + "draft/list";
		public static final String API_Draft_Delete = API_BASE + "draft/delete";
		public static final String API_Notice_NoticeNew = API_BASE + "notice/NewNotice";
		public static final String API_Notice_NoticeInfoTopmost = API_BASE + "notice/getTopmostNoticesInfo";
		public static final String API_Notice_ReceiverNotice = API_BASE + "notice/ReceiverNotice";
		public static final String API_Basicdata_Servertime = API_BASE +"basicdata/servertime";
		
		public static final String API_ServiceTime = API_BASE +"ServiceTime";
		
		/**
		 * This has the same value as API_Host, so file requests go to the same server as the API
		 * calls.
		 */
		public static final String API_FileHost = API_Host;
		public static final String API_FileUpload_new = API_BASE +"fileservice/upload";	
		public static final String API_FileUploadchunk = API_BASE +"fileservice/uploadchunk";
		public static final String API_FileQuery_new = API_BASE +"fileservice/getfilesinfo";	
		public static final String API_Fileservice_DOWNLOAD = API_BASE +"fileservice/download";
		public static final String API_Fileservice_Readimage = API_BASE +"fileservice/read";
		/**
		 * These two already carry a query string. Any further parameters must be appended with
		 * '&', not '?'.
		 */
		public static final String API_Fileservice_Readimage_Thumb = API_BASE +"fileservice/read?filetype=1";
		public static final String API_Fileservice_Readimage_Chat = API_BASE +"fileservice/read?filetype=2";
        
		public static final String API_PrintForm_DOWNLOAD = API_BASE + "PrintForm/exportfile";
		
		/**
		 * This ends in "file=", so the caller appends the target file's URL as the value of that
		 * parameter.
		 */
		public static final String API_FILE_WEB_VIEWER = API_Host + "/build/generic/web/viewer.html?file=";
		public static final String API_Account_GetPublicKey = API_BASE + "account/getpublickey";
		public static final String API_Login = API_BASE + "account/login";//登录
		public static final String API_HOTLINE = API_BASE + "account/hotline";//客服电话接口
		public static final String API_NOTIFY_MSGCOUNT = API_BASE + "notify/getmsgcount";
		public static final String API_LoginOut = API_BASE + "login/loginout";//注销登录
		public static final String API_Account_Userinfo = API_BASE +"account/userinfo";
		public static final String API_UpdateSoftWare = API_BASE +"account/updatesoftware";
		
		
		public static final String API_Basicdata_FuncCount = API_BASE + "basicdata/funccount";
		public static final String API_Basicdata_FuncCountList = API_BASE + "basicdata/funccountlist";
		
		public static final String API_Basicdata_Sync = API_BASE + "basicdata/sync";
		public static final String API_Basicdata_SyncBasic = API_BASE + "basicdata/syncbasic";
		public static final String API_Basicdata_SyncEntity = API_BASE + "basicdata/syncentity";
		public static final String API_Basicdata_SyncTemplate = API_BASE + "basicdata/synctemplate";
		public static final String API_Basicdata_SyncView = API_BASE + "basicdata/syncview";
        public static final String API_Basicdata_GetIncrementData = API_BASE + "MetaData/getincrementdata";

		public static final String API_CRMTeam_CRMTeamList = API_BASE + "crmteam/getlist";
		public static final String API_CRMTeam_CRMTeamInfo = API_BASE + "crmteam/getDetail";
		public static final String API_CRMTeam_CRMTeamOffLine = API_BASE + "crmteam/getmessage";
		public static final String API_CRMTeam_CRMTeamUpdateStatus = API_BASE + "crmteam/updatemessagestatus";
		
		
		public static final String API_DJCloud_Call = API_BASE + "DJCloud/call";
		
		public static final String API_Desktop_DynamicList = API_BASE + "desktop/dynamiclist";
		public static final String API_Desktop_EntityList = API_BASE + "desktop/entitylist";
		public static final String API_Desktop_RelatedEntityList = API_BASE + "desktop/relatedentitylist";
		
		public static final String API_ChatGetMessages = API_BASE + "chat/GetMessages";
		
		public static final String API_MoreLanguage_List = API_BASE + "MoreLanguage/morelanglist";

		public static final String API_Dynamic_AddComments = API_BASE + "dynamic/addcomments";
		public static final String API_Dynamic_AddPraise = API_BASE + "dynamic/addpraise";
		public static final String API_Dynamic_Adddynamiccomments = API_BASE + "dynamic/adddynamiccomments";
		public static final String API_Dynamic_Adddynamicpraise = API_BASE + "dynamic/adddynamicpraise";
		public static final String API_Dynamic_DynamicDetail = API_BASE + "dynamic/dynamicdetail";
		public static final String API_Dynamic_Dynamiclist = API_BASE + "dynamic/dynamiclist";
		public static final String API_Dynamic_Getdynamicdetail = API_BASE + "dynamic/getdynamicdetail";
		public static final String API_Dynamic_Getdynamiclist = API_BASE + "dynamic/getdynamiclist";
		
		public static final String API_Dynamicentity_list = API_BASE + "dynamicentity/list";//动态实体列表

        /**
         * This is built from API_Host plus "/api/", which yields the same prefix as API_BASE even
         * though it does not reference API_BASE.
         */
        public static final String API_Report_List = API_Host + "/api/ReportEngine/getReportListForMob";
        public static final String API_Report_RequestToken = API_Host + "/api/Account/requireToken";
        public static final String API_Dynamicentity_Detail = API_BASE + "dynamicentity/detail";//动态实体详情
        public static final String API_Dynamicentity_DetailList = API_BASE + "dynamicentity/detailList";//动态实体详情，实体参数
        public static final String API_Dynamicentity_Edit = API_BASE + "dynamicentity/edit";
        public static final String API_Dynamicentity_Add = API_BASE + "dynamicentity/add";
        public static final String API_Dynamicentity_Follow = API_BASE + "dynamicentity/follow"; //关注，取关
        public static final String API_Dynamicentity_RelTabList = API_BASE + "dynamicentity/reltablist";//关联列表
        public static final String API_Dynamicentity_TemporarySave = API_BASE + "dynamicentity/temporarysave";//临时存档
        public static final String API_Dynamicentity_TemporaryList = API_BASE + "dynamicentity/gettemporarylist";//临时存档列表
        public static final String API_Dynamicentity_TemporaryListDelete = API_BASE + "dynamicentity/deletetemporarylist";//临时存档列表删除
        public static final String API_Dynamicentity_FunctionButton = API_BASE + "dynamicentity/functionbutton";//获取功能按钮
        public static final String API_Dynamicentity_AddList = API_BASE + "dynamicentity/addlist";//新建关联
        public static final String API_Dynamicentity_Queryreltablistbyrole = API_BASE + "dynamicentity/queryreltablistbyrole";//根据角色获取关联列表的按钮
        public static final String API_Dynamicentity_Delete = API_BASE + "dynamicentity/delete";//删除动态实体
        public static final String API_Dynamicentity_Transfer = API_BASE + "dynamicentity/transfer";//转移动态实体
        public static final String API_Dynamicentity_DeleteRelation = API_BASE + "dynamicentity/deleterelation";//删除关联
        public static final String API_Dynamicentity_ListCount = API_BASE + "dynamicentity/listcount";//查询动态实体数量
        public static final String API_Dynamicentity_IsHasPermission = API_BASE + "dynamicentity/ishaspermission";//查询操作权限
        public static final String API_Dynamicentity_Searchrepeat = API_BASE + "dynamicentity/searchrepeat";//重复性判断检索
        public static final String API_Dynamicentity_QueryValueForNewData = API_BASE + "dynamicentity/queryvaluefornewdata";//获得实体创建时实体值
        public static final String API_Dynamicentity_PageVisible = API_BASE + "dynamicentity/pagevisible";
        public static final String API_Dynamicentity_PluginVisible = API_BASE + "dynamicentity/pluginvisible";

        public static final String API_Connection_Add = API_BASE + "dynamicentity/addconnect";
        public static final String API_Connection_Delete = API_BASE + "dynamicentity/deleteconnect";
        public static final String API_Connection_Edit = API_BASE + "dynamicentity/editconnect";
        public static final String API_Connection_List = API_BASE + "dynamicentity/connectlist";

        public static final String API_EntityPro_FieldsFilterList = API_BASE + "EntityPro/fieldsfilterlist";

        public static final String API_Notify_List = API_BASE + "notify/list";
        public static final String API_Notice_UpdateReadFlag = API_BASE + "Notice/updatenoticereadflag";
        public static final String API_Notify_UnReadCound = API_BASE + "notify/unreadcount";
        public static final String API_Notify_Read = API_BASE + "notify/messageread";
        public static final String API_Notify_Delete = API_BASE + "notify/deletemessage";
        public static final String API_Notify_VersionMsgList = API_BASE + "notify/vertionmsglist";
        
        public static final String API_Contract_MoneyRecord_List = API_BASE + "contract/paymentsandplan";
        public static final String API_Order_MoneyRecord_List = API_BASE + "order/queryorderpayment";
        public static final String API_Order_PrintForm_GetTemplateList = API_BASE + "printform/getrectemplatelist";
        public static final String API_Order_PrintForm_PrintEntity = API_BASE + "PrintForm/printentity";
        public static final String API_Order_UpdateOrderStatus = API_BASE + "order/updateorderstatus";
        public static final String API_Contract_DelectPayment = API_BASE + "contract/deletepayment";
        public static final String API_Contract_DelectPlan = API_BASE + "contract/deleteplan";

        public static final String API_RelateTab_RelDataSource = API_BASE + "dynamicentity/queryreldatasource";//查询关联实体的数据源列表
        public static final String API_Dynamic_GENERALPROTOCOL = API_BASE + "dynamicentity/generalprotocol";
        public static final String API_RelateTab_RelDataSourceAdd = API_BASE + "dynamicentity/addreltabreldatasrc";//设置关联实体的数据源
        public static final String API_RelateTab_SourceList = API_BASE + "dynamicentity/reltabsrclist";//获取关联实体的来源列表

        public static final String API_DataSource_QueryDataSrcEntityMapping = API_BASE + "DataSource/getfieldrelation";
        public static final String API_DataSource_QueryDynamicDataSrc = API_BASE + "DataSource/querydynamicdatasrc";
        public static final String API_DataSource_QueryReportFilter = API_BASE + "ReportEngine/queryData";
        public static final String API_Smartreminder_Switch = API_BASE + "smartreminder/switch";
        public static final String API_Reminder_Disable = API_BASE + "reminder/disablereminder";
        
        public static final String API_Dynamicentity_TransformRules = API_BASE + "EntityTransfer/queryrules";//获取转化规则
        public static final String API_Dynamicentity_TransformData = API_BASE + "EntityTransfer/trnasfer";//获取转化数据

        public static final String API_ContactsListRange = API_BASE +"Account/userpowerlst";

        /**
         * 通讯录
         */
        public static final String API_Contact_vcard = API_BASE + "contact/vcard";
        //新增最近联系
        public static final String API_Contacts_AddRecent = API_BASE + "contact/addrecentcall";
        //获取最近联系人列表
        public static final String API_Contacts_RecentList = API_BASE + "contact/getrecentcall";
        //设置重点跟进客户
        public static final String API_Contacts_AddFlag = API_BASE + "contact/flaglinkman";
        //重点跟进客户列表
        public static final String API_Contacts_FlagList = API_BASE + "contact/getflaglinkman";
        /**工作流*/
        public static final String API_WorkFlow_CaseDetail = API_BASE + "workflow/casedetail";
        public static final String API_WorkFlow_CaseItemList = API_BASE + "workflow/caseitemlist";
        public static final String API_WorkFlow_AddCase = API_BASE + "workflow/addcase";
        public static final String API_WorkFlow_AddCaseItem = API_BASE + "workflow/addcaseitem";
        public static final String API_WorkFlow_NextNodeData = API_BASE + "workflow/nextnodedata";
        public static final String API_WorkFlow_SubmitPreAudit = API_BASE + "workflow/submitpreaudit";
        public static final String API_WorkFlow_SubmitAudit = API_BASE + "workflow/submitaudit";
        public static final String API_WorkFlow_AuditCaseItem = API_BASE + "workflow/auditcaseitem";
        public static final String API_WorkFlow_WITHDRAW = API_BASE + "workflow/withdraw";
        public static final String API_WorkFlow_CheckRePeateApprobe = API_BASE + "workflow/checkrepeatapprove";
        public static final String API_WorkFlow_REPEATAPPROVE = API_BASE + "workflow/repeatapprove";
        public static final String API_WorkFlow_PreAddCase = API_BASE + "workflow/preaddcase";
        public static final String API_WorkFlow_Transfer = API_BASE + "workflow/transfer";
        public static final String API_WorkFlow_CANWITHDRAW = API_BASE + "workflow/canwithdraw";
        public static final String API_WorkFlow_JUMPTOREJECTNODE = API_BASE + "workflow/jumptorejectnode";
        public static final String API_VCardInfo = API_BASE + "user/VCardInfo";
        /**邮件*/
        public static final String API_Mail_Attach_2andfro = API_BASE+"mail/gettoandfroatt";
        public static final String API_Mail_List_2andfro = API_BASE+"mail/gettoandfromail";
        public static final String API_Mail_Inside_Staff = API_BASE+"mail/getinnertoandfrouser";//内部员工
        public static final String API_Mail_inside_List = API_BASE+"mail/intoandfrolstmail";//内部邮件列表
        public static final String API_Mail_GetInnerContact = API_BASE +"mail/getinnercontact";//获取内部联系人
        public static final String API_Mail_GetContact = API_BASE +"mail/getcustomercontact";//获取客户联系人
        public static final String API_Mail_GetInnerPersonContact = API_BASE +"mail/getinnerpersoncontact";//获取人员联系人
        public static final String API_MailSet_GetRecentContact = API_BASE +"mail/getrecentcontact";//获取最近联系人
        public static final String API_Mail_TransferInnerContact = API_BASE +"mail/transferinnercontact";//转换客户联系人
        public static final String API_Mail_TransferInnerPersonContact = API_BASE +"mail/transferinnerpersoncontact";//转换人员联系人
        public static final String API_Mail_ValidSendMailData = API_BASE + "mail/validsendmaildata";//发邮件之前验证数据
        public static final String API_Mail_InnerTrans = API_BASE +"mail/innertransfermail";//内部转发邮件
        public static final String API_MailSet_CatalogTreeByCode = API_BASE + "mailset/getmailcatalogbycode";//按编码获取邮件目录
        public static final String API_ProductDetail = API_BASE +"Products/productdetail";//商品详细
        /**商品**/
        public static final String API_Tree_Product = API_BASE +"Products/searchproductformobile";//搜索视图
        public static final String API_Tree_Customer = API_BASE +"Customer/querycustrel";//客户树视图

        public static final String API_Account_Pwd = API_BASE +"account/pwd";//修改密码
        public static final String API_Account_ModifyPhoto = API_BASE +"account/modifyphoto";//修改头像

        /**SalesStage**/
        public static final String API_Salesstage_list = API_BASE +"salesstage/querysalesstage";//销售阶段列表
        public static final String API_Salesstage_info = API_BASE +"salesstage/querysalesstagestepinfo";//阶段详情
        public static final String API_Salesstage_save = API_BASE +"salesstage/savesalesstageinfo";//销售阶段步骤保存
        public static final String API_Salesstage_restart = API_BASE +"salesstage/salesstagerestart";//销售阶段重启
        public static final String API_Salesstage_push = API_BASE +"salesstage/checkallowpushsalesstage";//是否可以推进
        public static final String API_Salesstage_rollback = API_BASE +"salesstage/checkallowreturnsalesstage";//是否可以回退
        /**CRM助手**/
        public static final String API_Vocation_GetUserFunction = API_BASE +"vocation/getuserfunction";//获取用户功能

        /**销售助手**/
        public static final String API_BasicData_Usercontact = API_BASE +"basicdata/usercontact";
        /**助手**/
        public static final String API_ScheduleTask_UnConfirmList = API_BASE +"ScheduleTask/getunconfirmList";/*未确认任务列表*/
        public static final String API_ScheduleTask_ScheduleTaskCount = API_BASE +"ScheduleTask/getscheduletaskcount";/*日程、任务未完成总数*/
        public static final String API_ScheduleTask_UpdateScheduleStatus = API_BASE +"ScheduleTask/schedulestatus";/*日程状态接口*/
        public static final String API_ScheduleTask_UpdateTaskStatus = API_BASE +"ScheduleTask/taskstatus";/*任务状态接口*/
        public static final String API_ScheduleTask_DeleteOrExitSchedule = API_BASE +"ScheduleTask/deleteOrexitschedule";/*日程任务删除、退出*/
        /**
         * 根据实体，id，返回权限
         */
        public static final String API_ScheduleTask_CheckAuth = API_BASE +"ScheduleTask/checkauth";
        /*未完成日程任务动作统计*/
        public static final String API_ScheduleTask_TaskFinishedStatus = API_BASE +"ScheduleTask/taskaffairstatus";

        public static final String API_Office_AttendanceSign = API_BASE +"attendance/sign";/*签到接口*/
        public static final String API_Office_AttendanceList = API_BASE +"attendance/signlist";/*考勤列表*/
        public static final String API_Office_Managers = API_BASE +"office/Managers";
        public static final String API_Office_CompanyDepartmentList = API_BASE +"office/CompanyDepartmentList";
        /**二维码**/
        public static final String API_QRCode_QrcodeAction = API_BASE +"QRCode/qrcodeaction";

        //公告
        public static final String API_Notice_GetList = API_BASE + "Notice/querymobnotice";
        public static final String API_Notice_GetInfo = API_BASE + "Notice/querynoticeinfo";

        /**附件**/
        public static final String API_FileUpload = API_BASE + "file/upload";
        public static final String API_FileQuery = API_BASE + "file/query";

        /**单据**/
        public static final String API_DOC_ADDCASE = API_BASE + "documents/addcase";
        public static final String API_DOC_SAVECOLLECT = API_BASE + "documents/savecollect";

        public static final String API_Doc_Documentlist = API_BASE + "documents/documentlist";
        public static final String API_Doc_UpdateDownLoadCount = API_BASE + "documents/updatedownloadcount";

        /**图片**/
        public static final String Welcome_Icon = "welcome_05.png";
        public static final String About_Icon = "pic_about.png";
        /**
         * 邮件模块
         */
        public static final String API_Mail_List = API_BASE + "mail/listmail";/**邮件列表**/
        public static final String API_Mail_Read = API_BASE + "mail/readmail";/**读取邮件**/
        public static final String API_Mail_Receive = API_BASE + "mail/receiveemail";/**收取邮件**/
        public static final String API_Mail_Tag = API_BASE + "mail/tagmail";/**邮件标记**/
        public static final String API_Mail_Move = API_BASE + "mail/movemail";/**移动邮件**/
        public static final String API_Mail_Delete = API_BASE + "mail/deletemail";/**删除**/
        public static final String API_Mail_Recovery = API_BASE + "mail/reconvermail";/**恢复邮件**/
        public static final String API_Mail_Trans_Recrod = API_BASE + "mail/transferrecrod";
        public static final String API_Mail_Detail = API_BASE + "mail/maildetail";/**邮件详情**/
        public static final String API_MailSet_CatalogTree = API_BASE + "mailset/catalogtree";/**目录树**/
        public static final String API_MailSet_GetMailBoxList = API_BASE + "mailset/getmailboxlist";/**获取邮箱列表**/
        public static final String API_MailSet_OrganiTree = API_BASE + "mailset/getorgandstafftreebylevel";//组织人员树
        public static final String API_MailSet_SendMail = API_BASE + "mail/sendemail";/**发送邮件**/
        public static final String API_MailSet_GetFiles = API_BASE + "mail/getfiles";/**获取附件**/

    }

	/**
	 * The method is static synchronized, so it locks CrmAppContext.class rather than the instance.
	 * The instance methods marked synchronized lock the instance, which is a different monitor.
	 */
	public static synchronized CrmAppContext getInstance() {
		if (instance == null) {
			instance = new CrmAppContext();
		}
		return instance;
	}
	
	/**
	 * This returns null when setContext has never run or the soft reference has been cleared.
	 * Callers must handle both cases.
	 */
	public static Context getContext() {
		if (getInstance().context == null)
			return null;
		return getInstance().context.get();
	}

	/**
	 * The old reference is cleared before a new one wraps the given Context. registerLogion casts
	 * the stored Context to Activity, so on that path the last value set here must be an Activity.
	 */
	public static void setContext(Context context) {
		if (getInstance().context != null)
			getInstance().context.clear();
		getInstance().context = new SoftReference<Context>(context);
	}
	
	/**
	 * The read is not synchronized. A caller may see the value from just before or just after a
	 * concurrent timer tick.
	 */
	public String getServiceTime() {
		return serviceTime;
	}

	/**
	 * This synchronizes on the instance, which is the same monitor the ServiceTimer task holds
	 * while it reads, increments and writes back. A call from outside therefore cannot interleave
	 * with a tick.
	 */
	public synchronized void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	
	/**
	 * This returns null while no Context is available. The writers and getters below call methods
	 * on the result directly, so setContext must have run before any of them.
	 */
	public SharedPreferences getPreferences(){
		if (preferences == null && CrmAppContext.getContext()!=null){
			preferences = getContext().getSharedPreferences(PREFERENCES_CRM, Activity.MODE_PRIVATE);
		}
		return preferences;
		
	}
	
	/**
	 * Only the LastOriginalAccount, LastAccount and LastPassword keys are encrypted, and only when
	 * a public key is stored. All other keys, and empty or null values, are stored as given. For
	 * example, writing LastPassword with a stored key saves the AES output, and getLastPassword
	 * reverses it.
	 */
	public void writePreferences(String key, String value) {

		SharedPreferences.Editor ed = getPreferences().edit();

		// Empty values skip encryption, so a cleared credential is written as a plain "". The
		// getters treat an empty string as nothing to decrypt and return it unchanged.
		if (!TextUtils.isEmpty(value)) {
			
			// account and password values are stored encrypted when a public key is known
			if (Preference.LastOriginalAccount.equals(key)	
					||Preference.LastAccount.equals(key)	
					||Preference.LastPassword.equals(key)) {

				// The public key itself is stored under Preference.LoginPublicKey. That key is not
				// one of the three encrypted entries, so it is kept in plain form.
				String publicKey = getPublicKey();

				if (!TextUtils.isEmpty(publicKey))
					try {
						value = AESUtil.encrypt(getContext(), value, publicKey);

					    ed.putString(key, value);

					} catch (Exception e) {
						e.printStackTrace();
						// If encryption throws, the entry is stored as "" instead of falling back
						// to the unencrypted value.
						ed.putString(key, "");
					}
				else 
					ed.putString(key, value);
			}
			else
				ed.putString(key, value);

		} else
			ed.putString(key, value);

		// commit() writes synchronously, so the value is on disk when this method returns.
		ed.commit();
	}
	
	/**
	 * The Boolean is unboxed by putBoolean, so passing null throws a NullPointerException.
	 */
	public void writePreferences(String key, Boolean value) {

		SharedPreferences.Editor ed = getPreferences().edit();
		ed.putBoolean(key, value);
		ed.commit();
	}

	/**
	 * This reads the "dbversion" integer from the application's manifest meta-data. It returns 0
	 * when the package lookup fails, and Bundle.getInt also yields 0 when that key is absent.
	 */
	public static int getDbVersion(Context context) {
		ApplicationInfo appInfo = null;

		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return appInfo.metaData.getInt("dbversion");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * This returns null when nothing has been stored under this key.
	 */
	public String getIsvAccount() {
		return getPreferences().getString(Preference.IflytekIsvAccount, null);
	}
	
	public String getPublicKey() {
		return getPreferences().getString(Preference.LoginPublicKey, null);
	}
	

	/**
	 * This returns null if the entry was never written and "" if it was cleared. If no public key
	 * is stored, the value is returned exactly as written. If decryption throws, the result is "".
	 */
	public String getLastPassword() {
		String ret = getPreferences().getString(Preference.LastPassword, null);
		if (!TextUtils.isEmpty(ret)) {
			String publicKey = getPublicKey();
			if (!TextUtils.isEmpty(publicKey))
				try {
					ret = AESUtil.decrypt(getContext(), ret, publicKey);
				} catch (Exception e) {
					e.printStackTrace();
					ret = "";
				}			
		}
		return ret;
	}

	/**
	 * The stored name may be null when no language has been saved, and it is passed to
	 * MultiLanguageType.match as is.
	 */
	public MultiLanguageType getLastLanguageType() {
		String lan = getPreferences().getString(Preference.LastLanguageType, null);
		return MultiLanguageType.match(lan);
	}

	/**
	 * The default is "" rather than null, unlike most getters here.
	 */
	public String getEnterpriseNumber() {
		return getPreferences().getString(Preference.EnterpriseNumber, "");
	}

	/**
	 * This follows the same decrypt-or-return path as getLastPassword, with the same null and ""
	 * results.
	 */
	public String getLastAccount() {
		String ret = getPreferences().getString(Preference.LastAccount, null);

		if (!TextUtils.isEmpty(ret)) {
			String publicKey = getPublicKey();
			if (!TextUtils.isEmpty(publicKey))
				try {
					ret = AESUtil.decrypt(getContext(), ret, publicKey);
				} catch (Exception e) {
					e.printStackTrace();
					ret = "";
				}
		}
		
		return ret;
	}


	/**
	 * Writing "" skips encryption in writePreferences, so getLastAccount then returns "" without
	 * attempting to decrypt.
	 */
	public void clearLastAccount() {
		writePreferences(Preference.LastAccount, "");
	}

	/**
	 * This decrypts the same way as getLastAccount but reads the separate LastOriginalAccount key.
	 */
	public String getLastOriginalAccount() {
		String ret = getPreferences().getString(Preference.LastOriginalAccount, null);

		if (!TextUtils.isEmpty(ret)) {
			String publicKey = getPublicKey();
			if (!TextUtils.isEmpty(publicKey))
				try {
					ret = AESUtil.decrypt(getContext(), ret, publicKey);
				} catch (Exception e) {
					e.printStackTrace();
					ret = "";
				}
		}
		
		return ret;
	}
	
	
	/**
	 * This is null if never written and "" after clearSession.
	 */
	public String getLastSession() {
		return getPreferences().getString(Preference.LastSession, null);
	}
	
	/**
	 * The default is false, so auto-login stays off until it is explicitly written as true.
	 */
	public boolean isAutoLogin() {
		return getPreferences().getBoolean(Preference.IsAutoLogin, false);
	}
	
	public void clearSession() {
		writePreferences(Preference.LastSession, "");
	}

	/**
	 * updateLastAppVersion writes this key, and the stored version is returned unchanged.
	 */
	public String getLastAppVersion() {
		return getPreferences().getString(Preference.LastAppVersion, null);
	}
	
	/**
	 * This is null if never written and "" after clearToken, which registerLogion calls.
	 */
	public String getLastToken() {
		return getPreferences().getString(Preference.LastToken, null);
	}
	
	public void clearToken() {
		writePreferences(Preference.LastToken, "");
	}

	public void updateLastAppVersion(String version) {
		writePreferences(Preference.LastAppVersion, version);		
	}
	
	/**
	 * For example, entityId "42" gives "QuaroraDB_42".
	 */
	public String getDBname(String entityId) {
		return "QuaroraDB_" + entityId;
	}

	/**
	 * These are the key names in the PREFERENCES_CRM file. Renaming one makes values already saved
	 * under the old name unreachable.
	 */
	public static class Preference {
		
		public static final String IflytekIsvAccount = "IflytekIsvAccount";
		public static final String IflytekIsvPswId = "IflytekIsvPswId";
		
		/**
		 * The value stored under this key is used as the AES key for the three credential entries,
		 * both when writing and when reading.
		 */
		public static String LoginPublicKey = "mcrm_loginpublickey";

		
		public static String LastAccount = "mcrm_lastAccount";
		public static String LastOriginalAccount = "mcrm_lastOriginalAccount";
		public static String LastPassword = "mcrm_lastPassword";
		public static String IsAutoLogin = "mcrm_IsAutoLogin";
		
		public static String LastToken = "mcrm_LastToken";
		public static String LastSession = "mcrm_LastSession";
		public static String LastAppVersion = "LastAppVersion";
		
		//登陆企业
		public static String EnterpriseNumber = "EnterpriseNumber";

		public static String LastLanguageType = "lastlanguagetype";
	}
	
	/**
	 * These are request codes for starting activities for a result. They must stay distinct so a
	 * result handler can tell the requests apart.
	 */
	public static class Constant {

        public static final int ActivityResult_ContactMultiChoice = 2730;
        public static final int ActivityResult_EditGroupInfo_Info = 3333;
        public static final int ActivityResult_EditGroupInfo_Member = 33331;

        public static final int ActivityResult_Plugin_NavPush = 6826;

        public static final int ActivityResult_RefreshCircleList = 9503;
	}

	/**
	 * This value is held in memory only and is not persisted, so it is lost when the process ends.
	 */
	public String getNowChaterId() {
		return nowChaterId;
	}

	public void setNowChaterId(String nowChaterId) {
		this.nowChaterId = nowChaterId;
	}

	private String nowChaterId;

	/**
	 * The timer stops first, so no REFRESH_SERVICETIME broadcast fires while the rest shuts down.
	 * Next, sending messages are marked failed and the send queue is stopped, then the cached
	 * databases are closed before the cache is cleared. Preferences, including session and token,
	 * are left as they are.
	 */
	public void register(){
		getServiceTimer().stop();
		ChatMessageDALEx.get().setSendingMessageFailed();
		SendQueueHandler.get().stop();//停止发送消息线程
		CrmObjectCache.getInstance().closeAllDB();
		CrmObjectCache.getInstance().clearCache();
		TaskManager.getInstance().clear();
		SystemLogicHelper.getInstance().cancelTask();
	}

	/**
	 * Activities are finished before the teardown in register, and the process itself is not ended
	 * here.
	 */
	public void exitApp(){
		CrmObjectCache.getInstance().finishAllActivity();
		register();
	}

	/**
	 * This turns off persisted auto-login and clears the token, but keeps the stored account and
	 * password for the login screen. It finishes all activities and starts LoginActivity from the
	 * stored Context, but only when one is available.
	 */
	public void registerLogion(){
		getInstance().writePreferences(Preference.IsAutoLogin, false);
		getInstance().clearToken();
		CrmObjectCache.getInstance().finishAllActivity();
		Intent it = new Intent();
		if (CrmAppContext.getContext() != null) {
			it.setClass(CrmAppContext.getContext(), LoginActivity.class);
			getContext().startActivity(it);
			((Activity)CrmAppContext.getContext()).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}


	// advances the cached server time locally every TIMESTAMP ms and broadcasts the refresh
	public class ServiceTimer {
		/**
		 * This flag stops a second start() from scheduling a duplicate task on the same Timer.
		 */
		boolean isRunning = false;
		/**
		 * The Timer is never cancelled, only its tasks are. This lets start() after stop()
		 * schedule again on the same thread.
		 */
		Timer timer = new Timer();
		TimerTask task;

		public void start(){
			if(!isRunning){
				// A new TimerTask is created on every start because a cancelled TimerTask cannot
				// be scheduled again.
				task = new TimerTask() {
					@Override
					public void run() {
						try {
						// Holding the singleton's monitor makes the read, increment and write one
						// step with respect to setServiceTime. The nested synchronized call
						// re-enters the same lock.
						synchronized (CrmAppContext.getInstance()) {
						String time = CrmAppContext.getInstance().getServiceTime();
						// When no server time has been set yet, the tick does nothing, including
						// skipping the broadcast.
						if (TextUtils.isEmpty(time)) {
							return;
						}
						// A non-numeric value throws NumberFormatException, which the outer catch
						// logs. Catching it matters because an exception escaping a TimerTask
						// would end the Timer's thread and every later tick.
						long servertime = Long.valueOf(time);
						// For example, a stored "1000" becomes 6000 and is written back as "6000".
						servertime += TIMESTAMP;

						CrmAppContext.getInstance().setServiceTime(""+servertime);
						}
						// The broadcast is sent outside the lock, so receivers that call
						// getServiceTime do not wait on the tick.
						if (CrmAppContext.getContext() != null) {
							Intent intent = new Intent(BroadcastConstants.REFRESH_SERVICETIME);
							CrmAppContext.getContext().sendBroadcast(intent);
						}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// With a delay of 0 the first tick runs at once. Because the rate is fixed, ticks
				// that were delayed are run in quick succession to catch up, which keeps the added
				// total in step with elapsed time.
				timer.scheduleAtFixedRate(task, 0, TIMESTAMP);
				isRunning = true;
			}
		}

		/**
		 * This cancels only the pending task, and a run already in progress finishes. Calling stop
		 * when the timer is not running does nothing.
		 */
		public void stop(){
			if(isRunning){
				if(task != null){
					task.cancel();
					task = null;
				}
				isRunning = false;
			}
		}
	}

	public ServiceTimer getServiceTimer() {
		return serviceTimer;
	}

	/**
	 * Replacing the timer does not stop the old one. If the old timer is running, stop it first or
	 * both will advance the same time value.
	 */
	public void setServiceTimer(ServiceTimer serviceTimer) {
		this.serviceTimer = serviceTimer;
	}

	public boolean isLoginByAuto() {
		return LoginByAuto;
	}

	public void setLoginByAuto(boolean loginByAuto) {
		LoginByAuto = loginByAuto;
	}

	/**
	 * Any stored value other than the Device_Sensors name gives Hight_Accuracy, and so does a
	 * missing "location" entry, which defaults to the Hight_Accuracy name. For example, a stored
	 * Device_Sensors name returns Device_Sensors.
	 */
	public QuaroraLocationOption.QuaroraLocationMode getQuaroraLocationMode() {
		QuaroraLocationOption.QuaroraLocationMode defaultLocationMode = QuaroraLocationOption.QuaroraLocationMode.Hight_Accuracy;
		// The stored value is compared against the Baidu LocationMode enum names, not the
		// QuaroraLocationMode names.
		String s = CrmAppContext.getInstance().getPreferences().getString("location", LocationClientOption.LocationMode.Hight_Accuracy.toString());
		if (s.equals(LocationClientOption.LocationMode.Device_Sensors.toString())) {
			defaultLocationMode = QuaroraLocationOption.QuaroraLocationMode.Device_Sensors;
		}
		return defaultLocationMode;
	}
}
