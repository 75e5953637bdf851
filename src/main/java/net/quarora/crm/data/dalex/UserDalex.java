/*
 * Holds the logged-in user's profile as a row keyed by the integer userid, with a getter and
 * setter for every column. get() returns the DAO instance. Lookups take the id as a String and go
 * through the inherited findById. save persists the user object it is given through that object's
 * own saveOrUpdate. languagetype is a plain string column that nothing in this class interprets.
 */
package net.quarora.crm.data.dalex;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField.FieldType;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

/**
 * 当前登录用户的信息（account/userinfo 的 user 行），语言偏好只保存在本地
 */
public class UserDalex extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	/**
	 * The key is an INT column, yet findById and getUserByUserId accept a String and pass it
	 * unchanged to the inherited lookup.
	 */
	@DatabaseField(Type = FieldType.INT, primaryKey = true)
	private int userid;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String username;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String usericon;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String userphone;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String userjob;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String workcode;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String useremail;
	@DatabaseField(Type = FieldType.INT)
	private int usersex;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String deptid;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String deptname;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String usertel;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String enterprise;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String languagetype;

	public static UserDalex get() {
		return SqliteDao.getDao(UserDalex.class, true);
	}

	/**
	 * Redeclared to return UserDalex, delegating the lookup to SqliteBaseDALEx.findById.
	 */
	public UserDalex findById(String userid) {
		return super.findById(userid);
	}

	/**
	 * Another name for findById; both give the same result.
	 */
	public UserDalex getUserByUserId(String userid) {
		return findById(userid);
	}

	/**
	 * Saves the argument, not this instance, so calling it on the DAO from get() with a filled-in
	 * user writes that user's row.
	 */
	public void save(UserDalex user) {
		user.saveOrUpdate();
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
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

	public String getUserphone() {
		return userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	public String getUserjob() {
		return userjob;
	}

	public void setUserjob(String userjob) {
		this.userjob = userjob;
	}

	public String getWorkcode() {
		return workcode;
	}

	public void setWorkcode(String workcode) {
		this.workcode = workcode;
	}

	public String getUseremail() {
		return useremail;
	}

	public void setUseremail(String useremail) {
		this.useremail = useremail;
	}

	public int getUsersex() {
		return usersex;
	}

	public void setUsersex(int usersex) {
		this.usersex = usersex;
	}

	public String getDeptid() {
		return deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getUsertel() {
		return usertel;
	}

	public void setUsertel(String usertel) {
		this.usertel = usertel;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public String getLanguagetype() {
		return languagetype;
	}

	public void setLanguagetype(String languagetype) {
		this.languagetype = languagetype;
	}
}
