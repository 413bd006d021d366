// Stand-in for the Mstar-style dash-cam's CGI (SSID xiaofangq): /cgi-bin/Config.cgi?action=get|set|dir|del|pro
// &property=...[&value=...] with plain-text replies "0\nOK\n..." (the app checks for "OK"; menu reads are
// "Camera.Menu.<Key>=<Value>" lines after two header lines), XML dir listings of Normal/Event with paging,
// /thumb/<path> thumbnails, file download by /SD/... path, and /cgi-bin/FWupload.cgi (upload, then action=flash).
package standin.device;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MstarCommands implements MiniHttpServer.Handler {

    private static final String TEXT = "text/plain; charset=UTF-8";
    static final String OK = "0\nOK\n";
    static final String FAIL = "709\n?\n";

    /** Camera.Menu keys and the values the app understands (order as the cam lists them). */
    static final String[][] DEFAULTS = {
            {"VideoRes", "1080P30"},          // 1080P30 / 720P30
            {"VideoClipTime", "1MIN"},        // 1MIN / 3MIN / 5MIN
            {"GSensor", "LEVEL2"},            // LEVEL0 high / LEVEL2 mid / LEVEL4 low
            {"SoundRecord", "ON"},            // ON / OFF
            {"RecStamp", "ON"},               // ON / OFF
            {"RecordMode", "ParkingMode"},    // ParkingMode / ShrinkMode
            {"TimelapseTime", "OFF"},         // OFF / 12H / 24H / 48H / 7DAYS
            {"RecordDisplayMode", "VideoMode"}, // TimeMode / VideoMode
            {"FWversion", "XFQ_V1.0.12"},     // last two chars = OTA version
            {"DeviceID", "A1B2C3D4E5F60001"}, // first 12 chars = MAC id
    };

    /** set properties that drive the cam's navigation display. */
    private static final String[] NAVIGATION = {"NormalIcon", "Distance", "LimitSpeed", "ExitNavigation"};

    private final DeviceStandIn device;

    MstarCommands(DeviceStandIn device) {
        this.device = device;
    }

    @Override
    public void handle(HttpCall call) throws IOException {
        String path = call.path;
        if ("/cgi-bin/Config.cgi".equals(path)) {
            call.replyText(200, TEXT, config(call));
            return;
        }
        if ("/cgi-bin/FWupload.cgi".equals(path)) {
            firmware(call);
            return;
        }
        if (path.startsWith("/thumb/")) {
            File f = device.card().fromSdPath(path.substring("/thumb".length()));
            if (f == null || !f.isFile()) {
                call.replyText(404, TEXT, "no such file");
                return;
            }
            call.reply(200, "image/jpeg", device.thumbnail(f));
            return;
        }
        if ("GET".equals(call.method) || "HEAD".equals(call.method)) {
            File f = device.card().fromSdPath(path);
            if (f == null || !f.isFile()) {
                call.replyText(404, TEXT, "no such file");
                return;
            }
            call.replyFile(f, SdCard.contentType(f.getName()));
            return;
        }
        call.replyText(405, TEXT, "method not allowed");
    }

    private String config(HttpCall call) throws IOException {
        String action = call.param("action");
        String property = call.param("property");
        if (action == null) {
            return FAIL;
        }
        switch (action) {
            case "get":
                return get(property);
            case "set":
                return set(call.params);
            case "dir":
                return dir(property, call.param("from"), call.param("count"));
            case "del": {
                File f = property == null ? null : device.card().fromSdPath(property);
                return device.deleteFile(f) ? OK : FAIL;
            }
            case "pro": {
                File f = property == null ? null : device.card().fromSdPath(property);
                return device.lockFile(f) ? OK : FAIL;
            }
            default:
                return FAIL;
        }
    }

    private String get(String property) {
        if (property == null) {
            return FAIL;
        }
        if ("Camera.Menu.*".equals(property)) {
            StringBuilder sb = new StringBuilder(OK);
            for (Map.Entry<String, String> e : device.settings().entrySet()) {
                sb.append("Camera.Menu.").append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
            return sb.toString();
        }
        if ("ParkingDet".equals(property)) {
            // reported once: "NONE" (<= 10 chars) when nothing happened, else the event file's name
            return OK + "Camera.Menu.ParkingDet=" + device.takeParkingEvent() + "\n";
        }
        String key = property.startsWith("Camera.Menu.") ? property.substring(12) : property;
        String value = device.setting(key);
        return value == null ? OK : OK + "Camera.Menu." + key + "=" + value + "\n";
    }

    /**
     * Pairs each "property" with the "value" (and value2..value5) after it, so
     * "property=Net.WIFI_AP.SSID&value=x&property=Net.WIFI_AP.CryptoKey&value=y" sets both.
     */
    private String set(List<String[]> params) throws IOException {
        List<Object[]> sets = new ArrayList<>();
        String property = null;
        Map<String, String> values = null;
        for (String[] p : params) {
            if ("property".equals(p[0])) {
                if (property != null) {
                    sets.add(new Object[]{property, values});
                }
                property = p[1];
                values = new LinkedHashMap<>();
            } else if (property != null && p[0].startsWith("value")) {
                values.put(p[0], p[1]);
            }
        }
        if (property != null) {
            sets.add(new Object[]{property, values});
        }
        if (sets.isEmpty()) {
            return FAIL;
        }
        for (Object[] s : sets) {
            @SuppressWarnings("unchecked")
            Map<String, String> v = (Map<String, String>) s[1];
            if (!apply((String) s[0], v)) {
                return FAIL;
            }
        }
        return OK;
    }

    private boolean apply(String property, Map<String, String> values) throws IOException {
        String value = values.get("value");
        switch (property) {
            case "Net":
                // reset&value2=<ssid>&value3=<key>&value4=AES&value5=STA|AP
                if (!"reset".equals(value)) {
                    return false;
                }
                if ("STA".equals(values.get("value5"))) {
                    device.joinHotspot(values.get("value2"), values.get("value3"));
                } else {
                    device.putState("Net", "reset " + values.get("value5"));
                }
                return true;
            case "Net.WIFI_AP.SSID":
                device.setWifiSsid(value);
                return true;
            case "Net.WIFI_AP.CryptoKey":
                device.setWifiPassword(value);
                return true;
            case "FactoryReset":
                device.resetSettings();
                return true;
            case "SD0":
                if (!"format".equals(value)) {
                    return false;
                }
                device.formatCard();
                return true;
            case "Setting": // enter | exit | heartbeat (file browsing / settings mode)
                if ("enter".equals(value)) {
                    device.setRecording(false);
                } else if ("exit".equals(value)) {
                    device.setRecording(true);
                }
                device.putState("Setting", value);
                return true;
            case "TimeSettings": // yyyy$MM$dd$HH$mm$ss
                device.setClockDate(value);
                return true;
            case "HeartBeat":
            case "UIMode":
                device.putState(property, value);
                return true;
            default:
                break;
        }
        for (String nav : NAVIGATION) {
            if (nav.equals(property)) {
                device.navigation(property + "=" + value);
                return true;
            }
        }
        if (value == null) {
            return false;
        }
        device.putSetting(property, value);
        return true;
    }

    private String dir(String folder, String fromText, String countText) {
        String relative;
        if ("Normal".equals(folder)) {
            relative = "Normal";
        } else if ("Event".equals(folder)) {
            relative = "Event";
        } else {
            return FAIL;
        }
        int from = parse(fromText, 0);
        int count = parse(countText, 30);
        List<File> files = device.card().list(relative);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        int end = Math.min(files.size(), from + count);
        for (int i = Math.max(0, from); i < end; i++) {
            File f = files.get(i);
            sb.append("<file>\n");
            sb.append("<name>").append(NovatekCommands.escape(device.card().sdPath(f))).append("</name>\n");
            sb.append("<format>").append(f.getName().toLowerCase().endsWith(".mp4") ? "mp4" : "other")
                    .append("</format>\n");
            sb.append("<size>").append(f.length()).append("</size>\n");
            sb.append("<attr>").append("Event".equals(relative) ? "RO" : "RW").append("</attr>\n");
            sb.append("<time>").append(SdCard.mstarTime(f)).append("</time>\n");
            sb.append("</file>\n");
        }
        sb.append("<amount>").append(Math.max(0, end - Math.max(0, from))).append("</amount>\n");
        sb.append("</DCIM>\n");
        return sb.toString();
    }

    private void firmware(HttpCall call) throws IOException {
        if ("POST".equals(call.method)) {
            HttpCall.Upload up = call.firstUploadedFile();
            if (up == null) {
                call.replyText(400, TEXT, FAIL);
                return;
            }
            device.receiveFirmware(up.fileName, up.data);
            call.replyText(200, TEXT, OK);
            return;
        }
        if ("flash".equals(call.param("action"))) {
            call.replyText(200, TEXT, device.flashFirmware() ? OK : FAIL);
            return;
        }
        call.replyText(200, TEXT, FAIL);
    }

    private static int parse(String s, int fallback) {
        try {
            return s == null || s.isEmpty() ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
