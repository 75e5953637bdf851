/*
 * Stores chat messages in a local SQLite table and builds, queries, formats and resends them. Each
 * instance is both one message row, mapped through DatabaseField annotations, and a handle for
 * table operations, which callers reach through get(). An outgoing message starts in
 * createSendMessage as Sending and is saved, then moves to Success or Failed.
 * setSendingMessageFailed and reSentMessage let failed messages be retried. Pushed messages go
 * through saveWithChatPushMessageModel into save, which keeps the stored file and receiver values
 * on update and records unread voice status on first insert. Conversation queries attach file
 * records, and paresContent and getMessageNotificationContent turn stored content into display
 * data.
 */
package net.quarora.crm.data.dalex;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.entity.chatmessage.ChatMsgSendMsgEntity;
import net.quarora.crm.receiver.ChatObserver;
import net.quarora.crm.task.FileUploadMesssageTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * A single chat is identified by the pair of account ids in receivers and reccreator, in either
 * direction. Group and business chats are identified by groupid. Every conversation query below
 * builds one of these two filters.
 */
@SuppressLint("DefaultLocale")
public class ChatMessageDALEx extends SqliteBaseDALEx {
    /**
     * These int chat kinds drive clearUnread, getUnreadMessageIds and createSendMessage. Only
     * ChatTypeNew_SingleChat takes the receivers/reccreator path; every other value is treated as
     * a group id.
     */
    public static final int ChatTypeNew_SingleChat = 0;   //单聊
    public static final int ChatTypeNew_GroupPrivate = 1;//存量数据中的私人讨论组提取出来为这个新的类型
    public static final int ChatTypeNew_GroupDepartment = 2;//存量数据中部门群提取出来为这个新的类型
    public static final int ChatTypeNew_GroupEntity = 3;//业务群

    /**
     * These string chat kinds select the WHERE clause in queryLast30Message and queryHistoryData.
     * They are compared with equals, so a caller must pass one of these exact strings.
     */
    public static String ChatType_SingleChat = "ChatType_SingleChat";
    public static String ChatType_Group = "ChatType_Group";
    public static String ChatType_BusinessChat = "ChatType_BusinessChat";

    public static final int MessageLengthType_Short = 1;
    public static final int MessageLengthType_Long = 2;

    public static final int MessageFormatType_Message = 0;

    /**
     * messageSendStatus values. createSendMessage sets Sending. Saves of received or confirmed
     * messages set Success. setSendingMessageFailed turns Sending into Failed, and reSentMessage
     * acts only on Failed.
     */
    public static final int Status_Pending = 0;
    public static final int Status_Sending = 1;
    public static final int Status_Success = 2;
    public static final int Status_Failed = 3;


    //显示time
    public static int TimeVisible_Visible = 1;
    /**
     * These static fields are not final, so any code can reassign them. reSentMessage relies on
     * TimeVisible_NotInit when it saves after a successful send.
     */
    public static int TimeVisible_InVisible = 0;
    public static int TimeVisible_NotInit = 2;


    /**
     * recstatus values. getUnreadMessageIds filters on the literal 1, which is MsgStatus_Unread,
     * and clearUnread writes MsgStatus_Readed.
     */
    public static final int MsgStatus_Deleted = 0;
    public static final int MsgStatus_Unread = 1;
    public static final int MsgStatus_Readed = 2;

    /**
     * msgtype values. getMessageNotificationContent formats only MESSAGETYPE_CHATMESSAGE as
     * ordinary content. Every other value goes through dealSystemMessage.
     */
    public static final int MESSAGETYPE_CHATMESSAGE = 1;//聊天信息
    public static final int MESSAGETYPE_GROUP_CREATE = 2;//创建群组
    public static final int MESSAGETYPE_GROUP_DELETE = 3;//删除群组
    public static final int MESSAGETYPE_GROUP_JOIN = 4;//申请加入群组
    public static final int MESSAGETYPE_GROUP_EXIT = 5;//退出群组
    public static final int MESSAGETYPE_GROUP_REMOVEMEMBER = 6;//删除群成员
    public static final int MESSAGETYPE_GROUP_MODIFYMESSAGE = 7;//取消加入群组
    public static final int MESSAGETYPE_GROUP_SETMANAGER = 8;//授权


    public static final int ISHISTORY_TRUE = 1;//查询历史数据
    public static final int ISHISTORY_False = 0;//不查询历史数据

    /**
     * Primary key. Both save methods look up an existing row by this id to choose between update
     * and insert.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String chatmsgid;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int reccreator;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwsendername;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String chatcon;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int contype;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwmessageformattype;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int msgtype;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int chattype;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String groupid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String reccreated;
    /**
     * Starts at 0, which equals Status_Pending, until a setter or createSendMessage changes it.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int messageSendStatus = 0;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int receivers;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String fileid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String entityid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String businessid;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recversion;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recstatus;
    /**
     * Defaults to TimeVisible_NotInit for new instances.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int timeVisible = TimeVisible_NotInit;

    /*其他参数*/
    private FileDALEx fileDALEx;//文件对象
    /**
     * These are the map keys that paresContent writes for picture, voice and location content.
     */
    public static final String ContentFiled_latitude = "Latitude"; //纬度
    public static final String ContentFiled_Longitude = "Longitude";//经度
    public static final String ContentFiled_street = "Street";//地址
    public static final String ContentFiled_second = "Second";//秒数
    public static final String ContentFiled_url = "URL";//文件路径
    /**
     * These column-name constants match the annotated field names. They are used in the raw SQL
     * and as ContentValues keys, so renaming a field means changing its constant too.
     */
    public static final String FILEID = "fileid";
    public static final String MESSAGESENDSTATUS = "messageSendStatus";
    public static final String XWSENDERNAME = "xwsendername";
    public static final String XWSENDTIME = "reccreated";
    public static final String XWCONTENT = "chatcon";
    public static final String XWCONTENTTYPE = "contype";
    public static final String XWMESSAGEID = "chatmsgid";
    public static final String XWSENDER = "reccreator";
    public static final String XWMESSAGETYPE = "msgtype";
    public static final String XWRECEIVER = "receivers";
    public static final String XWGROUPID = "groupid";
    public static final String XWMESSAGEFORMATTYPE = "xwmessageformattype";
    public static final String XWRECSTATUS = "recstatus";
    public static final String RECVERSION = "recversion";
    public static final String SYNCMESSAGEID = "syncmessageid";

    /***新版客户端结构調整***/
    public static final int MessageType_Department = 1;
    public static final int MessageType_Group = 2;
    public static final int MessageType_Business = 3;
    public static final int MessageType_Private = 4;

    public static final int ContentType_Text = 1;
    public static final int ContentType_Pic = 2;
    public static final int ContentType_Voice = 3;
    public static final int ContentType_Location = 4;
    public static final int ContentType_File = 5;
    @Deprecated
    public static final int ContentType_System = 6;


    /**
     * Returns the shared DAO instance from SqliteDao. Most methods reach other rows through get()
     * instead of building new objects.
     */
    public static ChatMessageDALEx get() {
        return SqliteDao.getDao(ChatMessageDALEx.class);
    }

    @Override
    protected ContentValues tranform2Values() {
        // Starts from the annotation-based mapping. ContentValues.put then replaces any existing
        // key, so the lines below override groupid or receivers.
        ContentValues values = super.tranform2Values();
        // A real group id, meaning non-empty and not ChatGroupDALEx.NULLGROUPID, is written
        // explicitly. Without one, a zero receivers is replaced by the current account id. For
        // example, a single-chat row with receivers 0 is stored addressed to the local user.
        if (!TextUtils.isEmpty(getGroupid()) && !getGroupid().equals(ChatGroupDALEx.NULLGROUPID)) {
            values.put(XWGROUPID, getGroupid());
        } else {
            if (getReceivers() == 0) {
                values.put(XWRECEIVER, CrmAppContext.getInstance().getLastOriginalAccount());
            }
        }
        return values;
    }

    /**
     * 添加聊天信息
     *
     * @param chatmsg
     */
    public void save(final ChatMessageDALEx chatmsg) {
        // Upserts one message inside its own transaction. An update keeps the stored fileid and
        // receivers, while an insert may also create a voice read-status row.
        BaseDB db = null;
        Cursor cursor = null;
        try {
            db = getDB();
            // The transaction covers the lookup, the write and any VoiceReadStatusDALEx save made
            // on the same connection.
            db.getConnection().beginTransaction();
            ContentValues values = chatmsg.tranform2Values();
            // 查询语句
            String sql = "select * from  " + TABLE_NAME + " where  " + "chatmsgid" + "=?  ";
            cursor = db.find(sql, new String[]{chatmsg.getChatmsgid()});
            // An existing row with the same chatmsgid means this is an update rather than an
            // insert.
            if (cursor != null && cursor.moveToNext()) {
                //更新时保留原有的fileid和receivers
                String data = cursor.getString(cursor.getColumnIndex(FILEID));
                // The stored fileid and receivers overwrite the incoming ones. A later save that
                // lacks them, such as from a push, therefore cannot clear a local file link or
                // recipient. Both are read back as strings.
                values.put(FILEID, data);
                data = cursor.getString(cursor.getColumnIndex(XWRECEIVER));
                values.put(XWRECEIVER, data);
                db.update(TABLE_NAME, values, "chatmsgid=?", new String[]{chatmsg.getChatmsgid()});

            } else {
                // New rows only. Resaving an existing message never creates a second voice
                // read-status entry.
                db.save(TABLE_NAME, values);
                /**声音未读信息**/
                boolean isCreateSelf = CrmAppContext.getInstance().getLastOriginalAccount().equals(chatmsg.getReccreator() + "");
                boolean isVoiceType = chatmsg.getContype() == 3 ? true : false;
                if (!isCreateSelf && isVoiceType) {
                    VoiceReadStatusDALEx dalEx = new VoiceReadStatusDALEx();
                    dalEx.setMsgid(chatmsg.getChatmsgid());
                    dalEx.setStatus(0);
                    dalEx.saveOrUpdate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // setTransactionSuccessful runs in finally whether or not an exception was caught. Any
            // writes made before a failure are committed. The cursor is closed first so it does
            // not outlive the transaction.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    /**
     * 添加聊天信息
     *
     * @param chatMessageDALExes
     */
    public void save(final ChatMessageDALEx[] chatMessageDALExes) {
        // Batch variant of save. The whole array shares one transaction, and each message is
        // forced to Status_Success. An empty array just opens and commits an empty transaction.
        BaseDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            for (ChatMessageDALEx chatmsg : chatMessageDALExes) {
                Cursor cursor = null;
                // Messages saved in a batch are taken as delivered, so each one is set to Success
                // before it is mapped to values.
                chatmsg.setMessageSendStatus(Status_Success);
                ContentValues values = chatmsg.tranform2Values();
                // 查询语句
                String sql = "select * from  " + TABLE_NAME + " where  " + XWMESSAGEID + "=? ";
                // This per-message try/finally lets one failing message be skipped without
                // aborting the rest of the batch. It also closes each cursor before the next
                // lookup.
                try {
                    cursor = db.find(sql, new String[]{chatmsg.getChatmsgid()});
                    if (cursor != null && cursor.moveToNext()) {
                        //更新时保留原有的fileid和receivers
                        String data = cursor.getString(cursor.getColumnIndex(FILEID));
                        // Unlike the single save, this also copies the stored fileid and receivers
                        // back onto the in-memory object, so callers holding the array see the
                        // persisted values.
                        chatmsg.setFileid(data);
                        values.put(FILEID, data);
                        int receivers = cursor.getInt(cursor.getColumnIndex(XWRECEIVER));
                        chatmsg.setReceivers(receivers);
                        values.put(XWRECEIVER, receivers);
                        db.update(TABLE_NAME, values, "chatmsgid=?", new String[]{chatmsg.getChatmsgid()});

                    } else {
                        db.save(TABLE_NAME, values);
                        // The self check here uses getLastAccount, where the single save uses
                        // getLastOriginalAccount. The voice read-status rule otherwise matches the
                        // single save.
                        boolean isCreateSelf = CrmAppContext.getInstance().getLastAccount().equals(chatmsg.getReccreator() + "");
                        boolean isVoiceType = chatmsg.getContype() == 3 ? true : false;
                        if (!isCreateSelf && isVoiceType) {
                            VoiceReadStatusDALEx dalEx = new VoiceReadStatusDALEx();
                            dalEx.setMsgid(chatmsg.getChatmsgid());
                            dalEx.setStatus(0);
                            dalEx.saveOrUpdate();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Commits once for the whole batch, after every message has been attempted.
            if (db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }

    }

    /**
     * 增加单聊未读数
     *
     * @param chatmsg
     */
    public void savePrivateUnread(final ChatMessageDALEx chatmsg) {
        // Single-chat unread counts are keyed by the sender's account id as a string, which
        // matches the chatid used by clearUnread.
        String roleid = "";
        roleid = chatmsg.getReccreator() + "";
        /***1。增加未读信息***/
        ChatUnreadDALEx.get().increaseUnread(roleid);

    }

    /**
     * 增加群聊未读数
     *
     * @param chatmsg
     */
    public void saveGroupUnread(final ChatMessageDALEx chatmsg) {
        // Group unread counts are keyed by the group id.
        String groupid = chatmsg.getGroupid();
        ChatUnreadDALEx.get().increaseUnread(groupid);
    }

    /**
     * 增加业务聊天未读信息
     */
    public void saveBusinessUnread(ChatMessageDALEx chatmsg) {
        // Business chats share the group key scheme, so they use the same counter as groups with
        // the same groupid.
        String groupid = chatmsg.getGroupid();
        ChatUnreadDALEx.get().increaseUnread(groupid);
    }

    /**
     * 清除Group或者单聊未读信息
     * 双方都已读
     * 自己已读
     *
     * @param chatid
     * @param chatType
     */
    public void clearUnread(String chatid, int chatType) {
        // Marks every message in one conversation as MsgStatus_Readed in a single UPDATE. This
        // covers messages in both directions of a single chat, whatever their previous recstatus.
        BaseDB db = null;
        String where = "";
        String[] whereArgs;
        // The arguments are ordered as receivers=chatid with reccreator=self, then receivers=self
        // with reccreator=chatid. This matches messages sent by either side.
        if (chatType == ChatTypeNew_SingleChat) {
            String selfid = CrmAppContext.getInstance().getLastOriginalAccount();
            where = " ( receivers=? and reccreator=?) or  ( receivers=? and reccreator=?) ";
            whereArgs = new String[]{chatid, selfid, selfid, chatid};
        } else {
            where = "groupid = ?";
            whereArgs = new String[]{chatid};
        }
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            ContentValues values = new ContentValues();
            values.put(XWRECSTATUS, MsgStatus_Readed);
            db.update(TABLE_NAME, values, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    public void deleteByGroupid(String groupid) {
        try {
            // The isTableExits check lets this run before the table has been created without
            // raising an error.
            BaseDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                db.delete(TABLE_NAME, "groupid=?", new String[]{groupid});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Group或者单聊之前的聊天记录，包括图片url
     *
     * @param groupid
     * @return
     */
    public List<ChatMessageDALEx> queryLast30Message(String chattype, String groupid, int limited) {
        // Returns up to `limited` messages of one conversation, newest first, each with its
        // FileDALEx attached when fileid is set. Only the three ChatType_ strings produce a query.
        String sql = "";
        String sqlSingle = "";
        String switchwhere = "";
        String[] args = new String[]{};
        if (chattype.equals(ChatType_SingleChat)) {
            String selfid = CrmAppContext.getInstance().getLastOriginalAccount();
            switchwhere = " (( receivers=? and reccreator=?) or  ( receivers=? and reccreator=?)) ";
            args = new String[]{groupid, selfid, selfid, groupid};
            // limited is concatenated into the SQL, so it must be an int. For example, limited=30
            // gives "... ORDER BY datetime(reccreated) desc limit 30", which selects the 30 latest
            // rows.
            sqlSingle = "select * from  " + TABLE_NAME + " where " + switchwhere + " ORDER BY datetime(reccreated) desc  limit " + limited;
            sql = sqlSingle;
        } else if (chattype.equals(ChatType_Group) || chattype.equals(ChatType_BusinessChat)) {
            sqlSingle = "select * from  " + TABLE_NAME + " where groupid =?" + " ORDER BY datetime(reccreated) desc  limit " + limited;
            args = new String[]{groupid};
            sql = sqlSingle;
        }

        // The outer select reapplies descending order on the limited subquery, so the result stays
        // newest first.
        String allsql = "select * from (" + sql + ") order by datetime(reccreated) desc";
        // onResult runs for each mapped row. It resolves fileid to a FileDALEx record so callers
        // can show images or voice without a second query.
        List<ChatMessageDALEx> varlist = findList(allsql, args, new OnQueryListener() {
            @Override
            public <T extends SqliteBaseDALEx> void onResult(Cursor cursor, T t) {
                ChatMessageDALEx message = (ChatMessageDALEx) t;
                if (!TextUtils.isEmpty(message.getFileid())) {
                    message.setFileDALEx(FileDALEx.get().queryById(message.getFileid()));
                }

            }

            @Override
            public void onException(Exception e) {

            }
        });


        return varlist;
    }

    /**
     * 获取Group或者单聊之前的聊天记录，包括图片url
     *
     * @param groupid
     * @return
     */
    public List<ChatMessageDALEx> queryHistoryData(String chattype, String groupid, int limited, String sendtime) {
        // Paged variant of queryLast30Message. It returns up to `limited` messages strictly older
        // than sendtime, newest first, for loading earlier history.
        String sql = "";
        String sqlSingle = "";
        String switchwhere = "";
        String[] args = new String[]{};
        // datetime() on both sides compares reccreated and sendtime as times. sendtime should
        // therefore be in a format that SQLite datetime accepts.
        String timewhere = " and  datetime(reccreated) < datetime(?) ";
        if (chattype.equals(ChatType_SingleChat)) {
            String selfid = CrmAppContext.getInstance().getLastOriginalAccount();
            switchwhere = " (( receivers=? and reccreator=?) or  ( receivers=? and reccreator=?)) " + timewhere;
            // The argument order follows the placeholders: the four pair ids first, then sendtime
            // for the time clause appended to the WHERE.
            args = new String[]{groupid, selfid, selfid, groupid, sendtime};
            sqlSingle = "select * from  " + TABLE_NAME + " where " + switchwhere + " ORDER BY datetime(reccreated) desc  limit " + limited;
            sql = sqlSingle;
        } else if (chattype.equals(ChatType_Group) || chattype.equals(ChatType_BusinessChat)) {
            sqlSingle = "select * from  " + TABLE_NAME + " where groupid =?" + timewhere + " ORDER BY datetime(reccreated) desc  limit " + limited;
            args = new String[]{groupid, sendtime};
            sql = sqlSingle;
        }

        String allsql = "select * from (" + sql + ") order by datetime(reccreated) desc";
        List<ChatMessageDALEx> varlist = findList(allsql, args, new OnQueryListener() {
            @Override
            public <T extends SqliteBaseDALEx> void onResult(Cursor cursor, T t) {
                ChatMessageDALEx message = (ChatMessageDALEx) t;
                if (!TextUtils.isEmpty(message.getFileid())) {
                    message.setFileDALEx(FileDALEx.get().queryById(message.getFileid()));
                }

            }

            @Override
            public void onException(Exception e) {

            }
        });
        return varlist;
    }

    /**
     * 通过Id获取消息
     */
    public ChatMessageDALEx queryMessageById(String msgId) {
        // Looks up one message by primary key through findById and attaches its FileDALEx when
        // fileid is set.
        ChatMessageDALEx chatMessageDALEx = (ChatMessageDALEx) findById(msgId, new OnQueryListener() {
            @Override
            public <T extends SqliteBaseDALEx> void onResult(Cursor cursor, T t) {
                ChatMessageDALEx message = (ChatMessageDALEx) t;
                if (!TextUtils.isEmpty(message.getFileid())) {
                    message.setFileDALEx(FileDALEx.get().queryById(message.getFileid()));
                }
            }

            @Override
            public void onException(Exception e) {

            }
        });
        return chatMessageDALEx;
    }

    /**
     * 解析多媒体信息
     */
    public Map<String, Object> paresContent(ChatMessageDALEx msg) {
        // Splits stored content into a map by content type. Text goes under "content" and a
        // picture under the URL key. Voice and location are semicolon-separated strings. Other
        // types return an empty map.
        Map<String, Object> map = new HashMap<String, Object>();
        String content = msg.getChatcon();
        int contentType = msg.getContype();
        switch (contentType) {
            case ChatMessageDALEx.ContentType_Text: {
                map.put("content", content);
                break;
            }
            case ChatMessageDALEx.ContentType_Pic: {
                map.put(ChatMessageDALEx.ContentFiled_url, content);
                break;
            }
            case ChatMessageDALEx.ContentType_Voice: {
                // For voice, chatcon holds "seconds;path". For example, "12;/a/b.amr" gives Second
                // "12" and URL "/a/b.amr". chatcon must be non-null because split is called on it.
                String[] url = content.split(";");
                String second = null;
                String path = null;
                int length = url.length;
                // String.split drops trailing empty parts, so ";" gives length 0 and "12" or "12;"
                // gives length 1. With three or more parts no case matches, and both keys are
                // stored as null.
                switch (length) {
                    case 0: {
                        second = "";
                        path = "";
                        break;
                    }
                    case 1: {
                        second = url[0];
                        path = "";
                        break;
                    }
                    case 2: {
                        second = url[0];
                        path = url[1];
                        break;
                    }
                }
                map.put(ChatMessageDALEx.ContentFiled_second, second);
                map.put(ChatMessageDALEx.ContentFiled_url, path);
                break;
            }
            case ChatMessageDALEx.ContentType_Location: {
                // For location, chatcon is read as longitude;latitude;street. Missing trailing
                // parts become "", and four or more parts fall to default, which leaves all three
                // values null.
                String[] url = content.split(";");
                int length = url.length;
                String Longitude = null;
                String latitude = null;
                String street = null;
                switch (length) {
                    case 0: {
                        Longitude = "";
                        latitude = "";
                        street = "";
                        break;
                    }
                    case 1: {
                        Longitude = url[0];
                        latitude = "";
                        street = "";
                        break;
                    }
                    case 2: {
                        Longitude = url[0];
                        latitude = url[1];
                        street = "";
                        break;
                    }
                    case 3: {
                        Longitude = url[0];
                        latitude = url[1];
                        street = url[2];
                        break;
                    }
                    default: {
                        break;
                    }
                }
                map.put(ChatMessageDALEx.ContentFiled_Longitude, Longitude);
                map.put(ChatMessageDALEx.ContentFiled_latitude, latitude);
                map.put(ChatMessageDALEx.ContentFiled_street, street);
                break;
            }
        }
        return map;
    }

    /**
     * 定义通知栏的内容
     *
     * @param msg
     * @return
     */
    public String getMessageNotificationContent(ChatMessageDALEx msg) {

        // Builds the notification text. Non-chat message types go through dealSystemMessage. Other
        // people's group messages get a "sender:" prefix, and everything else shows the content or
        // a type tag alone.
        String selfId = CrmAppContext.getInstance().getLastOriginalAccount();
        String notificationContent = null;
        if (msg.getMsgtype() != MESSAGETYPE_CHATMESSAGE) {
            notificationContent = get().dealSystemMessage(msg);
        } else if (!String.valueOf(msg.getReccreator()).equals(selfId) && !TextUtils.isEmpty(msg.getGroupid())) {
            int contentType = msg.getContype();
            switch (contentType) {
                case ChatMessageDALEx.ContentType_Text: {
                    notificationContent = msg.getXwsendername() + ":" + msg.getChatcon();
                    break;
                }
                case ChatMessageDALEx.ContentType_Pic: {
                    notificationContent = msg.getXwsendername() + ":" + "[图片]";
                    break;
                }
                case ChatMessageDALEx.ContentType_Voice: {
                    notificationContent = msg.getXwsendername() + ":" + "[语音]";
                    break;
                }
                case ChatMessageDALEx.ContentType_Location: {
                    notificationContent = msg.getXwsendername() + ":" + "[位置]";
                    break;
                }
                case ChatMessageDALEx.ContentType_File: {
                    notificationContent = msg.getXwsendername() + ":" + "[文件]";
                    break;
                }
            }


        } else {

            // This branch covers single chats and the user's own messages, and shows no sender
            // name. Unlisted content types leave the result null.
            int contentType = msg.getContype();
            switch (contentType) {
                case ChatMessageDALEx.ContentType_Text: {
                    notificationContent = msg.getChatcon();
                    break;
                }
                case ChatMessageDALEx.ContentType_Pic: {
                    notificationContent = "[图片]";
                    break;
                }
                case ChatMessageDALEx.ContentType_Voice: {
                    notificationContent = "[语音]";
                    break;
                }
                case ChatMessageDALEx.ContentType_Location: {
                    notificationContent = "[位置]";
                    break;
                }
                case ChatMessageDALEx.ContentType_File: {
                    notificationContent = "[文件]";
                    break;
                }
            }
        }
        return notificationContent;
    }

    //系统消息中把自己的名字替换成“你”
    public String dealSystemMessage(ChatMessageDALEx msg) {

        // Replaces the user's own name with "你" in system messages. It returns the content
        // unchanged when the name is absent or ambiguous, such as when it occurs twice or is
        // shared by another member of the group.
        String content = msg.getChatcon();
        int creatorId = msg.getReccreator();
        // Integer.valueOf requires the stored account id to be numeric. The user record found next
        // must exist, because getUsername is called on it directly.
        int selfId = Integer.valueOf(CrmAppContext.getInstance().getLastOriginalAccount());

        UserDalex self = UserDalex.get().findById("" + selfId);
        String selfName = self.getUsername();
        if (!content.contains(selfName)) {
            return content;
        }
        String tmpcontent = content;
        // When the user created the message, the first occurrence of the name is replaced. The
        // change is kept only if no copy of the name remains. For example, with name A, "A added
        // B" becomes "你 added B", while "A added A" is left as it is.
        if (creatorId == selfId) {
            tmpcontent = content.replaceFirst(selfName, "你");
            if (!tmpcontent.contains(selfName)) {
                content = tmpcontent;
            }
        }

        // If another group member has the same name, no further replacement is made, because the
        // name cannot be tied to the user.
        if (ChatGroupMemberDALEx.get().isRepeatNameInChatGroup(msg.getGroupid(), selfName)) {
            return content;
        }
        // For the listed group event types, tmpcontent is used, which may already hold one
        // replacement. For example, a creator-self "A added A" becomes "你 added A", then "你 added
        // 你", and that is returned. MESSAGETYPE_GROUP_DELETE is not listed, so it gets only the
        // creator-self replacement.
        switch (msg.getMsgtype()) {
            case ChatMessageDALEx.MESSAGETYPE_GROUP_CREATE:
            case ChatMessageDALEx.MESSAGETYPE_GROUP_JOIN:
            case ChatMessageDALEx.MESSAGETYPE_GROUP_EXIT:
            case ChatMessageDALEx.MESSAGETYPE_GROUP_REMOVEMEMBER:
            case ChatMessageDALEx.MESSAGETYPE_GROUP_MODIFYMESSAGE:
            case ChatMessageDALEx.MESSAGETYPE_GROUP_SETMANAGER: {
                if (tmpcontent.contains(selfName)) {
                    String replaced = tmpcontent.replaceFirst(selfName, "你");
                    if (!replaced.contains(selfName)) {
                        return replaced;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        return content;
    }

    public void reSentMessage(final Context context, final ChatMessageDALEx dalex) {
        // Only a message in Status_Failed is resent. It is switched to Sending and saved before
        // any network work, so the UI and setSendingMessageFailed see it as in flight.
        if (dalex.getMessageSendStatus() != ChatMessageDALEx.Status_Failed) {
            return;
        }
        dalex.setMessageSendStatus(ChatMessageDALEx.Status_Sending);
        ChatMessageDALEx.get().save(dalex);
        int contentType = dalex.getContype();
        switch (contentType) {
            case ChatMessageDALEx.ContentType_Text: {
                // Text is sent directly by ChatMsgSendMsgEntity in the background. Picture and
                // voice are handed to FileUploadMesssageTask. Location and file content get no
                // send task here, so they stay in Sending.
                SimpleTask task = new SimpleTask() {
                    private ChatMsgSendMsgEntity sendMsgEntity;

                    @Override
                    protected Object doInBackground(String... strings) {
                        sendMsgEntity = new ChatMsgSendMsgEntity();
                        return sendMsgEntity.request(dalex);
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        String result = (String) o;
                        // A result of TAG_SUCCESS or an empty result counts as sent. Any other
                        // string is shown as an error, and that path casts context to
                        // BasicSherlockActivity, so the caller's context must be one.
                        if (BaseResponseEntity.TAG_SUCCESS.equals(result) || TextUtils.isEmpty(result)) {
                            //发送成功
                            int visible = dalex.getTimeVisible();
                            dalex.setTimeVisible(TimeVisible_NotInit);
                            ChatMessageDALEx.get().save(dalex);
                            dalex.setTimeVisible(visible);
                            ChatObserver.notifyChatMessage(context, dalex.getChatmsgid(), ChatMessageDALEx.Status_Success);

                            //保存最近联系人
                            String tempTime = dalex.getReccreated();
                            dalex.setReccreated(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                            RecentlyMessageDALEx.get().save(dalex);
                            dalex.setReccreated(tempTime);
                            //广播通知界面刷新
                            context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_RECENTLY));
                        } else {
                            ((BasicSherlockActivity) context).onToastErrorMsg(result);
                            ChatObserver.notifyChatMessage(context, dalex.getChatmsgid(), ChatMessageDALEx.Status_Failed);
                        }
                        // This broadcast runs after both outcomes, so the recent list is refreshed
                        // whether the send succeeded or failed.
                        context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_RECENTLY));
                    }
                };
                task.startTask();
                break;
            }
            case ChatMessageDALEx.ContentType_Pic: {
                // Without a fileid there is nothing to upload and the method returns with the
                // message left in Sending. With one, the upload task gets the file record's id and
                // the message id.
                if (dalex.getFileid() == null) {
                    break;
                }
                FileDALEx fileEx = FileDALEx.get().queryById(dalex.getFileid());
                FileUploadMesssageTask uploadTask = new FileUploadMesssageTask(context, true);
                uploadTask.startTask(context, new Object[]{fileEx.getFileid(), dalex.getChatmsgid()});
                break;
            }

            // Voice resends follow the same upload path as pictures.
            case ChatMessageDALEx.ContentType_Voice: {
                if (dalex.getFileid() == null) {
                    break;
                }
                FileDALEx fileEx = FileDALEx.get().queryById(dalex.getFileid());
                FileUploadMesssageTask uploadTask = new FileUploadMesssageTask(context, true);
                uploadTask.startTask(context, new Object[]{fileEx.getFileid(), dalex.getChatmsgid()});
                break;
            }
        }
    }

    public FileDALEx getFileDALEx() {
        return fileDALEx;
    }

    public void setFileDALEx(FileDALEx fileDALEx) {
        this.fileDALEx = fileDALEx;
    }

    /*判断消息是否存在*/
    public boolean isMessageExsit(String messageid) {
        // Checks by chatmsgid through the base isExist, without loading the row.
        return super.isExist(XWMESSAGEID, messageid);
    }

    public static ChatMessageDALEx saveSystemMessage(String content, String msgid, String groupid, int type) {
        // The type is passed as msgType and groupid as receivers under ChatTypeNew_GroupPrivate,
        // so groupid becomes the row's groupid. createSendMessage returns null when the current
        // user's contact is missing, so that contact must exist.
        ChatMessageDALEx msgDalex = ChatMessageDALEx.get().createSendMessage(content, ChatMessageDALEx.ContentType_Text, null, ChatMessageDALEx.ChatTypeNew_GroupPrivate, type, groupid);
        msgDalex.setChatmsgid(msgid);
        // The generated UUID is replaced by the given message id, and the message is marked
        // delivered and unread before saving. It is also recorded in the recent-contact list.
        msgDalex.setMessageSendStatus(ChatMessageDALEx.Status_Success);
        msgDalex.setRecstatus(ChatMessageDALEx.MsgStatus_Unread);
        ChatMessageDALEx.get().save(msgDalex);
        //存储最近联系人
        RecentlyMessageDALEx.get().save(msgDalex);
        return msgDalex;
    }

    /*
     * 获取未读消息的ID
     */
    public List<String> getUnreadMessageIds(String chatid, int chatType) {
        // Collects the ids of MsgStatus_Unread messages in one conversation, using the same
        // filters as clearUnread. It returns an empty list when none are found.
        List<String> unreads = new ArrayList<String>();
        String where = "";
        String[] whereArgs;
        if (chatType == ChatTypeNew_SingleChat) {
            String selfid = CrmAppContext.getInstance().getLastOriginalAccount();
            where = " (( receivers=? and reccreator=?) or  ( receivers=? and reccreator=?)) ";
            whereArgs = new String[]{chatid, selfid, selfid, chatid};
        } else {
            where = "groupid = ?";
            whereArgs = new String[]{chatid};
        }
        // The outer parentheses in the single-chat clause matter because AND binds tighter than
        // OR. Without them, the recstatus=1 test would apply only to the second sender/receiver
        // pair.
        List<ChatMessageDALEx> list = findList(" select * from " + TABLE_NAME + " where " + where + " and " + XWRECSTATUS + " =1", whereArgs);
        if (list != null && list.size() > 0) {
            for (ChatMessageDALEx msgid : list) {
                unreads.add(msgid.getChatmsgid());
            }
        }
        return unreads;
    }

    /**
     * 创建一条待发送消息
     *
     * @param content
     * @param contentType
     * @param filePath
     * @param chatType
     * @param msgType
     * @param receivers
     * @return
     */
    public ChatMessageDALEx createSendMessage(String content, int contentType, String
            filePath, int chatType, int msgType, String receivers) {
        // Builds an unsaved outgoing message with a random UUID, the current account as creator,
        // server time as creation time, status Sending and recstatus Readed.
        ChatMessageDALEx chatMessageDALEx = null;
        String chatmsgid = UUID.randomUUID().toString();
        try {
            chatMessageDALEx = new ChatMessageDALEx();
            ContactDALExNew contact = (ContactDALExNew) ContactDALExNew.get().findById(CrmAppContext.getInstance().getLastOriginalAccount());
            // With no contact record for the current account there is no sender name to set, so
            // null is returned.
            if (contact == null)
                return null;
            // A single chat parses receivers as an account id, for example "1001" becomes 1001,
            // and leaves groupid empty. Any other chat type stores 0 receivers and treats the
            // string as the group id.
            if (chatType == ChatTypeNew_SingleChat) {
                chatMessageDALEx.setReceivers(Integer.valueOf(receivers));
                chatMessageDALEx.setGroupid("");
            } else {
                chatMessageDALEx.setReceivers(0);
                chatMessageDALEx.setGroupid(receivers);
            }

            chatMessageDALEx.setChattype(chatType);
            chatMessageDALEx.setMsgtype(msgType);
            chatMessageDALEx.setMessageSendStatus(Status_Sending);
            chatMessageDALEx.setChatcon(content);
            chatMessageDALEx.setContype(contentType);
            chatMessageDALEx.setReccreated(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
            chatMessageDALEx.setReccreator(Integer.valueOf(CrmAppContext.getInstance().getLastOriginalAccount()));
            chatMessageDALEx.setXwsendername(contact.getUsername());
            chatMessageDALEx.setXwmessageformattype(MessageFormatType_Message);
            chatMessageDALEx.setChatmsgid(chatmsgid);
            // The file path is stored in fileid. reSentMessage later passes this value to
            // FileDALEx.queryById.
            chatMessageDALEx.setFileid(filePath);
            chatMessageDALEx.setRecstatus(MsgStatus_Readed);
        } catch (Exception e) {
            // Exceptions are only printed. Because the object was created first, a failure such as
            // a non-numeric receivers string returns a partly filled message rather than null.
            e.printStackTrace();
        }
        return chatMessageDALEx;
    }

    //获取发送中的消息，变为发送失败状态
    public void setSendingMessageFailed() {
        // Turns every row still marked Sending into Failed in one UPDATE. This makes those rows
        // eligible for reSentMessage. Nothing happens if the table does not exist yet.
        BaseDB db = null;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                ContentValues cv = new ContentValues();
                cv.put(MESSAGESENDSTATUS, Status_Failed);
                db.update(TABLE_NAME, cv, MESSAGESENDSTATUS + "=?", new String[]{Status_Sending + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getChatmsgid() {
        return chatmsgid;
    }

    public void setChatmsgid(String chatmsgid) {
        this.chatmsgid = chatmsgid;
    }

    public int getReccreator() {
        return reccreator;
    }

    public void setReccreator(int reccreator) {
        this.reccreator = reccreator;
    }

    public String getXwsendername() {
        return xwsendername;
    }

    public void setXwsendername(String xwsendername) {
        this.xwsendername = xwsendername;
    }

    public String getChatcon() {
        return chatcon;
    }

    public void setChatcon(String chatcon) {
        this.chatcon = chatcon;
    }

    public int getContype() {
        return contype;
    }

    public void setContype(int contype) {
        this.contype = contype;
    }

    public int getXwmessageformattype() {
        return xwmessageformattype;
    }

    public void setXwmessageformattype(int xwmessageformattype) {
        this.xwmessageformattype = xwmessageformattype;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public String getReccreated() {
        return reccreated;
    }

    public void setReccreated(String reccreated) {
        this.reccreated = reccreated;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public int getMessageSendStatus() {
        return messageSendStatus;
    }

    public void setMessageSendStatus(int messageSendStatus) {
        this.messageSendStatus = messageSendStatus;
    }

    public int getReceivers() {
        return receivers;
    }

    public void setReceivers(int receivers) {
        this.receivers = receivers;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }

    public String getBusinessid() {
        return businessid;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }

    public int getRecversion() {
        return recversion;
    }

    public void setRecversion(int recversion) {
        this.recversion = recversion;
    }

    public int getRecstatus() {
        return recstatus;
    }

    public void setRecstatus(int recstatus) {
        this.recstatus = recstatus;
    }

    public int getChattype() {
        return chattype;
    }

    public void setChattype(int chattype) {
        this.chattype = chattype;
    }

    public int getTimeVisible() {
        return timeVisible;
    }

    public void setTimeVisible(int timeVisible) {
        this.timeVisible = timeVisible;
    }
    /*推送model*/

    public class ChatPushMessageModel {
        /**
         * This is an inner (non-static) class, so creating one needs an enclosing ChatMessageDALEx
         * instance. saveWithChatPushMessageModel copies its public fields onto a message row one
         * by one.
         */
        public String mid;//消息ID
        public String gid;//组ID
        public String eid;//消息的实体ID
        public String bid;//业务ID
        public String fid;//消息内容
        public int mt;//消息类型
        public int ct;//内容类型
        public int s;//消息发送人
        public int ctype;//聊天类型
        public String v;//记录版本
        public String t;//发送时间

        public String getMessageid() {
            return mid;
        }

        public int getContentType() {
            return ct;
        }

        public String getSendTime() {
            return t;
        }

        public String getRecVersion() {
            return v;
        }

        public void setContent(String fid) {
            this.fid = fid;
        }
    }

    /**
     * 推送存储消息
     */
    public ChatMessageDALEx saveWithChatPushMessageModel(ChatPushMessageModel model) {
        // Maps a pushed model to a new row marked Unread and Success, then saves it through save.
        // An existing message with the same mid keeps its stored fileid and receivers.
        ChatMessageDALEx chatMessageDALEx = new ChatMessageDALEx();
        chatMessageDALEx.setChatmsgid(model.mid);
        chatMessageDALEx.setGroupid(model.gid);
        chatMessageDALEx.setEntityid(model.eid);
        chatMessageDALEx.setBusinessid(model.bid);
        chatMessageDALEx.setChatcon(model.fid);
        chatMessageDALEx.setMsgtype(model.mt);
        chatMessageDALEx.setContype(model.ct);
        chatMessageDALEx.setReccreator(model.s);
        chatMessageDALEx.setChattype(model.ctype);
        // Integer.valueOf requires the model's version string to be numeric. A missing or
        // non-numeric value throws before anything is saved.
        chatMessageDALEx.setRecversion(Integer.valueOf(model.v));
        chatMessageDALEx.setReccreated(model.t);
        chatMessageDALEx.setRecstatus(ChatMessageDALEx.MsgStatus_Unread);
        // The sender name comes from the local contact whose id matches the model's sender. If no
        // contact is found, xwsendername stays unset.
        ContactDALExNew contact = (ContactDALExNew) ContactDALExNew.get().findById(model.s + "");
        if (contact != null) {
            chatMessageDALEx.setXwsendername(contact.getUsername());

        }
        chatMessageDALEx.setMessageSendStatus(Status_Success);
        ChatMessageDALEx.get().save(chatMessageDALEx);
        return chatMessageDALEx;
    }

}
