/*
 * Stand-in for the app's backend servers: one small HTTP server on this machine that answers the
 * main backend (under /api/), POEditor's export and its word file, the EmployStream auth call and
 * the partner APIs (RGS, Bullhorn, TempWorks, DynamicJS, EmployStream, employee portal, pay stubs)
 * from the in-memory {@link BackendState}, seeded from backend-data.json beside this file. TempWorks
 * pay, which the app always reaches over HTTPS, is served on a second port with a localhost
 * certificate made by the JDK's keytool, which this JVM is told to trust.
 * {@link #ensureStarted()} starts it once per JVM and sets the "backend.url" system property, the
 * setting the app's fixed hosts read (see Server.localHost). Run main() to start it by hand.
 */
package com.velvotia.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalBackend {

    public static final String URL_PROPERTY = "backend.url";
    static final Gson GSON = new Gson();

    private static LocalBackend instance;

    private final HttpServer server;
    private final HttpsServer tls;
    BackendState state;
    private MainBackendApi mainApi;
    private PartnerApis partnerApis;

    private LocalBackend(int port) throws Exception {
        // Binds to the loopback address, so only this machine reaches it; port 0 picks any free
        // port, so the URL changes with each JVM instead of being a fixed backend host.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        tls.createContext("/", this::handle);
        tls.start();
        reset();
    }

    /** Forgets every change: the memory is seeded again from backend-data.json. */
    private synchronized void reset() throws IOException {
        state = new BackendState(loadSeed());
        mainApi = new MainBackendApi(state);
        partnerApis = new PartnerApis(state);
        state.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        state.tlsHost = "127.0.0.1:" + tls.getAddress().getPort();
    }

    /**
     * Starts the server on a free port the first time, else seeds its memory again (each test starts
     * from the same data), and points the app's setting at it.
     */
    public static synchronized LocalBackend ensureStarted() {
        try {
            if (instance == null) instance = new LocalBackend(0);
            else instance.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(URL_PROPERTY, instance.url());
        return instance;
    }

    /** The running server as it is now (started if it isn't), without seeding it again. */
    public static synchronized LocalBackend current() {
        return instance != null ? instance : ensureStarted();
    }

    public String url() {
        return state.baseUrl;
    }

    /** Host and port of the HTTPS side (TempWorks pay). */
    public String tlsHost() {
        return state.tlsHost;
    }

    public BackendState state() {
        return state;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        LocalBackend backend = new LocalBackend(port);
        System.out.println("Local backend on " + backend.url() + " (set -D" + URL_PROPERTY + "=" + backend.url() + "), TempWorks pay on https://"
                + backend.tlsHost() + " (trust it with -Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore")
                + " -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12)");
    }

    private static SSLContext tlsContext() throws Exception {
        File dir = Files.createTempDirectory("local-backend-tls").toFile();
        File keys = new File(dir, "keys.p12");
        File cert = new File(dir, "cert.pem");
        File trust = new File(dir, "trust.p12");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        run(keytool, "-genkeypair", "-alias", "pay", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", "changeit", "-keypass", "changeit");
        run(keytool, "-exportcert", "-rfc", "-alias", "pay", "-keystore", keys.getPath(), "-storepass", "changeit", "-file", cert.getPath());
        run(keytool, "-importcert", "-noprompt", "-alias", "pay", "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", trust.getPath(), "-storepass", "changeit");
        // Trust in that certificate comes only from these JVM-wide properties. The JDK reads them
        // when it first builds its default SSLContext, so a default context created earlier in
        // this JVM keeps its old trust and rejects this server.
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + out);
        }
    }

    private static JsonObject loadSeed() throws IOException {
        String name = "com/velvotia/stubserver/backend-data.json";
        File file = new File("stubs/server/" + name);
        if (file.exists()) {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        try (InputStream in = LocalBackend.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("backend-data.json not found");
            }
            return JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        Reply reply;
        try {
            synchronized (state) {
                // Every request on the HTTPS port goes to TempWorks pay whatever its path, since
                // that is all this side serves; on plain HTTP only paths under /api/ reach the
                // main backend.
                reply = exchange instanceof HttpsExchange ? partnerApis.tempWorksPay(call)
                        : call.path.startsWith("/api/") ? mainApi.handle(call) : partnerApis.handle(call);
            }
        } catch (RuntimeException e) {
            // Any RuntimeException from a handler, such as a missing JSON field, becomes a 400
            // with success false and the exception message, not a server error.
            reply = Reply.json(400, error(String.valueOf(e.getMessage())));
        }
        if (reply == null) {
            reply = Reply.json(404, error("No such endpoint: " + call.method + " " + call.path));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static JsonObject error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("success", false);
        json.addProperty("message", message);
        return json;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** One request as the handlers see it: path without query, query and form fields, JSON body. */
    static final class Call {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, List<String>> headers;
        final byte[] raw;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            parsePairs(exchange.getRequestURI().getRawQuery(), query);
            raw = readAll(exchange.getRequestBody());
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parsePairs(new String(raw, StandardCharsets.UTF_8), form);
            }
        }

        String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }

        /** The JSON body; an empty, multipart or non-object body reads as an empty object. */
        JsonObject json() {
            if (header("Content-Type") != null && header("Content-Type").startsWith("multipart/")) return new JsonObject();
            JsonElement element = jsonElement();
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        JsonElement jsonElement() {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? null : JsonParser.parseString(text);
        }

        String text() {
            return new String(raw, StandardCharsets.UTF_8);
        }

        private static void parsePairs(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    static final class Reply {
        final int status;
        final byte[] body;
        final String contentType;
        final Map<String, String> headers = new LinkedHashMap<>();

        private Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, GSON.toJson(json).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        static Reply ok(JsonElement json) {
            return json(200, json);
        }

        static Reply text(int status, String text, String contentType) {
            return new Reply(status, text.getBytes(StandardCharsets.UTF_8), contentType);
        }

        static Reply redirect(String location) {
            Reply reply = new Reply(302, new byte[0], "text/plain");
            reply.headers.put("Location", location);
            return reply;
        }
    }
}
