// Stand-in for the app's own server, which can't be had: a small HTTP server on 127.0.0.1 that
// serves the paths of app.common.ApiUrls and computes each answer from its data folder
// (stubs/server/data) and the request. Start: java server.StandInServer [port] (default 8090).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** Answers one request: a JsonElement is sent as JSON, a Reply as it is. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A raw answer: content type and bytes (pages and files). */
    public static final class Reply {
        final String type;
        final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** One request: its path, the rest after a prefix route, and every parameter merged. */
    public static final class Req {
        public String path, rest = "", token, base;
        public final JsonObject params = new JsonObject();
        public final Map<String, byte[]> files = new HashMap<>();

        public String str(String key) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public String str(String key, String def) {
            String s = str(key);
            return s == null || s.isEmpty() ? def : s;
        }

        public int num(String key, int def) {
            try {
                return Integer.parseInt(str(key, "" + def).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The user of the request's token, else of its userId parameter when that one has a session. */
        public JsonObject user() {
            JsonObject u = Store.userByToken(token != null && !token.isEmpty() && !"null".equals(token) ? token : str("token"));
            if (u == null && str("userId") != null && Store.sessions.containsValue(str("userId"))) u = Store.users.get(str("userId"));
            return u;
        }
    }

    static final Gson GSON = new Gson();
    private static final Map<String, Handler> routes = new HashMap<>();
    private static HttpServer http;
    private static ExecutorService pool;

    private StandInServer() {
    }

    /** The path part of an ApiUrls address, without the leading slash. */
    static String path(String url) {
        String p = URI.create(url).getRawPath();
        return p.startsWith("/") ? p.substring(1) : p;
    }

    static void route(String url, Handler h) {
        routes.put(path(url), h);
    }

    /**
     * Starts on 127.0.0.1 (port 0: a free one) and returns the port. When the app's setting
     * phonelawyer.server is not set yet, it is set to this server, before app.common.ApiUrls is
     * first read (so start the server before the app's classes run).
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        if (System.getProperty("phonelawyer.server") == null) System.setProperty("phonelawyer.server", baseUrl(http.getAddress().getPort()));
        try {
            Store.load();
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
        routes.clear();
        Accounts.register();
        Catalogue.register();
        Shop.register();
        Library.register();
        Site.register();
        http.createContext("/", StandInServer::serve);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        log("listening on http://127.0.0.1:" + http.getAddress().getPort() + "/ (data " + Store.dir + ")");
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    /** The address the app is pointed at through -Dphonelawyer.server. */
    public static String baseUrl(int port) {
        return "http://127.0.0.1:" + port + "/";
    }

    /** java server.StandInServer [port]: serves until the process ends (port 0: a free one). */
    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        log("app setting: -Dphonelawyer.server=" + baseUrl(port));
    }

    static void log(String s) {
        System.out.println("[server] " + s);
    }

    // ---- answers in the app's wrapper: {"state":100,"message":...,"data":...}

    static JsonObject ok(Object data) {
        return answer(100, "操作成功", data);
    }

    static JsonObject fail(int state, String message) {
        return answer(state, message, null);
    }

    static JsonObject answer(int state, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("message", message);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    static JsonObject needLogin() {
        return fail(403, "请先登录");
    }

    static Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new Reply("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- transport

    private static void serve(HttpExchange ex) throws IOException {
        Object out;
        Req req = new Req();
        try {
            read(ex, req);
            // one request at a time: the users' lists are plain JSON arrays
            synchronized (Store.class) {
                Handler h = find(req);
                out = h == null ? null : h.handle(req);
                if (out == null) out = Site.fallback(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = fail(500, "服务器错误");
        }
        byte[] body;
        String type;
        if (out instanceof Reply) {
            body = ((Reply) out).body;
            type = ((Reply) out).type;
        } else {
            // data files write "{base}" for this server's own address (files, pictures, pages)
            body = out.toString().replace("{base}", req.base).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        log(ex.getRequestMethod() + " /" + req.path + " " + req.params + " -> "
                + (out instanceof Reply ? type + " " + body.length + " bytes" : truncate(out.toString())));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(out instanceof Reply && body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String truncate(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    private static Handler find(Req req) {
        Handler h = routes.get(req.path);
        if (h != null) return h;
        // prefix routes: addresses that callers complete with an id ("activity/info/" + 1)
        String best = null;
        for (String p : routes.keySet()) {
            if (p.endsWith("/") && req.path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
        }
        if (best == null) return null;
        req.rest = req.path.substring(best.length());
        return routes.get(best);
    }

    private static void read(HttpExchange ex, Req req) throws IOException {
        URI uri = ex.getRequestURI();
        String p = uri.getRawPath();
        req.path = URLDecoder.decode(p.startsWith("/") ? p.substring(1) : p, "UTF-8");
        form(uri.getRawQuery(), req.params);
        req.token = ex.getRequestHeaders().getFirst("Authorization");
        req.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.length == 0) return;
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else if (text.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                req.params.add(e.getKey(), e.getValue());
            }
        } else {
            form(text, req.params);
        }
    }

    private static void form(String query, JsonObject into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            into.addProperty(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** Text parts become parameters, file parts go to req.files. */
    private static void multipart(byte[] body, String boundary, Req req) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = attr(headers, "name");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (attr(headers, "filename") != null) req.files.put(name, bytes);
            else req.params.addProperty(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return headers.substring(s, headers.indexOf('"', s));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- a test's own calls

    /** The last SMS code sent to a phone (also written to the log). */
    public static String smsCode(String phone) {
        return Store.codes.get(phone);
    }

    /**
     * Marks an order paid, or a payment order (a VIP product or a recharge) by its trade number.
     * Only a test calls this: no endpoint the app reaches pays an order.
     */
    public static boolean markPaid(String orderId) {
        return Shop.markPaid(orderId);
    }

    /** Launches one of the data's campaigns (site.json "campaigns") on the main screen. Only a test calls this. */
    public static void launchCampaign(String key) {
        synchronized (Store.class) {
            Site.launch(key);
        }
    }

    /** Publishes one of the data's releases (site.json "releases") as the latest version. Only a test calls this. */
    public static void release(String versionName) {
        synchronized (Store.class) {
            Site.release(versionName);
        }
    }
}
