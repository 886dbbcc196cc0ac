/*
 * Stand-in servers for running the app on this machine (started by the README's start command):
 * one plain Java program serving, under http://localhost:8470 (and https://localhost:8471 for the
 * feedback form):
 * - the wayfinding SDK's licence check, which refuses every key;
 * - the feedback form service (HTTPS), which checks the Basic credential against its key and keeps
 *   the entries;
 * - the wayfinding SDK's analytics service: a guid per call, users by token, and the events it is
 *   sent, all kept;
 * - a directions service: a route of one straight leg between each two points it is asked for
 *   (origin, waypoints, destination), with distances and durations by mode;
 * - the help desk: uploads (kept, answered with a token) and tickets (kept, answered with an id);
 * - the portal library's issue reports, kept;
 * - file downloads, from the files/ folder beside this program;
 * - the portal server: sign-in (a plain stand-in for a sign-in service, accepting the accounts in
 *   data.json, with passcode and device-token sign-in for accounts that have them set up) and the
 *   home page menu audit, which keeps the batches; the signed-in patient's messages from data.json
 *   (folders read a page at a time, by position or per organisation of the community; sending
 *   keeps the message in the Sent folder), the community's organisations and who may see a message.
 * Usage: java -cp gson.jar stubs/server/StubServer.java [keystore.p12 password]
 */
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final Gson gson = new Gson();
    static JsonObject data;
    static final List<String> feedbackEntries = new ArrayList<>();
    static final List<JsonElement> auditBatches = new ArrayList<>();
    /** device token -> username */
    static final Map<String, String> deviceTokens = new HashMap<>();
    /** session token -> username */
    static final Map<String, String> sessions = new HashMap<>();
    static final int PAGE = 5;

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(System.getProperty("stub.dir", "stubs/server"));
        data = gson.fromJson(Files.readString(dir.resolve("data.json")), JsonObject.class);
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 8470), 0);
        http.createContext("/sdk/licence", ex -> answer(ex, 403, "{\"error\":\"licence refused\"}"));
        http.createContext("/analytics/", StubServer::analytics);
        http.createContext("/directions/", StubServer::directions);
        http.createContext("/helpdesk/api/v2/", StubServer::helpDesk);
        http.createContext("/issue-reports/web/Report", ex -> {
            JsonObject report = gson.fromJson(body(ex), JsonObject.class);
            synchronized (issueReports) {
                issueReports.add(report);
            }
            answer(ex, 200, "{\"Success\":true}");
        });
        http.createContext("/files/", ex -> {
            Path file = dir.resolve("files").resolve(Path.of(ex.getRequestURI().getPath()).getFileName().toString());
            if (!Files.isRegularFile(file)) {
                answer(ex, 404, "{}");
                return;
            }
            byte[] bytes = Files.readAllBytes(file);
            String name = file.toString();
            ex.getResponseHeaders().set("Content-Type", name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png" : "text/html");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.createContext("/mychart/api/login", StubServer::login);
        http.createContext("/mychart/api/homepage/menu-audit", StubServer::menuAudit);
        http.createContext("/mychart/api/messages/", StubServer::messages);
        http.createContext("/mychart/api/community/organizations",
                ex -> answer(ex, 200, "{\"Organizations\":" + data.get("organizations") + "}"));
        http.start();
        System.out.println("stub server on http://localhost:8470");
        if (args.length == 2) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 8471), 0);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(args[0])) {
                keyStore.load(in, args[1].toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, args[1].toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/api/v3/forms/feedback/entries.json", StubServer::feedback);
            https.start();
            System.out.println("feedback form on https://localhost:8471");
        }
    }

    static final Map<String, String> analyticsUsers = new HashMap<>();
    static final List<String> analyticsEvents = new ArrayList<>();

    static void analytics(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        for (String pair : body(ex).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8), java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        synchronized (analyticsUsers) {
            if (path.equals("/analytics/guid")) {
                answer(ex, 200, "{\"results\":\"" + UUID.randomUUID() + "\"}");
            } else if (path.equals("/analytics/user") && form.containsKey("token")) {
                String id = String.valueOf(analyticsUsers.size() + 1);
                analyticsUsers.put(form.get("token"), id);
                answer(ex, 200, "{\"results\":{\"id\":\"" + id + "\"}}");
            } else if (path.startsWith("/analytics/user/token/")) {
                String id = analyticsUsers.get(path.substring("/analytics/user/token/".length()));
                answer(ex, 200, id == null ? "{\"results\":[]}" : "{\"results\":[{\"id\":\"" + id + "\"}]}");
            } else if (path.equals("/analytics/event") && form.containsKey("type_id")) {
                analyticsEvents.add(gson.toJson(form));
                answer(ex, 200, "{\"results\":{\"id\":" + analyticsEvents.size() + "}}");
            } else {
                answer(ex, 404, "{}");
            }
        }
    }

    static void directions(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        List<double[]> points = new ArrayList<>();
        JsonObject answer = new JsonObject();
        try {
            // Only "lat,lng" pairs are read, whereas real routing services also take addresses. A
            // place name, a missing origin or destination, or a waypoint in another form throws
            // here and gives INVALID_REQUEST.
            points.add(point(query.get("origin")));
            if (query.containsKey("waypoints")) {
                for (String waypoint : query.get("waypoints").split("\\|")) {
                    points.add(point(waypoint));
                }
            }
            points.add(point(query.get("destination")));
        } catch (RuntimeException e) {
            answer.addProperty("status", "INVALID_REQUEST");
            answer(ex, 200, answer.toString());
            return;
        }
        // Each mode gets one fixed speed in metres per second: walking 1.4, bicycling 4, transit
        // 8, and 11 for driving, for no mode or for any unknown mode. Real services reckon travel
        // times along roads and timetables instead.
        double speed = Map.of("walking", 1.4, "bicycling", 4.0, "transit", 8.0).getOrDefault(query.getOrDefault("mode", "driving"), 11.0);
        JsonArray legs = new JsonArray();
        double[] bounds = {90, 180, -90, -180};
        for (int i = 0; i + 1 < points.size(); i++) {
            double[] a = points.get(i), b = points.get(i + 1);
            // Great-circle (haversine) distance on a sphere of radius 6371008.8 m, in place of a
            // road path. For example, 0,0 to 0,1 gives about 111195 m; driving at 11 m/s turns
            // that into 10109 s, shown as 168 min.
            double meters = 2 * 6371008.8 * Math.asin(Math.sqrt(Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2)
                    + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2)));
            JsonObject step = new JsonObject();
            step.add("start_location", latLng(a));
            step.add("end_location", latLng(b));
            step.add("distance", value(Math.round(meters), Math.round(meters) + " m"));
            step.add("duration", value(Math.round(meters / speed), Math.round(meters / speed / 60) + " min"));
            // Each leg has a single step whose instruction only names the end point, where a real
            // service gives turn-by-turn steps.
            step.addProperty("html_instructions", "Head to " + String.format(java.util.Locale.US, "%.5f, %.5f", b[0], b[1]));
            JsonArray steps = new JsonArray();
            steps.add(step);
            JsonObject leg = new JsonObject();
            leg.add("start_location", latLng(a));
            leg.add("end_location", latLng(b));
            leg.add("distance", step.get("distance"));
            leg.add("duration", step.get("duration"));
            leg.add("steps", steps);
            legs.add(leg);
            // The bounds start inverted (south 90, west 180, north -90, east -180), so the first
            // point sets them. They then span only the legs' end points, not any road path.
            for (double[] p : new double[][]{a, b}) {
                bounds = new double[]{Math.min(bounds[0], p[0]), Math.min(bounds[1], p[1]), Math.max(bounds[2], p[0]), Math.max(bounds[3], p[1])};
            }
        }
        JsonObject box = new JsonObject();
        box.add("southwest", latLng(new double[]{bounds[0], bounds[1]}));
        box.add("northeast", latLng(new double[]{bounds[2], bounds[3]}));
        JsonObject route = new JsonObject();
        route.add("bounds", box);
        route.add("legs", legs);
        JsonArray routes = new JsonArray();
        routes.add(route);
        answer.addProperty("status", "OK");
        answer.add("routes", routes);
        answer(ex, 200, answer.toString());
    }

    static double[] point(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    static JsonObject latLng(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    static JsonObject value(long value, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("text", text);
        return o;
    }

    static final List<JsonObject> issueReports = new ArrayList<>();
    static final Map<String, byte[]> uploads = new HashMap<>();
    static final List<JsonObject> tickets = new ArrayList<>();

    static void helpDesk(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/uploads.json")) {
            String token = UUID.randomUUID().toString();
            synchronized (uploads) {
                uploads.put(token, ex.getRequestBody().readAllBytes());
            }
            answer(ex, 201, "{\"upload\":{\"token\":\"" + token + "\"}}");
        } else if (path.endsWith("/tickets.json")) {
            JsonObject ticket = gson.fromJson(body(ex), JsonObject.class).getAsJsonObject("ticket");
            synchronized (tickets) {
                tickets.add(ticket);
                ticket.addProperty("id", tickets.size());
            }
            JsonObject answer = new JsonObject();
            answer.add("ticket", ticket);
            answer(ex, 201, answer.toString());
        } else {
            answer(ex, 404, "{}");
        }
    }

    static void feedback(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String key = data.get("feedbackKey").getAsString();
        String credential = auth != null && auth.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8) : "";
        if (!"POST".equals(ex.getRequestMethod()) || !credential.split(":", 2)[0].equals(key)) {
            answer(ex, 401, "{\"Success\":0}");
            return;
        }
        String entry = body(ex);
        synchronized (feedbackEntries) {
            feedbackEntries.add(entry);
            answer(ex, 201, "{\"Success\":1,\"EntryId\":" + feedbackEntries.size() + "}");
        }
    }

    static void login(HttpExchange ex) throws IOException {
        JsonObject request = gson.fromJson(body(ex), JsonObject.class);
        String path = ex.getRequestURI().getPath();
        String username = text(request, "Username");
        JsonObject account = null;
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            if (element.getAsJsonObject().get("username").getAsString().equalsIgnoreCase(username)) {
                account = element.getAsJsonObject();
            }
        }
        String error = null;
        if (path.endsWith("/login")) {
            if (account == null || !account.get("password").getAsString().equals(text(request, "Password"))) {
                error = "InvalidCredentials";
            }
        } else {
            String token = text(request, "DeviceToken");
            synchronized (deviceTokens) {
                if (account == null || token == null || !username.equalsIgnoreCase(deviceTokens.get(token))) {
                    error = "InvalidAuthToken";
                }
            }
            if (error == null && path.endsWith("/passcode")
                    && !(account.has("passcode") && account.get("passcode").getAsString().equals(text(request, "Passcode")))) {
                error = "InvalidPasscode";
            } else if (error == null && path.endsWith("/token") && !(account.has("biometric") && account.get("biometric").getAsBoolean())) {
                error = "InvalidAuthToken";
            }
        }
        if (error != null) {
            answer(ex, 401, "{\"Success\":false,\"Error\":\"" + error + "\"}");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("Success", true);
        String token = UUID.randomUUID().toString();
        synchronized (sessions) {
            sessions.put(token, account.get("username").getAsString());
        }
        answer.addProperty("Token", token);
        answer.addProperty("Name", account.get("name").getAsString());
        answer.addProperty("PatientIndex", account.get("patientIndex").getAsInt());
        answer.add("Features", account.has("features") ? account.get("features") : new JsonArray());
        boolean passcode = account.has("passcode");
        boolean biometric = account.has("biometric") && account.get("biometric").getAsBoolean();
        answer.addProperty("PasscodeSetUp", passcode);
        answer.addProperty("BiometricSetUp", biometric);
        if (path.endsWith("/login") && (passcode || biometric)) {
            String deviceToken = UUID.randomUUID().toString();
            synchronized (deviceTokens) {
                deviceTokens.put(deviceToken, account.get("username").getAsString());
            }
            answer.addProperty("DeviceToken", deviceToken);
        }
        answer(ex, 200, answer.toString());
    }

    static void menuAudit(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            answer(ex, 401, "{\"Success\":false}");
            return;
        }
        JsonArray events = gson.fromJson(body(ex), JsonObject.class).getAsJsonArray("Events");
        synchronized (auditBatches) {
            auditBatches.add(events);
        }
        answer(ex, 200, "{\"Success\":true}");
    }

    static void messages(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String username;
        synchronized (sessions) {
            username = auth == null ? null : sessions.get(auth.substring("Bearer ".length()));
        }
        JsonObject account = null;
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            if (element.getAsJsonObject().get("username").getAsString().equals(username)) {
                account = element.getAsJsonObject();
            }
        }
        if (account == null) {
            answer(ex, 401, "{\"Success\":false}");
            return;
        }
        JsonObject request = gson.fromJson(body(ex), JsonObject.class);
        String path = ex.getRequestURI().getPath();
        JsonObject answer = new JsonObject();
        synchronized (data) {
            if (!account.has("folders")) {
                account.add("folders", new JsonObject());
            }
            JsonObject folders = account.getAsJsonObject("folders");
            if (path.endsWith("/viewers")) {
                answer.add("Viewers", account.has("viewers") ? account.get("viewers") : new JsonArray());
                answer.addProperty("ConfidentialitySetting", account.has("viewers") ? 1 : 0);
            } else if (path.endsWith("/send")) {
                if (!folders.has("SENT")) {
                    folders.add("SENT", new JsonArray());
                }
                JsonObject message = new JsonObject();
                message.addProperty("Id", UUID.randomUUID().toString());
                message.addProperty("Subject", text(request, "Subject"));
                message.addProperty("Body", text(request, "Body"));
                message.addProperty("From", account.get("name").getAsString());
                message.addProperty("Date", java.time.LocalDate.now().toString());
                message.addProperty("Read", true);
                message.addProperty("OrgId", text(request, "OrgId"));
                message.add("Viewers", request.get("Viewers"));
                folders.getAsJsonArray("SENT").add(message);
                answer.addProperty("Success", true);
            } else {
                JsonArray folder = folders.has(text(request, "Folder")) ? folders.getAsJsonArray(text(request, "Folder")) : new JsonArray();
                JsonArray page = new JsonArray();
                if (request.has("Trackers")) {
                    // a page of each organisation's messages, after where its tracker stands
                    JsonArray trackers = new JsonArray();
                    JsonArray failed = new JsonArray();
                    for (JsonElement element : data.getAsJsonArray("organizations")) {
                        JsonObject organization = element.getAsJsonObject();
                        String id = text(organization, "OrgId");
                        if (organization.has("Unavailable")) {
                            failed.add(organization);
                            continue;
                        }
                        int start = 0;
                        if (request.get("Trackers").isJsonArray()) {
                            start = -1;
                            for (JsonElement tracker : request.getAsJsonArray("Trackers")) {
                                if (id.equals(text(tracker.getAsJsonObject(), "OrgId"))) {
                                    start = tracker.getAsJsonObject().get("HasMore").getAsBoolean()
                                            ? Integer.parseInt(text(tracker.getAsJsonObject(), "PositionInfo")) : -1;
                                }
                            }
                        }
                        int position = start;
                        for (int i = 0, taken = 0; start >= 0 && i < folder.size(); i++) {
                            JsonObject message = folder.get(i).getAsJsonObject();
                            if (id.equals(text(message, "OrgId")) && i >= start && taken < PAGE) {
                                page.add(message);
                                taken++;
                                position = i + 1;
                            }
                        }
                        boolean more = false;
                        for (int i = Math.max(position, 0); start >= 0 && i < folder.size(); i++) {
                            more |= id.equals(text(folder.get(i).getAsJsonObject(), "OrgId"));
                        }
                        JsonObject tracker = new JsonObject();
                        tracker.addProperty("OrgId", id);
                        tracker.addProperty("PositionInfo", String.valueOf(position));
                        tracker.addProperty("HasMore", more);
                        trackers.add(tracker);
                    }
                    answer.add("Trackers", trackers);
                    answer.add("FailedOrganizations", failed);
                } else {
                    int start = text(request, "PositionInfo") == null ? 0 : Integer.parseInt(text(request, "PositionInfo"));
                    for (int i = start; i < Math.min(start + PAGE, folder.size()); i++) {
                        page.add(folder.get(i));
                    }
                    answer.addProperty("PositionInfo", String.valueOf(start + page.size()));
                    answer.addProperty("LoadMore", start + page.size() < folder.size());
                }
                answer.add("Messages", page);
            }
        }
        answer(ex, 200, answer.toString());
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
