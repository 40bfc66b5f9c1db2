// Part of the backend stand-in (see Server): start of the app (init, session, KPIs, push token) and
// the member's own profile.
package backend;

import com.google.gson.JsonObject;

public class Account {

    static void routes(Server server) {
        server.route("GET", "ws_get_init", Account::init);
        server.route("POST", "ws_create_session", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("id", ++req.store.sessions);
            return Reply.data(data);
        });
        server.route("POST", "ws_print_kpi", req -> {
            req.store.kpis.add(new int[]{req.num("sessionId"), req.num("kpiId"), req.num("value")});
            return Reply.ok();
        });
        server.route("POST", "ws_post_register_pushtoken/android", req -> {
            if (req.token == null || !req.store.tokens.containsKey(req.token)) {
                throw new Reply.Failure(401, "Unknown device.");
            }
            req.store.pushTokens.put(req.token, req.str("pushtoken"));
            return Reply.ok();
        });
        server.route("GET", "ws_get_profile", req -> Reply.data(req.me().toUser(req.store, req.me())));
    }

    /** A token this server handed out is handed back as it is; any other gets a new one. */
    private static Reply init(Req req) {
        String token = req.token != null && req.store.tokens.containsKey(req.token) ? req.token : req.store.newToken();
        JsonObject data = new JsonObject();
        data.addProperty("authtoken", token);
        return Reply.data(data);
    }
}
