/*
 * Holds one file's download record in SQLite, keyed by beanId. The record pairs server metadata
 * (name, url, extension, size, uploader) with a deleted-on-server flag and the local download's
 * byte counts, state, times, ETag and storage path. Queries select records by id, url, name with
 * path, or download state. The state queries that walk a Cursor themselves first check that the
 * table exists, print and swallow exceptions, and close the cursor in finally. Progress is a whole
 * percent derived from doneLength and length, and getXwsize and getAbsolutePath turn stored fields
 * into size text and a local path.
 */
package net.quarora.crm.data.dalex;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField.FieldType;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

public class DownloadBeanDALEx extends SqliteBaseDALEx {
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwname;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwurl;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwextension;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwuploadtime;
	@DatabaseField(Type = FieldType.INT)
	private int xwuploader;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwsize;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwuploadname;
	@DatabaseField(Type = FieldType.INT)
	private int xwdownloadcount;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwfolderid;

	/* 增加文件删除判断*/
	@DatabaseField(Type = FieldType.INT)
	private int deletedInServer = 0;


	/************以下字段为下载相关字段**************/
	/*已下载字节数*/
	@DatabaseField(Type = FieldType.INT)
	private long doneLength;
	/*服务器文件大小*/
	@DatabaseField(Type = FieldType.INT)
	private long length;
	/*下载状态*/
	@DatabaseField(Type = FieldType.INT)
	private int downloadstate;
	/*下载开始时间*/
	@DatabaseField(Type = FieldType.VARCHAR)
	private String startTime;
	/*下载结束时间*/
	@DatabaseField(Type = FieldType.VARCHAR)
	private String finishTime;
	/*校验ETag*/
	@DatabaseField(Type = FieldType.VARCHAR)
	private String ETag;
	/**
	 * Primary key, looked up by queryById. queryFilesByState joins it to the file table's fileid
	 * column.
	 */
	@DatabaseField(Type = FieldType.VARCHAR,primaryKey = true)
	private String beanId;
	/*sdcard存储路径*/
	@DatabaseField(Type = FieldType.VARCHAR)
	private String path;

	/**
	 * Whole percent with no DatabaseField annotation, unlike the columns above. It is set by the
	 * map-based setAnnotationField or by setProgress.
	 */
	private int progress;

	/**
	 * Values of downloadstate. countLiveTasks treats every value other than NOTSTART and DONE as
	 * live.
	 */
	public static final int STATE_DOWNLOAD_NOTSTART=0;
	public static final int STATE_DOWNLOAD_ING=1;
	public static final int STATE_DOWNLOAD_PAUSE=2;
	public static final int STATE_DOWNLOAD_DONE=3;
	public static final int STATE_DOWNLOAD_ERROR=4;
    
	public String getXwname() {
		return xwname;
	}

	public static DownloadBeanDALEx get() {
		return SqliteDao.getDao(DownloadBeanDALEx.class);
	}

	public DownloadBeanDALEx queryById(String beanId) {
		return (DownloadBeanDALEx) findById(beanId);
	}

	public DownloadBeanDALEx queryByUrl(String url) {
		String sql = "select * from " + TABLE_NAME + "  where xwurl =? ";
		return (DownloadBeanDALEx) findOne(sql, new String[] { url });
	}

	/**
	 * Reads BizDocumentDALEx rows through that class's own DAO, not download rows. It keeps rows
	 * whose xwbusinessid equals entityId and whose deletedInServer is 0, with the latest upload
	 * time first.
	 */
	public List<BizDocumentDALEx> queryAllEntityDoc( String entityId) {
		String sql = "select * from " + BizDocumentDALEx.get().getTableName() + " where xwbusinessid = ?" + " and deletedInServer = 0" + " order by xwuploadtime desc";
		// bound as text so a null id matches nothing instead of failing
		return BizDocumentDALEx.get().findList(sql, new String[] { String.valueOf(entityId) });
	}
	
	/**
	 * Returns download rows whose state is in downloadstates, joined into an IN list, so {1, 2}
	 * becomes in(1,2). If recentOrDownLoad is 0, rows are sorted by state and then start time; any
	 * other value puts the latest finish time first. A missing table returns an empty list, and an
	 * exception returns whatever rows were read before it.
	 */
	public List<DownloadBeanDALEx> queryFilesByStates(Integer[] downloadstates, int recentOrDownLoad) {
		List<DownloadBeanDALEx> documentList = new ArrayList<DownloadBeanDALEx>();
		Cursor cursor = null;
		try {
			BaseDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String t_sort = recentOrDownLoad == 0 ? "downloadstate, startTime" : "finishTime desc";
				String sql = new StringBuffer().append("select * from ")
						                      .append(TABLE_NAME)
						                      .append(" where downloadstate")
						                      .append(" in(")
						                      .append(TextUtils.join(",", downloadstates))
						                      .append(") order by ")
						                      .append(t_sort)
						                      .toString();
				cursor = db.find(sql, null);
				while (cursor != null && cursor.moveToNext()) {
					DownloadBeanDALEx downloadBeanBiz = new DownloadBeanDALEx();
					downloadBeanBiz.setAnnotationField(cursor);
					documentList.add(downloadBeanBiz);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return documentList;
	}
	/**
	 * Makes the same selection without the table check or any ordering, built as an OR chain: {1,
	 * 2} gives downloadstate=1 or downloadstate=2.
	 */
	public List<DownloadBeanDALEx> queryFilesByStates(int[] downloadstates) {
		String[] strs = new String[downloadstates.length];
		for (int i = 0; i < strs.length; i++) {
			strs[i] = "downloadstate="+downloadstates[i];
		}
		String sql = "select * from " + TABLE_NAME + "  where "
				+ TextUtils.join(" or ",strs);
		return findList(sql, new String[] {});
	}
	/**
	 * Returns download rows in one state that also have a row in the FileDALEx table whose fileid
	 * equals their beanId. The inner join drops any download without such a row. If
	 * recentOrDownLoad is 0, rows are sorted by start time ascending; otherwise the latest finish
	 * comes first.
	 */
	public List<DownloadBeanDALEx> queryFilesByState(int downloadstate,int recentOrDownLoad) {
		List<DownloadBeanDALEx> documentList = new ArrayList<DownloadBeanDALEx>();
		Cursor cursor = null;
		try {
			BaseDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String t_sort = recentOrDownLoad == 0 ? "startTime" : "finishTime desc";
				String sql = new StringBuffer().append("select a.* from ")
						.append(TABLE_NAME)
						.append(" a inner join ")
						.append(FileDALEx.get().getTableName())
						.append(" b on a.")
						.append("beanId")
						.append("= b.")
						.append("fileid")
						.append(" where ")
						.append("downloadstate")
						.append("=")
						.append(downloadstate)
						.append(" order by ")
						.append(t_sort).toString();
				cursor = db.find(sql, null);
				while (cursor != null && cursor.moveToNext()) {
					DownloadBeanDALEx downloadBeanBiz = new DownloadBeanDALEx();
					downloadBeanBiz.setAnnotationField(cursor);
					documentList.add(downloadBeanBiz);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return documentList;
	}

	@Override
	public void setAnnotationField(Map<String, String> keyValueList) {
		// super fills doneLength and length from the map. The progress line must stay after this
		// call so that it sees those values.
		super.setAnnotationField(keyValueList);
		// Stored as a whole percent. For example, doneLength 512 and length 2048 give 25. A
		// length of 0 gives 0 without dividing.
		progress = this.length==0 ? 0 : (int) (doneLength*100/length);
	}


	/**
	 * Formats the byte count in xwsize in B, KB or MB, truncated to two decimals. For example,
	 * 1536 is above 1024, so hundredths = 153600 / 1024 = 150, giving 1.5KB. 2048 gives 200,
	 * printed 2.0 and trimmed to 2KB. Exactly 1024 stays 1024B because the tests use >. xwsize
	 * must hold a whole number, because Long.valueOf throws NumberFormatException otherwise,
	 * including for null.
	 */
	public String getXwsize() {
		Long size = Long.valueOf(xwsize);
		long hundredths;
		String unit;
		if(size > 1024*1024 ){
			hundredths = (size*100/1024/1024);
			unit = "MB";
		}
		else if(size > 1024){
			hundredths = (size*100/1024);
			unit = "KB";
		}
		else{
			hundredths = size*100;
			unit = "B";
		}
		String n = String.valueOf(hundredths/100.0);
		if(n.endsWith(".0"))
			n = n.substring(0,n.length()-2);
		return n+unit;
	}

	/**
	 * Counts rows that are downloading, paused, in error or in any other state except NOTSTART and
	 * DONE. The result column is looked up by its expression name, count(*). Returns 0 when the
	 * table is missing or the query throws.
	 */
	public int countLiveTasks(){
		int count = 0;
		Cursor cursor = null;
		try {
			BaseDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String sql = String.format("select count(*) from %s where downloadstate <> %s and downloadstate <> %s"
						, TABLE_NAME, DownloadBeanDALEx.STATE_DOWNLOAD_DONE,
						DownloadBeanDALEx.STATE_DOWNLOAD_NOTSTART);
				cursor = db.find(sql, new String[]{});
				if(cursor != null && cursor.moveToNext()){
					count = cursor.getInt(cursor.getColumnIndex("count(*)"));
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if (cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return count;
	}


	public DownloadBeanDALEx queryByDownloadInfo(String fileName, String path){
		FileDALEx fdalex = new FileDALEx();
		String sql = "select * from " + TABLE_NAME + "  where xwname =? " + " and path=?";
		return (DownloadBeanDALEx) findOne(sql, new String[]{fileName, path});
	}
	
	/**
	 * Sets the flag on this object only; nothing in this class writes it to the database.
	 */
	public void markDelete(){
		deletedInServer = 1;
	}
	
	public void setXwname(String xwname) {
		this.xwname = xwname;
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

	public int getDeletedInServer() {
		return deletedInServer;
	}
	public void setDeletedInServer(int deletedInServer) {
		this.deletedInServer = deletedInServer;
	}
	public long getDoneLength() {
		return doneLength;
	}
	public void setDoneLength(long doneLength) {
		this.doneLength = doneLength;
	}
	public long getLength() {
		return length;
	}
	public void setLength(long length) {
		this.length = length;
	}
	public int getDownloadstate() {
		return downloadstate;
	}
	public void setDownloadstate(int downloadstate) {
		this.downloadstate = downloadstate;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}



	public String getFinishTime() {
		return finishTime;
	}
	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}
	public String getETag() {
		return ETag;
	}
	public void setETag(String eTag) {
		ETag = eTag;
	}
	public String getBeanId() {
		return beanId;
	}
	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * Returns the stored percent when it is positive, otherwise computes it from the lengths:
	 * doneLength 300 and length 1200 give 25. A length of 0 gives 0 without dividing.
	 */
	public int getProgress() {
		if(progress>0) return progress;
		if (this.length==0) return 0;
		return (int) (doneLength*100/length);
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	/**
	 * Joins path, the part of xwname before its first dot, and xwextension. For example, path
	 * /docs, name report.v2.pdf and extension .pdf give /docs/report.pdf. A name made only of dots
	 * splits into an empty array and is used whole, and a null xwname throws NullPointerException.
	 */
	public String getAbsolutePath() {
		String full_name = getXwname();
		String[] temp = full_name.split("\\.");
		if (temp==null || temp.length<1) {
			return getPath()+"/"+full_name+getXwextension();
		}
		
		return getPath()+"/"+temp[0]+getXwextension();
	}
	
	

}
