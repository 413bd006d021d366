// Stand-in for the app server's database: users, sessions, cars and devices, rooms (live and recorded posts)
// with comments, likes and watch history, follows, notices and messages, and the catalogue data (tags, music,
// official videos, banners, releases). All state is in memory; what one call writes the next one reads.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Holds users, sessions, rooms, comments, watches, follows, notices, messages, cars, devices and
 * catalogue items in maps and lists. Ids come from two counters: one for users and one for
 * everything else. The constructor fills these collections through seed(), which also registers
 * demo images, videos, pages and firmware files with Media under /static, /vod and /page paths.
 * Follows, comments and likes add Notice entries through addNotice, which skips a notice when its
 * owner is the sender or is not a known user; createLive ends the user's running live rooms and
 * adds a message for each fan. The liveBean and *Json methods turn entities into ordered maps for
 * replies, looking up names and photos by id and giving empty strings where a referenced user,
 * room or comment is gone, while add(0, ...) and roomList's reverse put the newest entries first.
 */
final class Store {

    /** Wall-clock seconds. Instant, not System.currentTimeMillis: Robolectric fakes the latter in sandboxed classes. */
    static long now() {
        return java.time.Instant.now().getEpochSecond();
    }

    private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

    /** A random hex tag for keys and contexts. */
    static String tag() {
        return Long.toHexString(RANDOM.nextLong() & 0xFFFFFFFFFFL);
    }

    static String fmt(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(sec * 1000));
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Slices one page (1-based) of a list. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static final int PAGE = 10;

    // ---- entities ----

    static final class User {
        String id, mobile, pwd, nickname, photo, sex = "0", signature = "", address = "", didinumber = "", city = "";
        String registid = "", imei = "";
        final Map<String, String> openids = new LinkedHashMap<>();
        final Map<String, String> settings = new LinkedHashMap<>();
        long created = now();

        User() {
            for (String k : new String[]{"comment_notice", "call_me_notice", "follow_notice", "like_notice"}) settings.put(k, "0");
        }
    }

    static final class Session {
        String sid, userId;
        boolean conflict;
    }

    static final class Room {
        String id, userId, title, liveType, status, image = "", videoUrl = "", isPublic = "1", tagId = "", musicId = "", length = "";
        String streamKey = "", publishUrl = "", mac = "", type = "0";
        List<String> imgs = new ArrayList<>();
        long begin = now(), end;
        int views;
        final Set<String> likes = new LinkedHashSet<>();
    }

    static final class Comment {
        String id, roomId, userId, content, pid = "0";
        long time = now();
    }

    static final class Watch {
        String rid, userId, roomId;
        long enter = now(), leave;
    }

    /** One entry of the comment / call_me (@me) / like / follow notice lists. */
    static final class Notice {
        String id, kind, ownerId, fromId, roomId = "", content = "";
        long time = now();
        boolean read;
    }

    static final class Msg {
        String id, userId, title, content, intro = "", href = "", type = "1", jump = "0", ext = "";
        long time = now();
        boolean read;
    }

    static final class Follow {
        String from, to;
        long time = now();
    }

    static final class Car {
        String id, userId, carnum, brandid, modelid, detailid, mileage = "", deviceId = "";
    }

    static final class Device {
        String id, userId, serial;
        long created = now();
    }

    static final class NavRecord {
        String id, userId, addr, detail, lng, lat;
        long time = now();
    }

    static final class Item {
        final Map<String, String> f = new LinkedHashMap<>();

        Item(String... kv) {
            for (int i = 0; i + 1 < kv.length; i += 2) f.put(kv[i], kv[i + 1]);
        }

        static Item of(Map<String, String> m) {
            Item i = new Item();
            i.f.putAll(m);
            return i;
        }

        String get(String k) {
            String v = f.get(k);
            return v == null ? "" : v;
        }
    }

    // ---- state ----

    final String base;
    private final AtomicLong seq = new AtomicLong(100);
    private final AtomicLong userSeq = new AtomicLong(10000);

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Watch> watches = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Msg> messages = new ArrayList<>();
    final List<Follow> follows = new ArrayList<>();
    final Map<String, Car> cars = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final List<NavRecord> navRecords = new ArrayList<>();
    final List<Item> tags = new ArrayList<>();
    final List<Item> styles = new ArrayList<>();
    final List<Item> songs = new ArrayList<>();
    final List<Item> officials = new ArrayList<>();
    final List<Item> banners = new ArrayList<>();
    final Map<String, List<Item>> fourthAddress = new LinkedHashMap<>();
    final Map<String, Item> firmware = new LinkedHashMap<>();
    final List<Item> feedbacks = new ArrayList<>();
    final List<Item> reports = new ArrayList<>();
    final List<Item> connects = new ArrayList<>();
    final List<Item> pushIds = new ArrayList<>();
    final Map<String, String> qiniuTokens = new LinkedHashMap<>();
    Item appRelease;
    String appBaseline;

    Store(String base) {
        this.base = base;
        seed();
    }

    String id() {
        return String.valueOf(seq.incrementAndGet());
    }

    // ---- users and sessions ----

    User user(String id) {
        return id == null ? null : users.get(id);
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    User userByOpenid(String type, String openid) {
        for (User u : users.values()) if (openid.equals(u.openids.get(type))) return u;
        return null;
    }

    User createUser(String mobile, String pwdMd5) {
        User u = new User();
        u.id = String.valueOf(userSeq.incrementAndGet());
        u.mobile = mobile;
        u.pwd = pwdMd5;
        u.nickname = "车友" + (mobile.length() >= 4 ? mobile.substring(mobile.length() - 4) : mobile);
        u.photo = base + "/static/avatar_default.png";
        u.didinumber = u.id;
        users.put(u.id, u);
        return u;
    }

    /**
     * Opens a session for a sign-in. Earlier sessions of the user become conflicting ("-1"), except the one
     * the signing-in client itself still carries (a re-login from the same app).
     */
    Session newSession(User u, String clientSid) {
        for (Session s : sessions.values()) {
            if (s.userId.equals(u.id) && !s.sid.equals(clientSid)) s.conflict = true;
        }
        Session old = clientSid == null ? null : sessions.get(clientSid);
        if (old != null && old.userId.equals(u.id)) old.conflict = false;
        Session s = new Session();
        s.sid = UUID.randomUUID().toString().replace("-", "");
        s.userId = u.id;
        sessions.put(s.sid, s);
        return s;
    }

    Map<String, Object> loginData(User u, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isreg", u.pwd == null ? "2" : "1");
        m.put("logintoken", token);
        m.put("userid", u.id);
        m.put("mobile", u.mobile);
        m.put("nickname", u.nickname);
        m.put("photo", u.photo);
        m.put("sex", u.sex);
        m.put("signature", u.signature);
        m.put("address", u.address);
        m.put("didinumber", u.didinumber);
        m.put("city", u.city);
        return m;
    }

    Map<String, Object> userBrief(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userid", u.id);
        m.put("nickname", u.nickname);
        m.put("photo", u.photo);
        m.put("signature", u.signature);
        return m;
    }

    /** A photo value from the app: an upload path ("/upload/..") becomes a full URL on this server. */
    String mediaUrl(String v) {
        if (v == null || v.isEmpty()) return "";
        if (v.startsWith("http://") || v.startsWith("https://")) return local(v);
        return base + "/files" + (v.startsWith("/") ? v : "/" + v);
    }

    /**
     * A URL on one of the *.example media hosts this server stands in for (media.example/files,
     * img.cdn.example/media, video.cdn.example, the Qiniu keys) is handed back on this server's own address
     * when it holds the file, so it loads whether or not the client rewrites the host.
     */
    String local(String url) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^https?://[^/]*\\.example(/[^?#]*)").matcher(url);
        if (!m.find()) return url;
        String path = m.group(1);
        try {
            path = java.net.URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (Exception ignored) {
        }
        return Media.find(path) != null ? base + m.group(1) : url;
    }

    List<String> local(List<String> urls) {
        List<String> l = new ArrayList<>();
        for (String u : urls) l.add(local(u));
        return l;
    }

    // ---- follows ----

    boolean follows(String from, String to) {
        for (Follow f : follows) if (f.from.equals(from) && f.to.equals(to)) return true;
        return false;
    }

    void follow(String from, String to) {
        if (follows(from, to)) return;
        Follow f = new Follow();
        f.from = from;
        f.to = to;
        follows.add(0, f);
        addNotice("follow", to, from, "", "关注了你");
    }

    void unfollow(String from, String to) {
        follows.removeIf(f -> f.from.equals(from) && f.to.equals(to));
    }

    List<String> followingOf(String uid) {
        return follows.stream().filter(f -> f.from.equals(uid)).map(f -> f.to).collect(Collectors.toList());
    }

    List<String> fansOf(String uid) {
        return follows.stream().filter(f -> f.to.equals(uid)).map(f -> f.from).collect(Collectors.toList());
    }

    // ---- notices and messages ----

    void addNotice(String kind, String ownerId, String fromId, String roomId, String content) {
        if (ownerId == null || ownerId.equals(fromId) || user(ownerId) == null) return;
        Notice n = new Notice();
        n.id = id();
        n.kind = kind;
        n.ownerId = ownerId;
        n.fromId = fromId;
        n.roomId = roomId == null ? "" : roomId;
        n.content = content;
        notices.add(0, n);
    }

    List<Notice> noticesOf(String uid, String kind) {
        return notices.stream().filter(n -> n.ownerId.equals(uid) && n.kind.equals(kind)).collect(Collectors.toList());
    }

    Msg addMessage(String uid, String title, String content, String intro, String href, String ext) {
        Msg m = new Msg();
        m.id = id();
        m.userId = uid;
        m.title = title;
        m.content = content;
        m.intro = intro;
        m.href = href;
        m.ext = ext;
        m.jump = ext.isEmpty() ? (href.isEmpty() ? "0" : "2") : "1";
        messages.add(0, m);
        return m;
    }

    Map<String, Object> noticeJson(Notice n) {
        User from = user(n.fromId);
        Room r = rooms.get(n.roomId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", n.id);
        m.put("room_id", n.roomId);
        m.put("user_id", n.fromId);
        m.put("userid", n.fromId);
        m.put("add_time", String.valueOf(n.time));
        m.put("content", n.content);
        m.put("message", n.content);
        m.put("nickname", from == null ? "" : from.nickname);
        m.put("photo", from == null ? "" : from.photo);
        m.put("image", r == null ? "" : r.image);
        m.put("title", r == null ? "" : r.title);
        m.put("tag_name", r == null ? "" : tagName(r.tagId));
        return m;
    }

    // ---- rooms ----

    String tagName(String tagId) {
        for (Item t : tags) if (t.get("id").equals(tagId)) return t.get("name");
        return "";
    }

    Room newRoom(String userId, String title, String liveType) {
        Room r = new Room();
        r.id = id();
        r.userId = userId;
        r.title = title;
        r.liveType = liveType;
        r.status = "0";
        rooms.put(r.id, r);
        return r;
    }

    Room createLive(User u, String title, String type, String pubUrl, String mac, String isPublic, String tagId, String image) {
        for (Room old : rooms.values()) {
            if (old.userId.equals(u.id) && "0".equals(old.liveType) && "1".equals(old.status)) endLive(old);
        }
        Room r = newRoom(u.id, title, "0");
        r.status = "1";
        r.type = type;
        r.mac = mac;
        r.isPublic = isPublic.isEmpty() ? "1" : isPublic;
        r.tagId = tagId;
        r.image = image.isEmpty() ? u.photo : local(image);
        r.streamKey = "xf" + r.id + "_" + tag();
        r.publishUrl = "1".equals(type) && !pubUrl.isEmpty() ? pubUrl : rtmpBase() + "/live/" + r.streamKey;
        for (String fan : fansOf(u.id)) {
            addMessage(fan, "你关注的" + u.nickname + "开始实时分享了", "<p>" + r.title + "</p>", r.title, "", r.id);
        }
        return r;
    }

    String rtmpBase() {
        String host = base.replaceFirst("^https?://", "").replaceFirst(":\\d+$", "");
        return "rtmp://" + host + ":1935";
    }

    /** Ends a live: it stays in the lists as a recorded video of the stream. */
    void endLive(Room r) {
        if (!"1".equals(r.status)) return;
        r.status = "0";
        r.end = now();
        r.videoUrl = base + "/vod/" + r.streamKey + ".mp4";
        r.length = String.valueOf(Math.max(1, r.end - r.begin));
    }

    Comment addComment(Room r, String userId, String text, Comment parent) {
        Comment c = new Comment();
        c.id = id();
        c.roomId = r.id;
        c.userId = userId;
        c.content = text;
        if (parent != null) {
            c.pid = parent.id;
            addNotice("call_me", parent.userId, userId, r.id, text);
        }
        comments.add(c);
        if (parent == null || !r.userId.equals(parent.userId)) addNotice("comment", r.userId, userId, r.id, text);
        return c;
    }

    Comment comment(String id) {
        for (Comment c : comments) if (c.id.equals(id)) return c;
        return null;
    }

    int commentCount(Room r) {
        int n = 0;
        for (Comment c : comments) if (c.roomId.equals(r.id)) n++;
        return n;
    }

    boolean like(Room r, String userId) {
        if (!r.likes.add(userId)) return false;
        addNotice("like", r.userId, userId, r.id, "赞了你的作品");
        return true;
    }

    void deleteRoom(Room r) {
        rooms.remove(r.id);
        comments.removeIf(c -> c.roomId.equals(r.id));
        notices.removeIf(n -> n.roomId.equals(r.id));
    }

    List<Room> roomList(Predicate<Room> keep) {
        List<Room> l = rooms.values().stream().filter(keep).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    Map<String, Object> shareJson(Room r) {
        User u = user(r.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("share_title", r.title);
        m.put("share_content", (u == null ? "" : u.nickname) + ("0".equals(r.liveType) && "1".equals(r.status) ? "正在实时分享路况" : "分享了精彩内容"));
        m.put("share_pic", r.image);
        m.put("share_url", base + "/share/room/" + r.id);
        return m;
    }

    Map<String, Object> urls(Room r) {
        Map<String, Object> url = new LinkedHashMap<>();
        boolean live = "0".equals(r.liveType) && !r.streamKey.isEmpty();
        url.put("rtmp_url", live ? rtmpBase() + "/live/" + r.streamKey : "");
        url.put("hls_url", live ? base + "/live/" + r.streamKey + ".m3u8" : "");
        url.put("hdl_url", live ? base + "/live/" + r.streamKey + ".flv" : "");
        return url;
    }

    /** A row of the square / home / history lists (the app's LiveBean). */
    Map<String, Object> liveBean(Room r, String viewer) {
        User u = user(r.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("room_id", r.id);
        m.put("user_id", r.userId);
        m.put("title", r.title);
        m.put("image", r.image);
        m.put("imglist", r.imgs);
        m.put("live_type", r.liveType);
        m.put("status", r.status);
        m.put("nickname", u == null ? "" : u.nickname);
        m.put("photo", u == null ? "" : u.photo);
        m.put("num", String.valueOf(r.views));
        m.put("like_num", String.valueOf(r.likes.size()));
        m.put("is_like", r.likes.contains(viewer) ? "1" : "0");
        m.put("comment_num", String.valueOf(commentCount(r)));
        m.put("begin_time", fmt(r.begin));
        m.put("video_url", r.videoUrl);
        m.put("rtmp_url", ((Map<?, ?>) urls(r)).get("rtmp_url"));
        m.put("is_public", r.isPublic);
        m.put("tag_id", r.tagId);
        m.put("tag_name", tagName(r.tagId));
        m.put("length", r.length);
        Map<String, Object> share = new LinkedHashMap<>();
        Map<String, Object> s = shareJson(r);
        share.put("title", s.get("share_title"));
        share.put("desc", s.get("share_content"));
        share.put("link", s.get("share_url"));
        share.put("image", s.get("share_pic"));
        m.put("share", share);
        return m;
    }

    List<Map<String, Object>> liveBeans(List<Room> rs, String viewer) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Room r : rs) l.add(liveBean(r, viewer));
        return l;
    }

    Map<String, Object> commentJson(Comment c) {
        User u = user(c.userId);
        Comment parent = "0".equals(c.pid) ? null : comment(c.pid);
        User pu = parent == null ? null : user(parent.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("room_id", c.roomId);
        m.put("user_id", c.userId);
        m.put("content", c.content);
        m.put("add_time", fmt(c.time));
        m.put("nickname", u == null ? "" : u.nickname);
        m.put("photo", u == null ? "" : u.photo);
        m.put("pid", c.pid);
        m.put("recomment_userid", pu == null ? "" : pu.id);
        m.put("recomment_nickname", pu == null ? "" : pu.nickname);
        m.put("recomment_photo", pu == null ? "" : pu.photo);
        return m;
    }

    // ---- cars ----

    /** The car catalogue: the app's own raw/car file when found, else a small built-in one. */
    JsonArray carCatalogue() {
        List<String> paths = new ArrayList<>();
        String prop = System.getProperty("smalldvr.carjson");
        if (prop != null) paths.add(prop);
        paths.addAll(Arrays.asList("src/main/res/raw/car.json", "src/main/res/raw/car", "src/main/res/raw/car.txt"));
        for (String p : paths) {
            File f = new File(p);
            if (!f.isFile()) continue;
            try {
                JsonElement e = new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                if (e.isJsonArray()) return e.getAsJsonArray();
            } catch (Exception ignored) {
            }
        }
        return new JsonParser().parse("[{\"brandid\":\"1\",\"brandname\":\"奥迪\",\"logo\":\"\",\"model\":["
                + "{\"modelid\":\"10\",\"modelname\":\"A4L\",\"car\":[{\"detailid\":\"100\",\"detailname\":\"2018款 30周年版\"},"
                + "{\"detailid\":\"101\",\"detailname\":\"2019款 进取型\"}]},"
                + "{\"modelid\":\"11\",\"modelname\":\"Q5L\",\"car\":[{\"detailid\":\"110\",\"detailname\":\"2020款 40TFSI\"}]}]},"
                + "{\"brandid\":\"2\",\"brandname\":\"宝马\",\"logo\":\"\",\"model\":[{\"modelid\":\"20\",\"modelname\":\"3系\","
                + "\"car\":[{\"detailid\":\"200\",\"detailname\":\"2019款 325Li\"}]}]},"
                + "{\"brandid\":\"3\",\"brandname\":\"大众\",\"logo\":\"\",\"model\":[{\"modelid\":\"30\",\"modelname\":\"帕萨特\","
                + "\"car\":[{\"detailid\":\"300\",\"detailname\":\"2019款 330TSI\"}]}]}]").getAsJsonArray();
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** brand, model, detail names and the brand logo for the ids a car was added with. */
    String[] carNames(Car c) {
        String[] out = {"", "", "", ""};
        for (JsonElement be : carCatalogue()) {
            JsonObject b = be.getAsJsonObject();
            if (!str(b, "brandid").equals(c.brandid)) continue;
            out[0] = str(b, "brandname");
            out[3] = str(b, "logo");
            if (!b.has("model")) break;
            for (JsonElement me : b.getAsJsonArray("model")) {
                JsonObject m = me.getAsJsonObject();
                if (!str(m, "modelid").equals(c.modelid)) continue;
                out[1] = str(m, "modelname");
                if (!m.has("car")) break;
                for (JsonElement de : m.getAsJsonArray("car")) {
                    if (str(de.getAsJsonObject(), "detailid").equals(c.detailid)) out[2] = str(de.getAsJsonObject(), "detailname");
                }
            }
        }
        return out;
    }

    Map<String, Object> carJson(Car c) {
        String[] n = carNames(c);
        Device d = devices.get(c.deviceId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("carid", c.id);
        m.put("carnum", c.carnum);
        m.put("brand", n[0].isEmpty() ? "车型" + c.brandid : n[0]);
        m.put("model", n[1]);
        m.put("detail", n[2]);
        m.put("brandid", c.brandid);
        m.put("modelid", c.modelid);
        m.put("detailid", c.detailid);
        m.put("mileage", c.mileage);
        m.put("image", n[3].isEmpty() ? base + "/static/car.png" : "https://images.example/assets" + n[3]);
        m.put("info", n[0] + n[1] + " " + n[2]);
        m.put("mid", "0"); // a car of the user's own: the app offers delete only when mid is "0"
        m.put("devices_id", d == null ? "" : d.id);
        m.put("serial_number", d == null ? "" : d.serial);
        m.put("bind_status", d == null ? "0" : "1");
        return m;
    }

    Device deviceFor(String userId, String serial) {
        for (Device d : devices.values()) if (d.serial.equalsIgnoreCase(serial)) {
            if (userId != null && !userId.equals(d.userId) && user(userId) != null) d.userId = userId;
            return d;
        }
        Device d = new Device();
        d.id = id();
        d.userId = userId;
        d.serial = serial;
        devices.put(d.id, d);
        return d;
    }

    Car carOfDevice(String deviceId) {
        for (Car c : cars.values()) if (deviceId.equals(c.deviceId)) return c;
        return null;
    }

    // ---- seed ----

    private String stat(String name, byte[] bytes) {
        Media.put("/static/" + name, bytes, Media.typeOf(name));
        return base + "/static/" + name;
    }

    private void seed() {
        stat("avatar_default.png", Media.solidPng(64, 64, 0xB0BEC5));
        stat("car.png", Media.solidPng(120, 80, 0x546E7A));
        String video = stat("video1.mp4", Media.placeholderMp4());
        Media.put("/vod/placeholder.mp4", Media.placeholderMp4(), "video/mp4");

        appBaseline = "1.0.0";
        appRelease = new Item("version", "1.0.0", "url", stat("app/smallDvr-1.0.0.apk", new byte[]{'P', 'K', 3, 4}),
                "intro", "当前版本");
        for (String name : new String[]{"XFGJ", "XFBGJ", "XFYGJ", "XFQGJ"}) {
            byte[] fw = ("FIRMWARE " + name + " 1.0.0.1\n").getBytes(StandardCharsets.UTF_8);
            firmware.put(name, new Item("version", "1.0.0.1", "url", stat("firmware/" + name + "-1.0.0.1.bin", fw),
                    "intro", "出厂固件"));
        }

        String[][] tagSeed = {{"1", "路况"}, {"2", "风景"}, {"3", "自驾游"}, {"4", "美食"}, {"5", "奇闻趣事"}};
        for (String[] t : tagSeed) tags.add(new Item("id", t[0], "name", t[1]));

        styles.add(new Item("id", "1", "style_name", "流行", "img", stat("style1.png", Media.solidPng(96, 96, 0xE57373))));
        styles.add(new Item("id", "2", "style_name", "轻音乐", "img", stat("style2.png", Media.solidPng(96, 96, 0x81C784))));
        styles.add(new Item("id", "3", "style_name", "摇滚", "img", stat("style3.png", Media.solidPng(96, 96, 0x64B5F6))));
        String[][] songSeed = {{"1", "1", "一路向前", "车友乐队"}, {"2", "1", "城市夜色", "路人甲"},
                {"3", "2", "清晨出发", "轻音乐团"}, {"4", "2", "海风", "轻音乐团"}, {"5", "3", "引擎轰鸣", "摇滚小队"}};
        byte[] mp3 = Media.silentMp3();
        for (String[] s : songSeed) {
            songs.add(new Item("id", s[0], "style_id", s[1], "song_name", s[2], "singer", s[3],
                    "song_img", stat("song" + s[0] + ".png", Media.solidPng(64, 64, 0x9575CD + Integer.parseInt(s[0]) * 0x101010)),
                    "song_url", stat("music/song" + s[0] + ".mp3", mp3)));
        }

        String[][] offSeed = {{"记录仪安装教程", "0xFFB74D"}, {"如何开启实时分享", "0x4DB6AC"}, {"停车监控功能介绍", "0x7986CB"}};
        for (int i = 0; i < offSeed.length; i++) {
            officials.add(new Item("id", String.valueOf(i + 1), "propaganda_name", offSeed[i][0],
                    "img", stat("official" + (i + 1) + ".png", Media.solidPng(160, 90, Integer.decode(offSeed[i][1]))),
                    "propaganda_url", stat("official" + (i + 1) + ".mp4", Media.placeholderMp4())));
        }

        String[][] bannerSeed = {{"4", "实时分享，记录路上的精彩", "0xFF8A65"}, {"4", "车友会", "0x4FC3F7"},
                {"3", "新品记录仪上市", "0xAED581"}, {"3", "固件升级指南", "0xBA68C8"}};
        for (String[] b : bannerSeed) {
            String bid = id();
            Media.put("/page/ad/" + bid, Media.html(b[1], "广告详情"), "text/html; charset=utf-8");
            banners.add(new Item("id", bid, "tid", b[0], "name", b[1],
                    "pic", stat("banner" + bid + ".png", Media.solidPng(320, 120, Integer.decode(b[2]))),
                    "href", base + "/page/ad/" + bid, "clicks", "0"));
        }

        fourthAddress.put("110101", Arrays.asList(new Item("id", "110101001", "name", "东华门街道"),
                new Item("id", "110101002", "name", "景山街道"), new Item("id", "110101003", "name", "交道口街道")));
        fourthAddress.put("440305", Arrays.asList(new Item("id", "440305001", "name", "粤海街道"),
                new Item("id", "440305002", "name", "南头街道"), new Item("id", "440305003", "name", "蛇口街道")));
        fourthAddress.put("440106", Arrays.asList(new Item("id", "440106001", "name", "天河南街道"),
                new Item("id", "440106002", "name", "石牌街道")));

        // users (password 123456 for all)
        String pwd = md5("123456");
        User a = createUser("13800000001", pwd);
        a.nickname = "车友";
        a.sex = "1";
        a.signature = "爱开车，也爱拍路上的风景";
        a.photo = stat("avatar1.png", Media.solidPng(64, 64, 0xFFB300));
        User b = createUser("13800000002", pwd);
        b.nickname = "路上的风景";
        b.sex = "2";
        b.signature = "用记录仪看世界";
        b.photo = stat("avatar2.png", Media.solidPng(64, 64, 0x26A69A));
        User c = createUser("13800000003", pwd);
        c.nickname = "老司机阿强";
        c.sex = "1";
        c.signature = "十年驾龄，安全第一";
        c.photo = stat("avatar3.png", Media.solidPng(64, 64, 0x5C6BC0));

        follow(a.id, b.id);
        follow(c.id, b.id);
        follow(b.id, c.id);

        Device dev = deviceFor(a.id, "A0B1C2D3E4F5");
        Car car = new Car();
        car.id = id();
        car.userId = a.id;
        car.carnum = "粤B12345";
        car.brandid = "1";
        car.modelid = "101";
        car.detailid = "10101";
        car.mileage = "12000km";
        car.deviceId = dev.id;
        cars.put(car.id, car);

        long t = now();
        Room r1 = newRoom(b.id, "清晨的海边公路", "1");
        r1.image = stat("cover1.png", Media.solidPng(320, 180, 0x4FC3F7));
        r1.videoUrl = video;
        r1.tagId = "2";
        r1.length = "15";
        r1.views = 12;
        r1.begin = t - 3 * 86400;
        Room r2 = newRoom(c.id, "周末自驾去山里", "2");
        for (int i = 1; i <= 3; i++) r2.imgs.add(stat("photo" + i + ".png", Media.solidPng(240, 180, 0x66BB6A + i * 0x001111)));
        r2.image = r2.imgs.get(0);
        r2.tagId = "3";
        r2.views = 8;
        r2.begin = t - 2 * 86400;
        Room r4 = newRoom(b.id, "夜游江边", "0");
        r4.streamKey = "xf" + r4.id + "_seed";
        r4.image = stat("cover4.png", Media.solidPng(320, 180, 0x37474F));
        r4.status = "1";
        r4.begin = t - 86400;
        endLive(r4);
        r4.end = r4.begin + 1800;
        r4.length = "1800";
        Media.put("/vod/" + r4.streamKey + ".mp4", Media.placeholderMp4(), "video/mp4");
        r4.views = 30;
        Room r3 = newRoom(c.id, "早高峰实时路况", "0");
        r3.status = "1";
        r3.streamKey = "xf" + r3.id + "_seed";
        r3.publishUrl = rtmpBase() + "/live/" + r3.streamKey;
        r3.image = stat("cover3.png", Media.solidPng(320, 180, 0xEF5350));
        r3.tagId = "1";
        r3.begin = t - 600;
        r3.views = 5;

        like(r1, a.id);
        like(r1, c.id);
        like(r2, a.id);
        Comment c1 = addComment(r1, a.id, "风景真美！", null);
        c1.time = t - 2 * 86400;
        Comment c2 = addComment(r1, c.id, "是啊，下次一起去", c1);
        c2.time = t - 86400;
        addComment(r2, b.id, "山里的路要小心开", null).time = t - 3600;
        Media.put("/page/guide", Media.html("行车记录仪使用指南", "连接记录仪 Wi-Fi 后即可查看实时画面。"), "text/html; charset=utf-8");
        addMessage(a.id, "行车记录仪使用指南", "<p>连接记录仪 Wi-Fi 后即可查看实时画面。</p>", "新手必读", base + "/page/guide", "");
    }
}
