/*
 * Stores the search fields set up for each entity and turns them into filter descriptions for a
 * filter screen. queryFieldFilterModelById loads an entity's active rows in recorder order. As
 * each row loads, a listener looks up its EntityFieldDALEx by fieldid and attaches it. The loop
 * below then drops rows whose own control type or field rules them out, and copies label, field
 * name, control type and view config into FieldFilterDesModel objects.
 */
package net.quarora.crm.data.dalex.basedata;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField.FieldType;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

/**
 * 实体搜索字段
 */
public class EntitySearchDALEx extends SqliteBaseDALEx {

	public static final String EntityId = "entityid"; // 实体ID

	public static final String FieldId = "fieldid"; // 字段ID

	public static final String RecOrder = "recorder"; // 字段排序

	@DatabaseField(Type = FieldType.VARCHAR)
	private String entityid;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String fieldid;
	@DatabaseField(Type = FieldType.INT)
	private int controltype;
	@DatabaseField(Type = FieldType.INT)
	private int recorder;
	@DatabaseField(Type = FieldType.INT)
	private int recstatus;
	@DatabaseField(Type = FieldType.VARCHAR, primaryKey = true)
	private String searchid;
	
	/**
	 * This is not a column. Only the listener in queryFieldFilterModelById fills it, so it is null
	 * on rows loaded any other way.
	 */
	private EntityFieldDALEx fieldDALEx;

	public static EntitySearchDALEx get() {
		return SqliteDao.getDao(EntitySearchDALEx.class, true);
	}

	/**
	 * 转化Model(筛选按条件使用)
	 * 
	 * @param entityId
	 *            实体ID
	 */
	public List<FieldFilterDesModel> queryFieldFilterModelById(String entityId) {
		// 根据实体查询搜索定制字段
		List<EntitySearchDALEx> searchList = findList(
				"select * from " + TABLE_NAME + " where recstatus = 1 and entityid = ? order by recorder",
				new String[] { entityId }, new OnQueryListener() {
					@Override
					public <T extends SqliteBaseDALEx> void onResult(Cursor result, T dalEx) {
						// The listener is handed each loaded row and makes one findById lookup for
						// it, so each result row costs one extra query.
						EntitySearchDALEx searchDALEx = (EntitySearchDALEx) dalEx;
						searchDALEx.setFieldDALEx((EntityFieldDALEx) EntityFieldDALEx.get().findById(searchDALEx.getFieldid()));
					}

					@Override
					public void onException(Exception ex) {
						ex.printStackTrace();
					}
				});
		List<FieldFilterDesModel> filterModels = new ArrayList<FieldFilterDesModel>();
		for (EntitySearchDALEx searchDALEx : searchList) {
			FieldFilterDesModel filterModel = new FieldFilterDesModel();
			// 跳过控件类型为2或15的字段
			if (searchDALEx.getControltype() == 2) {
				continue;
			} else if (searchDALEx.getFieldDALEx() == null) {
				continue;
			} else {
				if (searchDALEx.getFieldDALEx().getControltype() == 2) {
					continue;
				} else if (searchDALEx.getFieldDALEx().getControltype() == 15) {
					continue;
				} else {
					filterModel.setFieldlabel(searchDALEx.getFieldDALEx().getDisplayname());
					filterModel.setFieldname(searchDALEx.getFieldDALEx().getFieldname());
					filterModel.setEntityid(entityId);
					// A search control type of 0 means the field's own type is used. For example,
					// search 0 with field 5 gives 5, and search 3 with field 5 gives 3.
					if (searchDALEx.getControltype() == 0) {
						filterModel.setControltype(searchDALEx.getFieldDALEx().getControltype());
					} else {
						filterModel.setControltype(searchDALEx.getControltype());
					}
					filterModel.setViewconfig(new ViewConfigModel(searchDALEx.getFieldDALEx().getFieldConfigMap()));
					filterModels.add(filterModel);
				}
			}
		}
		return filterModels;
	}

	/**
	 * 根据实体ID删除其中定制的搜索内容
	 * 
	 * @param entityId
	 */
	public void deleteListByEntityID(String entityId) {
		try {
			// Deletes every row of the entity whatever its recstatus. Errors are only logged, so
			// the caller gets no sign that the delete failed.
			getDB().delete(TABLE_NAME, "entityid=?", new String[] { entityId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	public int getControltype() {
		return controltype;
	}

	public String getFieldid() {
		return fieldid;
	}
	
	public EntityFieldDALEx getFieldDALEx() {
		return fieldDALEx;
	}

	public void setFieldDALEx(EntityFieldDALEx fieldDALEx) {
		this.fieldDALEx = fieldDALEx;
	}
}
