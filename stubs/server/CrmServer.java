// Stands in for the CRM web service that the app calls (all its hosts): the JDK's HTTP server
// on 127.0.0.1, reached through the JVM proxy properties; it routes on the path and works on the Store.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Start with {@code CrmServer.start(0)}, then {@link #installProxy()} so that OkHttp and HttpURLConnection send every
 * request of the app here. Replies use the service's envelope: error_code, error_msg, data (null on errors,
 * so that every entity binds the reply and shows error_msg), and on success the store's data versions.
 */
public class CrmServer {

    public static final int CODE_FAIL = 1;
    public static final int CODE_SESSION = -25013;
    /** The login's answer to an unknown account or a wrong password. */
    public static final String MSG_BAD_LOGIN = "账号或密码错误";
    /** The answer to a call whose token the server does not know (-25013). */
    public static final String MSG_SESSION = "登录已失效，请重新登录";

    /** One server call: answers the data of the envelope, or a Raw reply, or throws Fail. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    public static class Fail extends Exception {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply that is not an envelope (file bytes). */
    public static class Raw {
        final int status;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        public Raw(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A reply that tells the user what was done: its message goes in error_msg beside the data. */
    public static class Said {
        final String msg;
        final Object data;

        public Said(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    /** A request: path, query, headers, body, and the user its token belongs to. */
    public static class Req {
        public final HttpExchange ex;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final byte[] raw;
        public final JsonElement json;
        public int userid;

        Req(HttpExchange ex) throws Exception {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int i = pair.indexOf('=');
                    query.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
                }
            }
            raw = readAll(ex.getRequestBody());
            JsonElement parsed = JsonNull.INSTANCE;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (raw.length > 0 && (type == null || !type.startsWith("multipart"))) {
                try {
                    parsed = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    parsed = JsonNull.INSTANCE;
                }
            }
            json = parsed;
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        public JsonObject body() {
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        /** A body value, the key matched without regard to case (the app writes EntityId and entityid). */
        public JsonElement get(String key) {
            for (Map.Entry<String, JsonElement> e : body().entrySet()) {
                if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) {
                    return e.getValue();
                }
            }
            return null;
        }

        public String str(String key) {
            JsonElement e = get(key);
            return e == null ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public int num(String key, int def) {
            try {
                return get(key) == null ? def : get(key).getAsInt();
            } catch (RuntimeException e) {
                return def;
            }
        }

        public JsonObject obj(String key) {
            JsonElement e = get(key);
            if (e != null && e.isJsonPrimitive()) {
                try {
                    e = JsonParser.parseString(e.getAsString());
                } catch (RuntimeException ex) {
                    e = null;
                }
            }
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        public JsonArray arr(String key) {
            JsonElement e = get(key);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }
    }

    private static final Gson GSON = new Gson();
    private final HttpServer http;
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    /** Paths answered without a token: the key and login calls, and files read by image loaders. */
    private final Map<String, Boolean> open = new HashMap<>();

    private CrmServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        new Api(store).register(this);
        new RecordApi(store).register(this);
        new EntityJobsApi(store).register(this);
        new WorkflowApi(store).register(this);
        new DocsApi(store).register(this);
        new OfficeApi(store).register(this);
        new MailApi(store).register(this);
        new AttendanceApi(store).register(this);
        new ScheduleApi(store).register(this);
        new ReportScheduleApi(store).register(this);
        new RecordToolsApi(store).register(this);
        new RecordHomeApi(store).register(this);
    }

    public static CrmServer start(int port) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final CrmServer server = new CrmServer(http, Store.load());
        http.createContext("/", server::serve);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    /** Points this JVM's HTTP clients at the server (the hosts in the app stay as written). */
    public CrmServer installProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void route(String path, boolean isOpen, Handler handler) {
        routes.put(path.toLowerCase(), handler);
        open.put(path.toLowerCase(), isOpen);
    }

    public static void main(String[] args) throws Exception {
        CrmServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0).installProxy();
        System.out.println("CRM server stand-in on 127.0.0.1:" + server.port());
    }

    private void serve(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            String key = r.path.toLowerCase();
            Object data;
            int code = 0;
            String msg = "";
            int status = 200;
            Handler h = routes.get(key);
            try {
                if (h == null) {
                    status = 404;
                    throw new Fail(CODE_FAIL, "no such service: " + r.path);
                }
                synchronized (store) {
                    if (!open.get(key)) {
                        Integer userid = store.sessions.get(String.valueOf(r.header("Authorization")).replaceFirst("^Bearer ", ""));
                        if (userid == null) {
                            throw new Fail(CODE_SESSION, MSG_SESSION);
                        }
                        r.userid = userid;
                    }
                    data = h.handle(r);
                }
                if (data instanceof Said) {
                    msg = ((Said) data).msg;
                    data = ((Said) data).data;
                }
            } catch (Fail f) {
                code = f.code;
                msg = f.getMessage();
                data = JsonNull.INSTANCE;
            } catch (Exception e) {
                // a call the server could not carry out fails in the envelope too, so the app shows its message
                e.printStackTrace();
                code = CODE_FAIL;
                msg = "服务器处理失败：" + e;
                data = JsonNull.INSTANCE;
            }
            if (Boolean.getBoolean("crm.log")) {
                System.out.println("[crm-server] " + ex.getRequestMethod() + " " + r.path + " -> " + code + (msg.isEmpty() ? "" : " " + msg));
            }
            if (data instanceof Raw) {
                Raw raw = (Raw) data;
                for (Map.Entry<String, String> e : raw.headers.entrySet()) {
                    ex.getResponseHeaders().set(e.getKey(), e.getValue());
                }
                send(ex, raw.status, raw.body);
                return;
            }
            JsonObject env = new JsonObject();
            env.addProperty("error_code", code);
            env.addProperty("error_msg", msg);
            env.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
            if (code == 0) {
                synchronized (store) {
                    env.add("versions", store.versions());
                }
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            send(ex, status, env.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                JsonObject env = new JsonObject();
                env.addProperty("error_code", CODE_FAIL);
                env.addProperty("error_msg", "服务器处理失败：" + e);
                env.add("data", JsonNull.INSTANCE);
                send(ex, 500, env.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws Exception {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }
}
