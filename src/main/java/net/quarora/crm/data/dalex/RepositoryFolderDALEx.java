/*
 * Stores per-entity document-repository folders as a tree linked through pfolderid, where a root
 * has an empty pfolderid. Reads apply one visibility rule for the current account: the creator
 * always sees a folder, everyone sees it when isallvisible is non-zero, and otherwise only a user
 * whose department id appears as a whole token in permissionids. queryRootDir applies the rule to
 * a single root, queryDirChildFiles to a folder's active children, and countChildDir counts what
 * survives that filter. getLatestFolderVersion reports the highest recversion stored for an
 * entity.
 */
package net.quarora.crm.data.dalex;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;

public class RepositoryFolderDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	public static RepositoryFolderDALEx get() {
		return SqliteDao
				.getDao(RepositoryFolderDALEx.class);
	}

	/**
	 * Column-name strings; getLatestFolderVersion builds its query from the recversion and
	 * entityid ones.
	 */
	public static final String XWOLDERID = "folderid";
	public static final String XWENTITYID = "entityid";
	public static final String XWPFOLDERID = "pfolderid";
	public static final String XWFOLDERNAME = "foldername";
	public static final String XWRECORDER = "recorder";
	public static final String XWNODEPATH = "nodepath";
	public static final String XWNODES = "nodes";
	public static final String XWRECCREATOR = "reccreator";
	public static final String XWRECCREATORNAME = "reccreatorname";
	public static final String XWRECCREATED = "reccreated";
	public static final String XWRECVERSION = "recversion";
	public static final String XWRECSTATUS = "recstatus";
	public static final String XWISALLVISIBLE = "isallvisible";

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String folderid;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String entityid;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String pfolderid;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String foldername;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recorder;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int nodepath;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int nodes;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String permissionids;// 业务对象文档权限可见部门

	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int reccreator;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String reccreatorname;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String reccreated; // 时间格式
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recversion;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recstatus;
	/**
	 * 0 limits visibility to the creator and the listed departments; any other value makes the
	 * folder visible to everyone.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int isallvisible;

	public String getFolderid() {
		return folderid;
	}

	public int getIsallvisible() {
		return isallvisible;
	}

	public void setIsallvisible(int isallvisible) {
		this.isallvisible = isallvisible;
	}

	public void setFolderid(String folderid) {
		this.folderid = folderid;
	}

	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	public String getPfolderid() {
		return pfolderid;
	}

	public void setPfolderid(String pfolderid) {
		this.pfolderid = pfolderid;
	}

	public String getFoldername() {
		return foldername;
	}

	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}

	public int getRecorder() {
		return recorder;
	}

	public void setRecorder(int recorder) {
		this.recorder = recorder;
	}

	public int getNodepath() {
		return nodepath;
	}

	public void setNodepath(int nodepath) {
		this.nodepath = nodepath;
	}

	public int getNodes() {
		return nodes;
	}

	public void setNodes(int nodes) {
		this.nodes = nodes;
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

	public String getReccreated() {
		return reccreated;
	}

	public void setReccreated(String reccreated) {
		this.reccreated = reccreated;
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

	public String getPermissionids() {
		return permissionids;
	}

	public void setPermissionids(String permissionids) {
		this.permissionids = permissionids;
	}
	
	public RepositoryFolderDALEx queryRootDir(String entityid) {
		RepositoryFolderDALEx root = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ");
		sql.append(TABLE_NAME);
		// A root is a row with an empty-string pfolderid; a NULL pfolderid would not match this
		// filter.
		sql.append(" where entityid = ? and pfolderid = '' ");
		root = (RepositoryFolderDALEx) this.findOne(sql.toString(), new String[]{String.valueOf(entityid)});
		if (root != null) {
			// For the repository entity the name is swapped for a localized string, changing only
			// the returned object.
			if (entityid.equals(EntityDALEx.Entity_Repositoty)){
				root.setFoldername(CrmAppContext.getContext().getString(R.string.office_knowledgebase));
			}
			// The current account must be numeric and have a UserDalex row, because the user is
			// dereferenced without a null check.
			int userId = Integer.valueOf(CrmAppContext.getInstance()
					.getLastOriginalAccount());
			UserDalex user = UserDalex.get().findById("" + userId);
			String deptid = user.getDeptid();
			// E.g. user 7 in dept "d2", root created by 3, isallvisible 0: permissionids "d1,d2"
			// returns the root, while "d12" returns null.
			if (userId != root.getReccreator())/** 不为创建者 */
			{
				int ivisbile = root.getIsallvisible();
				if (ivisbile == 0) {
					String permissionids = root.getPermissionids();
					if (TextUtils.isEmpty(permissionids)) {
						return null;
					} else {
						if (containsId(permissionids, deptid)) {
							return root;
						} else {
							return null;
						}
					}
				} else {
					return root;
				}
			} else {
				return root;
			}
		}
		return null;
	}

	public List<RepositoryFolderDALEx> queryDirChildFiles(String folderid) {
		List<RepositoryFolderDALEx> folderlist = null;
		int userId = Integer.valueOf(CrmAppContext.getInstance()
				.getLastOriginalAccount());
		UserDalex user = UserDalex.get().findById("" + userId);
		String deptid = user.getDeptid();
		// Only active rows (recstatus 1) are read, highest recorder first; removing entries
		// through the iterator keeps that order.
		String sql = " select * from " + TABLE_NAME + " where pfolderid = ?"
				+ " and recstatus =1 "
				+ " order by recorder desc ";
		folderlist = this.findList(sql, new String[] { String.valueOf(folderid) });
		// Iterates the findList result directly, so that call is expected to return a list rather
		// than null.
		Iterator<RepositoryFolderDALEx> folderIterator = folderlist.iterator();
		while (folderIterator.hasNext()) {
			RepositoryFolderDALEx folder = folderIterator.next();
			// The same creator, isallvisible and department rule as queryRootDir, applied to each
			// child and dropping the hidden ones.
			if (userId != folder.getReccreator())
			{
				int ivisbile = folder.getIsallvisible();
				if (ivisbile == 0) {
					String permissionids = folder.getPermissionids();
					if (TextUtils.isEmpty(permissionids)) {
						folderIterator.remove(); /*无任何权限,去除*/
					} else {
						if (!containsId(permissionids, deptid)) {
							folderIterator.remove(); //部门没有权限
						}
					}
				}
			}
		}
		return folderlist;
	}

	public int getLatestFolderVersion(String entityid) {

		// Returns what count yields for the max(recversion) query over this entity's folders.
		String sql = String.format("SELECT max(%s) From %s where %s = ? ",
				XWRECVERSION, TABLE_NAME, XWENTITYID);
		return this.count(sql, new String[] { entityid });
	}

	public int countChildDir(String folderid) {
		// Counts only the active children visible to the current user, not every row under the
		// folder.
		List<RepositoryFolderDALEx> list = queryDirChildFiles(folderid);
		return list == null ? 0 : list.size();
	}

	/**
	 * Accepts a match only when it is bounded by the string ends or by non-id characters, e.g.
	 * "12" in "12,123" matches at 0 but "12" in "123,412" is rejected at both hits. An empty id
	 * returns false, and stepping by i + 1 also checks overlapping occurrences.
	 */
	private static boolean containsId(String ids, String id) {
		if (id.length() == 0) {
			return false;
		}
		for (int i = ids.indexOf(id); i >= 0; i = ids.indexOf(id, i + 1)) {
			int end = i + id.length();
			boolean startOk = i == 0 || !isIdChar(ids.charAt(i - 1));
			boolean endOk = end == ids.length() || !isIdChar(ids.charAt(end));
			if (startOk && endOk) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Letters, digits, '-' and '_' count as part of an id; every other character acts as a
	 * separator.
	 */
	private static boolean isIdChar(char c) {
		return Character.isLetterOrDigit(c) || c == '-' || c == '_';
	}

}
