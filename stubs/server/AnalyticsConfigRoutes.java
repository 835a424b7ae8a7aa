package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The remote config's side of the stand-in back end: the parameters that the app's remote config
 * (stubs/com/google/firebase/remoteconfig) fetches, among them "analytics_config", the JSON that
 * names the eligible analytics engines and each event's engines. An operator (or a test) publishes
 * a parameter with PUT /remote-config/{key}, the body being its value.
 */
final class AnalyticsConfigRoutes {

    private final Map<String, String> parameters = new ConcurrentHashMap<>();

    static void register(StandInServer server) {
        AnalyticsConfigRoutes routes = new AnalyticsConfigRoutes();
        routes.parameters.put("analytics_config", "{\"eligibleEngines\":[\"firebase\",\"appsflyer\"],\"engines\":[]}");
        server.route("GET /remote-config", routes::fetch);
        server.route("PUT /remote-config/*", routes::publish);
    }

    private void fetch(StandInServer.Request request) {
        JsonObject entries = new JsonObject();
        parameters.forEach(entries::addProperty);
        JsonObject answer = new JsonObject();
        answer.add("entries", entries);
        request.reply(200, answer);
    }

    private void publish(StandInServer.Request request) {
        String key = request.path().substring("/remote-config/".length());
        if (key.isEmpty()) throw new IllegalArgumentException("a parameter key is required");
        parameters.put(key, request.body);
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key);
        answer.addProperty("value", request.body);
        request.reply(200, answer);
    }
}
