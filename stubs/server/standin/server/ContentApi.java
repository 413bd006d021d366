// Stand-in for the app server's content endpoints (/api4/public/version, /Xiaofang/Index/*, /xiaofang/music/*,
// /Xiaofang/user/feedback) and for its static hosts (media.example, img.cdn.example, video.cdn.example, the help
// and agreement pages), and for the weather host of the "more" popup: app and firmware update checks, banners and their clicks, music styles and songs,
// official videos, feedback, and GETs of stored files and simple pages.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ContentApi {

    private ContentApi() {
    }

    /** city -> today's weather type, high, low */
    private static final Map<String, String[]> WEATHER = new LinkedHashMap<>();

    static {
        WEATHER.put("深圳", new String[]{"多云", "28℃", "22℃"});
        WEATHER.put("广州", new String[]{"小雨", "26℃", "21℃"});
        WEATHER.put("北京", new String[]{"晴", "12℃", "2℃"});
        WEATHER.put("上海", new String[]{"阴", "16℃", "9℃"});
    }

    private static Store st() {
        return AppServer.store();
    }

    /** Compares dotted versions numerically ("1.0.0.10" > "1.0.0.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.replaceAll("\\D", "").isEmpty() ? "0" : s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> release(Store.Item i) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("version", i.get("version"));
        d.put("url", i.get("url"));
        d.put("intro", i.get("intro"));
        return d;
    }

    private static List<Map<String, String>> items(List<Store.Item> l) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Store.Item i : l) out.add(i.f);
        return out;
    }

    static void register() {
        AppServer.route("/api4/public/version", r -> {
            if (r.has("appname")) {
                Store.Item fw = st().firmware.get(r.p("appname"));
                if (fw == null) return Http.fail("暂无该设备的固件");
                if (compare(fw.get("version"), r.p("version")) > 0) return Http.ok("发现新固件", release(fw));
                return Http.fail("已是最新版本");
            }
            String current = r.has("version") ? r.p("version") : st().appBaseline;
            if (compare(st().appRelease.get("version"), current) > 0) return Http.ok("发现新版本", release(st().appRelease));
            return Http.fail("已是最新版本");
        });

        AppServer.route("/Xiaofang/Index/getBanner", r -> {
            List<Store.Item> l = new ArrayList<>();
            for (Store.Item b : st().banners) if (!r.has("tid") || b.get("tid").equals(r.p("tid"))) l.add(b);
            return Http.ok(items(l));
        });

        AppServer.route("/Xiaofang/Index/read_ad", r -> {
            for (Store.Item b : st().banners) {
                if (b.get("id").equals(r.p("id"))) {
                    b.f.put("clicks", String.valueOf(Integer.parseInt(b.get("clicks")) + 1));
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("href", b.get("href"));
                    return Http.ok(d);
                }
            }
            return Http.fail("广告不存在");
        });

        AppServer.route("/xiaofang/music/music_style", r -> Http.ok(items(st().styles)));

        AppServer.route("/xiaofang/music/search_music", r -> {
            String style = r.p("style_id"), name = r.p("song_name");
            List<Store.Item> l = new ArrayList<>();
            for (Store.Item s : st().songs) {
                if (!style.isEmpty() && !s.get("style_id").equals(style)) continue;
                if (!name.isEmpty() && !s.get("song_name").contains(name) && !s.get("singer").contains(name)) continue;
                l.add(s);
            }
            return Http.ok(items(Store.page(l, r.page(), Store.PAGE)));
        });

        AppServer.route("/xiaofang/music/search_video", r -> Http.ok(items(Store.page(st().officials, r.page(), Store.PAGE))));

        AppServer.route("/Xiaofang/user/feedback", r -> {
            String content = r.p("content");
            if (content.isEmpty()) return Http.fail("请填写反馈内容");
            Store.Item f = Store.Item.of(r.params);
            f.f.put("time", String.valueOf(Store.now()));
            for (int i = 0; i < r.files.size(); i++) {
                String path = "/feedback/" + st().id() + Media.extOf(r.files.get(i).filename, ".jpg");
                Media.put(path, r.files.get(i).bytes, Media.typeOf(path));
                f.f.put("image" + i, path);
            }
            st().feedbacks.add(f);
            return Http.ok("感谢您的反馈", null);
        });
    }

    /** GETs: stored files, share and help pages. Null when nothing matches. */
    static Object get(Http.Req r) {
        // CommonApi's download() / testGetDownload() POST to /leichao/data/upload/image/<name>
        boolean legacy = "POST".equals(r.method) && r.path.toLowerCase().startsWith("/leichao/data/");
        if (!"GET".equals(r.method) && !"HEAD".equals(r.method) && !legacy) return null;
        Media.Stored s = Media.find(r.path);
        if (s != null) return new Http.Raw(200, s.type, s.bytes);
        String p = r.path.toLowerCase();
        if (p.startsWith("/share/room/")) {
            Store.Room room;
            synchronized (AppServer.class) {
                room = st().rooms.get(r.path.substring("/share/room/".length()));
            }
            if (room == null) return null;
            return new Http.Raw(200, "text/html; charset=utf-8", Media.html(room.title, "来自行车记录仪的分享"));
        }
        if (p.startsWith("/home/config/preview") || p.endsWith(".html") || p.startsWith("/home/reg/index")) {
            String code = r.p("code");
            return new Http.Raw(200, "text/html; charset=utf-8", Media.html(code.isEmpty() ? "行车记录仪" : code, "页面内容"));
        }
        if (p.equals("/weather_mini")) {
            // the weather host the "more" popup asks (wthrcdn.etouch.cn): today's forecast for a few cities
            String[] day = WEATHER.get(r.p("city").replaceFirst("市$", "")); // "深圳市" names 深圳
            Map<String, Object> reply = new LinkedHashMap<>();
            if (day == null) {
                reply.put("status", 1002);
                reply.put("desc", "invilad-citykey");
                return Http.json(200, reply);
            }
            // Only today's type, high and low go into the single forecast entry; the public
            // weather service this answers for also gives several days and more fields, such as
            // the date and the wind.
            Map<String, Object> forecast = new LinkedHashMap<>();
            forecast.put("type", day[0]);
            forecast.put("high", "高温 " + day[1]);
            forecast.put("low", "低温 " + day[2]);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("city", r.p("city"));
            data.put("forecast", java.util.Collections.singletonList(forecast));
            reply.put("data", data);
            reply.put("status", 1000);
            reply.put("desc", "OK");
            return Http.json(200, reply);
        }
        if (p.startsWith("/vod/") || p.startsWith("/live/")) {
            Media.Stored v = Media.find("/vod/placeholder.mp4");
            return new Http.Raw(200, "video/mp4", v.bytes);
        }
        return null;
    }
}
