/*
 * Opens, through BaseDB, the database with the given name and version.
 */
package net.quarora.crm.data;

import android.content.Context;

import net.quarora.crm.corelib.store.orm.BaseDB;

/**
 * 每个账号一个数据库（文件名见 CrmAppContext.getDBname），表由各 DALEx 首次使用时创建
 */
public class QuaroraDB extends BaseDB {

	public QuaroraDB(Context context, String name, int version) {
		super(context, name, version);
	}
}
