/*
 * Plain holder for one link between two records: the link's own ID and a remark, plus, for the
 * owning side and the related side, the object ID, record ID and their names. Every accessor reads
 * or writes its field directly with no checks, so any field left unset stays null.
 */
package net.quarora.crm.data.model;

/**
 * Description: item connection对象的mode
 */
public class Connection {
    /**
     * Identifies the link row itself, which is separate from recidup and recidto, the records
     * being joined.
     */
    private String connectid;//主键ID
    private String entityidup;//主方对象ID
    private String entityidto;//被关系对象ID
    /**
     * Meaningful together with entityidup; the same pairing holds for recidto with entityidto.
     */
    private String recidup;//主方关系记录ID
    private String recidto;//被关系记录ID
    private String entityupname;//主方关系对象名称
    private String entitytoname;//被关系对象名称
    private String recidupname;//主方关系记录名称
    private String recidtoname;//被关系记录名称

    public String getConnectid() {
        return connectid;
    }

    public void setConnectid(String connectid) {
        this.connectid = connectid;
    }

    public String getEntityidup() {
        return entityidup;
    }

    public void setEntityidup(String entityidup) {
        this.entityidup = entityidup;
    }

    public String getEntityidto() {
        return entityidto;
    }

    public void setEntityidto(String entityidto) {
        this.entityidto = entityidto;
    }

    public String getRecidup() {
        return recidup;
    }

    public void setRecidup(String recidup) {
        this.recidup = recidup;
    }

    public String getRecidto() {
        return recidto;
    }

    public void setRecidto(String recidto) {
        this.recidto = recidto;
    }

    public String getEntityupname() {
        return entityupname;
    }

    public void setEntityupname(String entityupname) {
        this.entityupname = entityupname;
    }

    public String getEntitytoname() {
        return entitytoname;
    }

    public void setEntitytoname(String entitytoname) {
        this.entitytoname = entitytoname;
    }

    public String getRecidupname() {
        return recidupname;
    }

    public void setRecidupname(String recidupname) {
        this.recidupname = recidupname;
    }

    public String getRecidtoname() {
        return recidtoname;
    }

    public void setRecidtoname(String recidtoname) {
        this.recidtoname = recidtoname;
    }

    /**
     * Declared after the accessors but behaves like the other fields: a note string, null until
     * set.
     */
    private String remark;//备注

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


}
