// Stands in for the CRM web service's record support calls beside RecordApi (api.md §E-§I): search fields, related
// tabs, the activity feed with comments and praise, and workflow cases with their approval steps.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.CrmServer.Fail;
import server.CrmServer.Req;

import static server.Api.obj;
import static server.Api.text;

class EntityJobsApi {

    private final Store store;

    EntityJobsApi(Store store) {
        this.store = store;
    }

    void register(CrmServer s) {
        s.route("/api/EntityPro/fieldsfilterlist", false, this::fieldsFilterList);
        s.route("/api/dynamicentity/queryreltablistbyrole", true, this::relTabsByRole);
        s.route("/api/dynamicentity/reltablist", false, this::relTabList);
        s.route("/api/dynamicentity/queryreldatasource", false, this::relSummary);
        s.route("/api/dynamicentity/reltabsrclist", false, this::relCandidates);
        s.route("/api/dynamicentity/addreltabreldatasrc", false, this::relLink);
        s.route("/api/dynamicentity/deleterelation", false, this::relUnlink);
        s.route("/api/dynamicentity/queryvaluefornewdata", false, this::valueForNewData);
        s.route("/api/printform/getrectemplatelist", false, this::printTemplates);
        s.route("/api/PrintForm/printentity", false, this::printEntity);
        s.route("/api/PrintForm/exportfile", true, this::exportFile);
        s.route("/api/dynamic/dynamiclist", false, this::dynamicList);
        s.route("/api/dynamic/addcomments", false, this::addComment);
        s.route("/api/dynamic/adddynamiccomments", false, this::addComment);
        s.route("/api/dynamic/addpraise", false, this::addPraise);
        s.route("/api/dynamic/adddynamicpraise", false, this::addPraise);
        s.route("/api/workflow/checkrepeatapprove", false, r -> "");
        s.route("/api/workflow/preaddcase", false, this::preAddCase);
        s.route("/api/workflow/addcase", false, this::addCase);
        s.route("/api/workflow/canwithdraw", false, r -> obj("canwithdraw", canWithdraw(r)));
        s.route("/api/workflow/withdraw", false, this::withdraw);
        s.route("/api/workflow/casedetail", false, this::caseDetail);
    }

    // ---- search (§F)

    /** The entity's simple-search fields (entitysearchsync), by field name. */
    private Object fieldsFilterList(Req r) {
        JsonArray simple = new JsonArray();
        for (JsonObject search : store.table("entitysearchsync")) {
            JsonObject field = store.find("entityfieldsync", "fieldid", text(search, "fieldid"));
            if (text(search, "entityid").equals(r.str("entityid")) && field != null) {
                JsonObject o = obj("fieldid", text(field, "fieldid"));
                o.addProperty("fieldname", text(field, "fieldname"));
                o.addProperty("displayname", text(field, "displayname"));
                o.addProperty("controltype", field.get("controltype").getAsInt());
                simple.add(o);
            }
        }
        return obj("simple", simple);
    }

    /** The related tabs of the record's entity (entityrelatesync) that are in force. */
    private Object relTabsByRole(Req r) {
        JsonArray tabs = new JsonArray();
        for (JsonObject rel : store.table("entityrelatesync")) {
            if (text(rel, "entityid").equals(r.str("entityId")) && text(rel, "recstatus").equals("1")) {
                JsonObject o = obj("relid", text(rel, "relid"));
                o.addProperty("relname", text(rel, "relname"));
                tabs.add(o);
            }
        }
        return obj("reltablist", tabs);
    }

    // ---- related records of a record's tab (entityrelatesync): records added with it (relrecid), or linked (seed key rellinks)

    private List<JsonObject> related(String relid, String recid, boolean linked) {
        JsonObject rel = store.find("entityrelatesync", "relid", relid);
        List<JsonObject> list = new ArrayList<>();
        if (rel == null) {
            return list;
        }
        for (JsonObject rec : store.records(text(rel, "relentityid"))) {
            boolean in = text(rec, "relrecid").equals(recid) || (!text(rel, "fieldname").isEmpty() && text(rec, text(rel, "fieldname")).equals(recid));
            for (JsonObject link : store.table("rellinks")) {
                in |= text(link, "relid").equals(relid) && text(link, "recid").equals(recid) && text(link, "relrecid").equals(text(rec, "recid"));
            }
            if (in == linked) {
                list.add(rec);
            }
        }
        return list;
    }

    private Object relTabList(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject rec : related(r.str("relid"), r.str("recid"), true)) {
            if (text(rec, "recname").contains(r.str("keyword"))) {
                all.add(rec);
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject rec : Api.page(all, r.num("PageIndex", 1), r.num("PageSize", 20))) {
            page.add(rec);
        }
        return obj("pagedata", page);
    }

    /** The tab's summary row: how many records are related. */
    private Object relSummary(Req r) {
        JsonArray rows = new JsonArray();
        JsonObject count = obj("title", "数量");
        count.addProperty("value", String.valueOf(related(r.str("RelId"), r.str("RecId"), true).size()));
        rows.add(count);
        return obj("data", rows);
    }

    /** Records that may still be linked on the tab. */
    private Object relCandidates(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject rec : related(r.str("relid"), r.str("recid"), false)) {
            JsonObject o = obj("id", text(rec, "recid"));
            o.addProperty("name", text(rec, "recname"));
            list.add(o);
        }
        return list;
    }

    private Object relLink(Req r) {
        for (String id : r.str("idstr").split(",")) {
            if (!id.trim().isEmpty()) {
                JsonObject link = obj("relid", r.str("relid"));
                link.addProperty("recid", r.str("recid"));
                link.addProperty("relrecid", id.trim());
                store.table("rellinks").add(link);
            }
        }
        return "";
    }

    /** Unlinks a related record: the link goes, and a record added under this one is no longer tied to it. */
    private Object relUnlink(Req r) {
        store.table("rellinks").removeIf(l -> text(l, "relid").equals(r.str("RelId")) && text(l, "recid").equals(r.str("RecId"))
                && text(l, "relrecid").equals(r.str("RelRecId")));
        for (JsonObject rec : related(r.str("RelId"), r.str("RecId"), true)) {
            if (text(rec, "recid").equals(r.str("RelRecId"))) {
                rec.remove("relrecid");
            }
        }
        return "";
    }

    /** The record as the value of a new related record's field: id and name. */
    private Object valueForNewData(Req r) {
        JsonObject o = obj("id", r.str("RecId"));
        for (JsonObject rec : store.records(r.str("EntityId"))) {
            if (text(rec, "recid").equals(r.str("RecId"))) {
                o.addProperty("name", text(rec, "recname"));
            }
        }
        return o;
    }

    // ---- printing (§F): templates of the seed key printtemplates, {field} replaced by the record's values

    private Object printTemplates(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject t : store.table("printtemplates")) {
            if (text(t, "entityid").equals(r.str("EntityId"))) {
                JsonObject o = obj("recid", text(t, "recid"));
                o.addProperty("templatename", text(t, "templatename"));
                list.add(o);
            }
        }
        return list;
    }

    /** Fills the template with the record and keeps the document as a file; answers its id and name. */
    private Object printEntity(Req r) throws Fail {
        JsonObject t = store.find("printtemplates", "recid", r.str("TemplateId"));
        JsonObject rec = null;
        for (JsonObject one : store.records(r.str("EntityId"))) {
            if (text(one, "recid").equals(r.str("RecId"))) {
                rec = one;
            }
        }
        if (t == null || rec == null) {
            throw new Fail(CrmServer.CODE_FAIL, "打印模板或记录不存在");
        }
        String doc = text(t, "content");
        for (String key : rec.keySet()) {
            doc = doc.replace("{" + key + "}", text(rec, key.endsWith("_name") || !rec.has(key + "_name") ? key : key + "_name"));
        }
        String fileid = Store.newId();
        store.files.put(fileid, doc.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        JsonObject meta = obj("fileid", fileid);
        // an ASCII name: the app puts it into the download URL unencoded
        meta.addProperty("filename", text(rec, "recid") + ".txt");
        meta.addProperty("owner", r.userid);
        store.table("files").add(meta);
        return meta;
    }

    private Object exportFile(Req r) {
        byte[] bytes = store.files.get(String.valueOf(r.query.get("fileid")));
        return new CrmServer.Raw(bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
    }

    // ---- activity feed (§H)

    /** A record's feed (seed key "dynamics"), newest first; Direction -1 pages to versions below RecVersion. */
    private Object dynamicList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : store.table("dynamics")) {
            boolean older = r.num("Direction", 0) != -1 || d.get("recversion").getAsLong() < r.num("RecVersion", 0);
            if (text(d, "businessid").equals(r.str("Businessid")) && older) {
                list.add(d);
            }
        }
        Api.sort(list, "recversion", true);
        JsonArray page = new JsonArray();
        for (JsonObject d : list.subList(0, Math.min(list.size(), r.num("PageSize", 20)))) {
            page.add(d);
        }
        JsonObject o = obj("datalist", page);
        o.addProperty("pageminversion", page.size() == 0 ? 0 : page.get(page.size() - 1).getAsJsonObject().get("recversion").getAsLong());
        o.addProperty("pagemaxversion", page.size() == 0 ? 0 : page.get(0).getAsJsonObject().get("recversion").getAsLong());
        return o;
    }

    private JsonObject dynamic(Req r) throws Fail {
        JsonObject d = store.find("dynamics", "dynamicid", r.str("dynamicid"));
        if (d == null) {
            throw new Fail(CrmServer.CODE_FAIL, "动态不存在");
        }
        return d;
    }

    /** A comment, or a reply to the comment pcommentsid; answers the new comment's id. */
    private Object addComment(Req r) throws Fail {
        JsonObject d = dynamic(r);
        JsonObject me = store.user(r.userid);
        JsonObject c = obj("commentsid", Store.newId());
        c.addProperty("dynamicid", text(d, "dynamicid"));
        c.addProperty("pcommentsid", r.str("pcommentsid"));
        c.addProperty("comments", r.str("comments"));
        c.addProperty("reccreator", r.userid);
        c.addProperty("reccreator_name", text(me, "username"));
        c.addProperty("reccreated", Store.now());
        String to = "";
        for (JsonElement e : d.getAsJsonArray("commentlist")) {
            if (text(e.getAsJsonObject(), "commentsid").equals(r.str("pcommentsid"))) {
                to = text(e.getAsJsonObject(), "reccreator_name");
            }
        }
        c.addProperty("tocomments", r.str("pcommentsid"));
        c.addProperty("tocommentor", to);
        d.getAsJsonArray("commentlist").add(c);
        return text(c, "commentsid");
    }

    /** Praise once per user: the user's name joins praiseusers. */
    private Object addPraise(Req r) throws Fail {
        JsonObject d = dynamic(r);
        String name = text(store.user(r.userid), "username");
        JsonArray users = d.getAsJsonArray("praiseusers");
        if (!users.contains(new com.google.gson.JsonPrimitive(name))) {
            users.add(name);
        }
        return "";
    }

    // ---- workflow cases (§I): cases are records of the workflow entity; a flow's steps are the seed's workflownodes

    static final String WORKFLOW = "00000000-0000-0000-0000-000000000001";

    private JsonObject node(String flowid, int nodenum) throws Fail {
        for (JsonObject n : store.table("workflownodes")) {
            if (text(n, "flowid").equals(flowid) && n.get("nodenum").getAsInt() == nodenum) {
                return n;
            }
        }
        throw new Fail(CrmServer.CODE_FAIL, "流程未配置审批步骤");
    }

    /** The first step of the flow the new record asks for, with its approvers and the users who may be copied. */
    private Object preAddCase(Req r) throws Fail {
        JsonObject n = node(r.obj("EntityModel").has("FlowId") ? text(r.obj("EntityModel"), "FlowId") : r.str("flowid"), 1);
        JsonObject info = n.deepCopy();
        info.remove("approvers");
        info.addProperty("nodestate", 0);
        JsonArray approvers = new JsonArray();
        JsonArray cpusers = new JsonArray();
        for (JsonObject u : store.table("usersync")) {
            (n.getAsJsonArray("approvers").contains(u.get("userid")) ? approvers : cpusers).add(u);
        }
        JsonObject o = obj("nodeinfo", info);
        o.add("approvers", approvers);
        o.add("cpusers", cpusers);
        return o;
    }

    /** Saves the record of the entity model and opens its case at the first step, handled by HandleUser. */
    private Object addCase(Req r) throws Fail {
        JsonObject model = r.obj("EntityModel");
        String typeid = text(model, "TypeId");
        JsonObject category = store.find("entitycategorysync", "categoryid", typeid);
        String entityid = category == null ? typeid : text(category, "entityid");
        JsonObject flow = store.find("workflowsync", "flowid", text(model, "FlowId"));
        if (flow == null || store.find("entitysync", "entityid", entityid) == null) {
            throw new Fail(CrmServer.CODE_FAIL, "流程不存在");
        }
        JsonObject me = store.user(r.userid);
        JsonObject rec = obj("recid", Store.newId());
        copy(model.has("FieldData") ? model.getAsJsonObject("FieldData") : new JsonObject(), rec);
        rec.addProperty("rectype", typeid);
        rec.addProperty("flowid", text(flow, "flowid"));
        for (String k : new String[]{"reccreator", "recmanager"}) {
            rec.addProperty(k, r.userid);
            rec.addProperty(k + "_name", text(me, "username"));
        }
        rec.addProperty("reccreated", Store.now());
        rec.addProperty("recupdated", Store.now());
        rec.addProperty("recstatus", 1);
        store.records(entityid).add(0, rec);
        RecordHomeApi.saved(store, entityid, rec, r.userid, true);
        JsonObject c = obj("caseid", Store.newId());
        c.addProperty("recid", text(c, "caseid"));
        c.addProperty("recname", text(rec, "recname"));
        c.addProperty("reccode", String.format("WF%04d", store.records(WORKFLOW).size() + 1));
        c.addProperty("flowid", text(flow, "flowid"));
        c.addProperty("flowname", text(flow, "flowname"));
        c.addProperty("entityid", entityid);
        c.addProperty("bizrecid", text(rec, "recid"));
        c.addProperty("auditstatus", "0");
        c.addProperty("nodenum", 1);
        c.addProperty("nodeid", r.str("NodeId"));
        c.addProperty("handleuser", r.str("HandleUser"));
        c.addProperty("copyuser", r.str("CopyUser"));
        for (String k : new String[]{"reccreator", "recmanager"}) {
            c.addProperty(k, r.userid);
            c.addProperty(k + "_name", text(me, "username"));
        }
        c.addProperty("reccreated", Store.now());
        c.addProperty("recupdated", Store.now());
        c.addProperty("recstatus", 1);
        store.records(WORKFLOW).add(0, c);
        return "";
    }

    private JsonObject kase(Req r) throws Fail {
        for (JsonObject c : store.records(WORKFLOW)) {
            if (text(c, "caseid").equals(r.str("CaseId"))) {
                return c;
            }
        }
        throw new Fail(CrmServer.CODE_FAIL, "流程实例不存在");
    }

    /** The applicant may withdraw a case still waiting at its first step. */
    private boolean canWithdraw(Req r) throws Fail {
        JsonObject c = kase(r);
        return text(c, "reccreator").equals(String.valueOf(r.userid)) && text(c, "auditstatus").equals("0") && c.get("nodenum").getAsInt() == 1;
    }

    private Object withdraw(Req r) throws Fail {
        if (!canWithdraw(r)) {
            throw new Fail(CrmServer.CODE_FAIL, "流程已审批，不能撤回");
        }
        JsonObject c = kase(r);
        c.addProperty("auditstatus", "3");
        c.addProperty("recupdated", Store.now());
        return "";
    }

    private static final String[] STATUS = {"审批中", "通过", "不通过", "已撤回"};

    /** The case, its record, and the caller's step: the handler of a waiting case may approve or reject it. */
    private Object caseDetail(Req r) throws Fail {
        JsonObject c = kase(r);
        JsonObject entity = store.find("entitysync", "entityid", text(c, "entityid"));
        JsonObject detail = c.deepCopy();
        detail.addProperty("modeltype", entity == null ? "0" : text(entity, "modeltype"));
        detail.addProperty("isallowtransfer", entity == null ? "0" : text(entity, "isallowtransfer"));
        detail.addProperty("isneedtorepeatapprove", "0");
        detail.addProperty("isallowsign", 0);
        detail.addProperty("relentityid", "");
        JsonArray copyusers = new JsonArray();
        for (String id : text(c, "copyuser").split(",")) {
            if (!id.trim().isEmpty() && store.user(Integer.parseInt(id.trim())) != null) {
                copyusers.add(store.user(Integer.parseInt(id.trim())));
            }
        }
        detail.addProperty("copyuser", copyusers.size() == 0 ? "" : copyusers.toString());
        JsonObject record = null;
        for (JsonObject rec : store.records(text(c, "entityid"))) {
            if (text(rec, "recid").equals(text(c, "bizrecid"))) {
                record = rec;
            }
        }
        int status = Integer.parseInt(text(c, "auditstatus"));
        JsonObject node = node(text(c, "flowid"), c.get("nodenum").getAsInt());
        int handler = status == 0 && ("," + text(c, "handleuser") + ",").contains("," + r.userid + ",") ? 1 : 0;
        JsonObject item = obj("auditstatus", STATUS[status]);
        item.addProperty("auditstep", text(node, "nodename"));
        item.addProperty("caseitemid", text(c, "caseid") + "-" + text(c, "nodenum"));
        item.addProperty("nodeid", text(node, "nodeid"));
        item.addProperty("nodetype", text(node, "nodetype"));
        for (String k : new String[]{"iscanallow", "iscanreject"}) {
            item.addProperty(k, handler);
        }
        for (String k : new String[]{"iscanreback", "iscanterminate", "iscanedit", "signcount", "signstatus", "iscanlunch"}) {
            item.addProperty(k, 0);
        }
        JsonObject o = obj("casedetail", detail);
        if (record != null) {
            o.add("entitydetail", record);
        }
        o.add("caseitem", item);
        return o;
    }

    static void copy(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            to.add(e.getKey(), e.getValue());
        }
    }
}
