package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The older screens' packages and quota (ApiService getPackages, getOffer, getQuota): a catalog of
 * offers, and the packages each number holds (a number starts with the starter package). A number's
 * quota is the sum of the bonuses of its packages that have not expired, by category.
 */
public final class DashboardRoutes {

    private static final Map<StandInServer, DashboardRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String[] CATEGORIES = {"data", "entertainment", "voice", "sms", "monetary"};
    private static final String STARTER = "501";

    /** amount: MB for data and entertainment, minutes for voice, messages for sms, rupiah for monetary. */
    record Bonus(String category, String name, long amount) {
    }

    record Offer(String id, String name, String category, long price, long originalPrice, int days,
                 boolean subscription, String description, List<Bonus> bonuses) {
    }

    record Held(Offer offer, LocalDate until) {
    }

    private final StandInServer server;
    private final Map<String, Offer> offers = new LinkedHashMap<>();
    private final Map<String, List<Held>> held = new ConcurrentHashMap<>();

    private DashboardRoutes(StandInServer server) {
        this.server = server;
        add(new Offer("101", "Internet 5 GB", "internet", 25000, 30000, 30, false,
                "Internet on 4G for a month.", List.of(new Bonus("data", "Internet", 5120))));
        add(new Offer("102", "Internet 15 GB", "internet", 60000, 0, 30, true,
                "Internet day and night, with video.", List.of(new Bonus("data", "Internet", 10240),
                new Bonus("data", "Night internet", 5120), new Bonus("entertainment", "Video", 2048))));
        add(new Offer("201", "Video 10 GB", "entertainment", 35000, 0, 30, false,
                "Streaming on the video apps.", List.of(new Bonus("entertainment", "Video streaming", 10240))));
        add(new Offer("301", "Calls 100 min", "voice", 15000, 0, 7, false,
                "Calls to every operator.", List.of(new Bonus("voice", "Calls to all operators", 100))));
        add(new Offer("401", "SMS 200", "sms", 10000, 12000, 14, false,
                "Messages to every operator.", List.of(new Bonus("sms", "SMS to all operators", 200))));
        add(new Offer(STARTER, "Combo Lite", "internet", 20000, 0, 30, true,
                "A little of everything.", List.of(new Bonus("data", "Internet", 2048),
                new Bonus("voice", "Calls", 30), new Bonus("sms", "SMS", 50), new Bonus("monetary", "Balance bonus", 5000))));
    }

    public static DashboardRoutes of(StandInServer server) {
        return BY_SERVER.get(server);
    }

    public static void register(StandInServer server) {
        DashboardRoutes routes = new DashboardRoutes(server);
        BY_SERVER.put(server, routes);
        server.route("GET /packages", routes::packages);
        server.route("GET /offers/*", routes::offer);
        server.route("GET /quota", routes::quota);
    }

    /** An offer as the app reads it, or null when there is none of that id. */
    public JsonObject offerJson(String id) {
        Offer offer = offers.get(id);
        return offer == null ? null : json(offer);
    }

    /** A package bought for the number: it holds it for the package's days from today. */
    public void hold(String msisdn, String id) {
        Offer offer = offers.get(id);
        packagesOf(msisdn).add(new Held(offer, LocalDate.now().plusDays(offer.days())));
    }

    private void add(Offer offer) {
        offers.put(offer.id(), offer);
    }

    private List<Held> packagesOf(String msisdn) {
        return held.computeIfAbsent(msisdn, key -> Collections.synchronizedList(new ArrayList<>(
                List.of(new Held(offers.get(STARTER), LocalDate.now().plusDays(offers.get(STARTER).days()))))));
    }

    private void packages(StandInServer.Request request) {
        JsonArray list = new JsonArray();
        offers.values().forEach(offer -> list.add(json(offer)));
        JsonObject answer = new JsonObject();
        answer.add("packages", list);
        request.reply(200, answer);
    }

    private void offer(StandInServer.Request request) {
        Offer offer = offers.get(request.path().substring("/offers/".length()));
        if (offer == null) {
            request.reply(404, message("no such offer"));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("offer", json(offer));
        request.reply(200, answer);
    }

    private void quota(StandInServer.Request request) {
        String msisdn = LegacyApiRoutes.of(server).msisdnOf(request);
        if (msisdn == null) {
            request.reply(401, message("not signed in"));
            return;
        }
        JsonObject totals = new JsonObject(), groups = new JsonObject();
        List<Held> packages = packagesOf(msisdn);
        synchronized (packages) {
            packages.removeIf(pack -> pack.until().isBefore(LocalDate.now()));
            for (String category : CATEGORIES) {
                long total = 0;
                JsonArray items = new JsonArray();
                for (Held pack : packages) {
                    for (Bonus bonus : pack.offer().bonuses()) {
                        if (!bonus.category().equals(category)) continue;
                        total += bonus.amount();
                        JsonObject item = new JsonObject();
                        item.addProperty("name", bonus.name() + " (" + pack.offer().name() + ")");
                        item.addProperty("quota", amount(category, bonus.amount()));
                        item.addProperty("expiry", "Valid until " + pack.until());
                        items.add(item);
                    }
                }
                totals.addProperty(category, amount(category, total));
                groups.add(category, items);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("msisdn", msisdn);
        answer.add("totalGroupBonus", totals);
        answer.add("groupBonuses", groups);
        request.reply(200, answer);
    }

    /** An offer as the app reads it (package details, shop and payment). */
    private static JsonObject json(Offer offer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", offer.id());
        json.addProperty("name", offer.name());
        json.addProperty("category", offer.category());
        json.addProperty("price", rupiah(offer.price()));
        json.addProperty("numericPrice", offer.price());
        json.addProperty("originalPrice", offer.originalPrice() > 0 ? String.valueOf(offer.originalPrice()) : "");
        json.addProperty("productLength", offer.days() + " days");
        json.addProperty("terms", "<p>Valid for " + offer.days() + " days from purchase.</p><p>"
                + (offer.subscription() ? "Renews itself until you stop it." : "Does not renew itself.") + "</p>");
        StringBuilder description = new StringBuilder("<p>" + offer.description() + "</p><ul>");
        JsonArray bonuses = new JsonArray();
        for (Bonus bonus : offer.bonuses()) {
            JsonObject item = new JsonObject();
            item.addProperty("class", bonus.category());
            item.addProperty("name", bonus.name());
            item.addProperty("quota", amount(bonus.category(), bonus.amount()));
            bonuses.add(item);
            description.append("<li>").append(bonus.name()).append(": ").append(amount(bonus.category(), bonus.amount())).append("</li>");
        }
        json.addProperty("longDesc", description.append("</ul>").toString());
        json.add("bonus", bonuses);
        json.addProperty("highlightedBonus", amount(offer.bonuses().get(0).category(), offer.bonuses().get(0).amount()));
        json.addProperty("autoRenewal", offer.subscription() ? "subscription" : "purchase");
        json.addProperty("campaignOffer", "false");
        json.addProperty("campaignId", "");
        json.addProperty("campaignTrackingId", "");
        json.addProperty("businessProductId", "PKG" + offer.id());
        JsonArray prices = new JsonArray();
        for (String method : new String[]{"airtime", "tcash"}) {
            JsonObject price = new JsonObject();
            price.addProperty("paymentMethod", method);
            price.addProperty("price", offer.price());
            prices.add(price);
        }
        json.add("prices", prices);
        return json;
    }

    private static String amount(String category, long amount) {
        switch (category) {
            case "data":
            case "entertainment":
                return amount >= 1024 ? new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(amount / 1024.0) + " GB" : amount + " MB";
            case "voice":
                return amount + " min";
            case "sms":
                return amount + " SMS";
            default:
                return rupiah(amount);
        }
    }

    private static String rupiah(long amount) {
        return "Rp" + new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(new Locale("in", "ID"))).format(amount);
    }

    private static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json;
    }
}
