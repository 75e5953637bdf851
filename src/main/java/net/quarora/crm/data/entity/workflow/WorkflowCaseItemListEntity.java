/*
 * Sends a case id to the case-item list endpoint and holds the reply as nested beans. DataModel
 * keeps a result list and a result_ext list, and both item types can carry FilejsonBean file
 * entries. request posts through the handler that skips the version check and, on success, stores
 * the reply's DataModel in data. The beans only store what is set on them and parse, check or
 * convert nothing, so timestamps stay strings and statuses stay raw ints or strings.
 */
package net.quarora.crm.data.entity.workflow;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowCaseItemListEntity extends BaseResponseEntity {

    /**
     * This is null until a successful request stores the reply's model. The error and timeout
     * callbacks leave it unchanged.
     */
    public DataModel data;

    @Override
    protected String createArgs(Object... objects) {
        // objects[0] must be the case id string. request is the only caller shown, and it passes
        // exactly one argument.
        String caseid = (String) objects[0];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CaseId", caseid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/workflow/caseitemlist";
    }

    /**
     * On success the entity's DataModel reference is stored, not copied. The return value is
     * whatever handleResponseWithOutCheckVersion returns.
     */
    public String request(String caseid) {
        return handleResponseWithOutCheckVersion(requestJson(caseid), new OnResponseListener<WorkflowCaseItemListEntity>() {
            @Override
            public void onSuccess(String responseJson, WorkflowCaseItemListEntity entity) {
                data = entity.data;
            }

            @Override
            public void onError(int errorcode, String errorMessage) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    /**
     * Both lists are public fields and also have accessors, so code may read result directly or
     * through getResult and get the same reference.
     */
    public static class DataModel {
        public List<Result> result;
        public List<ResultExt> result_ext;

        /**
         * Returns the stored list itself, not a copy, so changes a caller makes show up in this
         * model. It is null until set.
         */
        public List<Result> getResult() {
            return result;
        }

        public void setResult(List<Result> result) {
            this.result = result;
        }

        /**
         * The underscore in getResult_ext follows the field name result_ext.
         */
        public List<ResultExt> getResult_ext() {
            return result_ext;
        }

        public void setResult_ext(List<ResultExt> result_ext) {
            this.result_ext = result_ext;
        }

        /**
         * Unlike Result, every field here is private and can be reached only through the accessors
         * below. The String fields are null until set.
         */
        public static class ResultExt {

            private String recid;
            /**
             * reccreated is kept as raw text, and nothing here parses it as a time.
             */
            private String reccreated;
            private String username;
            private String usericon;
            private String comment;
            private String nodeid;
            private String caseitemid;
            private String flowstatus;
            /**
             * This shares the FilejsonBean type with Result, so file entries have the same shape
             * in both lists.
             */
            private List<FilejsonBean> filejson;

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

            public String getNodeid() {
                return nodeid;
            }

            public void setNodeid(String nodeid) {
                this.nodeid = nodeid;
            }

            public String getCaseitemid() {
                return caseitemid;
            }

            public void setCaseitemid(String caseitemid) {
                this.caseitemid = caseitemid;
            }

            public String getComment() {
                return comment;
            }

            public void setComment(String comment) {
                this.comment = comment;
            }

            public String getFlowstatus() {
                return flowstatus;
            }

            public void setFlowstatus(String flowstatus) {
                this.flowstatus = flowstatus;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getRecid() {
                return recid;
            }

            public void setRecid(String recid) {
                this.recid = recid;
            }

            /**
             * Like the other list getters, this returns the stored reference, which is null when
             * no files were set.
             */
            public List<FilejsonBean> getFilejson() {
                return filejson;
            }

            public void setFilejson(List<FilejsonBean> filejson) {
                this.filejson = filejson;
            }

        }

        /**
         * Holds one file entry: its URL, id and name as text, plus caseitemid and recid under the
         * same names ResultExt uses.
         */
        public static class FilejsonBean {

            private String fileurl;
            private String fileid;
            private String filename;
            private String caseitemid;
            private String recid;

            public String getFileurl() {
                return fileurl;
            }

            public void setFileurl(String fileurl) {
                this.fileurl = fileurl;
            }

            public String getFileid() {
                return fileid;
            }

            public void setFileid(String fileid) {
                this.fileid = fileid;
            }

            public String getFilename() {
                return filename;
            }

            public void setFilename(String filename) {
                this.filename = filename;
            }

            public String getCaseitemid() {
                return caseitemid;
            }

            public void setCaseitemid(String caseitemid) {
                this.caseitemid = caseitemid;
            }

            public String getRecid() {
                return recid;
            }

            public void setRecid(String recid) {
                this.recid = recid;
            }
        }


        /**
         * The fields are public except filejson, which is reached only through getFilejson and
         * setFilejson. The int fields default to 0 and the Strings to null, so a value that was
         * never set reads as 0 or null instead of failing.
         */
        public static class Result {

            public String nodeid;
            /**
             * nodenum is an int here, the same type the add-item and audit requests send as
             * NodeNum.
             */
            public int nodenum;
            public String itemcode;
            public String nodename;
            public String tipsmsg;
            public String casestatus;
            /**
             * choicestatus is an int, the same type the audit request sends as ChoiceStatus.
             */
            public int choicestatus;
            public String suggest;
            public int auditnum;
            public int auditsucc;
            public int handleuser;
            /**
             * recupdated, like ResultExt.reccreated, is raw text and is not parsed.
             */
            public String recupdated;
            public String username;
            public String usericon;
            /**
             * nodetype defaults to 0 when unset, so a stored 0 cannot be told apart from a value
             * that was never set.
             */
            public int nodetype;
            public String caseitemid;
            private List<FilejsonBean> filejson;

            /**
             * Returns the stored list reference, which is null until setFilejson is called.
             */
            public List<FilejsonBean> getFilejson() {
                return filejson;
            }

            public void setFilejson(List<FilejsonBean> filejson) {
                this.filejson = filejson;
            }

            public String getNodeid() {
                return nodeid;
            }

            public void setNodeid(String nodeid) {
                this.nodeid = nodeid;
            }

            /**
             * The accessors mirror the public fields one to one and add no checks, so setNodenum
             * accepts any int, including negatives.
             */
            public int getNodenum() {
                return nodenum;
            }

            public void setNodenum(int nodenum) {
                this.nodenum = nodenum;
            }

            public String getItemcode() {
                return itemcode;
            }

            public void setItemcode(String itemcode) {
                this.itemcode = itemcode;
            }

            public String getNodename() {
                return nodename;
            }

            public void setNodename(String nodename) {
                this.nodename = nodename;
            }

            public String getTipsmsg() {
                return tipsmsg;
            }

            public void setTipsmsg(String tipsmsg) {
                this.tipsmsg = tipsmsg;
            }

            public String getCasestatus() {
                return casestatus;
            }

            public void setCasestatus(String casestatus) {
                this.casestatus = casestatus;
            }

            public String getSuggest() {
                return suggest;
            }

            public void setSuggest(String suggest) {
                this.suggest = suggest;
            }

            public int getHandleuser() {
                return handleuser;
            }

            public void setHandleuser(int handleuser) {
                this.handleuser = handleuser;
            }

            public String getRecupdated() {
                return recupdated;
            }

            public void setRecupdated(String recupdated) {
                this.recupdated = recupdated;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getUsericon() {
                return usericon;
            }

            public void setUsericon(String usericon) {
                this.usericon = usericon;
            }

            public int getNodetype() {
                return nodetype;
            }

            public void setNodetype(int nodetype) {
                this.nodetype = nodetype;
            }

            public int getAuditnum() {
                return auditnum;
            }

            public void setAuditnum(int auditnum) {
                this.auditnum = auditnum;
            }

            public int getAuditsucc() {
                return auditsucc;
            }

            public void setAuditsucc(int auditsucc) {
                this.auditsucc = auditsucc;
            }

            public String getCaseitemid() {
                return caseitemid;
            }

            public void setCaseitemid(String caseitemid) {
                this.caseitemid = caseitemid;
            }

            /**
             * Reads the same int as the public choicestatus field, and returns 0 when it was never
             * set.
             */
            public int getChoicestatus() {
                return choicestatus;
            }

            public void setChoicestatus(int choicestatus) {
                this.choicestatus = choicestatus;
            }

        }



    }
}
