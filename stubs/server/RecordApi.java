// Stands in for the CRM web service's record and file calls: records of the dynamic entities, kept
// in the Store, and files uploaded in chunks and read back.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.CrmServer.Fail;
import server.CrmServer.Raw;
import server.CrmServer.Req;

import static server.Api.obj;
import static server.Api.sort;
import static server.Api.text;

class RecordApi {

    private final Store store;

    RecordApi(Store store) {
        this.store = store;
    }

    void register(CrmServer s) {
        s.route("/api/dynamicentity/list", false, this::list);
        s.route("/api/dynamicentity/listcount", false, this::listCount);
        s.route("/api/dynamicentity/detail", false, this::detail);
        s.route("/api/dynamicentity/detailList", false, this::detailList);
        s.route("/api/dynamicentity/add", false, r -> add(r, r.str("TypeId"), r.obj("FieldData"), r.obj("ExtraData")));
        s.route("/api/dynamicentity/addlist", false, this::addList);
        s.route("/api/dynamicentity/edit", false, this::edit);
        s.route("/api/dynamicentity/delete", false, this::delete);
        s.route("/api/dynamicentity/transfer", false, this::transfer);
        s.route("/api/dynamicentity/searchrepeat", false, this::searchRepeat);
        s.route("/api/dynamicentity/follow", false, this::follow);
        s.route("/api/dynamicentity/ishaspermission", false, r -> find(r.str("recid")) == null ? "2" : "1");
        s.route("/api/dynamicentity/functionbutton", false, r -> rowsOf("functionbuttons", "entityid", r.str("entityid")));
        s.route("/api/dynamicentity/pagevisible", false, this::pageVisible);
        s.route("/api/dynamicentity/pluginvisible", false, this::pluginVisible);
        s.route("/api/dynamicentity/temporarysave", false, this::temporarySave);
        s.route("/api/dynamicentity/gettemporarylist", false, this::temporaryList);
        s.route("/api/dynamicentity/deletetemporarylist", false, this::temporaryDelete);
        s.route("/api/dynamicentity/addconnect", false, this::addConnect);
        s.route("/api/dynamicentity/editconnect", false, this::editConnect);
        s.route("/api/dynamicentity/deleteconnect", false, this::deleteConnect);
        s.route("/api/dynamicentity/connectlist", false, this::connectList);
        s.route("/api/fileservice/uploadchunk", false, this::uploadChunk);
        s.route("/api/fileservice/read", true, this::read);
        s.route("/api/fileservice/download", true, this::download);
    }

    // ---- records

    /** The entity of a record type: a category id (entitycategorysync), or an entity id itself. */
    private String entityOf(String typeid) {
        JsonObject category = store.find("entitycategorysync", "categoryid", typeid);
        return category != null ? text(category, "entityid") : typeid;
    }

    private JsonObject find(String recid) {
        for (List<JsonObject> list : store.records.values()) {
            for (JsonObject rec : list) {
                if (text(rec, "recid").equals(recid)) {
                    return rec;
                }
            }
        }
        return null;
    }

    private JsonObject need(String recid) throws Fail {
        JsonObject rec = find(recid);
        if (rec == null) {
            throw new Fail(CrmServer.CODE_FAIL, "记录不存在或已被删除");
        }
        return rec;
    }

    /** A menu's own rule (seed key "rule": field -> value, "{userid}" for the caller) and SearchData (contains). */
    private Object list(Req r) {
        JsonObject menu = store.find("entitymenusync", "menuid", r.str("MenuId"));
        List<JsonObject> list = filter(r, r.str("EntityId"), menu, r.obj("SearchData"));
        // the records of a record: those added under it (ExtraData relaterecid), or the cases of it (RelInfo recid)
        String under = r.obj("ExtraData").has("relaterecid") ? text(r.obj("ExtraData"), "relaterecid") : null;
        String of = text(r.obj("RelInfo"), "recid");
        list.removeIf(rec -> under != null && !text(rec, "relaterecid").equals(under) || !of.isEmpty() && !text(rec, "bizrecid").equals(of));
        String order = r.str("SearchOrder").trim();
        String[] by = order.isEmpty() ? new String[]{"recupdated", "desc"} : order.split("\\s+");
        sort(list, by[0], by.length > 1 && by[1].equalsIgnoreCase("desc"));
        JsonArray page = new JsonArray();
        for (JsonObject rec : Api.page(list, r.num("PageIndex", 1), r.num("PageSize", 20))) {
            page.add(rec);
        }
        JsonObject o = obj("pagedata", page);
        o.addProperty("pagecount", list.size());
        return o;
    }

    private List<JsonObject> filter(Req r, String entityid, JsonObject menu, JsonObject search) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject period = new JsonObject();
        for (String key : new String[]{"starttime", "endtime", "userids"}) {
            if (search.has(key)) {
                period.add(key, search.remove(key));
            }
        }
        JsonObject ranges = new JsonObject();
        for (JsonObject field : store.table("entityfieldsync")) {
            int type = field.get("controltype").getAsInt();
            if (text(field, "entityid").equals(entityid) && (type == 6 || type == 7) && search.has(text(field, "fieldname"))) {
                ranges.add(text(field, "fieldname"), search.remove(text(field, "fieldname")));
            }
        }
        for (JsonObject rec : store.records(entityid)) {
            if (menu != null && menu.has("rule") && !all(rec, menu.getAsJsonObject("rule"), r.userid, true)) {
                continue;
            }
            if (!inPeriod(rec, period, menu == null ? "" : text(menu, "endtime")) || !inRanges(rec, ranges)) {
                continue;
            }
            if (all(rec, search, r.userid, false)) {
                list.add(rec);
            }
        }
        return list;
    }

    /**
     * SearchData's starttime..endtime meets the record's own; an endtime alone: the record ends then (a date: that day),
     * or with the menu's "endtime" set to "after"/"before", at/after or before it ("any": whenever); userids: one takes
     * part or is invited.
     */
    private static boolean inPeriod(JsonObject rec, JsonObject period, String mode) {
        String to = text(period, "endtime");
        String end = text(rec, "endtime");
        if (!to.isEmpty() && !mode.equals("any") && !(!mode.isEmpty() ? (end.compareTo(to) >= 0) == mode.equals("after")
                : !period.has("starttime") ? end.startsWith(to)
                : text(rec, "starttime").compareTo(to) <= 0 && end.compareTo(text(period, "starttime")) >= 0)) {
            return false;
        }
        String people = "," + text(rec, "participant") + "," + text(rec, "notconfirmparticipant") + "," + text(rec, "reccreator") + "," + text(rec, "recmanager") + ",";
        for (String user : text(period, "userids").split(",")) {
            if (people.contains("," + user.trim() + ",")) {
                return true;
            }
        }
        return !period.has("userids");
    }

    /** Number fields filter by "min,max", either end may be empty. */
    private static boolean inRanges(JsonObject rec, JsonObject ranges) {
        for (Map.Entry<String, JsonElement> e : ranges.entrySet()) {
            String[] ends = (e.getValue().getAsString() + ", ").split(",");
            try {
                double v = Double.parseDouble(text(rec, e.getKey()));
                if (!ends[0].trim().isEmpty() && v < Double.parseDouble(ends[0].trim()) || !ends[1].trim().isEmpty() && v > Double.parseDouble(ends[1].trim())) {
                    return false;
                }
            } catch (NumberFormatException x) {
                return false;
            }
        }
        return true;
    }

    private static boolean all(JsonObject rec, JsonObject rule, int userid, boolean exact) {
        for (Map.Entry<String, JsonElement> e : rule.entrySet()) {
            String want = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
            want = want.replace("{userid}", String.valueOf(userid));
            String have = text(rec, e.getKey()) + "\n" + text(rec, e.getKey() + "_name");
            boolean oneOf = ("," + want + ",").contains("," + text(rec, e.getKey()) + ",");
            if (!want.isEmpty() && (exact ? !text(rec, e.getKey()).equals(want) : !have.contains(want) && !oneOf)) {
                return false;
            }
        }
        return true;
    }

    private Object listCount(Req r) {
        JsonObject counts = new JsonObject();
        for (JsonObject menu : store.table("entitymenusync")) {
            if (text(menu, "entityid").equals(r.str("EntityId"))) {
                counts.addProperty(text(menu, "menuid"), filter(r, r.str("EntityId"), menu, new JsonObject()).size());
            }
        }
        return counts;
    }

    private Object detail(Req r) throws Fail {
        JsonArray detail = new JsonArray();
        JsonObject rec = need(r.str("RecId"));
        JsonObject dynamic = store.find("dynamics", "dynamicid", text(rec, "dynamicid"));
        if (dynamic != null) {
            rec.add("commentlist", obj("detail", dynamic.get("commentlist")));
        }
        detail.add(rec);
        JsonObject o = obj("detail", detail);
        o.add("custlist", new JsonArray());
        return o;
    }

    private Object detailList(Req r) {
        JsonArray list = new JsonArray();
        for (String id : r.str("RecIds").split(",")) {
            JsonObject rec = find(id.trim());
            if (rec != null) {
                list.add(rec);
            }
        }
        return list;
    }

    private Object add(Req r, String typeid, JsonObject fields, JsonObject extra) throws Fail {
        String entityid = entityOf(typeid);
        if (store.find("entitysync", "entityid", entityid) == null) {
            throw new Fail(CrmServer.CODE_FAIL, "实体不存在");
        }
        JsonObject me = store.user(r.userid);
        JsonObject rec = obj("recid", Store.newId());
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            rec.add(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, JsonElement> e : extra.entrySet()) {
            if (!rec.has(e.getKey())) {
                rec.add(e.getKey(), e.getValue());
            }
        }
        if (!rec.has("recname")) {
            rec.addProperty("recname", fields.size() == 0 ? "" : text(fields, fields.keySet().iterator().next()));
        }
        rec.addProperty("rectype", typeid);
        rec.addProperty("reccreator", r.userid);
        rec.addProperty("reccreator_name", me == null ? "" : text(me, "username"));
        if (!rec.has("recmanager")) {
            rec.addProperty("recmanager", r.userid);
            rec.addProperty("recmanager_name", me == null ? "" : text(me, "username"));
        }
        rec.addProperty("reccreated", Store.now());
        rec.addProperty("recupdated", Store.now());
        rec.addProperty("recstatus", 1);
        if (!r.str("RelRecId").isEmpty()) {
            rec.addProperty("relentityid", r.str("RelEntityId"));
            rec.addProperty("relrecid", r.str("RelRecId"));
        }
        if (!r.str("FlowId").isEmpty()) {
            rec.addProperty("flowid", r.str("FlowId"));
        }
        if (entityid.equals(ScheduleApi.SCHEDULE) || entityid.equals(ScheduleApi.TASK)) {
            ScheduleApi.added(rec, r.userid);
        }
        if (text(store.find("entitysync", "entityid", entityid), "servicesjson").matches(".*\"AndroidListPage\":\"(daily|weekly|weeklysummary)\".*")) {
            report(entityid, rec, me);
        }
        store.records(entityid).add(0, rec);
        RecordHomeApi.saved(store, entityid, rec, r.userid, true);
        return text(rec, "recid");
    }

    /**
     * A daily or weekly report's content as a template (the entity's fields other than dates and people, with their
     * labels) and data, and the names of the people it goes to: built when the report is added, rebuilt when it is edited.
     */
    private void content(String entityid, JsonObject rec) {
        JsonArray format = new JsonArray();
        JsonObject data = new JsonObject();
        for (JsonObject f : store.table("entityfieldsync")) {
            String name = text(f, "fieldname");
            int type = f.get("controltype").getAsInt();
            if (!text(f, "entityid").equals(entityid) || !rec.has(name) || type == 8 || type == 9) {
                continue;
            }
            if (type == 25) {
                List<String> names = new ArrayList<>();
                for (String id : text(rec, name).split(",")) {
                    JsonObject user = id.trim().matches("\\d+") ? store.user(Integer.parseInt(id.trim())) : null;
                    if (user != null) {
                        names.add(text(user, "username"));
                    }
                }
                rec.addProperty(name + "_name", String.join(",", names));
                continue;
            }
            JsonObject line = obj("fieldname", name);
            line.addProperty("fieldlabel", text(f, "fieldlabel"));
            line.addProperty("controltype", type);
            format.add(line);
            data.add(name, rec.get(name));
        }
        rec.add("tempcontent", obj("format", format));
        rec.add("tempdata", data);
    }

    /** What the server adds to a new daily or weekly report: its content, and a feed item for its comments. */
    private void report(String entityid, JsonObject rec, JsonObject me) {
        content(entityid, rec);
        rec.addProperty("usericon", me == null ? "" : text(me, "usericon"));
        rec.addProperty("deptname", me == null ? "" : text(me, "deptname"));
        long version = 0;
        for (JsonObject d : store.table("dynamics")) {
            version = Math.max(version, d.get("recversion").getAsLong());
        }
        JsonObject entity = store.find("entitysync", "entityid", entityid);
        JsonObject d = obj("dynamicid", Store.newId());
        d.addProperty("entityid", entityid);
        d.addProperty("entityname", text(entity, "entityname"));
        d.addProperty("businessid", text(rec, "recid"));
        d.add("tempcontent", new JsonArray());
        d.addProperty("dynamictype", 1);
        d.add("tempdata", new JsonObject());
        d.addProperty("content", text(rec, "recname"));
        d.addProperty("recstatus", 1);
        d.add("reccreator", rec.get("reccreator"));
        d.addProperty("reccreator_name", text(rec, "reccreator_name"));
        d.addProperty("usericon", text(rec, "usericon"));
        d.addProperty("reccreated", text(rec, "reccreated"));
        d.addProperty("recversion", version + 1);
        d.add("praiseusers", new JsonArray());
        d.add("commentlist", new JsonArray());
        d.addProperty("typeid", text(rec, "rectype"));
        d.addProperty("typename", text(entity, "entityname"));
        for (String k : new String[]{"relentityid", "relentityname", "relbusinessid", "templateid"}) {
            d.addProperty(k, "");
        }
        store.table("dynamics").add(d);
        rec.addProperty("dynamicid", text(d, "dynamicid"));
        rec.add("commentlist", obj("detail", new JsonArray()));
    }

    private Object addList(Req r) throws Fail {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : r.arr("EntityFields")) {
            JsonObject one = e.getAsJsonObject();
            ids.add((String) add(r, text(one, "TypeId"), one.has("FieldData") ? one.getAsJsonObject("FieldData") : new JsonObject(),
                    new JsonObject()));
        }
        // the entity binds data as a string (CustomizeAddListEntity.data)
        return String.join(",", ids);
    }

    private Object edit(Req r) throws Fail {
        JsonObject rec = need(r.str("RecId"));
        for (Map.Entry<String, JsonElement> e : r.obj("FieldData").entrySet()) {
            rec.add(e.getKey(), e.getValue());
        }
        rec.addProperty("recupdated", Store.now());
        rec.addProperty("recupdator", r.userid);
        if (rec.has("tempcontent")) {
            content(entityOf(text(rec, "rectype")), rec);
        }
        RecordHomeApi.saved(store, entityOf(text(rec, "rectype")), rec, r.userid, false);
        return "";
    }

    private Object delete(Req r) throws Fail {
        for (String id : r.str("RecId").split(",")) {
            JsonObject rec = need(id.trim());
            for (List<JsonObject> list : store.records.values()) {
                list.remove(rec);
            }
        }
        return "";
    }

    private Object transfer(Req r) throws Fail {
        JsonObject manager = store.user(r.num("Manager", 0));
        if (manager == null) {
            throw new Fail(CrmServer.CODE_FAIL, "负责人不存在");
        }
        for (String id : r.str("RecId").split(",")) {
            JsonObject rec = need(id.trim());
            rec.addProperty("recmanager", r.num("Manager", 0));
            rec.addProperty("recmanager_name", text(manager, "username"));
            rec.addProperty("recupdated", Store.now());
        }
        return "";
    }

    private Object searchRepeat(Req r) {
        JsonArray list = new JsonArray();
        String name = r.str("CheckName");
        for (JsonObject rec : filter(r, r.str("EntityId"), null, r.obj("SearchData"))) {
            String have = text(rec, "recname");
            if (r.num("Exact", 0) == 1 ? have.equals(name) : have.contains(name)) {
                list.add(rec);
            }
        }
        return list;
    }

    private Object follow(Req r) throws Fail {
        JsonObject rec = need(r.str("recid"));
        JsonArray followers = rec.has("followers") ? rec.getAsJsonArray("followers") : new JsonArray();
        followers.remove(new com.google.gson.JsonPrimitive(r.userid));
        if (r.get("isfollow") != null && r.get("isfollow").getAsBoolean()) {
            followers.add(r.userid);
        }
        rec.add("followers", followers);
        return "";
    }

    private JsonArray rowsOf(String table, String key, String value) {
        JsonArray list = new JsonArray();
        for (JsonObject row : store.table(table)) {
            if (text(row, key).equals(value)) {
                list.add(row);
            }
        }
        return list;
    }

    /** Items of a page that the seed's pageitems table names for the entity and page code. */
    private Object pageVisible(Req r) {
        JsonArray items = new JsonArray();
        for (JsonObject row : store.table("pageitems")) {
            if (text(row, "entityid").equals(r.str("EntityId")) && text(row, "pagecode").equals(r.str("PageCode"))) {
                items.add(row);
            }
        }
        return obj("item", items);
    }

    /** The approval flows set up for the record's entity (workflowsync). */
    private Object pluginVisible(Req r) throws Fail {
        String entityid = r.str("EntityId");
        JsonArray audit = new JsonArray();
        JsonArray flow = new JsonArray();
        for (JsonObject w : store.table("workflowsync")) {
            if (text(w, "entityid").equals(entityid) && w.get("recstatus").getAsInt() == 1) {
                JsonObject a = obj("flowid", text(w, "flowid"));
                a.addProperty("flowname", text(w, "flowname"));
                a.add("flowname_lang", new JsonObject());
                a.addProperty("isneedtorepeatapprove", 0);
                a.addProperty("icons", "");
                a.addProperty("isallowtransfer", 0);
                audit.add(a);
                JsonObject f = obj("flowid", text(w, "flowid"));
                f.addProperty("entityid", entityid);
                f.addProperty("isneedtorepeatapprove", 0);
                flow.add(f);
            }
        }
        JsonObject o = obj("viewhidden", new JsonArray());
        o.add("entityaudit", audit);
        o.add("relflow", new JsonArray());
        o.add("flow", flow);
        return o;
    }

    // ---- temporary saves

    private Object temporarySave(Req r) {
        String cacheid = r.str("cacheid").isEmpty() ? Store.newId() : r.str("cacheid");
        List<JsonObject> table = store.table("temporary");
        JsonObject old = store.find("temporary", "cacheid", cacheid);
        if (old != null) {
            table.remove(old);
        }
        JsonObject entity = store.find("entitysync", "entityid", r.str("entityid"));
        JsonObject t = obj("cacheid", cacheid);
        t.addProperty("owner", r.userid);
        t.addProperty("entityid", r.str("entityid"));
        t.addProperty("entityname", entity == null ? "" : text(entity, "entityname"));
        t.addProperty("typeid", r.str("typeid"));
        t.addProperty("title", r.str("Title"));
        t.addProperty("fieldname", r.str("FieldName"));
        t.addProperty("recmanager", r.userid);
        t.addProperty("createdtime", Store.now());
        t.addProperty("recrelateid", r.str("RecRelateId"));
        t.addProperty("relateentityid", r.str("RelateEntityId"));
        t.addProperty("relatetypeid", r.str("RelateTypeId"));
        JsonObject data = r.obj("DataJson");
        for (String k : Arrays.asList("extraData", "expandfields")) {
            if (!data.has(k)) {
                data.add(k, new JsonObject());
            }
        }
        JsonObject input = r.obj("InputJson");
        for (String k : Arrays.asList("scanData", "carOrcParam")) {
            if (!input.has(k)) {
                input.add(k, new JsonObject());
            }
        }
        if (!input.has("inputType")) {
            input.addProperty("inputType", 0);
        }
        t.add("datajson", data);
        t.add("fieldjson", r.obj("FieldJson"));
        t.add("inputjson", input);
        table.add(0, t);
        return "";
    }

    private Object temporaryList(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject t : store.table("temporary")) {
            if (t.get("owner").getAsInt() == r.userid && (r.str("cacheid").isEmpty() || r.str("cacheid").equals(text(t, "cacheid")))) {
                list.add(t);
            }
        }
        return list;
    }

    private Object temporaryDelete(Req r) {
        List<String> ids = Arrays.asList(r.str("CacheIds").replaceAll("[\\[\\]\"\\s]", "").split(","));
        List<JsonObject> table = store.table("temporary");
        for (int i = table.size() - 1; i >= 0; i--) {
            if (ids.contains(text(table.get(i), "cacheid")) && table.get(i).get("owner").getAsInt() == r.userid) {
                table.remove(i);
            }
        }
        return "";
    }

    // ---- connections between records

    private Object addConnect(Req r) throws Fail {
        JsonObject up = need(r.str("RecIdUp"));
        JsonObject to = need(r.str("RecIdTo"));
        JsonObject c = obj("connectid", Store.newId());
        c.addProperty("entityidup", r.str("EntityIdUp"));
        c.addProperty("entityidto", r.str("EntityIdTo"));
        c.addProperty("recidup", r.str("RecIdUp"));
        c.addProperty("recidto", r.str("RecIdTo"));
        c.addProperty("recidupname", text(up, "recname"));
        c.addProperty("recidtoname", text(to, "recname"));
        c.addProperty("remark", r.str("Remark"));
        store.table("connections").add(c);
        return "";
    }

    private Object editConnect(Req r) throws Fail {
        JsonObject c = store.find("connections", "connectid", r.str("ConnectId"));
        if (c == null) {
            throw new Fail(CrmServer.CODE_FAIL, "关联不存在");
        }
        c.addProperty("entityidto", r.str("EntityIdTo"));
        c.addProperty("recidto", r.str("RecIdTo"));
        c.addProperty("recidtoname", text(need(r.str("RecIdTo")), "recname"));
        return "";
    }

    private Object deleteConnect(Req r) {
        store.table("connections").remove(store.find("connections", "connectid", r.str("ConnectId")));
        return "";
    }

    /** Connections from or to the record, named with the entities' current names. */
    private Object connectList(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject c : store.table("connections")) {
            if (text(c, "recidup").equals(r.str("RecId")) || text(c, "recidto").equals(r.str("RecId"))) {
                JsonObject row = c.deepCopy();
                JsonObject up = store.find("entitysync", "entityid", text(c, "entityidup"));
                JsonObject to = store.find("entitysync", "entityid", text(c, "entityidto"));
                row.addProperty("entityupname", up == null ? "" : text(up, "entityname"));
                row.addProperty("entitytoname", to == null ? "" : text(to, "entityname"));
                list.add(row);
            }
        }
        return list;
    }

    // ---- files

    /** One chunk of a multipart upload (fields fileid, filename, chunkindex, chunksize, filelength, data); answers the file id. */
    private Object uploadChunk(Req r) throws Fail {
        String type = r.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        Map<String, String> form = new HashMap<>();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String value = part.substring(head + 4);
            form.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        String fileid = form.get("fileid");
        String data = form.get("data");
        if (fileid == null || data == null) {
            throw new Fail(CrmServer.CODE_FAIL, "上传数据不完整");
        }
        fileid = fileid.trim();
        int length = Integer.parseInt(form.get("filelength").trim());
        int offset = Integer.parseInt(form.get("chunkindex").trim()) * Integer.parseInt(form.get("chunksize").trim());
        byte[] file = store.files.get(fileid);
        if (file == null || file.length != length) {
            file = new byte[length];
            store.files.put(fileid, file);
        }
        byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, file, offset, Math.min(bytes.length, length - offset));
        String filename = form.get("filename");
        JsonObject meta = store.find("files", "fileid", fileid);
        if (meta == null) {
            meta = obj("fileid", fileid);
            store.table("files").add(meta);
        }
        meta.addProperty("filename", filename == null ? fileid : filename.trim());
        meta.addProperty("owner", r.userid);
        return fileid;
    }

    private byte[] file(Req r) {
        String id = r.query.containsKey("fileid") ? r.query.get("fileid") : "";
        byte[] bytes = store.files.get(id);
        return bytes != null ? bytes : store.files.get(id.replaceFirst("\\.[A-Za-z0-9]+$", ""));
    }

    private Object read(Req r) {
        byte[] bytes = file(r);
        return bytes == null ? new Raw(404, new byte[0]) : new Raw(200, bytes);
    }

    /** Range requests resume a download: "bytes=<from>-[<to>]". */
    private Object download(Req r) {
        byte[] bytes = file(r);
        if (bytes == null) {
            return new Raw(404, new byte[0]);
        }
        String range = r.header("RANGE");
        int from = 0;
        int to = bytes.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            from = Integer.parseInt(ends[0].trim());
            if (ends.length > 1 && !ends[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(ends[1].trim()));
            }
        }
        Raw raw = new Raw(range == null ? 200 : 206, Arrays.copyOfRange(bytes, Math.min(from, bytes.length), Math.max(from, to + 1)));
        raw.headers.put("ETag", "\"" + Integer.toHexString(Arrays.hashCode(bytes)) + "\"");
        raw.headers.put("filelength", String.valueOf(bytes.length));
        raw.headers.put("Content-Type", "application/octet-stream");
        return raw;
    }
}
