package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The older screens' API (client.mobile.common.network.ApiService): login by a link sent to the
 * number by SMS, and the web pages of the plain web view. State: the SMS each number received, the
 * unused link tokens, the sessions and the pages.
 */
public final class LegacyApiRoutes {

    private static final Map<StandInServer, LegacyApiRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    /** The SMS "outbox": the login links sent to each number, oldest first. */
    public final Map<String, List<String>> sms = new ConcurrentHashMap<>();
    /** Numbers on a postpaid plan. */
    public final Set<String> postpaid = ConcurrentHashMap.newKeySet();
    private final Map<String, String> linkTokens = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> pages = new ConcurrentHashMap<>(Map.of(
            "tnc", "<h1>Terms and conditions</h1><p>Using DemoCell Lite means accepting these terms.</p>",
            "privacy", "<h1>Privacy</h1><p>Your number is used only to sign you in.</p>"));

    public static LegacyApiRoutes of(StandInServer server) {
        return BY_SERVER.get(server);
    }

    public static void register(StandInServer server) {
        LegacyApiRoutes routes = new LegacyApiRoutes();
        BY_SERVER.put(server, routes);
        server.route("POST /login/request", routes::requestLogin);
        server.route("POST /login/verify", routes::verifyLogin);
        server.route("GET /pages/*", routes::pageUrl);
        server.route("GET /web/*", routes::page);
    }

    /** The number a request's session token belongs to, or null. */
    public String msisdnOf(StandInServer.Request request) {
        String auth = request.header("Authorization");
        return auth == null ? null : sessions.get(auth.replaceFirst("^Bearer ", ""));
    }

    private void requestLogin(StandInServer.Request request) {
        JsonObject body = request.json();
        String msisdn = body.has("msisdn") ? body.get("msisdn").getAsString() : "";
        if (!msisdn.matches("628\\d{7,11}")) {
            request.reply(400, message("not a mobile number: " + msisdn));
            return;
        }
        String token = UUID.randomUUID().toString();
        linkTokens.put(token, msisdn);
        sms.computeIfAbsent(msisdn, key -> Collections.synchronizedList(new ArrayList<>()))
                .add(origin(request) + "/login/redirect?token=" + token);
        JsonObject answer = message("login link sent");
        answer.addProperty("msisdn", msisdn);
        request.reply(200, answer);
    }

    private void verifyLogin(StandInServer.Request request) {
        JsonObject body = request.json();
        String token = body.has("token") ? body.get("token").getAsString() : "";
        String msisdn = linkTokens.remove(token);
        if (msisdn == null) {
            request.reply(401, message("this login link is not valid"));
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, msisdn);
        JsonObject answer = new JsonObject();
        answer.addProperty("msisdn", msisdn);
        answer.addProperty("accessToken", session);
        answer.addProperty("postpaid", postpaid.contains(msisdn));
        request.reply(200, answer);
    }

    private void pageUrl(StandInServer.Request request) {
        String name = request.path().substring("/pages/".length());
        if (!pages.containsKey(name)) {
            request.reply(404, message("no such page: " + name));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("url", origin(request) + "/web/" + name);
        request.reply(200, answer);
    }

    private void page(StandInServer.Request request) {
        String html = pages.get(request.path().substring("/web/".length()));
        if (html == null) request.reply(404, message("no such page"));
        else request.reply(200, "text/html", ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String origin(StandInServer.Request request) {
        return "http://" + request.header("Host");
    }

    private static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json;
    }
}
