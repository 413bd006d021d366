// Stand-in for the car dash-cam ("DVR") the app joins over Wi-Fi, which these machines lack. It plays one model,
// chosen at start: "novatek" (the app sees an SSID with xiaofangd/xiaofangb/xiaofangy: HTTP commands
// /?custom=1&cmd=N with XML replies, status pushes on TCP 3333, hotspot contact over TCP 15678) or "mstar"
// (xiaofangq: /cgi-bin/Config.cgi, text replies, hotspot contact over UDP 15678). It binds HTTP port 80 (and 3333)
// on a loopback address (default 127.0.0.2; the app's setting smalldvr.device points there), serves a card folder
// of small sample files, keeps its settings, recording and lock state, and logs every request for tests.
//
// In-process use (tests):  DeviceStandIn cam = DeviceStandIn.start("novatek");  ...  DeviceStandIn.requests();
//                          cam.push(1); cam.settings(); cam.files();  ...  DeviceStandIn.stop();  (in @After)
package standin.device;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class DeviceStandIn {

    public static final String NOVATEK = "novatek";
    public static final String MSTAR = "mstar";
    public static final String DEFAULT_ADDRESS = "127.0.0.2";
    public static final String DEFAULT_PHONE = "127.0.0.1";
    /** The app's fixed ports: HTTP, Novatek status socket, and the phone's hotspot listener. */
    public static final int HTTP_PORT = 80;
    public static final int STATUS_PORT = 3333;
    public static final int PHONE_PORT = 15678;

    private static DeviceStandIn current;

    /**
     * JVM-wide handle on the running cam (an AutoCloseable kept in the system properties): Robolectric loads
     * this class once per sandbox, so a cam started from another sandbox is only reachable this way, and it
     * still holds ports 80/3333 until closed.
     */
    private static final String RUNNING_KEY = "standin.device.running";

    // ---------------------------------------------------------------- static API

    /**
     * Starts the cam (stopping one already running in this JVM).
     *
     * @param model        "novatek" or "mstar"
     * @param bindAddress  address to serve on (null: 127.0.0.2)
     * @param cardFolder   card folder to serve (null: a temp folder with sample files, removed at stop)
     * @param phoneAddress where the phone listens on 15678 for hotspot contact (null: 127.0.0.1)
     */
    public static synchronized DeviceStandIn start(String model, String bindAddress, File cardFolder,
                                                   String phoneAddress) throws IOException {
        stop();
        DeviceStandIn device = new DeviceStandIn(model, bindAddress, cardFolder, phoneAddress);
        try {
            device.open();
        } catch (IOException | RuntimeException e) {
            device.shutdown();
            throw e;
        }
        current = device;
        System.getProperties().put(RUNNING_KEY, (AutoCloseable) device::shutdown);
        return device;
    }

    /** Stops the running cam (also one started from another Robolectric sandbox) and frees its ports. */
    public static synchronized void stop() {
        if (current != null) {
            current.shutdown();
            current = null;
        }
        Object other = System.getProperties().remove(RUNNING_KEY);
        if (other instanceof AutoCloseable) {
            try {
                ((AutoCloseable) other).close();
            } catch (Exception ignored) {
            }
        }
    }

    /** The running cam, or null. */
    public static synchronized DeviceStandIn current() {
        return current;
    }

    /** Every request the running cam received, oldest first (empty when none runs). */
    public static List<Request> requests() {
        DeviceStandIn d = current();
        return d == null ? Collections.emptyList() : d.requestLog();
    }

    /** Waits for a request whose target (path + query, as sent) contains the text; null on timeout. */
    public static Request awaitRequest(String targetContains, long timeoutMs) throws InterruptedException {
        DeviceStandIn d = current();
        return d == null ? null : d.await(r -> r.target().contains(targetContains), timeoutMs);
    }

    // ---------------------------------------------------------------- one request

    /** One request as received. */
    public static final class Request {
        private final long time;
        private final String method;
        private final String target;
        private final List<String[]> params;
        private final int bodyLength;

        Request(HttpCall call) {
            time = System.currentTimeMillis();
            method = call.method;
            target = call.target;
            params = call.params;
            bodyLength = call.body == null ? 0 : call.body.length;
        }

        public long time() {
            return time;
        }

        /** Path and query exactly as sent, e.g. "/?custom=1&cmd=2001&par=1". */
        public String target() {
            return target;
        }

        /** First value of a query key ("cmd", "par", "str", "action", "property", "value" ...), or null. */
        public String param(String name) {
            for (String[] p : params) {
                if (p[0].equals(name)) {
                    return p[1];
                }
            }
            return null;
        }

        /** Novatek command number, or -1 when the request carries none. */
        public int cmd() {
            try {
                return Integer.parseInt(param("cmd"));
            } catch (RuntimeException e) {
                return -1;
            }
        }

        @Override
        public String toString() {
            return method + " " + target + (bodyLength > 0 ? " (" + bodyLength + " bytes)" : "");
        }
    }

    // ---------------------------------------------------------------- instance

    private final String model;
    private final boolean mstar;
    private final InetAddress bindAddress;
    private final InetAddress phoneAddress;
    private final File cardFolder;

    private SdCard card;
    private MiniHttpServer http;
    private StatusSocket status;
    private volatile boolean running;
    private volatile boolean echo;

    private final List<Request> log = new ArrayList<>();
    private final List<String> notes = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, String> state = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> navigation = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> thumbnails = new ConcurrentHashMap<>();

    private volatile boolean recording = true; // a cam records from power-on
    private volatile long recordingSince = System.currentTimeMillis();
    private volatile boolean locked;
    private volatile String parkingEvent = "NONE";
    private volatile String wifiSsid;
    private volatile String wifiPassword = "12345678";
    private volatile String hotspotSsid;
    private volatile String hotspotPassword;
    private volatile String phoneReply;
    private volatile byte[] firmware;
    private volatile String firmwareName;
    private volatile boolean firmwareFlashed;
    private volatile long joinDelayMs = 1000;
    private volatile long joinWindowMs = 60000;

    private DeviceStandIn(String model, String bindAddress, File cardFolder, String phoneAddress)
            throws IOException {
        String m = model == null ? NOVATEK : model.trim().toLowerCase(Locale.ROOT);
        if (m.contains("xiaofangq")) {
            m = MSTAR;
        } else if (m.startsWith("xiaofang")) {
            m = NOVATEK;
        }
        if (!NOVATEK.equals(m) && !MSTAR.equals(m)) {
            throw new IllegalArgumentException("model must be novatek or mstar: " + model);
        }
        this.model = m;
        this.mstar = MSTAR.equals(m);
        this.bindAddress = InetAddress.getByName(bindAddress == null ? DEFAULT_ADDRESS : bindAddress);
        this.phoneAddress = InetAddress.getByName(phoneAddress == null ? DEFAULT_PHONE : phoneAddress);
        this.cardFolder = cardFolder;
        this.wifiSsid = mstar ? "xiaofangq_standin" : "xiaofangd_standin";
        loadDefaults();
    }

    private void open() throws IOException {
        card = SdCard.open(mstar, cardFolder);
        running = true;
        MiniHttpServer.Handler handler = mstar ? new MstarCommands(this) : new NovatekCommands(this);
        http = new MiniHttpServer(bindAddress, HTTP_PORT, handler, this::received);
        if (!mstar) {
            status = new StatusSocket(bindAddress, STATUS_PORT);
        }
    }

    private void shutdown() {
        running = false;
        if (http != null) {
            http.close();
        }
        if (status != null) {
            status.close();
        }
        if (card != null) {
            card.dispose();
        }
    }

    private void loadDefaults() {
        synchronized (settings) {
            settings.clear();
            for (String[] kv : mstar ? MstarCommands.DEFAULTS : NovatekCommands.DEFAULTS) {
                settings.put(kv[0], kv[1]);
            }
        }
    }

    private void received(HttpCall call) {
        Request r = new Request(call);
        synchronized (log) {
            log.add(r);
            log.notifyAll();
        }
        if (echo) {
            System.out.println("[device] " + r);
        }
    }

    // ---------------------------------------------------------------- what tests read

    public String model() {
        return model;
    }

    public boolean isMstar() {
        return mstar;
    }

    public boolean isRunning() {
        return running;
    }

    public InetAddress bindAddress() {
        return bindAddress;
    }

    public InetAddress phoneAddress() {
        return phoneAddress;
    }

    /** The card folder being served. */
    public File cardRoot() {
        return card.root;
    }

    public List<Request> requestLog() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void clearRequestLog() {
        synchronized (log) {
            log.clear();
        }
    }

    /** Requests whose target contains the text. */
    public List<Request> requests(String targetContains) {
        List<Request> out = new ArrayList<>();
        for (Request r : requestLog()) {
            if (r.target().contains(targetContains)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Novatek commands received, in order (e.g. [3014, 3024, 3012, 2016, 3005, 3006, 8007, 8006]). */
    public List<Integer> commands() {
        List<Integer> out = new ArrayList<>();
        for (Request r : requestLog()) {
            if (r.cmd() >= 0 && "1".equals(r.param("custom"))) {
                out.add(r.cmd());
            }
        }
        return out;
    }

    /** Waits for a request that matches; null on timeout. Already logged requests count. */
    public Request await(Predicate<Request> match, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (log) {
            int seen = 0;
            while (true) {
                for (; seen < log.size(); seen++) {
                    if (match.test(log.get(seen))) {
                        return log.get(seen);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                log.wait(left);
            }
        }
    }

    /**
     * Menu settings as the cam holds them. Novatek: keyed by command ("2003" -> "1" ...: 2002, 2003, 2007,
     * 2008, 2011, 8008, 8010, 8013, 8015, 8016). Mstar: Camera.Menu keys ("VideoClipTime" -> "1MIN" ...).
     */
    public Map<String, String> settings() {
        synchronized (settings) {
            return new LinkedHashMap<>(settings);
        }
    }

    public String setting(String key) {
        synchronized (settings) {
            return settings.get(key);
        }
    }

    /** Changes a setting as if set on the cam itself. */
    public void putSetting(String key, String value) {
        synchronized (settings) {
            settings.put(key, value);
        }
    }

    /**
     * Other things the app told the cam: "date"/"time" (3005/3006, or TimeSettings), "Setting"
     * (enter/exit/heartbeat), "Net", "UIMode", "HeartBeat", "2015"/"2010"/"3001"/"3016" pars.
     */
    public Map<String, String> state() {
        synchronized (state) {
            return new LinkedHashMap<>(state);
        }
    }

    /** Navigation hints received: Novatek "6016=120", "6001=0" ...; Mstar "Distance=120", "NormalIcon=2" ... */
    public List<String> navigation() {
        synchronized (navigation) {
            return new ArrayList<>(navigation);
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean on) {
        if (on && !recording) {
            recordingSince = System.currentTimeMillis();
        }
        recording = on;
    }

    /** Seconds into the current recording (at least 1 while recording), 0 when stopped: the 2016 reply. */
    public long recordingSeconds() {
        if (!recording) {
            return 0;
        }
        return Math.max(1, (System.currentTimeMillis() - recordingSince) / 1000);
    }

    /** Urgent-lock state (Novatek 8006; set by push(8), cleared by push(9)). */
    public boolean isLocked() {
        return locked;
    }

    /** The card's files as the app addresses them (Novatek FPATH "A:\CARDV\...", Mstar "/SD/..."). */
    public List<String> files() {
        List<String> out = new ArrayList<>();
        for (File f : card.all()) {
            out.add(card.devicePath(f));
        }
        return out;
    }

    /**
     * Adds a small file to the card (relative path such as "CARDV/MOVIE/2018_1205_080000_005.MOV" or
     * "Normal/F/FILE181205-080000F.MP4"); photos get a real JPEG. Returns the device path.
     */
    public String addFile(String relativePath) throws IOException {
        String name = new File(relativePath).getName();
        byte[] data = SdCard.isPhoto(name) ? SdCard.jpeg(name, 320, 180) : SdCard.videoBytes(name);
        return card.devicePath(card.write(relativePath, data));
    }

    /**
     * A collision as the cam records it: a new locked video, and the flag the app asks for (Novatek 8008 = 1;
     * Mstar ParkingDet names the event file once). Returns the new file's device path.
     */
    public String simulateCollision() throws IOException {
        Date now = new Date();
        if (mstar) {
            String name = "EMER" + new SimpleDateFormat("yyMMdd-HHmmss", Locale.ROOT).format(now) + "F.MP4";
            String path = addFile(SdCard.MSTAR_EVENT + "/" + name);
            parkingEvent = name;
            return path;
        }
        String name = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.ROOT).format(now) + "_900.MOV";
        String path = addFile(SdCard.NOVATEK_RO + "/" + name);
        putSetting("8008", "1");
        return path;
    }

    public String wifiSsid() {
        return wifiSsid;
    }

    /** The cam's own Wi-Fi key (3004, or Mstar Net.WIFI_AP.CryptoKey). */
    public String wifiPassword() {
        return wifiPassword;
    }

    /** The phone hotspot the app told the cam to join (8002 / Net reset STA), or null. */
    public String hotspotSsid() {
        return hotspotSsid;
    }

    public String hotspotPassword() {
        return hotspotPassword;
    }

    /** What the phone answered when the cam made contact on 15678 (null until then). */
    public String phoneReply() {
        return phoneReply;
    }

    public boolean joinedPhone() {
        return phoneReply != null;
    }

    /** The last firmware file uploaded (null when none). */
    public byte[] firmware() {
        return firmware;
    }

    /** True once the app asked to flash an uploaded firmware (3013, or FWupload.cgi?action=flash). */
    public boolean isFirmwareFlashed() {
        return firmwareFlashed;
    }

    /** Messages about things the cam did on its own (hotspot contact results). */
    public List<String> notes() {
        synchronized (notes) {
            return new ArrayList<>(notes);
        }
    }

    public String firmwareVersion() {
        return mstar ? setting("FWversion") : "XFD_NT96658_V1.0.12";
    }

    public String macId() {
        return mstar ? setting("DeviceID").substring(0, 12) : "001122AABBCC";
    }

    // ---------------------------------------------------------------- what tests do to the cam

    /**
     * Pushes a 3020 status notice on 3333 to every connected app (Novatek only): 1 recording started, 2 stopped,
     * 3 power off, 6 remote power off, 7 other client, 8 urgent lock, 9 unlock, -7/-11 card full. The cam's own
     * state follows (1/2 recording, 8/9 lock). Returns how many clients got it.
     */
    public int push(int statusCode) {
        switch (statusCode) {
            case 1: setRecording(true); break;
            case 2: setRecording(false); break;
            case 8: locked = true; break;
            case 9: locked = false; break;
            default: break;
        }
        return push(3020, String.valueOf(statusCode), null);
    }

    /** Pushes any notice ({@code <Function><Cmd>cmd</Cmd><Status>status</Status>[<Value>]}) on 3333. */
    public int push(int cmd, String statusText, String value) {
        if (status == null) {
            note("push ignored: the " + model + " cam has no status socket");
            return 0;
        }
        return status.push(StatusSocket.notice(cmd, statusText, value));
    }

    /** Waits until the app has connected to 3333. */
    public boolean awaitStatusClient(long timeoutMs) throws InterruptedException {
        return status != null && status.awaitClient(timeoutMs);
    }

    /** Makes contact with the phone on 15678 now (as after 8002 / Net reset STA). */
    public void joinPhone() {
        PhoneLink.joinAsync(this);
    }

    /** Delay before the cam contacts the phone after being told to join its hotspot (default 1000 ms). */
    public void setJoinDelay(long ms) {
        joinDelayMs = ms;
    }

    /** Echo every request to System.out. */
    public void setEcho(boolean on) {
        echo = on;
    }

    // ---------------------------------------------------------------- used by the command handlers

    SdCard card() {
        return card;
    }

    long joinDelayMs() {
        return joinDelayMs;
    }

    long joinWindowMs() {
        return joinWindowMs;
    }

    void note(String text) {
        notes.add(text);
        if (echo) {
            System.out.println("[device] " + text);
        }
    }

    void putState(String key, String value) {
        state.put(key, value);
    }

    void navigation(String entry) {
        navigation.add(entry);
    }

    void setClockDate(String value) {
        state.put("date", value);
    }

    void setClockTime(String value) {
        state.put("time", value);
    }

    void setWifiSsid(String ssid) {
        wifiSsid = ssid;
    }

    void setWifiPassword(String key) {
        wifiPassword = key;
    }

    void resetSettings() {
        loadDefaults();
        locked = false;
        parkingEvent = "NONE";
    }

    void formatCard() throws IOException {
        card.format();
        thumbnails.clear();
    }

    void joinHotspot(String ssid, String key) {
        hotspotSsid = ssid;
        hotspotPassword = key;
        phoneReply = null;
        note("told to join hotspot \"" + ssid + "\"");
        PhoneLink.joinAsync(this);
    }

    void joinedPhone(String reply) {
        phoneReply = reply == null ? "" : reply;
        note("joined phone " + phoneAddress.getHostAddress() + ":" + PHONE_PORT + ", it answered \"" + reply + "\"");
    }

    String takeParkingEvent() {
        String v = parkingEvent;
        parkingEvent = "NONE";
        return v;
    }

    boolean deleteFile(File f) {
        if (f == null || !f.isFile()) {
            return false;
        }
        thumbnails.remove(f.getPath());
        return card.delete(f);
    }

    /** Novatek: into the RO folder beside it. Mstar: from Normal to Event/F, FILE... renamed EMER.... */
    boolean lockFile(File f) {
        if (f == null || !f.isFile()) {
            return false;
        }
        String rel = card.relative(f);
        try {
            if (mstar) {
                if (rel.startsWith("Event/")) {
                    return true;
                }
                if (!rel.startsWith("Normal/")) {
                    return false;
                }
                String name = f.getName().startsWith("FILE") ? "EMER" + f.getName().substring(4) : f.getName();
                card.move(f, SdCard.MSTAR_EVENT, name);
                return true;
            }
            if (SdCard.isPhoto(f.getName())) {
                return false;
            }
            if (f.getParentFile().getName().equals("RO")) {
                return true;
            }
            String parent = rel.contains("/") ? rel.substring(0, rel.lastIndexOf('/')) : "";
            card.move(f, parent + "/RO", null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    byte[] thumbnail(File f) {
        return thumbnails.computeIfAbsent(f.getPath(), k -> SdCard.jpeg(f.getName(), 160, 90));
    }

    void receiveFirmware(String name, byte[] data) {
        firmwareName = name;
        firmware = data;
        firmwareFlashed = false;
        note("firmware uploaded: " + name + " (" + data.length + " bytes)");
    }

    boolean flashFirmware() {
        if (firmware == null) {
            return false;
        }
        firmwareFlashed = true;
        note("firmware flashed: " + firmwareName);
        return true;
    }
}
