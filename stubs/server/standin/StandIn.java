// A stand-in for the app's outside services, for tests and runs: the test-side API. It starts the
// stand-in server (or finds the one already running), makes the JVM trust its certificate, and
// reads and sets the server's state through the server's admin paths.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Static API for tests. Call {@link #start()} before the app builds its HTTP clients (for
 * example in a @Before method); every other method starts the server too if needed.
 *
 * <p>The server runs once per JVM: it is started from the system class loader when that loader
 * has it, so every Robolectric sandbox reaches the same server; when the port is already held by
 * a stand-in running as its own process, that one is used.
 */
public final class StandIn {
    private static final String PASSWORD = "standin";
    private static boolean started;

    private StandIn() {
    }

    /** Starts the server or finds the running one, and makes this JVM trust it. Idempotent. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            initJdkTls();
            Class<?> server;
            try {
                server = Class.forName("standin.StandInServer", true, ClassLoader.getSystemClassLoader());
            } catch (ClassNotFoundException notThere) {
                server = StandInServer.class;
            }
            String caPem = (String) server.getMethod("startShared").invoke(null);
            if (caPem == null) {
                // The port is held by a stand-in of another process, which left its CA here.
                caPem = Files.readString(base().resolve("ca.pem"));
            }
            installTrust(caPem);
            call("GET", "ping", null, null);
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("Stand-in server could not be started or reached on port " + port(), e);
        }
    }

    /**
     * Robolectric puts Conscrypt first among the security providers; the JDK's own TLS classes
     * (used by HttpURLConnection and by this server) then fail to initialize, for good, because
     * Conscrypt's EC parameters reject some curves the JDK lists. So they are initialized once
     * with Conscrypt briefly set aside. Must run before anything in the JVM opens a JDK TLS socket.
     */
    static synchronized void initJdkTls() throws Exception {
        Provider[] providers = Security.getProviders();
        int position = -1;
        for (int k = 0; k < providers.length; k++) {
            if (providers[k].getName().equals("Conscrypt")) {
                position = k + 1;
                Security.removeProvider("Conscrypt");
            }
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(null, null, null);
            context.createSSLEngine().getSupportedCipherSuites();
        } finally {
            if (position > 0) {
                Security.insertProviderAt(providers[position - 1], position);
            }
        }
    }

    /**
     * Makes the JVM trust the given CA next to the JDK's own: writes a PKCS12 trust store and
     * points javax.net.ssl.trustStore at it (read by OkHttp's platform trust manager and by
     * SSLContext.init(null, null, null), as in android-async-http's default socket factory), and
     * sets the default SSLContext and HttpsURLConnection socket factory.
     */
    public static synchronized void installTrust(String caPem) throws Exception {
        String mark = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(caPem.getBytes(StandardCharsets.UTF_8)));
        if (mark.equals(System.getProperty("standin.trustedCa"))) {
            return;
        }
        X509Certificate ca = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(caPem.getBytes(StandardCharsets.US_ASCII)));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        Path cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
        if (Files.isRegularFile(cacerts)) {
            KeyStore jdk = KeyStore.getInstance(cacerts.toFile(), "changeit".toCharArray());
            for (String alias : Collections.list(jdk.aliases())) {
                if (jdk.isCertificateEntry(alias)) {
                    store.setCertificateEntry(alias, jdk.getCertificate(alias));
                }
            }
        }
        store.setCertificateEntry("standin-ca", ca);
        Files.createDirectories(base());
        Path file = base().resolve("truststore.p12");
        Path temp = Files.createTempFile(base(), "truststore", ".tmp");
        try (OutputStream out = Files.newOutputStream(temp)) {
            store.store(out, PASSWORD.toCharArray());
        }
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        System.setProperty("javax.net.ssl.trustStore", file.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        System.setProperty("standin.trustedCa", mark);
    }

    /** Forgets everything: rows, tokens, displays, claims, files, sessions, settings. */
    public static void reset() {
        call("POST", "reset", null, null);
    }

    /** Records a display id as registered, so validation accepts it. */
    public static void registerDisplay(String displayId) {
        call("POST", "displays?displayId=" + enc(displayId), null, null);
    }

    /** The registered displays: displayId, claimId, name, registeredAt. */
    public static List<Map<String, Object>> displays() {
        return list(call("GET", "displays", null, null));
    }

    /** Adds a claim id that claim registration accepts (any number of times). */
    public static void addClaim(String claimId) {
        call("POST", "claims?claimId=" + enc(claimId), null, null);
    }

    /** Puts a file in the storage folder at "bucket/object/path"; served by both storage URL forms. */
    public static void putFile(String path, byte[] bytes) {
        putFile(path, bytes, null);
    }

    /** As {@link #putFile(String, byte[])} with the Content-Type to serve it with. */
    public static void putFile(String path, byte[] bytes, String contentType) {
        call("PUT", "files/" + encPath(path), bytes, contentType);
    }

    /** The bytes of a storage file ("bucket/object/path"), uploaded or put, or null when absent. */
    public static byte[] file(String path) {
        return call("GET", "files/" + encPath(path), null, null);
    }

    /** Rows kept by BigQuery for a table: its id ("eventLog") or "project.dataset.table". */
    public static List<Map<String, Object>> rows(String table) {
        return list(call("GET", "rows?table=" + enc(table), null, null));
    }

    /** Issued logger tokens: token, endpointId, endpointType, service, issuedAt, expiresAt. */
    public static List<Map<String, Object>> tokens() {
        return list(call("GET", "tokens", null, null));
    }

    /** Sends {"topic":topic,"data":jsonData} to each open socket of the display; returns how many. */
    public static int pushTopic(String displayId, String topic, String jsonData) {
        byte[] body = jsonData == null ? null : jsonData.getBytes(StandardCharsets.UTF_8);
        String answer = text(call("POST", "push?displayId=" + enc(displayId) + "&topic=" + enc(topic), body,
                "application/json"));
        return ((Number) Json.parseObject(answer).get("sent")).intValue();
    }

    /** Cuts the display's open sockets without a close handshake; returns how many. */
    public static int dropConnections(String displayId) {
        String answer = text(call("POST", "drop?displayId=" + enc(displayId), null, null));
        return ((Number) Json.parseObject(answer).get("dropped")).intValue();
    }

    /**
     * Messaging connections, oldest first: id, displayId, machineId, open, connectedAt, closedAt,
     * pingsSent, pongs, lastPongAt, received (frames from the app), sent (pushed frames).
     */
    public static List<Map<String, Object>> sessions() {
        return list(call("GET", "sessions", null, null));
    }

    /** While down, every service answers 503 and open sockets are cut; admin still works. */
    public static void setDown(boolean down) {
        call("POST", "settings?down=" + down, null, null);
    }

    /** While set, uploads to the storage host are answered 403. */
    public static void refuseUploads(boolean refuse) {
        call("POST", "settings?refuseUploads=" + refuse, null, null);
    }

    /** Lifetime (expires_in) of tokens issued from now on; 3600 after reset. */
    public static void tokenExpirySeconds(int seconds) {
        call("POST", "settings?tokenExpirySeconds=" + seconds, null, null);
    }

    // ------------------------------------------------------------------------------------------

    private static Path base() {
        return Paths.get(System.getProperty("standin.dir",
                Paths.get(System.getProperty("java.io.tmpdir"), "standin").toString()));
    }

    private static int port() {
        return Integer.getInteger("standin.port", 443);
    }

    private static String enc(String s) {
        return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String encPath(String path) {
        StringBuilder b = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                b.append(b.length() == 0 ? "" : "/").append(enc(segment));
            }
        }
        return b.toString();
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(byte[] bytes) {
        return (List<Map<String, Object>>) Json.parse(text(bytes));
    }

    /** One admin request; null for a 404 of a file, an exception for any other failure. */
    private static byte[] call(String method, String op, byte[] body, String contentType) {
        if (!op.equals("ping")) {
            start();
        }
        try {
            URL url = new URL("https://127.0.0.1:" + port() + "/__admin/" + op);
            HttpsURLConnection c = (HttpsURLConnection) url.openConnection(Proxy.NO_PROXY);
            c.setRequestMethod(method);
            c.setConnectTimeout(10_000);
            c.setReadTimeout(30_000);
            if (body != null || method.equals("PUT") || method.equals("POST")) {
                c.setDoOutput(true);
                if (contentType != null) {
                    c.setRequestProperty("Content-Type", contentType);
                }
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body == null ? new byte[0] : body);
                }
            }
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                try (in) {
                    in.transferTo(answer);
                }
            }
            if (code == 404 && op.startsWith("files/")) {
                return null;
            }
            if (code >= 400) {
                throw new IllegalStateException("Stand-in admin " + op + ": HTTP " + code + " " + answer);
            }
            return answer.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Stand-in admin " + op + " failed", e);
        }
    }
}
