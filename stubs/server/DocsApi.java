// Stands in for the CRM web service's document, report, draft and QR calls.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import server.CrmServer.Fail;
import server.CrmServer.Req;

class DocsApi {

    /** The knowledge base's entity id; its documents belong to no record. */
    static final String KNOWLEDGE_BASE = "a3500e78-fe1c-11e6-aee4-005056ae7f49";

    private final Store store;

    DocsApi(Store store) {
        this.store = store;
        // the seeded documents' contents ("documentfiles": fileid, content)
        for (JsonObject f : store.table("documentfiles")) {
            store.files.put(Api.text(f, "fileid"), Api.text(f, "content").getBytes(StandardCharsets.UTF_8));
        }
    }

    void register(CrmServer s) {
        s.route("/api/documents/documentlist", false, this::documentList);
        s.route("/api/documents/updatedownloadcount", false, this::downloadCount);
        s.route("/api/ReportEngine/getReportListForMob", false, r -> store.table("reports"));
        s.route("/api/Account/requireToken", false, this::reportToken);
        s.route("/reportIndex.html", true, this::reportPage);
        s.route("/api/QRCode/qrcodeaction", false, this::qrcodeAction);
        s.route("/api/QRCode/scanlog", false, this::scanLog);
        s.route("/api/draft/list", true, r -> legacy(r, drafts(r)));
        s.route("/api/draft/delete", true, r -> legacy(r, deleteDrafts(r)));
    }

    // ---- documents

    /** Folders and documents of the entity (and record) newer than the versions the client holds. */
    private Object documentList(Req r) {
        boolean kb = r.num("documenttype", 1) == 1;
        String entityid = kb ? KNOWLEDGE_BASE : r.str("entityid");
        JsonArray folders = new JsonArray();
        for (JsonObject f : store.table("documentfolders")) {
            if (Api.text(f, "entityid").equals(entityid) && f.get("recversion").getAsInt() > r.num("folderrecversion", 0)) {
                folders.add(f);
            }
        }
        JsonArray documents = new JsonArray();
        for (JsonObject d : store.table("documents")) {
            if (Api.text(d, "entityid").equals(entityid) && (kb || Api.text(d, "businessid").equals(r.str("businessid")))
                    && d.get("recversion").getAsInt() > r.num("docversion", 0)) {
                documents.add(d);
            }
        }
        JsonObject o = Api.obj("folders", folders);
        o.add("documents", documents);
        return o;
    }

    private Object downloadCount(Req r) throws Fail {
        JsonObject d = store.find("documents", "documentid", r.str("documentid"));
        if (d == null) {
            throw new Fail(CrmServer.CODE_FAIL, "文档不存在");
        }
        d.addProperty("downloadcount", d.get("downloadcount").getAsInt() + 1);
        d.addProperty("recversion", store.nextVersion());
        return r.str("documentid");
    }

    // ---- reports

    /** A report access token for the page: a new session of the caller. */
    private Object reportToken(Req r) throws Fail {
        if (r.str("AppId").isEmpty()) {
            throw new Fail(CrmServer.CODE_FAIL, "缺少 AppId");
        }
        String token = Store.newId().replace("-", "");
        store.sessions.put(token, r.userid);
        return token;
    }

    /** The report page: the report's name; the page's own scripts talk to the app through its bridge. */
    private Object reportPage(Req r) throws Fail {
        JsonObject report = store.find("reports", "reportid", r.query.get("reportid"));
        if (report == null) {
            return new CrmServer.Raw(404, new byte[0]);
        }
        CrmServer.Raw raw = new CrmServer.Raw(200, ("<html><head><meta charset=\"utf-8\"><title>" + Api.text(report, "name")
                + "</title></head><body><h3>" + Api.text(report, "name") + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
        raw.headers.put("Content-Type", "text/html; charset=UTF-8");
        return raw;
    }

    // ---- QR codes

    /** A code naming a record opens it; a code the administrator registered ("qrcodes") shows its message and buttons; any other code has no action (0). */
    private Object qrcodeAction(Req r) throws Fail {
        String code = r.str("Code");
        for (java.util.Map.Entry<String, java.util.List<JsonObject>> e : store.records.entrySet()) {
            for (JsonObject rec : e.getValue()) {
                if (Api.text(rec, "recid").equals(code)) {
                    JsonObject o = Api.obj("actiontype", 2);
                    o.addProperty("viewtype", 2);
                    o.addProperty("entityid", e.getKey());
                    o.addProperty("typeid", rec.has("rectype") ? Api.text(rec, "rectype") : e.getKey());
                    o.addProperty("recid", code);
                    return o;
                }
            }
        }
        JsonObject known = store.find("qrcodes", "code", code);
        if (known == null) {
            return Api.obj("actiontype", 0);
        }
        JsonObject o = known.deepCopy();
        o.addProperty("actiontype", 1);
        o.addProperty("codetype", r.num("CodeType", 2));
        return o;
    }

    /** A button's service: logs the scan with the form values. */
    private Object scanLog(Req r) {
        JsonObject log = Api.obj("qrcode", r.str("qrcode"));
        log.addProperty("codetype", r.num("codetype", 0));
        log.add("otherparams", r.obj("OtherParams"));
        log.addProperty("userid", r.userid);
        log.addProperty("scantime", Store.now());
        store.table("scanlogs").add(log);
        JsonObject o = Api.obj("issuccess", 1);
        o.addProperty("message", "已登记");
        return o;
    }

    // ---- drafts: the legacy stack: session in header "sig", envelope with response_params

    private int sessionUser(Req r) throws Fail {
        Integer userid = store.sessions.get(String.valueOf(r.header("sig")));
        if (userid == null) {
            throw new Fail(CrmServer.CODE_SESSION, "登录已失效，请重新登录");
        }
        return userid;
    }

    private JsonArray drafts(Req r) throws Fail {
        int userid = sessionUser(r);
        JsonArray mine = new JsonArray();
        for (JsonObject d : store.table("drafts")) {
            if (d.get("userid").getAsInt() == userid) {
                mine.add(d);
            }
        }
        return mine;
    }

    /** Deletes the user's drafts named in xwdraftids; an empty response_params means done. */
    private com.google.gson.JsonElement deleteDrafts(Req r) throws Fail {
        int userid = sessionUser(r);
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement id : r.arr("xwdraftids")) {
            ids.add(id.getAsString());
        }
        store.table("drafts").removeIf(d -> d.get("userid").getAsInt() == userid && ids.contains(Api.text(d, "xwdraftid")));
        return new com.google.gson.JsonPrimitive("");
    }

    private static CrmServer.Raw legacy(Req r, com.google.gson.JsonElement params) {
        JsonObject env = new JsonObject();
        env.add("error_code", com.google.gson.JsonNull.INSTANCE);
        env.addProperty("error_msg", "");
        env.addProperty("request_id", String.valueOf(r.header("reqid")));
        env.add("response_params", params);
        CrmServer.Raw raw = new CrmServer.Raw(200, env.toString().getBytes(StandardCharsets.UTF_8));
        raw.headers.put("Content-Type", "application/json; charset=UTF-8");
        return raw;
    }
}
