/*
 * Plain holder for a record's version data: two ints, a key and its display name. The accessors
 * use camel-case names over lower-case fields.
 */
package net.quarora.crm.data.model;

public class VersionTypeModel {

	private int versiontype;
	private int recversion;
	private String versionkey;//(code类型)
	private String versionkeyname;

	public int getVersionType() {
		return versiontype;
	}

	public void setVersionType(int versiontype) {
		this.versiontype = versiontype;
	}

	public int getRecVersion() {
		return recversion;
	}

	public void setRecVersion(int recversion) {
		this.recversion = recversion;
	}

	public String getVersionKey() {
		return versionkey;
	}

	public void setVersionKey(String versionkey) {
		this.versionkey = versionkey;
	}

	public String getVersionkeyname() {
		return versionkeyname;
	}

	public void setVersionkeyname(String versionkeyname) {
		this.versionkeyname = versionkeyname;
	}
}
