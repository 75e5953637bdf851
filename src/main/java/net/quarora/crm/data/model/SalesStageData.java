/*
 * Groups the detail lists for one sales stage: key events with their attached files, opportunity
 * field values, related dynamic entity records and the finish state of each stage. The outer
 * object only holds the four lists. Each nested class is a plain record with public fields and
 * matching getters and setters, so both routes reach the same value. Any list is null until set,
 * and nothing here checks that the lists agree with one another.
 */
package net.quarora.crm.data.model;

import java.io.Serializable;
import java.util.List;

import net.quarora.crm.ui.customize.SalesStageKeyEvent;

/**
 * 类描述：销售阶段挖掘详情
 */
public class SalesStageData implements Serializable {


    /**
     * 关键事件
     */
    public List<StageEvent> eventset;


    /**
     * Returns the stored list itself, so callers who modify it modify this object.
     */
    public List<StageEvent> getEventset() {
        return eventset;
    }

    /**
     * Stores the given list as is; passing null clears the events.
     */
    public void setEventset(List<StageEvent> eventset) {
        this.eventset = eventset;
    }

    /**
     * 商机标准信息
     */
    public List<StageInfo> oppinfoset;

    public List<StageInfo> getOppinfoset() {
        return oppinfoset;
    }

    public void setOppinfoset(List<StageInfo> oppinfoset) {
        this.oppinfoset = oppinfoset;
    }

    /**
     * 动态实体信息
     */
    public List<StageDynamicEntity> dynamicentityset;

    public List<StageDynamicEntity> getDynamicentityset() {
        return dynamicentityset;
    }

    public void setDynamicentityset(List<StageDynamicEntity> dynamicentityset) {
        this.dynamicentityset = dynamicentityset;
    }

    /**
     * 销售阶段信息列表
     */
    public List<StageStatus> salesstagestatus;

    /**
     * Returned as stored; order and length follow whatever list was last set.
     */
    public List<StageStatus> getSalesstagestatus() {
        return salesstagestatus;
    }

    public void setSalesstagestatus(List<StageStatus> salesstagestatus) {
        this.salesstagestatus = salesstagestatus;
    }


    /**
     * One key event of the stage: its name and id, the ids of a file and a target, three int flags
     * and the attached files.
     */
    public static class StageEvent {


        /**
         * eventname : 受攻击虽得到回归到归属感
         * isneedupfile : 0
         * isuploadfile : 0
         * isfinish : 0
         * fileid :
         * targetid :
         * eventsetid :

         */

        private String eventsetid;

        private String eventname;
        /**
         * isneedupfile, isuploadfile and isfinish are held as ints, not booleans; this class never
         * reads or checks them.
         */
        private int isneedupfile;
        private int isuploadfile;
        private int isfinish;
        private String fileid;
        private String targetid;
        /**
         * 关键事件关联的文件信息
         */
        private List<SalesStageKeyEvent.AttactListModel> files;

        public String getEventname() {
            return eventname;
        }

        public void setEventname(String eventname) {
            this.eventname = eventname;
        }

        public int getIsneedupfile() {
            return isneedupfile;
        }

        public void setIsneedupfile(int isneedupfile) {
            this.isneedupfile = isneedupfile;
        }

        public int getIsuploadfile() {
            return isuploadfile;
        }

        public void setIsuploadfile(int isuploadfile) {
            this.isuploadfile = isuploadfile;
        }

        public int getIsfinish() {
            return isfinish;
        }

        public void setIsfinish(int isfinish) {
            this.isfinish = isfinish;
        }

        public String getFileid() {
            return fileid;
        }

        public void setFileid(String fileid) {
            this.fileid = fileid;
        }

        public String getTargetid() {
            return targetid;
        }

        public void setTargetid(String targetid) {
            this.targetid = targetid;
        }

        public String getEventsetid() {
            return eventsetid;
        }

        public void setEventsetid(String eventsetid) {
            this.eventsetid = eventsetid;
        }


        /**
         * The element type comes from the UI package's SalesStageKeyEvent, so this model depends
         * on that class.
         */
        public List<SalesStageKeyEvent.AttactListModel> getFiles() {
            return files;
        }

        public void setFiles(List<SalesStageKeyEvent.AttactListModel> files) {
            this.files = files;
        }

    }

    /**
     * One opportunity field for the stage, identified by entity, field and type ids, with its
     * display name and value.
     */
    public static class StageInfo {


        /**
         * entityid : 001fc05d-91f7-b77f-51f2-d7c32bd4db5a
         * fieldid : 8c9cd85b-d3e1-5629-ac50-2a25b3f3abc5
         * typeid : ReklamationCRM
         * fieldname : 赔偿金额
         * fieldvalue : 360元
         */

        public String entityid;
        public String fieldid;
        public String typeid;
        public String fieldname;
        /**
         * Typed Object so that a value of any shape can be held; readers must check the runtime
         * type before casting.
         */
        public Object fieldvalue;

        public String getFieldid() {
            return fieldid;
        }

        public void setFieldid(String fieldid) {
            this.fieldid = fieldid;
        }

        public Object getFieldvalue() {
            return fieldvalue;
        }

        public void setFieldvalue(Object fieldvalue) {
            this.fieldvalue = fieldvalue;
        }

        public String getEntityid() {
            return entityid;
        }

        public void setEntityid(String entityid) {
            this.entityid = entityid;
        }

        public String getTypeid() {
            return typeid;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public String getFieldname() {
            return fieldname;
        }

        public void setFieldname(String fieldname) {
            this.fieldname = fieldname;
        }
    }

    /**
     * Points at a record of a related entity through recid, typeid and relentityid, with a flow id
     * and two audit ints.
     */
    public static class StageDynamicEntity {


        /**
         * auditstatus : 0
         * flowid :
         * relaudit : 0
         */

        public int auditstatus;
        public String flowid;
        public String recid;
        public String typeid;
        public String relentityid;
        /**
         * relaudit and auditstatus are plain ints; no meaning is assigned to their values here.
         */
        public int relaudit;

        public String getRelentityid() {
            return relentityid;
        }

        public void setRelentityid(String relentityid) {
            this.relentityid = relentityid;
        }

        public String getTypeid() {
            return typeid;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public String getRecid() {
            return recid;
        }

        public void setRecid(String recid) {
            this.recid = recid;
        }

        public String getFlowid() {
            return flowid;
        }

        public void setFlowid(String flowid) {
            this.flowid = flowid;
        }

        public int getRelaudit() {
            return relaudit;
        }

        public void setRelaudit(int relaudit) {
            this.relaudit = relaudit;
        }

        public int getAuditstatus() {
            return auditstatus;
        }

        public void setAuditstatus(int auditstatus) {
            this.auditstatus = auditstatus;
        }

    }

    /**
     * Finish state of one stage, keyed by salesstageid.
     */
    public static class StageStatus {
        /**
         * isfinish : 1
         * salesstageid : 化妆品1
         */

        public int isfinish;
        /**
         * The same field name appears in SalesStageStepData, which holds a stage's name and win
         * rate.
         */
        public String salesstageid;

        /**
         * isfinish is an int, so callers decide which values count as finished.
         */
        public int getIsfinish() {
            return isfinish;
        }

        public void setIsfinish(int isfinish) {
            this.isfinish = isfinish;
        }

        public String getSalesstageid() {
            return salesstageid;
        }

        public void setSalesstageid(String salesstageid) {
            this.salesstageid = salesstageid;
        }
    }


}
