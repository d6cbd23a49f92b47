/*
 * Stands in for the app's backend server: the API gateway (api.shop.example/croute.html), the
 * config, status and time endpoints, and the app download host. Plain Java 17 (JDK HttpServer and
 * HttpsServer) with Gson; tests and the start command run it in-process. The hosts in stubs/hosts
 * point at 127.0.0.1; HTTPS uses stubs/tls/server.p12.
 */
package com.valsaro.weshop.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend stand-in. {@link #start()} binds 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS);
 * requests are routed by Host header and path, whatever the scheme. The state below is public so
 * that tests can read and change it while the server runs.
 */
public class Backend {

    /** The key the app shares with its server (Consts.CLIENT_KEY). */
    public static final String CLIENT_KEY = "weshop-seller-client-key";
    /** System property naming the server key store; default stubs/tls/server.p12 (cwd-relative). */
    public static final String KEYSTORE_PROPERTY = "weshop.stub.keystore";
    public static final String DEFAULT_KEYSTORE = "stubs/tls/server.p12";
    public static final String KEYSTORE_PASSWORD = "changeit";
    public static final String GATEWAY_HOST = "api.shop.example";
    public static final String GATEWAY_PATH = "/croute.html";
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A plain (non-gateway) endpoint. params: decoded query plus form-encoded body parameters. */
    public interface Route {
        void handle(Backend backend, HttpExchange exchange, Map<String, String> params)
                throws IOException;
    }

    // ---- state -------------------------------------------------------------------------------

    /** Service status served by the two status endpoints; 0 means the service is down. */
    public volatile int status = 1;
    /** Seconds added to this machine's clock to give the server's clock (time.example/ts.json). */
    public volatile long clockOffsetSeconds = 0;
    /** The config served encrypted at .../ctc/resource/config/android.html. */
    public volatile JsonObject config = defaultConfig();
    /** The bytes served for any path on dl.app.example (an apk stand-in: a small zip). */
    public volatile byte[] apk = makeApk();
    /** Gateway API methods by name. */
    public final Map<String, ApiMethod> methods = new ConcurrentHashMap<>();
    /** Seller accounts by phone. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();

    private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private final List<RouteEntry> routes = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextUid = new AtomicInteger(10001);

    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    // ---- life cycle --------------------------------------------------------------------------

    /** Starts on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS). */
    public static Backend start() throws IOException {
        return start(80, 443);
    }

    /**
     * Starts on the given ports of 127.0.0.1; 0 picks a free port (see httpPort()/httpsPort()),
     * a negative port leaves that server out.
     */
    public static Backend start(int httpPort, int httpsPort) throws IOException {
        Backend b = new Backend();
        b.listen(httpPort, httpsPort);
        return b;
    }

    private Backend() {
        installRoutes();
        CoreApi.register(this);
        WebApi.register(this);
        AccountApi.register(this);
        ImApi.register(this);
        OrderApi.register(this);
        ProductApi.register(this);
        ShopApi.register(this);
    }

    private void listen(int httpPort, int httpsPort) throws IOException {
        AtomicInteger n = new AtomicInteger();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try {
            if (httpPort >= 0) {
                http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
                http.createContext("/", this::dispatch);
                http.setExecutor(executor);
                http.start();
            }
            if (httpsPort >= 0) {
                https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(serverSslContext()));
                https.createContext("/", this::dispatch);
                https.setExecutor(executor);
                https.start();
            }
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
    }

    /** Closes both servers at once and ends the handler threads. */
    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        XmppServer xmpp = XmppServer.of(this);
        if (xmpp != null) {
            xmpp.stop();
        }
    }

    /** The bound HTTP port, or -1 when there is no HTTP server. */
    public int httpPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    /** The bound HTTPS port, or -1 when there is no HTTPS server. */
    public int httpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    /** Runs the stand-in by hand: java ... Backend [httpPort httpsPort] (default 80 443). */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        Backend b = start(httpPort, httpsPort);
        System.out.println("backend stand-in on http:" + b.httpPort() + " https:" + b.httpsPort());
        Thread.currentThread().join();
    }

    // ---- extension points --------------------------------------------------------------------

    /** Adds or replaces a gateway method. */
    public void register(String method, ApiMethod handler) {
        methods.put(method, handler);
    }

    /**
     * Adds a plain endpoint. host null matches any host; a path ending in "/" matches every path
     * under it, otherwise the path must match exactly. The longest matching path wins, and a
     * route for the host wins over a route for any host.
     */
    public void route(String host, String path, Route handler) {
        routes.add(0, new RouteEntry(host == null ? null : host.toLowerCase(Locale.ROOT), path,
                handler));
    }

    /** The parameters of the last call of a gateway method (unmodifiable), or null. */
    public Map<String, String> lastParams(String method) {
        return lastParams.get(method);
    }

    // ---- accounts and time -------------------------------------------------------------------

    /** Adds (or replaces) an account with a fresh uid and no session. */
    public Account addAccount(String phone, String password) {
        Account a = new Account(phone, password, nextUid.getAndIncrement());
        accounts.put(phone, a);
        return a;
    }

    public Account account(String phone) {
        return phone == null ? null : accounts.get(phone);
    }

    /** Issues a new session (a random UUID) for the account and returns it. */
    public String openSession(Account account) {
        account.session = UUID.randomUUID().toString();
        return account.session;
    }

    /** The account whose current session this is, or null. */
    public Account userForSession(String session) {
        if (session == null || session.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (session.equals(a.session)) {
                return a;
            }
        }
        return null;
    }

    /** The account of params' "session", or ApiException code "2" (the app then logs out). */
    public Account requireUser(Map<String, String> params) throws ApiException {
        Account a = userForSession(params.get("session"));
        if (a == null) {
            throw new ApiException("2", "请先登录");
        }
        return a;
    }

    /** The server's clock in seconds. */
    public long serverSeconds() {
        return System.currentTimeMillis() / 1000 + clockOffsetSeconds;
    }

    // ---- the gateway -------------------------------------------------------------------------

    /**
     * Calls a gateway method as the HTTP gateway does (without the sign check) and returns the
     * reply JSON text.
     */
    public String call(String method, Map<String, String> params) {
        if (method != null) {
            lastParams.put(method, Collections.unmodifiableMap(new LinkedHashMap<>(params)));
        }
        ApiMethod handler = method == null ? null : methods.get(method);
        if (handler == null) {
            return error("404", "unknown method");
        }
        try {
            return handler.handle(this, params);
        } catch (ApiException e) {
            return e.toJson();
        }
    }

    private void gateway(HttpExchange ex, Map<String, String> params) throws IOException {
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String reply;
        if (query.containsKey("sign") && !query.get("sign").equals(sign(query))) {
            reply = error("1000", "签名错误");
        } else {
            reply = call(params.get("method"), params);
        }
        sendJson(ex, 200, reply);
    }

    /**
     * The sign the app sends for these parameters: upper-case MD5 hex of every key+value except
     * "sign", keys in String order, followed by CLIENT_KEY.
     */
    public static String sign(Map<String, String> params) {
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            if (!k.equals("sign")) {
                sb.append(k).append(params.get(k));
            }
        }
        return md5Hex(sb + CLIENT_KEY).toUpperCase(Locale.ROOT);
    }

    /** {"err_code":code,"err_msg":message} */
    public static String error(String code, String message) {
        return new ApiException(code, message).toJson();
    }

    /** Gson (no HTML escaping) of any object. */
    public static String json(Object o) {
        return GSON.toJson(o);
    }

    // ---- the app's cipher (SecurityUtils) ----------------------------------------------------

    /** AES/ECB/PKCS5Padding under MD5(CLIENT_KEY), as Base64 (standard, no line breaks). */
    public static String encrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, cipherKey());
            return Base64.getEncoder()
                    .encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reverse of encrypt; an empty or null text gives "". */
    public static String decrypt(String encrypted) {
        if (encrypted == null || encrypted.isEmpty()) {
            return "";
        }
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, cipherKey());
            return new String(c.doFinal(Base64.getMimeDecoder().decode(encrypted)),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 of the UTF-8 text in lower-case hex. */
    public static String md5Hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static SecretKeySpec cipherKey() {
        return new SecretKeySpec(md5(CLIENT_KEY.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- defaults ----------------------------------------------------------------------------

    /**
     * The config served by default: no forced update, an app_error range (0.0.0) that leaves the
     * app's 1.0.0 out, HTTP-DNS off and pointed at this machine.
     */
    public static JsonObject defaultConfig() {
        JsonObject c = new JsonObject();
        c.addProperty("time", System.currentTimeMillis() / 1000);
        c.addProperty("forced_update_code", 0);
        JsonObject appError = new JsonObject();
        appError.addProperty("lastest_version", "0.0.0");
        appError.addProperty("min_version", "0.0.0");
        appError.addProperty("title", "版本更新");
        appError.addProperty("message", "当前版本已停止服务，请下载最新版本");
        appError.addProperty("download_url", "http://dl.app.example/app_latest.apk");
        c.add("app_error", appError);
        JsonArray cats = new JsonArray();
        String[][] tabs = {{"all", "全部"}, {"muying", "母婴"}, {"fushi", "服饰"}, {"meizhuang", "美妆"}};
        for (String[] t : tabs) {
            JsonObject cat = new JsonObject();
            cat.addProperty("cat", t[0]);
            cat.addProperty("desc", t[1]);
            cats.add(cat);
        }
        c.add("fenxiao_categorys", cats);
        c.addProperty("log_url", "http://api.shop.example/log.html");
        c.addProperty("http_dns_type", 0);
        c.addProperty("http_dns_ip", "127.0.0.1");
        return c;
    }

    /** A small zip (an apk is one) of about 4 KB, the same bytes every time. */
    static byte[] makeApk() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(entry("AndroidManifest.xml"));
                zip.write("<manifest package=\"com.valsaro.weshop\"/>\n"
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                byte[] dex = new byte[4096];
                new Random(42).nextBytes(dex);
                zip.putNextEntry(entry("classes.dex"));
                zip.write(dex);
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ZipEntry entry(String name) {
        ZipEntry e = new ZipEntry(name);
        e.setTime(315532800000L); // 1980-01-01, so the bytes do not depend on the day
        return e;
    }

    private void installRoutes() {
        route(GATEWAY_HOST, GATEWAY_PATH, (b, ex, p) -> gateway(ex, p));
        Route status = (b, ex, p) -> sendJson(ex, 200, "{\"status\":" + b.status + "}");
        route("s0.cdn.example", "/service_status.json", status);
        route("s0.static.example", "/server_status.json", status);
        route("time.example", "/ts.json",
                (b, ex, p) -> sendJson(ex, 200, "{\"ts\":" + b.serverSeconds() + "}"));
        Route config = (b, ex, p) -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("config", encrypt(b.config.toString()));
            sendJson(ex, 200, reply.toString());
        };
        route("sapi.mall.example", "/ctc/resource/config/android.html", config);
        route("api.mall.example", "/ctc/resource/config/android.html", config);
        route("dl.app.example", "/", (b, ex, p) ->
                send(ex, 200, "application/vnd.android.package-archive", b.apk));
        // The config's log_url: the app posts tracking text here.
        route(GATEWAY_HOST, "/log.html", (b, ex, p) -> sendJson(ex, 200, "{\"success\":true}"));
        // HTTP-DNS (config http_dns_ip): every name resolves to this machine.
        Route dns = (b, ex, p) -> send(ex, 200, "text/plain; charset=UTF-8",
                "127.0.0.1".getBytes(StandardCharsets.UTF_8));
        route("127.0.0.1", "/d", dns);
        route("localhost", "/d", dns);
    }

    // ---- HTTP plumbing -----------------------------------------------------------------------

    private void dispatch(HttpExchange ex) {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "localhost" : host.toLowerCase(Locale.ROOT);
            int colon = host.lastIndexOf(':');
            if (colon > 0 && !host.endsWith("]")) {
                host = host.substring(0, colon);
            }
            String path = ex.getRequestURI().getPath();
            Route route = find(host, path == null || path.isEmpty() ? "/" : path);
            if (route == null) {
                drain(ex);
                sendJson(ex, 404, error("404", "not found: " + host + path));
                return;
            }
            route.handle(this, ex, params(ex));
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                sendJson(ex, 500, error("500", String.valueOf(t)));
            } catch (Throwable ignored) {
                // the reply had already begun
            }
        } finally {
            ex.close();
        }
    }

    private Route find(String host, String path) {
        RouteEntry best = null;
        for (RouteEntry r : routes) {
            boolean hostOk = r.host == null || r.host.equals(host);
            boolean pathOk = r.path.equals(path) || (r.path.endsWith("/") && path.startsWith(r.path));
            if (hostOk && pathOk && (best == null || r.betterThan(best))) {
                best = r;
            }
        }
        return best == null ? null : best.route;
    }

    /**
     * Query parameters, then form-encoded body parameters (POST/PUT with that content type), all
     * decoded into one map. Any other body is left unread for the route.
     */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT)
                .startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parseQuery(new String(readBody(ex), StandardCharsets.UTF_8)));
        }
        return params;
    }

    /** Decodes a raw application/x-www-form-urlencoded text; null gives an empty map. */
    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(urlDecode(k), urlDecode(v));
        }
        return out;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    public static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static void drain(HttpExchange ex) throws IOException {
        readBody(ex);
    }

    public static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the whole reply with its Content-Length. */
    public static void send(HttpExchange ex, int code, String contentType, byte[] body)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static SSLContext serverSslContext() throws IOException {
        String path = System.getProperty(KEYSTORE_PROPERTY, DEFAULT_KEYSTORE);
        char[] password = KEYSTORE_PASSWORD.toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (IOException e) {
            throw new IOException("backend stand-in key store " + path + ": " + e.getMessage(), e);
        } catch (Exception e) {
            throw new IOException("backend stand-in TLS set-up failed: " + e, e);
        }
    }

    private static final class RouteEntry {
        final String host;
        final String path;
        final Route route;

        RouteEntry(String host, String path, Route route) {
            this.host = host;
            this.path = path;
            this.route = route;
        }

        /** Longer path first, then a named host over any host. */
        boolean betterThan(RouteEntry other) {
            if (path.length() != other.path.length()) {
                return path.length() > other.path.length();
            }
            return host != null && other.host == null;
        }
    }
}
