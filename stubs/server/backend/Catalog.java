// Part of the backend stand-in (see Server): products, services, redeeming.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Catalog {

    /** The address fields a product is sent to; each one is required. */
    static final String[] ADDRESS = {"city", "street_address", "province", "postcode"};

    /** A redeemed product waiting to be sent: who spent the points, for whom, and where to. */
    public static class Order {
        public int id, payer, owner, item;
        public String city, street, province, postcode;
        public long time = Store.now();
    }

    static void routes(Server server) {
        server.route("GET", "ws_get_products", req -> list(req, false, null));
        server.route("GET", "ws_post_search_products", req -> list(req, false, req.str("text", "")));
        server.route("GET", "ws_get_services", req -> list(req, true, null));
        server.route("GET", "ws_post_search_services", req -> list(req, true, req.str("text", "")));
        server.route("POST", "ws_post_redeem", Catalog::redeem);
    }

    /**
     * One page of products or services, by points (order_by asc or desc, desc unless asked), only
     * those whose name or description holds the search text when there is one. With user_id, the
     * services to give that member, who must exist.
     */
    private static Reply list(Req req, boolean services, String text) {
        req.me();
        if (req.has("user_id")) req.store.member(req.num("user_id"));
        List<Store.Item> found = new ArrayList<>();
        for (Store.Item item : req.store.items.values()) {
            if (item.service != services) continue;
            if (text == null || (item.name + "\n" + item.description).toLowerCase().contains(text.trim().toLowerCase())) found.add(item);
        }
        Comparator<Store.Item> byPoints = Comparator.comparingInt(i -> i.points);
        found.sort("asc".equals(req.str("order_by", "desc")) ? byPoints.thenComparingInt(i -> i.id) : byPoints.reversed().thenComparingInt(i -> i.id));
        List<JsonObject> items = new ArrayList<>();
        for (Store.Item item : found) items.add(item(item));
        return Reply.page(items, req.page());
    }

    /** A Product object (services are read the same way). */
    public static JsonObject item(Store.Item item) {
        JsonObject json = new JsonObject();
        json.addProperty("id", item.id);
        json.addProperty("points", item.points);
        JsonArray images = new JsonArray();
        for (int i = 0; i < item.images.size(); i++) {
            JsonObject image = new JsonObject();
            image.addProperty("picture_id", i + 1);
            image.addProperty("url", item.images.get(i));
            image.addProperty("position", i);
            image.addProperty("is_cover", i == 0 ? 1 : 0);
            images.add(image);
        }
        json.add("images", images);
        JsonObject lang = new JsonObject();
        lang.addProperty("name", item.name);
        lang.addProperty("description", item.description);
        json.add("lang", lang);
        return json;
    }

    /**
     * Spends the member's points on a product (wallet_type1, sent to the address) or a service
     * (wallet_type2, a gift owned by user_id or by the member), refusing what the points do not reach.
     */
    private static Reply redeem(Req req) {
        Member me = req.me();
        boolean service = req.has("service_id");
        Store.Item item = req.store.items.get(req.num(service ? "service_id" : "product_id"));
        if (item == null || item.service != service) {
            throw new Reply.Failure(404, service ? "This service does not exist." : "This product does not exist.");
        }
        Member owner = req.has("user_id") ? req.store.member(req.num("user_id")) : me;
        JsonObject address = null;
        if (!service) {
            address = req.body.has("address") && req.body.get("address").isJsonObject() ? req.body.getAsJsonObject("address") : new JsonObject();
            for (String field : ADDRESS) {
                if (!address.has(field) || address.get(field).isJsonNull() || address.get(field).getAsString().trim().isEmpty()) {
                    throw new Reply.Failure(400, "Please fill in the whole shipping address.");
                }
            }
        }
        if (item.points > (service ? me.wallet2 : me.wallet1)) {
            throw new Reply.Failure(400, "You do not have enough points for " + item.name + ".");
        }
        if (service) {
            me.wallet2 -= item.points;
            req.store.give(me.id, owner.id, item.id);
        } else {
            me.wallet1 -= item.points;
            Order order = new Order();
            order.id = req.store.nextId();
            order.payer = me.id;
            order.owner = owner.id;
            order.item = item.id;
            order.city = address.get("city").getAsString();
            order.street = address.get("street_address").getAsString();
            order.province = address.get("province").getAsString();
            order.postcode = address.get("postcode").getAsString();
            req.store.orders.add(order);
        }
        return Reply.ok();
    }
}
