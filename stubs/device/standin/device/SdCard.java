// Stand-in for the dash-cam's SD card: a folder on this machine laid out as the cam stores its recordings.
// Novatek: CARDV/MOVIE (videos), CARDV/MOVIE/RO (locked videos), CARDV/PHOTO (photos), named
// yyyy_MMdd_HHmmss_NNN.MOV/.JPG and addressed by the app as "A:\CARDV\...". Mstar: Normal/F and Event/F,
// named FILEyyMMdd-HHmmssF.MP4 / EMER..., addressed as "/SD/Normal/F/...". Without a given folder a temp folder
// with a few tiny sample files is made. Thumbnails are small generated JPEGs.
package standin.device;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

final class SdCard {

    static final String NOVATEK_MOVIE = "CARDV/MOVIE";
    static final String NOVATEK_RO = "CARDV/MOVIE/RO";
    static final String NOVATEK_PHOTO = "CARDV/PHOTO";
    static final String MSTAR_NORMAL = "Normal/F";
    static final String MSTAR_EVENT = "Event/F";

    final File root;
    final boolean temporary;
    private final boolean mstar;

    private SdCard(File root, boolean temporary, boolean mstar) {
        this.root = root;
        this.temporary = temporary;
        this.mstar = mstar;
    }

    static SdCard open(boolean mstar, File folder) throws IOException {
        boolean temporary = folder == null;
        File root = temporary ? Files.createTempDirectory("dvr-card-").toFile() : folder;
        SdCard card = new SdCard(root.getCanonicalFile(), temporary, mstar);
        card.makeFolders();
        if (temporary) {
            card.addSamples();
        }
        return card;
    }

    private void makeFolders() throws IOException {
        String[] dirs = mstar ? new String[]{MSTAR_NORMAL, MSTAR_EVENT}
                : new String[]{NOVATEK_MOVIE, NOVATEK_RO, NOVATEK_PHOTO};
        for (String d : dirs) {
            File f = new File(root, d);
            if (!f.isDirectory() && !f.mkdirs()) {
                throw new IOException("cannot make " + f);
            }
        }
    }

    private void addSamples() throws IOException {
        if (mstar) {
            write(MSTAR_NORMAL + "/FILE181203-101010F.MP4", videoBytes("FILE181203-101010F"));
            write(MSTAR_NORMAL + "/FILE181203-101110F.MP4", videoBytes("FILE181203-101110F"));
            write(MSTAR_NORMAL + "/FILE181204-093000F.MP4", videoBytes("FILE181204-093000F"));
            write(MSTAR_EVENT + "/EMER181203-101210F.MP4", videoBytes("EMER181203-101210F"));
        } else {
            write(NOVATEK_MOVIE + "/2018_1203_101010_001.MOV", videoBytes("2018_1203_101010_001"));
            write(NOVATEK_MOVIE + "/2018_1203_101110_002.MOV", videoBytes("2018_1203_101110_002"));
            write(NOVATEK_MOVIE + "/2018_1204_093000_003.MOV", videoBytes("2018_1204_093000_003"));
            write(NOVATEK_RO + "/2018_1203_101210_004.MOV", videoBytes("2018_1203_101210_004"));
            write(NOVATEK_PHOTO + "/2018_1203_101015_001.JPG", jpeg("2018_1203_101015_001", 320, 180));
            write(NOVATEK_PHOTO + "/2018_1204_093015_002.JPG", jpeg("2018_1204_093015_002", 320, 180));
        }
    }

    /** Writes a file under the card root (relative path with '/'), making folders as needed. */
    File write(String relative, byte[] data) throws IOException {
        File f = new File(root, relative);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    /** A tiny placeholder recording (not a playable video; the player is a stand-in too). */
    static byte[] videoBytes(String name) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < 2048) {
            sb.append("dash-cam sample recording ").append(name).append('\n');
        }
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A small solid JPEG whose colour follows the name (so different files look different). */
    static byte[] jpeg(String seed, int width, int height) {
        int h = seed.hashCode();
        int rgb = 0x404040 | (h & 0xBFBFBF);
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean band = y > height * 3 / 4;
                img.setRGB(x, y, band ? 0x202020 : rgb);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- listing ----

    /** Files under one folder of the card (recursively), sorted by name, newest (largest name) first. */
    List<File> list(String relativeFolder) {
        List<File> out = new ArrayList<>();
        collect(new File(root, relativeFolder), out);
        out.sort((a, b) -> b.getName().compareTo(a.getName()));
        return out;
    }

    /** Every file the cam would show: all of CARDV (Novatek) or Normal + Event (Mstar). */
    List<File> all() {
        List<File> out = new ArrayList<>();
        if (mstar) {
            collect(new File(root, "Normal"), out);
            collect(new File(root, "Event"), out);
        } else {
            collect(new File(root, "CARDV"), out);
        }
        Collections.sort(out);
        return out;
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, out);
            } else if (f.isFile()) {
                out.add(f);
            }
        }
    }

    String relative(File f) {
        String r = root.toPath().relativize(f.toPath()).toString();
        return r.replace(File.separatorChar, '/');
    }

    // ---- device path forms ----

    /** Novatek FPATH, e.g. "A:\CARDV\MOVIE\2018_1203_101010_001.MOV". */
    String fpath(File f) {
        return "A:\\" + relative(f).replace('/', '\\');
    }

    /** Mstar path, e.g. "/SD/Normal/F/FILE181203-101010F.MP4". */
    String sdPath(File f) {
        return "/SD/" + relative(f);
    }

    /** The device path the app sees for a file: FPATH (Novatek) or /SD/... (Mstar). */
    String devicePath(File f) {
        return mstar ? sdPath(f) : fpath(f);
    }

    /** File for a Novatek FPATH: the drive part up to the first backslash is dropped (as the app does). */
    File fromFpath(String fpath) {
        String p = fpath.replace('/', '\\');
        int colon = p.indexOf(":\\");
        if (colon >= 0 && colon < 3) {
            p = p.substring(colon + 2);
        }
        return resolve(p.replace('\\', '/'));
    }

    /** File for a Mstar path ("/SD/Normal/F/x.MP4" or "/Normal/F/x.MP4"). */
    File fromSdPath(String path) {
        String p = path;
        if (p.startsWith("/SD/")) {
            p = p.substring(3);
        } else if (p.startsWith("SD/")) {
            p = p.substring(2);
        }
        return resolve(p);
    }

    /** A path below the root, or null when it would leave the card. */
    File resolve(String relative) {
        String r = relative;
        while (r.startsWith("/")) {
            r = r.substring(1);
        }
        try {
            File f = new File(root, r).getCanonicalFile();
            if (f.equals(root) || f.getPath().startsWith(root.getPath() + File.separator)) {
                return f;
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    // ---- changes ----

    boolean delete(File f) {
        return f != null && f.isFile() && f.delete();
    }

    /** Moves a file into a folder under the root (keeping or changing its name); returns the new file. */
    File move(File f, String relativeFolder, String newName) throws IOException {
        File dir = new File(root, relativeFolder);
        dir.mkdirs();
        File dest = new File(dir, newName == null ? f.getName() : newName);
        Files.move(f.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return dest;
    }

    /** Empties the card (format) and puts the empty folders back. */
    void format() throws IOException {
        for (File f : all()) {
            f.delete();
        }
        makeFolders();
    }

    /** Removes the folder when it was made by the stand-in. */
    void dispose() {
        if (temporary) {
            deleteTree(root);
        }
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    // ---- names ----

    static boolean isPhoto(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png");
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".mov")) {
            return "video/quicktime";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (n.endsWith(".xml")) {
            return "text/xml";
        }
        return "application/octet-stream";
    }

    /** "2018/12/03 10:10:10" from a Novatek name "2018_1203_101010_001.MOV" (file time when it doesn't fit). */
    static String novatekTime(File f) {
        String n = f.getName();
        if (n.length() >= 16 && n.charAt(4) == '_' && n.charAt(9) == '_') {
            return n.substring(0, 4) + "/" + n.substring(5, 7) + "/" + n.substring(7, 9) + " "
                    + n.substring(10, 12) + ":" + n.substring(12, 14) + ":" + n.substring(14, 16);
        }
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ROOT).format(new Date(f.lastModified()));
    }

    /** "2018-12-03 10:10:10" from a Mstar name "...181203-101010F.MP4" (file time when it doesn't fit). */
    static String mstarTime(File f) {
        String n = f.getName();
        if (n.length() >= 18) {
            String t = n.substring(n.length() - 18);
            if (t.charAt(6) == '-') {
                return "20" + t.substring(0, 2) + "-" + t.substring(2, 4) + "-" + t.substring(4, 6) + " "
                        + t.substring(7, 9) + ":" + t.substring(9, 11) + ":" + t.substring(11, 13);
            }
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(f.lastModified()));
    }
}
