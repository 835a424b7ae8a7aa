package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's back end, which can't be had: a small HTTP server on 127.0.0.1 that
 * answers the paths the app calls, computing each answer from the request and its own state.
 * Each area of the back end registers its paths in {@link #StandInServer()}.
 * Run: {@code scripts/server [port]}; tests call {@link #start(int)}.
 */
public class StandInServer {

    /** One request: method, path, query, headers and body; the answer is set with {@link #reply}. */
    public static class Request {
        public final HttpExchange exchange;
        public final String body;
        int status = 200;
        String contentType = "application/json";
        byte[] answer = new byte[0];

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        public String method() { return exchange.getRequestMethod(); }
        public String path() { return exchange.getRequestURI().getPath(); }
        public String header(String name) { return exchange.getRequestHeaders().getFirst(name); }

        /** A query or form parameter. */
        public String param(String name) {
            for (String raw : new String[]{exchange.getRequestURI().getRawQuery(), formBody()}) {
                if (raw == null) continue;
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                        return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    }
                }
            }
            return null;
        }

        private String formBody() {
            String type = header("Content-Type");
            return type != null && type.startsWith("application/x-www-form-urlencoded") ? body : null;
        }

        public JsonObject json() {
            JsonElement element = body.isEmpty() ? null : JsonParser.parseString(body);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        public void reply(int status, JsonElement json) {
            reply(status, "application/json", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        public void reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.answer = bytes;
        }
    }

    public interface Handler {
        void handle(Request request) throws IOException;
    }

    public static final Gson GSON = new Gson();

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer http;

    public StandInServer() {
        LegacyApiRoutes.register(this);
        PoinRoutes.register(this);
        AnalyticsConfigRoutes.register(this);
        DashboardRoutes.register(this);
        PaymentRoutes.register(this);
        LiteConfigRoutes.register(this);
        CiamRoutes.register(this);
        FileRoutes.register(this);
        NotificationTokenRoutes.register(this);
        ImageRoutes.register(this);
    }

    /** Registers a handler for a path ("METHOD /path", or a prefix ending in "*"). */
    public void route(String methodAndPath, Handler handler) {
        routes.put(methodAndPath, handler);
    }

    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        http.start();
        return this;
    }

    /** The origin to give the app as its `app.server` setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Handler handler = find(request.method() + " " + request.path());
        try {
            if (handler == null) {
                JsonObject error = new JsonObject();
                error.addProperty("message", "no such path: " + request.path());
                request.reply(404, error);
            } else {
                handler.handle(request);
            }
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("message", String.valueOf(e.getMessage()));
            request.reply(400, error);
        }
        exchange.getResponseHeaders().set("Content-Type", request.contentType);
        exchange.sendResponseHeaders(request.status, request.answer.length == 0 ? -1 : request.answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(request.answer);
        }
    }

    private Handler find(String key) {
        Handler exact = routes.get(key);
        if (exact != null) return exact;
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String pattern = route.getKey();
            if (pattern.endsWith("*") && key.startsWith(pattern.substring(0, pattern.length() - 1))) {
                return route.getValue();
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        String port = args.length > 0 ? args[0] : System.getProperty("server.port", "0");
        StandInServer server = new StandInServer().start(Integer.parseInt(port));
        System.out.println("Stand-in server on " + server.url());
    }
}
