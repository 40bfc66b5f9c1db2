// Part of the backend stand-in (see Server): location and push.
package backend;

public class Device {

    static void routes(Server server) {
        // The member's last position, which the searcher measures distances from.
        server.route("POST", "ws_post_location", req -> {
            Member me = req.me();
            me.lat = req.real("latitude");
            me.lng = req.real("longitude");
            me.located = true;
            return Reply.ok();
        });
    }
}
