// Stand-in for the Novatek dash-cam's status notifier on TCP port 3333: the app (socket/GPDvrSocket) connects,
// never writes, and reads pushed "<Function><Cmd>3020</Cmd><Status>N</Status></Function>" notices
// (1 recording started, 2 stopped, 3 power off, 6 remote power off, 7 other client, 8 lock, 9 unlock, -7/-11 full).
package standin.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class StatusSocket {

    private final ServerSocket server;
    private final List<Socket> clients = new ArrayList<>();
    private volatile boolean running = true;

    StatusSocket(InetAddress address, int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port), 10);
        Thread t = new Thread(this::acceptLoop, "device-status-accept");
        t.setDaemon(true);
        t.start();
    }

    /**
     * One notice as the cam writes it. No trailing newline: the app splits a read on "</Function>" and parses
     * each piece, so a piece must start right at "<?xml" when two notices arrive in one read.
     */
    static String notice(int cmd, String status, String value) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n");
        sb.append("<Cmd>").append(cmd).append("</Cmd>\n");
        sb.append("<Status>").append(status).append("</Status>\n");
        if (value != null) {
            sb.append("<Value>").append(NovatekCommands.escape(value)).append("</Value>\n");
        }
        sb.append("</Function>");
        return sb.toString();
    }

    /** Writes the notice to every connected client; returns how many got it. */
    int push(String notice) {
        byte[] data = notice.getBytes(StandardCharsets.UTF_8);
        List<Socket> targets;
        synchronized (clients) {
            targets = new ArrayList<>(clients);
        }
        int sent = 0;
        for (Socket s : targets) {
            try {
                OutputStream out = s.getOutputStream();
                synchronized (s) {
                    out.write(data);
                    out.flush();
                }
                sent++;
            } catch (IOException e) {
                drop(s);
            }
        }
        return sent;
    }

    /** Waits until at least one client is connected; true when one is. */
    boolean awaitClient(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (clients) {
            while (clients.isEmpty()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                clients.wait(left);
            }
            return true;
        }
    }

    /** Closes every client connection (the app's reader sees the cam go away) but keeps listening. */
    void dropClients() {
        List<Socket> all;
        synchronized (clients) {
            all = new ArrayList<>(clients);
        }
        for (Socket s : all) {
            drop(s);
        }
    }

    void close() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        dropClients();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                synchronized (clients) {
                    clients.add(s);
                    clients.notifyAll();
                }
                Thread reader = new Thread(() -> drain(s), "device-status-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    /** The app never writes; reading only notices when it hangs up. */
    private void drain(Socket s) {
        try {
            InputStream in = s.getInputStream();
            byte[] buf = new byte[512];
            while (in.read(buf) >= 0) {
                // ignored
            }
        } catch (IOException ignored) {
        }
        drop(s);
    }

    private void drop(Socket s) {
        synchronized (clients) {
            clients.remove(s);
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
