package server;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The notification token part of the stand-in back end: binding a device's push token to the
 * signed-in user (the "accesstoken" header must carry a live CIAM access token and "x-token" the id
 * token of the same grant) with the language of its notifications, and unbinding it. Answers are
 * {"status":{"code","message"}}.
 */
public final class NotificationTokenRoutes {

    /** A bound push token: whose, and in which language. */
    public static final class Binding {
        public final String session, language;

        Binding(String session, String language) {
            this.session = session;
            this.language = language;
        }
    }

    private static final Map<StandInServer, NotificationTokenRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final CiamRoutes ciam;
    private final Map<String, Binding> bindings = new ConcurrentHashMap<>();

    private NotificationTokenRoutes(CiamRoutes ciam) {
        this.ciam = ciam;
    }

    public static NotificationTokenRoutes of(StandInServer server) {
        return BY_SERVER.get(server);
    }

    static void register(StandInServer server) {
        NotificationTokenRoutes routes = new NotificationTokenRoutes(CiamRoutes.of(server));
        BY_SERVER.put(server, routes);
        server.route("POST /api/app-basic/notification/v1/bind-notification-token", routes::bind);
        server.route("POST /api/app-basic/notification/v1/unbind-notification-token", routes::unbind);
    }

    /** The binding of this push token, or null. */
    public Binding bindingOf(String token) {
        return bindings.get(token);
    }

    private void bind(StandInServer.Request request) {
        CiamRoutes.Grant grant = ciam.grantOf(bearer(request.header("accesstoken")));
        if (grant == null || !grant.idToken.equals(bearer(request.header("x-token")))) {
            request.reply(401, status(401, "The access token or x-token is missing, expired or not the user's"));
            return;
        }
        String token = pushToken(request);
        if (token == null) return;
        String language = request.header("Accept-Language");
        bindings.put(token, new Binding(grant.session, language == null ? "id" : language));
        request.reply(200, status(200, "Notification token bound"));
    }

    private void unbind(StandInServer.Request request) {
        String token = pushToken(request);
        if (token == null) return;
        if (bindings.remove(token) == null) {
            request.reply(404, status(404, "Notification token is not bound"));
            return;
        }
        request.reply(200, status(200, "Notification token unbound"));
    }

    private static String pushToken(StandInServer.Request request) {
        JsonObject body = request.json();
        String token = body.has("token") && !body.get("token").isJsonNull() ? body.get("token").getAsString() : "";
        if (!token.isBlank()) return token;
        request.reply(400, status(400, "token is required"));
        return null;
    }

    private static String bearer(String header) {
        return header != null && header.startsWith("Bearer ") ? header.substring("Bearer ".length()) : null;
    }

    private static JsonObject status(int code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("code", String.valueOf(code));
        status.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("status", status);
        return answer;
    }
}
