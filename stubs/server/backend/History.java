// Part of the backend stand-in (see Server): conversations, favourites, blinks, views and gifts lists.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class History {

    static void routes(Server server) {
        server.route("GET", "ws_get_my_conversations", req -> conversations(req, null));
        server.route("POST", "ws_search_my_conversations", req -> conversations(req, req.str("text", "").toLowerCase()));
        server.route("GET", "ws_get_my_favourites_received", req -> users(req, req.store.favourites, true));
        server.route("GET", "ws_get_my_favourites", req -> users(req, req.store.favourites, false));
        server.route("GET", "ws_get_my_blink_recibed", req -> users(req, req.store.blinks, true));
        server.route("GET", "ws_get_my_blinks", req -> users(req, req.store.blinks, false));
        server.route("GET", "ws_get_my_views_recibed", req -> users(req, req.store.views, true));
        server.route("GET", "ws_get_my_gifts_recibed2", req -> gifts(req, true));
        server.route("GET", "ws_get_my_gifts2", req -> gifts(req, false));
        server.route("POST", "ws_activate_my_gift", req -> {
            Member me = req.me();
            int id = req.num("gift");
            for (Store.Gift gift : req.store.gifts) {
                if (gift.id != id || gift.owner != me.id) continue;
                if (gift.active != 0) throw new Reply.Failure(400, "This gift has already been activated.");
                gift.active = 1;
                return Reply.ok();
            }
            throw new Reply.Failure(404, "This gift does not exist.");
        });
    }

    /** The member's conversations, newest first; with a search text, only those whose interlocutor or a message matches. */
    private static Reply conversations(Req req, String text) {
        Member me = req.me();
        List<Store.Conversation> list = new ArrayList<>();
        for (Store.Conversation c : req.store.conversations) {
            if ((c.a != me.id && c.b != me.id) || !req.store.members.containsKey(c.other(me.id)) || c.deletedBy.contains(me.id)) continue;
            if (text == null || matches(req.store, c, me, text)) list.add(c);
        }
        list.sort(Comparator.comparingLong(Store.Conversation::lastTime).thenComparingInt(c -> c.id).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (Store.Conversation c : list) items.add(Chat.conversation(req.store, c, me));
        return Reply.page(items, req.page());
    }

    private static boolean matches(Store store, Store.Conversation c, Member me, String text) {
        Member other = store.members.get(c.other(me.id));
        if (other != null && other.name.toLowerCase().contains(text)) return true;
        for (Store.Msg m : c.messages) {
            if (m.text != null && m.text.toLowerCase().contains(text)) return true;
        }
        return false;
    }

    /** Members who did this to me (received) or to whom I did it, newest first. */
    static Reply users(Req req, Map<Store.Pair, Long> relation, boolean received) {
        Member me = req.me();
        List<Map.Entry<Store.Pair, Long>> entries = new ArrayList<>();
        for (Map.Entry<Store.Pair, Long> e : relation.entrySet()) {
            int other = received ? e.getKey().from : e.getKey().to;
            if ((received ? e.getKey().to : e.getKey().from) == me.id && req.store.members.containsKey(other)) entries.add(0, e);
        }
        entries.sort(Map.Entry.<Store.Pair, Long>comparingByValue().reversed());
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<Store.Pair, Long> e : entries) {
            items.add(req.store.member(received ? e.getKey().from : e.getKey().to).toUser(req.store, me));
        }
        return Reply.page(items, req.page());
    }

    /** Gifts whose owner I am (received, also those I bought for myself) or that I paid for someone else, newest first. */
    private static Reply gifts(Req req, boolean received) {
        Member me = req.me();
        List<JsonObject> items = new ArrayList<>();
        for (int i = req.store.gifts.size() - 1; i >= 0; i--) {
            Store.Gift g = req.store.gifts.get(i);
            if (!req.store.members.containsKey(g.payer) || !req.store.members.containsKey(g.owner)) continue;
            if (received ? g.owner == me.id : g.payer == me.id && g.owner != me.id) items.add(gift(req.store, g, me));
        }
        return Reply.page(items, req.page());
    }

    /** A Gift object as `me` sees it. */
    public static JsonObject gift(Store store, Store.Gift g, Member me) {
        JsonObject json = new JsonObject();
        json.addProperty("id", g.id);
        json.add("payer", store.member(g.payer).toUser(store, me));
        json.add("owner", store.member(g.owner).toUser(store, me));
        Store.Item item = store.items.get(g.item);
        if (item != null) json.add("service", Catalog.item(item));
        json.addProperty("quantity", g.quantity);
        json.addProperty("time", g.time);
        json.addProperty("active", g.active);
        return json;
    }
}
