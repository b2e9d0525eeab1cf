/*
 * Stand-in for the app's server, which can't be had here: an HTTP server on this machine
 * (127.0.0.1, a free port), started in-process by the start command and by the tests. It keeps its
 * data in memory, seeded from stubs/standin/seed.json (see Store), decodes the form fields c, b and
 * sign that ApiClient sends, checks sign with ApiClient.sign, and answers each API method that it
 * knows from that data (the handlers of the Endpoints classes). It also serves the web pages that
 * WebUrls names (GET /h5/<name>).
 */
package standin;

import com.dalritec.core.base.ApiClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.http.GET;
import retrofit2.http.POST;
import unnamed.AppConfig;

/**
 * The server: {@link #start()} once per JVM gives the base URL, "http://127.0.0.1:PORT", that the
 * app's server setting must point at. Every API call is a form POST to the path of a method of
 * cn.fenvatec.app.api.AppCBSApi (or cn.fenvatec.bdface.http.AppCBSApi), answered with HTTP 200 and
 * JSON {code, msg, ct, data}.
 */
public final class StandInServer {
    /** The interfaces whose @POST/@GET paths name the API methods. */
    private static final Class<?>[] APIS = {
            cn.fenvatec.app.api.AppCBSApi.class,
            cn.fenvatec.bdface.http.AppCBSApi.class,
    };

    /** API method name -> its handler. */
    private static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();

    static {
        AccountEndpoints.register(ENDPOINTS);
        NoteEndpoints.register(ENDPOINTS);
        ConsultEndpoints.register(ENDPOINTS);
        CaEndpoints.register(ENDPOINTS);
        VideoEndpoints.register(ENDPOINTS);
        UiEndpoints.register(ENDPOINTS);
        AnswerEndpoints.register(ENDPOINTS);
        UserCenterEndpoints.register(ENDPOINTS);
    }

    private static HttpServer server;
    private static ExecutorService executor;
    private static String baseUrl;
    private static Store store;
    /** path -> the API method names declared on it. */
    private static Map<String, List<String>> methodsByPath;
    /** The reply the next API call gets instead of its own (code, msg), or null. */
    private static Object[] queuedReply;
    /** Held by a test while it puts a screen on show: API calls wait until then (see hold). */
    private static final java.util.concurrent.locks.ReentrantReadWriteLock HOLD = new java.util.concurrent.locks.ReentrantReadWriteLock();

    private StandInServer() {
    }

    /** Starts the server unless it runs already; returns its base URL, without a trailing slash. */
    public static synchronized String start() {
        if (server != null) {
            return baseUrl;
        }
        if (store == null) {
            store = Store.seeded();
        }
        methodsByPath = readApiPaths();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: " + e, e);
        }
        server.createContext("/", StandInServer::serveApi);
        server.createContext("/h5/", StandInServer::servePage);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        CaEndpoints.serveCa(server, baseUrl);
        FileEndpoints.serveFiles(server);
        VideoEndpoints.serveOss(server);
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
            baseUrl = null;
        }
    }

    /** The base URL while the server runs, else null. */
    public static synchronized String baseUrl() {
        return baseUrl;
    }

    /**
     * API calls made from now on wait for their answer until release(), as on a device, where a
     * new screen is drawn before any answer to its first calls arrives.
     */
    public static void hold() {
        HOLD.writeLock().lock();
    }

    public static void release() {
        HOLD.writeLock().unlock();
    }

    /** Drops every change (accounts, sessions, SMS codes, a queued reply, the IM's messages): the seed's data again. */
    public static void reset() {
        Store fresh = Store.seeded();
        synchronized (StandInServer.class) {
            store = fresh;
            queuedReply = null;
        }
        io.rong.imlib.RongIMClient.reset();
    }

    /** The last SMS code issued to the phone and not used up yet, or null. */
    public static String lastSmsCode(String phone) {
        Store s = store();
        synchronized (s) {
            return s.lastSmsCode(phone);
        }
    }

    /** A copy of a top-level entry of the data ("notes", "outpatient"...), or null. */
    public static JsonElement data(String key) {
        Store s = store();
        synchronized (s) {
            JsonElement e = s.get(key);
            return e == null ? null : e.deepCopy();
        }
    }

    /** Sets a field of the profile of the account of the phone (as getUserStatus gives it). */
    public static void setProfile(String phone, String field, JsonElement value) {
        Store s = store();
        synchronized (s) {
            Store.profile(s.userByPhone(phone)).add(field, value);
        }
    }

    /** Sets the userstatus and authen_status of the account of the phone (as getUserStatus gives them). */
    public static void setUserStatus(String phone, int userStatus, int authenStatus) {
        Store s = store();
        synchronized (s) {
            JsonObject user = s.userByPhone(phone);
            if (user == null) {
                throw new IllegalArgumentException("no account with phone " + phone);
            }
            Store.profile(user).addProperty("userstatus", userStatus);
            Store.profile(user).addProperty("authen_status", authenStatus);
        }
    }

    /** A copy of the account of the phone (uid, profile, settings...), or null. */
    public static JsonObject account(String phone) {
        Store s = store();
        synchronized (s) {
            JsonObject user = s.userByPhone(phone);
            return user == null ? null : user.deepCopy();
        }
    }

    /** The next API call is answered {code, msg} instead: e.g. 400 forced offline, 401 banned, 402 rejected. */
    public static synchronized void queueReply(int code, String msg) {
        queuedReply = new Object[]{code, msg};
    }

    static synchronized Store store() {
        if (store == null) {
            store = Store.seeded();
        }
        return store;
    }

    private static synchronized Object[] takeQueuedReply() {
        Object[] reply = queuedReply;
        queuedReply = null;
        return reply;
    }

    private static Map<String, List<String>> readApiPaths() {
        Map<String, List<String>> paths = new HashMap<>();
        for (Class<?> api : APIS) {
            for (Method m : api.getMethods()) {
                POST post = m.getAnnotation(POST.class);
                GET get = m.getAnnotation(GET.class);
                String path = post != null ? post.value() : get != null ? get.value() : null;
                if (path != null) {
                    // The client's URL parser drops blanks around a path, as in "/v1/openjisuservice ".
                    path = path.trim();
                    paths.computeIfAbsent(path, k -> new ArrayList<>()).add(m.getName());
                }
            }
        }
        return paths;
    }

    // ---- the API

    private static void serveApi(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            List<String> methods = methodsByPath.get(path);
            if (methods == null) {
                send(exchange, 404, "text/plain", "no API at " + path);
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "POST " + path);
                return;
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            HOLD.readLock().lock();
            HOLD.readLock().unlock();
            String method = methods.get(0);
            for (String m : methods) {
                if (ENDPOINTS.containsKey(m)) {
                    method = m;
                    break;
                }
            }
            JsonObject reply = answer(method, path, form);
            System.out.println("standin: " + method + " " + form.get("b") + " -> "
                    + reply.get("code") + " " + Store.str(reply, "msg"));
            send(exchange, 200, "application/json; charset=utf-8", reply.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject answer(String method, String path, Map<String, String> form) {
        String c = form.getOrDefault("c", "");
        String b = form.getOrDefault("b", "");
        String sign = form.getOrDefault("sign", "");
        AppConfig config = AppConfig.getInstance();
        if (config == null) {
            return reply(Endpoint.BAD_SIGN, "模拟服务器：应用的密钥尚未设置", null);
        }
        if (!ApiClient.sign(c, b, config.getSecretKey()).equalsIgnoreCase(sign)) {
            return reply(Endpoint.BAD_SIGN, "签名校验失败", null);
        }
        Object[] queued = takeQueuedReply();
        if (queued != null) {
            return reply((Integer) queued[0], (String) queued[1], null);
        }
        Endpoint endpoint = ENDPOINTS.get(method);
        if (endpoint == null) {
            return reply(Endpoint.NOT_FOUND, "模拟服务器：暂不支持接口 " + method + "（" + path + "）", null);
        }
        JsonObject client = parseObject(c);
        JsonObject business = parseObject(b);
        if (client == null || business == null) {
            return reply(Endpoint.FAILED, "参数格式错误", null);
        }
        Store s = store();
        synchronized (s) {
            try {
                Endpoint.Call call = new Endpoint.Call(method, path, client, business, s);
                JsonElement data = endpoint.handle(call);
                return reply(200, call.msg, data);
            } catch (Endpoint.Fail f) {
                return reply(f.code, f.getMessage(), null);
            }
        }
    }

    static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.addProperty("ct", System.currentTimeMillis() / 1000);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    static JsonObject parseObject(String json) {
        if (json.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- the web pages

    private static void servePage(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/h5/".length());
            JsonElement page = store().object("pages").get(name);
            String title = name;
            String text = "";
            if (page != null && page.isJsonObject()) {
                title = Store.str(page.getAsJsonObject(), "title");
                text = Store.str(page.getAsJsonObject(), "text");
            }
            String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                    + "<title>" + escape(title) + "</title></head>\n<body><h1>" + escape(title) + "</h1>\n<p>"
                    + escape(text) + "</p></body></html>\n";
            send(exchange, 200, "text/html; charset=utf-8", html);
        } finally {
            exchange.close();
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- HTTP

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
