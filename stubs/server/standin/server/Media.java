// Stand-in for the app server's file storage and media CDN (media.example, img.cdn.example, video.cdn.example,
// the Qiniu bucket): keeps uploaded files in memory and serves them back; makes the seed art (solid PNGs, a
// silent MP3, a placeholder MP4) and the captcha image.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {

    private Media() {
    }

    static final class Stored {
        final byte[] bytes;
        final String type;

        Stored(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /**
     * Uploaded files are held only in this in-memory map, so every one is lost when the process
     * ends or clear() runs, unlike a Qiniu bucket, which keeps an uploaded object until it is
     * deleted.
     */
    private static final Map<String, Stored> FILES = new ConcurrentHashMap<>();

    /** Prefixes the app puts before a stored path (PersonChangeData "/files", ZhiBoPrepare "/media"). */
    private static final String[] PREFIXES = {"/files", "/media", "/assets", "/leichao/data/upload/image"};

    static void put(String path, byte[] bytes, String type) {
        FILES.put(path.startsWith("/") ? path : "/" + path, new Stored(bytes, type));
    }

    static Stored find(String path) {
        Stored s = FILES.get(path);
        if (s != null) return s;
        for (String p : PREFIXES) {
            if (path.startsWith(p + "/")) {
                s = FILES.get(path.substring(p.length()));
                if (s != null) return s;
            }
        }
        return null;
    }

    static void clear() {
        FILES.clear();
    }

    static String typeOf(String name) {
        String n = name == null ? "" : name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mov")) return "video/quicktime";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    static String extOf(String name, String fallback) {
        if (name != null) {
            int dot = name.lastIndexOf('.');
            if (dot >= 0 && dot > name.lastIndexOf('/') && name.length() - dot <= 6) return name.substring(dot).toLowerCase();
        }
        return fallback;
    }

    // ---- PNG ----

    /** A solid-colour PNG of w x h pixels. */
    static byte[] solidPng(int w, int h, int rgb) {
        int[][] px = new int[h][w];
        for (int[] row : px) java.util.Arrays.fill(row, rgb);
        return png(px);
    }

    /** 3x5 digit and letter glyphs for the captcha, one string per row. */
    private static final String GLYPHS = "0123456789ABCDEFHKMNPRSTUVWXYZ";
    private static final String[] FONT = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001010010", "111101111101111", "111101111001111",
            "010101111101101", "110101110101110", "111100100100111", "110101101101110", "111100110100111",
            "111100110100100", "101101111101101", "101101110101101", "101111111101101", "101111111111101",
            "111101111100100", "110101110101101", "111100111001111", "111010010010010", "101101101101111",
            "101101101101010", "101101111111101", "101101010101101", "101101111010010", "111001010100111"};

    /** The captcha picture: the text in dark blocks over a light background with a few noise dots. */
    static byte[] captchaPng(String text) {
        int scale = 4, w = 20 + text.length() * 16, h = 32;
        int[][] px = new int[h][w];
        for (int[] row : px) java.util.Arrays.fill(row, 0xEEF3F8);
        Random r = new Random(text.hashCode());
        for (int i = 0; i < 60; i++) px[r.nextInt(h)][r.nextInt(w)] = 0x99AACC;
        for (int c = 0; c < text.length(); c++) {
            int g = GLYPHS.indexOf(Character.toUpperCase(text.charAt(c)));
            if (g < 0) continue;
            int ox = 10 + c * 16, oy = 6 + r.nextInt(3);
            int color = new int[]{0x1F3A93, 0x8E1E1E, 0x1E6E2E, 0x5A2A82}[c % 4];
            for (int y = 0; y < 5; y++) {
                for (int x = 0; x < 3; x++) {
                    if (FONT[g].charAt(y * 3 + x) != '1') continue;
                    for (int dy = 0; dy < scale; dy++)
                        for (int dx = 0; dx < scale; dx++) px[oy + y * scale + dy][ox + x * scale + dx] = color;
                }
            }
        }
        return png(px);
    }

    static String captchaAlphabet() {
        return "23456789ABCDEFHKMNPRSTUVWXYZ";
    }

    private static byte[] png(int[][] px) {
        int h = px.length, w = px[0].length;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int[] row : px) {
            raw.write(0);
            for (int p : row) {
                raw.write((p >> 16) & 0xFF);
                raw.write((p >> 8) & 0xFF);
                raw.write(p & 0xFF);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    // ---- audio / video placeholders ----

    /** About a second of silent MPEG-1 Layer III (128 kbit/s, 44.1 kHz, 417-byte frames). */
    static byte[] silentMp3() {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < 40; i++) out.write(frame, 0, frame.length);
        return out.toByteArray();
    }

    /** A plain placeholder for a video file: an MP4 'ftyp' box followed by a 'free' box. */
    static byte[] placeholderMp4() {
        ByteBuffer b = ByteBuffer.allocate(24 + 16);
        b.putInt(24).put("ftyp".getBytes(StandardCharsets.ISO_8859_1)).put("isom".getBytes(StandardCharsets.ISO_8859_1))
                .putInt(0x200).put("isom".getBytes(StandardCharsets.ISO_8859_1)).put("mp41".getBytes(StandardCharsets.ISO_8859_1));
        b.putInt(16).put("free".getBytes(StandardCharsets.ISO_8859_1)).putLong(0);
        return b.array();
    }

    static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
