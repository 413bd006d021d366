// Stand-in for the app server's live-streaming and post endpoints (/Xiaofang/LiveCentre/*, /xiaofang/live/*,
// /api4/public/get_qiniu_token): the square, my posts, watch history, creating a live room, its status, the
// room details with paged comments, comments and replies, likes, watch enter/leave, sharing a recorded video
// or photos, topic tags and reports.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class LiveApi {

    private LiveApi() {
    }

    private static Store st() {
        return AppServer.store();
    }

    /** The viewer's user id for "is_like" and visibility ("" for guests). */
    private static String viewer(Http.Req r) {
        Store.User u = AppServer.actor(r, "userid");
        return u == null ? "" : u.id;
    }

    private static boolean visible(Store.Room room, String viewer) {
        return "1".equals(room.isPublic) || room.userId.equals(viewer);
    }

    private static int hot(Store.Room room) {
        return room.views + room.likes.size() * 3 + st().commentCount(room) * 2 + ("1".equals(room.status) && "0".equals(room.liveType) ? 50 : 0);
    }

    /** Called by the chat server: an anchor joining makes the room live again, leaving ends it. */
    static void anchorEvent(String roomId, boolean joined) {
        Store.Room room = st().rooms.get(roomId);
        if (room == null || !"0".equals(room.liveType)) return;
        if (!joined) st().endLive(room);
    }

    static void register() {
        AppServer.route("/Xiaofang/LiveCentre/index", r -> {
            String me = viewer(r);
            String sort = r.p("sort");
            List<Store.Room> list;
            if ("2".equals(sort)) {
                if (me.isEmpty()) return Http.fail("请先登录");
                Set<String> following = new LinkedHashSet<>(st().followingOf(me));
                list = st().roomList(x -> following.contains(x.userId) && visible(x, me));
            } else {
                list = st().roomList(x -> visible(x, me));
                if ("1".equals(sort)) list.sort(Comparator.comparingInt(LiveApi::hot).reversed());
                else list.sort(Comparator.comparingLong((Store.Room x) -> x.begin).reversed());
            }
            return Http.ok(st().liveBeans(Store.page(list, r.page(), Store.PAGE), me));
        });

        AppServer.route("/Xiaofang/LiveCentre/myLive", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            List<Store.Room> list = st().roomList(x -> x.userId.equals(u.id));
            return Http.ok(st().liveBeans(Store.page(list, r.page(), Store.PAGE), u.id));
        });

        AppServer.route("/Xiaofang/LiveCentre/viewingRecord", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            List<Store.Room> seen = new ArrayList<>();
            Set<String> ids = new LinkedHashSet<>();
            for (int i = st().watches.size() - 1; i >= 0; i--) {
                Store.Watch w = st().watches.get(i);
                Store.Room room = st().rooms.get(w.roomId);
                if (w.userId.equals(u.id) && room != null && ids.add(room.id)) seen.add(room);
            }
            return Http.ok(st().liveBeans(Store.page(seen, r.page(), Store.PAGE), u.id));
        });

        AppServer.route("/Xiaofang/LiveCentre/get_tag", r -> {
            List<Map<String, String>> l = new ArrayList<>();
            for (Store.Item t : st().tags) l.add(t.f);
            return Http.ok(l);
        });

        AppServer.route("/Xiaofang/LiveCentre/dolike", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            Store.Room room = st().rooms.get(r.p("room_id"));
            if (room == null) return Http.fail("该内容不存在或已删除");
            if (!st().like(room, u.id)) return Http.fail("您已经赞过了");
            return Http.ok("点赞成功", String.valueOf(room.likes.size()));
        });

        AppServer.route("/Xiaofang/LiveCentre/report", r -> {
            if (r.p("content").isEmpty()) return Http.fail("请填写举报内容");
            if (!st().rooms.containsKey(r.p("room_id"))) return Http.fail("该内容不存在或已删除");
            Store.Item rep = Store.Item.of(r.params);
            rep.f.put("time", String.valueOf(Store.now()));
            st().reports.add(rep);
            return Http.ok("举报成功，我们会尽快处理", null);
        });

        AppServer.route("/xiaofang/live/createRoom", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            String type = r.p("type").isEmpty() ? "0" : r.p("type");
            if ("1".equals(type) && !r.p("pub_url").toLowerCase().startsWith("rtmp:")) return Http.fail("请填写正确的推流地址");
            String title = r.p("title").isEmpty() ? "实时分享" : r.p("title");
            Store.Room room = st().createLive(u, title, type, r.p("pub_url"), r.p("mac"), r.p("is_public"),
                    r.p("tag_id"), r.p("image"));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("room_id", room.id);
            d.put("id", room.id);
            d.put("publish_url", room.publishUrl);
            d.put("stream_key", room.streamKey);
            d.put("share", st().shareJson(room));
            return Http.ok("创建成功", d);
        });

        AppServer.route("/xiaofang/live/status", r -> {
            Store.Room room = st().rooms.get(r.p("id"));
            if (room == null) return Http.fail("该直播不存在");
            Map<String, Object> inner = new LinkedHashMap<>();
            inner.put("id", room.id);
            inner.put("status", "0".equals(room.liveType) ? room.status : "0");
            inner.put("live_type", room.liveType);
            inner.put("num", String.valueOf(room.views));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("data", inner);
            return Http.ok(d);
        });

        AppServer.route("/xiaofang/live/stopPlay", r -> {
            Store.Room room = st().rooms.get(r.has("id") ? r.p("id") : r.p("room_id"));
            if (room == null) return Http.fail("该直播不存在");
            Store.User u = AppServer.actor(r, "userid");
            if (u != null && !u.id.equals(room.userId)) return Http.fail("只能关闭自己的直播");
            st().endLive(room);
            ChatServer.closeRoom(room.id);
            return Http.ok("直播已关闭", null);
        });

        AppServer.route("/xiaofang/live/recodeFirst", r -> {
            Store.Room room = st().rooms.get(r.p("id"));
            if (room == null) return Http.fail("该内容不存在或已删除");
            Store.Watch w = new Store.Watch();
            w.rid = st().id();
            Store.User u = AppServer.actor(r, "userid");
            w.userId = u == null ? "" : u.id;
            w.roomId = room.id;
            st().watches.add(w);
            room.views++;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("rid", w.rid);
            return Http.ok(d);
        });

        AppServer.route("/xiaofang/live/recodeLast", r -> {
            for (Store.Watch w : st().watches) {
                if (w.rid.equals(r.p("rid"))) {
                    w.leave = Store.now();
                    return Http.ok(null);
                }
            }
            return Http.fail("观看记录不存在");
        });

        AppServer.route("/xiaofang/live/index", r -> {
            Store.Room room = st().rooms.get(r.p("id"));
            if (room == null) return Http.fail("该内容不存在或已删除");
            String me = viewer(r);
            if (!visible(room, me)) return Http.fail("该内容未公开");
            Store.User owner = st().user(room.userId);
            List<Store.Comment> all = st().comments.stream().filter(c -> c.roomId.equals(room.id))
                    .sorted(Comparator.comparingLong((Store.Comment c) -> c.time).thenComparingLong(c -> Long.parseLong(c.id)).reversed())
                    .collect(Collectors.toList());
            int from = 0;
            String lastid = r.p("lastid");
            if (!lastid.isEmpty() && !"0".equals(lastid)) {
                from = all.size();
                for (int i = 0; i < all.size(); i++) if (all.get(i).id.equals(lastid)) from = i + 1;
            }
            List<Map<String, Object>> comments = new ArrayList<>();
            for (Store.Comment c : all.subList(Math.min(from, all.size()), Math.min(all.size(), from + Store.PAGE))) {
                comments.add(st().commentJson(c));
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", room.id);
            info.put("room_id", room.id);
            info.put("user_id", room.userId);
            info.put("title", room.title);
            info.put("image", room.image);
            info.put("imglist", room.imgs);
            info.put("is_show", room.isPublic);
            info.put("live_type", room.liveType);
            info.put("status", room.status);
            info.put("nickname", owner == null ? "" : owner.nickname);
            info.put("photo", owner == null ? "" : owner.photo);
            info.put("video_url", room.videoUrl);
            info.put("view_num", String.valueOf(room.views));
            info.put("add_time", Store.fmt(room.begin));
            info.put("begin_time", Store.fmt(room.begin));
            info.put("like", room.likes.contains(me) ? "1" : "0");
            info.put("like_count", String.valueOf(room.likes.size()));
            info.put("comment_count", String.valueOf(all.size()));
            info.put("tag_name", st().tagName(room.tagId));
            info.put("length", room.length);
            info.put("url", st().urls(room));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("video_info", info);
            d.put("share", st().shareJson(room));
            d.put("comment_list", comments);
            return Http.ok(d);
        });

        AppServer.Route comment = r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            Store.Room room = st().rooms.get(r.p("id"));
            if (room == null) return Http.fail("该内容不存在或已删除");
            String text = r.p("comment");
            if (text.isEmpty()) return Http.fail("评论内容不能为空");
            Store.Comment parent = null;
            if (r.params.containsKey("comment_id")) {
                parent = st().comment(r.p("comment_id"));
                if (parent == null || !parent.roomId.equals(room.id)) return Http.fail("回复的评论不存在");
            }
            st().addComment(room, u.id, text, parent);
            return Http.ok("评论成功", st().commentCount(room));
        };
        AppServer.route("/xiaofang/live/addComment", comment);
        AppServer.route("/xiaofang/live/feedComment", comment);

        AppServer.route("/xiaofang/live/share", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            String liveType = r.p("live_type");
            List<String> imgs = new ArrayList<>();
            if (r.has("imgs")) {
                try {
                    JsonElement e = new JsonParser().parse(r.p("imgs"));
                    if (e.isJsonArray()) for (JsonElement x : (JsonArray) e) imgs.add(x.getAsString());
                } catch (Exception ex) {
                    for (String s : r.p("imgs").replaceAll("[\\[\\]\"]", "").split(",")) if (!s.trim().isEmpty()) imgs.add(s.trim());
                }
            }
            if ("1".equals(liveType) && r.p("video_url").isEmpty()) return Http.fail("视频地址不能为空");
            if ("2".equals(liveType) && imgs.isEmpty()) return Http.fail("请选择要分享的照片");
            if (!"1".equals(liveType) && !"2".equals(liveType)) return Http.fail("分享类型错误");
            Store.Room room = st().newRoom(u.id, r.p("title").isEmpty() ? "精彩分享" : r.p("title"), liveType);
            room.videoUrl = st().local(r.p("video_url"));
            room.imgs = st().local(imgs);
            room.image = r.has("image") ? st().local(r.p("image")) : room.imgs.isEmpty() ? "" : room.imgs.get(0);
            room.isPublic = r.p("is_public").isEmpty() ? "1" : r.p("is_public");
            room.tagId = r.p("tag_id");
            room.musicId = r.p("music_id");
            room.length = r.p("length");
            Map<String, Object> d = new LinkedHashMap<>(st().shareJson(room));
            d.put("room_id", room.id);
            return Http.ok("分享成功", d);
        });

        AppServer.route("/api4/public/get_qiniu_token", r -> {
            String bucket = r.p("bucket").isEmpty() ? "media-bucket" : r.p("bucket");
            long deadline = Store.now() + 3600;
            String policy = "{\"scope\":\"" + bucket + "\",\"deadline\":" + deadline + "}";
            String token = "standin-ak:" + Store.md5(policy).substring(0, 27) + "=:"
                    + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            st().qiniuTokens.put(token, bucket);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("qiniu_token", token);
            d.put("expire", 3600);
            d.put("bucket", bucket);
            return Http.ok(d);
        });
    }
}
