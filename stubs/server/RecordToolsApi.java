// Stands in for the CRM web service's record tools: the services that a record's function buttons
// name, transforming a record into another entity by a rule, reading a business card, and the pickers' data sources and
// product tree.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import server.CrmServer.Fail;
import server.CrmServer.Raw;
import server.CrmServer.Req;

import static server.Api.obj;
import static server.Api.text;

class RecordToolsApi {

    private final Store store;

    RecordToolsApi(Store store) {
        this.store = store;
    }

    void register(CrmServer s) {
        s.route("/api/customer/setlevel", false, this::setLevel);
        s.route("/api/order/updateorderstatus", false, this::updateStatus);
        s.route("/api/customer/h5card", false, this::h5Card);
        s.route("/h5/customercard", true, this::customerCard);
        s.route("/api/EntityTransfer/queryrules", false, r -> rules(r.str("SrcEntityId"), r.str("SrcCategoryId"), r.str("DstEntityId")));
        s.route("/api/EntityTransfer/trnasfer", false, this::transform);
        s.route("/api/contact/vcard", false, this::vcard);
        s.route("/api/DataSource/querydynamicdatasrc", false, this::dataSourceList);
        s.route("/api/DataSource/getfieldrelation", false, r -> obj("entityid", text(dataSource(r.str("datasourceid")), "entityid")));
        s.route("/api/ReportEngine/queryData", false, this::reportData);
        s.route("/api/Products/searchproductformobile", false, this::searchProducts);
        s.route("/api/Products/productdetail", false, this::productDetail);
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

    private void changed(JsonObject rec, Req r) {
        rec.addProperty("recupdated", Store.now());
        rec.addProperty("recupdator", r.userid);
    }

    // ---- services named by function buttons (routepath)

    /** CallService: gives the records of recids the level of the request. */
    private Object setLevel(Req r) throws Fail {
        if (r.str("level").isEmpty()) {
            throw new Fail(CrmServer.CODE_FAIL, "缺少客户级别");
        }
        for (JsonElement id : r.arr("recids")) {
            JsonObject rec = record(id.getAsString());
            rec.addProperty("level", r.str("level"));
            changed(rec, r);
        }
        return "";
    }

    /** An update button: the record takes the status of the request. */
    private Object updateStatus(Req r) throws Fail {
        if (r.str("status").isEmpty()) {
            throw new Fail(CrmServer.CODE_FAIL, "缺少状态");
        }
        JsonObject rec = record(r.str("recid"));
        rec.addProperty("status", r.str("status"));
        changed(rec, r);
        return "";
    }

    /** EntityDataOpenH5: the address of the record's card page. */
    private Object h5Card(Req r) throws Fail {
        JsonArray ids = r.arr("recids");
        if (ids.size() == 0) {
            throw new Fail(CrmServer.CODE_FAIL, "缺少记录");
        }
        JsonObject rec = record(ids.get(0).getAsString());
        JsonObject o = obj("type", "url");
        o.addProperty("htmlurl", "http://crm.customer.example:701/h5/customercard?recid=" + text(rec, "recid"));
        return o;
    }

    /** The card page: the record's name, phone, address and manager as they are now. */
    private Object customerCard(Req r) {
        JsonObject rec;
        try {
            rec = record(String.valueOf(r.query.get("recid")));
        } catch (Fail f) {
            return new Raw(404, f.getMessage().getBytes(StandardCharsets.UTF_8));
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(text(rec, "recname")) + "</title></head><body><h1>"
                + esc(text(rec, "recname")) + "</h1><p>电话：" + esc(text(rec, "phone")) + "</p><p>地址：" + esc(text(rec, "address"))
                + "</p><p>负责人：" + esc(text(rec, "recmanager_name")) + "</p></body></html>";
        Raw raw = new Raw(200, html.getBytes(StandardCharsets.UTF_8));
        raw.headers.put("Content-Type", "text/html; charset=utf-8");
        return raw;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- transforming a record into another entity (seed key transferrules: fieldmap is target field -> source field)

    private JsonArray rules(String srcEntity, String srcCategory, String dstEntity) {
        JsonArray list = new JsonArray();
        for (JsonObject rule : store.table("transferrules")) {
            if (text(rule, "srcentity").equals(srcEntity) && (dstEntity.isEmpty() || text(rule, "dstentity").equals(dstEntity))
                    && (srcCategory.isEmpty() || text(rule, "srccategory").isEmpty() || text(rule, "srccategory").equals(srcCategory))) {
                JsonObject o = obj("recid", text(rule, "recid"));
                for (String k : new String[]{"recname", "dstentity", "dstentityname", "dstcategory"}) {
                    o.addProperty(k, text(rule, k));
                }
                list.add(o);
            }
        }
        return list;
    }

    /** Creates the target record from the source's values by the rule, tied to the source; answers it and the rules that follow. */
    private Object transform(Req r) throws Fail {
        JsonObject rule = store.find("transferrules", "recid", r.str("RuleId"));
        if (rule == null || !text(rule, "srcentity").equals(r.str("SrcEntityId"))) {
            throw new Fail(CrmServer.CODE_FAIL, "转换规则不存在");
        }
        JsonObject src = record(r.str("SrcRecId"));
        JsonObject me = store.user(r.userid);
        JsonObject rec = obj("recid", Store.newId());
        for (Map.Entry<String, JsonElement> e : rule.getAsJsonObject("fieldmap").entrySet()) {
            String from = e.getValue().getAsString();
            if (src.has(from)) {
                rec.add(e.getKey(), src.get(from));
            }
            if (src.has(from + "_name")) {
                rec.add(e.getKey() + "_name", src.get(from + "_name"));
            }
        }
        rec.addProperty("rectype", text(rule, "dstcategory"));
        for (String k : new String[]{"reccreator", "recmanager"}) {
            rec.addProperty(k, r.userid);
            rec.addProperty(k + "_name", me == null ? "" : text(me, "username"));
        }
        rec.addProperty("reccreated", Store.now());
        rec.addProperty("recupdated", Store.now());
        rec.addProperty("recstatus", 1);
        rec.addProperty("relentityid", r.str("SrcEntityId"));
        rec.addProperty("relrecid", text(src, "recid"));
        store.records(text(rule, "dstentity")).add(0, rec);
        JsonObject o = obj("detail", rec);
        o.add("nexttransfer", obj("rules", rules(text(rule, "dstentity"), text(rule, "dstcategory"), "")));
        return o;
    }

    // ---- business cards: the card as sent, a photo whose QR code holds a vCard, or the vCard text itself

    /** Reads the uploaded card into OCR field name -> values: name, company, department, title, mobile, tel, email, address, url. */
    private Object vcard(Req r) throws Fail {
        byte[] bytes = store.files.get(r.str("FileId"));
        if (bytes == null) {
            throw new Fail(CrmServer.CODE_FAIL, "名片图片不存在");
        }
        String text = cardText(bytes);
        if (!text.contains("BEGIN:VCARD")) {
            throw new Fail(CrmServer.CODE_FAIL, "未能识别名片");
        }
        JsonObject data = new JsonObject();
        for (String line : text.replace("\r\n ", "").split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String[] head = line.substring(0, colon).toUpperCase().split(";");
            String value = line.substring(colon + 1).trim();
            String[] parts = value.split(";", -1);
            switch (head[0]) {
                case "FN":
                    add(data, "name", value);
                    break;
                case "ORG":
                    add(data, "company", parts[0]);
                    add(data, "department", parts.length > 1 ? parts[1] : "");
                    break;
                case "TITLE":
                    add(data, "title", value);
                    break;
                case "TEL":
                    add(data, String.join(";", head).contains("CELL") ? "mobile" : "tel", value);
                    break;
                case "EMAIL":
                    add(data, "email", value);
                    break;
                case "ADR":
                    // post office box, extended address, street, locality, region, postal code, country: written from the largest
                    StringBuilder address = new StringBuilder();
                    for (int i : new int[]{6, 4, 3, 2, 1, 0}) {
                        address.append(i < parts.length ? parts[i].trim() : "");
                    }
                    add(data, "address", address.toString());
                    break;
                case "URL":
                    add(data, "url", value);
                    break;
                default:
                    break;
            }
        }
        return data;
    }

    private static void add(JsonObject data, String key, String value) {
        if (value.isEmpty()) {
            return;
        }
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        data.getAsJsonArray(key).add(value);
    }

    /** The text of the card: what the QR code of the photo holds, or the bytes themselves when they are no picture. */
    private static String cardText(byte[] bytes) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            image = null;
        }
        if (image == null) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
            return new QRCodeReader().decode(bitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            return "";
        }
    }

    // ---- pickers: data sources (seed key datasources: an entity's records, named instances with a rule) and products

    private JsonObject dataSource(String id) throws Fail {
        JsonObject ds = store.find("datasources", "datasrcid", id);
        if (ds == null) {
            throw new Fail(CrmServer.CODE_FAIL, "数据源不存在");
        }
        return ds;
    }

    /** The source's records whose name holds the keyword and that meet each queryData condition (islike 1: contains), a page of them. */
    private Object dataSourceList(Req r) throws Fail {
        JsonObject ds = dataSource(r.str("sourceId"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject rec : store.records(text(ds, "entityid"))) {
            boolean in = text(rec, "recname").contains(r.str("keyword"));
            for (JsonElement e : r.arr("queryData")) {
                JsonObject query = e.getAsJsonObject();
                boolean like = text(query, "islike").equals("1");
                for (String key : query.keySet()) {
                    if (!key.equals("islike")) {
                        in &= like ? text(rec, key).contains(text(query, key)) : text(rec, key).equals(text(query, key));
                    }
                }
            }
            if (in) {
                all.add(rec);
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject rec : Api.page(all, r.num("pageIndex", 1), r.num("pageSize", 20))) {
            JsonObject item = rec.deepCopy();
            item.addProperty("id", text(rec, "recid"));
            item.addProperty("name", text(rec, "recname"));
            page.add(item);
        }
        JsonObject config = obj("datasrcid", text(ds, "datasrcid"));
        for (String k : new String[]{"fieldkeys", "fonts", "colors", "viewstyleid"}) {
            config.add(k, ds.get(k));
        }
        JsonObject o = obj("dsconfig", Collections.singletonList(config));
        o.add("page", page);
        return o;
    }

    /** A report instance of a data source: the records that meet its rule ("{userid}": the caller), by name. */
    private Object reportData(Req r) throws Fail {
        JsonObject ds = dataSource(r.str("DataSourceId"));
        JsonObject instance = ds.getAsJsonObject("instances").getAsJsonObject(r.str("InstId"));
        if (instance == null) {
            throw new Fail(CrmServer.CODE_FAIL, "报表实例不存在");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rec : store.records(text(ds, "entityid"))) {
            boolean in = true;
            for (Map.Entry<String, JsonElement> e : instance.getAsJsonObject("rule").entrySet()) {
                in &= text(rec, e.getKey()).equals(e.getValue().getAsString().replace("{userid}", String.valueOf(r.userid)));
            }
            if (in) {
                rows.add(rec);
            }
        }
        Api.sort(rows, "recname", false);
        JsonArray data = new JsonArray();
        for (JsonObject rec : rows) {
            JsonObject o = obj("dkey", text(rec, "recid"));
            o.addProperty("dvalue", text(rec, "recname"));
            o.addProperty("dorder", data.size() + 1);
            data.add(o);
        }
        return obj("data", data);
    }

    private List<JsonObject> active(String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : store.table(table)) {
            if (text(row, "recstatus").equals("1")) {
                list.add(row);
            }
        }
        return list;
    }

    /** The parent of the root series. */
    private static final String NO_SERIES = "00000000-0000-0000-0000-000000000000";

    /** The names from the root series to the series, dot-joined. */
    private String seriesPath(String setid) {
        JsonObject set = store.find("productserialsync", "productsetid", setid);
        return set == null ? "" : text(set, "ancestor").equals(NO_SERIES) ? text(set, "productsetname")
                : seriesPath(text(set, "ancestor")) + "." + text(set, "productsetname");
    }

    /** The tree: the series and products under the root series (IsTopSet) or under PSetId, or those whose name holds SearchKey; a page. */
    private Object searchProducts(Req r) {
        boolean setsOnly = r.num("IsProductSetOnly", 0) == 1;
        String key = r.str("SearchKey");
        JsonObject root = store.find("productserialsync", "ancestor", NO_SERIES);
        String parent = r.num("IsTopSet", 0) == 1 ? (root == null ? "" : text(root, "productsetid")) : r.str("PSetId");
        List<String> include = ids(r.str("IncludeFilter"));
        List<String> exclude = ids(r.str("ExcludeFilter"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject set : active("productserialsync")) {
            String id = text(set, "productsetid");
            boolean in = key.isEmpty() ? text(set, "ancestor").equals(parent) : text(set, "productsetname").contains(key) && set != root;
            if (in && !exclude.contains(id)) {
                int children = 0;
                for (JsonObject row : active("productserialsync")) {
                    children += text(row, "ancestor").equals(id) ? 1 : 0;
                }
                for (JsonObject row : setsOnly ? new ArrayList<JsonObject>() : active("productsync")) {
                    children += text(row, "productsetid").equals(id) ? 1 : 0;
                }
                JsonObject o = node(1, id, text(set, "productsetname"), text(set, "ancestor"), id, seriesPath(id));
                o.addProperty("childrencount", children);
                items.add(o);
            }
        }
        for (JsonObject product : setsOnly ? new ArrayList<JsonObject>() : active("productsync")) {
            String id = text(product, "productid");
            boolean in = key.isEmpty() ? text(product, "productsetid").equals(parent) : text(product, "productname").contains(key);
            if (in && !exclude.contains(id) && (include.isEmpty() || include.contains(id))) {
                JsonObject o = node(0, id, text(product, "productname"), text(product, "productsetid"), text(product, "productcode"),
                        seriesPath(text(product, "productsetid")) + "." + text(product, "productname"));
                o.addProperty("childrencount", 0);
                JsonObject detail = product.deepCopy();
                detail.addProperty("recid", id);
                o.add("productdetail", detail);
                items.add(o);
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject o : Api.page(items, r.num("PageIndex", 1), r.num("PageCount", 20))) {
            page.add(o);
        }
        return obj("pagedata", page);
    }

    private static JsonObject node(int setOrProduct, String id, String name, String parent, String code, String path) {
        JsonObject o = obj("setorproduct", setOrProduct);
        o.addProperty("productsetid", id);
        o.addProperty("productsetname", name);
        o.addProperty("productsetname_pinyin", "");
        o.addProperty("pproductsetid", parent);
        o.addProperty("productsetcode", code);
        o.addProperty("fullpathname", path);
        return o;
    }

    private static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        for (String id : list.replaceAll("['\"\\[\\]\\s]", "").split(",")) {
            if (!id.isEmpty()) {
                out.add(id);
            }
        }
        return out;
    }

    /** The products (ProductOrSet 0) or series (1) of the ids, with their series. */
    private Object productDetail(Req r) {
        JsonArray list = new JsonArray();
        boolean sets = r.num("ProductOrSet", 0) == 1;
        for (String id : ids(r.str("recids"))) {
            JsonObject row = store.find(sets ? "productserialsync" : "productsync", sets ? "productsetid" : "productid", id);
            if (row != null) {
                JsonObject set = store.find("productserialsync", "productsetid", text(row, "productsetid"));
                JsonObject o = obj("recid", id);
                o.addProperty("productname", text(row, sets ? "productsetname" : "productname"));
                o.addProperty("productsetid", text(row, "productsetid"));
                o.addProperty("productsetname", set == null ? "" : text(set, "productsetname"));
                list.add(o);
            }
        }
        return list;
    }
}
