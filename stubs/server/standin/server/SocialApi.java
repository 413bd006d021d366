// Stand-in for the app server's social endpoints (/Xiaofang/user/*, /Xiaofang/XiaofangPush/*): home pages and
// their posts, follow / unfollow, follow and fan lists, the notice lists (comments, @me, likes, follows) with
// their unread counts and deletes, notice settings, system messages, deleting one's own posts.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SocialApi {

    private SocialApi() {
    }

    private static Store st() {
        return AppServer.store();
    }

    private static int unread(String uid, String kind) {
        int n = 0;
        for (Store.Notice x : st().noticesOf(uid, kind)) if (!x.read) n++;
        return n;
    }

    private static int unreadMessages(String uid) {
        int n = 0;
        for (Store.Msg m : st().messages) if (m.userId.equals(uid) && !m.read) n++;
        return n;
    }

    /** The unread counters, as integer strings; a kind the user switched off ("1") counts 0. */
    static Map<String, Object> counts(Store.User u) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("notice", String.valueOf(unreadMessages(u.id)));
        d.put("comment", on(u, "comment_notice") ? String.valueOf(unread(u.id, "comment")) : "0");
        d.put("call_me", on(u, "call_me_notice") ? String.valueOf(unread(u.id, "call_me")) : "0");
        d.put("follow", on(u, "follow_notice") ? String.valueOf(unread(u.id, "follow")) : "0");
        d.put("like", on(u, "like_notice") ? String.valueOf(unread(u.id, "like")) : "0");
        return d;
    }

    private static boolean on(Store.User u, String key) {
        return !"1".equals(u.settings.get(key));
    }

    private static Http.Reply noticeList(Http.Req r, String kind) {
        Store.User u = AppServer.actor(r, "userid");
        if (u == null) return Http.fail("请先登录");
        List<Store.Notice> page = Store.page(st().noticesOf(u.id, kind), r.page(), Store.PAGE);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Notice n : page) {
            n.read = true;
            out.add(st().noticeJson(n));
        }
        return Http.ok(out);
    }

    private static Http.Reply deleteNotices(Http.Req r, String kind) {
        Store.User u = AppServer.actor(r, "userid");
        if (u == null) return Http.fail("请先登录");
        if ("1".equals(r.p("type"))) {
            st().notices.removeIf(n -> n.ownerId.equals(u.id) && n.kind.equals(kind));
            return Http.ok("删除成功", null);
        }
        Set<String> ids = new LinkedHashSet<>(Arrays.asList(r.p("ids").split("\\s*,\\s*")));
        ids.remove("");
        if (ids.isEmpty()) return Http.fail("请选择要删除的内容");
        int before = st().notices.size();
        st().notices.removeIf(n -> n.ownerId.equals(u.id) && n.kind.equals(kind) && ids.contains(n.id));
        return before == st().notices.size() ? Http.fail("内容不存在或已删除") : Http.ok("删除成功", null);
    }

    static void register() {
        AppServer.route("/Xiaofang/user/my_index", r -> {
            Store.User u = st().user(r.p("uid"));
            if (u == null) return Http.fail("用户不存在");
            Store.User me = st().user(r.p("userid"));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("userid", u.id);
            d.put("uid", u.id);
            d.put("nickname", u.nickname);
            d.put("signature", u.signature);
            d.put("photo", u.photo);
            d.put("sex", u.sex);
            d.put("address", u.address);
            d.put("fans_num", String.valueOf(st().fansOf(u.id).size()));
            d.put("follower_num", String.valueOf(st().followingOf(u.id).size()));
            d.put("is_fans", me != null && st().follows(me.id, u.id) ? 1 : 0);
            Map<String, Object> c = me == u ? counts(u) : null;
            for (String k : new String[]{"notice", "comment", "call_me", "follow", "like"}) d.put(k, c == null ? "0" : c.get(k));
            return Http.ok(d);
        });

        AppServer.route("/Xiaofang/user/indexContent", r -> {
            Store.User u = st().user(r.p("uid"));
            if (u == null) return Http.fail("用户不存在");
            Store.User me = st().user(r.p("userid"));
            String my = me == null ? "" : me.id;
            List<Store.Room> list = "1".equals(r.p("type"))
                    ? st().roomList(x -> x.likes.contains(u.id) && ("1".equals(x.isPublic) || x.userId.equals(my)))
                    : st().roomList(x -> x.userId.equals(u.id) && ("1".equals(x.isPublic) || u.id.equals(my)));
            return Http.ok(st().liveBeans(Store.page(list, r.page(), Store.PAGE), my));
        });

        AppServer.route("/Xiaofang/user/delContent", r -> {
            Store.User me = AppServer.actor(r, "userid");
            if (me == null) return Http.fail("请先登录");
            if (!me.id.equals(r.p("uid"))) return Http.fail("只能删除自己的内容");
            Store.Room room = st().rooms.get(r.p("room_id"));
            if (room == null) return Http.fail("该内容不存在或已删除");
            if ("1".equals(r.p("type"))) {
                room.likes.remove(me.id);
                return Http.ok("已取消喜欢", null);
            }
            if (!room.userId.equals(me.id)) return Http.fail("只能删除自己的内容");
            if ("0".equals(room.liveType) && "1".equals(room.status)) ChatServer.closeRoom(room.id);
            st().deleteRoom(room);
            return Http.ok("删除成功", null);
        });

        AppServer.route("/Xiaofang/user/follower", r -> {
            Store.User me = AppServer.actor(r, "userid");
            if (me == null) return Http.fail("请先登录");
            Store.User other = st().user(r.p("follower_id"));
            if (other == null) return Http.fail("用户不存在");
            if ("1".equals(r.p("type"))) {
                st().unfollow(me.id, other.id);
                return Http.ok("已取消关注", null);
            }
            if (other == me) return Http.fail("不能关注自己");
            boolean already = st().follows(me.id, other.id);
            st().follow(me.id, other.id);
            return Http.ok(already ? "已关注" : "关注成功", null);
        });

        AppServer.route("/Xiaofang/user/follower_list", r -> {
            Store.User u = st().user(r.p("uid"));
            if (u == null) return Http.fail("用户不存在");
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : Store.page(st().followingOf(u.id), r.page(), Store.PAGE)) out.add(st().userBrief(st().user(id)));
            return Http.ok(out);
        });

        AppServer.route("/Xiaofang/user/fans_list", r -> {
            Store.User u = st().user(r.p("uid"));
            if (u == null) return Http.fail("用户不存在");
            Store.User me = st().user(r.p("userid"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : Store.page(st().fansOf(u.id), r.page(), Store.PAGE)) {
                Map<String, Object> m = st().userBrief(st().user(id));
                int together = 0;
                if (me != null && st().follows(me.id, id)) together = st().follows(id, me.id) ? 2 : 1;
                m.put("together", together);
                out.add(m);
            }
            return Http.ok(out);
        });

        AppServer.route("/Xiaofang/user/comment_list", r -> noticeList(r, "comment"));
        AppServer.route("/Xiaofang/user/inform_list", r -> noticeList(r, "call_me"));
        AppServer.route("/Xiaofang/user/like_list", r -> noticeList(r, "like"));
        AppServer.route("/Xiaofang/user/follow_notice", r -> noticeList(r, "follow"));
        AppServer.route("/Xiaofang/user/del_like_list", r -> deleteNotices(r, "like"));
        AppServer.route("/Xiaofang/user/del_follow", r -> deleteNotices(r, "follow"));
        AppServer.route("/Xiaofang/user/del_comment", r -> deleteNotices(r, "1".equals(r.p("status")) ? "call_me" : "comment"));

        AppServer.route("/Xiaofang/XiaofangPush/getNoticeNum", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            return Http.ok(counts(u));
        });

        AppServer.route("/Xiaofang/user/setting", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            for (String k : new ArrayList<>(u.settings.keySet())) {
                if (r.params.containsKey(k)) u.settings.put(k, "1".equals(r.p(k)) ? "1" : "0");
            }
            return Http.ok("设置成功", new LinkedHashMap<>(u.settings));
        });

        AppServer.route("/Xiaofang/user/setting_list", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            return Http.ok(new LinkedHashMap<>(u.settings));
        });

        AppServer.route("/Xiaofang/XiaofangPush/message", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            List<Store.Msg> mine = new ArrayList<>();
            for (Store.Msg m : st().messages) if (m.userId.equals(u.id)) mine.add(m);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.Msg m : Store.page(mine, r.page(), Store.PAGE)) {
                m.read = true;
                Map<String, Object> j = new LinkedHashMap<>();
                j.put("id", m.id);
                j.put("title", m.title);
                j.put("content", m.content);
                j.put("pushtime", String.valueOf(m.time));
                j.put("intro", m.intro);
                j.put("href", m.href);
                j.put("type", m.type);
                j.put("jump", m.jump);
                j.put("ext", m.ext);
                out.add(j);
            }
            return Http.ok(out);
        });

        AppServer.route("/Xiaofang/XiaofangPush/del", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            String id = r.p("id");
            if (id.isEmpty()) return Http.fail("请选择要删除的消息");
            boolean removed = st().messages.removeIf(m -> m.userId.equals(u.id) && ("0".equals(id) || m.id.equals(id)));
            return removed || "0".equals(id) ? Http.ok("删除成功", null) : Http.fail("消息不存在或已删除");
        });
    }
}
