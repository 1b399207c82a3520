// A stand-in for the app's outside services, for tests and runs: one HTTPS server on this machine
// that plays the logger token service, BigQuery insertAll, Cloud Storage, display validation,
// claim registration and the messaging websocket, keeping what the app sends as its state.
package standin;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * The server. Its state is reached from tests through the admin paths under /__admin/ (see
 * {@link StandIn}), so it works the same in-process, across Robolectric sandboxes, or as a process
 * of its own ({@link #main}).
 */
public final class StandInServer extends Dispatcher {
    private static final Logger MOCK_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static StandInServer shared;

    static final List<String> PROJECTS = List.of("endpoint-event-logs", "staging-endpoint-event-logs");
    /** BigQuery schemas, from the fields the app's event logger sends; "!" marks REQUIRED. */
    static final Map<String, List<String>> SCHEMAS = Map.of(
            "logs.eventLog", List.of("endpointId", "endpointType!", "endpointUrl", "scheduleId", "eventApp!",
                    "eventAppVersion", "eventSeverity!", "eventDetails", "eventErrorCode", "debugInfo",
                    "clientTimezone", "clientEventAt", "timestamp!:TIMESTAMP"),
            "heartbeats.uptimeHeartbeats", List.of("endpointId", "endpointType!", "endpointUrl", "scheduleId",
                    "eventApp!", "eventAppVersion", "clientTimezone", "clientEventAt", "timestamp!:TIMESTAMP"));
    static final long MAX_INSERT_BYTES = 10L * 1024 * 1024;
    static final int MAX_INSERT_ROWS = 50_000;

    private final SecureRandom random = new SecureRandom();
    private final MockWebServer web = new MockWebServer();
    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in primus pings");
        t.setDaemon(true);
        return t;
    });
    final Path files;
    final String caPem;

    // State, guarded by this.
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<String, Set<String>> insertIds = new HashMap<>();
    private final Map<String, Map<String, Object>> tokens = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> displays = new LinkedHashMap<>();
    private final Set<String> claims = new LinkedHashSet<>();
    private final Map<String, String> contentTypes = new HashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    private boolean down;
    private boolean refuseUploads;
    private int tokenExpirySeconds = 3600;
    private final int pingSeconds = 30;

    private StandInServer(Path base, int port) throws IOException, GeneralSecurityException {
        MOCK_LOG.setLevel(Level.WARNING);
        files = base.resolve("files");

        HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0)
                .commonName("Stand-in test CA").duration(30, TimeUnit.DAYS).build();
        HeldCertificate.Builder leaf = new HeldCertificate.Builder().signedBy(ca).commonName("stand-in")
                .duration(30, TimeUnit.DAYS);
        for (String host : hostNames()) {
            leaf.addSubjectAlternativeName(host);
        }
        HandshakeCertificates server = new HandshakeCertificates.Builder()
                .heldCertificate(leaf.build(), ca.certificate()).build();
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(new KeyManager[] {server.keyManager()}, null, null);
        caPem = ca.certificatePem();

        web.setProtocols(List.of(Protocol.HTTP_1_1));
        web.useHttps(new Recording(tls.getSocketFactory()), false);
        web.setDispatcher(this);
        web.start(InetAddress.getByName("127.0.0.1"), port);
        // Only once the port is ours: the folder may belong to a stand-in still running elsewhere.
        deleteTree(files);
        Files.createDirectories(files);
        Files.writeString(base.resolve("ca.pem"), caPem);
        pinger.scheduleWithFixedDelay(this::pingAll, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Starts the JVM's one server if it is not running yet and returns its CA certificate (PEM),
     * or null when the port is already held by another process.
     */
    public static synchronized String startShared() throws Exception {
        if (shared == null) {
            Path base = Paths.get(System.getProperty("standin.dir",
                    Paths.get(System.getProperty("java.io.tmpdir"), "standin").toString()));
            Files.createDirectories(base);
            try {
                shared = new StandInServer(base, Integer.getInteger("standin.port", 443));
            } catch (BindException busy) {
                return null;
            }
        }
        return shared.caPem;
    }

    /** Runs the server on its own until the process is stopped: [port] as the only argument. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("standin.port", args[0]);
        }
        if (startShared() == null) {
            System.err.println("stand-in: port " + Integer.getInteger("standin.port", 443) + " is in use");
            System.exit(1);
        }
        System.out.println("stand-in: serving https://127.0.0.1:" + shared.web.getPort() + "/ (CA: "
                + shared.files.getParent().resolve("ca.pem") + ")");
        Thread.currentThread().join();
    }

    /** The app's service hosts plus those in the hosts file in use, for the certificate. */
    private static Set<String> hostNames() throws IOException {
        Set<String> names = new LinkedHashSet<>(List.of("localhost", "127.0.0.1", "services.signage.example",
                "services-stage.signage.example", "display-server.example", "services2.vendor.example",
                "services2-stage.vendor.example", "storage.googleapis.com", "bigquery.googleapis.com"));
        String hostsFile = System.getProperty("jdk.net.hosts.file", "stubs/server/hosts");
        if (Files.isRegularFile(Paths.get(hostsFile))) {
            for (String line : Files.readAllLines(Paths.get(hostsFile))) {
                String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
                for (int k = 1; k < words.length; k++) {
                    names.add(words[k]);
                }
            }
        }
        return names;
    }

    // ---------------------------------------------------------------- dispatch

    /** The plain socket of the connection being served on this thread, so drops can cut it. */
    private final ThreadLocal<Socket> connection = new ThreadLocal<>();

    /** Wraps accepted sockets in TLS (MockWebServer does that on the connection's own thread). */
    private final class Recording extends SSLSocketFactory {
        private final SSLSocketFactory tls;

        Recording(SSLSocketFactory tls) {
            this.tls = tls;
        }

        @Override
        public Socket createSocket(Socket plain, String host, int port, boolean autoClose) throws IOException {
            connection.set(plain);
            return tls.createSocket(plain, host, port, autoClose);
        }

        // MockWebServer only wraps accepted sockets; it never opens any through this factory.
        @Override
        public Socket createSocket(String host, int port) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress local, int localPort) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(InetAddress host, int port) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return tls.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return tls.getSupportedCipherSuites();
        }
    }

    @Override
    public MockResponse peek() {
        // Answers "Expect: 100-continue" so uploading clients do not wait.
        return new MockResponse().setSocketPolicy(SocketPolicy.EXPECT_CONTINUE);
    }

    @Override
    public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
        while (web.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
            // MockWebServer keeps every request; the state below is the record, so drop them.
        }
        HttpUrl url = r.getRequestUrl();
        if (url == null) {
            return text(400, "Bad request line");
        }
        String host = String.valueOf(r.getHeader("Host")).replaceAll(":\\d+$", "").toLowerCase();
        String path = url.encodedPath();
        try {
            if (path.startsWith("/__admin/")) {
                return admin(r, url, path.substring("/__admin/".length()));
            }
            synchronized (this) {
                if (down) {
                    return text(503, "Service Unavailable");
                }
            }
            switch (host) {
                case "services2.vendor.example":
                case "services2-stage.vendor.example":
                    return path.equals("/bq-endpoint-logger-token") ? token(r, url, host) : text(404, "Not Found");
                case "bigquery.googleapis.com":
                    return bigQuery(r, url);
                case "storage.googleapis.com":
                    return storage(r, url);
                case "services.signage.example":
                case "services-stage.signage.example":
                    return messaging(r, url, path);
                case "display-server.example":
                    return register(r, url);
                default:
                    return text(404, "No service at " + host);
            }
        } catch (IllegalArgumentException bad) {
            return json(400, Json.obj("error", String.valueOf(bad.getMessage())));
        } catch (Exception e) {
            return json(500, Json.obj("error", e.toString()));
        }
    }

    // ---------------------------------------------------------------- logger token service

    private synchronized MockResponse token(RecordedRequest r, HttpUrl url, String host) {
        if (!r.getMethod().equals("POST")) {
            return json(405, Json.obj("error", "Use POST"));
        }
        String endpointId = url.queryParameter("endpointId");
        if (endpointId == null || endpointId.isBlank()) {
            return json(400, Json.obj("error", "endpointId is required"));
        }
        byte[] raw = new byte[32];
        random.nextBytes(raw);
        String token = "standin." + Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        long now = System.currentTimeMillis();
        tokens.put(token, Json.obj("token", token, "endpointId", endpointId,
                "endpointType", url.queryParameter("endpointType"), "service", host, "issuedAt", now,
                "expiresAt", now + tokenExpirySeconds * 1000L));
        return json(200, Json.obj("access_token", token, "expires_in", tokenExpirySeconds, "token_type", "Bearer"));
    }

    // ---------------------------------------------------------------- BigQuery tabledata.insertAll

    private static Map<String, Object> googleError(int code, String status, String reason, String message) {
        return Json.obj("error", Json.obj("code", code, "message", message,
                "errors", List.of(Json.obj("message", message, "domain", "global", "reason", reason)),
                "status", status));
    }

    private synchronized MockResponse bigQuery(RecordedRequest r, HttpUrl url) {
        List<String> s = url.pathSegments();
        if (s.size() != 9 || !s.get(0).equals("bigquery") || !s.get(1).equals("v2") || !s.get(2).equals("projects")
                || !s.get(4).equals("datasets") || !s.get(6).equals("tables") || !s.get(8).equals("insertAll")) {
            return json(404, googleError(404, "NOT_FOUND", "notFound", "Not found: URL " + url.encodedPath()));
        }
        if (!r.getMethod().equals("POST")) {
            return json(405, googleError(405, "METHOD_NOT_ALLOWED", "badRequest", "insertAll takes POST"));
        }
        String auth = String.valueOf(r.getHeader("Authorization"));
        Map<String, Object> token = auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        // BigQuery accepts any valid Google OAuth 2 access token; this stub accepts only tokens
        // issued by its own token service, and only until their expiresAt.
        if (token == null || System.currentTimeMillis() >= (Long) token.get("expiresAt")) {
            return json(401, googleError(401, "UNAUTHENTICATED", "unauthorized",
                    "Request had invalid authentication credentials. Expected OAuth 2 access token."));
        }
        String project = s.get(3);
        String tableKey = project + "." + s.get(5) + "." + s.get(7);
        List<String> schema = SCHEMAS.get(s.get(5) + "." + s.get(7));
        if (schema == null || !PROJECTS.contains(project)) {
            return json(404, googleError(404, "NOT_FOUND", "notFound",
                    "Not found: Table " + project + ":" + s.get(5) + "." + s.get(7)));
        }
        if (r.getBodySize() > MAX_INSERT_BYTES) {
            return json(413, googleError(413, "INVALID_ARGUMENT", "badRequest",
                    "Request payload size exceeds the limit: " + MAX_INSERT_BYTES + " bytes."));
        }
        Map<String, Object> body;
        try {
            body = Json.parseObject(r.getBody().readUtf8());
        } catch (IllegalArgumentException e) {
            return json(400, googleError(400, "INVALID_ARGUMENT", "parseError", "Parse error: " + e.getMessage()));
        }
        Object rowsValue = body.get("rows");
        if (!(rowsValue instanceof List) || ((List<?>) rowsValue).isEmpty()) {
            return json(400, googleError(400, "INVALID_ARGUMENT", "invalid", "No rows present in the request."));
        }
        List<?> rows = (List<?>) rowsValue;
        if (rows.size() > MAX_INSERT_ROWS) {
            return json(400, googleError(400, "INVALID_ARGUMENT", "invalid",
                    "too many rows present in the request, limit: " + MAX_INSERT_ROWS));
        }
        boolean skipInvalid = Boolean.TRUE.equals(body.get("skipInvalidRows"));
        boolean ignoreUnknown = Boolean.TRUE.equals(body.get("ignoreUnknownValues"));
        Map<Integer, List<Map<String, Object>>> errors = new LinkedHashMap<>();
        List<Map<String, Object>> good = new ArrayList<>();
        List<String> goodIds = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.get(i);
            Object jsonValue = row instanceof Map ? ((Map<?, ?>) row).get("json") : null;
            if (!(jsonValue instanceof Map)) {
                errors.put(i, List.of(rowError("invalid", "", "Row is missing its json object.")));
                continue;
            }
            List<Map<String, Object>> rowErrors = new ArrayList<>();
            Map<String, Object> stored = checkRow(schema, (Map<?, ?>) jsonValue, ignoreUnknown, rowErrors);
            if (rowErrors.isEmpty()) {
                good.add(stored);
                goodIds.add(String.valueOf(((Map<?, ?>) row).get("insertId")));
            } else {
                errors.put(i, rowErrors);
            }
        }
        if (!errors.isEmpty() && !skipInvalid) {
            for (int i = 0; i < rows.size(); i++) {
                errors.putIfAbsent(i, List.of(rowError("stopped", "", "")));
            }
            good.clear();
        }
        List<Map<String, Object>> stored = tables.computeIfAbsent(tableKey, k -> new ArrayList<>());
        Set<String> seen = insertIds.computeIfAbsent(tableKey, k -> new HashSet<>());
        // insertIds are remembered per table until reset, so a repeat is dropped however late it
        // comes; BigQuery de-duplicates only for a short time and on a best-effort basis.
        for (int i = 0; i < good.size(); i++) {
            String id = goodIds.get(i);
            // Rows with a non-empty insertId already seen are dropped as duplicates, as BigQuery does.
            if (id.isEmpty() || id.equals("null") || seen.add(id)) {
                stored.add(good.get(i));
            }
        }
        Map<String, Object> answer = Json.obj("kind", "bigquery#tableDataInsertAllResponse");
        if (!errors.isEmpty()) {
            List<Map<String, Object>> list = new ArrayList<>();
            errors.entrySet().stream().sorted(Map.Entry.comparingByKey())
                    .forEach(e -> list.add(Json.obj("index", e.getKey(), "errors", e.getValue())));
            answer.put("insertErrors", list);
        }
        return json(200, answer);
    }

    private static Map<String, Object> rowError(String reason, String location, String message) {
        return Json.obj("reason", reason, "location", location, "debugInfo", "", "message", message);
    }

    /** Checks one row against a table's schema, collecting errors; returns the row as stored. */
    private static Map<String, Object> checkRow(List<String> schema, Map<?, ?> row, boolean ignoreUnknown,
            List<Map<String, Object>> errors) {
        Map<String, String> types = new LinkedHashMap<>();
        Set<String> required = new HashSet<>();
        for (String f : schema) {
            String name = f.replaceAll("[!:].*", "");
            types.put(name, f.contains(":") ? f.substring(f.indexOf(':') + 1) : "STRING");
            if (f.contains("!")) {
                required.add(name);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : row.entrySet()) {
            String field = String.valueOf(e.getKey());
            Object v = e.getValue();
            String type = types.get(field);
            if (type == null) {
                if (!ignoreUnknown) {
                    errors.add(rowError("invalid", field, "no such field: " + field + "."));
                }
            } else if (v == null) {
                out.put(field, null);
            } else if (v instanceof Map || v instanceof List) {
                errors.add(rowError("invalid", field, "This field: " + field + " is not a record."));
            } else if (type.equals("TIMESTAMP")) {
                if ("AUTO".equals(v)) {
                    out.put(field, Instant.now().toString());
                } else if (v instanceof Number || String.valueOf(v).matches("\\d{4}-\\d{2}-\\d{2}([T ].*)?")) {
                    out.put(field, v);
                } else {
                    errors.add(rowError("invalid", field, "Could not parse '" + v + "' as a timestamp."));
                }
            } else {
                out.put(field, String.valueOf(v));
            }
        }
        for (String field : required) {
            if (row.get(field) == null) {
                errors.add(rowError("invalid", field, "Missing required field: " + field + "."));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- Cloud Storage

    private Path fileAt(String relative) {
        Path p = files.resolve(relative).normalize();
        if (relative.isBlank() || !p.startsWith(files) || p.equals(files)) {
            throw new IllegalArgumentException("Bad object path: " + relative);
        }
        return p;
    }

    private MockResponse storage(RecordedRequest r, HttpUrl url) throws IOException {
        List<String> s = url.pathSegments();
        // Uploads are taken without credentials, and the whole request path is used as
        // "bucket/object"; Cloud Storage requires authorization for uploads.
        if (r.getMethod().equals("PUT")) {
            return upload(r, String.join("/", s));
        }
        // Only GET and PUT are served here, so DELETE and other Cloud Storage methods get a 405.
        // Objects are also served to any caller, while Cloud Storage asks for authorization unless
        // an object is public.
        if (!r.getMethod().equals("GET")) {
            return text(405, "Method Not Allowed");
        }
        boolean jsonApi = s.size() >= 6 && s.get(0).equals("storage") && s.get(1).equals("v1")
                && s.get(2).equals("b") && s.get(4).equals("o");
        String bucket = jsonApi ? s.get(3) : s.get(0);
        // The JSON API form returns the object's bytes even without alt=media; Cloud Storage
        // returns the object's metadata as JSON unless alt=media is given.
        String object = String.join("/", jsonApi ? s.subList(5, s.size()) : s.subList(1, s.size()));
        String relative = bucket + "/" + object;
        Path p = object.isEmpty() ? null : fileAt(relative);
        if (p == null || !Files.isRegularFile(p)) {
            if (jsonApi) {
                return json(404, googleError(404, "NOT_FOUND", "notFound", "No such object: " + relative));
            }
            return new MockResponse().setResponseCode(404).setHeader("Content-Type", "application/xml; charset=UTF-8")
                    .setBody("<?xml version='1.0' encoding='UTF-8'?><Error><Code>NoSuchKey</Code>"
                            + "<Message>The specified key does not exist.</Message><Details>No such object: "
                            + relative + "</Details></Error>");
        }
        byte[] bytes = Files.readAllBytes(p);
        String type = contentTypeOf(relative);
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", type).setBody(new Buffer().write(bytes));
    }

    private synchronized String contentTypeOf(String relative) {
        String stored = contentTypes.get(relative);
        if (stored != null && !stored.isBlank()) {
            return stored;
        }
        String name = relative.toLowerCase();
        Map<String, String> byExtension = Map.of(".json", "application/json", ".apk",
                "application/vnd.android.package-archive", ".png", "image/png", ".jpg", "image/jpeg", ".jpeg",
                "image/jpeg", ".html", "text/html", ".txt", "text/plain", ".js", "text/javascript");
        for (Map.Entry<String, String> e : byExtension.entrySet()) {
            if (name.endsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return "application/octet-stream";
    }

    private MockResponse upload(RecordedRequest r, String relative) throws IOException {
        synchronized (this) {
            if (refuseUploads) {
                return new MockResponse().setResponseCode(403).setHeader("Content-Type", "application/xml; charset=UTF-8")
                        .setBody("<?xml version='1.0' encoding='UTF-8'?><Error><Code>AccessDenied</Code>"
                                + "<Message>Access denied.</Message></Error>");
            }
        }
        byte[] bytes = r.getBody().readByteArray();
        putFile(relative, bytes, r.getHeader("Content-Type"));
        return new MockResponse().setResponseCode(200).setHeader("ETag", "\"" + HexFormat.of().formatHex(digest(bytes)) + "\"");
    }

    private void putFile(String relative, byte[] bytes, String contentType) throws IOException {
        Path p = fileAt(relative);
        Files.createDirectories(p.getParent());
        Files.write(p, bytes);
        synchronized (this) {
            contentTypes.put(relative, contentType);
        }
    }

    private static byte[] digest(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- display validation, messaging

    private synchronized MockResponse messaging(RecordedRequest r, HttpUrl url, String path) {
        if (path.equals("/messaging/validateDisplayId")) {
            if (!r.getMethod().equals("GET")) {
                return text(405, "Method Not Allowed");
            }
            String id = url.queryParameter("displayId");
            if (id == null || id.isBlank()) {
                return text(400, "displayId is required");
            }
            return displays.containsKey(id) ? new MockResponse().setResponseCode(204) : text(404, "Unknown display");
        }
        if (path.equals("/messaging/primus") || path.startsWith("/messaging/primus/")) {
            if (!"websocket".equalsIgnoreCase(r.getHeader("Upgrade"))) {
                return text(400, "Expected a websocket upgrade");
            }
            String displayId = url.queryParameter("displayId");
            String machineId = url.queryParameter("machineId");
            if (displayId == null || displayId.isBlank() || machineId == null || machineId.isBlank()) {
                return text(400, "displayId and machineId are required");
            }
            Session session = new Session(sessions.size() + 1, displayId, machineId, connection.get());
            sessions.add(session);
            return new MockResponse().withWebSocketUpgrade(session);
        }
        return text(404, "Not Found");
    }

    /** One messaging connection of a display. */
    final class Session extends WebSocketListener {
        final int id;
        final String displayId;
        final String machineId;
        final Socket raw;
        final long connectedAt = System.currentTimeMillis();
        final List<String> received = new ArrayList<>();
        final List<String> sent = new ArrayList<>();
        WebSocket socket;
        boolean open;
        long closedAt;
        long lastPingAt;
        long lastPongAt;
        int pingsSent;
        int pongs;

        Session(int id, String displayId, String machineId, Socket raw) {
            this.raw = raw;
            this.id = id;
            this.displayId = displayId;
            this.machineId = machineId;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (StandInServer.this) {
                socket = webSocket;
                open = true;
                lastPingAt = System.currentTimeMillis();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Primus heartbeats may come bare or as a JSON string; both are taken.
            String bare = text.startsWith("\"") && text.endsWith("\"") && text.length() > 1
                    ? text.substring(1, text.length() - 1) : text;
            synchronized (StandInServer.this) {
                if (bare.startsWith("primus::pong::")) {
                    pongs++;
                    lastPongAt = System.currentTimeMillis();
                } else if (bare.startsWith("primus::ping::")) {
                    webSocket.send(text.replace("primus::ping::", "primus::pong::"));
                } else if (received.size() < 1000) {
                    received.add(text);
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
            ended();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            ended();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            ended();
        }

        private void ended() {
            synchronized (StandInServer.this) {
                if (open || closedAt == 0) {
                    closedAt = System.currentTimeMillis();
                }
                open = false;
            }
        }

        Map<String, Object> snapshot() {
            return Json.obj("id", id, "displayId", displayId, "machineId", machineId, "open", open,
                    "connectedAt", connectedAt, "closedAt", closedAt == 0 ? null : closedAt, "pingsSent", pingsSent,
                    "pongs", pongs, "lastPongAt", lastPongAt == 0 ? null : lastPongAt,
                    "received", new ArrayList<>(received), "sent", new ArrayList<>(sent));
        }
    }

    private synchronized void pingAll() {
        long now = System.currentTimeMillis();
        for (Session s : sessions) {
            if (s.open && now - s.lastPingAt >= pingSeconds * 1000L) {
                s.lastPingAt = now;
                s.pingsSent++;
                s.socket.send("primus::ping::" + now);
            }
        }
    }

    private synchronized int push(String displayId, String topic, Object data) {
        String frame = Json.write(Json.obj("topic", topic, "data", data));
        int count = 0;
        for (Session s : sessions) {
            if (s.open && s.displayId.equals(displayId) && s.socket.send(frame)) {
                s.sent.add(frame);
                count++;
            }
        }
        return count;
    }

    private synchronized int drop(String displayId) {
        int count = 0;
        for (Session s : sessions) {
            if (s.open && (displayId == null || s.displayId.equals(displayId))) {
                try {
                    s.raw.close(); // a cut connection, not a close handshake: the app sees the socket fail
                } catch (IOException ignored) {
                    // already gone
                }
                s.open = false;
                s.closedAt = System.currentTimeMillis();
                count++;
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- claim registration

    private synchronized MockResponse register(RecordedRequest r, HttpUrl url) {
        List<String> s = url.pathSegments();
        if (s.size() != 5 || !s.get(0).equals("v2") || !s.get(1).equals("viewer") || !s.get(2).equals("display")
                || !s.get(4).equals("register")) {
            return text(404, "Not Found");
        }
        if (!r.getMethod().equals("GET")) {
            return text(405, "Method Not Allowed");
        }
        String claimId = s.get(3);
        if (!claims.contains(claimId)) {
            return json(404, Json.obj("error", "Unknown claim id"));
        }
        String name = url.queryParameter("name") == null ? "" : url.queryParameter("name");
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        String displayId;
        do {
            StringBuilder b = new StringBuilder();
            for (int k = 0; k < 12; k++) {
                b.append(letters.charAt(random.nextInt(letters.length())));
            }
            displayId = b.toString();
        } while (displays.containsKey(displayId));
        displays.put(displayId, Json.obj("displayId", displayId, "claimId", claimId, "name", name,
                "registeredAt", System.currentTimeMillis()));
        return json(200, Json.obj("displayId", displayId, "name", name));
    }

    // ---------------------------------------------------------------- admin paths for tests

    private MockResponse admin(RecordedRequest r, HttpUrl url, String op) throws IOException {
        if (op.startsWith("files/")) {
            String relative = String.join("/", url.pathSegments().subList(2, url.pathSegments().size()));
            if (r.getMethod().equals("PUT")) {
                putFile(relative, r.getBody().readByteArray(), r.getHeader("Content-Type"));
                return json(200, Json.obj("ok", true));
            }
            Path p = fileAt(relative);
            return Files.isRegularFile(p) ? new MockResponse().setBody(new Buffer().write(Files.readAllBytes(p)))
                    : text(404, "No such file");
        }
        String displayId = url.queryParameter("displayId");
        synchronized (this) {
            switch (op) {
                case "ping":
                    return json(200, Json.obj("ok", true));
                case "reset":
                    drop(null);
                    sessions.clear();
                    tables.clear();
                    insertIds.clear();
                    tokens.clear();
                    displays.clear();
                    claims.clear();
                    contentTypes.clear();
                    down = false;
                    refuseUploads = false;
                    tokenExpirySeconds = 3600;
                    deleteTree(files);
                    Files.createDirectories(files);
                    return json(200, Json.obj("ok", true));
                case "settings":
                    if (url.queryParameter("down") != null) {
                        down = Boolean.parseBoolean(url.queryParameter("down"));
                        if (down) {
                            drop(null);
                        }
                    }
                    if (url.queryParameter("refuseUploads") != null) {
                        refuseUploads = Boolean.parseBoolean(url.queryParameter("refuseUploads"));
                    }
                    if (url.queryParameter("tokenExpirySeconds") != null) {
                        tokenExpirySeconds = Integer.parseInt(url.queryParameter("tokenExpirySeconds"));
                    }
                    return json(200, Json.obj("down", down, "refuseUploads", refuseUploads,
                            "tokenExpirySeconds", tokenExpirySeconds));
                case "rows": {
                    String table = url.queryParameter("table");
                    List<Map<String, Object>> out = new ArrayList<>();
                    tables.forEach((key, rows) -> {
                        if (key.equals(table) || key.endsWith("." + table)) {
                            out.addAll(rows);
                        }
                    });
                    return json(200, out);
                }
                case "tokens":
                    return json(200, new ArrayList<>(tokens.values()));
                case "displays":
                    if (r.getMethod().equals("POST")) {
                        displays.putIfAbsent(displayId, Json.obj("displayId", displayId, "claimId", null,
                                "name", null, "registeredAt", System.currentTimeMillis()));
                    }
                    return json(200, new ArrayList<>(displays.values()));
                case "claims":
                    claims.add(url.queryParameter("claimId"));
                    return json(200, new ArrayList<>(claims));
                case "sessions": {
                    List<Map<String, Object>> out = new ArrayList<>();
                    sessions.stream().sorted(Comparator.comparingInt(x -> x.id)).forEach(x -> out.add(x.snapshot()));
                    return json(200, out);
                }
                case "push": {
                    String body = r.getBody().readUtf8();
                    Object data = body.isBlank() ? new LinkedHashMap<>() : Json.parse(body);
                    if (!(data instanceof Map)) {
                        throw new IllegalArgumentException("Topic data must be a JSON object");
                    }
                    return json(200, Json.obj("sent", push(displayId, url.queryParameter("topic"), data)));
                }
                case "drop":
                    return json(200, Json.obj("dropped", drop(displayId)));
                default:
                    return text(404, "No admin operation " + op);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=UTF-8")
                .setBody(Json.write(body));
    }

    private static MockResponse text(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/plain; charset=UTF-8")
                .setBody(body + "\n");
    }

    private static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
    }
}
