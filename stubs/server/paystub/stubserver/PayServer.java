package paystub.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the pay servers the pay-stub library calls, on this machine and in memory:
 * TempWorks pay (HTTPS, "x-tw-token" = Base64 of "accountSid:authToken"), SM pay and hours
 * ("Authorization" = the token) and Bold (client-credentials token, then Bearer token, tenant and
 * subscription key on every call; paychecks, tax statements and their PDFs as Base64 JSON strings).
 * TLS uses a certificate made by the JDK's keytool for localhost, which this JVM is told to trust.
 */
public final class PayServer {
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final HttpsServer https;

    private final Set<String> twTokens = new HashSet<>();
    private final Map<String, List<JsonObject>> twPaychecks = new HashMap<>();
    private final Set<String> smTokens = new HashSet<>();
    private final Map<String, List<JsonObject>> smPaychecks = new HashMap<>();
    private final Map<String, String> boldClients = new HashMap<>();
    private String boldTenant;
    private String boldSubscriptionKey;
    private final Set<String> boldTokens = new HashSet<>();
    private final Map<String, List<JsonObject>> boldPaychecks = new HashMap<>();
    private final Map<String, JsonArray> boldForms = new HashMap<>();
    private final Map<String, byte[]> pdfs = new HashMap<>();

    public PayServer() throws Exception {
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        http = HttpServer.create(loopback, 0);
        http.createContext("/", this::handle);
        http.start();
        https = HttpsServer.create(loopback, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::handle);
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** Base URL of the plain HTTP side, ending in "/". */
    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    /** Host and port of the HTTPS side (TempWorks pay is always reached over https). */
    public String tlsHost() {
        return "localhost:" + https.getAddress().getPort();
    }

    public void addTempWorksAccount(String accountSid, String authToken) {
        twTokens.add(Base64.getEncoder().encodeToString((accountSid + ":" + authToken).getBytes(StandardCharsets.UTF_8)));
    }

    /** A TempWorks paycheck (JSON with paycheckId, checkDate, amounts, taxes, deductions, adjustments). */
    public void addTempWorksPaycheck(String employeeId, String json) {
        twPaychecks.computeIfAbsent(employeeId, k -> new ArrayList<>()).add(JsonParser.parseString(json).getAsJsonObject());
    }

    public void addSmToken(String token) {
        smTokens.add(token);
    }

    public void addSmPaycheck(String eRecruitId, String json) {
        smPaychecks.computeIfAbsent(eRecruitId, k -> new ArrayList<>()).add(JsonParser.parseString(json).getAsJsonObject());
    }

    public void setBoldClient(String clientId, String clientSecret, String tenant, String subscriptionKey) {
        boldClients.put(clientId, clientSecret);
        boldTenant = tenant;
        boldSubscriptionKey = subscriptionKey;
    }

    /** A Bold paycheck (JSON with paymentCheckGuid, checkDate, amounts and talentPayCheck* lists) and its pay stub. */
    public void addBoldPaycheck(String applicantId, String json) {
        JsonObject paycheck = JsonParser.parseString(json).getAsJsonObject();
        boldPaychecks.computeIfAbsent(applicantId, k -> new ArrayList<>()).add(paycheck);
        pdfs.put("paystub/" + paycheck.get("paymentCheckGuid").getAsString(), pdf("Pay stub " + paycheck.get("checkNumber")));
    }

    /**
     * A Bold tax statement of a kind ("w2s", "T4s", "T4As", "1099s", "1095c"): JSON with taxYear and the
     * guid its PDF goes by (w2Guid, supplierGuid, quarterGuid, form1095cId).
     */
    public void addBoldTaxStatement(String applicantId, String kind, String json) {
        JsonObject form = JsonParser.parseString(json).getAsJsonObject();
        boldForms.computeIfAbsent(applicantId + "/" + kind, k -> new JsonArray()).add(form);
        String report = kind.equals("w2s") ? "w2" : kind.equals("T4s") ? "T4" : kind.equals("T4As") ? "T4A" : kind.replace("s", "");
        String guid = form.has("w2Guid") ? form.get("w2Guid").getAsString() : form.has("supplierGuid") ? form.get("supplierGuid").getAsString()
                : form.has("quarterGuid") ? form.get("quarterGuid").getAsString() : form.get("form1095cId").getAsString();
        String key = report + "/" + applicantId + "/" + guid + (report.startsWith("T4") ? "/" + form.get("taxYear").getAsInt() : "");
        pdfs.put(key, pdf(report + " " + form.get("taxYear").getAsInt()));
    }

    /** The PDF bytes served under a key ("paystub/GUID", "w2/APPLICANT/GUID", "T4/APPLICANT/GUID/YEAR", ...). */
    public byte[] pdfBytes(String key) {
        return pdfs.get(key);
    }

    private static byte[] pdf(String title) {
        return ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 100]>>endobj\ntrailer<</Root 1 0 R>>\n% " + title + "\n%%EOF")
                .getBytes(StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object reply;
        try {
            reply = route(exchange, path.split("/"), body);
        } catch (RuntimeException e) {
            reply = new Status(400);
        }
        int status = reply instanceof Status ? ((Status) reply).code : 200;
        byte[] bytes = (reply instanceof Status ? "{\"message\":\"error " + status + "\"}" : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(HttpExchange ex, String[] p, String body) {
        String method = ex.getRequestMethod();
        if (p.length >= 3 && p[0].equals("Employees") && method.equals("GET")) {
            return tempWorks(ex, p);
        }
        if (String.join("/", p).equals("Api/WorkN/User/PayAndHours") && method.equals("POST")) {
            return sm(ex, JsonParser.parseString(body).getAsJsonObject());
        }
        if (p.length == 1 && p[0].equals("token") && method.equals("POST")) {
            return boldToken(ex, body);
        }
        if (p.length >= 4 && (p[0].equals("v1") || p[0].equals("v2"))) {
            return bold(ex, p);
        }
        return new Status(404);
    }

    private Object tempWorks(HttpExchange ex, String[] p) {
        if (!twTokens.contains(ex.getRequestHeaders().getFirst("x-tw-token"))) {
            return new Status(401);
        }
        List<JsonObject> paychecks = newestFirst(twPaychecks.get(p[1]));
        if (p.length == 3 && p[2].equals("paychecks")) {
            JsonArray data = new JsonArray();
            for (JsonObject paycheck : paychecks) {
                JsonObject summary = paycheck.deepCopy();
                summary.remove("taxes");
                summary.remove("deductions");
                summary.remove("adjustments");
                data.add(summary);
            }
            JsonObject list = new JsonObject();
            list.add("data", data);
            list.addProperty("totalCount", data.size());
            return list;
        }
        for (JsonObject paycheck : paychecks) {
            if (p.length == 4 && paycheck.get("paycheckId").getAsString().equals(p[3])) {
                return paycheck;
            }
        }
        return new Status(404);
    }

    private Object sm(HttpExchange ex, JsonObject params) {
        if (!smTokens.contains(ex.getRequestHeaders().getFirst("Authorization"))) {
            return new Status(401);
        }
        LocalDate from = LocalDate.now().minusWeeks(params.get("numberOfWeeks").getAsInt());
        JsonArray list = new JsonArray();
        for (JsonObject paycheck : newestFirst(smPaychecks.get(params.get("eRecruitId").getAsString()))) {
            if (!LocalDate.parse(paycheck.get("checkDate").getAsString().substring(0, 10)).isBefore(from)) {
                list.add(paycheck);
            }
        }
        return list;
    }

    private Object boldToken(HttpExchange ex, String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String secret = boldClients.get(form.get("client_id"));
        if (secret == null || !secret.equals(form.get("client_secret")) || !"client_credentials".equals(form.get("grant_type"))
                || !boldSubscriptionKey.equals(ex.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key"))) {
            return new Status(401);
        }
        String token = UUID.randomUUID().toString();
        boldTokens.add(token);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("token_type", "Bearer");
        return reply;
    }

    private Object bold(HttpExchange ex, String[] p) {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).trim();
        if (!auth.startsWith("Bearer ") || !boldTokens.contains(auth.substring(7).trim())
                || !boldTenant.equals(ex.getRequestHeaders().getFirst("Tenant"))
                || !ex.getRequestHeaders().get("Ocp-Apim-Subscription-Key").contains(boldSubscriptionKey)) {
            return new Status(401);
        }
        if (p[0].equals("v2") && p[2].equals("paycheck")) {
            List<JsonObject> paychecks = newestFirst(boldPaychecks.get(p[3]));
            if (p.length == 4) {
                JsonArray results = new JsonArray();
                paychecks.forEach(results::add);
                JsonObject reply = new JsonObject();
                reply.add("results", results);
                return reply;
            }
            for (JsonObject paycheck : paychecks) {
                if (p.length == 6 && paycheck.get("paymentCheckGuid").getAsString().equals(p[4])) {
                    return p[5].equals("detail") ? paycheck : p[5].equals("paystub-pdf") ? pdfReply("paystub/" + p[4]) : new Status(404);
                }
            }
            return new Status(404);
        }
        if (p[0].equals("v1") && p[1].equals("talent") && p.length == 4) {
            JsonArray forms = boldForms.get(p[2] + "/" + p[3]);
            return forms != null ? forms : new JsonArray();
        }
        if (p[0].equals("v1") && p[1].equals("reports")) {
            return pdfReply(String.join("/", List.of(p).subList(2, p.length)));
        }
        return new Status(404);
    }

    private Object pdfReply(String key) {
        byte[] bytes = pdfs.get(key);
        return bytes == null ? new Status(404) : new JsonPrimitive(Base64.getEncoder().encodeToString(bytes));
    }

    private static List<JsonObject> newestFirst(List<JsonObject> paychecks) {
        List<JsonObject> sorted = new ArrayList<>(paychecks != null ? paychecks : List.of());
        sorted.sort(Comparator.comparing((JsonObject o) -> o.get("checkDate").getAsString()).reversed());
        return sorted;
    }

    private static final class Status {
        final int code;

        Status(int code) {
            this.code = code;
        }
    }

    private static SSLContext tls;

    /** One certificate for the whole JVM. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            tls = tlsContext();
        }
        return tls;
    }

    private static SSLContext tlsContext() throws Exception {
        File dir = Files.createTempDirectory("payserver-tls").toFile();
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
}
