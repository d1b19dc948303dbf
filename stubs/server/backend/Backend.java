// The backend stand-in: a small working replacement for the app's own server, which can't be had.
// Plain JDK com.sun.net.httpserver on 127.0.0.1, state in memory (Store) seeded from stubs/server/seed.json.
// It answers in the two forms the app reads: the old API (StringUtils.url / url2) with raw JSON, the new API
// (StringUtils.urlMigrate) with the envelope {"code":"111111","msg":...,"data":...}; images and files are plain downloads.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {

    /** The app's server setting (server_root + server_path_*): the paths of the address kinds StringUtils builds. */
    public static final String CONFIG = "src/main/res/values/config.xml";
    /** Downloads the server hands out (update packages, patches): a path of this server's own. */
    public static final String FILES = "/files/";

    public static final String OK = "111111";
    public static final String FAIL = "000000";

    /** Default seed file, relative to the project directory (Surefire's working directory). */
    public static final String SEED = "stubs/server/seed.json";

    /** Path of StringUtils.url / url1 (old API), url2 (hot-fix list), urlMigrate / urlPostOffice (new API), urlNewImg. */
    public final String oldPath;
    public final String old1Path;
    public final String patchPath;
    public final String newPath;
    public final String postOfficePath;
    public final String imgPath;
    /** Path of StringUtils.urlChat: the chat service, its http side and its websocket (ChatSocket). */
    public final String chatPath;

    public interface Route {
        /** Returns the reply: for the old API the raw JSON, for the new API the envelope's data. */
        Object handle(Call call) throws ApiError;
    }

    /** The reply of a new-API path that the app reads without the envelope (a bare JSON array or object). */
    public static final class Raw {
        final Object body;

        public Raw(Object body) {
            this.body = body;
        }
    }

    /** The reply of a new-API path that the app opens as a web page (e.g. an e-receipt): an HTML page. */
    public static final class Html {
        final String page;

        public Html(String page) {
            this.page = page;
        }
    }

    /** A refused request: the new API answers {"code":"000000","msg":message}, the old API {"errcode":1,"message":...}. */
    public static class ApiError extends Exception {
        public ApiError(String message) {
            super(message);
        }
    }

    /** One request as the routes see it. */
    public final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        /** The files of a multipart/form-data POST (an image upload), in the order sent. */
        public final List<Part> files = new java.util.ArrayList<>();

        Call(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int intParam(String name) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The resident the request's token belongs to (the app sends userId and token with every request), or null. */
        public Store.Resident user() {
            return store.residentByToken(param("token"), intParam("userId"));
        }

        /** Like user(), but refuses the request when nobody is logged in. */
        public Store.Resident requireUser() throws ApiError {
            Store.Resident r = user();
            if (r == null) {
                throw new ApiError("登录已失效，请重新登录");
            }
            return r;
        }

        /** http://127.0.0.1:port of this server */
        public String base() {
            return Backend.this.base();
        }

        /** Absolute address of a server image, as the app gets them in page data. */
        public String imageUrl(String path) {
            return path == null || path.isEmpty() ? "" : base() + imgPath + path;
        }

        public String fileUrl(String name) {
            return base() + FILES + name;
        }

        /** The page of the list this request asks for, as the new API pages it: {pageNum, hasNextPage (0/1),
         *  count, data}; pageNum from 1, 20 a page unless pageSize says otherwise. */
        public JsonObject page(List<JsonObject> all) {
            int pageNum = Math.max(1, intParam("pageNum"));
            int pageSize = intParam("pageSize") > 0 ? intParam("pageSize") : 20;
            JsonArray data = new JsonArray();
            for (int i = (pageNum - 1) * pageSize; i < Math.min(all.size(), pageNum * pageSize); i++) {
                data.add(all.get(i));
            }
            JsonObject o = new JsonObject();
            o.addProperty("pageNum", pageNum);
            o.addProperty("hasNextPage", pageNum * pageSize < all.size() ? 1 : 0);
            o.addProperty("count", all.size());
            o.add("data", data);
            return o;
        }
    }

    /** A request as it reached the server (for a person watching the host, and for tests). */
    public static final class Hit {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Hit(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final Store store;
    private final Map<String, Route> oldApi = new LinkedHashMap<>();
    private final Map<String, Route> newApi = new LinkedHashMap<>();
    private final Map<String, Route> rawApi = new LinkedHashMap<>();
    private ChatSocket chat;
    private final List<Hit> hits = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ExecutorService executor;
    private volatile boolean verbose;

    private Backend(Store store, Map<String, String> config) {
        this.store = store;
        oldPath = config.getOrDefault("server_path_api", "/api/");
        old1Path = config.getOrDefault("server_path_api1", "/api1/");
        patchPath = config.getOrDefault("server_path_hotfix", "/hotfix/");
        newPath = config.getOrDefault("server_path_migrate", "/migrate/");
        postOfficePath = config.getOrDefault("server_path_post_office", "/postoffice/");
        imgPath = config.getOrDefault("server_path_img", "/img/");
        chatPath = config.getOrDefault("server_path_chat", "/chat/");
        StartApi.register(this);
        HomeApi.register(this);
        AffairsApi.register(this);
        HomelandApi.register(this);
        AccountApi.register(this);
        MessageApi.register(this);
        ActiviApi.register(this);
        PayApi.register(this);
        ParkApi.register(this);
        DoorApi.register(this);
        ScanApi.register(this);
        PassApi.register(this);
        NeibApi.register(this);
        VoteApi.register(this);
        BagApi.register(this);
        MineApi.register(this);
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port) with the state of the seed file. */
    public static Backend start(String seedPath, int port) throws IOException {
        Backend b = new Backend(Store.load(seedPath), readConfig(CONFIG));
        // the port is ChatSocket's front, which hands the chat's websocket to ChatSocket and the rest to this server
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        b.executor = Executors.newFixedThreadPool(4);
        b.server.setExecutor(b.executor);
        b.server.createContext("/", b::serve);
        b.server.start();
        b.chat = ChatSocket.start(b.store, port, b.server.getAddress().getPort(), b.chatPath + "websocket");
        return b;
    }

    public static Backend start() throws IOException {
        return start(SEED, 0);
    }

    public void stop() {
        if (server != null) {
            chat.shutdown();
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return chat.frontPort();
    }

    /** The live side of the property consultation. */
    public ChatSocket chat() {
        return chat;
    }

    /** http://127.0.0.1:port */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** The requests received so far, oldest first. */
    public List<Hit> hits() {
        return Collections.unmodifiableList(hits);
    }

    /** The requests received so far for one endpoint, by its key or path (e.g. "index_flash", "consumerHome/ajLive.do"). */
    public List<Hit> hits(String key) {
        List<Hit> out = new java.util.ArrayList<>();
        for (Hit h : hits) {
            if (h.path.endsWith("/" + key)) {
                out.add(h);
            }
        }
        return out;
    }

    public void oldApi(String key, Route route) {
        oldApi.put(key, route);
    }

    public void newApi(String path, Route route) {
        newApi.put(path, route);
    }

    /**
     * The new-API route registered so far for the path, or null. An endpoint several areas answer (e.g.
     * share/infoByBizTypeAndId, each area its own bizTypes) is registered by each over this one, handing on
     * the requests it does not answer.
     */
    public Route newRoute(String path) {
        return newApi.get(path);
    }

    /**
     * A path of this server outside the two APIs (web pages "/h5/…", the chat service's http side): a String
     * reply is sent as an HTML page, anything else as JSON; an ApiError answers 404 with its message.
     */
    public void rawApi(String path, Route route) {
        rawApi.put(path, route);
    }

    // ------------------------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            Map<String, String> params = new LinkedHashMap<>();
            List<Part> files = Collections.emptyList();
            // a name sent twice keeps its first value: the caller's own (e.g. houseOfZone?zoneId=) comes
            // before the common parameters the app appends (zoneId of the user's own zone)
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equals(ex.getRequestMethod())) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
                } else if (type.startsWith("multipart/form-data")) {
                    files = parseMultipart(type, readAll(ex.getRequestBody()), params);
                }
            }
            Hit hit = new Hit(ex.getRequestMethod(), path, params);
            hits.add(hit);
            if (verbose) {
                System.out.println("[stand-in] " + hit.method + " " + path);
            }
            Call call = new Call(ex.getRequestMethod(), path, params);
            call.files.addAll(files);
            if (path.startsWith(newPath) || path.startsWith(postOfficePath)) {
                Route r = newApi.get(path.substring(path.startsWith(newPath) ? newPath.length() : postOfficePath.length()));
                if (r == null) {
                    send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject env = new JsonObject();
                try {
                    Object data = r.handle(call);
                    if (data instanceof Raw) {
                        sendJson(ex, GSON.toJsonTree(((Raw) data).body));
                        return;
                    }
                    if (data instanceof Html) {
                        send(ex, 200, "text/html;charset=UTF-8", ((Html) data).page.getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    env.addProperty("code", OK);
                    env.addProperty("msg", "成功");
                    env.add("data", GSON.toJsonTree(data));
                } catch (ApiError e) {
                    env.addProperty("code", FAIL);
                    env.addProperty("msg", e.getMessage());
                    env.add("data", null);
                }
                sendJson(ex, env);
            } else if (path.startsWith(oldPath) || path.startsWith(old1Path) || path.startsWith(patchPath)) {
                String key = path.substring(path.startsWith(oldPath) ? oldPath.length()
                        : path.startsWith(old1Path) ? old1Path.length() : patchPath.length());
                Route r = oldApi.get(key);
                if (r == null) {
                    send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Object reply;
                try {
                    reply = r.handle(call);
                } catch (ApiError e) {
                    JsonObject err = new JsonObject();
                    err.addProperty("errcode", 1);
                    err.addProperty("message", e.getMessage());
                    reply = err;
                }
                sendJson(ex, GSON.toJsonTree(reply));
            } else if (rawApi.containsKey(path)) {
                Object reply;
                try {
                    reply = rawApi.get(path).handle(call);
                } catch (ApiError e) {
                    send(ex, 404, "text/html;charset=UTF-8", ("<html><body><p>" + e.getMessage() + "</p></body></html>")
                            .getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (reply instanceof String) {
                    send(ex, 200, "text/html;charset=UTF-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(ex, GSON.toJsonTree(reply));
                }
            } else if (path.startsWith(imgPath)) {
                String name = path.substring(imgPath.length());
                byte[] png = store.image(name);
                store.countDownload(name);
                if (png == null) {
                    send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/png", png);
                }
            } else if (path.startsWith(FILES)) {
                String name = path.substring(FILES.length());
                byte[] body = store.file(name);
                store.countDownload(name);
                if (body == null) {
                    send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/octet-stream", body);
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The string values of the app's config.xml (name → value); empty when the file is not there. */
    private static Map<String, String> readConfig(String path) {
        Map<String, String> out = new LinkedHashMap<>();
        java.io.File f = new java.io.File(path);
        if (!f.exists()) {
            return out;
        }
        try {
            org.w3c.dom.NodeList list = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(f).getElementsByTagName("string");
            for (int i = 0; i < list.getLength(); i++) {
                org.w3c.dom.Element e = (org.w3c.dom.Element) list.item(i);
                out.put(e.getAttribute("name"), e.getTextContent().trim());
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
        return out;
    }

    private static void sendJson(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** One file of a multipart/form-data body: its field name, file name and bytes. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final byte[] bytes;

        Part(String name, String fileName, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** Splits a multipart/form-data body: text fields into params, files returned. */
    private static List<Part> parseMultipart(String type, byte[] body, Map<String, String> params) {
        List<Part> files = new java.util.ArrayList<>();
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return files;
        }
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName == null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                files.add(new Part(name, fileName, content));
            }
            pos = next;
        }
        return files;
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** a=1&b=2 into the map; the app appends some values unencoded, so a value that fails to decode is kept as sent. */
    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.putIfAbsent(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
