/*
 * Holds one notification message for a list row: business and entity ids, title and content,
 * group, read and record status, creator details, send time and an optional MsgParam payload. The
 * int constants give the codes for read state, message type and stamp type. The fields are plain
 * values with getters and setters, and nothing here checks that a stored int matches a constant.
 */
package net.quarora.crm.data.model.message.listmodel;

import java.util.List;

import net.quarora.crm.data.model.TemplateContentModel;

/**
 * * 消息列表实体
 */
public class NotifyMessageListModel {

    /**
     * Read-state codes; readstatus starts at 0, the UNREAD value, until it is set.
     */
    public static final int READ = 1;
    public static final int UNREAD = 0;

    /**
     * The nine message type codes run without gaps from 0 to 8, so a range check of 0 to 8 covers
     * them all.
     */
    public static final int Type_Entity_System = 0;
    public static final int Type_Entity_Common = 1;
    public static final int Type_Entity_Dynamic = 2;
    public static final int Type_Entity_Dynamic_Applause = 3;
    public static final int Type_Remind_CanNotJump = 4;
    public static final int Type_Appoval = 5;
    public static final int Type_Report = 6;
    public static final int Type_Notice = 7;
    public static final int Type_Remind_CanJump = 8;

    /**
     * 99 lies outside the 0 to 8 range, so it cannot be confused with any type code above.
     */
    public static final int Illengal_MsgType = 99;

    /**
     * Stamp codes are sparse (0, 2 and 10 to 15), so they cannot serve as array indexes and must
     * be matched value by value. An int field left at its default of 0 matches
     * STAMP_TYPE_INVISIBLE.
     */
    public static final int STAMP_TYPE_INVISIBLE = 0;
    public static final int STAMP_TYPE_CANCELED = 2;
    public static final int STAMP_TYPE_REJECTED = 10;
    public static final int STAMP_TYPE_PASSED = 11;
    public static final int STAMP_TYPE_RETURNED = 12;
    public static final int STAMP_TYPE_ENDED = 13;
    public static final int STAMP_TYPE_PROCESSED = 14;
    public static final int STAMP_TYPE_FINISHED = 15;

    /**
     * A static nested class, so unlike an inner class it holds no reference to a
     * NotifyMessageListModel and can be created on its own. Its public fields are assigned
     * directly, and any list left unassigned is null.
     */
    public static class MsgParam {
        public String data1;
        public String businessid;
        public String entityid;
        public String relbusinessid;
        public String relentityid;
        public String relentityname;
        public String typeid;
        public List<TemplateContentModel> template;
        public List<Integer> noticeusers;
        public List<Integer> approvalusers;
        public List<Integer> copyusers;
    }

    private String businessid;
    private String entityid;
    private int entitymodel;
    private String entityname;
    private String msgcontent;
    private int msggroupid;
    private String msgid;
    private int msgstyletype;
    private String msgtitle;
    /**
     * The status code and its display name are separate fields with separate setters, so updating
     * one leaves the other unchanged.
     */
    private int newbizstatus;
    private String newbizstatus_name;
    private int readstatus;
    private int recstatus;
    private String reccreated;
    private int reccreator;
    private String reccreatorname;
    private String reccreatoricon;
    /**
     * Creator and receiver are int ids, while the business, entity and message ids are Strings.
     */
    private int receiverid;
    private int recversion;
    /**
     * Send and creation times are kept as Strings and are not parsed here, so they compare only as
     * text unless a caller parses them.
     */
    private String sendtime;
    /**
     * Null until setMsgparam is called.
     */
    private MsgParam msgparam;

    public String getNewbizstatus_name() {
        return newbizstatus_name;
    }

    public void setNewbizstatus_name(String newbizstatus_name) {
        this.newbizstatus_name = newbizstatus_name;
    }

    public String getBusinessid() {
        return businessid;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }

    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }

    public int getEntitymodel() {
        return entitymodel;
    }

    public void setEntitymodel(int entitymodel) {
        this.entitymodel = entitymodel;
    }

    public String getEntityname() {
        return entityname;
    }

    public void setEntityname(String entityname) {
        this.entityname = entityname;
    }

    public String getMsgcontent() {
        return msgcontent;
    }

    public void setMsgcontent(String msgcontent) {
        this.msgcontent = msgcontent;
    }

    public int getMsggroupid() {
        return msggroupid;
    }

    public void setMsggroupid(int msggroupid) {
        this.msggroupid = msggroupid;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public int getMsgstyletype() {
        return msgstyletype;
    }

    public void setMsgstyletype(int msgstyletype) {
        this.msgstyletype = msgstyletype;
    }

    public String getMsgtitle() {
        return msgtitle;
    }

    public void setMsgtitle(String msgtitle) {
        this.msgtitle = msgtitle;
    }

    public int getReadstatus() {
        return readstatus;
    }

    public void setReadstatus(int readstatus) {
        this.readstatus = readstatus;
    }

    public int getRecstatus() {
        return recstatus;
    }

    public void setRecstatus(int recstatus) {
        this.recstatus = recstatus;
    }

    public String getReccreated() {
        return reccreated;
    }

    public void setReccreated(String reccreated) {
        this.reccreated = reccreated;
    }

    public int getReccreator() {
        return reccreator;
    }

    public void setReccreator(int reccreator) {
        this.reccreator = reccreator;
    }

    public String getReccreatorname() {
        return reccreatorname;
    }

    public void setReccreatorname(String reccreatorname) {
        this.reccreatorname = reccreatorname;
    }

    public String getReccreatoricon() {
        return reccreatoricon;
    }

    public void setReccreatoricon(String reccreatoricon) {
        this.reccreatoricon = reccreatoricon;
    }

    public int getReceiverid() {
        return receiverid;
    }

    public void setReceiverid(int receiverid) {
        this.receiverid = receiverid;
    }

    public int getRecversion() {
        return recversion;
    }

    public void setRecversion(int recversion) {
        this.recversion = recversion;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public void setNewbizstatus(int newbizstatus) {
        this.newbizstatus = newbizstatus;
    }

    public int getNewbizstatus() {
        return newbizstatus;
    }

    public MsgParam getMsgparam() {
        return msgparam;
    }

    public void setMsgparam(MsgParam msgparam) {
        this.msgparam = msgparam;
    }
}
