/*
 * Persists per-entity page configuration keyed by entityid, holding related entity and field ids
 * plus comma-separated module and sub-field id lists. It also builds header display data for one
 * record from a configuration. getHeaderModel loads a configuration by id and passes it to
 * CustomizeHeaderModel. That constructor resolves field and entity ids through EntityFieldDALEx
 * and EntityDALEx, then reads values from the record's bean map, preferring a "<fieldname>_name"
 * key over the raw key. The two list getters parse their comma strings on first use and cache the
 * result.
 */
package net.quarora.crm.data.dalex.basedata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.data.model.customize.DynamicEntityBean;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityPageConfDALEx extends SqliteBaseDALEx{


    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR,primaryKey=true)
    private String entityid;// 实体主键

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String titlefieldid;//标题字段id

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String relentityid;// 关联实体id

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String modules;// 模块列表，逗号分隔

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String relfieldid;// 关联字段id

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String subfieldids;// 子字段id列表，逗号分隔

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int recstatus; //标记状态.

    /**
     * Cache for getSubfieldidList; it is built on the first call and is not cleared by
     * setSubfieldids, so a later setter call does not change an existing list.
     */
    private List<String> subfieldidList;

    /**
     * Cache for getModulesList; setModules does not reset it.
     */
    private List<String> modulesList;


    public static EntityPageConfDALEx get() {
        return SqliteDao.getDao(EntityPageConfDALEx.class, true);
    }

    /**
     * 根据实体id获取实体页配置
     */
    public EntityPageConfDALEx getEntityPageConfigByEntityId(String entityid){
        // The id is bound to the ? placeholder rather than concatenated into the SQL.
        String sql = "select * from " + TABLE_NAME + " where entityid= ? ";
        return (EntityPageConfDALEx)findOne(sql,new String[]{entityid});
    }

    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }

    public String getTitlefieldid() {
        return titlefieldid;
    }

    public String getRelentityid() {
        return relentityid;
    }

    public String getModules() {
        return modules;
    }

    public void setModules(String modules) {
        this.modules = modules;
    }

    public String getRelfieldid() {
        return relfieldid;
    }

    public void setRelfieldid(String relfieldid) {
        this.relfieldid = relfieldid;
    }

    public int getRecstatus() {
        return recstatus;
    }

    public void setRecstatus(int recstatus) {
        this.recstatus = recstatus;
    }


    public List<String> getSubfieldidList() {

        // Example: "f1,f2" yields [f1, f2], and a null subfieldids yields an empty list.
        if (null == subfieldidList){
            subfieldidList = new ArrayList<String>();
            if (subfieldids != null) {
                String[] arr = subfieldids.split(",");
                subfieldidList.addAll(Arrays.asList(arr));
            }
        }


        return subfieldidList;
    }

    public String getSubfieldids() {
        return subfieldids;
    }

    public void setSubfieldids(String subfieldids) {
        this.subfieldids = subfieldids;
    }

    /**
     * 首次访问时把逗号分隔的modules解析为列表
     * @return
     */
    public List<String> getModulesList() {

        if(modulesList == null){
            modulesList = new ArrayList<String>();
            // isEmpty covers both null and "", so either gives an empty list. Example: "m1,m2"
            // yields [m1, m2]; String.split also drops trailing empty items, so "m1,m2," gives the
            // same list.
            if(!TextUtils.isEmpty(modules)){
                String[] arr = modules.split(",");
                modulesList.addAll(Arrays.asList(arr));
            }
        }
        return modulesList;
    }

    private final static String XWENTITYID = "entityid";


    /**
     * 实体页头部显示信息
     */
    public class CustomizeHeaderModel{
        /**
         * Label and value for the related entity. Both stay null when the related entity exists
         * but the relation field is missing or its control type is not 18.
         */
        private String relativeEntityKey;
        private String relativeEntityValue;
        private String entityName;
        private List<String> fieldKeyList;
        private List<String> fieldValueList;

        public String getRelrecId() {
            return relrecId;
        }

        private String relrecId;

        public String getRelentityId() {
            return relentityId;
        }

        private String relentityId;

        public String getRelentityName() {
            return relentityName;
        }

        private String relentityName;

        public CustomizeHeaderModel(EntityPageConfDALEx entityPageConfDALEx,DynamicEntityBean dataModel){
            // Defaults to "", so when the title field id is not found, the title lookup below uses
            // the keys "_name" and "".
            String tableFieldName = "";
            String fieldid = entityPageConfDALEx.getTitlefieldid();
            final EntityFieldDALEx entityFieldDALEx = (EntityFieldDALEx) EntityFieldDALEx.get().findById(fieldid);
            if (entityFieldDALEx != null) {
                tableFieldName = entityFieldDALEx.getFieldname();
            }
            // relentityName and relentityId are set only when the related entity row exists.
            EntityDALEx entityDALEx = (EntityDALEx) EntityDALEx.get().findById(entityPageConfDALEx.getRelentityid());
            if(entityDALEx != null){
                relentityName = entityDALEx.getEntityname();
                relentityId = entityPageConfDALEx.getRelentityid();
                EntityFieldDALEx relatedEntityFieldDALEx = (EntityFieldDALEx) EntityFieldDALEx.get().findById(entityPageConfDALEx.getRelfieldid());// 关联实体字段id
                // Only a relation field with control type 18 fills the relation label and value.
                if(relatedEntityFieldDALEx != null && relatedEntityFieldDALEx.getControltype() == 18){ //实体关联的情况下
                    String relentityFieldName = relatedEntityFieldDALEx.getFieldname();
                    relativeEntityValue = "";

                    try {
                        // The display value is first taken from "<field>_name", otherwise from the
                        // raw value; the JSON step below may then replace it.
                        if(dataModel != null && dataModel.getBeanMap().get(relentityFieldName + "_name") != null){
                            relativeEntityValue = dataModel.getBeanMap().get(relentityFieldName + "_name").toString();
                        }else if(dataModel != null && dataModel.getBeanMap().get(relentityFieldName) != null){
                            relativeEntityValue = dataModel.getBeanMap().get(relentityFieldName).toString();
                        }
                        // When the raw value is a JSON object such as {"id":"r1","name":"Acme"},
                        // relrecId becomes r1 and the value becomes Acme. If it is not JSON, or
                        // "name" or "id" is missing, the JSONException is caught and the earlier
                        // value is kept.
                        if(dataModel != null && dataModel.getBeanMap().get(relentityFieldName) != null){
                            String json = dataModel.getBeanMap().get(relentityFieldName).toString();
                            if(!TextUtils.isEmpty(json)){
                                JSONObject jsonObject = new JSONObject(json);
                                String name = jsonObject.getString("name");
                                relrecId = jsonObject.getString("id");
                                relativeEntityValue = name;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The label is the related entity name followed by a full-width colon.
                    relativeEntityKey = relentityName + "：";

                }
            }else{
                // With no related entity, the label and value are cleared to "", while relrecId,
                // relentityId and relentityName stay null.
                relativeEntityKey = "";
                relativeEntityValue = "";
            }


            // With no record, only the relation fields are set; entityName and both field lists
            // stay null.
            if(dataModel == null) return;


            // 设置标题栏
            if (dataModel.getBeanMap().get(tableFieldName + "_name") != null) {
                entityName = dataModel.getBeanMap().get(tableFieldName + "_name").toString();
            } else if (dataModel.getBeanMap().get(tableFieldName) != null) {
                entityName = dataModel.getBeanMap().get(tableFieldName).toString();
            }


            // The key and value lists are filled in step, so index i of one matches index i of the
            // other. A sub-field id that is not found is skipped in both lists, which keeps them
            // aligned.
            fieldKeyList = new ArrayList<>();
            fieldValueList = new ArrayList<>();
            for (int i = 0; i < entityPageConfDALEx.getSubfieldidList().size(); i++) {
                String value = "";
                // Each sub-field costs one findById lookup; the id list itself is parsed once and
                // cached.
                final EntityFieldDALEx fieldDALEx = (EntityFieldDALEx) EntityFieldDALEx.get().findById(entityPageConfDALEx.getSubfieldidList().get(i));
                if(fieldDALEx != null){

                    String key = fieldDALEx.getDisplayname();
                    String valueKey = fieldDALEx.getFieldname();


                    // When neither "<field>_name" nor the raw key has a value, the displayed value
                    // stays "".
                    if (dataModel.getBeanMap().get(valueKey + "_name") != null) {
                        value = dataModel.getBeanMap().get(valueKey + "_name").toString();
                    } else if (dataModel.getBeanMap().get(valueKey) != null) {
                        value = dataModel.getBeanMap().get(valueKey).toString();
                    }

                    fieldKeyList.add(key);
                    fieldValueList.add(value);
                }

            }




        }

        public String getRelativeEntityKey() {
            return relativeEntityKey;
        }

        public String getRelativeEntityValue() {
            return relativeEntityValue;
        }

        public String getEntityName() {
            return entityName;
        }

        public List<String> getFieldKeyList() {
            return fieldKeyList;
        }

        public List<String> getFieldValueList() {
            return fieldValueList;
        }

    }

    public CustomizeHeaderModel getHeaderModel(String entityid,DynamicEntityBean dataModel){
        // findById looks up the primary key entityid. Without a stored configuration the method
        // returns null and builds no header.
        final EntityPageConfDALEx entityPageConfDALEx = (EntityPageConfDALEx) findById(entityid);
        if(entityPageConfDALEx == null) return null;
        return new CustomizeHeaderModel(entityPageConfDALEx,dataModel);
    }


}
