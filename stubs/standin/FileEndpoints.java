/*
 * Stand-in for the app's server, which can't be had here (see StandInServer): its file store. It
 * takes the multipart uploads of FileApi (c, b, sign and a file part), keeps the files in memory
 * (Store.files) and serves them back by URL (GET /files/<key>), which the app's downloads fetch.
 * It also answers for the router on the local network (FileApi's /yl/upload), which ApiClient
 * looks for at the app's server address when the router check is on.
 */
package standin;

import static standin.StandInServer.parseObject;
import static standin.StandInServer.reply;

import com.dalritec.core.base.ApiClient;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppConfig;

/**
 * Uploads: POST /v1/uploadfile, /v1/ugc/upload_bust and /ynkp/uploadfile, for the logged-in user;
 * b names the folder (path) and the file's name (name). The file is kept under
 * "folder/name" (or "u&lt;uid&gt;/name" without a folder) and the reply's data.file_url is its URL.
 * Router: GET /yl/upload answers 200; POST /yl/upload (parts path, name, file) keeps the file under
 * "router/folder/name" and answers its path.
 */
public final class FileEndpoints {
    public static final String FILES = "/files/";
    public static final String MSG_NO_FILE = "没有收到文件";

    private static final String[] UPLOAD_PATHS = {"/v1/uploadfile", "/v1/ugc/upload_bust", "/ynkp/uploadfile"};

    private FileEndpoints() {
    }

    static void serveFiles(HttpServer server) {
        for (String path : UPLOAD_PATHS) {
            server.createContext(path, FileEndpoints::serveUpload);
        }
        server.createContext("/yl/upload", FileEndpoints::serveRouter);
        server.createContext(FILES, FileEndpoints::serveFile);
    }

    // ---- for the tests

    /** The bytes of the uploaded file with that key (or URL), or null. */
    public static byte[] file(String keyOrUrl) {
        String key = keyOrUrl;
        int at = key.indexOf(FILES);
        if (at >= 0) {
            key = key.substring(at + FILES.length());
        }
        Store s = StandInServer.store();
        synchronized (s) {
            return s.files.get(key);
        }
    }

    /** Keeps the bytes under the key, as an upload would; gives the file's URL. */
    public static String putFile(String key, byte[] bytes) {
        Store s = StandInServer.store();
        synchronized (s) {
            s.files.put(key, bytes.clone());
        }
        return StandInServer.baseUrl() + FILES + key;
    }

    // ---- uploads

    private static void serveUpload(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                sendText(exchange, 405, "POST " + exchange.getRequestURI().getPath());
                return;
            }
            Map<String, Part> parts = parseMultipart(exchange);
            String c = text(parts.get("c"));
            String b = text(parts.get("b"));
            JsonObject reply = upload(c, b, text(parts.get("sign")), parts.get("file"));
            System.out.println("standin: upload " + b + " -> " + reply.get("code") + " " + Store.str(reply, "msg"));
            sendJson(exchange, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendText(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject upload(String c, String b, String sign, Part file) {
        AppConfig config = AppConfig.getInstance();
        if (config == null || !ApiClient.sign(c, b, config.getSecretKey()).equalsIgnoreCase(sign)) {
            return reply(Endpoint.BAD_SIGN, "签名校验失败", null);
        }
        JsonObject client = parseObject(c);
        JsonObject business = parseObject(b);
        if (client == null || business == null) {
            return reply(Endpoint.FAILED, "参数格式错误", null);
        }
        Store s = StandInServer.store();
        synchronized (s) {
            Endpoint.Call call = new Endpoint.Call("uploadFile", "/v1/uploadfile", client, business, s);
            JsonObject user;
            try {
                user = call.requireUser();
            } catch (Endpoint.Fail f) {
                return reply(f.code, f.getMessage(), null);
            }
            if (file == null || file.filename == null) {
                return reply(Endpoint.FAILED, MSG_NO_FILE, null);
            }
            String name = safeName(call.param("name").isEmpty() ? file.filename : call.param("name"));
            String folder = safePath(call.param("path"));
            String key = (folder.isEmpty() ? "u" + Store.str(user, "uid") : folder) + "/" + name;
            s.files.put(key, file.body);
            JsonObject data = new JsonObject();
            data.addProperty("file_url", StandInServer.baseUrl() + FILES + key);
            return reply(200, "上传成功", data);
        }
    }

    // ---- the router on the local network

    private static void serveRouter(HttpExchange exchange) throws IOException {
        try {
            JsonObject reply;
            if ("GET".equals(exchange.getRequestMethod())) {
                reply = reply(200, AccountEndpoints.MSG_OK, null);
            } else {
                Map<String, Part> parts = parseMultipart(exchange);
                Part file = parts.get("file");
                if (file == null || file.filename == null) {
                    reply = reply(Endpoint.FAILED, MSG_NO_FILE, null);
                } else {
                    String name = safeName(text(parts.get("name")).isEmpty() ? file.filename : text(parts.get("name")));
                    String folder = safePath(text(parts.get("path")));
                    String key = "router/" + (folder.isEmpty() ? "" : folder + "/") + name;
                    Store s = StandInServer.store();
                    synchronized (s) {
                        s.files.put(key, file.body);
                    }
                    reply = reply(200, AccountEndpoints.MSG_OK, null);
                    reply.addProperty("path", FILES + key);
                }
                System.out.println("standin: router upload -> " + reply.get("code") + " " + Store.str(reply, "path"));
            }
            sendJson(exchange, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendText(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    // ---- downloads

    private static void serveFile(HttpExchange exchange) throws IOException {
        try {
            String key = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(FILES.length()), StandardCharsets.UTF_8);
            byte[] bytes;
            Store s = StandInServer.store();
            synchronized (s) {
                bytes = s.files.get(key);
            }
            if (bytes == null) {
                sendText(exchange, 404, "no file " + key);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(key));
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (k.endsWith(".png")) {
            return "image/png";
        } else if (k.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (k.endsWith(".mp4")) {
            return "video/mp4";
        } else if (k.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        } else if (k.endsWith(".log") || k.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }

    // ---- names

    /** A folder as a relative path: no scheme or host, no "." or ".." parts, no empty parts. */
    static String safePath(String path) {
        String p = path == null ? "" : path.replace('\\', '/');
        int scheme = p.indexOf("://");
        if (scheme >= 0) {
            int slash = p.indexOf('/', scheme + 3);
            p = slash < 0 ? "" : p.substring(slash);
        }
        StringBuilder sb = new StringBuilder();
        for (String part : p.split("/")) {
            if (part.isEmpty() || ".".equals(part) || "..".equals(part)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    static String safeName(String name) {
        String n = name == null ? "" : name.replace('\\', '/');
        n = n.substring(n.lastIndexOf('/') + 1);
        return n.isEmpty() || ".".equals(n) || "..".equals(n) ? "file" : n;
    }

    // ---- multipart/form-data

    /** One part of a multipart body. */
    static final class Part {
        final String name;
        final String filename;
        final byte[] body;

        Part(String name, String filename, byte[] body) {
            this.name = name;
            this.filename = filename;
            this.body = body;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    static Map<String, Part> parseMultipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher m = BOUNDARY.matcher(type == null ? "" : type);
        Map<String, Part> parts = new HashMap<>();
        if (!m.find()) {
            return parts;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> starts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            starts.add(at);
            at = indexOf(body, delimiter, at + delimiter.length);
        }
        for (int i = 0; i + 1 < starts.size(); i++) {
            int from = starts.get(i) + delimiter.length;
            int to = starts.get(i + 1);
            // each part: CRLF, headers, CRLF CRLF, body, CRLF
            if (from + 2 > to) {
                continue;
            }
            from += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (headersEnd < 0 || headersEnd > to) {
                continue;
            }
            String headers = new String(body, from, headersEnd - from, StandardCharsets.UTF_8);
            int bodyStart = headersEnd + 4;
            int bodyEnd = Math.max(bodyStart, to - 2);
            byte[] content = new byte[bodyEnd - bodyStart];
            System.arraycopy(body, bodyStart, content, 0, content.length);
            Matcher name = NAME.matcher(headers);
            Matcher filename = FILENAME.matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new Part(name.group(1), filename.find() ? filename.group(1) : null, content));
            }
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(Part part) {
        return part == null ? "" : new String(part.body, StandardCharsets.UTF_8);
    }

    // ---- HTTP and JSON

    private static void sendJson(HttpExchange exchange, JsonObject reply) throws IOException {
        StandInServer.send(exchange, 200, "application/json; charset=utf-8", reply.toString());
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        StandInServer.send(exchange, status, "text/plain; charset=utf-8", text);
    }
}
