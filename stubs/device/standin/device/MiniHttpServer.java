// Stand-in for the dash-cam's built-in web server on port 80: a small HTTP/1.1 listener on a ServerSocket that
// reads one request per connection (request line, headers, Content-Length or chunked body, "Expect: 100-continue")
// and hands it to the model's command handler. Written on a plain socket because the cam's clients send
// unencoded targets (e.g. "str=A:\CARDV\MOVIE\x.MOV") that com.sun.net.httpserver refuses with 400.
package standin.device;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds a ServerSocket with address reuse and a backlog of 50, accepts connections on a daemon
 * thread, and serves each one on a cached pool of daemon workers, keeping the open sockets so that
 * close() can drop them. Each connection carries one request: the request line is cut at its first
 * and last space, headers are lower-cased, and an interim 100 Continue is sent when asked. The
 * body is then read, chunked or by Content-Length, up to 64 MiB. The listener sees the call before
 * the handler does, and a call left without a reply gets 500 after a runtime exception, otherwise
 * 404.
 */
final class MiniHttpServer {

    interface Handler {
        void handle(HttpCall call) throws IOException;
    }

    /** Called for every request before it is handled (the stand-in's request log). */
    interface Listener {
        void received(HttpCall call);
    }

    private static final int MAX_LINE = 64 * 1024;
    private static final int MAX_BODY = 64 * 1024 * 1024;

    private final ServerSocket server;
    private final Handler handler;
    private final Listener listener;
    private final ExecutorService workers;
    /** Connections being served: a cam that stops drops them, so no client waits on it for ever. */
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private volatile boolean running = true;

    MiniHttpServer(InetAddress address, int port, Handler handler, Listener listener) throws IOException {
        this.handler = handler;
        this.listener = listener;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port), 50);
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "device-http");
            t.setDaemon(true);
            return t;
        });
        Thread acceptor = new Thread(this::acceptLoop, "device-http-accept " + address.getHostAddress() + ":" + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    void close() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                open.add(socket);
                if (!running) {
                    socket.close(); // accepted while stopping
                    return;
                }
                workers.execute(() -> {
                    try {
                        serve(socket);
                    } finally {
                        open.remove(socket);
                    }
                });
            } catch (SocketException | java.util.concurrent.RejectedExecutionException e) {
                return; // closed (close() drops a connection accepted meanwhile)
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            // METHOD SP target SP HTTP/x.y; the target may itself hold raw spaces, so cut at the first and
            // the last space.
            int first = requestLine.indexOf(' ');
            int last = requestLine.lastIndexOf(' ');
            if (first < 0) {
                return;
            }
            String method = requestLine.substring(0, first).toUpperCase(Locale.ROOT);
            String target;
            if (last > first && requestLine.substring(last + 1).startsWith("HTTP/")) {
                target = requestLine.substring(first + 1, last);
            } else {
                target = requestLine.substring(first + 1);
            }
            if (target.startsWith("http://")) { // absolute form
                int slash = target.indexOf('/', 7);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            Map<String, String> headers = HttpCall.newHeaders();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = readBody(in, headers);
            HttpCall call = new HttpCall(method, target, headers, body, out);
            if (listener != null) {
                listener.received(call);
            }
            try {
                handler.handle(call);
            } catch (RuntimeException e) {
                e.printStackTrace();
                if (!call.replied()) {
                    call.replyText(500, "text/plain", "error: " + e);
                }
            }
            if (!call.replied()) {
                call.replyText(404, "text/plain", "not found");
            }
            out.flush();
            s.shutdownOutput();
        } catch (IOException ignored) {
            // client went away
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String te = headers.get("transfer-encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) {
                    break;
                }
                int semi = sizeLine.indexOf(';');
                String hex = (semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim();
                if (hex.isEmpty()) {
                    continue;
                }
                int size = Integer.parseInt(hex, 16);
                if (size == 0) {
                    String trailer;
                    while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                        // skip trailers
                    }
                    break;
                }
                body.write(readFully(in, size));
                readLine(in); // CRLF after the chunk
                if (body.size() > MAX_BODY) {
                    throw new IOException("body too large");
                }
            }
            return body.toByteArray();
        }
        String length = headers.get("content-length");
        if (length == null) {
            return new byte[0];
        }
        int n = Integer.parseInt(length.trim());
        if (n < 0 || n > MAX_BODY) {
            throw new IOException("bad content length " + n);
        }
        return readFully(in, n);
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] data = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(data, off, n - off);
            if (r < 0) {
                throw new IOException("body cut short");
            }
            off += r;
        }
        return data;
    }

    /** One line without its CR LF, bytes read as UTF-8; null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            line.write(b);
            if (line.size() > MAX_LINE) {
                throw new IOException("line too long");
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        byte[] bytes = line.toByteArray();
        int len = bytes.length;
        if (len > 0 && bytes[len - 1] == '\r') {
            len--;
        }
        return new String(bytes, 0, len, StandardCharsets.UTF_8);
    }
}
