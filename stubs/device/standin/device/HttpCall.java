// Stand-in for the dash-cam's web server side of one HTTP exchange: the request exactly as the app's clients
// (HttpURLConnection, Apache HttpClient, OkHttp) put it on the wire, and the reply written back. The cam's
// firmware takes raw, unencoded query values (backslashes, spaces, ':' and '+'), so the target is kept as sent.
package standin.device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds one parsed request (method, raw target, decoded path, query pairs, lower-cased headers,
 * body) and writes its single reply to the connection's output stream. The constructor splits the
 * target at the first '?' and percent-decodes the path and each query key and value, leaving '+'
 * as it is. reply, replyText and replyFile each write a status line with Connection: close, send
 * headers only for HEAD, and set the replied flag that the server checks before sending a
 * fallback. replyFile serves one byte range with 206, or 416 when the range cannot be met.
 * firstUploadedFile scans a multipart body for the first part whose disposition names a file.
 */
final class HttpCall {

    final String method;
    /** Path and query as received, e.g. "/?custom=1&cmd=4003&str=A:\CARDV\MOVIE\x.MOV". */
    final String target;
    /** Path part, %XX-decoded. */
    final String path;
    /** Query part as received ("" when none). */
    final String rawQuery;
    /** Query pairs in order, values %XX-decoded ('+' kept as '+'); a key without '=' has value "". */
    final List<String[]> params;
    /** Header names lower-cased. */
    final Map<String, String> headers;
    final byte[] body;

    private final OutputStream out;
    private boolean replied;

    HttpCall(String method, String target, Map<String, String> headers, byte[] body, OutputStream out) {
        this.method = method;
        this.target = target;
        int q = target.indexOf('?');
        this.path = percentDecode(q < 0 ? target : target.substring(0, q));
        this.rawQuery = q < 0 ? "" : target.substring(q + 1);
        this.params = parseQuery(rawQuery);
        this.headers = headers;
        this.body = body;
        this.out = out;
    }

    /** First value of a query key, or null. */
    String param(String name) {
        for (String[] p : params) {
            if (p[0].equals(name)) {
                return p[1];
            }
        }
        return null;
    }

    String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    boolean replied() {
        return replied;
    }

    void replyText(int code, String contentType, String text) throws IOException {
        reply(code, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    void reply(int code, String contentType, byte[] data) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(code).append(' ').append(reason(code)).append("\r\n");
        head.append("Content-Type: ").append(contentType).append("\r\n");
        head.append("Content-Length: ").append(data.length).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(method)) {
            out.write(data);
        }
        out.flush();
        replied = true;
    }

    /** Sends a file, honouring a single "Range: bytes=a-b" / "bytes=a-" / "bytes=-n" request. */
    void replyFile(File file, String contentType) throws IOException {
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int code = 200;
        String range = header("range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",") && length > 0) {
            String spec = range.substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    long n = Long.parseLong(spec.substring(1));
                    from = Math.max(0, length - n);
                } else if (dash > 0) {
                    from = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        to = Math.min(to, Long.parseLong(spec.substring(dash + 1)));
                    }
                }
                if (from > to || from >= length) {
                    StringBuilder head = new StringBuilder("HTTP/1.1 416 Range Not Satisfiable\r\n");
                    head.append("Content-Range: bytes */").append(length).append("\r\n");
                    head.append("Content-Length: 0\r\nConnection: close\r\n\r\n");
                    out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    replied = true;
                    return;
                }
                code = 206;
            } catch (NumberFormatException e) {
                from = 0;
                to = length - 1;
            }
        }
        long count = length == 0 ? 0 : to - from + 1;
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(code).append(' ').append(reason(code)).append("\r\n");
        head.append("Content-Type: ").append(contentType).append("\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        if (code == 206) {
            head.append("Content-Range: bytes ").append(from).append('-').append(to).append('/').append(length)
                    .append("\r\n");
        }
        head.append("Content-Length: ").append(count).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(method)) {
            try (InputStream in = new FileInputStream(file)) {
                in.skip(from);
                byte[] buf = new byte[8192];
                long left = count;
                while (left > 0) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) {
                        break;
                    }
                    out.write(buf, 0, n);
                    left -= n;
                }
            }
        }
        out.flush();
        replied = true;
    }

    /** The first part of a multipart/form-data body that carries a file: {fieldName, fileName} and its bytes. */
    Upload firstUploadedFile() {
        String type = header("content-type");
        if (type == null || body == null) {
            return null;
        }
        String boundary = null;
        for (String part : type.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return null;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return null;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                return null;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String partHead = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String disposition = null;
                for (String line : partHead.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                        disposition = line;
                    }
                }
                if (disposition != null && disposition.contains("filename=")) {
                    int dataStart = headEnd + 4;
                    int dataEnd = next - 2; // the CRLF before the next delimiter
                    if (dataEnd < dataStart) {
                        dataEnd = dataStart;
                    }
                    byte[] data = new byte[dataEnd - dataStart];
                    System.arraycopy(body, dataStart, data, 0, data.length);
                    return new Upload(attribute(disposition, "name"), attribute(disposition, "filename"), data);
                }
            }
            pos = next;
        }
        return null;
    }

    static final class Upload {
        final String field;
        final String fileName;
        final byte[] data;

        Upload(String field, String fileName, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.data = data;
        }
    }

    private static String attribute(String disposition, String name) {
        for (String part : disposition.split(";")) {
            String p = part.trim();
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static List<String[]> parseQuery(String query) {
        if (query == null || query.isEmpty()) {
            return Collections.emptyList();
        }
        List<String[]> list = new ArrayList<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            list.add(new String[]{percentDecode(key), percentDecode(value)});
        }
        return list;
    }

    /** Decodes valid %XX sequences (as UTF-8); everything else, '+' included, is kept as it is. */
    static String percentDecode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] raw = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < raw.length; i++) {
            byte b = raw[i];
            if (b == '%' && i + 2 < raw.length && hex(raw[i + 1]) >= 0 && hex(raw[i + 2]) >= 0) {
                bytes.write(hex(raw[i + 1]) * 16 + hex(raw[i + 2]));
                i += 2;
            } else {
                bytes.write(b);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        if (b >= '0' && b <= '9') {
            return b - '0';
        }
        if (b >= 'a' && b <= 'f') {
            return b - 'a' + 10;
        }
        if (b >= 'A' && b <= 'F') {
            return b - 'A' + 10;
        }
        return -1;
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 416: return "Range Not Satisfiable";
            default: return "Error";
        }
    }

    static Map<String, String> newHeaders() {
        return new LinkedHashMap<>();
    }
}
