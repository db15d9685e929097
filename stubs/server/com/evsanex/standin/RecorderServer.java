/*
 * Stand-in for the dash-cam recorder's HTTP side, which can't be had here: its CGI
 * (/cgi-bin/Config.cgi: get/set over a property map, record/stop/capture/playback, the paged file
 * listing, single-file delete) and its card (/SD/<dir>/<file> and /thumb/<dir>/<file>) served from
 * a folder of small sample files made at start; each file's size, length and thumbnail come from
 * the file itself (a photo's JPEG; a video through the machine's ffprobe and ffmpeg). The settings
 * part: the whole Camera.Menu.* reply in the order the settings page reads it, the card's status
 * worked out from its files, SD0 preformat/format, FactoryReset (the settings back to their
 * defaults; firmware version, recorder type, recording state and card kept) and Upload.cgi (firmware parts, multipart
 * field file, stored in the firmware folder). The live-view part: Camera.Record.Total, the
 * length of the recording under way, and the hotspot link (Net.Hotspot.SSID/Password, then
 * Net.Hotspot.Connect=RESET joins that hotspot, shown in Net.Hotspot.Joined). It listens on port
 * 80 of the address in the system property dvr.recorder. Later parts add actions with action(...) and properties in props.
 *
 * Replies: "0\nOK\n" then "key=value" lines on success, "709\n?" on failure. The listing
 * (action=dir&property=<dir>&from=<n>&count=<n>) answers "total=<n>" and one line per file:
 * "file=/SD/<dir>/<name>|<format>|<size>|<attr>|<yyyy-MM-dd HH:mm:ss>|<WxH>|<seconds>".
 */
package com.evsanex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class RecorderServer {

    public static final String OK = "0\nOK\n";
    public static final String FAIL = "709\n?";
    public static final String[] DIRS = {"Normal", "Event", "Photo", "Share"};

    /** One CGI action: gets the query's parameters (property/value pairs in order) and answers. */
    public interface Action {
        String handle(List<String[]> pairs, Map<String, String> params) throws IOException;
    }

    /** The recorder's settings and state, by full key (Camera.Menu.VideoRes ...). */
    public final Map<String, String> props = new LinkedHashMap<String, String>();
    private final Map<String, Action> actions = new LinkedHashMap<String, Action>();
    private final HttpServer server;
    public final File card;
    /** The firmware parts received through Upload.cgi. */
    public final File firmware;
    private byte[] sampleVideo;
    /** Each card file's "<W>x<H>|<seconds>" by path, size and time, worked out once. */
    private final Map<String, String> probed = new ConcurrentHashMap<String, String>();
    /** When the current recording began (ms since the epoch), or 0 while not recording. */
    private volatile long recordingSince = System.currentTimeMillis();

    public RecorderServer(String address) throws IOException {
        card = Files.createTempDirectory("recorder-sd").toFile();
        card.deleteOnExit();
        firmware = Files.createTempDirectory("recorder-firmware").toFile();
        firmware.deleteOnExit();
        defaults();
        makeCard();
        action("get", this::get);
        action("set", this::set);
        action("del", this::delete);
        action("dir", this::listing);
        server = HttpServer.create(new InetSocketAddress(address, 80), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/cgi-bin/Config.cgi", this::cgi);
        server.createContext("/SD/", this::file);
        server.createContext("/thumb/", this::thumb);
        server.createContext("/cgi-bin/Upload.cgi", this::upload);
    }

    public void start() {
        server.start();
    }

    /** Starts the stand-in on port 80 of the address given (default 127.0.0.2) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        String address = args.length > 0 ? args[0] : "127.0.0.2";
        new RecorderServer(address).start();
        System.out.println("recorder stand-in at http://" + address + "/ (run the app with -Ddvr.recorder=" + address + ")");
    }

    public void action(String name, Action action) {
        actions.put(name, action);
    }

    /** The key a set command's property is stored under. */
    public static String key(String property) {
        return property.contains(".") ? property : "Camera.Menu." + property;
    }

    private void defaults() {
        props.clear();
        String[][] d = {
                {"Camera.DevType", "Unknown"},
                {"Camera.Menu.VideoRes", "1080P30"}, {"Camera.Menu.ImageRes", "12MP"},
                {"Camera.Menu.VideoClipTime", "3MIN"}, {"Camera.Menu.VideoQuality", "SUPERFINE"},
                {"Camera.Menu.SoundIndicator", "ON"}, {"Camera.Menu.Q-SHOT", "ON"},
                {"Camera.Menu.LogoTimeStamp", "0"}, {"Camera.Menu.HDR", "OFF"}, {"Camera.Menu.LDWS", "1"},
                {"Camera.Menu.UpsideDown", "Normal"}, {"Camera.Menu.GsensorLockLevel", "2"},
                {"Camera.Menu.ParkGsensorLevel", "0"}, {"Camera.Menu.PhotoBurst", "OFF"},
                {"Camera.Menu.PowerOffDelay", "10SEC"}, {"Camera.Menu.MTD", "OFF"},
                {"Camera.Menu.EventSound", "ON"}, {"Camera.Menu.Lang", "en"}, {"Camera.Menu.UIMode", "VIDEO"},
                {"Camera.Menu.FWversion", "X1_20240101"}, {"Camera.Menu.SDCardStatus", "30436,28110"},
                {"Camera.AirLevel", "1"}, {"Camera.Preview.MJPEG.status.record", "Recording"},
        };
        for (String[] p : d) {
            props.put(p[0], p[1]);
        }
        // the rest of the menu the settings pages read
        String[][] menu = {
                {"Camera.Menu.AWB", "AUTO"}, {"Camera.Menu.DefMode", "VIDEO"}, {"Camera.Menu.EV", "EV0"},
                {"Camera.Menu.Flicker", "50Hz"}, {"Camera.Menu.IsStreaming", "YES"},
                {"Camera.Menu.LoopingVideo", "ON"}, {"Camera.Menu.PowerSaving", "OFF"},
                {"Camera.Menu.SD0", "READY"}, {"Camera.Menu.SpotMeter", "CENTER"},
                {"Camera.Menu.StatusLights", "ON"}, {"Camera.Menu.TV", "OFF"}, {"Camera.Menu.TVSystem", "NTSC"},
                {"Camera.Menu.Timelapse", "OFF"}, {"Camera.Menu.TirePressureWarning", "OFF"},
                {"Camera.Menu.WiFiSSID", "Evsanex8888"}, {"Camera.Menu.WiFiPassword", "1234567890"},
        };
        for (String[] p : menu) {
            props.put(p[0], p[1]);
        }
    }

    // ---- the card ----

    private void makeCard() throws IOException {
        InputStream in = RecorderServer.class.getResourceAsStream("/standin/sample.mp4");
        sampleVideo = in == null ? new byte[0] : readAll(in);
        in = RecorderServer.class.getResourceAsStream("/standin/event.mp4");
        byte[] eventVideo = in == null ? new byte[0] : readAll(in);
        for (String dir : DIRS) {
            new File(card, dir).mkdirs();
        }
        // 18 clips in Normal: more than one listing page.
        for (int i = 0; i < 18; i++) {
            write("Normal", String.format(Locale.US, "NK_D202612%02d10%02d00.MP4", 1 + i / 6, i % 6), sampleVideo);
        }
        for (int i = 0; i < 3; i++) {
            write("Event", String.format(Locale.US, "NK_S2026120%d08%02d00.MP4", 1 + i, i), eventVideo);
            write("Photo", String.format(Locale.US, "NK_P2026120%d09%02d00.JPG", 1 + i, i), jpeg(64 << i, 36 << i, new Color(40 * i, 120, 200)));
        }
        for (int i = 1; i <= 2; i++) {
            write("Share", String.format(Locale.US, "SHARE_000%d.MP4", i), sampleVideo);
        }
    }

    private void write(String dir, String name, byte[] data) throws IOException {
        File f = new File(new File(card, dir), name);
        Files.write(f.toPath(), data);
        f.deleteOnExit();
    }

    /** A photo taken now (the capture command). */
    private void takePhoto() throws IOException {
        String name = "NK_P" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".JPG";
        write("Photo", name, jpeg(64, 36, Color.ORANGE));
    }

    static byte[] jpeg(int w, int h, Color c) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** The file a card path (/SD/<dir>/<file> or <dir>/<file>) names, or null outside the card. */
    File onCard(String path) {
        String p = path.startsWith("/SD/") ? path.substring(4) : path;
        String[] parts = p.split("/");
        if (parts.length != 2 || !Arrays.asList(DIRS).contains(parts[0]) || parts[1].startsWith(".")) {
            return null;
        }
        return new File(new File(card, parts[0]), parts[1]);
    }

    private static String time(File f) {
        String digits = f.getName().replaceAll("[^0-9]", "");
        if (digits.length() >= 14) {
            return digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6, 8) + " "
                    + digits.substring(8, 10) + ":" + digits.substring(10, 12) + ":" + digits.substring(12, 14);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(f.lastModified()));
    }

    // ---- CGI actions ----

    private String get(List<String[]> pairs, Map<String, String> params) {
        String property = params.get("property");
        if (property == null) {
            return FAIL;
        }
        StringBuilder sb = new StringBuilder(OK);
        synchronized (props) {
            props.put("Camera.Record.Total", recordTotal());
            for (Map.Entry<String, String> e : menuOrder().entrySet()) {
                boolean match = property.endsWith(".*")
                        ? e.getKey().startsWith(property.substring(0, property.length() - 1))
                        : e.getKey().equals(property);
                if (match) {
                    sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                }
            }
        }
        if (property.equals("Camera.Preview.MJPEG.TimeStamp.*")) {
            String[] names = {"year", "month", "day", "hour", "minute", "second"};
            String[] now = new SimpleDateFormat("yyyy MM dd HH mm ss", Locale.US).format(new Date()).split(" ");
            for (int i = 0; i < names.length; i++) {
                sb.append("Camera.Preview.MJPEG.TimeStamp.").append(names[i]).append('=').append(now[i]).append('\n');
            }
        }
        return sb.length() == OK.length() ? FAIL : sb.toString();
    }

    /** Total GB and free MB of the card (32 GB, less its files rounded up to whole MB). */
    private String cardStatus() {
        long used = 0;
        for (String dir : DIRS) {
            File[] files = new File(card, dir).listFiles();
            for (File f : files == null ? new File[0] : files) {
                used += f.length();
            }
        }
        return "32," + (32000 - (used + (1 << 20) - 1) / (1 << 20));
    }

    /**
     * The properties in reply order: the settings page reads PowerOffDelay up to PowerSaving and
     * VideoClipTime up to VideoRes, the end, so those come together and last.
     */
    private Map<String, String> menuOrder() {
        String[] late = {"Camera.Menu.VideoClipTime", "Camera.Menu.VideoRes"};
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : props.entrySet()) {
            String k = e.getKey();
            if (!k.equals(late[0]) && !k.equals(late[1]) && !k.equals("Camera.Menu.PowerSaving")) {
                out.put(k, k.equals("Camera.Menu.SDCardStatus") ? cardStatus() : e.getValue());
            }
            if (k.equals("Camera.Menu.PowerOffDelay") && props.containsKey("Camera.Menu.PowerSaving")) {
                out.put("Camera.Menu.PowerSaving", props.get("Camera.Menu.PowerSaving"));
            }
        }
        for (String k : late) {
            if (props.containsKey(k)) {
                out.put(k, props.get(k));
            }
        }
        return out;
    }

    private String set(List<String[]> pairs, Map<String, String> params) throws IOException {
        if (pairs.isEmpty()) {
            return FAIL;
        }
        for (String[] p : pairs) {
            String property = p[0];
            String value = p[1];
            if (property.equals("Video")) {
                if (value.equals("record")) {
                    props.put("Camera.Preview.MJPEG.status.record", "Recording");
                    recordingSince = System.currentTimeMillis();
                } else if (value.equals("stop")) {
                    props.put("Camera.Preview.MJPEG.status.record", "Standby");
                    recordingSince = 0;
                } else if (value.equals("capture")) {
                    takePhoto();
                } else if (value.equals("playback")) {
                    props.put("Camera.Preview.MJPEG.status.record", "Playback");
                } else {
                    return FAIL;
                }
            } else if (property.equals("Net.Hotspot.Connect")) {
                // Joins the phone's hotspot named by the last Net.Hotspot.SSID set.
                String ssid = props.get("Net.Hotspot.SSID");
                if (ssid == null || ssid.isEmpty()) {
                    return FAIL;
                }
                props.put("Net.Hotspot.Joined", ssid);
            } else if (property.equals("FactoryReset")) {
                synchronized (props) {
                    String[] kept = {"Camera.Menu.FWversion", "Camera.DevType", "Camera.Preview.MJPEG.status.record"};
                    String[] values = new String[kept.length];
                    for (int i = 0; i < kept.length; i++) {
                        values[i] = props.get(kept[i]);
                    }
                    defaults();
                    for (int i = 0; i < kept.length; i++) {
                        props.put(kept[i], values[i]);
                    }
                }
            } else if (property.equals("SD0") && value.equals("format")) {
                for (String dir : DIRS) {
                    File[] files = new File(card, dir).listFiles();
                    for (File f : files == null ? new File[0] : files) {
                        f.delete();
                    }
                }
            } else {
                synchronized (props) {
                    props.put(key(property), value);
                }
            }
        }
        return OK;
    }

    /**
     * The length of the recording under way: milliseconds on the X1 (DevType Unknown), hundredths of
     * a second counted from 1.00 on the other models; 0 while not recording.
     */
    private String recordTotal() {
        long ms = recordingSince > 0 && "Recording".equals(props.get("Camera.Preview.MJPEG.status.record"))
                ? System.currentTimeMillis() - recordingSince : 0;
        return "Unknown".equals(props.get("Camera.DevType")) ? String.valueOf(ms) : String.valueOf(ms / 10 + 100);
    }

    private String delete(List<String[]> pairs, Map<String, String> params) {
        String property = params.get("property");
        File f = property == null ? null : onCard(property);
        if (f == null || !f.isFile() || !f.delete()) {
            return FAIL;
        }
        return OK;
    }

    private String listing(List<String[]> pairs, Map<String, String> params) {
        String dir = params.get("property");
        if (dir == null || !Arrays.asList(DIRS).contains(dir)) {
            return FAIL;
        }
        int from = parse(params.get("from"), 0);
        int count = parse(params.get("count"), 16);
        File[] files = new File(card, dir).listFiles();
        List<File> list = new ArrayList<File>(Arrays.asList(files == null ? new File[0] : files));
        list.sort((a, b) -> b.getName().compareTo(a.getName()));
        StringBuilder sb = new StringBuilder("total=").append(list.size()).append('\n');
        for (int i = from; i < list.size() && i < from + count; i++) {
            File f = list.get(i);
            boolean photo = f.getName().endsWith(".JPG");
            sb.append("file=/SD/").append(dir).append('/').append(f.getName()).append('|')
                    .append(photo ? "jpeg" : "mp4").append('|').append(f.length()).append('|')
                    .append(dir.equals("Event") ? "RO" : "RW").append('|').append(time(f)).append('|')
                    .append(probe(f)).append('\n');
        }
        return sb.toString();
    }

    /** The file's "<W>x<H>|<seconds>": a photo's size from its JPEG, a video's size and length from
     * ffprobe; "0x0|0" when the file can't be read. */
    private String probe(File f) {
        return probed.computeIfAbsent(f.getPath() + "|" + f.length() + "|" + f.lastModified(), k -> {
            try {
                if (f.getName().endsWith(".JPG")) {
                    BufferedImage img = ImageIO.read(f);
                    return img.getWidth() + "x" + img.getHeight() + "|0";
                }
                Map<String, String> v = new LinkedHashMap<String, String>();
                for (String line : new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                        "stream=width,height:format=duration", "-of", "default=nw=1", f.getPath()), "UTF-8").split("\n")) {
                    String[] kv = line.trim().split("=", 2);
                    v.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
                return Integer.parseInt(v.get("width")) + "x" + Integer.parseInt(v.get("height")) + "|"
                        + Math.round(Double.parseDouble(v.get("duration")));
            } catch (Exception e) {
                return "0x0|0";
            }
        });
    }

    /** Runs a command of the machine and returns what it wrote, or fails if it did not succeed. */
    private static byte[] run(String... command) throws IOException {
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = readAll(p.getInputStream());
        try {
            if (p.waitFor() != 0) {
                throw new IOException(command[0] + " failed");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return out;
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---- HTTP ----

    private void cgi(HttpExchange ex) throws IOException {
        List<String[]> pairs = new ArrayList<String[]>();
        Map<String, String> params = new LinkedHashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        String lastProperty = null;
        for (String kv : query == null ? new String[0] : query.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
            params.put(k, v);
            if (k.equals("property")) {
                lastProperty = v;
            } else if (k.equals("value") && lastProperty != null) {
                pairs.add(new String[]{lastProperty, v});
                lastProperty = null;
            }
        }
        Action action = actions.get(params.get("action"));
        String reply = action == null ? FAIL : action.handle(pairs, params);
        Log.line("recorder " + ex.getRequestURI() + " -> " + reply.split("\n")[0]);
        send(ex, 200, reply.getBytes("UTF-8"), "text/plain");
    }

    /** A firmware part (multipart field file) is stored in the firmware folder under its name. */
    private void upload(HttpExchange ex) throws IOException {
        WebServer.Request request = new WebServer.Request(ex);
        request.body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] data = null;
        String name = null;
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(request, type);
            data = Multipart.files(request).get("file");
            name = request.param("file");
        }
        String reply = FAIL;
        if (data != null && name != null && !new File(name).getName().startsWith(".")) {
            Files.write(new File(firmware, new File(name).getName()).toPath(), data);
            reply = OK;
        }
        Log.line("recorder upload " + name + " -> " + reply.split("\n")[0]);
        send(ex, 200, reply.getBytes("UTF-8"), "text/plain");
    }

    private void file(HttpExchange ex) throws IOException {
        File f = onCard(ex.getRequestURI().getPath());
        if (f == null || !f.isFile()) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        send(ex, 200, Files.readAllBytes(f.toPath()), f.getName().endsWith(".JPG") ? "image/jpeg" : "video/mp4");
    }

    private void thumb(HttpExchange ex) throws IOException {
        File f = onCard(ex.getRequestURI().getPath().substring("/thumb/".length()));
        if (f == null || !f.isFile()) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        Log.line("recorder " + ex.getRequestURI().getPath());
        // A copy at most 160 pixels wide: a photo scaled, a video's first frame.
        byte[] thumb;
        try {
            if (f.getName().endsWith(".JPG")) {
                BufferedImage img = ImageIO.read(f);
                int w = Math.min(160, img.getWidth());
                BufferedImage small = new BufferedImage(w, Math.max(1, img.getHeight() * w / img.getWidth()), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = small.createGraphics();
                g.drawImage(img, 0, 0, small.getWidth(), small.getHeight(), null);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(small, "jpg", out);
                thumb = out.toByteArray();
            } else {
                thumb = run("ffmpeg", "-v", "error", "-i", f.getPath(), "-frames:v", "1", "-vf", "scale='min(160,iw)':-2",
                        "-f", "image2pipe", "-c:v", "mjpeg", "-");
            }
        } catch (Exception e) {
            send(ex, 500, new byte[0], "text/plain");
            return;
        }
        send(ex, 200, thumb, "image/jpeg");
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
