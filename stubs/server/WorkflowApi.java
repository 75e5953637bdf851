// Stands in for the CRM web service's workflow calls: cases, the steps a flow is set up with, and the
// items each step leaves behind.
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

/**
 * Cases are records of the workflow entity; a flow's steps are the seed's "workflownodes" (nodenum 1, 2, ...; the
 * applicant's own step is nodenum 0); every step a case reaches leaves a row in "caseitems": open (choicestatus -1)
 * while its handler has not acted, then closed with the handler's choice, comment and files.
 * Choices: 0 reject, 1 approve, 2 return to the applicant, 3 stop, 4 launch again, 5 transfer.
 */
class WorkflowApi {

    static final String WORKFLOW = "00000000-0000-0000-0000-000000000001";
    private static final String[] STATUS = {"审批中", "通过", "不通过", "已撤回", "中止"};
    private static final String[] CHOICE = {"废弃", "同意", "驳回", "中止", "重新发起", "转办"};
    private static final int OPEN = -1;

    private final Store store;

    WorkflowApi(Store store) {
        this.store = store;
    }

    void register(CrmServer s) {
        s.route("/api/workflow/checkrepeatapprove", false, r -> rejectedCase(r.str("flowid"), r.obj("entitymodel")) == null ? "" : "1");
        s.route("/api/workflow/repeatapprove", false, this::repeatApprove);
        s.route("/api/workflow/preaddcase", false, this::preAddCase);
        s.route("/api/workflow/addcase", false, this::addCase);
        s.route("/api/documents/addcase", false, this::addCase);
        s.route("/api/workflow/canwithdraw", false, r -> obj("canwithdraw", canWithdraw(kase(r.str("CaseId")), r.userid)));
        s.route("/api/workflow/withdraw", false, this::withdraw);
        s.route("/api/workflow/casedetail", false, this::caseDetail);
        s.route("/api/workflow/caseitemlist", false, this::caseItemList);
        s.route("/api/workflow/submitpreaudit", false, this::preAudit);
        s.route("/api/workflow/submitaudit", false, this::audit);
        s.route("/api/workflow/jumptorejectnode", false, this::jumpToRejectNode);
        // the app posts it through OkGo, which sends no token: the case item names who hands it on
        s.route("/api/workflow/transfer", true, this::transfer);
        s.route("/api/workflow/nextnodedata", false, this::nextNodeData);
        s.route("/api/workflow/auditcaseitem", false, this::auditCaseItem);
        s.route("/api/workflow/addcaseitem", false, this::addCaseItem);
    }

    // ---- flows and cases

    /** The step of the flow, or null when the flow has no such step (nodenum 0 is the applicant's). */
    private JsonObject node(String flowid, int nodenum) {
        for (JsonObject n : store.table("workflownodes")) {
            if (text(n, "flowid").equals(flowid) && n.get("nodenum").getAsInt() == nodenum) {
                return n;
            }
        }
        return null;
    }

    private JsonObject first(String flowid) throws Fail {
        JsonObject n = node(flowid, 1);
        if (n == null) {
            throw new Fail(CrmServer.CODE_FAIL, "流程未配置审批步骤");
        }
        return n;
    }

    private JsonObject kase(String caseid) throws Fail {
        for (JsonObject c : store.records(WORKFLOW)) {
            if (text(c, "caseid").equals(caseid)) {
                return c;
            }
        }
        throw new Fail(CrmServer.CODE_FAIL, "流程实例不存在");
    }

    private List<JsonObject> items(String caseid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject i : store.table("caseitems")) {
            if (text(i, "caseid").equals(caseid)) {
                list.add(i);
            }
        }
        return list;
    }

    /** The open item of the user in the case, or null. */
    private JsonObject openItem(JsonObject c, int userid) {
        for (JsonObject i : items(text(c, "caseid"))) {
            if (i.get("choicestatus").getAsInt() == OPEN && i.get("handleuser").getAsInt() == userid) {
                return i;
            }
        }
        return null;
    }

    /** The open item of the caller: only the handler of a waiting case acts on it. */
    private JsonObject mine(JsonObject c, int userid) throws Fail {
        JsonObject item = text(c, "auditstatus").equals("0") ? openItem(c, userid) : null;
        if (item == null) {
            throw new Fail(CrmServer.CODE_FAIL, "该审批已处理或不由您办理");
        }
        return item;
    }

    private static JsonArray users(Store store, String ids) {
        JsonArray list = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject u = id.trim().matches("\\d+") ? store.user(Integer.parseInt(id.trim())) : null;
            if (u != null) {
                list.add(u);
            }
        }
        return list;
    }

    /** Puts the case at the step (null: the applicant's) with its handlers, each with an open item. */
    private void moveTo(JsonObject c, JsonObject node, String handlers) throws Fail {
        if (users(store, handlers).size() == 0) {
            throw new Fail(CrmServer.CODE_FAIL, "请选择审批人");
        }
        c.addProperty("nodenum", node == null ? 0 : node.get("nodenum").getAsInt());
        c.addProperty("nodeid", node == null ? "" : text(node, "nodeid"));
        c.addProperty("handleuser", handlers);
        c.addProperty("recupdated", Store.now());
        for (JsonElement u : users(store, handlers)) {
            JsonObject i = obj("caseitemid", Store.newId());
            i.addProperty("caseid", text(c, "caseid"));
            i.addProperty("nodenum", c.get("nodenum").getAsInt());
            i.addProperty("nodeid", text(c, "nodeid"));
            i.addProperty("nodename", node == null ? "发起人" : text(node, "nodename"));
            i.addProperty("nodetype", node == null ? 0 : node.get("nodetype").getAsInt());
            i.addProperty("handleuser", u.getAsJsonObject().get("userid").getAsInt());
            i.addProperty("choicestatus", OPEN);
            i.addProperty("casestatus", STATUS[0]);
            i.addProperty("suggest", "");
            i.addProperty("recupdated", Store.now());
            i.add("filejson", new JsonArray());
            store.table("caseitems").add(i);
        }
    }

    /** Closes the item with the choice, comment and files; the step's other open items go (the step is over). */
    private void close(JsonObject item, int choice, String suggest, JsonArray files) {
        store.table("caseitems").removeIf(i -> i != item && text(i, "caseid").equals(text(item, "caseid")) && i.get("choicestatus").getAsInt() == OPEN);
        item.addProperty("choicestatus", choice);
        item.addProperty("casestatus", CHOICE[choice]);
        item.addProperty("suggest", suggest);
        item.addProperty("recupdated", Store.now());
        JsonArray filejson = new JsonArray();
        for (JsonElement f : files) {
            JsonObject file = obj("fileid", text(f.getAsJsonObject(), "fileid"));
            file.addProperty("filename", text(f.getAsJsonObject(), "filename"));
            file.addProperty("fileurl", "");
            file.addProperty("caseitemid", text(item, "caseitemid"));
            file.addProperty("recid", text(item, "caseid"));
            filejson.add(file);
        }
        item.add("filejson", filejson);
    }

    private void end(JsonObject c, int status) {
        c.addProperty("auditstatus", String.valueOf(status));
        c.addProperty("recupdated", Store.now());
    }

    /** Where a choice takes the case: the step to choose handlers for, or null when it ends or goes back to the applicant. */
    private JsonObject target(JsonObject c, int choice) {
        return choice == 1 || choice == 4 ? node(text(c, "flowid"), c.get("nodenum").getAsInt() + 1) : null;
    }

    private JsonObject record(JsonObject c) {
        for (JsonObject rec : store.records(text(c, "entityid"))) {
            if (text(rec, "recid").equals(text(c, "bizrecid"))) {
                return rec;
            }
        }
        return null;
    }

    /** The fields a step lets its handler change ({data:[{entityid, fields{}}]}) go into the case's record. */
    private void applyCaseData(JsonObject c, JsonObject casedata) {
        JsonObject rec = record(c);
        if (rec != null && casedata.has("data") && casedata.get("data").isJsonArray()) {
            for (JsonElement e : casedata.getAsJsonArray("data")) {
                if (text(e.getAsJsonObject(), "entityid").equals(text(c, "entityid")) && e.getAsJsonObject().has("fields")) {
                    copy(e.getAsJsonObject().getAsJsonObject("fields"), rec);
                }
            }
        }
    }

    /** A step as nodeinfo, with its approvers and the users its setup copies. */
    private JsonObject nodeInfo(JsonObject n, int nodestate) {
        JsonObject info = n.deepCopy();
        info.remove("approvers");
        info.remove("copyusers");
        info.addProperty("nodestate", nodestate);
        JsonObject o = obj("nodeinfo", info);
        o.add("approvers", users(store, ids(n, "approvers")));
        o.add("cpusers", users(store, ids(n, "copyusers")));
        return o;
    }

    private static String ids(JsonObject n, String key) {
        StringBuilder out = new StringBuilder();
        if (n.has(key)) {
            for (JsonElement e : n.getAsJsonArray(key)) {
                out.append(out.length() == 0 ? "" : ",").append(e.getAsString());
            }
        }
        return out.toString();
    }

    // ---- applying

    /** The flow the new case asks for: the entity model's FlowId, the case model's flowId, or a top-level flowid. */
    private static String flowOf(Req r) {
        for (String model : new String[]{"EntityModel", "CaseModel"}) {
            if (!value(r.obj(model), "flowid").isEmpty()) {
                return value(r.obj(model), "flowid");
            }
        }
        return r.str("flowid");
    }

    /** A model's value, the key matched without regard to case (the app writes recId and RecId). */
    private static String value(JsonObject model, String key) {
        for (Map.Entry<String, JsonElement> e : model.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && e.getValue().isJsonPrimitive()) {
                return e.getValue().getAsString();
            }
        }
        return "";
    }

    /** The first step of the flow, with its approvers and the users its setup copies. */
    private Object preAddCase(Req r) throws Fail {
        return nodeInfo(first(flowOf(r)), 0);
    }

    /**
     * Opens a case: for a new record (EntityModel: TypeId, FieldData, FlowId) the record is saved first; for an
     * existing one (CaseModel: flowId, entityId, recId, or the same keys at the top level) it is looked up.
     * The case waits at the first step for HandleUser, or, with no handler chosen, at the applicant's own step.
     */
    private Object addCase(Req r) throws Fail {
        JsonObject flow = store.find("workflowsync", "flowid", flowOf(r));
        if (flow == null || (!r.str("HandleUser").isEmpty() && (node(text(flow, "flowid"), 1) == null || users(store, r.str("HandleUser")).size() == 0))) {
            throw new Fail(CrmServer.CODE_FAIL, "流程或审批人不存在");
        }
        JsonObject model = r.obj("EntityModel");
        JsonObject caseModel = r.obj("CaseModel").size() > 0 ? r.obj("CaseModel") : r.body();
        JsonObject me = store.user(r.userid);
        String entityid;
        JsonObject rec = null;
        if (model.size() > 0) {
            String typeid = value(model, "TypeId");
            JsonObject category = store.find("entitycategorysync", "categoryid", typeid);
            entityid = category == null ? typeid : text(category, "entityid");
            if (store.find("entitysync", "entityid", entityid) != null) {
                rec = obj("recid", Store.newId());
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
            }
        } else {
            entityid = value(caseModel, "entityId");
            for (JsonObject one : store.records(entityid)) {
                if (text(one, "recid").equals(value(caseModel, "recId"))) {
                    rec = one;
                }
            }
        }
        if (rec == null) {
            throw new Fail(CrmServer.CODE_FAIL, "记录不存在");
        }
        JsonObject c = obj("caseid", Store.newId());
        c.addProperty("recid", text(c, "caseid"));
        c.addProperty("recname", text(rec, "recname"));
        c.addProperty("reccode", String.format("WF%04d", store.records(WORKFLOW).size() + 1));
        c.addProperty("flowid", text(flow, "flowid"));
        c.addProperty("flowname", text(flow, "flowname"));
        c.addProperty("entityid", entityid);
        c.addProperty("bizrecid", text(rec, "recid"));
        c.addProperty("relrecid", model.size() > 0 ? value(model, "RelRecId") : text(rec, "recid"));
        c.addProperty("auditstatus", "0");
        c.addProperty("copyuser", r.str("CopyUser"));
        for (String k : new String[]{"reccreator", "recmanager"}) {
            c.addProperty(k, r.userid);
            c.addProperty(k + "_name", text(me, "username"));
        }
        c.addProperty("reccreated", Store.now());
        c.addProperty("recstatus", 1);
        moveTo(c, null, String.valueOf(r.userid));
        if (!r.str("HandleUser").isEmpty()) {
            JsonObject applied = openItem(c, r.userid);
            close(applied, 4, "", new JsonArray());
            applied.addProperty("casestatus", "发起");
            moveTo(c, first(text(flow, "flowid")), r.str("HandleUser"));
        }
        store.records(WORKFLOW).add(0, c);
        return text(c, "caseid");
    }

    /** The last case of the flow for the record (relrecid) that ended rejected, or null. */
    private JsonObject rejectedCase(String flowid, JsonObject entitymodel) {
        for (JsonObject c : store.records(WORKFLOW)) {
            if (text(c, "flowid").equals(flowid) && !text(entitymodel, "relrecid").isEmpty() && text(c, "relrecid").equals(text(entitymodel, "relrecid"))
                    && text(c, "auditstatus").equals("2")) {
                return c;
            }
        }
        return null;
    }

    /** Takes a rejected case up again with the new field values, at the step that rejected it, for the same handler. */
    private Object repeatApprove(Req r) throws Fail {
        JsonObject model = r.obj("entitymodel");
        JsonObject c = rejectedCase(r.str("flowid"), model);
        if (c == null || !text(c, "reccreator").equals(String.valueOf(r.userid))) {
            throw new Fail(CrmServer.CODE_FAIL, "没有可重新审批的流程");
        }
        JsonObject rejected = null;
        for (JsonObject i : items(text(c, "caseid"))) {
            rejected = i.get("choicestatus").getAsInt() == 0 ? i : rejected;
        }
        if (record(c) != null && model.has("fielddata")) {
            copy(model.getAsJsonObject("fielddata"), record(c));
        }
        c.addProperty("auditstatus", "0");
        moveTo(c, node(text(c, "flowid"), rejected.get("nodenum").getAsInt()), text(rejected, "handleuser"));
        return text(c, "caseid");
    }

    // ---- the case and its progress

    /** The applicant may withdraw a case still waiting at its first step that no approver has acted on. */
    private boolean canWithdraw(JsonObject c, int userid) {
        boolean acted = false;
        for (JsonObject i : items(text(c, "caseid"))) {
            acted |= i.get("nodenum").getAsInt() > 0 && i.get("choicestatus").getAsInt() != OPEN;
        }
        return text(c, "reccreator").equals(String.valueOf(userid)) && text(c, "auditstatus").equals("0") && c.get("nodenum").getAsInt() == 1 && !acted;
    }

    private Object withdraw(Req r) throws Fail {
        JsonObject c = kase(r.str("CaseId"));
        if (!canWithdraw(c, r.userid)) {
            throw new Fail(CrmServer.CODE_FAIL, "流程已审批，不能撤回");
        }
        store.table("caseitems").removeIf(i -> text(i, "caseid").equals(text(c, "caseid")) && i.get("choicestatus").getAsInt() == OPEN);
        end(c, 3);
        return new CrmServer.Said("撤回成功", "");
    }

    /** The case, its record, and the caller's step: what the handler of a waiting case may do there. */
    private Object caseDetail(Req r) throws Fail {
        JsonObject c = kase(r.str("CaseId"));
        JsonObject entity = store.find("entitysync", "entityid", text(c, "entityid"));
        JsonObject detail = c.deepCopy();
        detail.addProperty("modeltype", entity == null ? "0" : text(entity, "modeltype"));
        detail.addProperty("isallowtransfer", entity == null ? "0" : text(entity, "isallowtransfer"));
        detail.addProperty("isneedtorepeatapprove", "0");
        detail.addProperty("isallowsign", 0);
        detail.addProperty("relentityid", "");
        JsonArray copyusers = users(store, text(c, "copyuser"));
        detail.addProperty("copyuser", copyusers.size() == 0 ? "" : copyusers.toString());
        int status = Integer.parseInt(text(c, "auditstatus"));
        int nodenum = c.get("nodenum").getAsInt();
        JsonObject node = node(text(c, "flowid"), nodenum);
        JsonObject open = status == 0 ? openItem(c, r.userid) : null;
        int handler = open == null ? 0 : 1;
        JsonObject item = obj("auditstatus", STATUS[status]);
        item.addProperty("auditstep", node == null ? "发起人" : text(node, "nodename"));
        item.addProperty("caseitemid", open == null ? "" : text(open, "caseitemid"));
        item.addProperty("rejectcaseitemid", text(c, "rejectcaseitemid"));
        item.addProperty("nodeid", text(c, "nodeid"));
        item.addProperty("nodetype", node == null ? "0" : text(node, "nodetype"));
        item.addProperty("iscanallow", nodenum > 0 ? handler : 0);
        item.addProperty("iscanreject", handler);
        item.addProperty("iscanreback", nodenum > 0 && node != null && text(node, "allowreback").equals("1") ? handler : 0);
        item.addProperty("iscanlunch", nodenum == 0 ? handler : 0);
        for (String k : new String[]{"iscanterminate", "iscanedit", "signcount", "signstatus"}) {
            item.addProperty(k, 0);
        }
        JsonObject o = obj("casedetail", detail);
        if (record(c) != null) {
            o.add("entitydetail", record(c));
        }
        o.add("caseitem", item);
        return o;
    }

    /** Every step the case has reached, in order: who handled it, with what choice, comment and files, or who it waits for. */
    private Object caseItemList(Req r) throws Fail {
        kase(r.str("CaseId"));
        JsonArray result = new JsonArray();
        for (JsonObject i : items(r.str("CaseId"))) {
            JsonObject row = i.deepCopy();
            JsonObject u = store.user(i.get("handleuser").getAsInt());
            row.addProperty("itemcode", text(i, "nodenum"));
            row.addProperty("tipsmsg", "");
            row.addProperty("auditnum", 1);
            row.addProperty("auditsucc", i.get("choicestatus").getAsInt() == 1 ? 1 : 0);
            row.addProperty("username", u == null ? "" : text(u, "username"));
            row.addProperty("usericon", u == null ? "" : text(u, "usericon"));
            result.add(row);
        }
        JsonObject o = obj("result", result);
        o.add("result_ext", new JsonArray());
        return o;
    }

    // ---- approving

    /** Where the caller's choice takes the case: the next step and its approvers to choose from, or nodestate 1 (nothing to choose). */
    private Object preAudit(Req r) throws Fail {
        JsonObject c = kase(r.str("caseid"));
        mine(c, r.userid);
        int choice = r.num("choicestatus", 1);
        JsonObject next = target(c, choice);
        if (next != null) {
            return nodeInfo(next, 0);
        }
        JsonObject info = obj("nodename", choice == 2 ? "发起人" : "结束");
        info.addProperty("nodeid", "");
        info.addProperty("nodenum", choice == 2 ? 0 : -1);
        for (String k : new String[]{"needsuccauditcount", "steptypeid", "flowtype", "nodetype"}) {
            info.addProperty(k, 0);
        }
        info.addProperty("nodestate", 1);
        JsonObject o = obj("nodeinfo", info);
        o.add("approvers", choice == 2 ? users(store, text(c, "reccreator")) : new JsonArray());
        o.add("cpusers", new JsonArray());
        return o;
    }

    /**
     * The handler's choice on the step: approve or launch again moves the case to the next step (HandleUser) or, after
     * the last, ends it approved; reject ends it rejected, stop ends it stopped, return gives it back to the applicant.
     * NodeNum -1 ends the case approved at the current step.
     */
    private Object audit(Req r) throws Fail {
        JsonObject c = kase(r.str("CaseId"));
        JsonObject item = mine(c, r.userid);
        int choice = r.num("ChoiceStatus", 1);
        if (r.num("NodeNum", 0) != -1 && r.num("NodeNum", 0) != c.get("nodenum").getAsInt()) {
            throw new Fail(CrmServer.CODE_FAIL, "该审批已处理或不由您办理");
        }
        if (choice < 0 || choice > 4) {
            throw new Fail(CrmServer.CODE_FAIL, "不支持的审批操作");
        }
        JsonObject next = r.num("NodeNum", 0) == -1 ? null : target(c, choice);
        if (next != null && users(store, r.str("HandleUser")).size() == 0) {
            throw new Fail(CrmServer.CODE_FAIL, "请选择审批人");
        }
        applyCaseData(c, r.obj("CaseData"));
        close(item, choice, r.str("Suggest"), r.arr("files"));
        if (!r.str("CopyUser").isEmpty()) {
            c.addProperty("copyuser", (text(c, "copyuser").isEmpty() ? "" : text(c, "copyuser") + ",") + r.str("CopyUser"));
        }
        after(c, item, choice, next, r.str("HandleUser"));
        return "";
    }

    /** The case after the handler's choice: at the next step, back with the applicant, or ended. */
    private void after(JsonObject c, JsonObject item, int choice, JsonObject next, String handlers) throws Fail {
        if (next != null) {
            moveTo(c, next, handlers);
        } else if (choice == 2) {
            c.addProperty("rejectcaseitemid", text(item, "caseitemid"));
            moveTo(c, null, text(c, "reccreator"));
        } else {
            end(c, choice == 0 ? 2 : choice == 3 ? 4 : 1);
        }
    }

    /** The applicant sends a returned case straight back to the step (and handler) that returned it. */
    private Object jumpToRejectNode(Req r) throws Fail {
        JsonObject c = kase(r.str("caseid"));
        JsonObject item = mine(c, r.userid);
        JsonObject rejecter = store.find("caseitems", "caseitemid", r.str("caseitemid"));
        if (c.get("nodenum").getAsInt() != 0 || rejecter == null || rejecter.get("choicestatus").getAsInt() != 2) {
            throw new Fail(CrmServer.CODE_FAIL, "没有可返回的驳回步骤");
        }
        applyCaseData(c, r.obj("casedata"));
        close(item, 4, r.str("remark"), r.arr("FileAttachs"));
        moveTo(c, node(text(c, "flowid"), rejecter.get("nodenum").getAsInt()), text(rejecter, "handleuser"));
        return "";
    }

    /** The handler of the open item hands the step on to userid, who then handles it in their place. */
    private Object transfer(Req r) throws Fail {
        JsonObject item = store.find("caseitems", "caseitemid", r.str("caseitemid"));
        JsonObject c = kase(r.str("caseid"));
        if (item == null || item.get("choicestatus").getAsInt() != OPEN || !text(c, "auditstatus").equals("0") || users(store, r.str("userid")).size() != 1) {
            throw new Fail(CrmServer.CODE_FAIL, "转办失败");
        }
        close(item, 5, r.str("suggest"), r.arr("files"));
        moveTo(c, node(text(c, "flowid"), c.get("nodenum").getAsInt()), r.str("userid"));
        return "";
    }

    // ---- the older screens: audit first, then choose the next step's handlers

    /** The step after the case's current one and its approvers; stoped 1 when the flow has no more steps. */
    private Object nextNodeData(Req r) throws Fail {
        JsonObject c = kase(r.str("CaseId"));
        JsonObject next = node(text(c, "flowid"), c.get("nodenum").getAsInt() + 1);
        JsonObject n = next == null ? obj("stoped", 1) : next.deepCopy();
        n.remove("approvers");
        n.addProperty("stoped", next == null ? 1 : 0);
        n.addProperty("allowmulti", 0);
        n.addProperty("auditnum", 1);
        JsonArray node = new JsonArray();
        node.add(n);
        JsonObject o = obj("node", node);
        o.add("user", next == null ? new JsonArray() : users(store, ids(next, "approvers")));
        return o;
    }

    /** The handler's choice; data "1" when the case now waits for the next step's handlers (addcaseitem), "0" when done. */
    private Object auditCaseItem(Req r) throws Fail {
        JsonObject c = kase(r.str("CaseId"));
        JsonObject item = mine(c, r.userid);
        int choice = r.num("ChoiceStatus", 1);
        if (choice < 0 || choice > 3) {
            throw new Fail(CrmServer.CODE_FAIL, "不支持的审批操作");
        }
        applyCaseData(c, r.obj("CaseData"));
        close(item, choice, r.str("Suggest"), new JsonArray());
        if (choice == 1 && r.num("NodeNum", 0) != -1 && target(c, 1) != null) {
            return "1";
        }
        after(c, item, choice, null, "");
        return "0";
    }

    /** Sends the case on to step NodeNum with HandleUser (after auditcaseitem, or from the applicant's own step). */
    private Object addCaseItem(Req r) throws Fail {
        JsonObject c = kase(r.str("CaseId"));
        JsonObject next = node(text(c, "flowid"), r.num("NodeNum", 0));
        JsonObject open = openItem(c, r.userid);
        List<JsonObject> all = items(text(c, "caseid"));
        JsonObject last = all.isEmpty() ? null : all.get(all.size() - 1);
        // the handler who has just approved (auditcaseitem answered "1"), or the applicant at their own step
        boolean approved = last != null && last.get("choicestatus").getAsInt() == 1 && last.get("handleuser").getAsInt() == r.userid;
        if (next == null || !text(c, "auditstatus").equals("0") || (open == null && !approved)) {
            throw new Fail(CrmServer.CODE_FAIL, "该审批已处理或不由您办理");
        }
        applyCaseData(c, r.obj("CaseData"));
        if (open != null) {
            close(open, c.get("nodenum").getAsInt() == 0 ? 4 : 1, r.str("Remark"), new JsonArray());
        }
        moveTo(c, next, r.str("HandleUser"));
        if (!r.str("CopyUser").isEmpty()) {
            c.addProperty("copyuser", r.str("CopyUser"));
        }
        return "";
    }

    static void copy(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            to.add(e.getKey(), e.getValue());
        }
    }
}
