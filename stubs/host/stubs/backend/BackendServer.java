// Stand-in for the app's backend (its authentication and API servers), which the client SDK
// (bridavex/com/clientapisdk) calls; used by the tests and by the app's start command (README).
// Serves the SDK's endpoints on 127.0.0.1 from its own state; countries, server bundles and the
// IP insights table come from backend.json beside this file.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** The data file, relative to the project folder (the working directory of tests and start). */
    public static final Path DATA = Paths.get("stubs/host/stubs/backend/backend.json");
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final Duration ACCESS_LIFETIME = Duration.ofHours(1);

    private static final class Account {
        final String password;
        final String vpnUsername;
        final String vpnPassword;
        final Map<String, LocalDateTime> services = new LinkedHashMap<>();

        Account(String password, String vpnUsername, String vpnPassword) {
            this.password = password;
            this.vpnUsername = vpnUsername;
            this.vpnPassword = vpnPassword;
        }
    }

    private static final class Token {
        final String email;
        final LocalDateTime expiry;

        Token(String email, LocalDateTime expiry) {
            this.email = email;
            this.expiry = expiry;
        }
    }

    private static final class Fault {
        final int status;
        final long stallMillis;

        Fault(int status, long stallMillis) {
            this.status = status;
            this.stallMillis = stallMillis;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject insightsTable;
    private final JsonArray bundles;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Token> renewTokens = new ConcurrentHashMap<>();
    private final Map<String, Deque<Fault>> faults = new HashMap<>();
    private final HttpServer server;

    private BackendServer(int port, Path data) throws IOException {
        JsonObject root = gson.fromJson(new String(Files.readAllBytes(data), StandardCharsets.UTF_8), JsonObject.class);
        insightsTable = root.getAsJsonObject("insights");
        bundles = root.getAsJsonArray("bundles");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given port (0 = a free one) with the data file DATA. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, DATA);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(Integer.parseInt(args[0]));
        System.out.println("backend stand-in: auth " + backend.authUrl() + " api " + backend.apiUrl());
    }

    public String authUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/auth/";
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- test-only calls ----

    /** Gives the account a service (e.g. "VPN") that expires at the given time. */
    public void giveService(String email, String name, LocalDateTime expiry) {
        Account account = accounts.get(email);
        synchronized (account) {
            account.services.put(name, expiry);
        }
    }

    /** Makes the access token stale, so calls carrying it get 401. */
    public void invalidateAccessToken(String accessToken) {
        accessTokens.remove(accessToken);
    }

    /** The next {@code count} requests to {@code path} (e.g. "v1/users/current/insights") get {@code status}. */
    public void failNext(String path, int count, int status) {
        addFaults(path, count, new Fault(status, 0));
    }

    /** The next {@code count} requests to {@code path} are answered only after {@code millis}. */
    public void stallNext(String path, int count, long millis) {
        addFaults(path, count, new Fault(0, millis));
    }

    private synchronized void addFaults(String path, int count, Fault fault) {
        Deque<Fault> queue = faults.computeIfAbsent(path, p -> new ArrayDeque<>());
        for (int i = 0; i < count; i++) queue.add(fault);
    }

    private synchronized Fault nextFault(String path) {
        Deque<Fault> queue = faults.get(path);
        return queue == null ? null : queue.poll();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String fullPath = exchange.getRequestURI().getPath();
            boolean auth = fullPath.startsWith("/auth/");
            String path = fullPath.replaceFirst("^/(auth|api)/", "");
            Fault fault = nextFault(path);
            if (fault != null && fault.stallMillis > 0) Thread.sleep(fault.stallMillis);
            if (fault != null && fault.status > 0) {
                send(exchange, fault.status, null);
                return;
            }
            String route = exchange.getRequestMethod() + " " + (auth ? "auth " : "api ") + path;
            Map<String, List<String>> query = parse(exchange.getRequestURI().getRawQuery());
            switch (route) {
                case "POST auth v1/users":
                    signUp(exchange, parse(body(exchange)));
                    return;
                case "POST auth v1/tokens":
                    createTokens(exchange, parse(body(exchange)));
                    return;
                case "POST api v1/tokens/renew":
                    renewTokens(exchange, parse(body(exchange)));
                    return;
                default:
            }
            Account account = authenticate(exchange);
            if (!route.startsWith("GET api v1/users/current")) {
                send(exchange, 404, null);
            } else if (account == null) {
                send(exchange, 401, null);
            } else if (path.equals("v1/users/current/insights")) {
                String ip = first(query, "ip");
                send(exchange, 200, insights(ip != null ? ip : exchange.getRemoteAddress().getAddress().getHostAddress()));
            } else if (path.equals("v1/users/current/servers/bundles")) {
                send(exchange, 200, bundles, Duration.ofDays(1));
            } else if (path.equals("v1/users/current/servers/bundles/recommendations")) {
                JsonObject bundle = recommend(query.getOrDefault("filters[technology.identifier][]", new ArrayList<>()),
                        insights(exchange.getRemoteAddress().getAddress().getHostAddress()));
                send(exchange, bundle != null ? 200 : 404, bundle);
            } else if (path.equals("v1/users/current/services")) {
                send(exchange, 200, services(account), Duration.ofHours(1));
            } else if (path.equals("v1/users/current/services/credentials")) {
                JsonObject credentials = new JsonObject();
                credentials.addProperty("username", account.vpnUsername);
                credentials.addProperty("password", account.vpnPassword);
                send(exchange, 200, credentials);
            } else {
                send(exchange, 404, null);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    private void signUp(HttpExchange exchange, Map<String, List<String>> form) throws IOException {
        String email = first(form, "username");
        String password = first(form, "password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password == null || password.isEmpty()) {
            send(exchange, 400, null);
            return;
        }
        Account account = new Account(password, "vpn" + (accounts.size() + 1) + "-" + secret(4), secret(12));
        if (accounts.putIfAbsent(email, account) != null) {
            send(exchange, 409, null);
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", Integer.toHexString(email.hashCode()));
        user.addProperty("username", email);
        user.addProperty("created_at", LocalDateTime.now().format(DAY_TIME));
        user.addProperty("updated_at", LocalDateTime.now().format(DAY_TIME));
        send(exchange, 201, user);
    }

    private void createTokens(HttpExchange exchange, Map<String, List<String>> form) throws IOException {
        String email = first(form, "username");
        String password = first(form, "password");
        LocalDateTime renewExpiry = date(first(form, "renew_expires_at"));
        if (email == null || password == null || renewExpiry == null) {
            send(exchange, 400, null);
            return;
        }
        Account account = accounts.get(email);
        if (account == null || !account.password.equals(password)) {
            send(exchange, 401, null);
            return;
        }
        send(exchange, 200, issueTokens(email, renewExpiry));
    }

    private void renewTokens(HttpExchange exchange, Map<String, List<String>> form) throws IOException {
        LocalDateTime renewExpiry = date(first(form, "renew_expires_at"));
        String renewToken = first(form, "renew_token");
        Token token = renewToken != null ? renewTokens.get(renewToken) : null;
        if (token == null || token.expiry.isBefore(LocalDateTime.now())) {
            send(exchange, 401, null);
        } else if (renewExpiry == null) {
            send(exchange, 400, null);
        } else {
            send(exchange, 200, issueTokens(token.email, renewExpiry));
        }
    }

    private JsonObject issueTokens(String email, LocalDateTime renewExpiry) {
        String access = secret(16);
        String renew = secret(16);
        accessTokens.put(access, new Token(email, LocalDateTime.now().plus(ACCESS_LIFETIME)));
        renewTokens.put(renew, new Token(email, renewExpiry));
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", access);
        tokens.addProperty("refresh_token", renew);
        return tokens;
    }

    /** The account of the "Basic base64(token:ACCESS)" Authorization header, or null. */
    private Account authenticate(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) return null;
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!pair.startsWith("token:")) return null;
        Token token = accessTokens.get(pair.substring(6));
        if (token == null || token.expiry.isBefore(LocalDateTime.now())) return null;
        return accounts.get(token.email);
    }

    /** Server addresses answer as protected, in their bundle's country; other addresses from the table. */
    private JsonObject insights(String ip) {
        JsonObject insights = new JsonObject();
        insights.addProperty("ip", ip);
        insights.addProperty("protected", false);
        for (JsonObject country : countries()) {
            for (JsonElement technology : country.getAsJsonArray("technologies")) {
                for (JsonElement server : technology.getAsJsonObject().getAsJsonArray("ips")) {
                    JsonObject entry = server.getAsJsonObject();
                    if (entry.get("address").getAsString().equals(ip)) {
                        insights.addProperty("protected", true);
                        insights.addProperty("country_code", country.get("identifier").getAsString());
                        insights.addProperty("country", country.get("name").getAsString());
                        insights.add("latitude", entry.getAsJsonObject("location").get("latitude"));
                        insights.add("longitude", entry.getAsJsonObject("location").get("longitude"));
                        return insights;
                    }
                }
            }
        }
        JsonObject known = insightsTable.getAsJsonObject(ip);
        if (known != null) {
            for (Map.Entry<String, JsonElement> field : known.entrySet()) insights.add(field.getKey(), field.getValue());
        }
        return insights;
    }

    /** The country bundles (children of the filtration bundles). */
    private List<JsonObject> countries() {
        List<JsonObject> countries = new ArrayList<>();
        for (JsonElement bundle : bundles) {
            if (bundle.getAsJsonObject().get("type").getAsString().equals("filtration")) {
                for (JsonElement child : bundle.getAsJsonObject().getAsJsonArray("bundles")) countries.add(child.getAsJsonObject());
            }
        }
        return countries;
    }

    /** The country bundle nearest the caller offering every asked technology, cut down to those technologies. */
    private JsonObject recommend(List<String> technologies, JsonObject caller) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonObject country : countries()) {
            JsonArray offered = new JsonArray();
            double distance = Double.MAX_VALUE;
            for (JsonElement technology : country.getAsJsonArray("technologies")) {
                if (!technologies.isEmpty() && !technologies.contains(technology.getAsJsonObject().get("identifier").getAsString())) continue;
                offered.add(technology);
                for (JsonElement server : technology.getAsJsonObject().getAsJsonArray("ips")) {
                    JsonObject location = server.getAsJsonObject().getAsJsonObject("location");
                    double dLat = location.get("latitude").getAsInt() - (caller.has("latitude") ? caller.get("latitude").getAsInt() : 0);
                    double dLon = location.get("longitude").getAsInt() - (caller.has("longitude") ? caller.get("longitude").getAsInt() : 0);
                    distance = Math.min(distance, dLat * dLat + dLon * dLon);
                }
            }
            if (offered.size() >= Math.max(technologies.size(), 1) && distance < bestDistance) {
                best = country.deepCopy();
                best.add("technologies", offered);
                bestDistance = distance;
            }
        }
        return best;
    }

    private JsonArray services(Account account) {
        JsonArray services = new JsonArray();
        synchronized (account) {
            for (Map.Entry<String, LocalDateTime> entry : account.services.entrySet()) {
                JsonObject name = new JsonObject();
                name.addProperty("name", entry.getKey());
                JsonObject service = new JsonObject();
                service.addProperty("expires_at", entry.getValue().format(DAY_TIME));
                service.add("service", name);
                services.add(service);
            }
        }
        return services;
    }

    // ---- helpers ----

    private void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, body, null);
    }

    /** A successful answer with a lifetime carries an HTTP Expires header. */
    private void send(HttpExchange exchange, int status, JsonElement body, Duration lifetime) throws IOException {
        byte[] bytes = (body != null ? gson.toJson(body) : "{}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (lifetime != null) {
            exchange.getResponseHeaders().set("Expires",
                    DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plus(lifetime)));
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Url-encoded form or query into name → values. */
    private static Map<String, List<String>> parse(String encoded) {
        Map<String, List<String>> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            fields.computeIfAbsent(name, n -> new ArrayList<>()).add(value);
        }
        return fields;
    }

    private static String first(Map<String, List<String>> fields, String name) {
        List<String> values = fields.get(name);
        return values == null ? null : values.get(0);
    }

    private static LocalDateTime date(String text) {
        try {
            return text == null ? null : LocalDateTime.parse(text, DAY_TIME);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private String secret(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
