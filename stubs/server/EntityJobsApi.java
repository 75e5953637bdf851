// Stands in for the CRM web service's record support calls beside RecordApi: search fields, related
// tabs and the activity feed with comments and praise.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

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
        s.route("/api/dynamicentity/queryreltablistbyrole", false, this::relTabsByRole);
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
    }

    // ---- search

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

    // ---- related records of a record's tab (entityrelatesync): records added with it (relrecid) or whose field of the
    // relation names it; on a many-to-many tab those linked (seed key rellinks)

    private List<JsonObject> related(String relid, String recid, boolean linked) {
        JsonObject rel = store.find("entityrelatesync", "relid", relid);
        List<JsonObject> list = new ArrayList<>();
        if (rel == null) {
            return list;
        }
        boolean many = text(rel, "ismanytomany").equals("1");
        for (JsonObject rec : store.records(text(rel, "relentityid"))) {
            boolean in = !many && (text(rec, "relrecid").equals(recid) || (!text(rel, "fieldname").isEmpty() && idOf(rec, text(rel, "fieldname")).equals(recid)));
            for (JsonObject link : store.table("rellinks")) {
                in |= text(link, "relid").equals(relid) && text(link, "recid").equals(recid) && text(link, "relrecid").equals(text(rec, "recid"));
            }
            if (in == linked) {
                list.add(rec);
            }
        }
        return list;
    }

    /** The record a field names: a data-source value is {"id", "name"} (as an object or its JSON text), else the id itself. */
    private static String idOf(JsonObject rec, String field) {
        String value = text(rec, field);
        return value.startsWith("{") ? text(JsonParser.parseString(value).getAsJsonObject(), "id") : value;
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

    /**
     * Unlinks a related record (RecId) from the record of the tab (RelRecId), as the list's long press sends them: the
     * link goes, and a record added under that one is no longer tied to it.
     */
    private Object relUnlink(Req r) {
        store.table("rellinks").removeIf(l -> text(l, "relid").equals(r.str("RelId")) && text(l, "recid").equals(r.str("RelRecId"))
                && text(l, "relrecid").equals(r.str("RecId")));
        for (JsonObject rec : related(r.str("RelId"), r.str("RelRecId"), true)) {
            if (text(rec, "recid").equals(r.str("RecId"))) {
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

    // ---- printing: templates of the seed key printtemplates, {field} replaced by the record's values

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

    // ---- activity feed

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
}
