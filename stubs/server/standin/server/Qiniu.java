// Stand-in for the Qiniu upload host (upload-z2.qiniu.com, Zone.zone2, as qiniu-android-sdk 7.3.3 calls it):
// the form upload (multipart POST "/" with token, key, file) and the resumable upload for files above the
// SDK's threshold (POST /mkblk/<size>, /bput/<ctx>/<offset>, /mkfile/<size>/.../key/<base64 key>). Uploaded
// files are stored under "/<key>" and served back from this server.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

final class Qiniu {

    private Qiniu() {
    }

    /** resumable upload contexts -> the bytes of their block so far */
    private static final Map<String, java.io.ByteArrayOutputStream> BLOCKS = new ConcurrentHashMap<>();

    private static Http.Raw error(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", msg);
        return Http.json(code, m).header("X-Reqid", "standin-" + Store.tag());
    }

    private static Http.Raw ok(Map<String, Object> m) {
        return Http.json(200, m).header("X-Reqid", "standin-" + Store.tag());
    }

    /**
     * Qiniu verifies a token's signature and deadline. This stub accepts only the exact token
     * strings handed out by get_qiniu_token and never checks the deadline.
     */
    private static String bucketOf(String token) {
        return token == null ? null : AppServer.store().qiniuTokens.get(token.trim());
    }

    private static long crc(byte[] b) {
        CRC32 c = new CRC32();
        c.update(b);
        return c.getValue();
    }

    private static Http.Raw stored(String key, byte[] bytes, String bucket) {
        Media.put("/" + key, bytes, Media.typeOf(key));
        Map<String, Object> m = new LinkedHashMap<>();
        // This hash is an MD5 prefix, not Qiniu's SHA-1-based etag of the content.
        m.put("hash", "Fh" + Store.md5(new String(bytes, StandardCharsets.ISO_8859_1)).substring(0, 26));
        m.put("key", key);
        m.put("bucket", bucket);
        m.put("fsize", bytes.length);
        System.out.println("[server] qiniu stored " + key + " (" + bytes.length + " bytes)");
        return ok(m);
    }

    static Object handle(Http.Req r, String path) {
        String auth = r.header("Authorization");
        if ("/".equals(path)) {
            String bucket = bucketOf(r.p("token"));
            if (bucket == null) return error(401, "bad token");
            if (r.files.isEmpty()) return error(400, "file not specified");
            Http.Part f = r.files.get(0);
            if (r.has("crc32") && Long.parseLong(r.p("crc32")) != crc(f.bytes)) return error(406, "crc32 not match");
            // With no key, Qiniu stores the file under its hash. Here the key is unrelated to the
            // content.
            String key = r.has("key") ? r.params.get("key") : "Fh" + Store.md5(Store.tag());
            return stored(key, f.bytes, bucket);
        }
        String bucket = auth != null && auth.startsWith("UpToken ") ? bucketOf(auth.substring(8)) : null;
        if (bucket == null) return error(401, "bad token");
        String[] seg = r.path.split("/");
        if (path.startsWith("/mkblk/") || path.startsWith("/bput/")) {
            String ctx;
            java.io.ByteArrayOutputStream block;
            if (path.startsWith("/mkblk/")) {
                ctx = "ctx" + AppServer.store().id() + "x" + Store.tag();
                block = new java.io.ByteArrayOutputStream();
                BLOCKS.put(ctx, block);
            } else {
                ctx = seg.length > 2 ? seg[2] : "";
                block = BLOCKS.get(ctx);
                if (block == null) return error(701, "invalid context");
            }
            block.write(r.body, 0, r.body.length);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ctx", ctx);
            m.put("checksum", Store.md5(ctx));
            m.put("crc32", crc(r.body));
            m.put("offset", block.size());
            m.put("host", AppServer.baseUrl());
            m.put("expired_at", Store.now() + 86400);
            return ok(m);
        }
        // /mkfile/<fsize>[/mimeType/<b64>][/fname/<b64>][/key/<b64>][/x:..]
        String key = null;
        for (int i = 3; i + 1 < seg.length; i += 2) {
            if ("key".equals(seg[i])) key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
        }
        java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
        for (String ctx : new String(r.body, StandardCharsets.UTF_8).split(",")) {
            java.io.ByteArrayOutputStream b = BLOCKS.remove(ctx.trim());
            if (b == null) return error(701, "invalid context " + ctx);
            byte[] bytes = b.toByteArray();
            all.write(bytes, 0, bytes.length);
        }
        if (seg.length > 2 && Long.parseLong(seg[2]) != all.size()) return error(400, "size mismatch");
        if (key == null) key = "Fh" + Store.md5(Store.tag());
        return stored(key, all.toByteArray(), bucket);
    }
}
