/*
 * Mutable data holder that describes one filterable field together with its view configuration. It
 * only stores and returns what it is given through getters and setters, with no validation or
 * derived values.
 */
package net.quarora.crm.widget.filterfield.protocol;

import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;

public class FieldFilterDesModel {

    private String entityid;
    private String fieldname;
    private String fieldlabel;
    private int controltype;
    private int xwstatus;
    private ViewConfigModel viewconfig;

    /**
     * Leaves both int fields at 0 and every reference null until the setters run. Code that reads
     * an instance must cope with fields that were never set.
     */
    public FieldFilterDesModel(){

    }

    public int getXwstatus() {
        return xwstatus;
    }

    public void setXwstatus(int xwstatus) {
        this.xwstatus = xwstatus;
    }

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }

    public String getFieldlabel() {
        return fieldlabel;
    }

    public void setFieldlabel(String fieldlabel) {
        this.fieldlabel = fieldlabel;
    }

    public int getControltype() {
        return controltype;
    }

    public void setControltype(int controltype) {
        this.controltype = controltype;
    }

    public ViewConfigModel getViewconfig() {
        return viewconfig;
    }

    public void setViewconfig(ViewConfigModel viewconfig) {
        this.viewconfig = viewconfig;
    }

    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }
}
