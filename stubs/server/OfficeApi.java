// Stands in for the CRM web service's company notices (list, detail and read flags kept per user) and conference calls.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import server.CrmServer.Req;

class OfficeApi {

    private final Store store;

    OfficeApi(Store store) {
        this.store = store;
    }

    void register(CrmServer s) {
        s.route("/api/Notice/querymobnotice", false, this::list);
        s.route("/api/Notice/querynoticeinfo", false, r -> {
            JsonObject n = store.find("notices", "noticeid", r.str("noticeid"));
            return n == null || n.get("recstatus").getAsInt() != 1 ? com.google.gson.JsonNull.INSTANCE : view(n, r.userid);
        });
        s.route("/api/Notice/updatenoticereadflag", false, this::read);
        s.route("/api/callmeeting/createconf", false, this::createConf);
        s.route("/api/callmeeting/requestjoinconf", false, this::joinConf);
        // the legacy stack: session in header "sig", reply in response_params
        s.route("/api/smartreminder/switch", true, this::reminderSwitch);
        s.route("/api/crmteam/getlist", true, this::teamList);
        s.route("/api/crmteam/getDetail", true, r -> legacy(r, teamPost(r)));
        s.route("/api/notice/ReceiverNotice", true, r -> legacy(r, teamPost(r)));
        s.route("/api/crmteam/getmessage", true, r -> legacy(r, teamMessages(r)));
        s.route("/api/crmteam/updatemessagestatus", true, this::teamMessagesDelivered);
    }

    private int sessionUser(Req r) throws CrmServer.Fail {
        Integer userid = store.sessions.get(String.valueOf(r.header("sig")));
        if (userid == null) {
            throw new CrmServer.Fail(CrmServer.CODE_SESSION, "登录已失效，请重新登录");
        }
        return userid;
    }

    private static CrmServer.Raw legacy(Req r, com.google.gson.JsonElement params) {
        JsonObject env = new JsonObject();
        env.add("error_code", com.google.gson.JsonNull.INSTANCE);
        env.addProperty("error_msg", "");
        env.addProperty("request_id", String.valueOf(r.header("reqid")));
        env.add("response_params", params);
        CrmServer.Raw raw = new CrmServer.Raw(200, env.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        raw.headers.put("Content-Type", "application/json; charset=UTF-8");
        return raw;
    }

    /** Smart reminders per user: xwfunctiontype 1 weekly summary, 2 daily report; xwstatus 1 on, 0 off. */
    private Object reminderSwitch(Req r) throws CrmServer.Fail {
        int userid = sessionUser(r);
        JsonObject setting = null;
        for (JsonObject f : store.table("reminderswitches")) {
            if (f.get("userid").getAsInt() == userid && f.get("xwfunctiontype").getAsInt() == r.num("xwfunctiontype", 0)) {
                setting = f;
            }
        }
        if (setting == null) {
            setting = Api.obj("userid", userid);
            setting.addProperty("xwfunctiontype", r.num("xwfunctiontype", 0));
            store.table("reminderswitches").add(setting);
        }
        setting.addProperty("xwstatus", r.num("xwstatus", 0));
        return legacy(r, new JsonPrimitive(""));
    }

    /** The team posts: the newest page, or with a cursor (a post's time) the page sent before it; oldest first. */
    private Object teamList(Req r) throws CrmServer.Fail {
        sessionUser(r);
        String before = r.str("xwcreatetime");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : store.table("crmteam")) {
            if (Api.text(p, "xwdelflag").equals("0") && (before.isEmpty() || Api.text(p, "xwsendertime").compareTo(before) < 0)) {
                list.add(p);
            }
        }
        Api.sort(list, "xwsendertime", true);
        list = new ArrayList<>(list.subList(0, Math.min(20, list.size())));
        Api.sort(list, "xwsendertime", false);
        com.google.gson.JsonArray page = new com.google.gson.JsonArray();
        for (JsonObject p : list) {
            page.add(p);
        }
        return legacy(r, page);
    }

    /** The post asked for by id, as a one-element list. */
    private com.google.gson.JsonArray teamPost(Req r) throws CrmServer.Fail {
        sessionUser(r);
        com.google.gson.JsonArray found = new com.google.gson.JsonArray();
        JsonObject p = store.find("crmteam", "xwcrmteamid", r.str("xwcrmteamid"));
        if (p != null) {
            found.add(p);
        }
        return found;
    }

    /** The team posts that have not yet reached the caller as messages, oldest first. */
    private com.google.gson.JsonArray teamMessages(Req r) throws CrmServer.Fail {
        int userid = sessionUser(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : store.table("crmteam")) {
            if (Api.text(p, "xwdelflag").equals("0") && !delivered(Api.text(p, "xwcrmteamid"), userid)) {
                list.add(p);
            }
        }
        Api.sort(list, "xwsendertime", false);
        com.google.gson.JsonArray messages = new com.google.gson.JsonArray();
        for (JsonObject p : list) {
            messages.add(p);
        }
        return messages;
    }

    /** The caller has got the ','-joined team posts as messages: they are not sent again; answers how many were new. */
    private Object teamMessagesDelivered(Req r) throws CrmServer.Fail {
        int userid = sessionUser(r);
        int count = 0;
        for (String id : r.str("xwcrmteamids").split(",")) {
            if (store.find("crmteam", "xwcrmteamid", id) != null && !delivered(id, userid)) {
                JsonObject row = Api.obj("xwcrmteamid", id);
                row.addProperty("userid", userid);
                store.table("crmteamdelivered").add(row);
                count++;
            }
        }
        return legacy(r, Api.obj("value", String.valueOf(count)));
    }

    private boolean delivered(String teamid, int userid) {
        for (JsonObject d : store.table("crmteamdelivered")) {
            if (Api.text(d, "xwcrmteamid").equals(teamid) && d.get("userid").getAsInt() == userid) {
                return true;
            }
        }
        return false;
    }

    /** A new conference, hosted by the caller. */
    private Object createConf(Req r) {
        JsonObject conf = Api.obj("confid", Store.newId());
        conf.addProperty("host", r.userid);
        conf.addProperty("reccreated", Store.now());
        conf.add("numbers", new com.google.gson.JsonArray());
        store.table("conferences").add(conf);
        return Api.obj("confid", Api.text(conf, "confid"));
    }

    /** Invites the '#'-joined numbers into the caller's conference: the service rings each of them. */
    private Object joinConf(Req r) throws CrmServer.Fail {
        JsonObject conf = store.find("conferences", "confid", r.str("confid"));
        if (conf == null || conf.get("host").getAsInt() != r.userid) {
            throw new CrmServer.Fail(CrmServer.CODE_FAIL, "会议不存在");
        }
        for (String number : r.str("number").split("#")) {
            if (!number.isEmpty() && !conf.getAsJsonArray("numbers").contains(new JsonPrimitive(number))) {
                conf.getAsJsonArray("numbers").add(number);
            }
        }
        return new JsonObject();
    }

    /** A notice as the user sees it: readflag 1 once the user has read it. */
    private JsonObject view(JsonObject n, int userid) {
        JsonObject o = n.deepCopy();
        o.remove("readers");
        o.addProperty("readflag", n.getAsJsonArray("readers").contains(new JsonPrimitive(userid)) ? 1 : 0);
        return o;
    }

    /** Sent notices whose title holds the keyword, newest first, one page. */
    private Object list(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : store.table("notices")) {
            if (n.get("recstatus").getAsInt() == 1 && Api.text(n, "sendstatus").equals(String.valueOf(r.num("noticesendstatus", 1)))
                    && Api.text(n, "noticetitle").contains(r.str("keyword"))) {
                list.add(n);
            }
        }
        Api.sort(list, "reccreated", true);
        com.google.gson.JsonArray page = new com.google.gson.JsonArray();
        for (JsonObject n : Api.page(list, r.num("pageindex", 1), r.num("pagesize", 20))) {
            page.add(view(n, r.userid));
        }
        return Api.obj("pagedata", page);
    }

    private Object read(Req r) {
        JsonObject n = store.find("notices", "noticeid", r.str("noticeid"));
        if (n != null && !n.getAsJsonArray("readers").contains(new JsonPrimitive(r.userid))) {
            n.getAsJsonArray("readers").add(r.userid);
        }
        return "";
    }
}
