// Part of the backend stand-in (see Server): plans, checkout, expired subscription.
// The billing side is a plain stand-in: its checkout page declines every payment (UNPAID) and
// sends the browser to the app's error address. Nothing here marks a member paid.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class Plans {

    /** Where the checkout sends the browser when a payment fails (CheckoutWebViewFragment compares with it). */
    public static final String ERROR_ADDRESS = "https://payments.example/api/v1/payment/error";

    /** Calls the app offers to VIP members only; without a live VIP subscription they answer 430. */
    static final String[][] NEEDS_SUBSCRIPTION = {
            {"POST", "ws_toggle_matching"}, {"POST", "ws_post_mode_incognite"}, {"POST", "ws_post_video"}};

    /** One plan that can be bought: its level (1 basic, 2 VIP), length and price a month. */
    static class Offer {
        final int id, level, months, days;
        final double monthly;

        Offer(int id, int level, int months, int days, double monthly) {
            this.id = id;
            this.level = level;
            this.months = months;
            this.days = days;
            this.monthly = monthly;
        }

        String time() {
            return days > 0 ? days + " day" : months + (months == 1 ? " month" : " months");
        }

        double total() {
            return days > 0 ? monthly : months * monthly;
        }

        String name() {
            return (level == 2 ? "VIP" : "Basic") + ", " + time();
        }
    }

    /** The plans on sale: ids 1 to 6 as the app's price buttons, and 44 the one-day promotion of settings. */
    static final Map<Integer, Offer> OFFERS = new LinkedHashMap<>();

    static {
        for (Offer offer : new Offer[]{new Offer(1, 1, 1, 0, 9.99), new Offer(2, 1, 3, 0, 7.99), new Offer(3, 1, 6, 0, 5.99),
                new Offer(4, 2, 1, 0, 19.99), new Offer(5, 2, 3, 0, 16.99), new Offer(6, 2, 6, 0, 13.99),
                new Offer(44, 2, 0, 1, 0.99)}) {
            OFFERS.put(offer.id, offer);
        }
    }

    static final String[] DESCRIPTIONS = {null,
            "Chat with everyone, see who viewed you and who sent you a blink.",
            "Everything in the basic plan, plus incognito mode, more photos, a profile video and the matching service."};

    /** A card the payment service saved for a member; the app shows its number and sends its token. */
    public static class Card {
        public int id, member;
        public String number, token;
    }

    /** A payment begun with post_suscription; its status is PENDING until the checkout page answers. */
    public static class Checkout {
        public int id, member, plan;
        public String method, cctoken, status = "PENDING";
    }

    static void routes(Server server) {
        server.route("GET", "get_suscription", req -> {
            req.me();
            int level = req.num("plan_id");
            if (level != 1 && level != 2) throw new Reply.Failure(404, "This plan does not exist.");
            JsonArray list = new JsonArray();
            for (Offer offer : OFFERS.values()) {
                if (offer.level != level || offer.days > 0) continue;
                JsonObject plan = new JsonObject();
                plan.addProperty("id", offer.id);
                plan.addProperty("time", offer.time());
                plan.addProperty("price", money(offer.monthly) + "/month");
                plan.addProperty("total", money(offer.total()));
                plan.addProperty("text", offer.name());
                plan.addProperty("imagePrice", offer.id);
                list.add(plan);
            }
            JsonObject data = new JsonObject();
            data.add("subscriptions", list);
            data.addProperty("text", DESCRIPTIONS[level]);
            return Reply.data(data);
        });
        server.route("GET", "ws_get_cardtokens", req -> {
            Member me = req.me();
            JsonArray list = new JsonArray();
            for (Card card : req.store.cards) {
                if (card.member != me.id) continue;
                JsonObject c = new JsonObject();
                c.addProperty("id", card.id);
                c.addProperty("card_number", card.number);
                c.addProperty("token", card.token);
                list.add(c);
            }
            return Reply.data(list);
        });
        server.route("POST", "post_suscription", Plans::checkout);

        // Wraps the handlers the other areas registered before this one (see Server's constructor).
        for (String[] call : NEEDS_SUBSCRIPTION) {
            Server.Handler[] inner = new Server.Handler[1];
            inner[0] = server.route(call[0], call[1], req -> {
                if (!req.me().subscribed() || req.me().subscription != 2) {
                    throw new Reply.Failure(430, "Your subscription has expired. Renew it to keep using this.");
                }
                return inner[0].handle(req);
            });
        }
    }

    /** Begins a payment: a checkout page of this server, as a form (redsys) or its address (alipay). */
    private static Reply checkout(Req req) {
        Member me = req.me();
        Offer offer = OFFERS.get(req.num("subscription_id"));
        if (offer == null) throw new Reply.Failure(404, "This plan does not exist.");
        String method = req.str("payment_method");
        if (!method.equals("redsys") && !method.equals("alipay")) throw new Reply.Failure(400, "Unknown payment method.");
        Checkout checkout = new Checkout();
        checkout.id = req.store.nextId();
        checkout.member = me.id;
        checkout.plan = offer.id;
        checkout.method = method;
        if (req.has("cctoken")) {
            if (card(req.store, me.id, req.str("cctoken")) == null) throw new Reply.Failure(400, "This card is not saved.");
            checkout.cctoken = req.str("cctoken");
        }
        req.store.checkouts.put(checkout.id, checkout);
        JsonObject data = new JsonObject();
        if (method.equals("redsys")) {
            data.addProperty("html", html(req.store, checkout));
        } else {
            data.addProperty("url", req.store.base + "checkout/" + checkout.id);
        }
        return Reply.data(data);
    }

    /**
     * /checkout/<id>: GET shows the payment page; POST (its form) is declined: the checkout becomes
     * UNPAID and the browser is sent to the error address.
     */
    static MockResponse page(Store store, RecordedRequest request, String id) {
        Checkout checkout;
        try {
            checkout = store.checkouts.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            checkout = null;
        }
        if (checkout == null) return new MockResponse().setResponseCode(404);
        if (request.getMethod().equals("POST")) {
            checkout.status = "UNPAID";
            return new MockResponse().setResponseCode(303).setHeader("Location", ERROR_ADDRESS)
                    .setHeader("Content-Type", "text/plain").setBody("UNPAID");
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody(new Buffer().writeString(html(store, checkout), StandardCharsets.UTF_8));
    }

    /** The payment page: the plan, its total, how it is paid, and a form that submits to /checkout/<id>. */
    private static String html(Store store, Checkout checkout) {
        Offer offer = OFFERS.get(checkout.plan);
        Card card = checkout.cctoken == null ? null : card(store, checkout.member, checkout.cctoken);
        String payer = checkout.method.equals("alipay") ? "Alipay" : card != null ? "Card " + card.number : "New card";
        return "<html><body><h1>" + offer.name() + "</h1><p>Total: " + money(offer.total()) + "</p><p>" + payer + "</p>"
                + "<form method=\"post\" action=\"" + store.base + "checkout/" + checkout.id + "\">"
                + "<button type=\"submit\">Pay</button></form></body></html>";
    }

    private static Card card(Store store, int member, String token) {
        for (Card card : store.cards) if (card.member == member && card.token.equals(token)) return card;
        return null;
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f €", amount);
    }
}
