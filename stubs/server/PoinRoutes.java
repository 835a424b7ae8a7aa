package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * The POIN (loyalty points) part of the older screens' API (ApiService's poin/... methods), for the
 * member whose session the request carries: a voucher catalogue in categories, and per member the
 * activation (which gives WELCOME_POIN points valid for a year), the balance, the preferred
 * categories (1 to 5), the vouchers redeemed (a redemption spends the voucher's price) and the
 * changes of the balance. {@link #use} is the merchant's side: it marks a voucher used.
 */
public final class PoinRoutes {

    public static final int WELCOME_POIN = 500;
    private static final Map<StandInServer, PoinRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Locale INDONESIAN = new Locale("in", "ID");

    /** A member's POIN. */
    public static final class Member {
        public boolean active;
        public int poin;
        public LocalDate expiry;
        public final List<String> preferences = new ArrayList<>();
        /** Vouchers redeemed: title, code, price, "active" or "redeemed" (used), and date. */
        final List<JsonObject> vouchers = Collections.synchronizedList(new ArrayList<>());
        /** Changes of the balance: title, points (+/-) and date. */
        final List<JsonObject> changes = Collections.synchronizedList(new ArrayList<>());
    }

    public final Map<String, Member> members = new ConcurrentHashMap<>();
    private final Map<String, String> categories = new LinkedHashMap<>();
    private final List<JsonObject> catalogue = new ArrayList<>();
    private final AtomicInteger transactions = new AtomicInteger();
    private final LegacyApiRoutes sessions;

    private PoinRoutes(LegacyApiRoutes sessions) {
        this.sessions = sessions;
        String[][] names = {{"kuliner", "Kuliner"}, {"belanja", "Belanja"}, {"hiburan", "Hiburan"},
                {"perjalanan", "Perjalanan"}, {"kesehatan", "Kesehatan"}, {"pulsa", "Pulsa & Data"}, {"donasi", "Donasi"}};
        for (String[] name : names) categories.put(name[0], name[1]);
        voucher("V01", "kuliner", "Kopi susu gratis", 40, "Jakarta", "Bandung");
        voucher("V02", "kuliner", "Diskon 50% ayam geprek", 90, "Jakarta", "Surabaya");
        voucher("V03", "kuliner", "Voucher makan Rp100.000", 600, "Bandung", "Medan");
        voucher("V04", "belanja", "Potongan belanja Rp25.000", 150, "Jakarta", "Bandung", "Surabaya", "Medan");
        voucher("V05", "belanja", "Gratis ongkir", 30, "Jakarta");
        voucher("V06", "hiburan", "Tiket bioskop 2D", 250, "Jakarta", "Bandung", "Surabaya");
        voucher("V07", "hiburan", "Langganan musik 1 bulan", 120, "Medan");
        voucher("V08", "perjalanan", "Diskon hotel 20%", 800, "Bandung", "Surabaya");
        voucher("V09", "kesehatan", "Konsultasi dokter online", 70, "Jakarta", "Medan");
        voucher("V10", "pulsa", "Kuota 1 GB", 100, "Jakarta", "Bandung", "Surabaya", "Medan");
    }

    public static PoinRoutes of(StandInServer server) {
        return BY_SERVER.get(server);
    }

    public static void register(StandInServer server) {
        PoinRoutes routes = new PoinRoutes(LegacyApiRoutes.of(server));
        BY_SERVER.put(server, routes);
        server.route("GET /poin/status", routes::status);
        server.route("POST /poin/activate", routes::activate);
        server.route("GET /poin/summary", routes::summary);
        server.route("GET /poin/categories", routes::categories);
        server.route("POST /poin/preferences", routes::savePreferences);
        server.route("GET /poin/filters", routes::filters);
        server.route("GET /poin/list", routes::list);
        server.route("POST /poin/redeem", routes::redeem);
        server.route("GET /poin/history", routes::history);
        server.route("GET /poin/history/all", routes::changes);
        server.route("GET /poin/images/*", routes::image);
    }

    public Member member(String msisdn) {
        return members.computeIfAbsent(msisdn, key -> new Member());
    }

    /** The merchant takes a voucher: it moves from the active ones to the used ones. */
    public boolean use(String msisdn, String code) {
        for (JsonObject voucher : member(msisdn).vouchers) {
            if (voucher.get("code").getAsString().equals(code) && voucher.get("status").getAsString().equals("active")) {
                voucher.addProperty("status", "redeemed");
                return true;
            }
        }
        return false;
    }

    private void voucher(String id, String category, String title, int poin, String... cities) {
        JsonObject voucher = new JsonObject();
        voucher.addProperty("id", id);
        voucher.addProperty("keyword", id);
        voucher.addProperty("category", category);
        voucher.addProperty("title", title);
        voucher.addProperty("teaser", "<b>" + title + "</b> di merchant " + categories.get(category));
        voucher.addProperty("desc", "<p>Tunjukkan kode voucher ke kasir. Berlaku 30 hari sejak penukaran, sekali pakai.</p>");
        voucher.addProperty("poin", poin);
        voucher.addProperty("convertedPoin", poinText(poin));
        voucher.addProperty("expiry_period", "30 hari");
        voucher.addProperty("image_url", "poin/images/" + id + ".png");
        JsonArray city = new JsonArray();
        for (String name : cities) city.add(name);
        voucher.add("city", city);
        catalogue.add(voucher);
    }

    /** The member of the request's session, or null after answering 401. */
    private Member member(StandInServer.Request request) {
        String msisdn = sessions.msisdnOf(request);
        if (msisdn == null) request.reply(401, message("login required"));
        return msisdn == null ? null : member(msisdn);
    }

    private void status(StandInServer.Request request) {
        Member member = member(request);
        if (member == null) return;
        JsonObject answer = new JsonObject();
        answer.addProperty("active", member.active);
        answer.addProperty("poin", member.poin);
        if (member.active) {
            answer.addProperty("expiry", member.expiry.toString());
            answer.addProperty("isNearExpired", ChronoUnit.DAYS.between(LocalDate.now(), member.expiry) <= 30);
        }
        request.reply(200, answer);
    }

    private void activate(StandInServer.Request request) {
        Member member = member(request);
        if (member == null) return;
        if (member.active) {
            request.reply(409, message("POIN kamu sudah aktif"));
            return;
        }
        member.active = true;
        member.poin += WELCOME_POIN;
        member.expiry = LocalDate.now().plusYears(1);
        member.changes.add(change("Bonus aktivasi POIN", WELCOME_POIN));
        JsonObject answer = new JsonObject();
        answer.addProperty("active", true);
        answer.addProperty("poin", member.poin);
        request.reply(200, answer);
    }

    private void summary(StandInServer.Request request) {
        Member member = member(request);
        if (member == null) return;
        JsonObject answer = new JsonObject();
        answer.addProperty("poin", member.poin);
        answer.add("preferences", strings(member.preferences.stream()));
        request.reply(200, answer);
    }

    private void categories(StandInServer.Request request) {
        JsonArray answer = new JsonArray();
        categories.forEach((id, name) -> {
            JsonObject category = new JsonObject();
            category.addProperty("id", id);
            category.addProperty("name", name);
            answer.add(category);
        });
        request.reply(200, answer);
    }

    private void savePreferences(StandInServer.Request request) {
        Member member = member(request);
        if (member == null) return;
        JsonElement given = request.json().get("categories");
        List<String> chosen = new ArrayList<>();
        if (given != null && given.isJsonArray()) given.getAsJsonArray().forEach(id -> chosen.add(id.getAsString()));
        if (chosen.isEmpty() || chosen.size() > 5 || chosen.stream().distinct().count() != chosen.size()
                || !categories.keySet().containsAll(chosen)) {
            request.reply(400, message("pilih 1 sampai 5 kategori yang berbeda"));
            return;
        }
        synchronized (member.preferences) {
            member.preferences.clear();
            member.preferences.addAll(chosen);
        }
        JsonObject answer = new JsonObject();
        answer.add("preferences", strings(chosen.stream()));
        request.reply(200, answer);
    }

    private void filters(StandInServer.Request request) {
        JsonObject answer = new JsonObject();
        answer.add("locations", strings(catalogue.stream()
                .flatMap(voucher -> voucher.getAsJsonArray("city").asList().stream().map(JsonElement::getAsString))
                .distinct().sorted()));
        request.reply(200, answer);
    }

    /** The vouchers of a category, in any of the locations and point ranges given, sorted. */
    private void list(StandInServer.Request request) {
        String category = request.param("category");
        List<String> locations = values(request.param("location"));
        List<String> ranges = values(request.param("range"));
        int[][] bounds = {{0, 50}, {50, 100}, {100, 500}, {500, Integer.MAX_VALUE}};
        Comparator<JsonObject> order = "high".equals(request.param("sort")) ? Comparator.comparingInt(PoinRoutes::price).reversed()
                : "low".equals(request.param("sort")) ? Comparator.comparingInt(PoinRoutes::price)
                : Comparator.comparing((JsonObject voucher) -> voucher.get("id").getAsString()).reversed();
        JsonArray answer = new JsonArray();
        catalogue.stream()
                .filter(voucher -> category == null || voucher.get("category").getAsString().equals(category))
                .filter(voucher -> locations.isEmpty() || voucher.getAsJsonArray("city").asList().stream()
                        .anyMatch(city -> locations.contains(city.getAsString().toLowerCase(Locale.ROOT))))
                .filter(voucher -> ranges.isEmpty() || ranges.stream().anyMatch(range -> {
                    int[] bound = bounds[Integer.parseInt(range) - 1];
                    return price(voucher) >= bound[0] && price(voucher) < bound[1];
                }))
                .sorted(order)
                .forEach(answer::add);
        request.reply(200, answer);
    }

    private void redeem(StandInServer.Request request) {
        Member member = member(request);
        if (member == null) return;
        JsonElement keyword = request.json().get("keyword");
        JsonObject voucher = catalogue.stream()
                .filter(item -> keyword != null && item.get("keyword").getAsString().equals(keyword.getAsString()))
                .findFirst().orElse(null);
        if (voucher == null) {
            request.reply(404, message("voucher tidak ditemukan"));
            return;
        }
        JsonObject answer = new JsonObject();
        synchronized (member) {
            if (!member.active || member.poin < price(voucher)) {
                request.reply(400, message(member.active ? "POIN kamu tidak cukup untuk voucher ini" : "POIN kamu belum aktif"));
                return;
            }
            member.poin -= price(voucher);
            String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT);
            JsonObject redeemed = new JsonObject();
            redeemed.addProperty("title", voucher.get("title").getAsString());
            redeemed.addProperty("code", code);
            redeemed.addProperty("convertedPoin", voucher.get("convertedPoin").getAsString());
            redeemed.addProperty("status", "active");
            redeemed.addProperty("date", LocalDate.now().toString());
            member.vouchers.add(0, redeemed);
            member.changes.add(change("Tukar " + voucher.get("title").getAsString(), -price(voucher)));
            answer.addProperty("transactionId", String.format(Locale.ROOT, "POIN%06d", transactions.incrementAndGet()));
            answer.addProperty("code", code);
            answer.addProperty("poin", member.poin);
        }
        request.reply(200, answer);
    }

    /** The member's vouchers with the status asked ("active" or "redeemed"), newest first, by page. */
    private void history(StandInServer.Request request) {
        Member member = member(request);
        if (member == null) return;
        String status = request.param("status");
        int page = Integer.parseInt(request.param("page")), size = Integer.parseInt(request.param("size"));
        JsonArray vouchers = new JsonArray();
        List<JsonObject> all;
        synchronized (member.vouchers) {
            all = new ArrayList<>(member.vouchers);
        }
        all.stream().filter(voucher -> voucher.get("status").getAsString().equals(status))
                .skip((long) page * size).limit(size)
                .forEach(voucher -> {
                    JsonObject item = voucher.deepCopy();
                    item.addProperty("description", "Kode " + voucher.get("code").getAsString() + ", ditukar "
                            + date(voucher.get("date").getAsString()));
                    vouchers.add(item);
                });
        JsonObject answer = new JsonObject();
        answer.add("vouchers", vouchers);
        request.reply(200, answer);
    }

    /** The changes of the balance by month, newest first. */
    private void changes(StandInServer.Request request) {
        Member member = member(request);
        if (member == null) return;
        List<JsonObject> all;
        synchronized (member.changes) {
            all = new ArrayList<>(member.changes);
        }
        Collections.reverse(all);
        Map<String, JsonArray> months = new LinkedHashMap<>();
        DateTimeFormatter month = DateTimeFormatter.ofPattern("MMMM yyyy", INDONESIAN);
        for (JsonObject change : all) {
            int poin = change.get("poin").getAsInt();
            JsonObject item = new JsonObject();
            item.addProperty("title", change.get("title").getAsString());
            item.addProperty("description", date(change.get("date").getAsString()));
            item.addProperty("convertedPoin", (poin > 0 ? "+" : "-") + poinText(Math.abs(poin)));
            months.computeIfAbsent(LocalDate.parse(change.get("date").getAsString()).format(month), key -> new JsonArray()).add(item);
        }
        JsonArray groups = new JsonArray();
        months.forEach((title, items) -> {
            JsonObject group = new JsonObject();
            group.addProperty("title", title);
            group.add("items", items);
            groups.add(group);
        });
        JsonObject answer = new JsonObject();
        answer.add("groups", groups);
        request.reply(200, answer);
    }

    /** A voucher's picture: a plain tile in a colour of its own. */
    private void image(StandInServer.Request request) throws IOException {
        String id = request.path().substring("/poin/images/".length()).replace(".png", "");
        BufferedImage tile = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = tile.createGraphics();
        graphics.setColor(Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        graphics.fillRect(0, 0, 64, 32);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(tile, "png", png);
        request.reply(200, "image/png", png.toByteArray());
    }

    private static JsonObject change(String title, int poin) {
        JsonObject change = new JsonObject();
        change.addProperty("title", title);
        change.addProperty("poin", poin);
        change.addProperty("date", LocalDate.now().toString());
        return change;
    }

    private static int price(JsonObject voucher) {
        return voucher.get("poin").getAsInt();
    }

    private static String poinText(int poin) {
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(INDONESIAN)).format(poin) + " POIN";
    }

    private static String date(String isoDate) {
        return LocalDate.parse(isoDate).format(DateTimeFormatter.ofPattern("d MMM yyyy", INDONESIAN));
    }

    private static List<String> values(String commaSeparated) {
        return commaSeparated == null || commaSeparated.isEmpty() ? List.of()
                : Stream.of(commaSeparated.split(",")).map(value -> value.toLowerCase(Locale.ROOT)).collect(Collectors.toList());
    }

    private static JsonArray strings(Stream<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    private static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json;
    }
}
