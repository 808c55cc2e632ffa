// A small working stand-in for the taxi company's server: the old .aspx API (Client.aspx, Campains.aspx),
// the new JSON API (api/login, api/forget, api/register) and the GDPR and campaign pages.
// It holds users, campaigns and claims in memory and is started in-process on 127.0.0.1 by the tests and the start.
package taxiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaxiServer {

    public static class User {
        public String prefix, phone, md5Pass, name, email, state, activation, promoCode, token, rankName, lang;
        public boolean gdprAccepted;
        public int pointsForCash;
        final List<Claim> claims = new ArrayList<>();
    }

    record Claim(int id, int campaignId, String date) { }

    record Campaign(int id, String name, int cost, int toActivate, int maxClaims, String description) {
        String terms() { return "Costs " + cost + " points; needs " + toActivate + " points to activate; at most " + maxClaims + " claims per customer."; }
    }

    private static final Pattern CAMPAIGN_PAGE = Pattern.compile("campaign/(\\d{1,9})\\.html");
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<User> users = new ArrayList<>();
    private final Map<Integer, Campaign> campaigns = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextClaimId = 1, nextUser = 6;

    private TaxiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "taxiserver"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static TaxiServer start() {
        try {
            TaxiServer s = new TaxiServer();
            s.seed();
            s.server.start();
            return s;
        } catch (IOException e) { throw new IllegalStateException("cannot start the taxi server stub", e); }
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    public synchronized User user(String prefix, String phone) {
        for (User u : users) if (u.prefix.equals(prefix) && u.phone.equals(phone)) return u;
        return null;
    }

    public static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    private void seed() {
        String[][] rows = { {"1", "active", "SMS", "y", "150", "Gold"}, {"2", "active", "SMS", "n", "0", "Bronze"},
                {"3", "blocked", "SMS", "y", "0", "Bronze"}, {"4", "pending", "SMS", "y", "0", "Bronze"},
                {"5", "active", "CODE", "y", "0", "Bronze"} };
        for (String[] r : rows) {
            User u = newUser("30", "690000000" + r[0], md5("secret" + r[0]), "Customer " + r[0],
                    "customer" + r[0] + "@example.com", "en", r[0]);
            u.state = r[1]; u.activation = r[2]; u.gdprAccepted = r[3].equals("y");
            u.pointsForCash = Integer.parseInt(r[4]); u.rankName = r[5];
        }
        for (Campaign c : new Campaign[] {
                new Campaign(1, "Free ride", 50, 100, 3, "A free ride inside the city."),
                new Campaign(2, "Airport transfer", 500, 0, 3, "A ride to or from the airport."),
                new Campaign(3, "Gold week", 10, 1000, 3, "A week of rides at half price."),
                new Campaign(4, "Weekend ride", 10, 0, 2, "One ride on a weekend."),
                new Campaign(5, "Welcome ride", 10, 0, 1, "A first ride for new customers.") })
            campaigns.put(c.id(), c);
        User first = user("30", "6900000001");
        first.claims.add(new Claim(nextClaimId++, 4, "2026-12-15"));
        first.claims.add(new Claim(nextClaimId++, 5, "2026-12-15"));
    }

    private User newUser(String prefix, String phone, String md5Pass, String name, String email, String lang, String n) {
        User u = new User();
        u.prefix = prefix; u.phone = phone; u.md5Pass = md5Pass; u.name = name; u.email = email; u.lang = lang;
        u.state = "active"; u.activation = "SMS"; u.promoCode = "PROMO" + n; u.token = "TOK" + n; u.rankName = "Bronze";
        users.add(u);
        return u;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JsonObject b = path.startsWith("api/") && ex.getRequestMethod().equals("POST") ? body(ex) : null;
            String[] out = route(path, q, b);
            send(ex, out == null ? 404 : 200, out == null ? "text/plain; charset=utf-8" : out[0], out == null ? "not found" : out[1]);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private synchronized String[] route(String path, Map<String, String> q, JsonObject body) {
        JsonObject r = null;
        Matcher m = CAMPAIGN_PAGE.matcher(path);
        if (path.equals("Client.aspx")) r = client(q);
        else if (path.equals("Campains.aspx")) r = campaignsCall(q);
        else if (body != null) r = api(path.substring(4), body);
        else if (path.equals("gdpr.html"))
            return html("Privacy terms", "We keep your name, phone and e-mail to serve your rides, and nothing else.");
        else if (m.matches() && campaigns.containsKey(Integer.parseInt(m.group(1)))) {
            Campaign c = campaigns.get(Integer.parseInt(m.group(1)));
            return html(c.name(), c.description());
        }
        return r == null ? null : new String[] { "application/json; charset=utf-8", r.toString() };
    }

    private static String[] html(String title, String text) {
        return new String[] { "text/html; charset=utf-8", "<html><body><h1>" + title + "</h1><p>" + text + "</p></body></html>" };
    }

    private JsonObject client(Map<String, String> q) {
        String type = q.getOrDefault("calltype", "");
        User u = user(q.getOrDefault("prefix", ""), q.getOrDefault("phone", ""));
        switch (type) {
            case "loginV2": {
                if (u == null || !u.md5Pass.equals(q.get("pass"))) return code(-3);
                if (u.state.equals("blocked")) return code(1);
                if (u.state.equals("pending")) return code(-2);
                if (q.get("lang") != null) u.lang = q.get("lang");
                return profile(u);
            }
            case "forgotV2": {
                JsonObject r = stateCheck(u, -3, 1, -2);
                if (r != null) return r;
                if (!u.activation.equals("CODE")) return code(0);
                String passCode = String.valueOf(1000 + random.nextInt(9000));
                u.md5Pass = md5(passCode);
                return obj("ClientActivationMethod", "CODE", "passCode", passCode);
            }
            case "registerV2":
                if (blank(q.get("name")) || blank(q.get("phone")) || blank(q.get("pass"))) return code(2);
                if (u != null) return code(-1);
                register(q.getOrDefault("prefix", ""), q.get("phone"), q.get("pass"), q.get("name"), q.get("email"), q.get("lang"));
                return code(0);
            default:
                return code(-3);
        }
    }

    private JsonObject campaignsCall(Map<String, String> q) {
        User u = users.stream().filter(x -> x.token.equals(q.get("token"))).findFirst().orElse(null);
        if (u == null) return code(-3);
        if ("list".equals(q.get("tp"))) {
            JsonArray list = new JsonArray();
            for (Campaign c : campaigns.values()) {
                JsonArray claims = new JsonArray();
                for (Claim cl : u.claims) if (cl.campaignId() == c.id()) claims.add(obj("claimID", cl.id(), "date", cl.date()));
                String page = url() + "campaign/" + c.id() + ".html";
                list.add(obj("campaignID", c.id(), "campaignName", c.name(), "campaignURL", page, "shareText", "Take a look: " + c.name(),
                        "shareLink", page, "description", c.description(), "terms", c.terms(), "pointsCost", c.cost(),
                        "pointsToActivate", c.toActivate(), "multiClaimMaxCount", c.maxClaims(), "claims", claims));
            }
            return obj("resultCode", 0, "rank", obj("rankName", u.rankName, "points_for_cash", u.pointsForCash), "campaigns", list);
        }
        if ("claim".equals(q.get("tp"))) {
            Campaign c;
            try { c = campaigns.get(Integer.parseInt(q.getOrDefault("campaignID", ""))); } catch (NumberFormatException e) { c = null; }
            if (c == null) return code(-3);
            if (u.pointsForCash < c.cost() || u.pointsForCash < c.toActivate() || held(u, c) >= c.maxClaims()) return code(1);
            u.claims.add(new Claim(nextClaimId++, c.id(), LocalDate.now().toString()));
            u.pointsForCash -= c.cost();
            return code(0);
        }
        return code(-3);
    }

    private JsonObject api(String name, JsonObject b) {
        switch (name) {
            case "login": {
                User u = user(str(b, "prefix", ""), str(b, "phone", ""));
                if (u == null || !u.md5Pass.equals(str(b, "pass", null))) return code(6);
                if (u.state.equals("blocked")) return code(9);
                if (u.state.equals("pending")) return code(7);
                u.lang = str(b, "lang", u.lang);
                return profile(u);
            }
            case "forget": {
                JsonObject r = stateCheck(byPhone(str(b, "phone", "")), -3, 1, -2);
                return r != null ? r : code(0);
            }
            case "register":
                if (blank(str(b, "name", null)) || blank(str(b, "phone", null)) || blank(str(b, "pass", null))) return code(2);
                if (byPhone(str(b, "phone", "")) != null) return code(8);
                register(str(b, "prefix", ""), str(b, "phone", ""), str(b, "pass", ""), str(b, "name", ""), str(b, "email", null), str(b, "lang", null));
                return code(0);
            default:
                return null;
        }
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try {
            JsonElement e = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) { return new JsonObject(); }
    }

    private void register(String prefix, String phone, String md5Pass, String name, String email, String lang) {
        newUser(prefix, phone, md5Pass, name, email == null ? "" : email, lang == null ? "en" : lang, String.valueOf(nextUser++));
    }

    private User byPhone(String phone) { return users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null); }

    private static long held(User u, Campaign c) { return u.claims.stream().filter(cl -> cl.campaignId() == c.id()).count(); }

    private static JsonObject stateCheck(User u, int unknown, int blocked, int pending) {
        if (u == null) return code(unknown);
        if (u.state.equals("blocked")) return code(blocked);
        if (u.state.equals("pending")) return code(pending);
        return null;
    }

    private JsonObject profile(User u) {
        return obj("resultCode", 0, "token", u.token, "mobile", u.phone, "prefix", u.prefix, "name", u.name, "email", u.email,
                "promoCode", u.promoCode, "autologin", true,
                "info", obj("GDPR_Accepted", u.gdprAccepted, "GDPR_URL", url() + "gdpr.html"));
    }

    private static JsonObject code(int c) { return obj("resultCode", c); }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? null : v.toString());
        }
        return o;
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static String str(JsonObject o, String key, String dflt) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? dflt : e.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}
