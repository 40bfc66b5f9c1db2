// Part of the backend stand-in (see Server): favourites, blinks, blocks, reports, public profile, ranking, referees.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class People {

    /** How far back the "last_months" ranking counts, in seconds (three months). */
    static final long RECENT = 90L * 86400L;

    static void routes(Server server) {
        server.route("POST", "ws_post_add_favorite", req -> relate(req, req.store.favourites));
        server.route("DELETE", "ws_delete_my_favourite", req -> {
            req.store.favourites.remove(new Store.Pair(req.me().id, req.num("user_id")));
            return Reply.ok();
        });
        server.route("POST", "ws_post_blink", req -> relate(req, req.store.blinks));
        server.route("POST", "ws_post_block_user", req -> relate(req, req.store.blocks));
        server.route("POST", "ws_post_unblock_user", req -> {
            req.store.blocks.remove(new Store.Pair(req.me().id, req.num("blocked_user_id")));
            return Reply.ok();
        });
        server.route("POST", "ws_post_report_user", People::report);
        server.route("GET", "ws_get_user", People::user);
        server.route("GET", "ws_get_ranking", People::ranking);
        server.route("GET", "ws_get_referees", req -> {
            Member me = req.me();
            List<JsonElement> list = new ArrayList<>();
            for (Member m : req.store.referees(me.id, req.num("level"))) list.add(m.toUser(req.store, me));
            return Reply.page(list, req.page());
        });
    }

    /** Records (or renews, as the newest) a relation from the caller to `user_id`. */
    private static Reply relate(Req req, Map<Store.Pair, Long> relation) {
        Member me = req.me();
        Store.Pair pair = new Store.Pair(me.id, req.store.member(req.num("user_id")).id);
        relation.remove(pair);
        relation.put(pair, Store.now());
        return Reply.ok();
    }

    private static Reply report(Req req) {
        Store.Report report = new Store.Report();
        report.from = req.me().id;
        report.to = req.store.member(req.num("reported_user_id")).id;
        report.reason = req.str("reportreason", null);
        if (req.has("picture")) {
            report.picture = req.store.putMedia("report" + req.store.nextId() + ".jpg", req.picture());
        }
        req.store.reports.add(report);
        return Reply.ok();
    }

    /** A member's public profile as the caller sees it; the visit counts as a view. */
    private static Reply user(Req req) {
        Member me = req.me();
        Member m = req.store.member(req.num("user_id"));
        if (req.store.blocked(me.id, m.id)) throw new Reply.Failure(403, "This profile is not available.");
        JsonObject u = m.toUser(req.store, me);
        u.addProperty("subscription_status", m.subscribed());
        for (String block : Questions.BLOCKS) u.add(block, Questions.shown(m, block));
        JsonArray lite = new JsonArray();
        JsonArray general = u.getAsJsonArray("data_general");
        for (int i = 0; i < Math.min(6, general.size()); i++) lite.add(general.get(i));
        u.add("data_general_lite", lite);
        // A visit in incognito mode is not shown to the member visited.
        if (m != me && !me.incognito) {
            Store.Pair pair = new Store.Pair(me.id, m.id);
            req.store.views.remove(pair);
            req.store.views.put(pair, Store.now());
        }
        return Reply.data(u);
    }

    /** Level-2 referral points (the npoints2 of the profile) earned from members who joined since `since`. */
    static int points(Store store, int id, long since) {
        int n = 0;
        for (Member m : store.referees(id, 2)) if (m.registered >= since) n++;
        return n * Store.POINTS_LEVEL2;
    }

    /** All members by points, most first (ties in join order); "last_months" counts recent referees only. */
    private static Reply ranking(Req req) {
        Member me = req.me();
        long since = "last_months".equals(req.str("type", "global")) ? Store.now() - RECENT : 0;
        List<Member> ranked = new ArrayList<>(req.store.members.values());
        ranked.sort((a, b) -> points(req.store, b.id, since) - points(req.store, a.id, since));
        List<JsonElement> list = new ArrayList<>();
        for (Member m : ranked) {
            JsonObject u = m.toUser(req.store, me);
            u.addProperty("npoints2", points(req.store, m.id, since));
            list.add(u);
        }
        Reply reply = Reply.page(list, req.page());
        JsonObject mine = me.toUser(req.store, me);
        mine.addProperty("npoints2", points(req.store, me.id, since));
        mine.addProperty("position", ranked.indexOf(me));
        ((JsonObject) reply.body).add("my_user", mine);
        return reply;
    }
}
