/*
 * Intent action strings shared by the code that sends app broadcasts and the receivers that
 * register for them. A receiver matches on the string value, not on the field name, and the match
 * is case-sensitive. The observer classes in this package send these actions, and several carry
 * extras whose keys must agree on both sides. Two fields hold the same value, and some values
 * differ from their field names, so check the value before reusing or renaming a field.
 */
package net.quarora.crm.receiver;

public class BroadcastConstants {
    //聊天相关
    public static final String CHATGROUP = "broadcast_chatgroup";
    public static final String CHATMESSAGE = "broadcast_chatmessage";
    public static final String REFRESH_CHATROOM = "broadcast_refresh_chatroom";
    /**
     * ChatObserver sends this with a String extra messageid and an int extra messagestatus, and
     * delivers it only to this app's package.
     */
    public static final String REFRESH_CHATMESSAGE = "broadcast_refresh_chatmessage";
    /**
     * Carries the whole message under the extra message and an int under messagelengthtype;
     * ChatObserver also limits it to this app's package.
     */
    public static final String REFRESH_CHATMESSAGEINFO = "broadcast_refresh_chatmessageinfo";
    public static final String REFRESH_CHATMESSAGE_VOICE = "broadcast_refresh_chatmessage_voice";
    public static final String REFRESH_CHATGROUP = "broadcast_refresh_chatgroup";
    public static final String REFRESH_CHATGROUP_SYSTEMMESSAGE = "broadcast_refresh_chatgroup_systemmessage";
    /**
     * Carries an int extra messagelengthtype, which is 1 unless the caller passes another value.
     */
    public static final String REFRESH_RECENTLY = "broadcast_refresh_recently";
    //设置相关
    public static final String REFRESH_SETTING = "broadcast_refresh_setting";
    //我的相关
    public static final String REFRESH_MYICON = "broadcast_refresh_myicon";
    //日报、周报相关
    public static final String REFRESH_WEEKLY = "broadcast_refresh_weekly";
    public static final String REFRESH_DAILY = "broadcast_refresh_daily";
    public static final String REFRESH_DAILY_INFO = "broadcast_refresh_daily_info";
    public static final String REFRESH_SUBDAILY = "broadcast_refresh_subdaily";
    public static final String REFRESH_SUBWEEKLY = "broadcast_refresh_subweekly";
    public static final String REFRESH_SENDQUEUE = "broadcast_refresh_sendqueue";
    public static final String REFRESH_TEMPORARYSAVE_LIST = "broadcast_refresh_temporarysave_list";
    //附件相关
    public static final String REFRESH_UPLOAD = "broadcast_refresh_upload";
    //通讯录相关
    public static final String CONTACT = "broadcast_contact";
    public static final String OFFICE = "broadcast_office";
    public static final String REFRESH_CONNECTION_LIST = "broadcast_refresh_connection_list";
    public static final String REFRESH_BIZCUSTCONTACT = "broadcast_refresh_bizcustcontact";
    //动态相关
    public static final String REFRESH_RELATEDCUSTOMER = "broadcast_refresh_relatedcustomer";
    public static final String REFRESH_CUSTOMERDYNAMIC = "broadcast_refresh_customerdynamic";
    public static final String REFRESH_BUSINESSDYNAMIC = "broadcast_refresh_businessdynamic";
    public static final String REFRESH_SERVICETIME = "broadcast_refresh_servicetime";
    //我的客户相关
    public static final String REFRESH_MYCUSTOMER = "broadcast_refresh_mycustomer";
    //客户详情相关
    public static final String REFRESH_CUSTOMERINFO = "broadcast_refresh_customerinfo";
    //我的事务相关
    public static final String REFRESH_MYAFFAIRS = "broadcast_refresh_myAffairs";
    //TABMYSELF相关
    public static final String REFRESH_MYSELFFRAGMENT = "broadcast_refresh_myselffragment";
    public static final String REFRESH_ATTENDANCE = "broadcast_refresh_attendance";


    public static final String REFRESH_NOTICE = "broadcast_refresh_notice";
    public static final String REFRESH_NOTICE_PHOTO = "broadcast_refresh_notice_photo";
    public static final String REFRESH_NOTICE_INFO = "broadcast_refresh_notice_info";
    /**
     * The value has no refresh segment, unlike most values here.
     */
    public static final String REFRESH_JSCOMMONUPDATE = "broadcast_jscommonupdate";

    /**
     * These two and REFRESH_WORKFLOW_INFO below are three distinct actions: the values differ by
     * list versus info and by the case of INFO, so a filter for one does not receive the others.
     */
    public static final String Refresh_Workflow_List = "broadcast_refresh_workflow_list";
    public static final String Refresh_Workflow_info = "broadcast_refresh_workflow_info";

    public static final String REFRESH_WORKFLOW_INFO = "broadcast_refresh_workflow_INFO";

    public static final String REFRESH_REPORT_FILTER = "broadcast_refresh_report_filter";

    //customize app
    public static final String REFRESH_CUSTOMIZE_LIST = "broadcast_refresh_customize_list";
    public static final String REFRESH_CUSTOMIZE_INFO = "broadcast_refresh_customize_info";
    public static final String REFRESH_CUSTOMIZEDYNAMIC = "broadcast_refresh_customizedynamic";
    public static final String REFRESH_CUSTOMIZEDYNAMIC_LIST = "broadcast_refresh_customizedynamic_list";
    /**
     * Customer, not customize: this is a different action from REFRESH_CUSTOMIZEDYNAMIC_LIST just
     * above.
     */
    public static final String REFRESH_CUSTOMERDYNAMIC_LIST = "broadcast_refresh_customerdynamic_list";

    //create schedule and task
    public static final String REFRESH_SCHEDULETASK_ACCEPT = "broadcast_refresh_scheduletask_accept";
    public static final String REFRESH_SCHEDULETASK_REFUSE = "broadcast_refresh_scheduletask_refuse";
    public static final String REFRESH_DESIGNATENODECHANGE = "broadcast_refresh_designatenodechange";
    public static final String REFRESH_DESIGNATENODECLEAR = "broadcast_refresh_designatenodeclear";

    //tab
    public static final String REFRESH_TAB_MESSAGE = "broadcast_refresh_tab_message";
    /**
     * Sent with an int extra groupmsg, and ChatObserver.notifyUnread passes 0; the tab-message
     * action just above is sent by both MessageObserver.notifyTab and
     * CRMTeamObserver.notifyMessageTab.
     */
    public static final String REFRESH_TAB_NEWMESSAGE = "broadcast_refresh_tab_newmessage";
    public static final String REFRESH_TAB_CIRCLE = "broadcast_refresh_tab_circle";
    public static final String REFRESH_TAB_CUSTOMER = "broadcast_refresh_tab_customer";
    public static final String REFRESH_TAB_MYSELF = "broadcast_refresh_tab_myself";


    //客户动态列表
    public static final String REFRESH_DYNAMICENTITY = "broadcast_refresh_dynamic_entity_list";
    //客户状态Fragment
    public static final String REFRESH_TITLE_CUSTOMER_STATUS = "broadcast_refresh_title_customer_status";
    public static final String REFRESH_STAGE_INFO = "broadcast_refresh_stage_info";

    //CRMTeam
    public static final String REFRESH_CRMTEAM = "broadcast_refresh_crmteam";
    //新消息
    public static final String REFRESH_MESSAGE_INFO = "broadcast_refresh_message_info";
    /**
     * REFRESH_MESSAGE_LIST below is the action MessageObserver sends for the message list; the two
     * INFO actions here differ only by the trailing s.
     */
    public static final String REFRESH_MESSAGE_INFOS = "broadcast_refresh_message_infos";
    public static final String REFRESH_MESSAGE_LIST = "broadcast_refresh_messagelist";
    /**
     * The value ends in _message while REFRESH_CRMTEAM stops at crmteam;
     * CRMTeamObserver.notifyMessageUnreadNum sends this one.
     */
    public static final String REFRESH_MESSAGE_CRMTEAM = "broadcast_refresh_crmteam_message";
    /**
     * The value leaves out the message part of the field name; CRMTeamObserver.notifyMessageList
     * sends it.
     */
    public static final String REFRESH_MESSAGE_CRMTEAM_LIST = "broadcast_refresh_crmteam_list";
    public static final String REFRESH_CRMTEAM_PHOTO = "broadcast_refresh_crmteam_photo";
    public static final String REFRESH_CRMTEAM_INFO = "broadcast_refresh_crmteam_info";
    public static final String REFRESH_CRMTEAM_FOOT = "broadcast_refresh_crmteam_foot";

    /**
     * Sent by CRMTeamObserver.notifyFuncActive.
     */
    public static final String REFRESH_FUNCATIVE = "broadcast_refresh_func_active";

    public static final String REFRESH_DRAFT = "broadcast_refresh_draft";

    public static final String REFRESH_EMAIL_LIST = "broadcast_refresh_email_list";//邮件列表
    /**
     * Same string as REFRESH_EMAIL_LIST, so a receiver registered for either action also receives
     * broadcasts sent with the other, and the two cannot be told apart by action.
     */
    public static final String REFRESH_EMAIL_INSIDE_LIST = "broadcast_refresh_email_list";//邮件列表---内部邮箱
    public static final String REFRESH_EMAIL_DRAFT_LIST = "broadcast_refresh_email_draft_list";//邮件草稿箱列表
    public static final String REFRESH_EMAIL_CATALOG_LIST = "broadcast_refresh_email_catalog_list";//邮箱目录列表
    public static final String REFRESH_EMAIL_ORGANIZ_LIST = "broadcast_refresh_email_organiz_list";//邮箱联系人列表
}
