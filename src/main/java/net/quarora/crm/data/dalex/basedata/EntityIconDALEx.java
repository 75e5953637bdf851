/*
 * Keeps a table of icon ids paired with bundled image file names, filled from a static map that is
 * built once when the class loads. saveIcon syncs the table with that map. It counts the rows
 * already stored, and when the count differs from the map size it deletes every row and writes all
 * map entries back in one batch. The two accessor pairs read and set the id and path of a single
 * row.
 */
package net.quarora.crm.data.dalex.basedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

public class EntityIconDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;
	/**
	 * Bundled image file names; default_Icon is also stored as one of the map's values.
	 */
	public static final String default_Icon = "icon.png";
	public static final String CustContact = "custcontact.png";
	public static final String LocalContact = "localcontact.png";

	/**
	 * Icon id primary key; in saveIcon it is filled from the map key.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String iconid;

	/**
	 * Image file name for the id, filled from the map value.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String iconpath;

	/**
	 * Shared by all instances and filled only in the static block below; its size is the number
	 * that saveIcon checks the table against.
	 */
	private static Map<String, String> iconmap = new HashMap<>();

	static {
		// android 本地图片

		// 00000000-0000-0000-0000-000000000000 默认图标
		iconmap.put("00000000-0000-0000-0000-000000000000", default_Icon);

		// Each put adds one id-to-file pair. A repeated key would replace the earlier value and
		// shrink the map size that saveIcon expects to find in the table.
		iconmap.put("a24201ce-04a9-11e7-a7a4-005056ae7f49", "01@3x.png");
		iconmap.put("a98bb754-04a9-11e7-a7a4-005056ae7f49", "02@3x.png");
		iconmap.put("ae5d0986-04a9-11e7-a7a4-005056ae7f49", "03@3x.png");
		iconmap.put("b1e43ed0-04a9-11e7-a7a4-005056ae7f49", "04@3x.png");
		iconmap.put("b591b45e-04a9-11e7-a7a4-005056ae7f49", "05@3x.png");
		iconmap.put("b97decf4-04a9-11e7-a7a4-005056ae7f49", "06@3x.png");
        iconmap.put("bdda242a-04a9-11e7-a7a4-005056ae7f49", "07@3x.png");
        iconmap.put("c1dc2226-04a9-11e7-a7a4-005056ae7f49", "08@3x.png");
        iconmap.put("c5d98cc4-04a9-11e7-a7a4-005056ae7f49", "09@3x.png");
        iconmap.put("c99305d4-04a9-11e7-a7a4-005056ae7f49", "10@3x.png");

		// 00000000-0000-0000-0000-300000000001
		iconmap.put("00000000-0000-0000-0000-300000000001", "workreport@3x.png");
		// 00000000-0000-0000-0000-300000000002 任务
		iconmap.put("00000000-0000-0000-0000-300000000002", "task@3x.png");
		// 00000000-0000-0000-0000-300000000003
		iconmap.put("00000000-0000-0000-0000-300000000003", "sale@3x.png");
		// 00000000-0000-0000-0000-300000000004 审批
		iconmap.put("00000000-0000-0000-0000-300000000004", "approval@3x.png");
		// 00000000-0000-0000-0000-300000000005 公告
		iconmap.put("00000000-0000-0000-0000-300000000005", "announcement@3x.png");
		// 00000000-0000-0000-0000-300000000006 提醒
		iconmap.put("00000000-0000-0000-0000-300000000006", "alarm@3x.png");

		// 00000000-0000-0000-0000-200000000001
		iconmap.put("00000000-0000-0000-0000-200000000001", "entry1@3x.png");
		// 00000000-0000-0000-0000-200000000002
		iconmap.put("00000000-0000-0000-0000-200000000002", "entry2@3x.png");
		// 00000000-0000-0000-0000-200000000003
		iconmap.put("00000000-0000-0000-0000-200000000003", "entry3@3x.png");
		// 00000000-0000-0000-0000-200000000004
		iconmap.put("00000000-0000-0000-0000-200000000004", "entry4@3x.png");
		// 00000000-0000-0000-0000-200000000005
		iconmap.put("00000000-0000-0000-0000-200000000005", "entry5@3x.png");
		// 00000000-0000-0000-0000-200000000006
		iconmap.put("00000000-0000-0000-0000-200000000006", "entry6@3x.png");
		// 00000000-0000-0000-0000-200000000007
		iconmap.put("00000000-0000-0000-0000-200000000007", "entry7@3x.png");
		// 00000000-0000-0000-0000-200000000008
		iconmap.put("00000000-0000-0000-0000-200000000008", "entry8@3x.png");
		// 00000000-0000-0000-0000-200000000009
		iconmap.put("00000000-0000-0000-0000-200000000009", "entry9@3x.png");
		// 00000000-0000-0000-0000-200000000010
		iconmap.put("00000000-0000-0000-0000-200000000010", "entry10@3x.png");

		// 00000000-0000-0000-0000-100000000001 功能1
		iconmap.put("00000000-0000-0000-0000-100000000001", "func1@3x.png");
		// 00000000-0000-0000-0000-100000000002 功能2
		iconmap.put("00000000-0000-0000-0000-100000000002", "func2@3x.png");
		// 00000000-0000-0000-0000-100000000003 功能3
		iconmap.put("00000000-0000-0000-0000-100000000003", "func3@3x.png");
		// 00000000-0000-0000-0000-100000000004 功能4
		iconmap.put("00000000-0000-0000-0000-100000000004", "func4@3x.png");
		// 00000000-0000-0000-0000-100000000005 功能5
		iconmap.put("00000000-0000-0000-0000-100000000005", "func5@3x.png");
		// 00000000-0000-0000-0000-100000000006 功能6
		iconmap.put("00000000-0000-0000-0000-100000000006", "func6@3x.png");
		// 00000000-0000-0000-0000-100000000007 功能7
		iconmap.put("00000000-0000-0000-0000-100000000007", "func7@3x.png");
		// 00000000-0000-0000-0000-100000000008 功能8
		iconmap.put("00000000-0000-0000-0000-100000000008", "func8@3x.png");
		// 00000000-0000-0000-0000-100000000009 功能9
		iconmap.put("00000000-0000-0000-0000-100000000009", "func9@3x.png");
		// 00000000-0000-0000-0000-100000000010 功能10
		iconmap.put("00000000-0000-0000-0000-100000000010", "func10@3x.png");

		// 00000000-0000-0000-0000-400000000001 新增
		iconmap.put("00000000-0000-0000-0000-400000000001", "add@3x.png");
		// 00000000-0000-0000-0000-400000000002 合并
		iconmap.put("00000000-0000-0000-0000-400000000002", "merge@3x.png");
		// 00000000-0000-0000-0000-400000000003 转换
		iconmap.put("00000000-0000-0000-0000-400000000003", "transfer@3x.png");
		// 00000000-0000-0000-0000-400000000004 关联
		iconmap.put("00000000-0000-0000-0000-400000000004", "relation@3x.png");
		// 00000000-0000-0000-0000-400000000005
		iconmap.put("00000000-0000-0000-0000-400000000005", "receivable@3x.png");

	}

	/**
	 * Returns the query instance used by saveIcon for its batch save.
	 */
	public static EntityIconDALEx get() {
		return SqliteDao.getDao(EntityIconDALEx.class);
	}

	// Rebuilds the icon table whenever its row count differs from the built-in map
	public void saveIcon() {
		// Only the row count is compared. The map has 42 entries, so a table with 41 rows triggers
		// a full rebuild, while a table with 42 rows is left alone even if a path under an
		// existing id has changed.
		long count = count("select * from " + TABLE_NAME);
		if (count != iconmap.size()) {
			// Clearing the table first keeps ids that are no longer in the map from staying behind
			// next to the fresh rows.
			deleteTable();
			Set<Map.Entry<String, String>> entry = iconmap.entrySet();
			// A raw list collects one new row object per map entry, so the whole set is saved in a
			// single saveOrUpdate call.
			List list = new ArrayList<>();
			EntityIconDALEx model;
			for (Map.Entry<String, String> e : entry) {
				model = new EntityIconDALEx();
				model.setIconid(e.getKey());
				model.setIconpath(e.getValue());
				list.add(model);
			}
			get().saveOrUpdate(list);
		}
	}

	public String getIconid() {
		return iconid;
	}

	public void setIconid(String iconid) {
		this.iconid = iconid;
	}

	public String getIconpath() {
		return iconpath;
	}

	public void setIconpath(String iconpath) {
		this.iconpath = iconpath;
	}

}
