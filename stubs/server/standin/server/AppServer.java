// Stand-in for the app server behind every *.example app host (www.service.example, www.dvrservice.example,
// www.dvr-service.example, www.server.example, www.carservice.example, www.carbind.example, the media CDNs)
// and for the Qiniu upload host. One HTTP server; the app rewrites each host to smalldvr.server and keeps the
// path, so requests are dispatched on the path alone (case-insensitively; the app mixes /xiaofang and /Xiaofang).
// Paths that mean two things are told apart by their fields:
//   /api4/public/version   app update check ({} or version)  |  firmware check (version + appname)
//   /api4/user/login       password sign-in (password)       |  SMS-code sign-in (verify)
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppServer {

    interface Route {
        Object handle(Http.Req r) throws Exception;
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    /** Paths answered whatever the session state (sign-in, SMS, captcha, uploads to the bucket). */
    private static final List<String> OPEN = new ArrayList<>();

    private static HttpServer server;
    private static ExecutorService executor;
    private static Store store;
    private static int port;
    private static String host = "127.0.0.1";
    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, Map<String, String>> LAST = Collections.synchronizedMap(new LinkedHashMap<>());

    private AppServer() {
    }

    static void route(String path, Route r) {
        ROUTES.put(path.toLowerCase(), r);
    }

    static void open(String path) {
        OPEN.add(path.toLowerCase());
    }

    static Store store() {
        return store;
    }

    // ---- start / stop ----

    public static synchronized int start(String bindHost, int wantedPort) throws IOException {
        stop();
        ROUTES.clear();
        OPEN.clear();
        AccountApi.register();
        LiveApi.register();
        SocialApi.register();
        CarApi.register();
        ContentApi.register();
        // the address handed out in media URLs: smalldvr.server.public, else the bound host (loopback for 0.0.0.0)
        host = "0.0.0.0".equals(bindHost) ? "127.0.0.1" : bindHost;
        server = HttpServer.create(new InetSocketAddress(bindHost, wantedPort), 64);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", AppServer::handle);
        port = server.getAddress().getPort();
        Media.clear();
        LOG.clear();
        LAST.clear();
        store = new Store(baseUrl());
        server.start();
        System.out.println("[server] app server on " + baseUrl());
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static int port() {
        return port;
    }

    /** http://host:port of this server; the media URLs it hands out start with it. */
    public static String baseUrl() {
        String pub = System.getProperty("smalldvr.server.public");
        return pub != null && !pub.isEmpty() ? pub.replaceAll("/+$", "") : "http://" + host + ":" + port;
    }

    // ---- hooks for tests ----

    /** The last SMS code sent to a mobile (also printed on stdout), or null. */
    public static String lastSmsCode(String mobile) {
        return AccountApi.lastSms(mobile);
    }

    /** The text of the last captcha image served; issues one if none is outstanding. */
    public static String lastCaptcha() {
        return AccountApi.lastCaptcha();
    }

    /** Issues a fresh captcha (as if its image had been fetched) and returns its text. */
    public static String newCaptcha() {
        return AccountApi.newCaptcha();
    }

    /** Every request so far, one line each: "POST /api4/user/login {mobile=.., password=..}". */
    public static List<String> requestLog() {
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    /** The fields of the last request to a path (matched case-insensitively), or null. */
    public static Map<String, String> lastRequest(String path) {
        return LAST.get(path.toLowerCase());
    }

    /** Publishes a newer app release; the next update check offers it. */
    public static void publishApp(String version, String intro) {
        synchronized (AppServer.class) {
            store.appRelease = new Store.Item("version", version, "url", staticFile("app/smallDvr-" + version + ".apk",
                    new byte[]{'P', 'K', 3, 4}), "intro", intro);
        }
    }

    /** Publishes a firmware for a device family (XFGJ, XFBGJ, XFYGJ, XFQGJ). */
    public static void publishFirmware(String appname, String version, String intro) {
        synchronized (AppServer.class) {
            byte[] fw = ("FIRMWARE " + appname + " " + version + "\n").getBytes(StandardCharsets.UTF_8);
            store.firmware.put(appname, new Store.Item("version", version, "url",
                    staticFile("firmware/" + appname + "-" + version + ".bin", fw), "intro", intro));
        }
    }

    /** Sends a system message to a user (the "消息" list). ext = a room id, or href = a page. */
    public static void pushMessage(String userid, String title, String content, String href, String ext) {
        synchronized (AppServer.class) {
            store.addMessage(userid, title, content, title, href == null ? "" : href, ext == null ? "" : ext);
        }
    }

    /** The stored bytes at a path this server serves (uploads, seed media), or null. */
    public static byte[] file(String path) {
        Media.Stored s = Media.find(path);
        return s == null ? null : s.bytes;
    }

    static String staticFile(String name, byte[] bytes) {
        Media.put("/static/" + name, bytes, Media.typeOf(name));
        return baseUrl() + "/static/" + name;
    }

    /** Called by the chat server when a room's anchor joins (true) or leaves (false). */
    static void anchorEvent(String roomId, boolean joined) {
        if (store == null) return;
        synchronized (AppServer.class) {
            LiveApi.anchorEvent(roomId, joined);
        }
    }

    /** Whether the store knows this room and it is live now; null when unknown. */
    static Boolean roomLive(String roomId) {
        if (store == null) return null;
        synchronized (AppServer.class) {
            Store.Room r = store.rooms.get(roomId);
            return r == null ? null : "0".equals(r.liveType) && "1".equals(r.status);
        }
    }

    // ---- dispatch ----

    /** The signed-in user of this request's session cookie, or null. */
    static Store.User sessionUser(Http.Req r) {
        Store.Session s = store.sessions.get(r.cookies.get("PHPSESSID"));
        return s == null || s.conflict ? null : store.user(s.userId);
    }

    /** The user a request acts for: its userid field (when real), else the session's user. */
    static Store.User actor(Http.Req r, String field) {
        Store.User u = store.user(r.p(field));
        return u != null ? u : sessionUser(r);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Object result;
        try {
            Http.Req r = new Http.Req(ex);
            String key = r.path.toLowerCase();
            String line = r.method + " " + r.path + (r.params.isEmpty() ? "" : " " + r.params)
                    + (r.files.isEmpty() ? "" : " files=" + r.files.size());
            LOG.add(line);
            LAST.put(key, new LinkedHashMap<>(r.params));
            if (!Boolean.getBoolean("smalldvr.server.quiet")) System.out.println("[server] " + line);
            result = dispatch(r, key);
        } catch (Exception e) {
            e.printStackTrace();
            result = new Http.Reply("0", "服务器错误: " + e, null);
        }
        Http.send(ex, result);
    }

    private static Object dispatch(Http.Req r, String key) throws Exception {
        Route route = ROUTES.get(key);
        if (route != null) {
            synchronized (AppServer.class) {
                Store.Session s = store.sessions.get(r.cookies.get("PHPSESSID"));
                if (s != null && s.conflict && !OPEN.contains(key)) {
                    return new Http.Reply("-1", "您的账号已在其他设备登录，请重新登录", null);
                }
                return route.handle(r);
            }
        }
        if ("POST".equals(r.method) && ("/".equals(key) || key.startsWith("/mkblk/") || key.startsWith("/bput/")
                || key.startsWith("/mkfile/"))) {
            synchronized (AppServer.class) {
                return Qiniu.handle(r, key);
            }
        }
        Object page = ContentApi.get(r);
        if (page != null) return page;
        System.err.println("[server] no endpoint for " + r.method + " " + r.path);
        return new Http.Raw(404, "application/json; charset=utf-8",
                new Http.Reply("0", "接口不存在: " + r.path, null).json().getBytes(StandardCharsets.UTF_8));
    }
}
