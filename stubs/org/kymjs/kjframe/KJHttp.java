// Replacement for the KJFrame library's KJHttp (not served by any registry): HTTP over HttpURLConnection on background threads, callbacks on the main thread.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.http.Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KJHttp {
    private static final int GET = 0, POST = 1, PUT = 2, DELETE = 3;
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};
    private static final int BODY_FORM = 0, BODY_JSON = 1, BODY_MULTIPART = 2;
    /** How long a cached answer is used, in milliseconds. */
    private static final long CACHE_TIME = 5 * 60 * 1000L;
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "KJHttp");
        t.setDaemon(true);
        return t;
    });
    private static final Map<String, String[]> MEMORY_CACHE = new ConcurrentHashMap<>();
    private static Handler mainHandler;

    private final List<Request<byte[]>> requests = new ArrayList<>();
    private HttpConfig config = new HttpConfig();

    public KJHttp() {
    }

    /** Sets the config; its timeout and cache folder are the static HttpConfig.TIMEOUT and HttpConfig.CACHEPATH. */
    public void A(HttpConfig config) {
        this.config = config;
    }

    public void setConfig(HttpConfig config) {
        A(config);
    }

    /** Cancels every request of this client that has not yet delivered its answer. */
    public void c() {
        synchronized (requests) {
            for (Request<byte[]> r : requests) r.cancel();
        }
    }

    /** Releases the client: its pending requests are canceled and forgotten. */
    public void f() {
        synchronized (requests) {
            for (Request<byte[]> r : requests) r.cancel();
            requests.clear();
        }
    }

    /** Downloads url into the file at path, reporting progress through onLoading; onSuccess gets the path. */
    public Request<byte[]> h(final String path, final String url, final HttpCallBack callback) {
        final Request<byte[]> request = track(new Request<byte[]>("GET", url));
        post(request, () -> {
            if (callback != null) callback.onPreStart();
        });
        POOL.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = open(url, "GET", null);
                int code = conn.getResponseCode();
                if (code / 100 != 2) {
                    fail(request, callback, code, readText(conn.getErrorStream(), conn.getResponseMessage()));
                    return;
                }
                final long total = conn.getContentLengthLong();
                File file = new File(path);
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                long done = 0, reported = 0;
                // This stub always writes the file anew from its first byte and sends no Range
                // header, whereas KJFrame's download resumes a partly downloaded file.
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (request.isCanceled()) return;
                        out.write(buf, 0, n);
                        done += n;
                        if (done - reported >= 64 * 1024) {
                            reported = done;
                            final long current = done;
                            post(request, () -> {
                                if (callback != null) callback.onLoading(total, current);
                            });
                        }
                    }
                }
                final long size = done;
                post(request, () -> {
                    if (callback == null) return;
                    callback.onLoading(total < 0 ? size : total, size);
                    callback.onSuccess(path);
                    callback.onFinish();
                });
            } catch (IOException e) {
                fail(request, callback, -1, e.toString());
            } finally {
                if (conn != null) conn.disconnect();
                untrack(request);
            }
        });
        return request;
    }

    /** GET without parameters. */
    public Request<byte[]> j(String url, HttpCallBack callback) {
        return l(url, null, false, callback);
    }

    /** GET with the parameters as the query; a fresh cached answer is used when useCache is set. */
    public Request<byte[]> l(String url, HttpParams params, boolean useCache, HttpCallBack callback) {
        return send(GET, BODY_FORM, url, params, useCache, callback);
    }

    /** POST with the JSON parameters as the body. */
    public Request<byte[]> t(String url, HttpParams params, boolean useCache, HttpCallBack callback) {
        return send(POST, BODY_JSON, url, params, useCache, callback);
    }

    /** POST without the cache. */
    public Request<byte[]> u(String url, HttpParams params, HttpCallBack callback) {
        return v(url, params, false, callback);
    }

    /** POST: a JSON body when JSON parameters are set, multipart when files are, else a form. */
    public Request<byte[]> v(String url, HttpParams params, boolean useCache, HttpCallBack callback) {
        return send(POST, BODY_FORM, url, params, useCache, callback);
    }

    /** POST as multipart/form-data: the fields and the file parts. */
    public Request<byte[]> postForm(String url, HttpParams params, boolean useCache, HttpCallBack callback) {
        return send(POST, BODY_MULTIPART, url, params, useCache, callback);
    }

    private Request<byte[]> send(final int method, int bodyType, final String url, final HttpParams params,
                                 final boolean useCache, final HttpCallBack callback) {
        final String name = METHODS[method];
        final HttpParams p = params == null ? new HttpParams() : params;
        final int type = bodyType == BODY_MULTIPART || !p.getFileParams().isEmpty() ? BODY_MULTIPART
                : bodyType == BODY_JSON || p.getJsonParams() != null ? BODY_JSON : BODY_FORM;
        final boolean hasBody = method == POST || method == PUT;
        // The query carries the fields unless they go in a form or multipart body.
        final String fullUrl = !hasBody || type == BODY_JSON ? withQuery(url, p.getUrlParams()) : url;
        final Request<byte[]> request = track(new Request<byte[]>(name, fullUrl));
        post(request, () -> {
            if (callback != null) callback.onPreStart();
        });
        POOL.execute(() -> {
            HttpURLConnection conn = null;
            try {
                String key = name + " " + fullUrl + "\n" + (hasBody ? p.getJsonParams() + "\n" + p.getUrlParams() : "");
                String cached = useCache ? readCache(key) : null;
                if (cached != null) {
                    succeed(request, callback, cached);
                    return;
                }
                conn = open(fullUrl, name, p);
                if (hasBody) writeBody(conn, type, p);
                int code = conn.getResponseCode();
                if (code / 100 != 2) {
                    fail(request, callback, code, readText(conn.getErrorStream(), conn.getResponseMessage()));
                    return;
                }
                String text = readText(conn.getInputStream(), "");
                if (useCache || readCache(key) != null) writeCache(key, text);
                succeed(request, callback, text);
            } catch (IOException e) {
                fail(request, callback, -1, e.toString());
            } finally {
                if (conn != null) conn.disconnect();
                untrack(request);
            }
        });
        return request;
    }

    private static HttpURLConnection open(String url, String method, HttpParams params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(HttpConfig.TIMEOUT);
        conn.setReadTimeout(HttpConfig.TIMEOUT);
        conn.setUseCaches(false);
        if (params != null) {
            for (Map.Entry<String, String> h : params.getHeaders().entrySet()) {
                if (h.getKey() != null && h.getValue() != null) conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        return conn;
    }

    private static void writeBody(HttpURLConnection conn, int type, HttpParams p) throws IOException {
        byte[] body;
        if (type == BODY_JSON) {
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            body = (p.getJsonParams() == null ? "" : p.getJsonParams()).getBytes(StandardCharsets.UTF_8);
        } else if (type == BODY_FORM) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            body = encode(p.getUrlParams()).getBytes(StandardCharsets.UTF_8);
        } else {
            String boundary = "----KJHttp" + System.nanoTime();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<String, String> e : p.getUrlParams().entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, Object> e : p.getFileParams().entrySet()) {
                Object v = e.getValue();
                String fileName = v instanceof File ? ((File) v).getName() : e.getKey();
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                if (v instanceof File) {
                    try (InputStream in = new FileInputStream((File) v)) {
                        copy(in, out);
                    }
                } else {
                    out.write((byte[]) v);
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            body = out.toByteArray();
        }
        if (p.getContentType() != null) conn.setRequestProperty("Content-Type", p.getContentType());
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(body.length);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body);
        }
    }

    private static String withQuery(String url, Map<String, String> fields) {
        if (fields.isEmpty()) return url;
        return url + (url.contains("?") ? "&" : "?") + encode(fields);
    }

    private static String encode(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String readText(InputStream in, String fallback) throws IOException {
        if (in == null) return fallback;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
    }

    private static String readCache(String key) {
        if (HttpConfig.CACHEPATH == null) {
            String[] entry = MEMORY_CACHE.get(key);
            if (entry == null || System.currentTimeMillis() - Long.parseLong(entry[0]) > CACHE_TIME) return null;
            return entry[1];
        }
        File file = new File(HttpConfig.CACHEPATH, hash(key));
        if (!file.isFile() || System.currentTimeMillis() - file.lastModified() > CACHE_TIME) return null;
        try (InputStream in = new FileInputStream(file)) {
            return readText(in, null);
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeCache(String key, String text) {
        if (HttpConfig.CACHEPATH == null) {
            MEMORY_CACHE.put(key, new String[]{String.valueOf(System.currentTimeMillis()), text});
            return;
        }
        File dir = new File(HttpConfig.CACHEPATH);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, hash(key)))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the answer is still delivered; only the cache copy is missing
        }
    }

    private static String hash(String key) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Request<byte[]> track(Request<byte[]> request) {
        synchronized (requests) {
            requests.add(request);
        }
        return request;
    }

    private void untrack(Request<byte[]> request) {
        synchronized (requests) {
            requests.remove(request);
        }
    }

    private static void succeed(Request<byte[]> request, final HttpCallBack callback, final String text) {
        post(request, () -> {
            if (callback == null) return;
            callback.onSuccess(text);
            callback.onFinish();
        });
    }

    private static void fail(Request<byte[]> request, final HttpCallBack callback, final int code, final String msg) {
        post(request, () -> {
            if (callback == null) return;
            callback.onFailure(code, msg);
            callback.onFinish();
        });
    }

    /** Runs on the main thread unless the request was canceled by then. */
    private static void post(final Request<byte[]> request, final Runnable r) {
        synchronized (KJHttp.class) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(() -> {
            if (!request.isCanceled()) r.run();
        });
    }

    /** Builds one request step by step; g(KJHttp) sends it. */
    public static class Builder {
        private HttpCallBack callback;
        private int contentType = BODY_FORM;
        private int method = GET;
        private HttpParams params;
        private boolean useCache;
        private String url;

        public Builder a(HttpCallBack callback) {
            this.callback = callback;
            return this;
        }

        /** Content type: 0 form, 1 JSON. */
        public Builder c(int contentType) {
            this.contentType = contentType;
            return this;
        }

        /** Method: 0 GET, 1 POST, 2 PUT, 3 DELETE. */
        public Builder d(int method) {
            this.method = method;
            return this;
        }

        public Builder e(HttpParams params) {
            this.params = params;
            return this;
        }

        public Builder h(String url) {
            this.url = url;
            return this;
        }

        public Builder i(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        public Request<byte[]> g(KJHttp http) {
            int type = contentType == BODY_JSON ? BODY_JSON : BODY_FORM;
            return http.send(method >= 0 && method < METHODS.length ? method : GET, type, url, params, useCache, callback);
        }
    }
}
