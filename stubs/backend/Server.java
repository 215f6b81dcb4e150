/*
 * Stand-in for the app's server (the project API behind api.app-backend.example and test.api.app-backend.example),
 * which cannot be had here. It serves every call the app makes, over TLS on 127.0.0.1, from its own state seeded
 * from seed.json: users, projects, sessions, photos, work time, protocols, help-me events, reset tokens.
 * In-process: Server.start() / Server.stop(); alone: main().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Server implements HttpHandler {
    /** The running server is kept in the system properties, so a second class loader (another test sandbox) sees it too. */
    private static final String RUNNING = "backend.server";
    private static final String JSON = "application/json;charset=UTF-8";
    private static final Gson GSON = new Gson();
    private static final List<String> MAILS = new ArrayList<>();
    private static final List<JsonObject> PROTOCOLS = new ArrayList<>();
    private static final String[] STATUSES = {"BEFORE", "DURING", "AFTER", "NONE"};
    private static final int[][] COLOURS = {{0xC62828, 0xEF9A9A}, {0xEF6C00, 0xFFCC80}, {0x2E7D32, 0xA5D6A7}, {0x455A64, 0xB0BEC5}};

    private final JsonObject seed;
    private final File data;
    private final Map<String, String[]> sessions = new HashMap<>(); // cookie -> {email, project number}
    private final Map<String, String> resetTokens = new HashMap<>(); // user id -> token
    private final List<JsonObject> photos = new ArrayList<>(), workTimes = new ArrayList<>(), helpMeEvents = new ArrayList<>();
    private int nextId = 1000;
    private static Server running; // the one started by this class loader
    private Matcher m;

    private Server() throws IOException {
        try (InputStream in = Server.class.getResourceAsStream("seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        data = Files.createTempDirectory("backend-").toFile();
    }

    /** Starts the server on port 443 (backend.port) of the address its names resolve to unless one is already running. */
    public static synchronized void start() {
        if (System.getProperties().get(RUNNING) != null) return;
        try {
            String store = System.getProperty("backend.keystore", System.getProperty("javax.net.ssl.trustStore", "target/tls/app-backend.p12"));
            char[] password = System.getProperty("backend.keystorePassword", System.getProperty("javax.net.ssl.trustStorePassword", "changeit")).toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            tls.createSSLEngine(); // sets up the provider's TLS classes now, before Robolectric may put Conscrypt first
            InetAddress address;
            try {
                address = InetAddress.getByName("api.app-backend.example");
            } catch (UnknownHostException e) {
                address = InetAddress.getLoopbackAddress();
            }
            HttpsServer server = HttpsServer.create(new InetSocketAddress(address, Integer.getInteger("backend.port", 443)), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", running = new Server());
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            System.getProperties().put(RUNNING, server);
            log("listening on https://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
        } catch (Exception e) {
            throw new IllegalStateException("backend server did not start", e);
        }
    }

    /** Stops the server; its state goes with it. */
    public static synchronized void stop() {
        Object server = System.getProperties().remove(RUNNING);
        if (server != null) ((HttpServer) server).stop(0);
        MAILS.clear();
        PROTOCOLS.clear();
    }

    /** The protocols received, oldest first: id, type, user, project, fields (name -> value), files (name -> stored path). */
    public static synchronized List<JsonObject> protocols() {
        return new ArrayList<>(PROTOCOLS);
    }

    /** The mails the server would have sent (reset links), oldest first. */
    public static synchronized List<String> mails() {
        return new ArrayList<>(MAILS);
    }

    /** The seed data the server started with, live (projects, users, client versions...): a test may change it. */
    public static synchronized JsonObject seed() {
        return running.seed;
    }

    /** The help-me events received, oldest first: the request's fields, id, user, project. */
    public static synchronized List<JsonObject> helpMeEvents() {
        return new ArrayList<>(running.helpMeEvents);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private static void log(String s) {
        System.out.println("[backend] " + s);
    }

    // ---- HTTP plumbing

    private static final class Reply {
        int code;
        String type = JSON, cookie;
        byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int code, Object o) {
        return new Reply(code, JSON, GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok() {
        return new Reply(200, JSON, null);
    }

    private static Reply error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", code);
        o.addProperty("message", message);
        return json(code, o);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            InputStream in = ex.getRequestBody();
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            synchronized (this) {
                r = route(ex, bytes.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = error(500, String.valueOf(e));
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.code);
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.cookie != null) ex.getResponseHeaders().add("Set-Cookie", r.cookie);
        ex.sendResponseHeaders(r.code, r.body == null ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (r.body != null) out.write(r.body);
        }
    }

    private boolean is(String request, String pattern) {
        m = Pattern.compile(pattern).matcher(request);
        return m.matches();
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (raw != null && !raw.isEmpty()) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    private static JsonObject body(byte[] b) {
        return new JsonParser().parse(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    // ---- state lookups

    private JsonObject project(String number) {
        for (JsonElement p : seed.getAsJsonArray("projects"))
            if (p.getAsJsonObject().get("number").getAsString().equals(number)) return p.getAsJsonObject();
        return null;
    }

    private JsonObject user(String key, String value) {
        for (JsonElement u : seed.getAsJsonArray("users"))
            if (u.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value)) return u.getAsJsonObject();
        return null;
    }

    private static boolean member(JsonObject user, String project) {
        for (JsonElement p : user.getAsJsonArray("projects")) if (p.getAsString().equals(project)) return true;
        return false;
    }

    private static JsonObject projectView(JsonObject p, boolean typesAsArray) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"number", "name", "apiurl", "weburl"}) o.add(k, p.get(k));
        if (typesAsArray) o.add("protocolTypes", p.get("protocolTypes"));
        else {
            List<String> types = new ArrayList<>();
            for (JsonElement t : p.getAsJsonArray("protocolTypes")) types.add(t.getAsString());
            o.addProperty("protocolTypes", String.join(",", types));
        }
        return o;
    }

    private static List<JsonObject> list(JsonElement array) {
        List<JsonObject> l = new ArrayList<>();
        if (array != null) for (JsonElement e : array.getAsJsonArray()) l.add(e.getAsJsonObject());
        return l;
    }

    // ---- routes

    private Reply route(HttpExchange ex, byte[] bytes) throws Exception {
        String rq = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        if (is(rq, "GET /project_api/id/([^/]+)")) {
            JsonObject p = project(m.group(1));
            return p == null ? error(404, "Project not found") : json(200, projectView(p, true));
        }
        if (is(rq, "GET /users/all_projects")) {
            JsonArray a = new JsonArray();
            JsonObject u = user("email", String.valueOf(q.get("mail")));
            if (u != null) for (JsonElement n : u.getAsJsonArray("projects")) a.add(projectView(project(n.getAsString()), false));
            return json(200, a);
        }
        if (is(rq, "GET /settings/supported_client_version")) {
            for (JsonObject v : list(seed.get("clientVersions")))
                if (v.get("platform").getAsString().equals(q.get("platform")) && v.get("action").getAsString().equals(q.get("actionType"))) return json(200, v);
            return error(404, "No supported version for this platform");
        }
        if (is(rq, "POST /login")) return login(params(new String(bytes, StandardCharsets.UTF_8)), ex.getRequestHeaders().getFirst("date"));
        if (is(rq, "POST /password_reset")) return resetPassword(body(bytes), q.get("lang"));
        if (is(rq, "POST /change_password")) {
            JsonObject b = body(bytes);
            String id = str(b, "id"), token = str(b, "token");
            if (id == null || token == null || !token.equals(resetTokens.get(id))) return error(404, "Reset link not valid");
            resetTokens.remove(id);
            user("id", id).addProperty("password", str(b, "password"));
            return ok();
        }
        if (is(rq, "GET /photo_types/icons/([^/]+)/([^/]+)/([^/]+)/([^/]+)\\.png")) return icon(m.group(1), m.group(2), m.group(3), m.group(4));

        String[] session = null;
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) for (String c : cookies.split(";\\s*"))
            if (c.startsWith("SESSION=") && sessions.containsKey(c.substring(8))) session = sessions.get(c.substring(8));
        if (is(rq, "GET /map/([^/]+)(/.*)?")) return webMap(m.group(1), session);
        if (session == null) return error(401, "Unauthorized");
        JsonObject user = user("email", session[0]), project = project(session[1]);
        String code = session[1];

        if (is(rq, "POST /logout")) {
            sessions.values().remove(session);
            return ok();
        }
        if (is(rq, "GET /users/current")) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "email", "firstName", "lastName", "role"}) o.add(k, user.get(k));
            JsonObject p = new JsonObject();
            p.add("number", project.get("number"));
            p.add("name", project.get("name"));
            o.add("project", p);
            return json(200, o);
        }
        if (is(rq, "PUT /users/password")) {
            JsonObject b = body(bytes);
            if (!user.get("password").getAsString().equals(str(b, "currentPassword"))) return error(404, "Current password incorrect");
            user.addProperty("password", str(b, "newPassword"));
            return ok();
        }
        if (is(rq, "GET /photo_types")) return json(200, seed.get("photoTypes"));
        if (is(rq, "GET /photo_tags")) return json(200, project.get("tags"));
        if (is(rq, "GET /help_me_code")) {
            JsonObject p = q.containsKey("project_id") ? project(q.get("project_id")) : project;
            return json(200, p == null ? new JsonArray() : p.get("helpMeCodes"));
        }
        if (is(rq, "GET /keywords/new_types")) {
            JsonObject p = q.containsKey("project_id") ? project(q.get("project_id")) : project;
            JsonArray a = new JsonArray();
            if (p != null) for (JsonObject k : list(p.get("keywords"))) {
                JsonObject o = k.deepCopy(), type = new JsonObject();
                type.add("id", o.remove("type"));
                o.add("type", type);
                a.add(o);
            }
            return json(200, a);
        }
        if (is(rq, "GET /quality")) {
            JsonArray a = new JsonArray();
            for (JsonObject t : list(seed.get("quality"))) if (t.get("device").getAsString().equals(q.get("device"))) a.add(t);
            return json(200, a);
        }
        if (is(rq, "POST /photos")) return photo(body(bytes), q, user, project);
        if (is(rq, "POST /regions/check")) return region(body(bytes));
        if (is(rq, "GET /protocols/type/([^/]+)/layer/properties")) return layer(m.group(1), project, q);
        if (is(rq, "POST /protocols/type/([^/]+)")) return protocol(m.group(1), ex.getRequestHeaders().getFirst("Content-Type"), bytes, user, project);
        if (is(rq, "POST /help_me_event")) {
            JsonObject b = body(bytes);
            boolean known = false;
            for (JsonObject c : list(project.get("helpMeCodes"))) known |= c.get("id").getAsString().equals(str(b, "helpMeCodeId"));
            if (!known) return error(400, "Unknown help-me code");
            b.addProperty("id", nextId++);
            b.addProperty("user", session[0]);
            b.addProperty("project", code);
            b.addProperty("received", System.currentTimeMillis());
            helpMeEvents.add(b);
            log("help-me event from " + session[0] + ": " + str(b, "helpMeCodeId") + " at " + str(b, "latitude") + "," + str(b, "longitude"));
            return ok();
        }
        if (rq.contains(" /work_time")) return workTime(rq, bytes, user, project);
        return error(404, "Not found");
    }

    private Reply login(Map<String, String> f, String date) throws Exception {
        JsonObject u = user("email", String.valueOf(f.get("username")));
        String code = String.valueOf(f.get("project"));
        JsonObject p = project(code);
        if (u == null || p == null || !u.get("password").getAsString().equals(f.get("password")) || !member(u, code)) return error(401, "Bad credentials");
        if (!u.get("enabled").getAsBoolean()) return error(401, "User is disabled");
        if (!p.get("active").getAsBoolean()) return error(401, "PROJECT_NOT_ACTIVATED");
        boolean supported = false;
        for (JsonElement r : seed.getAsJsonArray("supportedRoles")) supported |= r.getAsString().equals(u.get("role").getAsString());
        if (!supported) {
            JsonObject o = new JsonObject();
            o.addProperty("status", 401);
            o.addProperty("message", "INCORRECT_MOBILE_ROLE");
            o.add("role", u.get("role"));
            return json(401, o);
        }
        String device = device(String.valueOf(f.get("device")), date);
        JsonArray devices = u.getAsJsonArray("devices");
        if (!devices.contains(new JsonPrimitive(device))) {
            if (devices.size() >= u.get("maxDevices").getAsInt()) return error(401, "device change limit exceeded");
            devices.add(device);
        }
        String id = UUID.randomUUID().toString();
        sessions.put(id, new String[]{u.get("email").getAsString(), code});
        Reply r = ok();
        r.cookie = "SESSION=" + id + "; Path=/; Secure; HttpOnly";
        return r;
    }

    /** The device field is the device id encrypted with AES under the first 16 characters of MD5(date header). */
    private static String device(String encoded, String date) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(date.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) hex.append(String.format("%02X", b));
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(encoded)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return encoded;
        }
    }

    private Reply resetPassword(JsonObject b, String lang) throws IOException {
        JsonObject u = user("email", String.valueOf(str(b, "email"))), p = project(String.valueOf(str(b, "project")));
        if (u == null || p == null || !member(u, str(b, "project"))) return error(404, "User not found");
        if (!u.get("enabled").getAsBoolean()) return error(401, "User is disabled");
        String id = u.get("id").getAsString(), token = UUID.randomUUID().toString().replace("-", "");
        resetTokens.put(id, token);
        String link = p.get("apiurl").getAsString() + "/reset_password?id=" + id + "&token=" + token + "&mail=" + URLEncoder.encode(u.get("email").getAsString(), "UTF-8")
                + "&project=" + p.get("number").getAsString() + "&lang=" + lang;
        synchronized (Server.class) {
            MAILS.add(link);
        }
        log("mail to " + u.get("email").getAsString() + ": reset your password at " + link);
        return ok();
    }

    private Reply icon(String type, String status, String filling, String name) throws IOException {
        int s = Arrays.asList(STATUSES).indexOf(status), f = Arrays.asList("FILLED", "NOT_FILLED").indexOf(filling);
        boolean known = false;
        for (JsonObject t : list(seed.get("photoTypes"))) known |= t.get("id").getAsString().equals(type) && t.get("icon").getAsString().equals(name);
        if (!known || s < 0 || f < 0) return error(404, "No such icon");
        return new Reply(200, "image/png", png(COLOURS[s][f]));
    }

    /** A 48x48 PNG: one disc of the given colour on a transparent ground. */
    private static byte[] png(int rgb) throws IOException {
        int w = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < w; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int dx = 2 * x - w + 1, dy = 2 * y - w + 1;
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
                raw.write(dx * dx + dy * dy <= (w - 2) * (w - 2) ? 255 : 0);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        }
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 6).array());
        chunk(d, "IDAT", z.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] v) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(v);
        d.writeInt(v.length);
        d.write(t);
        d.write(v);
        d.writeInt((int) crc.getValue());
    }

    private Reply photo(JsonObject b, Map<String, String> q, JsonObject user, JsonObject project) throws IOException {
        String code = project.get("number").getAsString(), localId = str(b, "localId");
        if (LocalDate.parse(project.get("licenceValidTo").getAsString()).isBefore(LocalDate.now())) return error(402, "license expired");
        JsonObject meta = b.getAsJsonObject("photo");
        String token = str(meta, "token");
        // The app makes no token for a picture imported from the device.
        boolean imported = meta.has("imported") && meta.get("imported").getAsBoolean();
        if (!imported && (token == null || token.trim().isEmpty())) return error(422, "PHOTO_TOKEN_NOT_VALID");
        int count = 0;
        for (JsonObject p : photos) {
            if (!p.get("project").getAsString().equals(code)) continue;
            if (p.get("localId").getAsString().equals(localId)) return error(409, "Photo already uploaded");
            count++;
        }
        int limit = project.get("photoLimit").getAsInt();
        if (limit > 0 && count >= limit) return error(402, "photos limit exceeded");
        String image = str(b, "base64image");
        if (localId == null || image == null) return error(400, "localId and base64image are required");
        File file = new File(data, "photos/" + code + "/" + localId + ".jpg");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(Base64.getDecoder().decode(image.substring(image.indexOf(',') + 1)));
        }
        JsonObject p = b.deepCopy();
        p.remove("base64image");
        p.addProperty("project", code);
        p.addProperty("user", user.get("email").getAsString());
        p.addProperty("file", file.getPath());
        p.addProperty("dateVerified", !"false".equals(q.get("dateVerified")));
        photos.add(p);
        return new Reply(201, JSON, null);
    }

    private Reply region(JsonObject b) {
        double lat = num(b, "latitude"), lon = num(b, "longitude");
        for (JsonObject r : list(seed.get("regions"))) {
            boolean in = false;
            if (r.has("box")) {
                JsonArray x = r.getAsJsonArray("box"); // south, west, north, east
                in = lat >= x.get(0).getAsDouble() && lon >= x.get(1).getAsDouble() && lat <= x.get(2).getAsDouble() && lon <= x.get(3).getAsDouble();
            } else {
                JsonArray pg = r.getAsJsonArray("polygon");
                for (int i = 0, j = pg.size() - 1; i < pg.size(); j = i++) {
                    double yi = pg.get(i).getAsJsonArray().get(0).getAsDouble(), xi = pg.get(i).getAsJsonArray().get(1).getAsDouble();
                    double yj = pg.get(j).getAsJsonArray().get(0).getAsDouble(), xj = pg.get(j).getAsJsonArray().get(1).getAsDouble();
                    if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
                }
            }
            if (in) {
                JsonObject o = new JsonObject();
                o.add("id", r.get("id"));
                o.add("name", r.get("name"));
                return json(200, o);
            }
        }
        return error(404, "Region not found");
    }

    private static boolean offers(JsonObject project, String type) {
        for (JsonElement t : project.getAsJsonArray("protocolTypes")) if (t.getAsString().equals(type)) return true;
        return false;
    }

    /** The layer's entries nearest the point (all of them without one), at most five. */
    private Reply layer(String type, JsonObject project, Map<String, String> q) {
        JsonElement layer = seed.getAsJsonObject("layers").get(type);
        if (!offers(project, type) || layer == null) return error(404, "No layer for protocol type " + type);
        List<JsonObject> entries = list(layer);
        if (q.get("latitude") != null && q.get("longitude") != null) {
            double lat = Double.parseDouble(q.get("latitude")), lon = Double.parseDouble(q.get("longitude"));
            entries.sort((a, b) -> Double.compare(dist(a, lat, lon), dist(b, lat, lon)));
            entries = entries.subList(0, Math.min(5, entries.size()));
        }
        JsonArray a = new JsonArray();
        for (JsonObject e : entries) a.add(e.get("properties"));
        return json(200, a);
    }

    private static double dist(JsonObject e, double lat, double lon) {
        double dy = num(e, "latitude") - lat, dx = (num(e, "longitude") - lon) * Math.cos(Math.toRadians(lat));
        return dx * dx + dy * dy;
    }

    private Reply protocol(String type, String contentType, byte[] b, JsonObject user, JsonObject project) throws IOException {
        if (!offers(project, type)) return error(404, "Protocol type " + type + " not offered in this project");
        if (contentType == null || !contentType.contains("boundary=")) return error(400, "multipart/form-data expected");
        byte[] delimiter = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        JsonObject fields = new JsonObject(), files = new JsonObject();
        Map<String, byte[]> uploads = new LinkedHashMap<>();
        for (int i = find(b, delimiter, 0); i >= 0 && i + delimiter.length + 1 < b.length && b[i + delimiter.length] != '-'; ) {
            int head = i + delimiter.length + 2, start = find(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4, next = find(b, delimiter, start);
            String headers = new String(b, head, start - head, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers), fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find() || next < 0) return error(400, "Malformed multipart body");
            byte[] value = Arrays.copyOfRange(b, start, next - 2);
            if (fileName.find()) {
                files.addProperty(name.group(1), name.group(1) + "-" + new File(fileName.group(1)).getName());
                uploads.put(name.group(1), value);
            } else fields.addProperty(name.group(1), new String(value, StandardCharsets.UTF_8));
            i = next;
        }
        List<String> missing = new ArrayList<>(), known = new ArrayList<>(), unknown = new ArrayList<>();
        for (JsonElement r : seed.getAsJsonObject("protocolParts").getAsJsonArray(type)) {
            String n = r.getAsString();
            known.add(n);
            if (!files.has(n) && (!fields.has(n) || fields.get(n).getAsString().trim().isEmpty())) missing.add(n);
        }
        for (JsonElement o : seed.getAsJsonObject("protocolOptionalParts").getAsJsonArray(type)) known.add(o.getAsString());
        for (String n : fields.keySet()) if (!known.contains(n) && !n.matches("attachments\\[\\d+]")) unknown.add(n);
        for (String n : files.keySet()) if (!known.contains(n)) unknown.add(n);
        if (!missing.isEmpty() || !unknown.isEmpty()) return error(400, "Missing parts: " + missing + ", unknown parts: " + unknown);
        int id = nextId++;
        File dir = new File(data, "protocols/" + id);
        dir.mkdirs();
        for (Map.Entry<String, byte[]> u : uploads.entrySet()) {
            File f = new File(dir, files.get(u.getKey()).getAsString());
            try (OutputStream out = new FileOutputStream(f)) {
                out.write(u.getValue());
            }
            files.addProperty(u.getKey(), f.getPath());
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("type", type);
        p.addProperty("user", user.get("email").getAsString());
        p.add("project", project.get("number"));
        p.add("fields", fields);
        p.add("files", files);
        synchronized (Server.class) {
            PROTOCOLS.add(p);
        }
        log("protocol " + type + " #" + id + " stored with " + fields.size() + " fields and " + files.size() + " files");
        return new Reply(201, JSON, null);
    }

    private static int find(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Reply workTime(String rq, byte[] bytes, JsonObject user, JsonObject project) {
        if (!project.get("workTime").getAsBoolean()) return error(403, "Work time module not available in this project");
        String email = user.get("email").getAsString(), code = project.get("number").getAsString();
        if (is(rq, "GET /work_time/activities")) return json(200, project.get("workTimeActivities"));
        if (is(rq, "GET /work_time/projects")) return json(200, project.get("workTimeProjects"));
        if (is(rq, "GET /work_time/workers/current")) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "email", "firstName", "lastName", "brigade"}) o.add(k, user.get(k));
            return json(200, o);
        }
        JsonObject entry = null;
        if (is(rq, "(PUT|DELETE) /work_time/([^/]+)")) {
            for (JsonObject w : workTimes) if (w.get("id").getAsString().equals(m.group(2)) && w.get("user").getAsString().equals(email)) entry = w;
            if (entry == null) return error(404, "Work time entry not found");
            if (rq.startsWith("DELETE")) {
                workTimes.remove(entry);
                return ok();
            }
        }
        if (is(rq, "GET /work_time")) {
            JsonArray a = new JsonArray();
            for (JsonObject w : workTimes) if (w.get("user").getAsString().equals(email) && w.get("projectCode").getAsString().equals(code)) a.add(view(w));
            return json(200, a);
        }
        if (!is(rq, "POST /work_time") && entry == null) return error(404, "Not found");
        JsonObject b = body(bytes), wp = null, p = b.getAsJsonObject("project");
        for (JsonObject c : list(project.get("workTimeProjects"))) if (p != null && c.get("internalId").getAsString().equals(str(p, "id"))) wp = c;
        JsonArray activities = new JsonArray();
        if (b.has("activities")) for (JsonElement a : b.getAsJsonArray("activities")) {
            JsonObject found = null;
            for (JsonObject c : list(project.get("workTimeActivities"))) if (a.isJsonObject() && c.get("id").getAsString().equals(str(a.getAsJsonObject(), "id"))) found = c;
            if (found == null) return error(400, "Unknown activity " + a);
            activities.add(found);
        }
        String day = str(b, "day");
        int from = minutes(str(b, "startTime")), to = minutes(str(b, "endTime"));
        if (wp == null || day == null || !day.matches("\\d\\d\\.\\d\\d\\.\\d{4}") || from < 0 || to <= from) return error(400, "Invalid work time entry");
        for (JsonObject w : workTimes)
            if (w != entry && w.get("user").getAsString().equals(email) && w.get("day").getAsString().equals(day)
                    && from < minutes(w.get("endTime").getAsString()) && minutes(w.get("startTime").getAsString()) < to) return error(409, "Work time overlaps another entry");
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("id", String.valueOf(nextId++));
            entry.addProperty("user", email);
            entry.addProperty("projectCode", code);
            workTimes.add(entry);
        }
        entry.addProperty("day", day);
        entry.addProperty("startTime", str(b, "startTime"));
        entry.addProperty("endTime", str(b, "endTime"));
        entry.add("project", wp);
        entry.add("activities", activities);
        entry.add("brigade", user.get("brigade"));
        return json(200, view(entry));
    }

    private static JsonObject view(JsonObject w) {
        JsonObject o = w.deepCopy();
        o.remove("user");
        o.remove("projectCode");
        return o;
    }

    private static int minutes(String hhmm) {
        return hhmm != null && hhmm.matches("\\d\\d?:\\d\\d") ? Integer.parseInt(hhmm.split(":")[0]) * 60 + Integer.parseInt(hhmm.split(":")[1]) : -1;
    }

    private Reply webMap(String code, String[] session) {
        JsonObject p = project(code);
        if (p == null) return new Reply(404, "text/html;charset=UTF-8", "<html><body>Unknown project</body></html>".getBytes(StandardCharsets.UTF_8));
        StringBuilder rows = new StringBuilder();
        for (JsonObject ph : photos)
            if (ph.get("project").getAsString().equals(code))
                rows.append("<li>").append(str(ph, "latitude")).append(", ").append(str(ph, "longitude")).append(" &ndash; ")
                        .append(esc(str(ph.getAsJsonObject("photo"), "description"))).append("</li>");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(p.get("name").getAsString()) + "</title></head><body><h1>"
                + esc(p.get("name").getAsString()) + " (" + code + ")</h1><p>" + (session == null ? "Not signed in" : "Signed in as " + esc(session[0]))
                + "</p><p>Photos on the map: " + countPhotos(code) + "</p><ul>" + rows + "</ul></body></html>";
        return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private int countPhotos(String code) {
        int n = 0;
        for (JsonObject ph : photos) if (ph.get("project").getAsString().equals(code)) n++;
        return n;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
