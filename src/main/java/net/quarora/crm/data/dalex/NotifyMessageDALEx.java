package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

public class NotifyMessageDALEx extends SqliteBaseDALEx{

    public static final String MsgId = "msgid";
    public static final String MsgGroupId = "msggroupid";
    public static final String MsgType = "msgtype";
    public static final String MsgParam = "msgparam";
    public static final String RecCreated = "reccreated";
    /**
     * These strings must match the field names exactly, because they are pasted into raw SQL.
     */
    public static final String IsRead = "isread";


    public static final int UNREAD = 0;
    /**
     * The queries below write the literals 0 and 1 rather than these constants. If these values
     * change, the SQL must change with them.
     */
    public static final int READ = 1;



    public static final int Type_Entity_System = 0;
    public static final int Type_Entity_Common = 1;
    public static final int Type_Entity_Dynamic = 2; //动态信息
    public static final int Type_Entity_Dynamic_Applause = 3;// 赞
    public static final int Type_Remind = 4;
    public static final int Type_Appoval = 5;//审批
    public static final int Type_Report = 6;//工作汇报
    public static final int Type_Notice = 7;//公告

    /**
     * Rows with this msgtype are left out of every count and list in this class.
     */
    public static final int Illengal_MsgType = 99;

    @DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
    private String msgid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String msgdataid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String entityid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String username;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String usericon;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int msggroupid;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int msgtype;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String msgtitle;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String msgparamX;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String msgstatus;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String msgcontent;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recstatus;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int reccreator;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String reccreated;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int isread;

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public int getMsggroupid() {
        return msggroupid;
    }

    public void setMsggroupid(int msggroupid) {
        this.msggroupid = msggroupid;
    }

    public String getMsgdataid() {
        return msgdataid;
    }

    public void setMsgdataid(String msgdataid) {
        this.msgdataid = msgdataid;
    }

    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public String getMsgtitle() {
        return msgtitle;
    }

    public void setMsgtitle(String msgtitle) {
        this.msgtitle = msgtitle;
    }

    public String getMsgcontent() {
        return msgcontent;
    }

    public void setMsgcontent(String msgcontent) {
        this.msgcontent = msgcontent;
    }

    public String getMsgstatus() {
        return msgstatus;
    }

    public void setMsgstatus(String msgstatus) {
        this.msgstatus = msgstatus;
    }

    public String getMsgparamX() {
        return msgparamX;
    }

    public void setMsgparamX(String msgparamX) {
        this.msgparamX = msgparamX;
    }

    public int getRecstatus() {
        return recstatus;
    }

    public void setRecstatus(int recstatus) {
        this.recstatus = recstatus;
    }

    public int getReccreator() {
        return reccreator;
    }

    public void setReccreator(int reccreator) {
        this.reccreator = reccreator;
    }

    public String getReccreated() {
        return reccreated;
    }

    public void setReccreated(String reccreated) {
        this.reccreated = reccreated;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public static NotifyMessageDALEx get() {
        return SqliteDao.getDao(NotifyMessageDALEx.class, true);
    }


    public int countUnreadMsg(int groupid){
        // Counts unread rows in one group. Only the group id is a bind argument. The type is
        // concatenated as an int, so nothing user-supplied enters the SQL text.
        String sql = "select count(*) from " + TABLE_NAME + " where "+NotifyMessageDALEx.MsgGroupId+" =? and "+NotifyMessageDALEx.IsRead+" =0 and "+NotifyMessageDALEx.MsgType+" <>" +Illengal_MsgType;
        return count(sql, new String[]{String.valueOf(groupid)});
    }

    /**
     * 查询所有未读组的消息列表
     * @param msgGroupId
     * @return
     */
    public List<NotifyMessageDALEx> queryAllUnreadMsgByGroupId(int msgGroupId) {
        // reccreated is VARCHAR, so "desc" sorts by text. This is newest-first only while the
        // stored format sorts lexically.
        String sql = "select * from " + TABLE_NAME + " where "+NotifyMessageDALEx.MsgGroupId+" =? and "+NotifyMessageDALEx.IsRead+" =0 and "+NotifyMessageDALEx.MsgType+" <>" +Illengal_MsgType +" order by "+RecCreated+" desc";
        return findList(sql, new String[]{String.valueOf(msgGroupId)});
    }

    /**
     * 根据消息分类查询已读的消息
     * @param msgGroupId 消息分类
     * @param notInMsgID 需要排除的msgtID
     * @param limit   每次查询的数量
     * @param offset  跳过的条目数量
     * @return
     */
    private List<NotifyMessageDALEx> queryMsgByGroupId(int msgGroupId, List<String> notInMsgID, int limit, int offset){
        // Stays empty when nothing is excluded, and the query then filters only on group, isread
        // and type.
        String NotInMsgField = "";
        List<String> args = new ArrayList<String>();
        // Bind order must follow placeholder order: group id first, then each excluded msgid.
        args.add(String.valueOf(msgGroupId));
        if(notInMsgID != null && notInMsgID.size() != 0){
            for (int i=0; i < notInMsgID.size(); i++){
                args.add(String.valueOf(notInMsgID.get(i)));
            }
            // One placeholder per id, e.g. 3 ids give "?,?,?".
            String notInMsgIDStr = TextUtils.join(",", Collections.nCopies(notInMsgID.size(), "?"));
            if(!TextUtils.isEmpty(notInMsgIDStr)){
                NotInMsgField = NotifyMessageDALEx.MsgId +" not in (" + notInMsgIDStr  +") and ";
            }
        }
        // Offset is applied after the not-in filter. It skips rows among those not already
        // excluded, not among all read rows.
        String sql = "select * from " + TABLE_NAME + " where "+NotifyMessageDALEx.MsgGroupId+" =? and "+ NotInMsgField +NotifyMessageDALEx.IsRead+" =1 and "+NotifyMessageDALEx.MsgType+" <>" +Illengal_MsgType +" order by "+RecCreated+" desc limit "+ limit +" offset " + offset;
        return findList(sql, args.toArray(new String[args.size()]));
    }



    /**
     * 通过msgid加载更多已阅消息
     * @param msgGroupId 消息分类
     * @param readMessageList 已加载过的已读List，作为排除过滤条件
     * @param offset  跳过的条目数量
     * @return
     */
    public List<NotifyMessageDALEx> queryReadMsgByGroupId(int msgGroupId, List<NotifyMessageDALEx> readMessageList, int offset){
        // The msgids of pages already shown are excluded, so rows already loaded are not returned
        // again.
        List<String> notInMsgIDList = new ArrayList<String>();
        if(readMessageList != null && readMessageList.size() != 0){
            for(int i=0; i<readMessageList.size();i++){
                NotifyMessageDALEx readMessage = readMessageList.get(i);
                notInMsgIDList.add(readMessage.getMsgid());
            }
        }
        // Page size is fixed at 20.
        return queryMsgByGroupId(msgGroupId,notInMsgIDList,20,offset);
    }



    // 根据查询结果的ID设置已读
    public  void updateReadStatus(int groupid,List<String> idlist){
        // With nothing to mark, returns before opening a transaction.
        if(idlist == null || idlist.size() == 0){
            return;
        }
        List<String> args = new ArrayList<String>();
        // Group id goes first to match the "=?" that precedes the in-list.
        args.add(String.valueOf(groupid));
        for (int i=0; i<idlist.size(); i++)
            args.add(String.valueOf(idlist.get(i)));

        BaseDB db = null;
        try{
            db = getDB();
            db.getConnection().beginTransaction();  //手动设置开始事务
            ContentValues vals = new ContentValues();
            vals.put(NotifyMessageDALEx.IsRead, 1);
            // Only rows in both the given group and the id list are set to read. Ids from another
            // group are left unread.
            db.update(TABLE_NAME, vals, MsgGroupId + " =? and " + MsgId +" in( "+ TextUtils.join(",", Collections.nCopies(idlist.size(), "?"))+")", args.toArray(new String[args.size()]));
        }catch (Exception e){
            // Exceptions are printed, not rethrown, so callers get no signal whether rows were
            // marked read.
            e.printStackTrace();
        }finally {
            if(db != null){
                //设置事务处理成功，不设置会自动回滚不提交
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();    //处理完成
            }
        }
    }


    public static String getMsgId() {
        return MsgId;
    }

    public static String getMsgParam() {
        return MsgParam;
    }
}
