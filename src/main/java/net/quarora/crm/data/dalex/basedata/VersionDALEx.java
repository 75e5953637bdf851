/*
 * Stores the version number last synced for each data module, one row per sync key. The string
 * constants are the sync keys. Every save path copies synckey into versionid, the primary key,
 * before delegating to the inherited save, so each row is addressed by its sync key.
 * getDataVersion reads those rows for a group of keys taken from DataVersionDALEx.typeMap and
 * reports each key with its recversion. The getXxxDataVersion wrappers fix the group code that is
 * passed to it.
 */
package net.quarora.crm.data.dalex.basedata;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.data.model.VersionTypeModel;

public class VersionDALEx extends SqliteBaseDALEx {
    /**
     * Sync keys are matched against the synckey column by exact string, so rows saved under one
     * spelling are not found under another.
     */
    public static final String YearWeekSync = "yearweeksync"; // 年周信息同步
    public static final String EntityEntrySync = "entityentrysync"; // 关联系统项目同步
    public static final String EntityPageConfigSync = "entitypageconfigsync"; // 关联系统项目页面配置同步
    public static final String EntitySync = "entitysync"; // 系统项目同步
    public static final String EntityMenuSync = "entitymenusync"; // 系统项目菜单同步
    public static final String EntityFieldSync = "entityfieldsync"; // 系统项目字段同步
    public static final String EntityFieldRuleSync = "entityfieldrulesync"; // 系统项目字段注释同步

    public static final String EntityFieldRuleVocationSync = "entityfieldrulevocationsync"; // 系统项目字段注释同步

    public static final String VocationFunctionSync = "vocationfunctionsync";
    public static final String ProductSeriesSync = "productserialsync"; // 产品目录同步
    public static final String ProductSync = "productsync"; // 产品同步
    public static final String VocationSync = "vocationsync"; // 行业同步
    public static final String DataDicSync = "datadicsync"; // 数据字典同步
    public static final String RegionSync = "regionsync"; // 省市信息同步
    public static final String DeptSync = "deptsync"; // 部门信息同步
    public static final String UserSync = "usersync"; // 用户信息同步
    public static final String TemplateSync = "templatesync"; // 系统项目模板同步
    public static final String WorkflowSync = "workflowsync"; // 流程同步
    public static final String DeleteEntitySync = "deleteentitysync"; // 删除标示同步
    public static final String EntityStageSync = "entitystagesettingsync";// 系统项目-实体阶段同步
    public static final String EntityConditionSync = "entityconditionsync"; // 系统项目字段规则同步
    public static final String EntitySearchSync = "entitysearchsync"; // 系统项目搜索条件同步
    public static final String EntityRelateSync = "entityrelatesync"; // 系统项目关联配置表同步
    public static final String EntityCompomentSync = "entitycompomentsync"; // 系统项目小部件同步
    public static final String FuncActiveSync = "funcactivesync"; // 系统功能模块同步
    public static final String EntityCategorySync = "entitycategorysync"; // 实体分类数据字典同步
    public static final String MsgNotifySync = "msgnotifysync"; // 通知
    public static final String MsgGroupSync = "msggroupsync"; // 群组
    public static final String ChatGroupSync = "chatgroupsync"; // 群组
    public static final String MailBoxSync = "mailboxsync"; // 邮件
    public static final String UnreadChatMessageSync = "unreadChatmessagesync";//未读信息同步
    public static final String MobListViewConfSync = "moblistviewconfsync";//列表配置同步
    public static final String RepositoryDocumentSync = "repositotydocumentsync";
    public static final String RepositoryFolderSync = "repositotyfoldersync";

    /**
     * 模块数据版本控制
     */
    public final static String VersionKey = "VersionKey";
    /**
     * 数据同步key
     */
    public final static String SYNCKEY = "synckey";
    /**
     * Never set on its own: each saveOrUpdate variant overwrites it with synckey.
     */
    @DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
    private String versionid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String versionname;
    private static final long serialVersionUID = 1L;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String synckey;
    /**
     * Version reached for this key; getDataVersion reports 0 when no row exists for the key.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recversion;

    /**
     * Copies synckey into versionid first, so the key written is always the sync key; a null
     * synckey gives a null primary key.
     */
    public void saveOrUpdate() {
        this.setVersionid(this.getSynckey());
        super.saveOrUpdate();
    }

    /**
     * Casts each element to VersionDALEx inside the loop, so an array holding any other entity
     * type fails with ClassCastException before anything is saved.
     */
    public <T extends SqliteBaseDALEx> void saveOrUpdate(T[] entities) {
        for (T item : entities) {
            ((VersionDALEx) item).setVersionid(((VersionDALEx) item).getSynckey());
        }
        super.saveOrUpdate(entities);
    }

    /**
     * List form of the same rule; every element must be a VersionDALEx.
     */
    public <T extends SqliteBaseDALEx> void saveOrUpdate(List<T> entities) {
        for (T item : entities) {
            ((VersionDALEx) item).setVersionid(((VersionDALEx) item).getSynckey());
        }
        super.saveOrUpdate(entities);
    }

    /**
     * Applies the same key copy before the inherited quick save runs.
     */
    public <T extends SqliteBaseDALEx> void saveOrUpdateQuick(List<T> entities) {
        for (T item : entities) {
            ((VersionDALEx) item).setVersionid(((VersionDALEx) item).getSynckey());
        }
        super.saveOrUpdateQuick(entities);
    }

    public static VersionDALEx get() {
        return SqliteDao.getDao(VersionDALEx.class, true);
    }

    /**
     * Binds synckey as a query parameter rather than splicing it into the SQL; getDataVersion
     * treats a null result as no stored version.
     */
    public VersionDALEx queryBySynckey(String synckey) {
        return (VersionDALEx) this.findOne("select * from " + TABLE_NAME + "  where synckey=? ", new String[]{synckey});
    }

    public String getVersionid() {
        return versionid;
    }

    public void setVersionid(String versionid) {
        this.versionid = versionid;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    public String getSynckey() {
        return synckey;
    }

    public void setSynckey(String synckey) {
        this.synckey = synckey;
    }

    public int getRecversion() {
        return recversion;
    }

    public void setRecversion(int recversion) {
        this.recversion = recversion;
    }


    /**
     * Each wrapper passes a fixed numeric type code, which must be a key of
     * DataVersionDALEx.typeMap.
     */
    public List<VersionTypeModel> getMsgDataVersion() {  // 消息
        return getDataVersion("7");
    }

    public List<VersionTypeModel> getPowerDataVersion() {   // 权限配置
        return getDataVersion("6");
    }

    public List<VersionTypeModel> getFlowDataVersion() {  // 流程
        return getDataVersion("5");
    }

    public List<VersionTypeModel> getEntityDataVersion() {   // 客户管理
        return getDataVersion("4");
    }

    public List<VersionTypeModel> getProductDataVersion() {    // 产品目录
        return getDataVersion("3");
    }

    public List<VersionTypeModel> getDicDataVersion() {     // 系统字典
        return getDataVersion("2");
    }

    public List<VersionTypeModel> getBasicDataVersion() {   // 基础数据
        return getDataVersion("1");
    }

    /**
     * @param versionType 版本类型 {@link DataVersionDALEx}
     */
    public List<VersionTypeModel> getDataVersion(String versionType) {
        // Builds one VersionTypeModel per key in the typeMap group, in the list's order. Example:
        // if type "3" lists keys a and b, and only a has a stored row (recversion 12), the result
        // is [(3, a, 12), (3, b, 0)].
        List<VersionTypeModel> versionList = new ArrayList<>();
        List<String> dataVersionList = DataVersionDALEx.typeMap.get(versionType);
        for (String key : dataVersionList) {
            VersionTypeModel typeModel = new VersionTypeModel();
            // versionType must be a decimal integer string, or Integer.valueOf throws
            // NumberFormatException.
            typeModel.setVersionType(Integer.valueOf(versionType));
            typeModel.setVersionKey(key);
            // Looks the key up through get() rather than this, so the result does not depend on
            // which VersionDALEx object the method is called on.
            VersionDALEx versionDALEx = VersionDALEx.get().queryBySynckey(key);
            typeModel.setRecVersion(versionDALEx == null ? 0 : versionDALEx.getRecversion());
            versionList.add(typeModel);
        }
        return versionList;
    }

}
