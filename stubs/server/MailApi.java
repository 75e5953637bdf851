// Stands in for the CRM web service's mail calls: per-user catalogs, mails, sending, receiving and transfer.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.CrmServer.Fail;
import server.CrmServer.Req;

/**
 * Tables: "mailcatalogs" (recid, recname, ctype, pid, userid, recorder), "mails" (the Email rows plus
 * userid, catalog, fromcatalog, recstatus) and "mailqueue" (mails that arrived at a mailbox address, waiting
 * for receiveemail). Mails sent to an address of another user's mailbox land in that user's inbox.
 */
class MailApi {

    static final int INBOX = 1001;
    static final int SENT = 1002;
    /** The deleted folder: the type whose mails the app offers to recover (EmailDetailActivity). */
    static final int DELETED = 1006;

    private final Store store;

    MailApi(Store store) {
        this.store = store;
    }

    void register(CrmServer s) {
        s.route("/api/mailset/catalogtree", false, this::catalogTree);
        s.route("/api/mailset/getorgandstafftreebylevel", false, r -> orgTree(r.str("treeid"), r.str("keyword")));
        s.route("/api/mail/receiveemail", false, this::receive);
        s.route("/api/mail/listmail", false, this::listMail);
        s.route("/api/mail/maildetail", false, this::detail);
        s.route("/api/mail/readmail", false, r -> each(r, "mailids", m -> m.addProperty("isread", r.num("IsRead", 1))));
        s.route("/api/mail/tagmail", false, r -> each(r, "mailids", m -> m.addProperty("istag", r.num("actiontype", 1))));
        s.route("/api/mail/deletemail", false, this::delete);
        s.route("/api/mail/reconvermail", false, this::recover);
        s.route("/api/mail/movemail", false, r -> each(r, "MailIds", m -> m.addProperty("catalog", r.str("catalogid"))));
        s.route("/api/mail/validsendmaildata", false, this::valid);
        s.route("/api/mail/sendemail", false, r -> send(r));
        s.route("/api/mail/getrecentcontact", false, this::recentContacts);
        s.route("/api/mail/getinnertoandfrouser", false, this::insideStaff);
        s.route("/api/mail/getinnercontact", false, r -> orgTree(r.str("treeid"), ""));
        s.route("/api/mail/transferinnercontact", false, r -> orgTree(r.str("treeid"), ""));
        s.route("/api/mail/getinnerpersoncontact", false, r -> Api.obj("datalist", orgTree("", r.str("keyword"))));
        s.route("/api/mail/transferinnerpersoncontact", false, r -> Api.obj("datalist", orgTree("", r.str("keyword"))));
        s.route("/api/mail/innertransfermail", false, this::transfer);
        s.route("/api/mail/transferrecrod", false, r -> Api.obj("datalist", rows("mailtransfers", "mailid", r.str("mailid"))));
        s.route("/api/mail/gettoandfromail", false, r -> Api.obj("datalist", toAndFro(r)));
        s.route("/api/mail/gettoandfroatt", false, this::toAndFroAttachments);
        s.route("/api/mail/getfiles", false, this::files);
    }

    // ---- catalogs

    private List<JsonObject> catalogs(int userid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : store.table("mailcatalogs")) {
            if (c.get("userid").getAsInt() == userid) {
                list.add(c);
            }
        }
        Api.sort(list, "recorder", false);
        return list;
    }

    private JsonObject catalogOf(int userid, int ctype) {
        for (JsonObject c : catalogs(userid)) {
            if (c.get("ctype").getAsInt() == ctype) {
                return c;
            }
        }
        return null;
    }

    /** A catalog with its counts, and its sub-catalogs when it has any (a leaf has none: it opens a mail list). */
    private JsonObject withCounts(JsonObject c) {
        JsonObject o = c.deepCopy();
        int count = 0;
        int unread = 0;
        for (JsonObject m : mails(Api.text(c, "recid"))) {
            count++;
            unread += m.get("isread").getAsInt() == 0 ? 1 : 0;
        }
        o.addProperty("mailcount", count);
        o.addProperty("unreadcount", unread);
        o.addProperty("viewuserid", c.get("userid").getAsInt());
        JsonArray subs = new JsonArray();
        for (JsonObject child : catalogs(c.get("userid").getAsInt())) {
            if (Api.text(child, "pid").equals(Api.text(c, "recid"))) {
                subs.add(withCounts(child));
            }
        }
        if (subs.size() > 0) {
            o.add("subcatalogs", subs);
        }
        return o;
    }

    /**
     * The catalogs under ParentId (top level when empty) of the searched user, or all whose name holds CatalogName.
     * With a catalogType and no parent: the catalog of that type as the root of the places a mail can be moved to
     * (itself and, for the inbox, the user's own folders).
     */
    private Object catalogTree(Req r) {
        int userid = r.num("searchuserid", 0) > 0 ? r.num("searchuserid", 0) : r.userid;
        String name = r.str("CatalogName");
        JsonArray list = new JsonArray();
        if (!r.str("catalogType").isEmpty() && r.str("ParentId").isEmpty() && name.isEmpty()) {
            int ctype = r.num("catalogType", INBOX);
            JsonObject root = catalogOf(userid, ctype);
            JsonObject leaf = withCounts(root);
            leaf.remove("subcatalogs");
            JsonArray places = new JsonArray();
            places.add(leaf);
            for (JsonObject c : catalogs(userid)) {
                if (ctype == INBOX && Api.text(c, "pid").isEmpty() && c.get("ctype").getAsInt() >= 3000) {
                    places.add(withCounts(c));
                }
            }
            JsonObject o = withCounts(root);
            o.add("subcatalogs", places);
            list.add(o);
            return list;
        }
        for (JsonObject c : catalogs(userid)) {
            boolean hit = name.isEmpty() ? Api.text(c, "pid").equals(r.str("ParentId")) : Api.text(c, "recname").contains(name);
            if (hit) {
                list.add(withCounts(c));
            }
        }
        return list;
    }

    // ---- mails

    private List<JsonObject> mails(String catalog) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : store.table("mails")) {
            if (Api.text(m, "catalog").equals(catalog) && m.get("recstatus").getAsInt() == 1) {
                list.add(m);
            }
        }
        Api.sort(list, "senttime", true);
        return list;
    }

    private Object listMail(Req r) {
        List<JsonObject> list = new ArrayList<>();
        String key = r.str("searchkey");
        for (JsonObject m : mails(r.str("catalog"))) {
            if (key.isEmpty() || Api.text(m, "title").contains(key) || Api.text(m, "summary").contains(key) || m.get("sender").toString().contains(key)) {
                list.add(m);
            }
        }
        return Api.obj("datalist", Api.page(list, r.num("pageIndex", 1), r.num("pageSize", 20)));
    }

    private JsonObject mail(String id) throws Fail {
        JsonObject m = store.find("mails", "mailid", id);
        if (m == null) {
            throw new Fail(CrmServer.CODE_FAIL, "邮件不存在");
        }
        return m;
    }

    /** The mail, and the sender as a company user card when the address belongs to one. */
    private Object detail(Req r) throws Fail {
        JsonObject m = mail(r.str("mailid"));
        JsonArray sender = new JsonArray();
        String address = Api.text(m.getAsJsonObject("sender"), "address");
        for (JsonObject u : store.table("usersync")) {
            if (addresses(u.get("userid").getAsInt()).contains(address.toLowerCase())) {
                JsonObject card = Api.obj("recname", Api.text(u, "username"));
                card.addProperty("phone", Api.text(u, "userphone"));
                card.addProperty("email", address);
                card.addProperty("headicon", Api.text(u, "usericon"));
                sender.add(card);
            }
        }
        JsonObject o = Api.obj("maildetail", m);
        o.add("sender", sender);
        o.add("custinfo", new JsonArray());
        o.add("contacts", new JsonArray());
        return o;
    }

    private interface Change {
        void apply(JsonObject mail);
    }

    /** Applies the change to each mail of the comma-separated id list. */
    private Object each(Req r, String key, Change change) throws Fail {
        for (String id : ids(r.str(key))) {
            change.apply(mail(id));
        }
        return "";
    }

    private static List<String> ids(String value) {
        List<String> list = new ArrayList<>();
        for (String id : value.replaceAll("[\\[\\]\"]", "").split(",")) {
            if (!id.trim().isEmpty()) {
                list.add(id.trim());
            }
        }
        return list;
    }

    /** IsTruncate removes the mails; otherwise they go to the owner's deleted catalog, remembering where they were. */
    private Object delete(Req r) throws Fail {
        final boolean truncate = r.get("IsTruncate") != null && r.get("IsTruncate").getAsBoolean();
        return each(r, "mailids", m -> {
            if (truncate) {
                m.addProperty("recstatus", 0);
            } else {
                JsonObject deleted = catalogOf(m.get("userid").getAsInt(), DELETED);
                m.addProperty("fromcatalog", Api.text(m, "catalog"));
                m.addProperty("catalog", Api.text(deleted, "recid"));
            }
        });
    }

    private Object recover(Req r) throws Fail {
        int n = 0;
        for (String id : ids(r.str("MailIds"))) {
            JsonObject m = mail(id);
            if (m.has("fromcatalog")) {
                m.addProperty("catalog", Api.text(m, "fromcatalog"));
                m.remove("fromcatalog");
                n++;
            }
        }
        return Api.obj("tipmsg", "已恢复" + n + "封邮件");
    }

    // ---- receiving and sending

    /** Moves the mails queued for the user's mailbox addresses into the user's inbox. */
    private Object receive(Req r) {
        List<String> mine = addresses(r.userid);
        JsonObject inbox = catalogOf(r.userid, INBOX);
        List<JsonObject> queue = store.table("mailqueue");
        for (int i = queue.size() - 1; i >= 0; i--) {
            JsonObject m = queue.get(i);
            if (mine.contains(Api.text(m, "toaddress").toLowerCase())) {
                queue.remove(i);
                m.remove("toaddress");
                deliver(m, r.userid, inbox, Store.now());
            }
        }
        return "";
    }

    private List<String> addresses(int userid) {
        List<String> list = new ArrayList<>();
        for (JsonObject box : store.table("mailboxsync")) {
            if (Api.text(box, "owner").equals(String.valueOf(userid)) && box.get("recstatus").getAsInt() == 1) {
                list.add(Api.text(box, "accountid").toLowerCase());
            }
        }
        return list;
    }

    private JsonObject deliver(JsonObject m, int userid, JsonObject catalog, String received) {
        JsonObject copy = m.deepCopy();
        copy.addProperty("mailid", Store.newId());
        copy.addProperty("userid", userid);
        copy.addProperty("catalog", Api.text(catalog, "recid"));
        copy.addProperty("receivedtime", received);
        copy.addProperty("isread", received.startsWith("0001") ? 1 : 0);
        copy.addProperty("istag", 0);
        copy.addProperty("recstatus", 1);
        store.table("mails").add(copy);
        return copy;
    }

    private static JsonArray accounts(Req r, String key) {
        JsonArray list = new JsonArray();
        JsonElement e = r.get(key);
        if (e != null && e.isJsonPrimitive()) {
            e = com.google.gson.JsonParser.parseString(e.getAsString());
        }
        if (e != null && e.isJsonArray()) {
            for (JsonElement a : e.getAsJsonArray()) {
                JsonObject o = a.getAsJsonObject();
                JsonObject account = Api.obj("displayname", Api.text(o, "displayname"));
                account.addProperty("address", Api.text(o, "address"));
                account.addProperty("nickname", Api.text(o, "displayname"));
                list.add(account);
            }
        }
        return list;
    }

    /** Recipients whose address is not of the company's mail domain need the sender's confirmation. */
    private Object valid(Req r) throws Fail {
        List<String> outside = new ArrayList<>();
        for (String key : Arrays.asList("ToAddress", "CCAddress", "BCCAddress")) {
            for (JsonElement a : accounts(r, key)) {
                String address = Api.text(a.getAsJsonObject(), "address");
                if (!address.toLowerCase().endsWith("@example-crm.com")) {
                    outside.add(address);
                }
            }
        }
        JsonObject o = new JsonObject();
        if (outside.isEmpty()) {
            send(r);
            o.addProperty("flag", 1);
            o.addProperty("tipmsg", "");
        } else {
            o.addProperty("flag", 0);
            o.addProperty("tipmsg", "以下收件人不在白名单内：" + String.join(";", outside) + "，确定发送吗？");
        }
        return o;
    }

    /** Files the mail in the sender's sent catalog and delivers it to every recipient that has a mailbox here. */
    private Object send(Req r) throws Fail {
        if (r.str("fromaddress").isEmpty()) {
            throw new Fail(CrmServer.CODE_FAIL, "请选择发件人邮箱");
        }
        String now = Store.now();
        JsonObject m = new JsonObject();
        JsonObject sender = Api.obj("displayname", r.str("fromname"));
        sender.addProperty("address", r.str("fromaddress"));
        sender.addProperty("nickname", r.str("fromname"));
        m.add("sender", sender);
        m.addProperty("frommailaddress", r.str("fromaddress"));
        m.add("receivers", accounts(r, "ToAddress"));
        m.add("ccers", accounts(r, "CCAddress"));
        m.add("bccers", accounts(r, "BCCAddress"));
        m.addProperty("title", r.str("subject"));
        String body = r.str("bodycontent");
        m.addProperty("summary", body.replaceAll("<[^>]*>", " ").trim());
        m.addProperty("mailbody", body);
        m.addProperty("senttime", now);
        JsonArray attach = new JsonArray();
        for (JsonElement f : r.arr("AttachmentFile")) {
            // a document picked from the server's documents (filetype 0) comes by its file id alone
            JsonObject doc = store.find("documents", "fileid", Api.text(f.getAsJsonObject(), "fileid"));
            if (doc != null && !f.getAsJsonObject().has("filename")) {
                f.getAsJsonObject().addProperty("filename", Api.text(doc, "filename"));
            }
            attach.add(f);
        }
        m.addProperty("attachcount", attach.size());
        m.add("attachinfo", attach);
        JsonObject sent = deliver(m, r.userid, catalogOf(r.userid, SENT), "0001-01-01 00:00:00");
        for (String key : Arrays.asList("receivers", "ccers", "bccers")) {
            for (JsonElement a : m.getAsJsonArray(key)) {
                String address = Api.text(a.getAsJsonObject(), "address").toLowerCase();
                for (JsonObject box : store.table("mailboxsync")) {
                    if (Api.text(box, "accountid").equalsIgnoreCase(address)) {
                        int owner = Integer.parseInt(Api.text(box, "owner"));
                        deliver(m, owner, catalogOf(owner, INBOX), now);
                    }
                }
            }
        }
        return Api.text(sent, "mailid");
    }

    /** Company users the user has written to, as contacts (EmailCustContactModel). */
    private Object recentContacts(Req r) {
        List<JsonObject> list = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        JsonObject sentbox = catalogOf(r.userid, SENT);
        for (JsonObject m : mails(sentbox == null ? "" : Api.text(sentbox, "recid"))) {
            for (JsonElement a : m.getAsJsonArray("receivers")) {
                String address = Api.text(a.getAsJsonObject(), "address");
                if (!seen.contains(address)) {
                    seen.add(address);
                    JsonObject c = Api.obj("recid", address);
                    c.addProperty("name", Api.text(a.getAsJsonObject(), "displayname"));
                    c.addProperty("icon", "");
                    c.addProperty("emailaddress", address);
                    c.addProperty("customer", "");
                    list.add(c);
                }
            }
        }
        return Api.obj("datalist", Api.page(list, r.num("PageIndex", 1), r.num("PageSize", 20)));
    }

    // ---- organization and transfer

    /**
     * The departments under the tree id (top level when empty: the departments under the zero id) and their users, as tree nodes (nodetype 0 department,
     * 1 person; a person's treeid is the user id); with a keyword, the users whose name holds it.
     */
    private JsonArray orgTree(String treeid, String keyword) {
        JsonArray list = new JsonArray();
        if (keyword.isEmpty()) {
            String parent = treeid.isEmpty() ? "00000000-0000-0000-0000-000000000000" : treeid;
            for (JsonObject d : store.table("deptsync")) {
                if (Api.text(d, "ancestor").equals(parent)) {
                    JsonObject node = Api.obj("treeid", Api.text(d, "deptid"));
                    node.addProperty("treename", Api.text(d, "deptname"));
                    node.addProperty("deptname", Api.text(d, "deptname"));
                    node.addProperty("nodetype", 0);
                    list.add(node);
                }
            }
        }
        for (JsonObject u : store.table("usersync")) {
            if (keyword.isEmpty() ? Api.text(u, "deptid").equals(treeid) : Api.text(u, "username").contains(keyword)) {
                list.add(person(u));
            }
        }
        return list;
    }

    private JsonObject person(JsonObject u) {
        List<String> boxes = addresses(u.get("userid").getAsInt());
        JsonObject node = Api.obj("treeid", Api.text(u, "userid"));
        node.addProperty("treename", Api.text(u, "username"));
        node.addProperty("deptname", Api.text(u, "deptname"));
        node.addProperty("userjob", Api.text(u, "userjob"));
        node.addProperty("mail", boxes.isEmpty() ? "" : boxes.get(0));
        node.addProperty("icon", Api.text(u, "usericon"));
        node.addProperty("nodetype", 1);
        return node;
    }

    /** The colleagues the user has exchanged mail with (as person nodes; the keyword filters names). */
    private Object insideStaff(Req r) {
        List<String> mine = addresses(r.userid);
        JsonArray list = new JsonArray();
        for (JsonObject user : store.table("usersync")) {
            JsonObject u = person(user);
            if (!Api.text(u, "treename").contains(r.str("keyword"))) {
                continue;
            }
            List<String> theirs = addresses(user.get("userid").getAsInt());
            int unread = 0;
            boolean met = false;
            for (JsonObject m : store.table("mails")) {
                boolean from = m.get("userid").getAsInt() == r.userid && theirs.contains(Api.text(m.getAsJsonObject("sender"), "address").toLowerCase());
                boolean to = Api.text(m, "userid").equals(Api.text(u, "treeid")) && mine.contains(Api.text(m.getAsJsonObject("sender"), "address").toLowerCase());
                met |= from || to;
                unread += from && m.get("isread").getAsInt() == 0 ? 1 : 0;
            }
            if (met && !Api.text(u, "treeid").equals(String.valueOf(r.userid))) {
                u.addProperty("unreadcount", unread);
                list.add(u);
            }
        }
        return list;
    }

    /** Copies the mails into the inbox of each chosen user and of every user of the chosen departments. */
    private Object transfer(Req r) throws Fail {
        List<Integer> users = new ArrayList<>();
        for (JsonElement id : r.arr("TransferUserIds")) {
            users.add(id.getAsInt());
        }
        for (JsonElement dept : r.arr("DeptIds")) {
            for (JsonObject u : store.table("usersync")) {
                if (Api.text(u, "deptid").equals(dept.getAsString()) && !users.contains(u.get("userid").getAsInt())) {
                    users.add(u.get("userid").getAsInt());
                }
            }
        }
        for (JsonElement id : r.arr("MailIds")) {
            JsonObject m = mail(id.getAsString());
            for (int userid : users) {
                deliver(m, userid, catalogOf(userid, INBOX), Store.now());
                JsonObject u = store.user(userid);
                JsonObject rec = Api.obj("mailid", Api.text(m, "mailid"));
                rec.addProperty("workcode", Api.text(u, "workcode"));
                rec.addProperty("username", Api.text(u, "username"));
                rec.addProperty("fromuser", String.join(";", addresses(r.userid)));
                rec.addProperty("transfertime", Store.now());
                store.table("mailtransfers").add(rec);
            }
        }
        return "";
    }

    private JsonArray rows(String table, String key, String value) {
        JsonArray list = new JsonArray();
        for (JsonObject row : store.table(table)) {
            if (Api.text(row, key).equals(value)) {
                list.add(row);
            }
        }
        return list;
    }

    /** The user's other mails exchanged with the mail's sender (relatedSendOrReceive 1: received, 2: sent, else both). */
    private List<JsonObject> toAndFro(Req r) throws Fail {
        JsonObject m = mail(r.str("mailid"));
        String other = Api.text(m.getAsJsonObject("sender"), "address");
        int way = r.num("relatedSendOrReceive", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : store.table("mails")) {
            if (x.get("userid").getAsInt() != r.userid || x.get("recstatus").getAsInt() != 1 || Api.text(x, "mailid").equals(Api.text(m, "mailid"))) {
                continue;
            }
            boolean received = Api.text(x.getAsJsonObject("sender"), "address").equalsIgnoreCase(other);
            boolean sent = x.get("receivers").toString().toLowerCase().contains("\"" + other.toLowerCase() + "\"");
            if (way == 1 ? received : way == 2 ? sent : received || sent) {
                list.add(x);
            }
        }
        Api.sort(list, "senttime", true);
        return Api.page(list, r.num("pageIndex", 1), r.num("pageSize", 20));
    }

    private Object toAndFroAttachments(Req r) throws Fail {
        JsonArray list = new JsonArray();
        for (JsonObject m : toAndFro(r)) {
            for (JsonElement a : m.getAsJsonArray("attachinfo")) {
                JsonObject f = a.getAsJsonObject();
                JsonObject att = Api.obj("mailid", Api.text(m, "mailid"));
                String name = Api.text(f, "filename");
                att.addProperty("filename", name);
                att.addProperty("filetype", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
                byte[] bytes = store.files.get(Api.text(f, "fileid"));
                att.addProperty("filesize", bytes == null ? 0 : bytes.length);
                att.addProperty("mongoid", Api.text(f, "fileid"));
                att.addProperty("receivedtime", Api.text(m, "receivedtime"));
                att.addProperty("senttime", Api.text(m, "senttime"));
                list.add(att);
            }
        }
        return Api.obj("datalist", list);
    }

    /** The documents a file field can attach ("从文档选择"): those in force whose name holds the keyword, paged. */
    private Object files(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : store.table("documents")) {
            if (Api.text(d, "recstatus").equals("1") && Api.text(d, "filename").contains(r.str("keyword"))) {
                JsonObject f = Api.obj("fileid", Api.text(d, "fileid"));
                f.addProperty("filename", Api.text(d, "filename"));
                f.addProperty("filesize", d.get("filelength").getAsLong());
                list.add(f);
            }
        }
        return Api.obj("datalist", Api.page(list, r.num("pageindex", 1), r.num("pagesize", 20)));
    }
}
