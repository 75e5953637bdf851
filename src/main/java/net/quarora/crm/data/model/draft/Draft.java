/*
 * Holds one saved draft as plain String fields and orders drafts by creation time through
 * compareTo, so a list of drafts can be sorted with Collections.sort or kept in a sorted
 * collection. Every field, including both timestamps, is a String that this class never parses.
 * Reading and comparing the time text is left to CoreTimeUtils.compare_date.
 */
package net.quarora.crm.data.model.draft;

import net.quarora.crm.corelib.util.CoreTimeUtils;

/**
 * * 草稿箱实体
 */
public class Draft implements Comparable<Draft> {

    private String xwdraftid;
    private String xwmodename;
    private String xwmodetype;
    private String xwbizid;
    private String xwcreatetime;
    private String xwupdatetime;
    private String xwrelname;

    public String getXwrelname() {
        return xwrelname;
    }

    public void setXwrelname(String xwrelname) {
        this.xwrelname = xwrelname;
    }

    public void setXwdraftid(String xwdraftid) {
        this.xwdraftid = xwdraftid;
    }

    public void setXwmodename(String xwmodename) {
        this.xwmodename = xwmodename;
    }

    public void setXwmodetype(String xwmodetype) {
        this.xwmodetype = xwmodetype;
    }

    public void setXwbizid(String xwbizid) {
        this.xwbizid = xwbizid;
    }

    public void setXwcreatetime(String xwcreatetime) {
        this.xwcreatetime = xwcreatetime;
    }

    public void setXwupdatetime(String xwupdatetime) {
        this.xwupdatetime = xwupdatetime;
    }

    public String getXwdraftid(){
        return xwdraftid;
    }

    public String getXwmodename(){
        return xwmodename;
    }

    public String getXwmodetype(){
        return xwmodetype;
    }

    public String getXwbizid(){
        return xwbizid;
    }

    public String getXwcreatetime(){
        return xwcreatetime;
    }

    public String getXwupdatetime(){
        return xwupdatetime;
    }

    /**
     * The other draft's creation time is passed first, so the result is the reverse of comparing
     * this draft's time against the other's. A null argument throws NullPointerException when its
     * getter is called.
     */
    @Override
    public int compareTo(Draft another) {
        return CoreTimeUtils.compare_date(another.getXwcreatetime(), getXwcreatetime());
    }
}
