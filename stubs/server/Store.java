// Stands in for the CRM web service's database: the in-memory store behind server.CrmServer, loaded from seed.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Tables of JSON rows: the administrator's metadata (the sync tables, keyed by their sync key),
 * accounts, chat groups, notifications, and the records, files and messages the app adds.
 * Every change of a sync row gives it a new recversion from one counter, so the sync can page on it.
 */
public class Store {

    /** Sync key -> version type. */
    public static final Map<String, Integer> SYNC_TYPES = new LinkedHashMap<>();

    static {
        String[][] groups = {
                {"regionsync", "deptsync", "yearweeksync", "funcactivesync", "templatesync", "usersync", "mailboxsync"},
                {"datadicsync"},
                {"productsync", "productserialsync"},
                {"entitysync", "deleteentitysync", "entityentrysync", "entityfieldsync", "entitycategorysync", "entityfieldrulesync",
                        "entityfieldrulevocationsync", "entitymenusync", "entityconditionsync", "entitysearchsync", "moblistviewconfsync",
                        "entitypageconfigsync", "entitycompomentsync", "entityrelatesync", "entitystagesettingsync"},
                {"workflowsync"},
                {"vocationfunctionsync", "vocationsync"},
                {"msggroupsync"}};
        for (int i = 0; i < groups.length; i++) {
            for (String key : groups[i]) {
                SYNC_TYPES.put(key, i + 1);
            }
        }
    }

    public final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** Entity id -> its records (flat JSON objects). */
    public final Map<String, List<JsonObject>> records = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** Access token -> user id. */
    public final Map<String, Integer> sessions = new HashMap<>();
    /** Timestamps handed out with the public key. */
    public final Map<Long, Long> keyTimes = new HashMap<>();
    /** The login key pair: one for the life of the process, as a real server keeps its key across restarts. */
    private static KeyPair processKeys;
    public final KeyPair keys;
    public int syncPageSize;
    private int version;

    public Store(JsonObject seed) throws Exception {
        synchronized (Store.class) {
            if (processKeys == null) {
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
                gen.initialize(1024);
                processKeys = gen.generateKeyPair();
            }
            keys = processKeys;
        }
        syncPageSize = seed.has("syncpagesize") ? seed.get("syncpagesize").getAsInt() : 50;
        if (seed.has("seedday")) {
            shift(seed, ChronoUnit.DAYS.between(LocalDate.parse(seed.get("seedday").getAsString()), LocalDate.now()));
        }
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getKey().equals("records")) {
                for (Map.Entry<String, JsonElement> r : e.getValue().getAsJsonObject().entrySet()) {
                    records.put(r.getKey(), rows(r.getValue().getAsJsonArray()));
                }
            } else if (e.getKey().equals("sync")) {
                for (Map.Entry<String, JsonElement> r : e.getValue().getAsJsonObject().entrySet()) {
                    List<JsonObject> list = rows(r.getValue().getAsJsonArray());
                    for (JsonObject row : list) {
                        row.addProperty("recversion", ++version);
                    }
                    tables.put(r.getKey(), list);
                }
            } else if (e.getValue().isJsonArray()) {
                tables.put(e.getKey(), rows(e.getValue().getAsJsonArray()));
            }
        }
        for (JsonObject week : table("yearweeksync")) {
            LocalDate start = LocalDate.parse(week.get("weekstart").getAsString()).with(DayOfWeek.MONDAY);
            int num = start.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
            week.addProperty("weekid", String.format("%d-%02d", start.get(IsoFields.WEEK_BASED_YEAR), num));
            week.addProperty("weekyear", start.get(IsoFields.WEEK_BASED_YEAR));
            week.addProperty("weeknum", num);
            week.addProperty("recorder", num);
            week.addProperty("weekstart", start.toString());
            week.addProperty("weekend", start.plusDays(6).toString());
        }
    }

    /**
     * The seed is the administrator's data as of its "seedday": every date (yyyy-MM-dd[ HH:mm[:ss]]) in it moves by the
     * days from then to today, so its records keep their distance from today; the weeks then are those the moved days fall in.
     */
    private static void shift(JsonElement e, long days) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                String s = m.getValue().isJsonPrimitive() ? m.getValue().getAsString() : "";
                if (s.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}(:\\d{2})?)?")) {
                    m.setValue(new JsonPrimitive(LocalDate.parse(s.substring(0, 10)).plusDays(days) + s.substring(10)));
                }
                shift(m.getValue(), days);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                shift(item, days);
            }
        }
    }

    /** Reads the seed: the system property crm.seed, else server/seed.json on the class path, else stubs/server/seed.json. */
    public static Store load() throws Exception {
        String path = System.getProperty("crm.seed");
        InputStream in = path != null ? Files.newInputStream(new File(path).toPath())
                : Store.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            in = Files.newInputStream(new File("stubs/server/seed.json").toPath());
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    private static List<JsonObject> rows(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    public List<JsonObject> table(String name) {
        List<JsonObject> list = tables.get(name);
        if (list == null) {
            list = new ArrayList<>();
            tables.put(name, list);
        }
        return list;
    }

    public List<JsonObject> records(String entityid) {
        List<JsonObject> list = records.get(entityid);
        if (list == null) {
            list = new ArrayList<>();
            records.put(entityid, list);
        }
        return list;
    }

    /** The first row of the table whose key equals value (compared as text), or null. */
    public JsonObject find(String table, String key, Object value) {
        for (JsonObject row : table(table)) {
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equalsIgnoreCase(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    public JsonObject user(int userid) {
        return find("usersync", "userid", userid);
    }

    /** Marks a sync row as changed, so the next sync sends it again. */
    public void touch(JsonObject row) {
        row.addProperty("recversion", ++version);
    }

    /** The data version of each group: the newest row version of the group's sync tables. */
    public JsonObject versions() {
        String[] groups = {"basicdata", "dicdata", "productdata", "entitydata", "flowdata", "powerdata", "msgdata"};
        JsonObject o = new JsonObject();
        for (String group : groups) {
            o.addProperty(group, 0);
        }
        for (Map.Entry<String, Integer> e : SYNC_TYPES.entrySet()) {
            String group = groups[e.getValue() - 1];
            for (JsonObject row : table(e.getKey())) {
                if (row.has("recversion") && row.get("recversion").getAsInt() > o.get(group).getAsInt()) {
                    o.addProperty(group, row.get("recversion").getAsInt());
                }
            }
        }
        return o;
    }

    public int nextVersion() {
        return ++version;
    }

    public static String newId() {
        return UUID.randomUUID().toString();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
