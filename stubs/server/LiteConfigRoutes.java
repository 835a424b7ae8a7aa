package server;

import com.brivivia.telkomselku.utils.BaseConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The lite (start-up) config of the stand-in back end. The request's "q" is Base64 of the app's
 * internal API key followed by {"version": "..."}; the answer, in the BaseResponse envelope, gives
 * the app's pages on this server's origin and the update prompt computed from the version: shown
 * below {@link #latestVersion} or {@link #minimumVersion} (the app shows it only with this flag),
 * forced below {@link #minimumVersion}. It has no pinning key or login type to give, and leaves
 * them out. A missing or unknown key is refused.
 */
public final class LiteConfigRoutes {

    private static final Map<StandInServer, LiteConfigRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    public volatile String minimumVersion = "3.0.0";
    public volatile String latestVersion = "3.3.0";

    /** This server's lite config, whose versions a run may set. */
    public static LiteConfigRoutes of(StandInServer server) {
        return BY_SERVER.get(server);
    }

    static void register(StandInServer server) {
        LiteConfigRoutes routes = new LiteConfigRoutes();
        BY_SERVER.put(server, routes);
        server.route("POST /api/app-basic/config/v1/lite", routes::fetch);
    }

    private void fetch(StandInServer.Request request) {
        JsonElement q = request.json().get("q");
        String plain;
        try {
            plain = new String(Base64.getDecoder().decode(q.getAsString()), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            request.reply(400, envelope(400, "q must be Base64 text", null));
            return;
        }
        String key = BaseConfig.internalApiKey;
        if (!plain.startsWith(key + "{")) {
            request.reply(401, envelope(401, "unknown API key", null));
            return;
        }
        String version = JsonParser.parseString(plain.substring(key.length())).getAsJsonObject().get("version").getAsString();
        boolean force = compare(version, minimumVersion) < 0;
        String origin = "http://" + request.header("Host");
        JsonObject data = new JsonObject();
        data.addProperty("url", origin + "/home");
        data.addProperty("loginUrl", origin + "/login");
        data.addProperty("paymentUrl", origin + "/payment");
        data.addProperty("isForceUpdate", force);
        data.addProperty("isOptionalUpdate", force || compare(version, latestVersion) < 0);
        JsonArray hosts = new JsonArray();
        hosts.add(request.header("Host").replaceFirst(":\\d+$", ""));
        data.add("allowedHostnames", hosts);
        request.reply(200, envelope(200, "OK", data));
    }

    private static JsonObject envelope(int code, String message, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("transaction_id", UUID.randomUUID().toString());
        answer.addProperty("status", code == 200 ? "success" : "failed");
        answer.addProperty("statusCode", code);
        answer.addProperty("message", message);
        answer.add("data", data);
        return answer;
    }

    /** Compares dotted versions number by number ("3.10.0" is above "3.9.1"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }
}
