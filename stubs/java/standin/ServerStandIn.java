package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the platform's servers (car access, OTA, device and version APIs, file downloads):
 * one small HTTPS server on 127.0.0.1:443 that serves every path the app calls, checks each
 * request's signature the way the app makes it, keeps what it is sent, and answers from the
 * settings a run or test gives it. The app's host names reach it through the hosts file
 * (stubs/hosts) and its certificate through the trust store built with keytool.
 */
public class ServerStandIn {

    // The platform's side of the secrets the app signs with (placeholders, as in the app).
    static final String ACCESS_KEY = "YOUR_ACCESS_KEY";
    static final String APP_SECRET = "YOUR_APP_SECRET";
    static final String DEVICE_SECRET = "YOUR_DEVICE_SECRET";
    static final String SIGN_SALT = "YOUR_SIGN_SALT";
    static final String FILES = "https://ioc-web.example/files/";

    private static ServerStandIn instance;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpsServer server;

    // car access
    public final List<JsonObject> accesses = new CopyOnWriteArrayList<>();
    public final AtomicInteger carAccessRequests = new AtomicInteger();
    public final List<JsonObject> heartbeats = new CopyOnWriteArrayList<>();
    public volatile int bearNum = 0;
    public volatile int intervalTime = 0;
    public volatile long clockOffsetMillis = 0;
    public volatile boolean refuseCarAccess = false;
    // devices: last position by serial, and every report
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    public final List<JsonObject> deviceReports = new CopyOnWriteArrayList<>();
    // OTA: ROMs by machine type; version API: the newest APK and the app infos uploaded
    public final Map<String, JsonObject> roms = new ConcurrentHashMap<>();
    public volatile JsonObject apk;
    public final List<JsonObject> appInfos = new CopyOnWriteArrayList<>();
    public final List<String> versionChecks = new CopyOnWriteArrayList<>();
    public volatile boolean versionApiDown = false;
    /** When set, the version API answers this text as it is. */
    public volatile String versionReply;
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** When set, files are sent chunked, without their length. */
    public volatile boolean chunkedFiles = false;

    /** Starts the server once per process, or returns the running one. */
    public static synchronized ServerStandIn start() throws Exception {
        if (instance == null) {
            ServerStandIn s = new ServerStandIn();
            s.listen(443);
            instance = s;
        }
        return instance;
    }

    /** Forgets everything it was sent and its settings. */
    public void reset() {
        accesses.clear();
        carAccessRequests.set(0);
        heartbeats.clear();
        bearNum = 0;
        intervalTime = 0;
        clockOffsetMillis = 0;
        refuseCarAccess = false;
        devices.clear();
        deviceReports.clear();
        roms.clear();
        apk = null;
        appInfos.clear();
        versionChecks.clear();
        versionApiDown = false;
        versionReply = null;
        files.clear();
        chunkedFiles = false;
    }

    private void listen(int port) throws Exception {
        String keystore = System.getProperty("standin.keystore", "target/stand-in/server.jks");
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    static String md5Hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Base64Url(String s) {
        return Base64.getUrlEncoder().encodeToString(md5(s.getBytes(StandardCharsets.UTF_8)));
    }

    /** The car-access sign: the fields sorted by name as key=value joined by &amp;, MD5 in hex. */
    static String carSign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5Hex(sb.toString());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                reply(ex, 200, files.get(path.substring(7)), "application/octet-stream", chunkedFiles);
                return;
            }
            String answer;
            switch (path) {
                case "/carAccess/rfid": answer = carAccess(body); break;
                case "/carAccess/heartbeat": answer = heartbeat(body); break;
                case "/iot/api": answer = ota(form(body)); break;
                case "/device/api": answer = device(form(body)); break;
                case "/Update/CheckUpdate": answer = checkUpdate(ex, body, true); break;
                case "/zto/api/v1/isUpgrade": answer = checkUpdate(ex, body, false); break;
                case "/zto/api/v1/uploadUpgrade": answer = uploadUpgrade(ex, body); break;
                default:
                    reply(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                    return;
            }
            reply(ex, 200, answer.getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        } catch (RuntimeException e) {
            reply(ex, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
        reply(ex, code, bytes, type, false);
    }

    /** A chunked reply is sent without its length. */
    private static void reply(HttpExchange ex, int code, byte[] bytes, String type, boolean chunked) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, chunked ? 0 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private String carResult(boolean status, String message, String sn) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("message", message);
        if (status) {
            JsonObject config = new JsonObject();
            config.addProperty("sn", sn);
            config.addProperty("systemTime", System.currentTimeMillis() + clockOffsetMillis);
            config.addProperty("bearNum", bearNum);
            config.addProperty("intervalTime", intervalTime);
            r.add("result", config);
        }
        return gson.toJson(r);
    }

    private String carAccess(String body) {
        carAccessRequests.incrementAndGet();
        JsonObject p = JsonParser.parseString(body).getAsJsonObject();
        Map<String, String> fields = new HashMap<>();
        fields.put("accessKey", p.get("accessKey").getAsString());
        fields.put("carAccessList", gson.toJson(p.get("carAccessList")));
        fields.put("timeStamp", p.get("timeStamp").getAsString());
        if (!ACCESS_KEY.equals(fields.get("accessKey")) || !carSign(fields).equals(p.get("sign").getAsString())) {
            return carResult(false, "sign error", null);
        }
        if (refuseCarAccess) {
            return carResult(false, "refused", null);
        }
        String sn = null;
        for (JsonElement e : p.getAsJsonArray("carAccessList")) {
            accesses.add(e.getAsJsonObject());
            sn = e.getAsJsonObject().has("sn") ? e.getAsJsonObject().get("sn").getAsString() : null;
        }
        return carResult(true, "ok", sn);
    }

    private String heartbeat(String body) {
        JsonObject p = JsonParser.parseString(body).getAsJsonObject();
        Map<String, String> fields = new HashMap<>();
        fields.put("accessKey", p.get("accessKey").getAsString());
        fields.put("timeStamp", p.get("timeStamp").getAsString());
        fields.put("sn", p.get("sn").getAsString());
        if (!ACCESS_KEY.equals(fields.get("accessKey")) || !carSign(fields).equals(p.get("sign").getAsString())) {
            return carResult(false, "sign error", null);
        }
        heartbeats.add(p);
        return carResult(true, "ok", fields.get("sn"));
    }

    private static String requestBean(int code, String msg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        if (data != null) {
            r.add("data", data);
        }
        return r.toString();
    }

    /** OTA_ROM_UPLOAD: the newest ROM held for the machine type. */
    private String ota(Map<String, String> form) {
        String data = form.get("dataInterface");
        if (data == null || !md5Base64Url(data + APP_SECRET).equals(form.get("dataDigest"))) {
            return requestBean(401, "digest error", null);
        }
        JsonObject info = JsonParser.parseString(data).getAsJsonObject().getAsJsonObject("data");
        JsonArray list = new JsonArray();
        JsonObject rom = roms.get(info.get("machine_type").getAsString());
        if (rom != null) {
            list.add(rom);
        }
        return requestBean(200, "ok", list);
    }

    /** Holds a ROM for a machine type, served as a download with its MD5 as mdSign. */
    public void putRom(String machineType, String version, String name, byte[] content, String mdSign) {
        files.put(name, content);
        JsonObject rom = new JsonObject();
        rom.addProperty("ota_rom_version", version);
        rom.addProperty("ota_rom_name", name);
        rom.addProperty("file_path", FILES + name);
        rom.addProperty("mdSign", mdSign != null ? mdSign : hex(md5(content)));
        roms.put(machineType, rom);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** MACHINE_CHECK: keeps the device's last position under its serial. */
    private String device(Map<String, String> form) {
        String data = form.get("dataInterface");
        if (data == null || !md5Base64Url(data + DEVICE_SECRET).equals(form.get("dataDigest"))) {
            return requestBean(401, "digest error", null);
        }
        JsonObject info = JsonParser.parseString(data).getAsJsonObject().getAsJsonObject("data");
        deviceReports.add(info);
        devices.put(info.get("machineGeenk").getAsString(), info);
        return requestBean(200, "ok", null);
    }

    private static boolean signed(HttpExchange ex, String body) {
        String expected = Base64.getEncoder().encodeToString(md5((body + SIGN_SALT).getBytes(StandardCharsets.UTF_8)));
        return expected.equals(ex.getRequestHeaders().getFirst("signature"));
    }

    /** Holds an APK as the newest version, served as a download. */
    public void putApk(String name, int versionCode, String versionName, byte[] content) {
        files.put(name, content);
        JsonObject a = new JsonObject();
        a.addProperty("upgrade", true);
        a.addProperty("downloadAddress", FILES + name);
        a.addProperty("updateExplain", "new version " + versionName);
        a.addProperty("force", false);
        a.addProperty("editionNum", versionName);
        a.addProperty("editionMark", versionCode);
        a.addProperty("hashcode", hex(md5(content)));
        apk = a;
    }

    private String checkUpdate(HttpExchange ex, String body, boolean wrapped) {
        if (versionApiDown) {
            throw new IllegalStateException("version API down");
        }
        if (versionReply != null) {
            return versionReply;
        }
        JsonObject reply = new JsonObject();
        if (!signed(ex, body)) {
            reply.addProperty("status", false);
            reply.addProperty("message", "signature error");
        } else {
            versionChecks.add(body);
            int current = JsonParser.parseString(body).getAsJsonObject().get("editionMark").getAsInt();
            JsonObject a = apk;
            JsonObject result;
            if (a != null && a.get("editionMark").getAsInt() > current) {
                result = a;
            } else {
                result = new JsonObject();
                result.addProperty("upgrade", false);
            }
            reply.addProperty("status", true);
            reply.add("result", result);
        }
        if (!wrapped) {
            return reply.toString();
        }
        JsonObject outer = new JsonObject();
        outer.add("result", reply);
        return outer.toString();
    }

    private String uploadUpgrade(HttpExchange ex, String body) {
        JsonObject reply = new JsonObject();
        boolean ok = signed(ex, body);
        if (ok) {
            appInfos.add(JsonParser.parseString(body).getAsJsonObject());
        }
        reply.addProperty("status", ok);
        return reply.toString();
    }

    public List<String> plates() {
        List<String> list = new ArrayList<>();
        for (JsonObject a : accesses) {
            list.add(a.get("truckNumber").getAsString());
        }
        return list;
    }
}
