// Stands in for the CRM web service's account, sync, contact, chat and notification calls.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Cipher;

import server.CrmServer.Fail;
import server.CrmServer.Req;

class Api {

    private final Store store;

    Api(Store store) {
        this.store = store;
    }

    void register(CrmServer s) {
        s.route("/api/account/getpublickey", true, this::publicKey);
        s.route("/api/account/login", true, this::login);
        s.route("/api/account/updatesoftware", false, this::updateSoftware);
        s.route("/api/account/userinfo", false, this::userInfo);
        s.route("/api/account/pwd", false, this::changePassword);
        s.route("/api/account/modifyphoto", false, this::modifyPhoto);
        s.route("/api/account/hotline", true, r -> obj("hotline", store.table("company").isEmpty() ? "" : text(store.table("company").get(0), "hotline")));
        s.route("/api/MoreLanguage/morelanglist", false, r -> store.table("languages"));
        s.route("/api/MetaData/getincrementdata", false, this::incrementData);
        s.route("/api/basicdata/servertime", false, r -> obj("servicetime", Store.now()));
        s.route("/api/basicdata/funccount", false, this::funcCount);
        s.route("/api/basicdata/funccountlist", false, this::funcCountList);
        s.route("/api/basicdata/usercontact", false, this::userContact);
        s.route("/api/Account/userpowerlst", false, this::userPowerList);
        s.route("/api/contact/addrecentcall", false, this::addRecentCall);
        s.route("/api/contact/getrecentcall", false, r -> obj("datalist", contactsOf(r, "recentcalls")));
        s.route("/api/contact/flaglinkman", false, this::flag);
        s.route("/api/contact/getflaglinkman", false, r -> obj("datalist", contactsOf(r, "flags")));
        s.route("/api/chat/grouplist", false, this::groupList);
        s.route("/api/chat/addgroup", false, this::addGroup);
        s.route("/api/chat/addmembers", false, this::addMembers);
        s.route("/api/chat/setmembers", false, this::setMembers);
        s.route("/api/chat/deletegroup", false, this::deleteGroup);
        s.route("/api/chat/updategroup", false, this::updateGroup);
        s.route("/api/chat/send", false, this::send);
        s.route("/api/chat/list", false, this::chatList);
        s.route("/api/chat/unreadlist", false, this::unreadList);
        s.route("/api/chat/readedcallback", false, this::readed);
        s.route("/api/notify/unreadcount", false, this::unreadCount);
        s.route("/api/notify/vertionmsglist", false, this::messageList);
        s.route("/api/notify/deletemessage", false, this::deleteMessage);
        s.route("/api/notify/messageread", false, this::messageRead);
        s.route("/api/reminder/disablereminder", false, this::disableReminder);
    }

    // ---- account

    private Object publicKey(Req r) {
        long ts = System.currentTimeMillis();
        store.keyTimes.put(ts, ts);
        JsonObject o = obj("rsapublickey", Base64.getEncoder().encodeToString(store.keys.getPublic().getEncoded()));
        o.addProperty("timestamp", ts);
        return o;
    }

    /** Decrypts "<timestamp>_<password>" (RSA/ECB/PKCS1, Base64 with line breaks); the timestamp must be one handed out within 10 minutes. */
    private String decrypt(String value) throws Fail {
        String plain;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, store.keys.getPrivate());
            plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail(CrmServer.CODE_FAIL, "密码解密失败");
        }
        int i = plain.indexOf('_');
        Long ts = i < 0 ? null : store.keyTimes.get(Long.valueOf(plain.substring(0, i)));
        if (ts == null || System.currentTimeMillis() - ts > 10 * 60 * 1000) {
            throw new Fail(CrmServer.CODE_FAIL, "密钥已过期，请重新登录");
        }
        return plain.substring(i + 1);
    }

    private Object login(Req r) throws Exception {
        JsonObject account = store.find("accounts", "accountname", r.str("accountname"));
        String pwd = r.num("encrypttype", 0) == 1 ? decrypt(r.str("accountpwd")) : r.str("accountpwd");
        if (account == null || !pwd.equals(text(account, "password"))) {
            throw new Fail(CrmServer.CODE_FAIL, CrmServer.MSG_BAD_LOGIN);
        }
        // a GUID: the legacy calls send it back as their session (header "sig")
        String token = Store.newId();
        int userid = account.get("userid").getAsInt();
        store.sessions.put(token, userid);
        JsonObject security = new JsonObject();
        int policy = 0;
        String policyMsg = "";
        if (account.has("pwdexpires")) {
            long left = new SimpleDateFormat("yyyy-MM-dd").parse(text(account, "pwdexpires")).getTime() - System.currentTimeMillis();
            if (left < 0) {
                policy = 2;
                policyMsg = "密码已过期，请修改密码";
            } else if (left < 7L * 24 * 3600 * 1000) {
                policy = 1;
                policyMsg = "密码即将过期，请修改密码";
            }
        }
        security.addProperty("policy_reuslt", policy);
        security.addProperty("policy_msg", policyMsg);
        JsonObject o = obj("access_token", token);
        o.addProperty("usernumber", userid);
        o.addProperty("servertime", Store.now());
        o.add("security", security);
        return o;
    }

    /** The newest release of the client type; its updateurl is kept only when it is newer than the caller's build. */
    private Object updateSoftware(Req r) {
        JsonObject newest = null;
        for (JsonObject rel : store.table("releases")) {
            if (rel.get("clienttype").getAsInt() == r.num("ClientType", 2)
                    && (newest == null || rel.get("buildno").getAsInt() > newest.get("buildno").getAsInt())) {
                newest = rel;
            }
        }
        JsonObject o = newest == null ? new JsonObject() : newest.deepCopy();
        if (newest == null || newest.get("buildno").getAsInt() <= r.num("BuildNo", 0)) {
            o.addProperty("updateurl", "");
        }
        return o;
    }

    private Object userInfo(Req r) {
        JsonObject account = store.find("accounts", "userid", r.userid);
        JsonArray users = new JsonArray();
        users.add(store.user(r.userid));
        JsonArray roles = new JsonArray();
        for (JsonElement id : account.getAsJsonArray("roles")) {
            roles.add(obj("roleid", id.getAsString()));
        }
        JsonArray vocations = new JsonArray();
        for (JsonElement id : account.getAsJsonArray("vocations")) {
            JsonObject v = store.find("vocationsync", "vocationid", id.getAsString());
            if (v != null) {
                vocations.add(v);
            }
        }
        JsonObject o = new JsonObject();
        o.add("user", users);
        o.add("role", roles);
        o.add("vocation", vocations);
        return o;
    }

    private Object changePassword(Req r) throws Exception {
        JsonObject account = store.find("accounts", "userid", r.userid);
        if (!decrypt(r.str("OrginPwd")).equals(text(account, "password"))) {
            throw new Fail(CrmServer.CODE_FAIL, "原密码错误");
        }
        account.addProperty("password", decrypt(r.str("AccountPwd")));
        account.remove("pwdexpires");
        return "";
    }

    private Object modifyPhoto(Req r) {
        JsonObject user = store.user(r.userid);
        user.addProperty("usericon", r.str("UserIcon"));
        store.touch(user);
        return String.valueOf(r.userid);
    }

    // ---- sync

    /**
     * For each asked key, the rows changed after its RecVersion (all rows for -1: tables the client wipes and
     * reloads), at most syncPageSize rows a key, and the version each paging key reached. hasmoredata names the
     * keys that have rows beyond this page: the client asks again from their versions; a reply that names none
     * ends its loop, and the client then stores the group versions.
     */
    private Object incrementData(Req r) {
        JsonObject data = new JsonObject();
        JsonArray versions = new JsonArray();
        JsonArray more = new JsonArray();
        JsonArray asked = r.json.isJsonArray() ? r.json.getAsJsonArray() : new JsonArray();
        for (JsonElement e : asked) {
            JsonObject a = e.getAsJsonObject();
            String key = a.get("VersionKey").getAsString();
            int from = a.get("RecVersion").getAsInt();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : store.table(key)) {
                if ((from < 0 || row.get("recversion").getAsInt() > from) && visible(r, key, row)) {
                    rows.add(row);
                }
            }
            sort(rows, "recversion", false);
            // the client wipes these two tables on each page it gets, so they come whole
            boolean whole = key.equals("vocationsync") || key.equals("vocationfunctionsync");
            if (from >= 0 && !whole && rows.size() > store.syncPageSize) {
                rows = rows.subList(0, store.syncPageSize);
                more.add(key);
            }
            if (!rows.isEmpty()) {
                JsonArray page = new JsonArray();
                for (JsonObject row : rows) {
                    page.add(row);
                }
                data.add(key, page);
            }
            if (!rows.isEmpty() || from >= 0) {
                JsonObject v = new JsonObject();
                v.addProperty("versiontype", Store.SYNC_TYPES.containsKey(key) ? Store.SYNC_TYPES.get(key) : a.get("VersionType").getAsInt());
                v.addProperty("versionkey", key);
                v.addProperty("versionkeyname", key);
                v.addProperty("recversion", rows.isEmpty() ? from : rows.get(rows.size() - 1).get("recversion").getAsInt());
                versions.add(v);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.add("version", versions);
        o.add("hasmoredata", more);
        return o;
    }

    /** Vocation functions go only to users of that vocation. */
    private boolean visible(Req r, String key, JsonObject row) {
        if (!key.equals("vocationfunctionsync") || !row.has("vocationid")) {
            return true;
        }
        JsonObject account = store.find("accounts", "userid", r.userid);
        return account.getAsJsonArray("vocations").contains(row.get("vocationid"));
    }

    // ---- basic data

    private List<JsonObject> activeFuncs() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : store.table("funcactivesync")) {
            if (f.get("recstatus").getAsInt() == 1) {
                list.add(f);
            }
        }
        sort(list, "recorder", false);
        return list;
    }

    /** One count per active function tab (in the client's order): the records of its entity. */
    private Object funcCount(Req r) {
        JsonArray counts = new JsonArray();
        for (JsonObject f : activeFuncs()) {
            counts.add(store.records(text(f, "entityid")).size());
        }
        return obj("countdata", counts);
    }

    /** The records behind a counter as a table: the entity's list fields as columns. */
    private Object funcCountList(Req r) throws Fail {
        JsonObject func = store.find("funcactivesync", "anafuncid", r.str("AnaFuncId"));
        if (func == null) {
            throw new Fail(CrmServer.CODE_FAIL, "统计项不存在");
        }
        String entityid = text(func, "entityid");
        List<String> keys = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // the columns of the entity's list view when it has one (the table shows up to four)
        JsonObject view = store.find("moblistviewconfsync", "entityid", entityid);
        for (JsonObject field : store.table("entityfieldsync")) {
            if (entityid.equals(text(field, "entityid")) && (view == null || ("," + text(view, "fieldkeys") + ",").contains("," + text(field, "fieldname") + ","))) {
                keys.add(text(field, "fieldname"));
                labels.add(text(field, "displayname"));
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject rec : page(store.records(entityid), r.num("PageIndex", 1), r.num("PageSize", 20))) {
            JsonArray detail = new JsonArray();
            for (String k : keys) {
                detail.add(rec.has(k + "_name") ? text(rec, k + "_name") : text(rec, k));
            }
            JsonObject record = obj("id", text(rec, "recid"));
            record.add("detail", detail);
            JsonObject row = new JsonObject();
            row.add("record", record);
            page.add(row);
        }
        JsonArray columns = new JsonArray();
        columns.add(obj("columnmap", String.join(",", labels)));
        JsonObject o = new JsonObject();
        o.add("columns", columns);
        o.add("pagedata", page);
        return o;
    }

    // ---- contacts

    private Object userContact(Req r) {
        JsonArray list = new JsonArray();
        int max = 0;
        for (JsonObject u : store.table("usersync")) {
            max = Math.max(max, u.get("recversion").getAsInt());
            if (u.get("recversion").getAsInt() > r.num("RecVersion", 0) && matches(u, r.str("SearchName"))) {
                list.add(u);
            }
        }
        JsonObject version = obj("synckey", "usersync");
        version.addProperty("versionid", "usersync");
        version.addProperty("versionname", "usersync");
        version.addProperty("recversion", max);
        JsonArray versions = new JsonArray();
        versions.add(version);
        JsonObject o = new JsonObject();
        o.add("pagedata", list);
        o.add("version", versions);
        return o;
    }

    private Object userPowerList(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject u : store.table("usersync")) {
            if (u.get("recstatus").getAsInt() == 1 && matches(u, r.str("keyword"))) {
                list.add(u);
            }
        }
        return obj("pagedata", list);
    }

    private static boolean matches(JsonObject u, String key) {
        return key.isEmpty() || text(u, "username").contains(key) || text(u, "namepinyin").toLowerCase().contains(key.toLowerCase());
    }

    private Object addRecentCall(Req r) {
        List<JsonObject> calls = store.table("recentcalls");
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).get("owner").getAsInt() == r.userid && text(calls.get(i), "userid").equals(r.str("userid"))) {
                calls.remove(i);
            }
        }
        JsonObject call = obj("userid", r.str("userid"));
        call.addProperty("owner", r.userid);
        calls.add(0, call);
        return "";
    }

    private Object flag(Req r) {
        List<JsonObject> flags = store.table("flags");
        for (int i = flags.size() - 1; i >= 0; i--) {
            if (flags.get(i).get("owner").getAsInt() == r.userid && text(flags.get(i), "userid").equals(r.str("userid"))) {
                flags.remove(i);
            }
        }
        boolean on = r.get("flag") != null && r.get("flag").getAsBoolean();
        if (on) {
            JsonObject f = obj("userid", r.str("userid"));
            f.addProperty("owner", r.userid);
            flags.add(f);
        }
        return obj("flag", on ? 1 : 0);
    }

    /** The user's recent calls or starred contacts, as contact rows. */
    private JsonArray contactsOf(Req r, String table) {
        JsonArray list = new JsonArray();
        String key = r.str("SearchKey");
        for (JsonObject c : store.table(table)) {
            JsonObject u = store.user(c.get("userid").getAsInt());
            if (c.get("owner").getAsInt() == r.userid && u != null && matches(u, key)) {
                JsonObject row = u.deepCopy();
                // FlagRecentContactModel reads flag as a boolean
                row.addProperty("flag", store.find("flags", "userid", text(u, "userid")) != null);
                list.add(row);
            }
        }
        int size = r.num("PageSize", 0);
        return size > 0 && list.size() > size ? slice(list, 0, size) : list;
    }

    // ---- chat

    private boolean member(JsonObject group, int userid) {
        for (JsonElement m : group.getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("userid").getAsInt() == userid) {
                return true;
            }
        }
        return false;
    }

    private Object groupList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        int type = r.num("grouptype", 5);
        for (JsonObject g : store.table("chatgroups")) {
            boolean record = text(g, "entityid").equals(r.str("entityid")) && text(g, "businessid").equals(r.str("businessid"));
            if (member(g, r.userid) && (type == 3 ? record : g.get("recversion").getAsInt() > r.num("recversion", 0))) {
                list.add(g);
            }
        }
        sort(list, "recversion", true);
        return list;
    }

    private JsonObject memberRow(int userid, int admin) {
        JsonObject u = store.user(userid);
        JsonObject m = obj("username", u == null ? "" : text(u, "username"));
        m.addProperty("userid", userid);
        m.addProperty("usericon", u == null ? "" : text(u, "usericon"));
        m.addProperty("isadmin", admin);
        m.addProperty("memberstatus", 1);
        return m;
    }

    private JsonObject group(Req r) throws Fail {
        JsonObject g = store.find("chatgroups", "chatgroupid", r.str("groupid"));
        if (g == null) {
            throw new Fail(CrmServer.CODE_FAIL, "群组不存在");
        }
        return g;
    }

    private void changed(JsonObject g, int userid) {
        g.addProperty("recupdated", Store.now());
        g.addProperty("recupdator", userid);
        g.addProperty("recversion", store.nextVersion());
    }

    private Object addGroup(Req r) {
        JsonObject g = obj("chatgroupid", Store.newId());
        g.addProperty("chatgroupname", r.str("groupname"));
        g.addProperty("pinyinname", r.str("groupname").toLowerCase());
        g.addProperty("entityid", r.str("entityid"));
        g.addProperty("businessid", r.str("businessid"));
        g.addProperty("grouptype", r.num("grouptype", 0));
        g.addProperty("groupicon", "");
        g.addProperty("reccreated", Store.now());
        g.addProperty("reccreator", r.userid);
        g.addProperty("recstatus", 1);
        g.addProperty("isrefuse", 0);
        JsonArray members = new JsonArray();
        members.add(memberRow(r.userid, 1));
        for (JsonElement id : r.arr("memberids")) {
            if (id.getAsInt() != r.userid) {
                members.add(memberRow(id.getAsInt(), 0));
            }
        }
        g.add("members", members);
        changed(g, r.userid);
        store.table("chatgroups").add(g);
        return text(g, "chatgroupid") + "|" + text(g, "pinyinname");
    }

    private Object addMembers(Req r) throws Fail {
        JsonObject g = group(r);
        for (JsonElement id : r.arr("memberids")) {
            if (!member(g, id.getAsInt())) {
                g.getAsJsonArray("members").add(memberRow(id.getAsInt(), 0));
            }
        }
        changed(g, r.userid);
        return "";
    }

    /** operatetype 2 refuse, 3 accept, 4 remove. */
    private Object setMembers(Req r) throws Fail {
        JsonObject g = group(r);
        JsonArray members = g.getAsJsonArray("members");
        for (int i = members.size() - 1; i >= 0; i--) {
            JsonObject m = members.get(i).getAsJsonObject();
            if (m.get("userid").getAsInt() == r.num("memberid", 0)) {
                int op = r.num("operatetype", 0);
                if (op == 4) {
                    members.remove(i);
                } else {
                    m.addProperty("memberstatus", op == 2 ? 0 : 1);
                }
            }
        }
        changed(g, r.userid);
        return "";
    }

    /** operatetype 0: the user leaves the group; 1: the owner dissolves it. */
    private Object deleteGroup(Req r) throws Fail {
        JsonObject g = group(r);
        if (r.num("operatetype", 0) == 1) {
            g.addProperty("recstatus", 0);
        } else {
            JsonArray members = g.getAsJsonArray("members");
            for (int i = members.size() - 1; i >= 0; i--) {
                if (members.get(i).getAsJsonObject().get("userid").getAsInt() == r.userid) {
                    members.remove(i);
                }
            }
        }
        changed(g, r.userid);
        return "";
    }

    private Object updateGroup(Req r) throws Fail {
        JsonObject g = group(r);
        g.addProperty("chatgroupname", r.str("groupname"));
        g.addProperty("pinyinname", r.str("groupname").toLowerCase());
        changed(g, r.userid);
        return text(g, "chatgroupid") + "|" + text(g, "pinyinname");
    }

    private Object send(Req r) {
        JsonObject m = obj("chatmsgid", Store.newId());
        m.addProperty("reccreator", r.userid);
        m.addProperty("chatcon", r.str("chatcontent"));
        m.addProperty("contype", r.num("contenttype", 1));
        m.addProperty("msgtype", 1);
        m.addProperty("chattype", r.num("chattype", 1));
        m.addProperty("groupid", r.str("groupid"));
        m.addProperty("receivers", r.num("friendid", 0));
        m.addProperty("fileid", r.num("contenttype", 1) == 1 ? "" : r.str("chatcontent"));
        m.addProperty("reccreated", Store.now());
        m.addProperty("recversion", store.nextVersion());
        m.addProperty("recstatus", 1);
        m.add("readers", new JsonArray());
        store.table("chatmessages").add(m);
        JsonObject o = obj("mid", text(m, "chatmsgid"));
        o.addProperty("v", text(m, "recversion"));
        o.addProperty("t", text(m, "reccreated"));
        return o;
    }

    /** A message is to the user when it is in one of the user's groups, or a private one between the two. */
    private boolean to(JsonObject m, int userid) {
        String gid = text(m, "groupid");
        if (gid.isEmpty() || gid.equals("00000000-0000-0000-0000-000000000000")) {
            return m.get("receivers").getAsInt() == userid || m.get("reccreator").getAsInt() == userid;
        }
        JsonObject g = store.find("chatgroups", "chatgroupid", gid);
        return g != null && member(g, userid);
    }

    private Object chatList(Req r) {
        String gid = r.str("groupid");
        boolean history = r.num("ishistory", 0) == 1;
        int from = r.num("recversion", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : store.table("chatmessages")) {
            boolean same = gid.isEmpty() || gid.startsWith("00000000")
                    ? text(m, "groupid").isEmpty() && (m.get("receivers").getAsInt() + m.get("reccreator").getAsInt()) == r.num("friendid", 0) + r.userid
                    : gid.equals(text(m, "groupid"));
            int v = m.get("recversion").getAsInt();
            if (same && to(m, r.userid) && (history ? from == 0 || v < from : v > from)) {
                list.add(m);
            }
        }
        sort(list, "recversion", false);
        return history && list.size() > 20 ? list.subList(list.size() - 20, list.size()) : list;
    }

    private Object unreadList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : store.table("chatmessages")) {
            if (m.get("reccreator").getAsInt() != r.userid && to(m, r.userid) && m.get("recversion").getAsInt() > r.num("recversion", 0)
                    && !m.getAsJsonArray("readers").contains(new com.google.gson.JsonPrimitive(r.userid))) {
                list.add(m);
            }
        }
        sort(list, "recversion", false);
        return list;
    }

    private Object readed(Req r) {
        for (JsonElement id : r.arr("chatmsgids")) {
            JsonObject m = store.find("chatmessages", "chatmsgid", id.getAsString());
            if (m != null && !m.getAsJsonArray("readers").contains(new com.google.gson.JsonPrimitive(r.userid))) {
                m.getAsJsonArray("readers").add(r.userid);
            }
        }
        return "";
    }

    // ---- notifications

    private List<JsonObject> notifications(Req r, String group) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : store.table("notifications")) {
            if (n.get("receiverid").getAsInt() == r.userid && n.get("recstatus").getAsInt() == 1
                    && (group == null || group.equals(text(n, "msggroupid")))) {
                list.add(n);
            }
        }
        return list;
    }

    private Object unreadCount(Req r) {
        JsonArray ids = r.arr("MsgGroupIds");
        JsonArray counts = new JsonArray();
        for (JsonObject g : store.table("msggroupsync")) {
            if (ids.size() == 0 || ids.contains(g.get("msggroupid"))) {
                int n = 0;
                for (JsonObject m : notifications(r, text(g, "msggroupid"))) {
                    n += m.get("readstatus").getAsInt() == 0 ? 1 : 0;
                }
                JsonObject c = obj("count", n);
                c.add("msggroupid", g.get("msggroupid"));
                counts.add(c);
            }
        }
        return counts;
    }

    /** Direction 0: the newest page above RecVersion (all when 0); -1: the page below RecVersion. */
    private Object messageList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray groups = r.arr("MsgGroupIds");
        int from = r.num("RecVersion", 0);
        boolean older = r.num("Direction", 0) == -1;
        for (JsonObject n : notifications(r, null)) {
            int v = n.get("recversion").getAsInt();
            if ((groups.size() == 0 || groups.contains(n.get("msggroupid"))) && (older ? v < from : from == 0 || v > from)) {
                list.add(n);
            }
        }
        sort(list, "recversion", true);
        int size = r.num("PageSize", 20);
        JsonArray page = new JsonArray();
        for (JsonObject n : list.subList(0, Math.min(size, list.size()))) {
            page.add(n);
        }
        JsonObject o = new JsonObject();
        o.addProperty("pagemaxversion", page.size() == 0 ? from : page.get(0).getAsJsonObject().get("recversion").getAsInt());
        o.addProperty("pageminversion", page.size() == 0 ? from : page.get(page.size() - 1).getAsJsonObject().get("recversion").getAsInt());
        o.add("datalist", page);
        return o;
    }

    private Object deleteMessage(Req r) {
        List<String> ids = new ArrayList<>();
        for (String id : r.str("MessageIds").replaceAll("[\\[\\]\"]", "").split(",")) {
            ids.add(id.trim());
        }
        for (JsonObject n : notifications(r, r.str("MsgGroupId"))) {
            if (ids.contains(text(n, "msgid"))) {
                n.addProperty("recstatus", 0);
            }
        }
        return "";
    }

    private Object messageRead(Req r) {
        for (JsonObject n : notifications(r, r.str("MsgGroupId"))) {
            n.addProperty("readstatus", 1);
        }
        return "";
    }

    /** A user's choice for one reminder on one record: ReminderStatus 0 keeps reminding, 1 stops (the picker's order). */
    private Object disableReminder(Req r) throws Fail {
        JsonObject reminder = store.find("reminders", "reminderid", r.str("ReminderId"));
        if (reminder == null) {
            throw new Fail(CrmServer.CODE_FAIL, "提醒不存在");
        }
        JsonObject setting = null;
        for (JsonObject s : store.table("remindersettings")) {
            if (text(s, "reminderid").equals(r.str("ReminderId")) && text(s, "recid").equals(r.str("EntityRecId")) && s.get("userid").getAsInt() == r.userid) {
                setting = s;
            }
        }
        if (setting == null) {
            setting = obj("reminderid", r.str("ReminderId"));
            setting.addProperty("recid", r.str("EntityRecId"));
            setting.addProperty("userid", r.userid);
            store.table("remindersettings").add(setting);
        }
        boolean off = r.num("ReminderStatus", 0) == 1;
        setting.addProperty("reminderstatus", off ? 1 : 0);
        return obj("msg", text(reminder, "remindername") + (off ? "：不再提醒" : "：继续提醒"));
    }

    // ---- helpers

    static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else if (value instanceof List) {
            JsonArray a = new JsonArray();
            for (Object e : (List<?>) value) {
                a.add((JsonElement) e);
            }
            o.add(key, a);
        } else {
            o.addProperty(key, String.valueOf(value));
        }
        return o;
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static void sort(List<JsonObject> list, final String key, boolean descending) {
        Comparator<JsonObject> c = new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                String x = text(a, key);
                String y = text(b, key);
                try {
                    return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
                } catch (NumberFormatException e) {
                    return x.compareTo(y);
                }
            }
        };
        Collections.sort(list, descending ? Collections.reverseOrder(c) : c);
    }

    static List<JsonObject> page(List<JsonObject> list, int index, int size) {
        int from = Math.max(0, (index - 1) * size);
        if (size <= 0) {
            return list;
        }
        return from >= list.size() ? new ArrayList<JsonObject>() : list.subList(from, (int) Math.min(list.size(), (long) from + size));
    }

    static JsonArray slice(JsonArray a, int from, int to) {
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(to, a.size()); i++) {
            out.add(a.get(i));
        }
        return out;
    }
}
