// Stand-in for the app's back end as a whole: starts the app server (HTTP, every *.example app host and the
// Qiniu upload host) and the live-room chat server (TCP), and runs until killed.
// Usage: java standin.server.Main [httpPort [chatPort [host]]]
// or the properties smalldvr.server.port (18080), smalldvr.chat.port (30087), smalldvr.server.host (127.0.0.1).
// Point the app at it with -Dsmalldvr.server=http://127.0.0.1:18080.
package standin.server;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        int http = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("smalldvr.server.port", 18080);
        int chat = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("smalldvr.chat.port", 30087);
        String host = args.length > 2 ? args[2] : System.getProperty("smalldvr.server.host", "127.0.0.1");
        start(host, http, chat);
        System.out.println("[server] seed users 13800000001/2/3, password 123456; -Dsmalldvr.server=" + AppServer.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(Main::stop));
        Thread.currentThread().join();
    }

    /** Starts both servers; returns {httpPort, chatPort} (0 picks a free port). */
    public static int[] start(String host, int httpPort, int chatPort) throws Exception {
        int h = AppServer.start(host, httpPort);
        int c = ChatServer.start(host, chatPort);
        return new int[]{h, c};
    }

    public static void stop() {
        ChatServer.stop();
        AppServer.stop();
    }
}
