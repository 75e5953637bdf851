/*
 * Holds one dynamic entry with its template field descriptions, the users who praised it, and its
 * comments, plus record data such as creator, creation time, status and version. Every field is
 * public and also has a getter and setter. The praise and comment getters store and return an
 * empty list when the field is null, so callers can iterate or append without null checks.
 * Tempcontent and CommentItem are nested Serializable records used as list elements.
 */
package net.quarora.crm.data.model.customize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DynamicItem implements Serializable{

    /**
     * Unlike praiseusers and commentlist, tempcontent gets no empty-list default, so
     * getTempcontent can return null.
     */
    public List<Tempcontent> tempcontent;
    /**
     * Only getPraiseusers and getCommentlist are null-safe; reading these public fields directly
     * can still give null.
     */
    public List<String> praiseusers;
    public List<CommentItem> commentlist;
    public String entityname;
    public String businessid;
    public String typeid;
    public String typerecid;
    /**
     * Int fields such as dynamictype, recstatus, reccreator and recversion are 0 until set; this
     * class gives no meaning to their values.
     */
    public int dynamictype;
    public String dynamicid;
    public String entityid;
    public String tempdata1;
    public String content;
    public int recstatus;
    /**
     * reccreator is an int here but a String in CommentItem, so comparing a dynamic's creator with
     * a comment's creator needs a conversion.
     */
    public int reccreator;
    public String reccreator_name;
    public String usericon;
    /**
     * Kept as text; no date parsing or formatting happens in this class.
     */
    public String reccreated;
    public int recversion;
    /**
     * typeentityid and typeentityname are separate from entityid and entityname, and nothing here
     * keeps the pairs consistent.
     */
    public String typeentityid;
    public String typeentityname;

    public String getDynamicid() {
        return dynamicid;
    }

    public void setDynamicid(String dynamicid) {
        this.dynamicid = dynamicid;
    }

    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }

    public String getEntityname() {
        return entityname;
    }

    public void setEntityname(String entityname) {
        this.entityname = entityname;
    }

    public String getBusinessid() {
        return businessid;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }

    public List<Tempcontent> getTempcontent() {
        return tempcontent;
    }

    public void setTempcontent(List<Tempcontent> tempcontent) {
        this.tempcontent = tempcontent;
    }

    public String getTempdata1() {
        return tempdata1;
    }

    public void setTempdata1(String tempdata1) {
        this.tempdata1 = tempdata1;
    }

    public int getDynamictype() {
        return dynamictype;
    }

    public void setDynamictype(int dynamictype) {
        this.dynamictype = dynamictype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRecstatus() {
        return recstatus;
    }

    public void setRecstatus(int recstatus) {
        this.recstatus = recstatus;
    }

    public int getReccreator() {
        return reccreator;
    }

    public void setReccreator(int reccreator) {
        this.reccreator = reccreator;
    }

    public String getReccreator_name() {
        return reccreator_name;
    }

    public void setReccreator_name(String reccreator_name) {
        this.reccreator_name = reccreator_name;
    }

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public String getReccreated() {
        return reccreated;
    }

    public void setReccreated(String reccreated) {
        this.reccreated = reccreated;
    }

    public int getRecversion() {
        return recversion;
    }

    public void setRecversion(int recversion) {
        this.recversion = recversion;
    }

    /**
     * Stores the new list in the field, so later calls return the same instance; after
     * setPraiseusers(null), the next call creates a fresh empty list.
     */
    public List<String> getPraiseusers() {
        if(praiseusers == null){
            praiseusers = new ArrayList<String>();
        }
        // The stored list itself is returned, not a copy, so adding to it changes this item.
        return praiseusers;
    }

    public void setPraiseusers(List<String> praiseusers) {
        this.praiseusers = praiseusers;
    }

    /**
     * Same lazy default as getPraiseusers: the empty list is stored and reused, and edits to the
     * returned list change the item.
     */
    public List<CommentItem> getCommentlist() {
        if(commentlist == null){
            commentlist = new ArrayList<CommentItem>();
        }
        return commentlist;
    }

    public void setCommentlist(List<CommentItem> commentlist) {
        this.commentlist = commentlist;
    }

    public String getTypeentityid() {
        return typeentityid;
    }

    public void setTypeentityid(String typeentityid) {
        this.typeentityid = typeentityid;
    }

    public String getTypeentityname() {
        return typeentityname;
    }

    public void setTypeentityname(String typeentityname) {
        this.typeentityname = typeentityname;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getTyperecid() {
        return typerecid;
    }

    public void setTyperecid(String typerecid) {
        this.typerecid = typerecid;
    }

    /**
     * One template field description: a field name, a display label and an int control type. Being
     * Serializable, it does not block serialization of the DynamicItem that holds it.
     */
    public static class Tempcontent implements Serializable {
        public String fieldname;
        public String fieldlabel;
        /**
         * Defaults to 0 until set; no control-type values are defined in this class.
         */
        public int controltype;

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
    }

    /**
     * One comment on a dynamic entry. Unlike the parent, every field here is a string, including
     * the creator id.
     */
    public static class CommentItem implements Serializable {

        public String commentsid;
        /**
         * Shares its name with DynamicItem.dynamicid; nothing in this class checks that the two
         * match.
         */
        public String dynamicid;
        public String pcommentsid;
        public String comments;
        public String reccreator;
        public String reccreator_name;
        /**
         * Creation time kept as text, as in the parent's reccreated.
         */
        public String reccreated;
        public String tocomments;
        public String tocommentor;

        public String getDynamicid() {
            return dynamicid;
        }

        public void setDynamicid(String dynamicid) {
            this.dynamicid = dynamicid;
        }

        public String getCommentsid() {
            return commentsid;
        }

        public void setCommentsid(String commentsid) {
            this.commentsid = commentsid;
        }

        public String getPcommentsid() {
            return pcommentsid;
        }

        public void setPcommentsid(String pcommentsid) {
            this.pcommentsid = pcommentsid;
        }

        public String getComments() {
            return comments;
        }

        public void setComments(String comments) {
            this.comments = comments;
        }

        public String getReccreator() {
            return reccreator;
        }

        public void setReccreator(String reccreator) {
            this.reccreator = reccreator;
        }

        public String getReccreator_name() {
            return reccreator_name;
        }

        public void setReccreator_name(String reccreator_name) {
            this.reccreator_name = reccreator_name;
        }

        public String getReccreated() {
            return reccreated;
        }

        public void setReccreated(String reccreated) {
            this.reccreated = reccreated;
        }

        public String getTocomments() {
            return tocomments;
        }

        public void setTocomments(String tocomments) {
            this.tocomments = tocomments;
        }

        public String getTocommentor() {
            return tocommentor;
        }

        public void setTocommentor(String tocommentor) {
            this.tocommentor = tocommentor;
        }
    }
}
