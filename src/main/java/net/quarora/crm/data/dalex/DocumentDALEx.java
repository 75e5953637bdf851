/*
 * Maps one row of a SQLite document table onto this object and runs the document queries used for
 * repository folders and business records. Each annotated field is a column, and the XW constants
 * spell the same column names so the SQL can be built by hand. The list and count queries keep
 * only rows whose recstatus is 1. Folder queries switch on the folder's entity id: a repository
 * folder is matched by folder id alone, and any other folder is also matched by businessid.
 */
package net.quarora.crm.data.dalex;

import java.util.List;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField.FieldType;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;

public class DocumentDALEx extends SqliteBaseDALEx {
	private static final long serialVersionUID = 1L;
	@DatabaseField(Type = FieldType.VARCHAR, primaryKey = true)
	private String documentid;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String filename;
	@DatabaseField(Type = FieldType.INT)
	private int filelength;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String folderid;
	@DatabaseField(Type = FieldType.INT)
	private int downloadcount;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String entityid;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String businessid;
	@DatabaseField(Type = FieldType.INT)
	private int recorder;
	/**
	 * Live flag. Every query here except getLatestDocVersion keeps only rows where this is 1.
	 */
	@DatabaseField(Type = FieldType.INT)
	private int recstatus;
	@DatabaseField(Type = FieldType.INT)
	private int reccreator;
	@DatabaseField(Type = FieldType.INT)
	private int recupdator;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String reccreated;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String recupdated;
	@DatabaseField(Type = FieldType.INT)
	private int recversion;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String reccreatorname;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String fileid;

	private static final int ROOT_NODEPATH = 0;



	/**
	 * Finds live documents whose filename contains searchStr anywhere, with the latest recupdated
	 * first. Because searchStr is wrapped in % on both sides, 'plan' matches 'Q3 plan.pdf', and
	 * any % or _ it holds also act as LIKE wildcards. entityid must not be null, since equals is
	 * called on it.
	 */
	public List<DocumentDALEx> queryFileBySearch(String searchStr, String entityid, String businessid ) {

		String sql = " select * from "+TABLE_NAME + " where "+XWRECSTATUS+" = 1 and "+XWFILENAME+" like ? " + " "

				+"and " +XWBUSINESSID +" = ?" +" order by "+XWRECUPDATED+" desc ";
		String filterValue = businessid;
		 // Repository documents are scoped by entity id instead of business id, so both the WHERE
		 // column and the second bound value switch to entityid, and businessid is ignored.
		 if(entityid.equals(EntityDALEx.Entity_Repositoty)) {
			 sql =  " select * from "+TABLE_NAME + " where "+XWRECSTATUS+" = 1 and "+XWFILENAME+" like ? " + " "+"and " +XWENTITYID +" = ?"
	 					+ " order by "+XWRECUPDATED+" desc ";
			 filterValue = entityid;
		 }
		// bound as text so a null id matches nothing instead of failing
		return findList(sql, new String[]{"%"+searchStr+"%", String.valueOf(filterValue)});
	}



	/**
	 * Column names spelled the same as the annotated fields. The hand-built SQL in this class
	 * reads its columns through these constants.
	 */
	public static final String XWDOCUMENTID = "documentid";
	public static final String XWFILENAME = "filename";
	public static final String XWFILELENGTH = "filelength";
	public static final String XWFOLDERID = "folderid";
	public static final String XWDOWNLOADCOUNT = "downloadcount";
	public static final String XWENTITYID = "entityid";
	public static final String XWBUSINESSID = "businessid";
	public static final String XWRECORDER = "recorder";
	public static final String XWRECSTATUS = "recstatus";
	public static final String XWRECCREATOR = "reccreator";
	public static final String XWRECUPDATOR = "recupdator";
	public static final String XWRECCREATED = "reccreated";
	public static final String XWRECUPDATED = "recupdated";
	public static final String XWRECVERSION = "recversion";
	public static final String XWRECCREATORNAME = "reccreatorname";
	public static final String XWFILEID = "fileid";



	/**
	 * Returns the instance that SqliteDao.getDao gives for this class, on which the query methods
	 * can be called.
	 */
	public static DocumentDALEx get(){
		return SqliteDao.getDao(DocumentDALEx.class);
	}
	
	/**
	 * Values for recstatus. The queries write 1 directly into their SQL, so changing
	 * RECSTATUS_INUSE alone does not change what they select.
	 */
	public static final int RECSTATUS_INUSE = 1;
	public static final int RECSTATUS_DELETE = 0;

	
	public String getDocumentid() {
		return documentid;
	}
	public void setDocumentid(String documentid) {
		this.documentid = documentid;
	}

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public String getFilename() {
		return filename;
	}



	public void setFilename(String filename) {
		this.filename = filename;
	}
	public int getFilelength() {
		return filelength;
	}
	public void setFilelength(int filelength) {
		this.filelength = filelength;
	}
	public String getFolderid() {
		return folderid;
	}
	public void setFolderid(String folderid) {
		this.folderid = folderid;
	}
	public int getDownloadcount() {
		return downloadcount;
	}
	public void setDownloadcount(int downloadcount) {
		this.downloadcount = downloadcount;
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
	public int getReccreator() {
		return reccreator;
	}
	public void setReccreator(int reccreator) {
		this.reccreator = reccreator;
	}
	public int getRecupdator() {
		return recupdator;
	}
	public void setRecupdator(int recupdator) {
		this.recupdator = recupdator;
	}
	public String getReccreated() {
		return reccreated;
	}
	public void setReccreated(String reccreated) {
		this.reccreated = reccreated;
	}
	public String getRecupdated() {
		return recupdated;
	}
	public void setRecupdated(String recupdated) {
		this.recupdated = recupdated;
	}
	public int getRecversion() {
		return recversion;
	}
	public void setRecversion(int recversion) {
		this.recversion = recversion;
	}
	public String getReccreatorname() {
		return reccreatorname;
	}
	public void setReccreatorname(String reccreatorname) {
		this.reccreatorname = reccreatorname;
	}
	/**
	 * Lists the live documents in bizFolder, with the latest recupdated first. A repository folder
	 * returns every row with its folder id, and any other folder also needs a matching businessid.
	 * bizFolder and its entity id must be non-null, since equals is called on the entity id.
	 */
	public List<DocumentDALEx> queryDocChildFiles(RepositoryFolderDALEx bizFolder,String businessid ) {
		if ( bizFolder.getEntityid().equals(EntityDALEx.Entity_Repositoty) )
			return findList(String.format("select * from %s  where %s = ? and %s = 1 order by %s desc", TABLE_NAME, XWFOLDERID, XWRECSTATUS, XWRECUPDATED), new String[]{bizFolder.getFolderid()});


		return findList(String.format("select * from %s  where %s = ? and %s = ? and %s = 1 order by %s desc", TABLE_NAME, XWFOLDERID, XWBUSINESSID, XWRECSTATUS, XWRECUPDATED), new String[]{bizFolder.getFolderid(), businessid});
	}







	/**
	 * Reads the highest recversion among rows with this businessid by passing the max query
	 * through the inherited count helper. It does not filter on recstatus, so deleted rows still
	 * count toward the maximum.
	 */
	public int getLatestDocVersion(String bizid) {
		//查找 新的文件版本
		String sql = String.format("SELECT max(%s) From %s where %s = ? ", XWRECVERSION,TABLE_NAME,XWBUSINESSID);
		return count(sql, new String[]{bizid});
	}

	/**
	 * Counts what queryDocChildFiles would list, using the same repository versus business split.
	 * The two WHERE clauses need to change together for the count to match the list.
	 */
	public int countChildDoc(RepositoryFolderDALEx bizFolder,String businessid) {
		String nodeid = bizFolder.getFolderid();
		if ( bizFolder.getEntityid().equals(EntityDALEx.Entity_Repositoty) )
			return count(String.format("select count(*) from %s  where %s = ? and %s = 1 ", TABLE_NAME, XWFOLDERID, XWRECSTATUS), new String[]{bizFolder.getFolderid()});
		return count(String.format("select count(*) from %s  where %s = ? and %s = ? and %s = 1", TABLE_NAME, XWFOLDERID, XWBUSINESSID, XWRECSTATUS), new String[]{bizFolder.getFolderid(), businessid});
	}
}
