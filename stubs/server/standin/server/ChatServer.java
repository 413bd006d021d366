// Stand-in for the live-room chat server (TCP live.dvrservice.example:30087) that the app's ChatSocket talks to.
// App -> server: JSON objects each ended by "\r\n\r\n" (cmd login, ping, join, leave, group_chat).
// Server -> app: one JSON object per line, each line written on its own with a short gap (the app's reader
// drops whatever follows the first line of a read), and the server never closes a client's socket.
// Replies: login -> "login" (and "off" to an earlier connection of the same user), ping -> "ping",
// join/leave -> "get_numbers" to the room (an anchor's leave -> "leave" role 1 to the viewers, and the room's
// live ends), group_chat -> relayed with server_time to everyone in the room including the sender, an anchor
// dropping off -> "push" flag 0 to the viewers and flag 1 when it joins again; the app server's stopPlay ->
// "close" to the whole room.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;

public final class ChatServer {

    private ChatServer() {
    }

    static final class Conn {
        final Socket socket;
        final BlockingQueue<String> out = new LinkedBlockingQueue<>();
        volatile String userId = "0";
        volatile String roomId;
        volatile String role = "0";
        volatile boolean alive = true;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void send(Map<String, Object> m) {
            if (alive) out.add(Http.GSON.toJson(m));
        }
    }

    private static ServerSocket server;
    private static final Set<Conn> CONNS = new CopyOnWriteArraySet<>();
    /** rooms whose anchor dropped off without leaving */
    private static final Set<String> ANCHOR_AWAY = new CopyOnWriteArraySet<>();
    private static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    // ---- start / stop ----

    public static synchronized int start(String host, int port) throws IOException {
        stop();
        RECEIVED.clear();
        ANCHOR_AWAY.clear();
        final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName(host));
        server = ss;
        Thread accept = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    s.setTcpNoDelay(true);
                    Conn c = new Conn(s);
                    CONNS.add(c);
                    daemon(() -> read(c), "standin-chat-read");
                    daemon(() -> write(c), "standin-chat-write");
                } catch (IOException e) {
                    if (!ss.isClosed()) e.printStackTrace();
                }
            }
        }, "standin-chat-accept");
        accept.setDaemon(true);
        accept.start();
        System.out.println("[chat] chat server on " + host + ":" + ss.getLocalPort());
        return ss.getLocalPort();
    }

    public static synchronized void stop() {
        if (server == null) return;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        server = null;
        for (Conn c : CONNS) drop(c);
        CONNS.clear();
    }

    public static int port() {
        return server == null ? -1 : server.getLocalPort();
    }

    /** Drops every connection and forgets the messages and rooms, as a new start would, but keeps listening. */
    public static synchronized void reset() {
        for (Conn c : CONNS) drop(c);
        CONNS.clear();
        RECEIVED.clear();
        ANCHOR_AWAY.clear();
    }

    /** Every message received so far (JSON text). */
    public static List<String> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    /** User ids (with role) now in a room, e.g. ["10001:1", "10002:0"]. */
    public static List<String> members(String roomId) {
        List<String> l = new ArrayList<>();
        for (Conn c : CONNS) if (roomId.equals(c.roomId)) l.add(c.userId + ":" + c.role);
        return l;
    }

    /** Sends "close" to everyone in a room (the broadcast was stopped server-side). */
    public static void closeRoom(String roomId) {
        Map<String, Object> m = msg("close");
        m.put("room_id", roomId);
        for (Conn c : CONNS) {
            if (roomId.equals(c.roomId)) {
                c.send(m);
                c.roomId = null;
            }
        }
        ANCHOR_AWAY.remove(roomId);
    }

    // ---- connection threads ----

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void write(Conn c) {
        long gap = Long.getLong("smalldvr.chat.gap", 150);
        try {
            OutputStream os = c.socket.getOutputStream();
            while (c.alive) {
                String line = c.out.take();
                os.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
                Thread.sleep(gap);
            }
        } catch (IOException | InterruptedException e) {
            gone(c);
        }
    }

    private static void read(Conn c) {
        byte[] buf = new byte[0];
        byte[] b = new byte[4096];
        try {
            InputStream in = c.socket.getInputStream();
            int n;
            while ((n = in.read(b)) > 0) {
                byte[] all = new byte[buf.length + n];
                System.arraycopy(buf, 0, all, 0, buf.length);
                System.arraycopy(b, 0, all, buf.length, n);
                int from = 0, cut;
                while ((cut = delimiter(all, from)) >= 0) {
                    String one = new String(all, from, cut - from, StandardCharsets.UTF_8).trim();
                    from = cut;
                    while (from < all.length && (all[from] == '\r' || all[from] == '\n')) from++;
                    if (!one.isEmpty()) handle(c, one);
                }
                buf = java.util.Arrays.copyOfRange(all, from, all.length);
            }
        } catch (IOException ignored) {
        }
        gone(c);
    }

    private static final byte[] CRLF2 = {'\r', '\n', '\r', '\n'};
    private static final byte[] LF2 = {'\n', '\n'};

    /** End of the next message: the blank line after it ("\r\n\r\n", or "\n\n"). */
    private static int delimiter(byte[] s, int from) {
        int a = Http.indexOf(s, CRLF2, from), b = Http.indexOf(s, LF2, from);
        if (a < 0) return b;
        if (b < 0) return a;
        return Math.min(a, b);
    }

    private static void drop(Conn c) {
        c.alive = false;
        c.out.add("");
        try {
            c.socket.close();
        } catch (IOException ignored) {
        }
    }

    /** The client went away: leave its room; an anchor's viewers learn the stream broke. */
    private static synchronized void gone(Conn c) {
        if (!CONNS.remove(c)) return;
        c.alive = false;
        c.out.add("");
        String room = c.roomId;
        c.roomId = null;
        if (room == null) return;
        if ("1".equals(c.role)) {
            ANCHOR_AWAY.add(room);
            Map<String, Object> m = msg("push");
            m.put("flag", 0);
            m.put("room_id", room);
            toRoom(room, m, c);
        }
        numbers(room);
    }

    // ---- protocol ----

    private static Map<String, Object> msg(String action) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("action", action);
        return m;
    }

    private static void toRoom(String room, Map<String, Object> m, Conn except) {
        for (Conn o : CONNS) if (o != except && room.equals(o.roomId)) o.send(m);
    }

    private static void numbers(String room) {
        int viewers = 0;
        for (Conn o : CONNS) if (room.equals(o.roomId) && !"1".equals(o.role)) viewers++;
        Map<String, Object> m = msg("get_numbers");
        m.put("result", String.valueOf(viewers));
        m.put("room_id", room);
        toRoom(room, m, null);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static synchronized void handle(Conn c, String text) {
        RECEIVED.add(text);
        JsonObject o;
        try {
            o = new JsonParser().parse(text).getAsJsonObject();
        } catch (Exception e) {
            Map<String, Object> m = msg("");
            m.put("message", "消息格式错误");
            c.send(m);
            return;
        }
        String cmd = str(o, "cmd");
        String from = str(o, "from");
        switch (cmd) {
            case "login": {
                String uid = from.isEmpty() ? "0" : from;
                if (!"0".equals(uid)) {
                    for (Conn other : CONNS) {
                        if (other != c && other.alive && uid.equals(other.userId)) {
                            Map<String, Object> off = msg("off");
                            off.put("message", "您的账号已在其他设备登录");
                            other.send(off);
                            other.userId = "0";
                        }
                    }
                }
                c.userId = uid;
                Map<String, Object> m = msg("login");
                m.put("result", "success");
                m.put("from", uid);
                c.send(m);
                break;
            }
            case "ping":
                c.send(msg("ping"));
                break;
            case "join": {
                String room = str(o, "room_id");
                if (room.isEmpty()) break;
                String old = c.roomId;
                if (!from.isEmpty()) c.userId = from;
                c.role = "1".equals(str(o, "role")) ? "1" : "0";
                c.roomId = room;
                if (old != null && !old.equals(room)) numbers(old);
                if ("1".equals(c.role)) {
                    AppServer.anchorEvent(room, true);
                    if (ANCHOR_AWAY.remove(room)) {
                        Map<String, Object> m = msg("push");
                        m.put("flag", 1);
                        m.put("room_id", room);
                        toRoom(room, m, c);
                    }
                } else if (Boolean.FALSE.equals(AppServer.roomLive(room))) {
                    Map<String, Object> m = msg("close");
                    m.put("room_id", room);
                    c.send(m);
                    c.roomId = null;
                    break;
                }
                numbers(room);
                break;
            }
            case "leave": {
                String room = c.roomId != null ? c.roomId : str(o, "room_id");
                c.roomId = null;
                if (room == null || room.isEmpty()) break;
                if ("1".equals(str(o, "role")) || "1".equals(c.role)) {
                    ANCHOR_AWAY.remove(room);
                    AppServer.anchorEvent(room, false);
                    int viewers = 0;
                    for (Conn x : CONNS) if (room.equals(x.roomId)) viewers++;
                    Map<String, Object> m = msg("leave");
                    m.put("role", "1");
                    m.put("result", String.valueOf(viewers));
                    m.put("room_id", room);
                    toRoom(room, m, c);
                } else {
                    numbers(room);
                }
                c.role = "0";
                break;
            }
            case "group_chat": {
                String room = str(o, "room_id");
                Map<String, Object> m = msg("group_chat");
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    if (!"cmd".equals(e.getKey())) m.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
                }
                m.put("action", "group_chat");
                m.put("server_time", new SimpleDateFormat("HH:mm:ss").format(new Date()));
                boolean senderIn = room.equals(c.roomId);
                toRoom(room, m, null);
                if (!senderIn) c.send(m);
                break;
            }
            default: {
                Map<String, Object> m = msg("");
                m.put("message", "未知指令: " + cmd);
                c.send(m);
            }
        }
    }
}
