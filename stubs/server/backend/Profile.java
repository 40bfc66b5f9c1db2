// Part of the backend stand-in (see Server): my profile, edit profile, photos, video, matching.
package backend;

public class Profile {

    static void routes(Server server) {
        server.route("POST", "ws_toggle_matching", req -> {
            req.me().matching = req.bool("active");
            return Reply.ok();
        });
        server.route("POST", "ws_post_video", Profile::postVideo);
    }

    /** The profile video, sent as the multipart file part "video"; it replaces the one before. */
    private static Reply postVideo(Req req) {
        Member me = req.me();
        byte[] video = req.part("video");
        if (video.length == 0) throw new Reply.Failure(400, "The video is empty.");
        me.videoUrl = req.store.putMedia("v" + req.store.nextId() + ".mp4", video);
        return Reply.ok();
    }
}
