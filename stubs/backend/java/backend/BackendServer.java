// Replacement for the servers the app talks to (they can't be had here): the REST API at
// https://api.listings.example:6162/ (every ApiService method), the avatar upload at api.backend.example,
// the favourite-location list (api.example / api.listings.example), the SignalR ChatHub at
// https://api.chatserver.example:6162/ (the wire protocol that the replacement SignalR client
// in stubs/java/microsoft/aspnet/signalr/client/hubs/HubConnection.java describes)
// and Google's geocoding URL http://maps.googleapis.com/maps/api/geocode/json (plain-HTTP proxy port).
// One small in-memory server: job ads, companies, places and the app version come from
// stubs/backend/data.json (re-read when the file changes); accounts, tokens, profiles, CV files, avatars,
// applications, favourite locations, subscriptions, reports, chat rooms and messages live while it runs.
// Tests check and drive it through GET /debug/subscriptions, /debug/reports, /debug/outbox (mails sent) and
// POST /debug/version (android_version=... sets the version it answers; none: the data file's again).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class BackendServer {
    public static final int HTTPS_PORT = 6162, HTTP_PORT = 6163;
    static final String API = "https://api.listings.example:6162", AVATAR_HOST = "https://api.backend.example:6162";
    static final char[] PASS = "changeit".toCharArray();
    static final String RUNNING = "backend.server.running";
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter CHAT = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    static final String[] JOB_STRINGS = {"jobAdId", "name", "description", "salary", "toDate", "fromDate", "locationName",
            "locationAddress", "jobImageURL", "jobBannerImageURL", "requirement", "postStartDate", "postEndDate",
            "salaryCurrency", "jobCategoryName"};
    static final String[] JOB_NUMBERS = {"locationId", "longitude", "latitude", "distance", "jobAdType"};
    static final String[] JOB_BOOLEANS = {"isJobImagePost", "IsPremier", "IsFeatured", "requireCV"};
    static final Set<String> NEEDS_TOKEN = Set.of("/api/account/changepassword", "/api/jobad/applyjobv2",
            "/api/user/getjobapplyhistory", "/api/user/getuserprofilewithcv", "/api/user/adddetailcv",
            "/api/user/deleteexperience", "/api/user/uploadavatar", "/api/user/uploadcvfile", "/api/user/getuploadcvfiles",
            "/api/user/deletecvfile", "/api/user/addfavlocation", "/api/user/deletefavlocation", "/api/chat/getchatrooms",
            "/api/chat/getchathistory", "/api/chat/updatechatinvitestatus");
    static final JsonObject ABORTED = new JsonObject();
    static final int POLL_SECONDS = Integer.getInteger("backend.pollSeconds", 25);
    static volatile boolean verbose = Boolean.getBoolean("backend.verbose");

    private static BackendServer instance;

    // ---- state (guarded by lock) ----
    final Object lock = new Object();
    final Path dataFile = Paths.get(System.getProperty("backend.data", "stubs/backend/data.json")).toAbsolutePath();
    long dataStamp = Long.MIN_VALUE;
    JsonObject version = new JsonObject();
    List<JsonObject> jobs = new ArrayList<>();
    Map<String, JsonObject> companyOfJob = new HashMap<>();
    Map<String, String> categories = new LinkedHashMap<>();
    List<JsonObject> places = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final List<Application> applications = new ArrayList<>();
    final Map<String, CvFile> cvFiles = new LinkedHashMap<>();
    final List<Fav> favs = new ArrayList<>();
    final Map<String, JsonObject> subscriptions = new LinkedHashMap<>();
    final JsonArray reports = new JsonArray(), outbox = new JsonArray();
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    final Map<String, Conn> conns = new HashMap<>();
    final AtomicInteger seq = new AtomicInteger(100);
    final SecureRandom random = new SecureRandom();

    private final HttpsServer https;
    private final HttpServer http;

    static final class User {
        String id, email, pwHash, first = "", last = "", phone = "", phoneCC = "", nationality = "", aboutMe = "", dob = "";
        String fbToken, avatarUrl = "", avatarType;
        byte[] avatar;
        boolean relocate;
        final List<Cv> cvs = new ArrayList<>();
        String name() {
            String n = (first + " " + last).trim();
            return n.isEmpty() ? email.substring(0, Math.max(1, email.indexOf('@'))) : n;
        }
    }
    static final class Cv { int id, type; String start, end, desc, title; }
    record CvFile(String key, String userId, String fileName, String type, byte[] data) {}
    record Application(String userId, String jobAdId, String name, String phone, String email, String fileKey,
                       LocalDateTime at, JsonObject job) {}
    record Fav(int id, String userId, String name, String address, double lat, double lon, String categoryId) {}
    static final class Room {
        int id; String userId, jobAdId, jobTitle, companyUserId, companyName, status; LocalDateTime created;
        final List<Msg> msgs = new ArrayList<>();
    }
    static final class Msg { int id, roomId; String senderId, name, text; LocalDateTime at; boolean fromUser, readByUser, readByCompany; }
    static final class Conn {
        final String id = UUID.randomUUID().toString(); String userName; volatile String userId;
        final LinkedBlockingQueue<JsonObject> queue = new LinkedBlockingQueue<>();
        volatile long seen = System.currentTimeMillis(); volatile boolean polling;
    }
    record Part(String name, String fileName, String type, byte[] data) {}
    record Resp(int status, String type, byte[] body) {}

    // ================================================================== start / stop
    private BackendServer() { https = null; http = null; }   // another copy (other class loader or process) serves

    private BackendServer(boolean bind) throws Exception {
        reloadData();
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASS);
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        https = HttpsServer.create(new InetSocketAddress(local, HTTPS_PORT), 64);
        try {
            http = HttpServer.create(new InetSocketAddress(local, HTTP_PORT), 64);
        } catch (IOException e) {
            https.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService pool = Executors.newFixedThreadPool(32, r -> {
            Thread t = new Thread(r, "backend-worker");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer s : List.of(https, http)) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
        }
        // Started from a daemon thread, so the servers' dispatcher threads are daemons and never keep a JVM alive.
        Thread starter = new Thread(() -> { https.start(); http.start(); });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        System.getProperties().put(RUNNING, "127.0.0.1:" + HTTPS_PORT);
    }

    /** Starts the server once per JVM; a server already listening on 6162 (another class loader's copy) counts as running. */
    public static synchronized BackendServer start() {
        if (instance != null) return instance;
        if (System.getProperties().get(RUNNING) != null) return instance = new BackendServer();
        try {
            instance = new BackendServer(true);
        } catch (BindException e) {
            System.out.println("[backend] port " + HTTPS_PORT + " is taken: using the server already listening there");
            instance = new BackendServer();
        } catch (Exception e) {
            throw new IllegalStateException("backend replacement failed to start: " + e, e);
        }
        return instance;
    }

    /** The PKCS12 key store of the server (also the client JVM's trust store); created with keytool when missing. */
    static KeyStore keyStore() throws Exception {
        Path p = Paths.get(System.getProperty("backend.keystore", "target/backend-tls.p12")).toAbsolutePath();
        if (!Files.exists(p)) {
            if (p.getParent() != null) Files.createDirectories(p.getParent());
            Process pr = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.listings.example", "-ext", "SAN=dns:api.listings.example,dns:api.backend.example,"
                    + "dns:api.chatserver.example,dns:maps.googleapis.com,dns:api.example,dns:localhost",
                    "-storetype", "PKCS12", "-keystore", p.toString(), "-storepass", "changeit", "-keypass", "changeit")
                    .redirectErrorStream(true).start();
            String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (pr.waitFor() != 0) throw new IOException("keytool failed: " + out);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(p)) { ks.load(in, PASS); }
        return ks;
    }

    void reloadData() throws IOException {
        synchronized (lock) {
            if (!Files.exists(dataFile)) throw new IOException("data file not found: " + dataFile + " (set -Dbackend.data)");
            long stamp = Files.getLastModifiedTime(dataFile).toMillis();
            if (stamp == dataStamp) return;
            JsonObject d = parse(Files.readString(dataFile)).getAsJsonObject();
            version = d.getAsJsonObject("version");
            categories = new LinkedHashMap<>();
            d.getAsJsonObject("categories").entrySet().forEach(e -> categories.put(e.getKey(), e.getValue().getAsString()));
            places = list(d.getAsJsonArray("places"));
            jobs = new ArrayList<>();
            for (JsonObject j : list(d.getAsJsonArray("jobs"))) {   // every Job key present, so the app's getX() never fails
                for (String k : JOB_STRINGS) if (!j.has(k) || j.get(k).isJsonNull()) j.addProperty(k, ""); else j.addProperty(k, j.get(k).getAsString());
                for (String k : JOB_NUMBERS) if (!j.has(k) || j.get(k).isJsonNull()) j.addProperty(k, 0);
                for (String k : JOB_BOOLEANS) if (!j.has(k) || j.get(k).isJsonNull()) j.addProperty(k, false);
                jobs.add(j);
            }
            companyOfJob = new HashMap<>();
            for (JsonObject c : list(d.getAsJsonArray("companies")))
                for (JsonElement id : c.getAsJsonArray("jobAdIds")) companyOfJob.put(id.getAsString(), c);
            dataStamp = stamp;
        }
    }

    // ================================================================== HTTP plumbing
    final class Req {
        final HttpExchange ex; final String method, path; final byte[] body; final Map<String, String> params = new HashMap<>();
        User user;
        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath() == null ? "/" : ex.getRequestURI().getPath();
            body = ex.getRequestBody().readAllBytes();
            decodeForm(ex.getRequestURI().getRawQuery(), params);
            String ct = header("Content-Type");
            if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))
                decodeForm(new String(body, StandardCharsets.UTF_8), params);
        }
        /** The account of "Authorization: Bearer <token>"; call with the lock held. */
        User resolveUser() {
            String auth = header("Authorization");
            String id = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? tokens.get(auth.substring(7).trim()) : null;
            return user = id == null ? null : users.get(id);
        }
        String header(String n) { return ex.getRequestHeaders().getFirst(n); }
        String p(String n) { return params.get(n); }
        /** Case-insensitive form field (ASP.NET binds form fields regardless of case). */
        String pi(String n) {
            return params.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(n)).map(Map.Entry::getValue).findFirst().orElse(null);
        }
    }

    static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    void handle(HttpExchange ex) {
        Resp r;
        String what = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            r = route(new Req(ex));
        } catch (Throwable t) {
            t.printStackTrace();
            r = json(500, err("Server error: " + t));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(r.body); }
        } catch (IOException ignored) {
        } finally {
            ex.close();
        }
        if (verbose) System.out.println("[backend] " + what + " -> " + r.status);
    }

    static Resp json(int status, JsonElement e) {
        return new Resp(status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }
    static Resp ok(JsonElement e) { return json(200, e); }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement e ? e : v == null ? JsonNull.INSTANCE
                    : v instanceof Number n ? new JsonPrimitive(n) : v instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive(v.toString()));
        }
        return o;
    }
    static JsonObject done(String msg, Object... more) { return merge(obj("error", 0, "error_description", msg, "message", msg), obj(more)); }
    static JsonObject err(String msg) { return obj("error", 1, "error_description", msg, "message", msg); }
    static JsonObject merge(JsonObject a, JsonObject b) { b.entrySet().forEach(e -> a.add(e.getKey(), e.getValue())); return a; }
    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) a.forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }
    static JsonArray array(Collection<? extends JsonElement> c) { JsonArray a = new JsonArray(); c.forEach(a::add); return a; }
    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }
    static double num(String s) {
        try { return s == null ? Double.NaN : Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return Double.NaN; }
    }
    static int integer(String s, int dflt) { double d = num(s); return Double.isNaN(d) ? dflt : (int) d; }
    @SuppressWarnings("deprecation")
    static JsonElement parse(String s) { return new JsonParser().parse(s); }   // Gson 2.8.5 has no static parseString
    static String str(JsonElement e) { return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }

    // ================================================================== routing
    Resp route(Req r) throws Exception {
        String p = r.path.toLowerCase(Locale.ROOT);
        if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        if (p.startsWith("/signalr/")) return hub(r, p.substring(9));
        if (p.startsWith("/images/")) return new Resp(200, "image/png", png(r.path.substring(8)));
        try { reloadData(); } catch (Exception e) { System.out.println("[backend] data file not re-read: " + e); }
        synchronized (lock) {
            User u = r.resolveUser();
            if (NEEDS_TOKEN.contains(p) && u == null)
                return json(401, err("Authorization has been denied for this request."));
            switch (p) {
                case "/maps/api/geocode/json": return geocode(r);
                case "/token": return token(r);
                case "/api/version": return ok(merge(obj("error", 0, "error_description", ""), version.deepCopy()));
                case "/api/account/register": return register(r);
                case "/api/account/resetpassword": return resetPassword(r);
                case "/api/account/changepassword": return changePassword(r, u);
                case "/api/jobad/getjobads": return jobAds(r);
                case "/api/jobad/getjobad": {
                    JsonObject j = job(r.pi("JobAdId"));
                    if (j == null) return ok(err("Job ad not found."));
                    j = j.deepCopy();
                    j.addProperty("distance", 0);
                    return ok(done("", "job", j));
                }
                case "/api/jobad/applyjobv2": return apply(r, u);
                case "/api/jobad/reportabuse": return report(r);
                case "/api/user/getjobapplyhistory": return history(u);
                case "/api/user/getuserprofilewithcv": return ok(profile(u));
                case "/api/user/adddetailcv": return addDetailCv(r, u);
                case "/api/user/deleteexperience": {
                    int id = integer(r.pi("id"), -1);
                    return ok(u.cvs.removeIf(c -> c.id == id) ? done("Entry deleted.") : err("No such entry."));
                }
                case "/api/user/uploadavatar": return avatar(r, u);
                case "/api/user/uploadcvfile": return uploadCv(r, u);
                case "/api/user/getuploadcvfiles": return ok(done("", "UploadedCVList", cvList(u)));
                case "/api/user/deletecvfile": {
                    CvFile f = cvFiles.get(String.valueOf(r.pi("FileKeyName")));
                    if (f == null || !f.userId.equals(u.id)) return ok(err("File not found."));
                    cvFiles.remove(f.key);
                    return ok(done("File deleted."));
                }
                case "/api/user/addfavlocation": return addFav(r, u);
                case "/api/user/getfavlocation": {
                    String id = r.pi("userid");
                    return ok(done("", "favloc", array(favs.stream().filter(f -> f.userId.equals(id)).map(this::favJson).toList())));
                }
                case "/api/user/deletefavlocation": {
                    int id = integer(r.pi("LocId"), -1);
                    return ok(favs.removeIf(f -> f.id == id && f.userId.equals(u.id)) ? done("Favourite location deleted.")
                            : err("Favourite location not found."));
                }
                case "/api/notification/v2/subscribe": return subscribe(r);
                case "/api/chat/getchatrooms": return ok(done("", "ChatRooms", array(rooms.values().stream()
                        .filter(m -> m.userId.equals(u.id) && m.status.equals("accepted"))
                        .sorted(Comparator.comparing(this::lastUpdate).reversed()).map(this::roomJson).toList())));
                case "/api/chat/getchathistory": return chatHistory(r, u);
                case "/api/chat/updatechatinvitestatus": return inviteStatus(r, u);
                case "/company/sendmessage": return companySend(r);
                case "/company/sendinvite": return companyInvite(r);
                case "/company/messages": return companyMessages(r);
                case "/debug/subscriptions": return ok(array(subscriptions.values()));
                case "/debug/reports": return ok(reports);
                case "/debug/outbox": return ok(outbox);
                case "/debug/version": {   // sets the android_version api/version and GetJobAds answer; blank: the data file's again
                    if (blank(r.pi("android_version"))) { dataStamp = Long.MIN_VALUE; reloadData(); }
                    else version.addProperty("android_version", r.pi("android_version").trim());
                    return ok(version);
                }
                default:
                    if (p.startsWith("/files/avatar/")) {
                        String id = r.path.substring(14).replaceFirst("\\.[A-Za-z0-9]+$", "");
                        User owner = users.get(id);
                        if (owner != null && owner.avatar != null) return new Resp(200, owner.avatarType, owner.avatar);
                    } else if (p.startsWith("/files/cv/")) {
                        CvFile f = cvFiles.get(r.path.substring(10));
                        if (f != null) return new Resp(200, f.type, f.data);
                    }
                    return json(404, err("Not found: " + r.path));
            }
        }
    }

    // ================================================================== accounts
    static String hash(String pw) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(String.valueOf(pw).getBytes(StandardCharsets.UTF_8)));
    }
    User byEmail(String email) {
        return email == null ? null : users.values().stream().filter(x -> x.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }
    User byIdOrEmail(String s) { return s == null ? null : users.containsKey(s.trim()) ? users.get(s.trim()) : byEmail(s); }
    User newUser(String email) {
        User u = new User();
        u.id = UUID.randomUUID().toString();
        u.email = email.trim();
        users.put(u.id, u);
        return u;
    }

    Resp register(Req r) throws Exception {
        String email = r.pi("Email"), pw = r.pi("Password");
        if (blank(email) || !email.contains("@")) return ok(err("A valid e-mail address is required."));
        if (blank(pw)) return ok(err("The Password field is required."));
        if (!pw.equals(r.pi("ConfirmPassword"))) return ok(err("The password and confirmation password do not match."));
        if (byEmail(email) != null) return ok(err("Email '" + email.trim() + "' is already taken."));
        User u = newUser(email);
        u.pwHash = hash(pw);
        u.first = Objects.toString(r.pi("Firstname"), "").trim();
        u.last = Objects.toString(r.pi("Lastname"), "").trim();
        u.phone = Objects.toString(r.pi("PhoneNo"), "").trim();
        u.dob = Objects.toString(r.pi("DOB"), "").trim();
        return ok(done("Your account has been created.", "userId", u.id));
    }

    Resp token(Req r) throws Exception {
        if (!"password".equals(r.p("grant_type"))) return json(400, obj("error", "unsupported_grant_type", "error_description", "The grant type is not supported."));
        User u;
        if ("2".equals(r.p("logontype"))) {
            String fb = r.p("fbtoken");
            if (blank(fb)) return json(400, obj("error", "invalid_grant", "error_description", "The Facebook token is missing."));
            u = users.values().stream().filter(x -> fb.equals(x.fbToken)).findFirst().orElse(null);
            if (u == null) {   // first use: link to the account with that e-mail, or create one named from the token
                boolean isMail = fb.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
                String slug = fb.replaceAll("@.*", "").replaceAll("[^A-Za-z0-9]+", " ").trim();
                u = isMail ? byEmail(fb) : null;
                if (u == null) {
                    u = newUser(isMail ? fb : slug.toLowerCase(Locale.ROOT).replace(' ', '.') + "@facebook.example");
                    u.first = Arrays.stream(slug.split(" ")).filter(s -> !s.isEmpty())
                            .map(s -> Character.toUpperCase(s.charAt(0)) + s.substring(1)).collect(Collectors.joining(" "));
                    if (u.first.length() <= 3) u.first = "Facebook User " + u.first;
                }
                u.fbToken = fb;
            }
        } else {
            u = byEmail(r.p("username"));
            if (u == null || u.pwHash == null || !u.pwHash.equals(hash(r.p("password"))))
                return json(400, obj("error", "invalid_grant", "error_description", "The user name or password is incorrect."));
        }
        byte[] b = new byte[24];
        random.nextBytes(b);
        String t = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        tokens.put(t, u.id);
        return ok(obj("access_token", t, "token_type", "bearer", "expires_in", 1209599, "userName", u.email,
                "userId", u.id, "name", u.name(), "phone", u.phone));
    }

    Resp resetPassword(Req r) throws Exception {
        User u = byEmail(r.pi("username"));
        if (u == null) return json(400, err("Invalid e-mail address."));
        String pw = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
        u.pwHash = hash(pw);
        outbox.add(obj("To", u.email, "Subject", "Your new password", "Body", "Your new password is " + pw, "Date", LocalDateTime.now().format(ISO)));
        return ok(done("A new password has been sent to " + u.email + "."));
    }

    Resp changePassword(Req r, User u) throws Exception {
        String nw = r.pi("NewPassword");
        if (u.pwHash == null || !u.pwHash.equals(hash(r.pi("OldPassword")))) return json(400, err("Incorrect password."));
        if (blank(nw)) return json(400, err("The New password field is required."));
        if (!nw.equals(r.pi("ConfirmPassword"))) return json(400, err("The new password and confirmation password do not match."));
        u.pwHash = hash(nw);
        return ok(done("Your password has been changed."));
    }

    // ================================================================== jobs
    JsonObject job(String id) { return id == null ? null : jobs.stream().filter(j -> j.get("jobAdId").getAsString().equals(id.trim())).findFirst().orElse(null); }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Distance (km, 2 decimals) from Latitude/Longitude, kept within Radius (km, default 50), JobTypeFilter as the bit sum
     * odd=1 flexi=2 fulltime=4 of ad types 1..3 (promos, type 4, always pass), JobCategoryFilter as a category id ("0" = all),
     * sorted by distance. "jobs" holds the ad types 1..3 paged by Index/Offset (Index is how many ads the app already holds:
     * it sends jobs.size()-1 while its list ends in the loading row; 0 = first page; Offset = page size); "featured" holds every featured ad
     * (promos included) that passes the same rules, unpaged.
     */
    Resp jobAds(Req r) {
        double lat = num(r.pi("Latitude")), lng = num(r.pi("Longitude")), radius = num(r.pi("Radius"));
        JsonObject base = merge(obj("error", 0, "error_description", ""), version.deepCopy());
        if (Double.isNaN(lat) || Double.isNaN(lng))
            return ok(merge(base, merge(err("Latitude and Longitude are required."), obj("jobs", new JsonArray(), "featured", new JsonArray()))));
        if (Double.isNaN(radius) || radius <= 0) radius = 50;
        int mask = integer(r.pi("JobTypeFilter"), 0);
        String cat = r.pi("JobCategoryFilter");
        String catName = blank(cat) || cat.trim().equals("0") ? null : categories.getOrDefault(cat.trim(), "\u0000none");
        int index = Math.max(0, integer(r.pi("Index"), 0)), size = integer(r.pi("Offset"), 10);
        if (size <= 0) size = 10;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject j : jobs) {
            int type = j.get("jobAdType").getAsInt();
            if (mask > 0 && type >= 1 && type <= 3 && (mask & (1 << (type - 1))) == 0) continue;
            if (catName != null && !catName.equalsIgnoreCase(j.get("jobCategoryName").getAsString())) continue;
            double d = km(lat, lng, j.get("latitude").getAsDouble(), j.get("longitude").getAsDouble());
            if (d > radius) continue;
            JsonObject c = j.deepCopy();
            c.addProperty("distance", Math.round(d * 100) / 100.0);
            hits.add(c);
        }
        hits.sort(Comparator.comparingDouble((JsonObject j) -> j.get("distance").getAsDouble()).thenComparing(j -> j.get("jobAdId").getAsString()));
        List<JsonObject> listed = hits.stream().filter(j -> j.get("jobAdType").getAsInt() != 4).toList();
        int from = Math.min(index, listed.size());
        return ok(merge(base, obj("jobs", array(listed.subList(from, Math.min(from + size, listed.size()))),
                "featured", array(hits.stream().filter(j -> j.get("IsFeatured").getAsBoolean()).toList()))));
    }

    Resp apply(Req r, User u) {
        JsonObject j = job(r.pi("JobAdId"));
        if (j == null) return ok(err("Job ad not found."));
        String id = j.get("jobAdId").getAsString();
        if (applications.stream().anyMatch(a -> a.userId.equals(u.id) && a.jobAdId.equals(id)))
            return ok(err("You have already applied for this job."));
        String key = r.pi("FileKeyName");
        if (!blank(key)) {
            CvFile f = cvFiles.get(key);
            if (f == null || !f.userId.equals(u.id)) return ok(err("The chosen CV file was not found."));
        } else if (j.get("requireCV").getAsBoolean()) {   // no file chosen: the latest uploaded CV goes with it
            key = cvFiles.values().stream().filter(f -> f.userId.equals(u.id)).map(CvFile::key).reduce((a, b) -> b).orElse(null);
            if (key == null) return ok(err("This job requires a CV. Please upload your CV first."));
        }
        applications.add(new Application(u.id, id, r.pi("name"), r.pi("phone"), r.pi("email"), key, LocalDateTime.now(), j.deepCopy()));
        return ok(done("Your application has been sent."));
    }

    Resp history(User u) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = applications.size() - 1; i >= 0; i--) {
            Application a = applications.get(i);
            if (!a.userId.equals(u.id)) continue;
            JsonObject now = job(a.jobAdId), j = now != null ? now : a.job;
            JsonObject c = companyOfJob.get(a.jobAdId);
            double salary = num(j.get("salary").getAsString());
            out.add(obj("DateApplied", a.at.format(ISO), "DateAppliedFormatted", a.at.format(DAY), "JobId", a.jobAdId,
                    "JobTitle", j.get("name").getAsString(), "JobCompany", c != null ? c.get("name").getAsString() : j.get("locationName").getAsString(),
                    "JobAdType", j.get("jobAdType").getAsInt(), "SalaryCurrency", j.get("salaryCurrency").getAsString(),
                    "Salary", Double.isNaN(salary) ? 0.0 : salary, "PostEndDate", j.get("postEndDate").getAsString(),
                    "IsEnabled", now != null, "IsDeleted", now == null, "IsFeatured", j.get("IsFeatured").getAsBoolean(),
                    "FileKeyName", a.fileKey));
        }
        return ok(done("", "JobHistory", array(out)));
    }

    Resp report(Req r) {
        JsonObject j = job(r.pi("JobAdId"));
        if (j == null) return ok(err("Job ad not found."));
        if (blank(r.pi("Title"))) return ok(err("Please give the report a title."));
        reports.add(obj("JobAdId", j.get("jobAdId").getAsString(), "JobTitle", j.get("name").getAsString(), "UserId", r.pi("UserId"),
                "Title", r.pi("Title"), "Description", r.pi("Description"), "DateReported", LocalDateTime.now().format(ISO)));
        return ok(done("Thank you. Your report has been sent."));
    }

    Resp geocode(Req r) {
        String[] ll = Objects.toString(r.p("latlng"), "").split(",");
        double lat = ll.length == 2 ? num(ll[0]) : Double.NaN, lng = ll.length == 2 ? num(ll[1]) : Double.NaN;
        if (Double.isNaN(lat) || Double.isNaN(lng)) return ok(obj("results", new JsonArray(), "status", "INVALID_REQUEST"));
        JsonObject best = places.stream().min(Comparator.comparingDouble(p -> km(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble()))).orElse(null);
        if (best == null) return ok(obj("results", new JsonArray(), "status", "ZERO_RESULTS"));
        JsonObject res = obj("formatted_address", best.get("formatted_address").getAsString(),
                "geometry", obj("location", obj("lat", best.get("lat"), "lng", best.get("lng"))));
        return ok(obj("results", array(List.of(res)), "status", "OK"));
    }

    Resp subscribe(Req r) {
        String t = r.pi("Token");
        if (blank(t)) return ok(err("Token is required."));
        double lat = num(r.pi("Latitude")), lng = num(r.pi("Longitude"));
        subscriptions.put(t, obj("Token", t, "DeviceOS", r.pi("DeviceOS"), "UserId", r.pi("UserId"),
                "Latitude", Double.isNaN(lat) ? null : lat, "Longitude", Double.isNaN(lng) ? null : lng,
                "AllowJobAlert", Boolean.parseBoolean(r.pi("AllowJobAlert")), "AllowChatAlert", Boolean.parseBoolean(r.pi("AllowChatAlert")),
                "LastUpdate", LocalDateTime.now().format(ISO)));
        return ok(done("Subscribed."));
    }

    // ================================================================== profile, CV entries, files
    JsonObject profile(User u) {
        JsonObject p = obj("Firstname", u.first, "Lastname", u.last, "Phone", u.phone, "PhoneCC", u.phoneCC, "Nationality", u.nationality,
                "AboutMe", u.aboutMe, "WillingToRelocate", u.relocate, "AvatarUrl", u.avatarUrl, "Email", u.email, "DOB", u.dob);
        List<JsonObject> we = new ArrayList<>(), ed = new ArrayList<>();
        for (Cv c : u.cvs)
            (c.type == 2 ? ed : we).add(obj("Id", c.id, "Type", String.valueOf(c.type), "StartDate", c.start, "EndDate", c.end, "Desc", c.desc, "Title", c.title));
        return done("", "Profile", p, "CVData", obj("WorkExprience", array(we), "Education", array(ed)));
    }

    /** CV dates kept as epoch-millis strings (what ProfileActivity parses); "MMM yyyy" and "yyyy" are converted. */
    static String epoch(JsonElement e) {
        String s = str(e);
        if (blank(s)) return null;
        s = s.trim();
        if (s.matches("-?\\d{5,}")) return s;
        Matcher m = Pattern.compile("(?i)([a-z]{3})[a-z]*\\.?\\s+(\\d{4})").matcher(s);
        if (m.matches()) {
            int at = "janfebmaraprmayjunjulaugsepoctnovdec".indexOf(m.group(1).toLowerCase(Locale.ROOT)), month = at / 3 + 1;
            if (at >= 0 && at % 3 == 0) return String.valueOf(LocalDateTime.of(Integer.parseInt(m.group(2)), month, 15, 12, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
        }
        if (s.matches("\\d{4}")) return String.valueOf(LocalDateTime.of(Integer.parseInt(s), 7, 1, 12, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
        return null;   // not a date the app can show back (it parses these as epoch millis)
    }

    Resp addDetailCv(Req r, User u) {
        JsonObject b;
        try { b = parse(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject(); }
        catch (RuntimeException e) { return ok(err("The request body must be a JSON object.")); }
        if (b.has("Firstname")) u.first = Objects.toString(str(b.get("Firstname")), "");
        if (b.has("Lastname")) u.last = Objects.toString(str(b.get("Lastname")), "");
        if (b.has("Phone")) u.phone = Objects.toString(str(b.get("Phone")), "");
        if (b.has("PhoneCC")) u.phoneCC = Objects.toString(str(b.get("PhoneCC")), "");
        if (b.has("Nationality")) u.nationality = Objects.toString(str(b.get("Nationality")), "");
        if (b.has("AboutMe")) u.aboutMe = Objects.toString(str(b.get("AboutMe")), "");
        if (b.has("WillingToRelocate")) u.relocate = Boolean.parseBoolean(str(b.get("WillingToRelocate")));
        if (b.has("cvlist") && b.get("cvlist").isJsonArray()) {   // the app sends the whole list: it replaces the stored one
            List<Cv> next = new ArrayList<>();
            for (JsonElement e : b.getAsJsonArray("cvlist")) {
                JsonObject o = e.getAsJsonObject();
                int id = integer(str(o.get("Id")), 0);
                Cv c = new Cv();
                c.id = id > 0 && u.cvs.stream().anyMatch(x -> x.id == id) ? id : seq.incrementAndGet();
                c.type = integer(str(o.get("Type")), 1) == 2 ? 2 : 1;
                c.start = epoch(o.get("StartDate"));
                c.end = epoch(o.get("EndDate"));
                c.desc = str(o.has("Desc") ? o.get("Desc") : o.get("Description"));
                c.title = str(o.get("Title"));
                next.add(c);
            }
            u.cvs.clear();
            u.cvs.addAll(next);
        }
        return ok(merge(done("Your profile has been updated."), obj("CVData", profile(u).get("CVData"))));
    }

    static List<Part> multipart(Req r) {
        List<Part> parts = new ArrayList<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(Objects.toString(r.header("Content-Type"), ""));
        if (!bm.find()) return parts;
        byte[] body = r.body, delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int head = indexOf(body, crlf2, start);
            if (head < 0) break;
            int end = indexOf(body, next, head + 4);
            if (end < 0) break;
            String h = new String(body, start, head - start, StandardCharsets.UTF_8);
            Matcher n = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(h), f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(h),
                    t = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(h);
            parts.add(new Part(n.find() ? n.group(1) : "", f.find() ? f.group(1) : null, t.find() ? t.group(1) : "application/octet-stream",
                    Arrays.copyOfRange(body, head + 4, end)));
            pos = end + 2;
        }
        return parts;
    }
    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int k = 0; k < b.length; k++) if (a[i + k] != b[k]) continue outer;
            return i;
        }
        return -1;
    }
    static Part filePart(Req r) { return multipart(r).stream().filter(p -> p.name.equals("file") && p.data.length > 0).findFirst().orElse(null); }
    static String contentType(Part p) {
        if (!p.type.equals("application/octet-stream") || p.fileName == null) return p.type;
        String f = p.fileName.toLowerCase(Locale.ROOT);
        return f.endsWith(".pdf") ? "application/pdf" : f.endsWith(".png") ? "image/png" : f.endsWith(".jpg") || f.endsWith(".jpeg") ? "image/jpeg"
                : f.endsWith(".doc") ? "application/msword" : f.endsWith(".docx") ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document" : p.type;
    }

    Resp avatar(Req r, User u) {
        Part f = filePart(r);
        if (f == null) return ok(err("No file part named \"file\" was sent."));
        u.avatar = f.data;
        u.avatarType = contentType(f);
        u.avatarUrl = AVATAR_HOST + "/files/avatar/" + u.id + (u.avatarType.equals("image/png") ? ".png" : ".jpg");
        return ok(done("Avatar uploaded.", "AvatarURL", u.avatarUrl));
    }

    Resp uploadCv(Req r, User u) {
        Part f = filePart(r);
        if (f == null) return ok(err("No file part named \"file\" was sent."));
        String name = f.fileName == null || f.fileName.isBlank() ? "cv.pdf" : Paths.get(f.fileName).getFileName().toString();
        String key = "cv" + seq.incrementAndGet() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        cvFiles.put(key, new CvFile(key, u.id, name, contentType(f), f.data));
        return ok(done("File uploaded.", "FileKeyName", key, "UploadedCVList", cvList(u)));
    }
    JsonArray cvList(User u) {
        return array(cvFiles.values().stream().filter(f -> f.userId.equals(u.id)).map(f -> obj("FileKeyName", f.key, "FileUrl", API + "/files/cv/" + f.key)).toList());
    }

    // ================================================================== favourite locations
    Resp addFav(Req r, User u) {
        if (favs.stream().filter(f -> f.userId.equals(u.id)).count() >= 3) return ok(err("You can save at most 3 favourite locations."));
        double lat = num(r.pi("Lat")), lon = num(r.pi("Lon"));
        if (Double.isNaN(lat) || Double.isNaN(lon)) return ok(err("Lat and Lon are required."));
        String cat = blank(r.pi("JobCategoryId")) ? "0" : r.pi("JobCategoryId").trim();
        Fav f = new Fav(seq.incrementAndGet(), u.id, Objects.toString(r.pi("Name"), ""), Objects.toString(r.pi("Address"), ""), lat, lon, cat);
        favs.add(f);
        return ok(done("Favourite location added.", "LocationId", f.id));
    }
    JsonObject favJson(Fav f) {
        return obj("LocationId", f.id, "Name", f.name, "Address1", f.address, "Lat", f.lat, "Lon", f.lon, "JobCategoryId", f.categoryId,
                "FavJobCategoryName", f.categoryId.equals("0") ? "All Jobs" : categories.getOrDefault(f.categoryId, "Others"), "UserId", f.userId);
    }

    // ================================================================== chat (REST, company side)
    static JsonObject chatJson(Msg m) {
        return obj("Id", m.id, "roomId", m.roomId, "userId", m.senderId, "name", m.name, "message", m.text, "datePosted", m.at.format(CHAT));
    }
    LocalDateTime lastUpdate(Room m) { return m.msgs.isEmpty() ? m.created : m.msgs.get(m.msgs.size() - 1).at; }
    JsonObject roomJson(Room m) {
        return obj("RoomId", m.id, "JobAdId", m.jobAdId, "JobTitle", m.jobTitle, "CompanyName", m.companyName, "CompanyUserId", m.companyUserId,
                "LastMessage", m.msgs.isEmpty() ? "" : m.msgs.get(m.msgs.size() - 1).text,
                "isCompanyOnline", conns.values().stream().anyMatch(c -> m.companyUserId.equals(c.userId)),
                "isDeleted", false, "LastUpdate", lastUpdate(m).format(CHAT),
                "UnreadMessage", m.msgs.stream().filter(x -> !x.fromUser && !x.readByUser).count());
    }
    int unread(String id) {
        int n = 0;
        for (Room m : rooms.values()) {
            if (m.status.equals("declined")) continue;
            if (m.userId.equals(id)) n += (int) m.msgs.stream().filter(x -> !x.fromUser && !x.readByUser).count();
            else if (m.companyUserId.equals(id)) n += (int) m.msgs.stream().filter(x -> x.fromUser && !x.readByCompany).count();
        }
        return n;
    }
    Msg addMessage(Room m, boolean fromUser, String text) {
        Msg x = new Msg();
        x.id = seq.incrementAndGet();
        x.roomId = m.id;
        x.fromUser = fromUser;
        x.senderId = fromUser ? m.userId : m.companyUserId;
        x.name = fromUser ? users.get(m.userId).name() : m.companyName;
        x.text = text;
        x.at = LocalDateTime.now();
        x.readByUser = fromUser;
        x.readByCompany = !fromUser;
        m.msgs.add(x);
        // Chat JSON travels as one string argument: the app does new JSONObject(arg.toString()).
        push(fromUser ? m.companyUserId : m.userId, "onReceiveMessage", new JsonPrimitive(chatJson(x).toString()));
        push(fromUser ? m.companyUserId : m.userId, "onUnreadCount", new JsonPrimitive(unread(fromUser ? m.companyUserId : m.userId)));
        return x;
    }

    Resp chatHistory(Req r, User u) {
        Room m = rooms.get(integer(r.pi("RoomId"), -1));
        if (m == null || !m.userId.equals(u.id)) return ok(err("Chat room not found."));
        int index = Math.max(0, integer(r.pi("Index"), 0)), size = integer(r.pi("Offset"), 20);
        List<JsonObject> out = new ArrayList<>();   // newest first (the app reverses it), skipping Index, at most Offset
        for (int i = m.msgs.size() - 1 - index; i >= 0 && out.size() < (size <= 0 ? 20 : size); i--) out.add(chatJson(m.msgs.get(i)));
        m.msgs.forEach(x -> x.readByUser = true);
        return ok(done("", "RoomId", m.id, "chats", array(out)));
    }

    Resp inviteStatus(Req r, User u) {
        Room m = rooms.get(integer(r.pi("ChatRoomId"), -1));
        String s = Objects.toString(r.pi("Status"), "").trim().toLowerCase(Locale.ROOT);
        if (m == null || !m.userId.equals(u.id)) return ok(err("Chat invitation not found."));
        if (!s.equals("accept") && !s.equals("decline")) return ok(err("Status must be accept or decline."));
        if (!m.status.equals("invited")) return ok(err("This invitation was already answered."));
        m.status = s.equals("accept") ? "accepted" : "declined";
        return ok(done(s.equals("accept") ? "Chat invitation accepted." : "Chat invitation declined.", "ChatRoomId", m.id));
    }

    Resp companySend(Req r) {
        User u = byIdOrEmail(r.pi("UserId"));
        Room m = rooms.get(integer(r.pi("ChatRoomId"), -1));
        if (u == null || m == null || !m.userId.equals(u.id)) return json(404, err("No chat room " + r.pi("ChatRoomId") + " for user " + r.pi("UserId") + "."));
        if (blank(r.pi("Message"))) return json(400, err("Message is required."));
        if (m.status.equals("declined")) return json(409, err("The user declined this chat."));
        Msg x = addMessage(m, false, r.pi("Message"));
        return ok(done("Message sent.", "Id", x.id, "ChatRoomId", m.id));
    }

    Resp companyInvite(Req r) {
        User u = byIdOrEmail(r.pi("UserId"));
        JsonObject j = job(r.pi("JobAdId"));
        if (u == null || j == null) return json(404, err(u == null ? "User not found." : "Job ad not found."));
        String jobId = j.get("jobAdId").getAsString();
        JsonObject c = companyOfJob.get(jobId);
        if (c == null) return json(409, err("No company in the data file owns job ad " + jobId + "."));
        for (Room m : rooms.values())
            if (m.userId.equals(u.id) && m.jobAdId.equals(jobId) && !m.status.equals("declined"))
                return ok(done("A chat room already exists.", "ChatRoomId", m.id, "Status", m.status));
        Room m = new Room();
        m.id = rooms.size() + 1;
        m.userId = u.id;
        m.jobAdId = jobId;
        m.jobTitle = j.get("name").getAsString();
        m.companyUserId = c.get("companyUserId").getAsString();
        m.companyName = c.get("name").getAsString();
        m.status = "invited";
        m.created = LocalDateTime.now();
        rooms.put(m.id, m);
        return ok(done("Chat invitation created.", "ChatRoomId", m.id, "Status", m.status, "UserId", u.id));
    }

    Resp companyMessages(Req r) {
        Room m = rooms.get(integer(r.pi("ChatRoomId"), -1));
        if (m == null) return json(404, err("Chat room not found."));
        List<JsonObject> out = m.msgs.stream().map(BackendServer::chatJson).toList();
        m.msgs.forEach(x -> x.readByCompany = true);
        return ok(done("", "ChatRoomId", m.id, "Status", m.status, "UserId", m.userId, "JobAdId", m.jobAdId,
                "CompanyUserId", m.companyUserId, "CompanyName", m.companyName, "chats", array(out)));
    }

    // ================================================================== SignalR ChatHub
    void push(String userId, String event, JsonElement... args) {
        JsonArray a = new JsonArray();
        for (JsonElement e : args) a.add(e);
        for (Conn c : conns.values())
            if (userId != null && userId.equals(c.userId)) c.queue.offer(obj("H", "ChatHub", "M", event, "A", a.deepCopy()));
    }

    Resp hub(Req r, String op) throws InterruptedException {
        String id = r.p("id");
        Conn c;
        synchronized (lock) {
            long now = System.currentTimeMillis();
            conns.values().removeIf(x -> !x.polling && now - x.seen > 120_000);
            if (op.equals("connect")) {
                JsonObject b = r.body.length == 0 ? new JsonObject() : parse(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (b.has("hub") && !"ChatHub".equalsIgnoreCase(str(b.get("hub")))) return json(400, obj("E", "Unknown hub " + b.get("hub")));
                c = new Conn();
                c.userName = r.header("UserName");
                conns.put(c.id, c);
                return ok(obj("ConnectionId", c.id));
            }
            c = id == null ? null : conns.get(id);
            if (c == null) return json(404, obj("E", "Unknown connection id"));
            c.seen = now;
            if (op.equals("abort")) {
                conns.remove(c.id);
                c.queue.offer(ABORTED);
                return ok(new JsonObject());
            }
            if (op.equals("send")) return ok(invoke(c, parse(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject()));
            if (!op.equals("poll")) return json(404, obj("E", "Unknown operation " + op));
            c.polling = true;
        }
        try {   // long poll outside the lock
            List<JsonObject> got = new ArrayList<>();
            JsonObject first = c.queue.poll(POLL_SECONDS, TimeUnit.SECONDS);
            if (first != null) { got.add(first); c.queue.drainTo(got); }
            if (got.contains(ABORTED)) return json(404, obj("E", "Connection aborted"));
            return ok(array(got));
        } finally {
            c.polling = false;
            c.seen = System.currentTimeMillis();
        }
    }

    JsonObject invoke(Conn c, JsonObject call) {
        JsonElement inv = call.get("I");
        JsonArray a = call.has("A") && call.get("A").isJsonArray() ? call.getAsJsonArray("A") : new JsonArray();
        String method = Objects.toString(str(call.get("M")), "");
        java.util.function.IntFunction<String> arg = i -> i < a.size() ? str(a.get(i)) : null;
        switch (method.toLowerCase(Locale.ROOT)) {
            case "login":   // Login(userId)
                c.userId = arg.apply(0);
                return obj("I", inv, "R", null);
            case "getunreadcount": {   // getUnreadCount(userId) -> event onUnreadCount(count) to this connection
                String uid = arg.apply(0) != null ? arg.apply(0) : c.userId;
                int n = unread(uid);
                c.queue.offer(obj("H", "ChatHub", "M", "onUnreadCount", "A", array(List.of(new JsonPrimitive(n)))));
                return obj("I", inv, "R", n);
            }
            case "sendprivatemessage": {   // SendPrivateMessage(userId, companyUserId, message, jobAdId, roomId)
                Room m = rooms.get(integer(arg.apply(4), -1));
                String uid = arg.apply(0), text = arg.apply(2);
                if (m == null || uid == null || !m.userId.equals(uid)) return obj("I", inv, "E", "Chat room " + arg.apply(4) + " not found for this user.");
                if (m.status.equals("declined")) return obj("I", inv, "E", "This chat was declined.");
                if (blank(text)) return obj("I", inv, "E", "Message is empty.");
                return obj("I", inv, "R", addMessage(m, true, text).id);
            }
            default:
                return obj("I", inv, "E", "Method '" + method + "' not found on ChatHub.");
        }
    }

    // ================================================================== job images (solid PNG with stripes, colour from the name)
    static byte[] png(String seed) {
        int w = 480, h = 270, c = seed.hashCode();
        int[] rgb = {60 + (c & 0x7f), 60 + ((c >> 7) & 0x7f), 60 + ((c >> 14) & 0x7f)};
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                int lift = ((x + y) / 48) % 2 == 0 ? 0 : 40;
                for (int k = 0; k < 3; k++) raw[i++] = (byte) (rgb[k] + lift);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }
    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ================================================================== for a person: run it, and drive the company side
    /**
     * {@code java -cp <gson>:<classes> backend.BackendServer} starts the server and keeps running. With arguments it acts as
     * the company side against the running server: {@code invite <userId|email> <jobAdId>},
     * {@code send <userId|email> <chatRoomId> <message...>}, {@code messages <chatRoomId>}.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            verbose = true;
            start();
            System.out.println("Backend replacement (REST API, avatar/CV files, ChatHub, company side) on https://127.0.0.1:" + HTTPS_PORT
                    + " for api.listings.example, api.backend.example, api.chatserver.example, api.example");
            System.out.println("Geocoding / http proxy target on http://127.0.0.1:" + HTTP_PORT + " (maps.googleapis.com)");
            System.out.println("Data file: " + instance.dataFile + "   key store: "
                    + Paths.get(System.getProperty("backend.keystore", "target/backend-tls.p12")).toAbsolutePath());
            Thread.currentThread().join();
        }
        String path;
        Map<String, String> form = new LinkedHashMap<>();
        switch (args[0]) {
            case "send" -> {
                if (args.length < 4) throw new IllegalArgumentException("usage: send <userId|email> <chatRoomId> <message...>");
                path = "/company/SendMessage";
                form.put("UserId", args[1]);
                form.put("ChatRoomId", args[2]);
                form.put("Message", String.join(" ", Arrays.copyOfRange(args, 3, args.length)));
            }
            case "invite" -> {
                if (args.length != 3) throw new IllegalArgumentException("usage: invite <userId|email> <jobAdId>");
                path = "/company/SendInvite";
                form.put("UserId", args[1]);
                form.put("JobAdId", args[2]);
            }
            case "messages" -> path = "/company/Messages?ChatRoomId=" + URLEncoder.encode(args[1], StandardCharsets.UTF_8);
            default -> throw new IllegalArgumentException("commands: (none) | send <userId|email> <chatRoomId> <message...>"
                    + " | invite <userId|email> <jobAdId> | messages <chatRoomId>");
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection con = (HttpsURLConnection) new URL("https://localhost:" + HTTPS_PORT + path).openConnection();
        con.setSSLSocketFactory(ssl.getSocketFactory());
        if (!form.isEmpty()) {
            String body = form.entrySet().stream().map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream o = con.getOutputStream()) { o.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        int code = con.getResponseCode();
        InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? con.getInputStream() : con.getErrorStream();
        System.out.println(code + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        System.exit(code < 400 ? 0 : 1);
    }
}
