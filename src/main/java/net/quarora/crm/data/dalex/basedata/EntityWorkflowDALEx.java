/*
 * Maps workflow rows, each with a flow id, a name, an owning entity id, an order, a version, a
 * status, an entrance and a config value, and lists them for display. queryAll and queryByEntityId
 * read rows with recstatus 1 in recorder order and look up each row's entity through EntityDALEx.
 * They keep only flows whose entity is ModelType_Simple with no related entity id. Each kept flow
 * is wrapped in a CustomizeListItem holding the entity id as item id, the flow name under "key1"
 * and the flow id under "key2". queryByFlowid and queryByEntivityId return raw rows with no status
 * filter.
 */
package net.quarora.crm.data.dalex.basedata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;

public class EntityWorkflowDALEx extends SqliteBaseDALEx {

    /**
     * Column-name constants matching the annotated field names.
     */
    public final static String ENTITYID = "entityid";
    public final static String CONFIG = "config";
    public final static String FLOWID = "flowid";

    /**
     * Primary key; queryByFlowid looks rows up by it.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String flowid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String flowname;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String entityid;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recorder;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int vernum;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recstatus;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String entrance;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private Object config;

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public Object getConfig() {
        return config;
    }

    public void setConfig(Object config) {
        this.config = config;
    }

    /**
     * Returns the DAO instance from SqliteDao; the query methods below run on it.
     */
    public static EntityWorkflowDALEx get() {
        return SqliteDao.getDao(EntityWorkflowDALEx.class, true);
    }

    public List<CustomizeListItem> queryAll() {
        // Only rows with recstatus 1 are read, and recorder order carries through to the returned
        // list.
        String sql = "select * from " + TABLE_NAME + " where recstatus = 1 order by recorder";
        //查询出所有的业务流程
        List<EntityWorkflowDALEx> workflows = findList(sql);
        List<CustomizeListItem> flows = new ArrayList<CustomizeListItem>();
        for (EntityWorkflowDALEx flowDALEx : workflows) {
            // One entity lookup per flow; flows whose entity row is absent are dropped rather than
            // failing.
            EntityDALEx entityDALEx = (EntityDALEx) EntityDALEx.get().findById(flowDALEx.getEntityid());
            if (entityDALEx == null)
                continue;
            // A related entity id that is empty or equal to the literal constant counts as having
            // none; any other value excludes the flow.
            if (entityDALEx.getModeltype() == EntityDALEx.ModelType_Simple && (TextUtils.isEmpty(entityDALEx.getRelentityid()) || "00000000-0000-0000-0000-000000000000".equals(entityDALEx.getRelentityid()))) {
                //business工作本身的流程
                CustomizeListItem flow = new CustomizeListItem();
                flow.setItemId(entityDALEx.getEntityid());
                // Flow name goes under "key1" and flow id under "key2"; code that reads these
                // items must use the same keys.
                flow.setValue("key1", flowDALEx.getFlowname());
                flow.setValue("key2", flowDALEx.getFlowid());
                flows.add(flow);
            }

        }

        return flows;

    }

    public CustomizeListItem queryByEntityId(String entityid) {
        // Same filtering as queryAll, limited to one entity through a bound parameter.
        String sql = "select * from " + TABLE_NAME + " where recstatus = 1 and entityid = ? order by recorder";
        //查询出该实体的业务流程
        List<EntityWorkflowDALEx> workflows = findList(sql, new String[]{entityid});
        List<CustomizeListItem> flows = new ArrayList<CustomizeListItem>();
        for (EntityWorkflowDALEx flowDALEx : workflows) {
            EntityDALEx entityDALEx = (EntityDALEx) EntityDALEx.get().findById(flowDALEx.getEntityid());
            if (entityDALEx == null)
                continue;
            if (entityDALEx.getModeltype() == EntityDALEx.ModelType_Simple && (TextUtils.isEmpty(entityDALEx.getRelentityid()) || "00000000-0000-0000-0000-000000000000".equals(entityDALEx.getRelentityid()))) {
                //business工作本身的流程
                CustomizeListItem flow = new CustomizeListItem();
                flow.setItemId(entityDALEx.getEntityid());
                flow.setValue("key1", flowDALEx.getFlowname());
                flow.setValue("key2", flowDALEx.getFlowid());
                flows.add(flow);
            }

        }

        // When several flows pass for the entity, only the first by recorder is returned; null
        // when none pass.
        return flows.size() > 0 ? flows.get(0) : null;

    }

    public EntityWorkflowDALEx queryByFlowid(String flowid) {
        // No recstatus filter, so rows of any status can be returned.
        String sql = "select * from " + TABLE_NAME + "  where flowid=? ";
        return (EntityWorkflowDALEx) findOne(sql, new String[] { flowid });
    }

    public List<EntityWorkflowDALEx> queryByEntivityId(String entityid){
        // Returns every row for the entity regardless of status, in no set order.
        String sql="select * from " + TABLE_NAME + "  where entityid = ?";
        return findList(sql, new String[]{entityid});
    }

    public String getFlowid() {
        return flowid;
    }

    public void setFlowid(String flowid) {
        this.flowid = flowid;
    }

    public String getFlowname() {
        return flowname;
    }

    public void setFlowname(String flowname) {
        this.flowname = flowname;
    }

    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }

    public int getRecorder() {
        return recorder;
    }

    public void setRecorder(int recorder) {
        this.recorder = recorder;
    }

    public int getVernum() {
        return vernum;
    }

    public void setVernum(int vernum) {
        this.vernum = vernum;
    }

    public int getRecstatus() {
        return recstatus;
    }

    public void setRecstatus(int recstatus) {
        this.recstatus = recstatus;
    }

}
