/*
 * Plain serializable bean for one record: identifier and text fields, creator and version numbers,
 * and three lists of nested data (Tempcontent entries, user strings and CommentItem entries).
 * Every field is public and also has a getter and setter, so callers can use either. Only the
 * getters for praiseusers and commentlist add behavior: on first call, when the field is null,
 * they create an empty ArrayList and store it. Reading those two fields directly can therefore
 * still give null, while their getters never return null. The two static nested classes are
 * serializable beans too, and their fields hold only Java's defaults until set.
 */
package net.quarora.crm.data.model.customize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageDynamicItem implements Serializable{
    public String dynamicid;
    public String entityid;
    public String entityname;
    public String businessid;
    /**
     * Not created lazily, unlike praiseusers and commentlist, so getTempcontent returns null until
     * a list is set.
     */
    public List<PageDynamicItem.Tempcontent> tempcontent;
    public String tempdata1;
    /**
     * The int fields dynamictype, recstatus, reccreator and recversion default to 0 when never
     * set, so a stored 0 cannot be told apart from an unset value.
     */
    public int dynamictype;
    public String content;
    public int recstatus;
    /**
     * Held as an int here, whereas CommentItem.reccreator is a String.
     */
    public int reccreator;
    public String reccreator_name;
    public String usericon;
    public String reccreated;
    public int recversion;
    /**
     * Stays null until it is set or until getPraiseusers first runs.
     */
    public List<String> praiseusers;
    /**
     * Stays null until it is set or until getCommentlist first runs.
     */
    public List<PageDynamicItem.CommentItem> commentlist;
    public String typeid;
    public String typename;
    public String relentityid;
    public String relentityname;
    public String relbusinessid;
    public String templateid;

    /**
     * Leaves every reference field null and every int field 0.
     */
    public PageDynamicItem() {
    }

    public String getDynamicid() {
        return this.dynamicid;
    }

    public void setDynamicid(String dynamicid) {
        this.dynamicid = dynamicid;
    }

    public String getEntityid() {
        return this.entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }

    public String getEntityname() {
        return this.entityname;
    }

    public void setEntityname(String entityname) {
        this.entityname = entityname;
    }

    public String getBusinessid() {
        return this.businessid;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }

    public List<PageDynamicItem.Tempcontent> getTempcontent() {
        return this.tempcontent;
    }

    /**
     * Stores the caller's list reference as is, with no copy, so later changes to that list show
     * through this item.
     */
    public void setTempcontent(List<PageDynamicItem.Tempcontent> tempcontent) {
        this.tempcontent = tempcontent;
    }

    public String getTempdata1() {
        return this.tempdata1;
    }

    public void setTempdata1(String tempdata1) {
        this.tempdata1 = tempdata1;
    }

    public int getDynamictype() {
        return this.dynamictype;
    }

    public void setDynamictype(int dynamictype) {
        this.dynamictype = dynamictype;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRecstatus() {
        return this.recstatus;
    }

    public void setRecstatus(int recstatus) {
        this.recstatus = recstatus;
    }

    public int getReccreator() {
        return this.reccreator;
    }

    public void setReccreator(int reccreator) {
        this.reccreator = reccreator;
    }

    public String getReccreator_name() {
        return this.reccreator_name;
    }

    public void setReccreator_name(String reccreator_name) {
        this.reccreator_name = reccreator_name;
    }

    public String getUsericon() {
        return this.usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public String getReccreated() {
        return this.reccreated;
    }

    public void setReccreated(String reccreated) {
        this.reccreated = reccreated;
    }

    public int getRecversion() {
        return this.recversion;
    }

    public void setRecversion(int recversion) {
        this.recversion = recversion;
    }

    /**
     * The first call on a fresh item writes a new empty list into the field. Later calls return
     * that same list object, so additions made through it stay in the item.
     */
    public List<String> getPraiseusers() {
        if(this.praiseusers == null) {
            this.praiseusers = new ArrayList<String>();
        }

        return this.praiseusers;
    }

    /**
     * Passing null is allowed; the next getPraiseusers call replaces it with a new empty list.
     */
    public void setPraiseusers(List<String> praiseusers) {
        this.praiseusers = praiseusers;
    }

    /**
     * Same lazy rule as getPraiseusers: a null commentlist becomes a stored empty ArrayList, so
     * callers may add comments without a null check.
     */
    public List<PageDynamicItem.CommentItem> getCommentlist() {
        if(this.commentlist == null) {
            this.commentlist = new ArrayList<PageDynamicItem.CommentItem>();
        }

        return this.commentlist;
    }

    public void setCommentlist(List<PageDynamicItem.CommentItem> commentlist) {
        this.commentlist = commentlist;
    }

    public String getTypeid() {
        return this.typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return this.typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getRelentityid() {
        return this.relentityid;
    }

    public void setRelentityid(String relentityid) {
        this.relentityid = relentityid;
    }

    public String getRelentityname() {
        return this.relentityname;
    }

    public void setRelentityname(String relentityname) {
        this.relentityname = relentityname;
    }

    public String getRelbusinessid() {
        return this.relbusinessid;
    }

    public void setRelbusinessid(String relbusinessid) {
        this.relbusinessid = relbusinessid;
    }

    public String getTemplateid() {
        return this.templateid;
    }

    public void setTemplateid(String templateid) {
        this.templateid = templateid;
    }

    /**
     * Nested bean of two strings and an int; controltype is 0 until set.
     */
    public static class Tempcontent implements Serializable {
        public String fieldname;
        public String fieldlabel;
        public int controltype;

        public Tempcontent() {
        }

        public String getFieldname() {
            return this.fieldname;
        }

        public void setFieldname(String fieldname) {
            this.fieldname = fieldname;
        }

        public String getFieldlabel() {
            return this.fieldlabel;
        }

        public void setFieldlabel(String fieldlabel) {
            this.fieldlabel = fieldlabel;
        }

        public int getControltype() {
            return this.controltype;
        }

        public void setControltype(int controltype) {
            this.controltype = controltype;
        }
    }

    /**
     * Nested bean whose fields are all Strings, including reccreator and reccreated. Its dynamicid
     * is separate from the outer item's field, and nothing in this class copies the outer value
     * into it.
     */
    public static class CommentItem implements Serializable {
        public String dynamicid;
        public String commentsid;
        public String pcommentsid;
        public String comments;
        public String reccreator;
        public String reccreator_name;
        public String reccreated;
        public String tocomments;
        public String tocommentor;

        public CommentItem() {
        }

        public String getDynamicid() {
            return this.dynamicid;
        }

        public void setDynamicid(String dynamicid) {
            this.dynamicid = dynamicid;
        }

        public String getCommentsid() {
            return this.commentsid;
        }

        public void setCommentsid(String commentsid) {
            this.commentsid = commentsid;
        }

        public String getPcommentsid() {
            return this.pcommentsid;
        }

        public void setPcommentsid(String pcommentsid) {
            this.pcommentsid = pcommentsid;
        }

        public String getComments() {
            return this.comments;
        }

        public void setComments(String comments) {
            this.comments = comments;
        }

        public String getReccreator() {
            return this.reccreator;
        }

        public void setReccreator(String reccreator) {
            this.reccreator = reccreator;
        }

        public String getReccreator_name() {
            return this.reccreator_name;
        }

        public void setReccreator_name(String reccreator_name) {
            this.reccreator_name = reccreator_name;
        }

        public String getReccreated() {
            return this.reccreated;
        }

        public void setReccreated(String reccreated) {
            this.reccreated = reccreated;
        }

        public String getTocomments() {
            return this.tocomments;
        }

        public void setTocomments(String tocomments) {
            this.tocomments = tocomments;
        }

        public String getTocommentor() {
            return this.tocommentor;
        }

        public void setTocommentor(String tocommentor) {
            this.tocommentor = tocommentor;
        }
    }
}
