// Stand-in for the Novatek-style dash-cam's HTTP command set (SSID xiaofangd/xiaofangb/xiaofangy):
// GET /?custom=1&cmd=N[&par=P|&str=S] answered with <Function><Cmd>N</Cmd><Status>S</Status>[<Value>v</Value>]
// as the app's parse/ classes read it (3014 as Cmd/Status pairs, 3015 as <LIST><ALLFile><File>...),
// thumbnails (GET <file path>?custom=1&cmd=4001), downloads by path, and the firmware upload (multipart POST /).
package standin.device;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Each request takes one of four paths: a custom command at the root gets an XML answer, a custom
 * command on another path serves a thumbnail (4001) or answers -256, a plain POST is taken as the
 * firmware upload, and a plain GET or HEAD downloads a file or lists a folder. Some answers are
 * fixed rather than read from the card or device: 3024 always reports Value 1. 2001 without par
 * and an empty 3004 passphrase give -1. Commands 6001 to 6021 are only passed on as navigation
 * hints, and any other unknown number gets -256.
 */
final class NovatekCommands implements MiniHttpServer.Handler {

    private static final String XML = "text/xml; charset=UTF-8";

    /** Menu settings the app reads from 3014 (stored as pref "<cmd>") and sets with par. */
    static final String[][] DEFAULTS = {
            {"2002", "0"},  // movie size: 0 = 1080P, 1 = 720P
            {"2003", "1"},  // cyclic recording: 1 = 1 min, 2 = 3 min, 3 = 5 min
            {"2007", "1"},  // movie audio: 0 off, 1 on
            {"2008", "1"},  // date imprint: 0 off, 1 on
            {"2011", "2"},  // G-sensor: 1 low, 2 mid, 3 high
            {"8008", "0"},  // collision flag (cleared by 8009)
            {"8010", "0"},  // screen mode
            {"8013", "1"},  // timelapse: 1 off, 2 12H, 3 24H, 4 48H, 5 7 days
            {"8015", "1"},  // screen on/off
            {"8016", "0"},  // record mode: 0 parking, 1 shrink
    };

    private final DeviceStandIn device;

    NovatekCommands(DeviceStandIn device) {
        this.device = device;
    }

    @Override
    public void handle(HttpCall call) throws IOException {
        String cmd = call.param("cmd");
        boolean custom = "1".equals(call.param("custom")) && cmd != null;
        if (custom && !isRoot(call.path)) {
            if ("4001".equals(cmd)) {
                thumbnail(call);
            } else {
                call.replyText(200, XML, function(cmd, "-256", null));
            }
            return;
        }
        if (custom) {
            call.replyText(200, XML, command(call, cmd.trim()));
            return;
        }
        if ("POST".equals(call.method)) {
            upload(call);
            return;
        }
        if ("GET".equals(call.method) || "HEAD".equals(call.method)) {
            download(call);
            return;
        }
        call.replyText(405, "text/plain", "method not allowed");
    }

    private static boolean isRoot(String path) {
        return path.isEmpty() || "/".equals(path);
    }

    private String command(HttpCall call, String cmd) throws IOException {
        String par = call.param("par");
        String str = call.param("str");
        switch (cmd) {
            case "3014": // query all current settings: Cmd/Status pairs
                return settingsList();
            case "3024": // storage card state: 1 = card in
                return function(cmd, "0", "1");
            case "3012": // firmware version
                return function(cmd, "0", device.firmwareVersion());
            case "2016": // seconds recorded so far; 0 = not recording
                return function(cmd, "0", String.valueOf(device.recordingSeconds()));
            case "3005": // date yyyy-MM-dd
                device.setClockDate(str);
                return function(cmd, "0", null);
            case "3006": // time HH:mm:ss
                device.setClockTime(str);
                return function(cmd, "0", null);
            case "8007": // MAC id
                return function(cmd, "0", device.macId());
            case "8006": // urgent lock state
                return function(cmd, "0", device.isLocked() ? "1" : "0");
            case "2001": // record: par 1 start, 0 stop
                if (par == null) {
                    return function(cmd, "-1", null);
                }
                device.setRecording("1".equals(par));
                return function(cmd, "0", null);
            case "8009": // collision cancel
                device.putSetting("8008", "0");
                return function(cmd, "0", null);
            case "8008": // collision check
                return function(cmd, "0", device.setting("8008"));
            case "2002":
            case "2003":
            case "2007":
            case "2008":
            case "2011":
            case "8010":
            case "8013":
            case "8015":
            case "8016":
                if (par == null) {
                    return function(cmd, "0", device.setting(cmd));
                }
                device.putSetting(cmd, par);
                return function(cmd, "0", null);
            case "3004": // Wi-Fi passphrase
                if (str == null || str.isEmpty()) {
                    return function(cmd, "-1", null);
                }
                device.setWifiPassword(str);
                return function(cmd, "0", null);
            case "3011": // system reset
                device.resetSettings();
                return function(cmd, "0", null);
            case "3010": // format the card
                device.formatCard();
                return function(cmd, "0", null);
            case "8002": // join the phone's hotspot: str = ssid:key:keyMgmt (or ssid:S+pwd:P+enctype:N)
                return hotspot(cmd, str);
            case "3013": // firmware update from the uploaded file
                return function(cmd, device.flashFirmware() ? "0" : "-1", null);
            case "3015": // file list
                return fileList();
            case "4003": { // delete one file by FPATH
                File f = str == null ? null : device.card().fromFpath(str);
                return function(cmd, device.deleteFile(f) ? "0" : "-1", null);
            }
            case "8012": { // lock: move the video into MOVIE\RO
                File f = str == null ? null : device.card().fromFpath(str);
                return function(cmd, device.lockFile(f) ? "0" : "-1", null);
            }
            case "1001": // capture a photo
                return capture(cmd);
            case "3001": // mode change
            case "2010": // live view size
            case "2015": // live view start/stop
            case "3016": // heartbeat
                if (par != null) {
                    device.putState(cmd, par);
                }
                return function(cmd, "0", null);
            default:
                break;
        }
        int n;
        try {
            n = Integer.parseInt(cmd);
        } catch (NumberFormatException e) {
            return function(cmd, "-256", null);
        }
        if (n >= 6001 && n <= 6021) { // navigation hints on the cam's screen
            device.navigation(cmd + "=" + (par != null ? par : str));
            return function(cmd, "0", null);
        }
        return function(cmd, "-256", null); // unknown command, as the firmware answers
    }

    private String hotspot(String cmd, String str) {
        if (str == null || str.indexOf(':') < 0) {
            return function(cmd, "-1", null);
        }
        String ssid;
        String key;
        if (str.startsWith("ssid:") && str.contains("+pwd:")) {
            int p = str.indexOf("+pwd:");
            int e = str.indexOf("+enctype:");
            ssid = str.substring(5, p);
            key = str.substring(p + 5, e > p ? e : str.length());
        } else {
            int first = str.indexOf(':');
            int last = str.lastIndexOf(':');
            ssid = str.substring(0, first);
            key = last > first ? str.substring(first + 1, last) : str.substring(first + 1);
        }
        device.joinHotspot(ssid, key);
        return function(cmd, "0", null);
    }

    private String settingsList() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n");
        for (Map.Entry<String, String> e : device.settings().entrySet()) {
            sb.append("<Cmd>").append(e.getKey()).append("</Cmd>\n");
            sb.append("<Status>").append(escape(e.getValue())).append("</Status>\n");
        }
        sb.append("</Function>\n");
        return sb.toString();
    }

    private String fileList() {
        SdCard card = device.card();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        for (File f : card.all()) {
            String fpath = card.fpath(f);
            boolean locked = fpath.toUpperCase(Locale.ROOT).contains("\\RO\\");
            sb.append("<ALLFile><File>\n");
            sb.append("<NAME>").append(escape(f.getName())).append("</NAME>\n");
            sb.append("<FPATH>").append(escape(fpath)).append("</FPATH>\n");
            sb.append("<SIZE>").append(f.length()).append("</SIZE>\n");
            sb.append("<TIMECODE>").append(f.lastModified() / 1000).append("</TIMECODE>\n");
            sb.append("<TIME>").append(SdCard.novatekTime(f)).append("</TIME>\n");
            sb.append("<ATTR>").append(locked ? 33 : 32).append("</ATTR></File>\n");
            sb.append("</ALLFile>\n");
        }
        sb.append("</LIST>\n");
        return sb.toString();
    }

    private String capture(String cmd) throws IOException {
        String name = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.ROOT).format(new Date()) + "_"
                + String.format(Locale.ROOT, "%03d", device.card().list(SdCard.NOVATEK_PHOTO).size() + 1) + ".JPG";
        File f = device.card().write(SdCard.NOVATEK_PHOTO + "/" + name, SdCard.jpeg(name, 320, 180));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n");
        sb.append("<Cmd>").append(cmd).append("</Cmd>\n<Status>0</Status>\n");
        sb.append("<File>\n<NAME>").append(escape(name)).append("</NAME>\n");
        sb.append("<FPATH>").append(escape(device.card().fpath(f))).append("</FPATH></File>\n");
        sb.append("</Function>\n");
        return sb.toString();
    }

    private void thumbnail(HttpCall call) throws IOException {
        File f = device.card().resolve(call.path);
        if (f == null || !f.isFile()) {
            call.replyText(404, "text/plain", "no such file");
            return;
        }
        call.reply(200, "image/jpeg", device.thumbnail(f));
    }

    private void download(HttpCall call) throws IOException {
        File f = device.card().resolve(call.path);
        if (f == null || !f.exists()) {
            call.replyText(404, "text/plain", "no such file");
            return;
        }
        if (f.isDirectory()) {
            call.replyText(200, "text/html; charset=UTF-8", listing(call.path, f));
            return;
        }
        call.replyFile(f, SdCard.contentType(f.getName()));
    }

    private String listing(String path, File dir) {
        StringBuilder sb = new StringBuilder("<html><body><h1>").append(escape(path)).append("</h1><ul>\n");
        File[] children = dir.listFiles();
        if (children != null) {
            java.util.Arrays.sort(children);
            String base = path.endsWith("/") ? path : path + "/";
            for (File c : children) {
                String name = c.getName() + (c.isDirectory() ? "/" : "");
                sb.append("<li><a href=\"").append(escape(base + name)).append("\">").append(escape(name))
                        .append("</a></li>\n");
            }
        }
        return sb.append("</ul></body></html>\n").toString();
    }

    private void upload(HttpCall call) throws IOException {
        HttpCall.Upload up = call.firstUploadedFile();
        if (up == null) {
            call.replyText(400, "text/plain", "no file part");
            return;
        }
        device.receiveFirmware(up.fileName, up.data);
        call.replyText(200, "text/html; charset=UTF-8", "<html><body>upload OK</body></html>\n");
    }

    static String function(String cmd, String status, String value) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n");
        sb.append("<Cmd>").append(escape(cmd)).append("</Cmd>\n");
        sb.append("<Status>").append(status).append("</Status>\n");
        if (value != null && !value.isEmpty()) {
            sb.append("<Value>").append(escape(value)).append("</Value>\n");
        }
        sb.append("</Function>\n");
        return sb.toString();
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
