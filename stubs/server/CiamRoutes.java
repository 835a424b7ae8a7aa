package server;

import com.brivivia.telkomselku.utils.BaseConfig;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The CIAM identity server of the stand-in back end. A sign-in (done by the login page, which is
 * not the app's: {@link #signIn}) opens an SSO session (its token_id, also the iPlanetDirectoryPro
 * cookie) and issues a grant: access, id and refresh tokens. The app's client (BaseConfig's client
 * id and secret; any other is refused) can then refresh the grant of a live session (the old
 * grant's tokens stop working), revoke a grant by any of its tokens, and end a session, which
 * revokes its grants. Access tokens live {@link #accessTokenSeconds}; the notification token
 * routes ask {@link #grantOf} whether one still holds.
 */
public final class CiamRoutes {

    /** One issue of tokens for a session. */
    public static final class Grant {
        public final String session, accessToken, idToken, refreshToken;
        final long expiresAt;
        volatile boolean revoked;

        Grant(String session, long lifetimeSeconds) {
            this.session = session;
            accessToken = UUID.randomUUID().toString();
            idToken = UUID.randomUUID().toString();
            refreshToken = UUID.randomUUID().toString();
            expiresAt = System.currentTimeMillis() + lifetimeSeconds * 1000;
        }

        JsonObject json(long lifetimeSeconds) {
            JsonObject tokens = new JsonObject();
            tokens.addProperty("token_id", session);
            tokens.addProperty("access_token", accessToken);
            tokens.addProperty("id_token", idToken);
            tokens.addProperty("refresh_token", refreshToken);
            tokens.addProperty("token_type", "Bearer");
            tokens.addProperty("expires_in", lifetimeSeconds);
            return tokens;
        }
    }

    private static final Map<StandInServer, CiamRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    public volatile long accessTokenSeconds = 3600;
    /** Live SSO sessions (token_id to user). */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Every grant issued, by each of its tokens. */
    private final Map<String, Grant> grants = new ConcurrentHashMap<>();

    public static CiamRoutes of(StandInServer server) {
        return BY_SERVER.get(server);
    }

    static void register(StandInServer server) {
        CiamRoutes routes = new CiamRoutes();
        BY_SERVER.put(server, routes);
        server.route("POST /oauth2/access_token", routes::refresh);
        server.route("POST /oauth2/token/revoke", routes::revoke);
        server.route("POST /json/sessions", routes::logout);
    }

    /** Signs a user in as the login page does: the token object it hands the app. */
    public JsonObject signIn(String user) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        return issue(session);
    }

    /** The live grant that issued this access token, or null. */
    public Grant grantOf(String accessToken) {
        Grant grant = accessToken == null ? null : grants.get(accessToken);
        boolean live = grant != null && !grant.revoked && accessToken.equals(grant.accessToken)
                && System.currentTimeMillis() < grant.expiresAt && sessions.containsKey(grant.session);
        return live ? grant : null;
    }

    public boolean isSessionLive(String session) {
        return sessions.containsKey(session);
    }

    private JsonObject issue(String session) {
        Grant grant = new Grant(session, accessTokenSeconds);
        grants.put(grant.accessToken, grant);
        grants.put(grant.idToken, grant);
        grants.put(grant.refreshToken, grant);
        return grant.json(accessTokenSeconds);
    }

    private void refresh(StandInServer.Request request) {
        if (!knownClient(request, request.param("client_id"), request.param("client_secret"))) return;
        if (!"refresh_token".equals(request.param("grant_type"))) {
            request.reply(400, error("unsupported_grant_type", "grant_type must be refresh_token"));
            return;
        }
        String session = request.param("sso_token");
        if (session == null || session.isEmpty()) session = cookie(request);
        if (session == null || !sessions.containsKey(session)) {
            request.reply(401, error("invalid_grant", "The SSO session is missing or has ended"));
            return;
        }
        for (Grant grant : grants.values()) {
            if (grant.session.equals(session)) grant.revoked = true;
        }
        request.reply(200, issue(session));
    }

    private void revoke(StandInServer.Request request) {
        JsonObject body = request.json();
        if (!knownClient(request, string(body, "client_id"), string(body, "client_secret"))) return;
        String token = string(body, "token");
        if (token == null || token.isEmpty()) {
            request.reply(400, error("invalid_request", "token is required"));
            return;
        }
        Grant grant = grants.get(token);
        if (grant != null) grant.revoked = true;
        request.reply(200, new JsonObject());
    }

    private void logout(StandInServer.Request request) {
        if (!"logout".equals(request.param("_action"))) {
            request.reply(400, error("invalid_request", "_action must be logout"));
            return;
        }
        String session = cookie(request);
        if (!BaseConfig.getCIAMClientId().equals(request.param("client_id")) || session == null || sessions.remove(session) == null) {
            JsonObject denied = new JsonObject();
            denied.addProperty("code", 401);
            denied.addProperty("reason", "Unauthorized");
            denied.addProperty("message", "Access Denied");
            request.reply(401, denied);
            return;
        }
        for (Grant grant : grants.values()) {
            if (grant.session.equals(session)) grant.revoked = true;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "Successfully logged out");
        request.reply(200, answer);
    }

    private static boolean knownClient(StandInServer.Request request, String id, String secret) {
        if (BaseConfig.getCIAMClientId().equals(id) && BaseConfig.getCIAMClientSecret().equals(secret)) return true;
        request.reply(401, error("invalid_client", "Client authentication failed"));
        return false;
    }

    private static String cookie(StandInServer.Request request) {
        String header = request.header("Cookie");
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("iPlanetDirectoryPro")) return pair[1];
        }
        return null;
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private static JsonObject error(String code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("error", code);
        error.addProperty("error_description", description);
        return error;
    }
}
