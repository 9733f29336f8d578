/*
 * Stand-in for the health-data server the app talks to over https: sign-in with cookie sessions,
 * health records (vitals), units, devices, notification settings, surveys, invites and the content
 * files, written from the requests the app's code sends and the replies it reads. No such server
 * can be had, so this one keeps everything in memory (HealthStore) and serves default content
 * (HealthContent).
 *
 * One HTTPS server on loopback port 443 answers for every host name the code uses (HOST_NAMES).
 * start(dir) makes, in dir, a self-signed certificate for those names (keytool), a trust store
 * holding only that certificate, and a hosts file mapping the names to this machine. A JVM started
 * with getJvmOptions() (-Djdk.net.hosts.file, -Djavax.net.ssl.trustStore...) then reaches it through
 * the app's own https://<name> URLs. main(dir) runs it until killed.
 */
package healthserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class HealthServer {

    /** Every https host the app's code calls (RenbeNex, MTDomainUtil, MTC), plus localhost. */
    public static final String[] HOST_NAMES = {"platform.healthapi.example", "staging.healthapi.example",
            "auth-host.example", "partner-portal.example", "localhost"};
    /** The host of domain "1" (MTDomainUtil forces it); used when a request names no known host. */
    public static final String DEFAULT_HOST = "auth-host.example";
    /** The session cookie, the app's R.string.auth_cookie. */
    public static final String AUTH_COOKIE = "_renbenex_session";
    public static final String STORE_PASSWORD = "changeit";
    public static final int PORT = 443;

    private static final Pattern VITALS = Pattern.compile("/hapi/v1/users/([^/]+)/vitals/?");
    private static final Pattern USER_DEVICE = Pattern.compile("/users/-/user_devices/(\\d+)(/reconnect)?");
    private static final Pattern FORUM_YEAR = Pattern.compile(HealthContent.RES + "/forum_data/(\\d{4})");
    private static HealthServer running;

    private final File dir;
    private final HealthStore store = new HealthStore();
    private HttpsServer server;
    private ExecutorService executor;

    /** One request: what it carries, and the session it belongs to. */
    private static final class Call {
        String method, path, host, token, user, text;
        byte[] raw;
        Map<String, String> query = new LinkedHashMap<String, String>();
        Object body;
    }

    private static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        List<String> cookies = new ArrayList<String>();
        String location;
    }

    private HealthServer(File dir) {
        this.dir = dir;
    }

    /** Starts the server (once per JVM; later calls return the running one). */
    public static synchronized HealthServer start(File dir) throws IOException {
        if (running == null) {
            HealthServer s = new HealthServer(dir.getAbsoluteFile());
            s.open();
            running = s;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** The server's state: accounts, records, documents (see HealthStore's public methods). */
    public HealthStore store() {
        return store;
    }

    public File getHostsFile() {
        return new File(dir, "hosts");
    }

    public File getTrustStore() {
        return new File(dir, "truststore.p12");
    }

    /** The certificate in PEM form (for curl --cacert). */
    public File getCertificate() {
        return new File(dir, "server.pem");
    }

    /** The system properties a client JVM needs (on its command line; the trust store needs no password). */
    public List<String> getJvmOptions() {
        return Arrays.asList("-Djdk.net.hosts.file=" + getHostsFile(), "-Djavax.net.ssl.trustStore=" + getTrustStore());
    }

    /** Runs the server until the process is killed; args[0] = directory for keystore, trust store and hosts. */
    public static void main(String[] args) throws Exception {
        HealthServer s = start(new File(args.length > 0 ? args[0] : "target/stub-server"));
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        }));
        System.out.println("Health server stand-in on port " + PORT + " for " + String.join(", ", HOST_NAMES));
        System.out.println("Client JVM options: " + String.join(" ", s.getJvmOptions()));
        System.out.println("Certificate (PEM): " + s.getCertificate());
        new CountDownLatch(1).await();
    }

    private void open() throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        makeCertificate();
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        byte[] hosts = (loopback + " " + String.join(" ", HOST_NAMES) + "\n").getBytes(StandardCharsets.US_ASCII);
        // Rewritten only when it differs: a client JVM may already be reading it (an empty file
        // for a moment fails its look-ups, and the JVM keeps that failure for seconds).
        if (!getHostsFile().isFile() || !Arrays.equals(Files.readAllBytes(getHostsFile().toPath()), hosts)) {
            Files.write(getHostsFile().toPath(), hosts);
        }
        SSLContext tls;
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, STORE_PASSWORD.toCharArray());
            // The first provider's TLS: under Robolectric that is Conscrypt, whose EC parameters
            // break the JDK's own TLS classes in that JVM.
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException("TLS setup failed", e);
        }
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
        } catch (IOException e) {
            throw new IOException("cannot listen on port " + PORT + " (root needed; another server running?)", e);
        }
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "health-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** keytool: a key pair with every host name as SAN, its PEM, and a trust store of that certificate. */
    private void makeCertificate() throws IOException {
        File keys = new File(dir, "server.p12"), pem = getCertificate(), trust = getTrustStore();
        if (keys.isFile() && pem.isFile() && trust.isFile()) {
            return;
        }
        keys.delete();
        pem.delete();
        trust.delete();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        StringBuilder san = new StringBuilder("SAN=");
        for (String name : HOST_NAMES) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(name);
        }
        run(keytool, "-genkeypair", "-alias", "healthserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOST_NAMES[0], "-ext", san.toString(), "-keystore", keys.getPath(),
                "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
        run(keytool, "-exportcert", "-rfc", "-alias", "healthserver", "-keystore", keys.getPath(),
                "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-file", pem.getPath());
        // Unencrypted, without integrity MAC: a JVM reads it with or without trustStorePassword.
        run(keytool, "-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE", "-J-Dkeystore.pkcs12.macAlgorithm=NONE",
                "-importcert", "-noprompt", "-alias", "healthserver", "-file", pem.getPath(),
                "-keystore", trust.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
    }

    private static void run(String... command) throws IOException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] out = readAll(p.getInputStream());
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            throw new IOException("interrupted", e);
        }
    }

    // ---------------------------------------------------------------- transport

    private void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = answer(read(ex));
        } catch (RuntimeException e) {
            r = json(HealthStore.fail(1, "server error: " + e));
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", r.type);
        for (String cookie : r.cookies) {
            h.add("Set-Cookie", cookie);
        }
        if (r.location != null) {
            h.set("Location", r.location);
        }
        byte[] body = r.body == null ? new byte[0] : r.body;
        ex.sendResponseHeaders(r.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }

    private Call read(HttpExchange ex) throws IOException {
        Call c = new Call();
        c.method = ex.getRequestMethod().toUpperCase(Locale.US);
        c.path = ex.getRequestURI().getPath();
        parseForm(ex.getRequestURI().getRawQuery(), c.query);
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.US);
        c.host = Arrays.asList(HOST_NAMES).contains(host) && !"localhost".equals(host) ? host : DEFAULT_HOST;
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        for (String line : cookies == null ? new ArrayList<String>() : cookies) {
            for (String part : line.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(AUTH_COOKIE) && !kv[1].isEmpty()) {
                    c.token = kv[1];
                }
            }
        }
        c.user = store.sessionUser(c.token);
        byte[] raw = readAll(ex.getRequestBody());
        c.raw = raw;
        c.text = new String(raw, StandardCharsets.UTF_8);
        c.body = Json.parseQuiet(c.text);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (c.body == null && type != null && type.contains("x-www-form-urlencoded")) {
            Map<String, String> form = new LinkedHashMap<String, String>();
            parseForm(c.text, form);
            c.body = new LinkedHashMap<String, Object>(form);
        }
        store.log(c.method + " " + host + " " + c.path);
        return c;
    }

    /** The names of the files in the zip a multipart upload carries (empty when there is none). */
    private static List<String> zipEntries(byte[] raw) {
        List<String> names = new ArrayList<String>();
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("PK\u0003\u0004");
        if (start >= 0) {
            java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(
                    new java.io.ByteArrayInputStream(raw, start, raw.length - start));
            try {
                for (java.util.zip.ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    names.add(entry.getName());
                }
            } catch (IOException e) {
                names.add("(unreadable: " + e.getMessage() + ")");
            }
        }
        return names;
    }

    private static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- routes

    private Reply answer(Call c) {
        String p = c.path, m = c.method;
        Map<String, Object> b = HealthStore.asMap(c.body);
        boolean get = m.equals("GET"), post = m.equals("POST"), put = m.equals("PUT");
        Matcher vitals = VITALS.matcher(p), device = USER_DEVICE.matcher(p), year = FORUM_YEAR.matcher(p);

        if (post && p.equals("/account/login.json")) {
            Map<String, Object> u = HealthStore.asMap(b.get("user"));
            return signIn(c, store.checkPassword(Json.str(u.get("login")), Json.str(u.get("password"))));
        } else if (post && p.equals("/account/login.xml")) {
            Object result = store.checkPassword(Json.str(b.get("login")), Json.str(b.get("password")));
            Map<String, Object> data = result instanceof String ? Json.obj("user_id", result)
                    : HealthStore.asMap(((Map<?, ?>) result).get("data"));
            Reply r = json(Json.obj("response_code", result instanceof String ? 0L : ((Map<?, ?>) result).get("status_code"),
                    "data", data));
            return result instanceof String ? withSession(r, (String) result) : r;
        } else if (post && p.equals("/account/signup.json")) {
            Map<String, Object> u = HealthStore.asMap(b.get("user"));
            return signIn(c, store.signUp(Json.str(u.get("login")), Json.str(u.get("email")), Json.str(u.get("password")),
                    Json.str(u.get("password_confirmation"))));
        } else if (post && p.equals("/account/check_username.json")) {
            return json(store.checkUsername(Json.str(b.get("username"))));
        } else if (post && p.equals("/account/reset_password_with_link.json")) {
            return json(store.resetPassword(Json.str(b.get("email_or_login"))));
        } else if (post && (p.equals("/account/login_with_secret") || p.equals("/account/login_with_seamless_secret"))) {
            return signIn(c, store.checkSecret(Json.str(b.get("user_id")), Json.str(b.get("secret"))));
        } else if (post && p.equals("/account/anonymous/create.json")) {
            return signIn(c, store.createAnonymous());
        } else if (post && p.equals("/account/anonymous/merge")) {
            return json(store.merge(c.user, Json.str(b.get("user_id")), Json.str(b.get("secret"))));
        } else if (post && p.equals("/account/logout")) {
            store.endSession(c.token);
            Reply r = json(HealthStore.ok(null));
            // Max-Age=0 deletes it; a store that ignores Max-Age (Robolectric's) keeps an empty value.
            r.cookies.add(AUTH_COOKIE + "=; Path=/; Max-Age=0");
            return r;
        } else if (get && p.equals("/account/info")) {
            return json(store.info(c.user, c.host));
        } else if (vitals.matches() || p.startsWith("/hapi/v1/users/-/units") || p.startsWith("/hapi/v1/users/-/user_devices")
                || p.startsWith("/users/-/user_devices") || p.startsWith("/notification/")) {
            if (c.user == null || (vitals.matches() && !vitals.group(1).equals("-") && !vitals.group(1).equals(c.user))) {
                return json(HealthStore.fail(HealthStore.NO_SESSION, "Not logged in."));
            }
            return userData(c, b, vitals, device);
        } else if (post && (p.equals("/analytics/create") || p.equals("/survey_response"))) {
            return json(store.record(p.equals("/survey_response") ? "survey" : "analytics", c.user, b));
        } else if (post && p.equals("/apis/problem_reports/upload.json")) {
            return json(store.problemReport(zipEntries(c.raw)));
        } else if (p.equals("/apis/sessions/status") || p.equals("/apis/sessions/update_activity")) {
            return json(store.sessionStatus(c.token, p.endsWith("status") ? -1 : HealthStore.toLong(c.query.get("offset"), 0)));
        } else if (post && p.equals("/apis/invites/url.json")) {
            return json(store.invite(c.user, b, c.host));
        } else if (get && p.equals("/microservices/tips.json")) {
            return json(Json.obj("status_code", 0L, "tips", tips(c.query.get("categories"), HealthStore.toInt(c.query.get("count"), -1))));
        } else if (get && store.getDocument(p) != null) {
            return p.endsWith(".html") ? html(store.getDocument(p)) : text(store.getDocument(p));
        } else if (get && year.matches()) {
            return text(HealthContent.forumMonths(year.group(1)));
        } else if (get && p.startsWith("/resources/images/") && p.endsWith(".png")) {
            Reply r = new Reply();
            r.type = "image/png";
            r.body = png(p);
            return r;
        } else if (get && (p.startsWith("/forums/") || p.equals("/faq.html") || p.equals("/logout.htm"))) {
            return html(HealthContent.page("Community", "Page " + p + " of the community forums."));
        }
        return notFound();
    }

    /** Calls that need a session: vitals, units, devices, notifications. */
    private Reply userData(Call c, Map<String, Object> b, Matcher vitals, Matcher device) {
        String p = c.path, m = c.method;
        if (vitals.matches()) {
            return json(m.equals("POST") ? store.createVitals(c.user, c.body)
                    : m.equals("PUT") ? store.updateVitals(c.user, c.body) : store.queryVitals(c.user, c.query));
        } else if (p.startsWith("/hapi/v1/users/-/units")) {
            return json(m.equals("PUT") ? store.putUnits(c.user, c.body) : store.getUnitsReply(c.user));
        } else if (p.equals("/hapi/v1/users/-/user_devices.json")) {
            return json(store.userDevicesReply(c.user));
        } else if (m.equals("DELETE") && device.matches() && device.group(2) == null) {
            return json(store.deleteUserDevice(c.user, device.group(1)));
        } else if (m.equals("POST") && (p.equals("/users/-/user_devices") || device.matches())) {
            if (device.matches()) {
                store.reconnectDevice(c.user, device.group(1));
            } else {
                store.connectDevice(c.user, Json.str(b.get("device_id")));
            }
            Reply r = html(HealthContent.page("Device", "Connecting..."));
            r.status = 302;
            r.location = "https://" + c.host + "/users/-/user_devices/api_status/done";
            return r;
        } else if (p.equals("/users/-/user_devices/api_status/done")) {
            return html(HealthContent.page("Device", "The device is connected."));
        } else if (m.equals("POST") && p.equals("/notification/token")) {
            return json(store.addToken(c.user, b));
        } else if (m.equals("PUT") && p.equals("/notification/setting")) {
            return json(store.putSetting(c.user, b));
        } else if (m.equals("POST") && p.equals("/notification/setting/reset_limit")) {
            return json(HealthStore.ok(null));
        }
        return notFound();
    }

    private Reply signIn(Call c, Object result) {
        if (!(result instanceof String)) {
            return json(HealthStore.asMap(result));
        }
        store.endSession(c.token);
        return withSession(json(HealthStore.ok(null)), (String) result);
    }

    private Reply withSession(Reply r, String userId) {
        r.cookies.add(AUTH_COOKIE + "=" + store.startSession(userId) + "; Path=/");
        return r;
    }

    private static List<Object> tips(String categories, int count) {
        List<String> wanted = categories == null || categories.equals("*") ? null
                : Arrays.asList(categories.trim().split("\\s*,\\s*"));
        List<Object> out = new ArrayList<Object>();
        for (Object t : HealthContent.tips()) {
            if ((wanted == null || wanted.contains(HealthStore.asMap(t).get("categories"))) && (count <= 0 || out.size() < count)) {
                out.add(t);
            }
        }
        return out;
    }

    /** A plain placeholder image: one solid colour picked from the name. */
    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int h = name.hashCode();
        int rgb = (0x80 + (h & 0x7f)) << 16 | (0x80 + (h >> 8 & 0x7f)) << 8 | (0x80 + (h >> 16 & 0x7f));
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Reply json(Map<String, Object> reply) {
        return text(Json.write(reply));
    }

    private static Reply text(String json) {
        Reply r = new Reply();
        r.body = json.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Reply html(String page) {
        Reply r = text(page);
        r.type = "text/html; charset=utf-8";
        return r;
    }

    private static Reply notFound() {
        Reply r = text("Not found");
        r.status = 404;
        r.type = "text/plain; charset=utf-8";
        return r;
    }
}
