/*
 * Maps a business document to a SQLite row, with each annotated field stored as a column keyed by
 * the document id. It lists a business entity's documents, leaving out those flagged as deleted on
 * the server. It also joins the document table with the FileDALEx table on the file id to filter
 * documents by download state. Other methods move all documents from one business id to another
 * and format the stored byte size for display.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

public class BizDocumentDALEx extends SqliteBaseDALEx {

    /**
     * Primary key, so each document id holds at most one row.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String xwdocumentid;// ID

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwtitle;// 标题

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwurl;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwextension;// 扩展名


    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwuploadtime;// 上传时间


    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwuploader;// 上传人id

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwsize;// 文件大小


    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwuploadname;// 上传人名字

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwdownloadcount;// 当前下载数量

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwfolderid;// 文件夹ID

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwfiletype;// 文件类型

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwbusinessid;// 业务ID

    /**
     * Joined to the file table's fileid column by both download-state queries.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String fileId;


    /**
     * 0 means the document is live and 1 means it was deleted on the server; queryAllEntityDoc
     * only returns rows holding 0.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int deletedInServer = 0;


    /**
     * Gets this class's DAO from SqliteDao; the query and update methods below are called on that
     * instance.
     */
    static public BizDocumentDALEx get() {
        return SqliteDao.getDao(BizDocumentDALEx.class);
    }

    public List<BizDocumentDALEx> queryAllEntityDoc(String entityid) {
        // Results are ordered by the stored upload-time text, descending.
        String sql = "select * from " + TABLE_NAME + " where xwbusinessid = ? and deletedInServer = 0 order by xwuploadtime desc";
        // String.valueOf turns a null id into the text "null", so a null argument only matches
        // rows holding that text.
        return findList(sql, new String[]{String.valueOf(entityid)});
    }

    public List<BizDocumentDALEx> queryFilesByStates(Integer[] downloadstates,int sortType) {
        List<BizDocumentDALEx> obj_list = new ArrayList<>();
        Cursor cursor = null;
        try {
            BaseDB db = getDB();
            // Returns an empty list without querying when the table has not been created yet.
            if (!db.isTableExits(TABLE_NAME)) {
                obj_list = new ArrayList<>();
                return obj_list;
            }
            
            // A sortType of 0 sorts by startTime ascending, and any other value sorts by
            // finishTime descending; neither is a field of this class.
            String sort_str= sortType==0?"startTime":"finishTime desc";

            StringBuffer sb = new StringBuffer();
            sb.append("select * from ").append(TABLE_NAME).append(" a");
            sb.append(" inner join ").append(FileDALEx.get().getTableName()).append(" b");
            sb.append(" on a.").append("fileId");
            sb.append("= b.").append("fileid");
            sb.append(" where ").append("downloadstate").append(" in(");
            // The states are joined with commas, so {1, 3} yields "in(1,3)".
            sb.append(TextUtils.join(",",downloadstates)).append(")");
            sb.append(" order by ").append(sort_str);

            cursor=db.find(sb.toString(),null);
            while (cursor!=null && cursor.moveToNext()) {
                BizDocumentDALEx task_item = new BizDocumentDALEx();
                // Fills this class's annotated fields from the current joined row.
                task_item.setAnnotationField(cursor);
                obj_list.add(task_item);
            }
        } catch (Exception e) {
            // Any exception is printed, and the list built so far is returned.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return and failures.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return obj_list;
    }
    /**
     * Same join and sort as queryFilesByStates, but matches one download state with "=".
     */
    public List<BizDocumentDALEx> queryFilesByState(int state,int sortType) {
        List<BizDocumentDALEx> obj_list = new ArrayList<>();
        Cursor cursor = null;
        try {
            BaseDB db = getDB();
            if (!db.isTableExits(TABLE_NAME)) {
                obj_list = new ArrayList<>();
                return obj_list;
            }

            String sort_str= sortType==0?"startTime":"finishTime desc";

            StringBuffer sb = new StringBuffer();
            sb.append("select * from ").append(TABLE_NAME).append(" a");
            sb.append(" inner join ").append(FileDALEx.get().getTableName()).append(" b");
            sb.append(" on a.").append("fileId");
            sb.append("= b.").append("fileid");
            sb.append(" where ").append("downloadstate").append("=");
            sb.append(state);
            sb.append(" order by ").append(sort_str);

            cursor=db.find(sb.toString(),null);
            while (cursor!=null && cursor.moveToNext()) {
                BizDocumentDALEx task_item = new BizDocumentDALEx();
                task_item.setAnnotationField(cursor);
                obj_list.add(task_item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return obj_list;
    }

    /**
     * Rewrites xwbusinessid from oldCustomerId to customerId on every matching row, inside a
     * transaction on the shared connection.
     */
    public void updateCustomer(String customerId,String oldCustomerId){
        BaseDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("xwbusinessid", customerId);
            db.update(TABLE_NAME, contentValues, "xwbusinessid=?", new String[]{oldCustomerId});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Whenever a database was obtained, the transaction is marked successful and ended,
            // even if the update threw.
            if(db!=null){
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    public String getXwsize() {
        return xwsize;
    }

    /**
     * Changes only this object in memory; queryAllEntityDoc skips the row once the value 1 is
     * stored.
     */
    public void markDelete() {
        this.deletedInServer = 1;
    }

    public String getXwdocumentid() {
        return xwdocumentid;
    }

    public void setXwdocumentid(String xwdocumentid) {
        this.xwdocumentid = xwdocumentid;
    }

    public String getXwtitle() {
        return xwtitle;
    }

    public void setXwtitle(String xwtitle) {
        this.xwtitle = xwtitle;
    }

    public String getXwurl() {
        return xwurl;
    }

    public void setXwurl(String xwurl) {
        this.xwurl = xwurl;
    }

    public String getXwextension() {
        return xwextension;
    }

    public void setXwextension(String xwextension) {
        this.xwextension = xwextension;
    }

    public String getXwuploadtime() {
        return xwuploadtime;
    }

    public void setXwuploadtime(String xwuploadtime) {
        this.xwuploadtime = xwuploadtime;
    }

    public int getXwuploader() {
        return xwuploader;
    }

    public void setXwuploader(int xwuploader) {
        this.xwuploader = xwuploader;
    }

    public void setXwsize(String xwsize) {
        this.xwsize = xwsize;
    }

    public String getXwuploadname() {
        return xwuploadname;
    }

    public void setXwuploadname(String xwuploadname) {
        this.xwuploadname = xwuploadname;
    }

    public int getXwdownloadcount() {
        return xwdownloadcount;
    }

    public void setXwdownloadcount(int xwdownloadcount) {
        this.xwdownloadcount = xwdownloadcount;
    }

    public String getXwfolderid() {
        return xwfolderid;
    }

    public void setXwfolderid(String xwfolderid) {
        this.xwfolderid = xwfolderid;
    }

    public int getXwfiletype() {
        return xwfiletype;
    }

    public void setXwfiletype(int xwfiletype) {
        this.xwfiletype = xwfiletype;
    }

    public String getXwbusinessid() {
        return xwbusinessid;
    }

    public void setXwbusinessid(String xwbusinessid) {
        this.xwbusinessid = xwbusinessid;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * xwsize must hold a whole number of bytes, because Long.valueOf throws on null or non-numeric
     * text. The value is scaled by 100 before integer division, so two decimals survive,
     * truncated. For example, 1536 gives 153600/1024 = 150, then 150/100 = 1.5, so "1.5KB". 1100
     * gives 107, which becomes "1.07KB".
     */
    public String getUnitedSize(){
        Long nSize=Long.valueOf(xwsize);
        String suffix="";
        long divisor=100L;
        // The thresholds are strict, so exactly 1024 stays "1024B" and exactly 1048576 becomes
        // "1024KB".
        if (nSize>1048576L){
            suffix="MB";
            nSize=nSize*100/1024/1024;
        }else if(nSize>1024L){
            suffix="KB";
            nSize=nSize*100/1024;
        }else{
            suffix="B";
            nSize=nSize*100;
        }
        String f=String.valueOf((double)nSize/(double)divisor);


        // Drops a trailing ".0", so 2048 gives 2.0, which becomes "2KB".
        return ((f.endsWith(".0")) ? f.substring(0,f.length()-2) : f)+suffix;
    }

    public int getDeletedInServer() {
        return deletedInServer;
    }

    public void setDeletedInServer(int deletedInServer) {
        this.deletedInServer = deletedInServer;
    }
}
