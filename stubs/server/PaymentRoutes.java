package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The older screens' payment API (client.mobile.common.network.ApiService): each number's airtime
 * and LinkAja balances, purchases of credit or of a package (DashboardRoutes' offers, which the
 * buyer then holds) paid by airtime (prepaid: from the balance; postpaid: added to the bill), by
 * LinkAja with its PIN, or with a code sent by SMS at checkout. State: the credit products, the
 * balances, the LinkAja PINs, the open checkouts and every purchase. A number that has no balance
 * yet starts with {@link #START_AIRTIME} and {@link #START_LINKAJA}.
 */
public final class PaymentRoutes {

    /** The app encrypts the LinkAja PIN with Blowfish under this key (PaymentPinActivity's placeholder). */
    static final String PIN_KEY = "BLOWFISH_KEY_PLACEHOLDER";
    public static final int START_AIRTIME = 50000, START_LINKAJA = 100000;
    public static final String START_PIN = "123456";

    private static final Map<StandInServer, PaymentRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    /** Credit products by id: price "cost", they add "value" to the airtime balance. */
    public final Map<String, JsonObject> products = new ConcurrentHashMap<>();
    public final Map<String, Integer> airtime = new ConcurrentHashMap<>();
    public final Map<String, Integer> linkAja = new ConcurrentHashMap<>();
    public final Map<String, String> linkAjaPin = new ConcurrentHashMap<>();
    /** Every purchase made, oldest first. */
    public final List<JsonObject> purchases = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String[]> checkouts = new ConcurrentHashMap<>();
    private final StandInServer server;
    private final LegacyApiRoutes legacy;

    private PaymentRoutes(StandInServer server) {
        this.server = server;
        this.legacy = LegacyApiRoutes.of(server);
        for (int value : new int[]{10000, 25000}) {
            JsonObject json = JsonParser.parseString("{paymentMethod:['TCASH','AIRTIME'],campaignOffer:'false',expiryExtended:'15'}")
                    .getAsJsonObject();
            json.addProperty("id", "PULSA" + value / 1000);
            json.addProperty("convertedValue", "Pulsa " + grouped(value));
            json.addProperty("value", value);
            json.addProperty("cost", value + 1000);
            json.addProperty("convertedCost", "Rp" + grouped(value + 1000));
            json.addProperty("poin", "+" + value / 1000 + " Poin");
            products.put(json.get("id").getAsString(), json);
        }
    }

    public static PaymentRoutes of(StandInServer server) {
        return BY_SERVER.get(server);
    }

    public static void register(StandInServer server) {
        PaymentRoutes routes = new PaymentRoutes(server);
        BY_SERVER.put(server, routes);
        server.route("GET /payment/methods", request -> routes.signedIn(request, routes::methods));
        server.route("GET /balance", request -> routes.signedIn(request, routes::balance));
        server.route("POST /payment/purchase", request -> routes.signedIn(request, routes::purchase));
        server.route("POST /payment/pin", request -> routes.signedIn(request, routes::payWithPin));
        server.route("POST /payment/checkout", request -> routes.signedIn(request, routes::checkout));
        server.route("POST /payment/pay", request -> routes.signedIn(request, routes::pay));
    }

    private interface Action {
        void run(StandInServer.Request request, String msisdn);
    }

    private void signedIn(StandInServer.Request request, Action action) {
        String msisdn = legacy.msisdnOf(request);
        if (msisdn == null) request.reply(401, message("not signed in"));
        else action.run(request, msisdn);
    }

    private void methods(StandInServer.Request request, String msisdn) {
        JsonArray methods = new JsonArray();
        for (String name : new String[]{"TCASH", "AIRTIME"}) {
            JsonObject method = new JsonObject();
            method.addProperty("name", name);
            methods.add(method);
        }
        JsonObject answer = new JsonObject();
        answer.add("paymentMethods", methods);
        request.reply(200, answer);
    }

    private void balance(StandInServer.Request request, String msisdn) {
        JsonObject airtimeBalance = new JsonObject();
        airtimeBalance.addProperty("balance", airtime(msisdn));
        airtimeBalance.addProperty("convertedBalance", "Rp" + grouped(airtime(msisdn)));
        JsonObject linkAjaBalance = new JsonObject();
        linkAjaBalance.addProperty("balance", "Rp " + grouped(linkAja(msisdn)));
        JsonObject answer = new JsonObject();
        answer.add("airtime", airtimeBalance);
        answer.add("tcash", linkAjaBalance);
        request.reply(200, answer);
    }

    /** A credit product, or else a package of DashboardRoutes' offers; null if neither. */
    private JsonObject product(String id) {
        return products.containsKey(id) ? products.get(id) : DashboardRoutes.of(server).offerJson(id);
    }

    /** By airtime: a prepaid number pays from its balance, a postpaid one is billed. */
    private void purchase(StandInServer.Request request, String msisdn) {
        JsonObject body = request.json();
        JsonObject product = product(string(body, "id"));
        String payment = string(body, "payment").toLowerCase();
        if (product == null) request.reply(404, message("no such product: " + string(body, "id")));
        else if (!payment.equals("airtime")) request.reply(400, message("this payment method needs its PIN or a code"));
        else charge(request, msisdn, msisdn, product, payment);
    }

    private void payWithPin(StandInServer.Request request, String msisdn) {
        JsonObject body = request.json();
        JsonObject product = product(string(body, "creditId"));
        String beneficiary = string(body, "mode").equals("gift") ? string(body, "msisdnBeneficiary") : msisdn;
        if (product == null) request.reply(404, message("no such product: " + string(body, "creditId")));
        else if (!decryptPin(string(body, "pin")).equals(linkAjaPin.getOrDefault(msisdn, START_PIN))) {
            request.reply(400, message("PIN LinkAja salah"));
        } else charge(request, msisdn, beneficiary, product, "tcash");
    }

    /** Sends a one-time code to the number by SMS (LegacyApiRoutes' outbox) for {@link #pay}. */
    private void checkout(StandInServer.Request request, String msisdn) {
        String requestId = UUID.randomUUID().toString();
        String code = String.format("%06d", new Random().nextInt(1000000));
        checkouts.put(requestId, new String[]{msisdn, code});
        legacy.sms.computeIfAbsent(msisdn, key -> Collections.synchronizedList(new ArrayList<>()))
                .add("Kode pembayaran " + string(request.json(), "item") + ": " + code);
        JsonObject answer = message("code sent");
        answer.addProperty("reqId", requestId);
        request.reply(200, answer);
    }

    private void pay(StandInServer.Request request, String msisdn) {
        JsonObject body = request.json();
        String[] open = checkouts.get(string(body, "reqId"));
        JsonObject product = product(string(body, "id"));
        if (open == null || !open[0].equals(msisdn)) request.reply(404, message("no such checkout"));
        else if (!open[1].equals(string(body, "token"))) request.reply(400, message("kode pembayaran salah"));
        else if (product == null) request.reply(404, message("no such product: " + string(body, "id")));
        else {
            checkouts.remove(string(body, "reqId"));
            charge(request, msisdn, msisdn, product, string(body, "payment").toLowerCase());
        }
    }

    /** Takes the price from the payer's balance (a postpaid number's airtime goes on its bill). */
    private synchronized void charge(StandInServer.Request request, String payer, String beneficiary, JsonObject product, String method) {
        if (!method.equals("tcash") && !method.equals("airtime")) {
            request.reply(400, message("unknown payment method: " + method));
            return;
        }
        boolean pulsa = product.has("cost");
        int price = product.get(pulsa ? "cost" : "numericPrice").getAsInt();
        boolean billed = method.equals("airtime") && legacy.postpaid.contains(payer);
        int balance = method.equals("tcash") ? linkAja(payer) : airtime(payer);
        if (!billed && balance < price) {
            request.reply(400, message(method.equals("tcash") ? "Saldo LinkAja tidak mencukupi" : "Saldo pulsa tidak mencukupi"));
            return;
        }
        if (!billed) (method.equals("tcash") ? linkAja : airtime).put(payer, balance - price);
        if (pulsa) airtime.put(beneficiary, airtime(beneficiary) + product.get("value").getAsInt());
        else DashboardRoutes.of(server).hold(beneficiary, product.get("id").getAsString());
        JsonObject purchase = new JsonObject();
        purchase.addProperty("transactionId", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
        purchase.addProperty("msisdn", payer);
        purchase.addProperty("beneficiary", beneficiary);
        purchase.addProperty("productId", product.get("id").getAsString());
        purchase.addProperty("payment", method);
        purchase.addProperty("price", price);
        purchase.addProperty("billed", billed);
        purchases.add(purchase);
        request.reply(200, purchase);
    }

    private int airtime(String msisdn) {
        return airtime.computeIfAbsent(msisdn, key -> START_AIRTIME);
    }

    private int linkAja(String msisdn) {
        return linkAja.computeIfAbsent(msisdn, key -> START_LINKAJA);
    }

    private static String decryptPin(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PIN_KEY.getBytes(StandardCharsets.UTF_8), "Blowfish"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static String grouped(int amount) {
        return String.format(java.util.Locale.ROOT, "%,d", amount).replace(',', '.');
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json;
    }
}
