/*
 * Holds one response of related-tab configuration as plain mutable beans. The top-level object
 * carries an error code and message, a DataBean wrapping the list of tab rows, and a VersionsBean
 * of eight integer counters. No method does anything beyond storing or returning a field, so every
 * value is whatever the last setter call put there. Unset object and String fields read as null
 * and unset int fields read as 0. A caller therefore cannot tell an absent number from a stored
 * zero. Getters hand back the stored references, so editing a returned list edits the list held
 * here.
 */
package net.quarora.crm.widget.dynamic.indicatortabmenu;

import java.util.List;

public class QueryDyRequestEntity {

    /**
     * Null until setData is called, so callers must check it before reaching for the tab list.
     */
    private DataBean data;
    /**
     * Also null until set; nothing in this class ties it to data or to the error fields.
     */
    private VersionsBean versions;
    /**
     * Stays 0 when never set, so a 0 here looks the same as an explicitly stored 0.
     */
    private int error_code;
    /**
     * Null until set; no check links it to error_code, so either can be present without the other.
     */
    private String error_msg;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public VersionsBean getVersions() {
        return versions;
    }

    public void setVersions(VersionsBean versions) {
        this.versions = versions;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    /**
     * Wraps only the tab row list and adds no defaults, so an instance built without setReltablist
     * returns null rather than an empty list.
     */
    public static class DataBean {
        private List<ReltablistBean> reltablist;

        public List<ReltablistBean> getReltablist() {
            return reltablist;
        }

        /**
         * Stores the caller's list reference as is, so later changes to that list show through
         * getReltablist.
         */
        public void setReltablist(List<ReltablistBean> reltablist) {
            this.reltablist = reltablist;
        }

        /**
         * One related-tab row; all String fields start null and all int fields start 0.
         * RelationEntityButtonModel has setters for relid, relentityid, relname and srctitle, so a
         * row's values can be handed to that model through them.
         */
        public static class ReltablistBean {

            private String relid;
            private String fieldid;
            private String fieldname;
            private String relentityid;
            private String relname;
            private String entityname;
            private String fieldlabel;
            /**
             * recstatus, recorder, tabtype, web, mob and confitems are plain ints, so a missing
             * value reads as 0.
             */
            private int recstatus;
            private String entitytaburl;
            private int recorder;
            private int tabtype;
            private String icon;
            private int web;
            private int mob;
            /**
             * Held as a String, while RelationEntityButtonModel.setIsMany2Many takes an int.
             * Passing it across needs an explicit parse, and a null here has to be handled before
             * parsing.
             */
            private String ismanytomany;
            private String srcsql;
            private String srctitle;
            private int confitems;
            /**
             * Kept separately from relname; neither setter touches the other field.
             */
            private String relname_lang;

            public String getRelid() {
                return relid;
            }

            public void setRelid(String relid) {
                this.relid = relid;
            }

            public String getFieldid() {
                return fieldid;
            }

            public void setFieldid(String fieldid) {
                this.fieldid = fieldid;
            }

            public String getFieldname() {
                return fieldname;
            }

            public void setFieldname(String fieldname) {
                this.fieldname = fieldname;
            }

            public String getRelentityid() {
                return relentityid;
            }

            public void setRelentityid(String relentityid) {
                this.relentityid = relentityid;
            }

            public String getRelname() {
                return relname;
            }

            public void setRelname(String relname) {
                this.relname = relname;
            }

            public String getEntityname() {
                return entityname;
            }

            public void setEntityname(String entityname) {
                this.entityname = entityname;
            }

            public String getFieldlabel() {
                return fieldlabel;
            }

            public void setFieldlabel(String fieldlabel) {
                this.fieldlabel = fieldlabel;
            }

            public int getRecstatus() {
                return recstatus;
            }

            public void setRecstatus(int recstatus) {
                this.recstatus = recstatus;
            }

            public String getEntitytaburl() {
                return entitytaburl;
            }

            public void setEntitytaburl(String entitytaburl) {
                this.entitytaburl = entitytaburl;
            }

            public int getRecorder() {
                return recorder;
            }

            public void setRecorder(int recorder) {
                this.recorder = recorder;
            }

            public int getTabtype() {
                return tabtype;
            }

            public void setTabtype(int tabtype) {
                this.tabtype = tabtype;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public int getWeb() {
                return web;
            }

            public void setWeb(int web) {
                this.web = web;
            }

            public int getMob() {
                return mob;
            }

            public void setMob(int mob) {
                this.mob = mob;
            }

            public String getIsmanytomany() {
                return ismanytomany;
            }

            public void setIsmanytomany(String ismanytomany) {
                this.ismanytomany = ismanytomany;
            }

            public String getSrcsql() {
                return srcsql;
            }

            public void setSrcsql(String srcsql) {
                this.srcsql = srcsql;
            }

            public String getSrctitle() {
                return srctitle;
            }

            public void setSrctitle(String srctitle) {
                this.srctitle = srctitle;
            }

            public int getConfitems() {
                return confitems;
            }

            public void setConfitems(int confitems) {
                this.confitems = confitems;
            }

            public String getRelname_lang() {
                return relname_lang;
            }

            public void setRelname_lang(String relname_lang) {
                this.relname_lang = relname_lang;
            }
        }
    }

    /**
     * Eight independent int counters with no logic; each reads 0 until its setter runs.
     */
    public static class VersionsBean {

        private int basicdata;
        private int dicdata;
        private int productdata;
        private int entitydata;
        private int flowdata;
        private int powerdata;
        private int msgdata;
        private int tracksettingdata;

        public int getBasicdata() {
            return basicdata;
        }

        public void setBasicdata(int basicdata) {
            this.basicdata = basicdata;
        }

        public int getDicdata() {
            return dicdata;
        }

        public void setDicdata(int dicdata) {
            this.dicdata = dicdata;
        }

        public int getProductdata() {
            return productdata;
        }

        public void setProductdata(int productdata) {
            this.productdata = productdata;
        }

        public int getEntitydata() {
            return entitydata;
        }

        public void setEntitydata(int entitydata) {
            this.entitydata = entitydata;
        }

        public int getFlowdata() {
            return flowdata;
        }

        public void setFlowdata(int flowdata) {
            this.flowdata = flowdata;
        }

        public int getPowerdata() {
            return powerdata;
        }

        public void setPowerdata(int powerdata) {
            this.powerdata = powerdata;
        }

        public int getMsgdata() {
            return msgdata;
        }

        public void setMsgdata(int msgdata) {
            this.msgdata = msgdata;
        }

        public int getTracksettingdata() {
            return tracksettingdata;
        }

        public void setTracksettingdata(int tracksettingdata) {
            this.tracksettingdata = tracksettingdata;
        }
    }
}
