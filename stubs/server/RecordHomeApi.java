// Stands in for the CRM web service's calls behind a record's home page: the feed items a record
// add or edit writes, the sales stages of a record type (seed key salesstages), a customer's relation tree, the
// payment plans and payments of a contract or order, and the desktop feed with its entity filters.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.CrmServer.Fail;
import server.CrmServer.Req;

import static server.Api.obj;
import static server.Api.sort;
import static server.Api.text;

class RecordHomeApi {

    /** The payment plan and payment entities of contracts and orders. */
    static final String PLAN = "11fb78de-6b5f-4e87-a4a0-95d82794efb9";
    static final String PAYMENT = "4c0e007a-a5f5-48a7-8557-8fa231e066c9";

    private final Store store;

    RecordHomeApi(Store store) {
        this.store = store;
    }

    void register(CrmServer s) {
        s.route("/api/Customer/querycustrel", false, this::custRelations);
        s.route("/api/contract/paymentsandplan", false, this::paymentsAndPlans);
        s.route("/api/contract/deletepayment", false, r -> remove(PAYMENT, r.str("paymentid")));
        s.route("/api/contract/deleteplan", false, r -> remove(PLAN, r.str("PlanId")));
        s.route("/api/order/queryorderpayment", false, this::orderPayments);
        s.route("/api/salesstage/querysalesstage", false, this::stages);
        s.route("/api/salesstage/querysalesstagestepinfo", false, this::stepInfo);
        s.route("/api/salesstage/checkallowpushsalesstage", false, this::push);
        s.route("/api/salesstage/checkallowreturnsalesstage", false, this::rollback);
        s.route("/api/salesstage/savesalesstageinfo", false, this::saveStage);
        s.route("/api/salesstage/salesstagerestart", false, this::restart);
        s.route("/api/desktop/entitylist", false, r -> entities(r, null));
        s.route("/api/desktop/relatedentitylist", false, r -> entities(r, r.str("EntityId")));
        s.route("/api/desktop/dynamiclist", false, this::desktopFeed);
    }

    // ---- what a record add or edit brings with it

    /**
     * A new record of a staged type starts at its first stage; a record of an entity with a home page (a page
     * config) gets a feed item of its fields, and a record of a dynamic entity one on the home of the record it was
     * added under.
     */
    static void saved(Store store, String entityid, JsonObject rec, int userid, boolean added) {
        List<JsonObject> stages = stagesOf(store, text(rec, "rectype"));
        if (added && !stages.isEmpty() && text(rec, "recstageid").isEmpty()) {
            rec.addProperty("recstageid", text(stages.get(0), "salesstageid"));
        }
        JsonObject entity = store.find("entitysync", "entityid", entityid);
        boolean dynamic = entity != null && text(entity, "modeltype").equals("3") && !text(rec, "relrecid").isEmpty();
        if (entity == null || !dynamic && store.find("entitypageconfigsync", "entityid", entityid) == null) {
            return;
        }
        JsonArray tempcontent = new JsonArray();
        JsonObject tempdata = new JsonObject();
        for (JsonObject field : store.table("entityfieldsync")) {
            if (text(field, "entityid").equals(entityid) && rec.has(text(field, "fieldname"))) {
                JsonObject c = obj("fieldname", text(field, "fieldname"));
                c.addProperty("fieldlabel", text(field, "fieldlabel"));
                c.add("controltype", field.get("controltype"));
                tempcontent.add(c);
                tempdata.addProperty(text(field, "fieldname"), text(rec, text(field, "fieldname")));
            }
        }
        JsonObject parent = dynamic ? store.find("entitysync", "entityid", text(rec, "relentityid")) : entity;
        JsonObject d = feedItem(store, userid, parent, dynamic ? text(rec, "relrecid") : text(rec, "recid"), 2,
                (added ? "新增了" : "编辑了") + text(entity, "entityname"));
        d.add("tempcontent", tempcontent);
        d.add("tempdata", tempdata);
        d.addProperty("typeid", text(rec, "rectype"));
        d.addProperty("typename", text(entity, "entityname"));
        if (dynamic) {
            d.addProperty("relentityid", entityid);
            d.addProperty("relentityname", text(entity, "entityname"));
            d.addProperty("relbusinessid", text(rec, "recid"));
        }
    }

    /** A new feed item of the record, newest of all; the caller fills what its type needs. */
    private static JsonObject feedItem(Store store, int userid, JsonObject entity, String recid, int type, String content) {
        JsonObject me = store.user(userid);
        JsonObject d = obj("dynamicid", Store.newId());
        d.addProperty("entityid", text(entity, "entityid"));
        d.addProperty("entityname", text(entity, "entityname"));
        d.addProperty("businessid", recid);
        d.add("tempcontent", new JsonArray());
        d.addProperty("dynamictype", type);
        d.add("tempdata", new JsonObject());
        d.addProperty("content", content);
        d.addProperty("recstatus", 1);
        d.addProperty("reccreator", userid);
        d.addProperty("reccreator_name", me == null ? "" : text(me, "username"));
        d.addProperty("usericon", me == null ? "" : text(me, "usericon"));
        d.addProperty("reccreated", Store.now());
        d.addProperty("recversion", store.nextVersion());
        d.add("praiseusers", new JsonArray());
        d.add("commentlist", new JsonArray());
        for (String key : new String[]{"typeid", "typename", "relentityid", "relentityname", "relbusinessid", "templateid"}) {
            d.addProperty(key, "");
        }
        store.table("dynamics").add(d);
        return d;
    }

    private JsonObject record(String recid) throws Fail {
        for (List<JsonObject> list : store.records.values()) {
            for (JsonObject rec : list) {
                if (text(rec, "recid").equals(recid)) {
                    return rec;
                }
            }
        }
        throw new Fail(CrmServer.CODE_FAIL, "记录不存在或已被删除");
    }

    private String entityOf(JsonObject rec) {
        for (Map.Entry<String, List<JsonObject>> e : store.records.entrySet()) {
            if (e.getValue().contains(rec)) {
                return e.getKey();
            }
        }
        return "";
    }

    // ---- sales stages

    private static List<JsonObject> stagesOf(Store store, String typeid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject stage : store.table("salesstages")) {
            if (text(stage, "typeid").equals(typeid)) {
                list.add(stage);
            }
        }
        sort(list, "recorder", false);
        return list;
    }

    private int indexOf(List<JsonObject> stages, String stageid) throws Fail {
        for (int i = 0; i < stages.size(); i++) {
            if (text(stages.get(i), "salesstageid").equals(stageid)) {
                return i;
            }
        }
        throw new Fail(CrmServer.CODE_FAIL, "销售阶段不存在");
    }

    private Object stages(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject stage : stagesOf(store, r.str("SalesstageTypeId"))) {
            JsonObject o = stage.deepCopy();
            o.remove("events");
            o.remove("infofields");
            list.add(o);
        }
        JsonObject setting = store.find("entitystagesettingsync", "typeid", r.str("SalesstageTypeId"));
        JsonObject o = obj("highsetting", setting == null ? 0 : setting.get("isopenhighsetting").getAsInt());
        o.add("salesstage", list);
        return o;
    }

    /** A stage's key events (finished as last saved on the record), the record fields it asks for, and how far the record is. */
    private Object stepInfo(Req r) throws Fail {
        JsonObject rec = record(r.str("recid"));
        List<JsonObject> stages = stagesOf(store, r.str("SalesStageTypeId"));
        JsonObject stage = stages.get(indexOf(stages, r.str("SalesStageId")));
        JsonObject done = rec.has("stageevents") ? rec.getAsJsonObject("stageevents") : new JsonObject();
        JsonArray events = new JsonArray();
        for (JsonElement e : stage.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject().deepCopy();
            event.addProperty("isfinish", done.has(text(event, "eventsetid")) ? done.get(text(event, "eventsetid")).getAsInt() : 0);
            event.addProperty("isuploadfile", 0);
            event.addProperty("fileid", "");
            event.addProperty("targetid", text(rec, "recid"));
            event.add("files", new JsonArray());
            events.add(event);
        }
        JsonArray info = new JsonArray();
        for (JsonElement id : stage.getAsJsonArray("infofields")) {
            JsonObject field = store.find("entityfieldsync", "fieldid", id.getAsString());
            JsonObject o = obj("entityid", text(field, "entityid"));
            o.addProperty("fieldid", text(field, "fieldid"));
            o.addProperty("typeid", text(rec, "rectype"));
            o.addProperty("fieldname", text(field, "fieldname"));
            o.addProperty("fieldvalue", text(rec, text(field, "fieldname")));
            info.add(o);
        }
        JsonArray status = new JsonArray();
        int at = indexOf(stages, text(rec, "recstageid"));
        for (int i = 0; i < stages.size(); i++) {
            JsonObject o = obj("isfinish", i < at ? 1 : 0);
            o.addProperty("salesstageid", text(stages.get(i), "salesstageid"));
            status.add(o);
        }
        JsonObject o = obj("eventset", events);
        o.add("oppinfoset", info);
        o.add("dynamicentityset", new JsonArray());
        o.add("salesstagestatus", status);
        o.add("dynamicvalcursor", new JsonArray());
        return o;
    }

    /** Moves the record to a stage and tells its feed. */
    private void moveTo(Req r, JsonObject rec, JsonObject stage) {
        rec.addProperty("recstageid", text(stage, "salesstageid"));
        rec.addProperty("recupdated", Store.now());
        String entityid = entityOf(rec);
        feedItem(store, r.userid, store.find("entitysync", "entityid", entityid), text(rec, "recid"), 1, "销售阶段变更为：" + text(stage, "stagename"));
    }

    /** The ids run from the first stage to the one pushed to, which must lie ahead of the record's. */
    private Object push(Req r) throws Fail {
        JsonObject rec = record(r.str("recid"));
        List<JsonObject> stages = stagesOf(store, r.str("typeid"));
        String[] ids = r.str("SalesStageIds").split(",");
        int to = indexOf(stages, ids[ids.length - 1].trim());
        if (to <= indexOf(stages, text(rec, "recstageid"))) {
            throw new Fail(CrmServer.CODE_FAIL, "只能向后推进销售阶段");
        }
        moveTo(r, rec, stages.get(to));
        return "";
    }

    /** The ids run from the stage returned to up to the record's own, which must lie ahead of it. */
    private Object rollback(Req r) throws Fail {
        JsonObject rec = record(r.str("recid"));
        List<JsonObject> stages = stagesOf(store, r.str("typeid"));
        int to = indexOf(stages, r.str("SalesStageId").split(",")[0].trim());
        if (to >= indexOf(stages, text(rec, "recstageid"))) {
            throw new Fail(CrmServer.CODE_FAIL, "只能回退到之前的销售阶段");
        }
        moveTo(r, rec, stages.get(to));
        return "";
    }

    /** Flag 0 keeps the stage's key events and fields on the record; flag 1 (won or lost) moves it to the last id. */
    private Object saveStage(Req r) throws Fail {
        JsonObject rec = record(r.str("recid"));
        if (r.num("SalesStageFlag", 0) == 1) {
            List<JsonObject> stages = stagesOf(store, r.str("typeid"));
            String[] ids = r.str("salesstageids").split(",");
            moveTo(r, rec, stages.get(indexOf(stages, ids[ids.length - 1].trim())));
            return "";
        }
        JsonObject done = rec.has("stageevents") ? rec.getAsJsonObject("stageevents") : new JsonObject();
        for (JsonElement e : r.arr("Event")) {
            JsonObject event = e.getAsJsonObject();
            if (event.has("eventsetid")) {
                done.add(text(event, "eventsetid"), event.get("isfinish"));
            }
        }
        rec.add("stageevents", done);
        JsonObject info = r.obj("info");
        if (info.has("fielddata")) {
            for (Map.Entry<String, JsonElement> e : info.getAsJsonObject("fielddata").entrySet()) {
                rec.add(e.getKey(), e.getValue());
            }
        }
        rec.addProperty("recupdated", Store.now());
        return "";
    }

    /** A lost record (a stage of no win rate) starts over at the first stage; answers that stage's id. */
    private Object restart(Req r) throws Fail {
        JsonObject rec = record(r.str("Recid"));
        List<JsonObject> stages = stagesOf(store, r.str("Typeid"));
        if (new BigDecimal(text(stages.get(indexOf(stages, text(rec, "recstageid"))), "winrate")).signum() != 0) {
            throw new Fail(CrmServer.CODE_FAIL, "只有输单可以重新启动");
        }
        rec.remove("stageevents");
        moveTo(r, rec, stages.get(0));
        return text(stages.get(0), "salesstageid");
    }

    // ---- a customer's relation tree: the customers connected to it (seed key connections), and theirs

    private Object custRelations(Req r) throws Fail {
        JsonArray tree = new JsonArray();
        tree.add(node(record(r.str("custid")), new HashSet<String>()));
        return tree;
    }

    private JsonObject node(JsonObject customer, Set<String> seen) throws Fail {
        seen.add(text(customer, "recid"));
        JsonObject manager = store.user(customer.has("recmanager") ? customer.get("recmanager").getAsInt() : 0);
        JsonObject o = obj("recid", text(customer, "recid"));
        o.addProperty("name", text(customer, "recname"));
        o.addProperty("username", text(customer, "recmanager_name"));
        o.addProperty("deptname", manager == null ? "" : text(manager, "deptname"));
        JsonArray children = new JsonArray();
        for (JsonObject c : store.table("connections")) {
            String other = text(c, "recidup").equals(text(customer, "recid")) ? "recidto" : text(c, "recidto").equals(text(customer, "recid")) ? "recidup" : null;
            String otherEntity = other == null ? "" : text(c, other.equals("recidto") ? "entityidto" : "entityidup");
            if (otherEntity.equals("ent-customer") && !seen.contains(text(c, other))) {
                JsonObject child = node(record(text(c, other)), seen);
                child.addProperty("remark", text(c, "remark"));
                children.add(child);
            }
        }
        o.add("children", children);
        return o;
    }

    // ---- payment plans and payments of a contract or order (their field contractid or orderid)

    private static BigDecimal amount(JsonObject rec, String key) {
        try {
            return new BigDecimal(text(rec, key).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The plans (rectype 1, paid off in date order by what came in) and payments (rectype 2) of the parent, or added under it. */
    private List<JsonObject> moneyRows(String parentid) {
        List<JsonObject> plans = new ArrayList<>();
        List<JsonObject> payments = new ArrayList<>();
        BigDecimal paid = BigDecimal.ZERO;
        for (String entityid : new String[]{PLAN, PAYMENT}) {
            for (JsonObject rec : store.records(entityid)) {
                if (parentid.equals(text(rec, "contractid")) || parentid.equals(text(rec, "orderid")) || parentid.equals(text(rec, "relrecid"))) {
                    JsonObject row = rec.deepCopy();
                    for (String key : new String[]{"money", "paydate", "promisedate", "remark", "payer"}) {
                        row.addProperty(key, text(rec, key));
                    }
                    row.addProperty("rectype", entityid.equals(PLAN) ? 1 : 2);
                    (entityid.equals(PLAN) ? plans : payments).add(row);
                    paid = entityid.equals(PLAN) ? paid : paid.add(amount(rec, "money"));
                }
            }
        }
        sort(plans, "paydate", false);
        for (JsonObject plan : plans) {
            BigDecimal due = amount(plan, "money");
            plan.addProperty("paystatus", paid.compareTo(due) >= 0 ? "已回款" : paid.signum() > 0 ? "部分回款" : "未回款");
            paid = paid.subtract(due).max(BigDecimal.ZERO);
        }
        sort(payments, "paydate", true);
        plans.addAll(payments);
        return plans;
    }

    private BigDecimal paidOf(List<JsonObject> rows) {
        BigDecimal paid = BigDecimal.ZERO;
        for (JsonObject row : rows) {
            paid = row.get("rectype").getAsInt() == 2 ? paid.add(amount(row, "money")) : paid;
        }
        return paid;
    }

    /** The parent's amount (its field amount or totalmoney), what is still to come in, and a page of its plans and payments. */
    private Object paymentsAndPlans(Req r) throws Fail {
        JsonObject parent = record(r.str("parentid"));
        List<JsonObject> rows = moneyRows(text(parent, "recid"));
        BigDecimal total = parent.has("totalmoney") ? amount(parent, "totalmoney") : amount(parent, "amount");
        JsonArray page = new JsonArray();
        for (JsonObject row : Api.page(rows, r.num("PageIndex", 1), r.num("PageSize", 20))) {
            page.add(row);
        }
        JsonObject o = obj("parentid", text(parent, "recid"));
        o.addProperty("refundtype", "2");
        o.addProperty("totalmoney", total.toPlainString());
        o.addProperty("unpaymentmony", total.subtract(paidOf(rows)).max(BigDecimal.ZERO).toPlainString());
        for (String[] e : new String[][]{{"planentity", "planentitename", PLAN}, {"paymentsentity", "paymentsentityname", PAYMENT}}) {
            o.addProperty(e[0], e[2]);
            o.addProperty(e[1], text(store.find("entitysync", "entityid", e[2]), "entityname"));
        }
        o.add("pagedata", page);
        return o;
    }

    /** The same for an order's page: its name, amounts as whole numbers, and rows with the order page's type and keys. */
    private Object orderPayments(Req r) throws Fail {
        JsonObject order = record(r.str("recid"));
        List<JsonObject> rows = moneyRows(text(order, "recid"));
        BigDecimal total = order.has("totalmoney") ? amount(order, "totalmoney") : amount(order, "amount");
        JsonObject info = obj("recname", text(order, "recname"));
        info.addProperty("aggregateamount", total.intValue());
        info.addProperty("notbackmoney", total.subtract(paidOf(rows)).max(BigDecimal.ZERO).intValue());
        JsonArray infos = new JsonArray();
        infos.add(info);
        JsonArray page = new JsonArray();
        for (JsonObject row : Api.page(rows, r.num("pageindex", 1), r.num("pagesize", 20))) {
            // the order page draws plans as type 0 and payments as type 1
            row.addProperty("type", row.get("rectype").getAsInt() - 1);
            row.addProperty("backpaymentmoney", text(row, "money"));
            row.addProperty("backpaymentdate", text(row, "paydate"));
            row.addProperty("backpaymentpromisedate", text(row, "promisedate"));
            row.addProperty("backpaymentuser", text(row, "payer"));
            if (!row.has("paystatus")) {
                row.addProperty("paystatus", "");
            }
            page.add(row);
        }
        JsonObject o = obj("info", infos);
        o.add("plandata", page);
        return o;
    }

    private Object remove(String entityid, String recid) throws Fail {
        if (!store.records(entityid).remove(record(recid))) {
            throw new Fail(CrmServer.CODE_FAIL, "记录不存在或已被删除");
        }
        return "";
    }

    // ---- the desktop feed

    /** Entities with a home page (a page config), or the dynamic entities added under the one given. */
    private Object entities(Req r, String parent) {
        JsonArray list = new JsonArray();
        for (JsonObject e : store.table("entitysync")) {
            boolean in = parent == null ? store.find("entitypageconfigsync", "entityid", text(e, "entityid")) != null
                    : text(e, "modeltype").equals("3") && text(e, "relentityid").equals(parent);
            if (in && text(e, "recstatus").equals("1")) {
                JsonObject o = obj("entityid", text(e, "entityid"));
                o.addProperty("entityname", text(e, "entityname"));
                list.add(o);
            }
        }
        return list;
    }

    /** Feed items of all records, newest first, filtered by entity, related entity, words, people and time; ten a page. */
    private Object desktopFeed(Req r) {
        Set<String> users = people(r);
        LocalDate[] range = range(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : store.table("dynamics")) {
            String day = text(d, "reccreated").substring(0, 10);
            boolean in = (r.str("MainEntityId").isEmpty() || text(d, "entityid").equals(r.str("MainEntityId")))
                    && (r.str("RelatedEntityId").isEmpty() || text(d, "relentityid").equals(r.str("RelatedEntityId")))
                    && (text(d, "content") + text(d, "tempdata")).contains(r.str("SearchKey"))
                    && (users == null || users.contains(text(d, "reccreator")))
                    && (range[0] == null || day.compareTo(range[0].toString()) >= 0) && (range[1] == null || day.compareTo(range[1].toString()) <= 0)
                    && (r.str("StartTime").isEmpty() || day.compareTo(r.str("StartTime").substring(0, 10)) >= 0)
                    && (r.str("EndTime").isEmpty() || day.compareTo(r.str("EndTime").substring(0, 10)) <= 0);
            if (in) {
                list.add(d);
            }
        }
        sort(list, "recversion", true);
        JsonArray page = new JsonArray();
        for (JsonObject d : Api.page(list, r.num("PageIndex", 1), r.num("PageSize", 10))) {
            page.add(d);
        }
        JsonObject o = obj("datalist", page);
        o.addProperty("pageminversion", page.size() == 0 ? 0 : page.get(page.size() - 1).getAsJsonObject().get("recversion").getAsLong());
        o.addProperty("pagemaxversion", page.size() == 0 ? 0 : page.get(0).getAsJsonObject().get("recversion").getAsLong());
        return o;
    }

    /**
     * Whose items (DataRangeType of DesktopDynamicListEntity): 1 mine, 2 my department's, 3 those of the departments
     * under mine, 4 the department DepartmetnId's, 5 the UserIds'; null: everyone's.
     */
    private Set<String> people(Req r) {
        int type = r.num("DataRangeType", 0);
        Set<String> users = new HashSet<>();
        for (JsonElement id : r.arr("UserIds")) {
            users.add(id.getAsString());
        }
        String dept = type == 4 ? r.str("DepartmetnId") : text(store.user(r.userid), "deptid");
        for (JsonObject u : store.table("usersync")) {
            boolean in = type == 1 ? u.get("userid").getAsInt() == r.userid
                    : type == 2 || type == 4 ? text(u, "deptid").equals(dept)
                    : type == 3 && !text(u, "deptid").equals(dept) && under(text(u, "deptid"), dept);
            if (in) {
                users.add(text(u, "userid"));
            }
        }
        return type == 0 && users.isEmpty() ? null : users;
    }

    private boolean under(String deptid, String ancestor) {
        for (JsonObject d = store.find("deptsync", "deptid", deptid); d != null; d = store.find("deptsync", "deptid", text(d, "ancestor"))) {
            if (text(d, "deptid").equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    /** The days of TimeRangeType: 1-5 this day, week, month, quarter, year; 6-10 the one before; 11 SpecialYear; else any. */
    private static LocalDate[] range(Req r) {
        LocalDate today = LocalDate.now();
        LocalDate quarter = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1);
        LocalDate from;
        int months;
        switch (r.num("TimeRangeType", 0)) {
            case 1: return new LocalDate[]{today, today};
            case 6: return new LocalDate[]{today.minusDays(1), today.minusDays(1)};
            case 2: from = today.with(DayOfWeek.MONDAY); return new LocalDate[]{from, from.plusDays(6)};
            case 7: from = today.with(DayOfWeek.MONDAY).minusWeeks(1); return new LocalDate[]{from, from.plusDays(6)};
            case 3: from = today.withDayOfMonth(1); months = 1; break;
            case 8: from = today.withDayOfMonth(1).minusMonths(1); months = 1; break;
            case 4: from = quarter; months = 3; break;
            case 9: from = quarter.minusMonths(3); months = 3; break;
            case 5: from = today.withDayOfYear(1); months = 12; break;
            case 10: from = today.withDayOfYear(1).minusYears(1); months = 12; break;
            case 11: from = LocalDate.of(r.num("SpecialYear", today.getYear()), 1, 1); months = 12; break;
            default: return new LocalDate[2];
        }
        return new LocalDate[]{from, from.plusMonths(months).minusDays(1)};
    }
}
