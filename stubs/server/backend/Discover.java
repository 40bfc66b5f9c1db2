// Part of the backend stand-in (see Server): discover cards, likes, happy stories.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Discover {

    static void routes(Server server) {
        server.route("GET", "ws_get_discover", Discover::cards);
        server.route("POST", "ws_post_like_user", req -> {
            Member me = req.me();
            Member other = req.store.member(req.num("user_id"));
            req.store.likes.put(new Store.Pair(me.id, other.id), Store.now());
            Reply reply = Reply.ok();
            // The app reads "match" at the top level, next to "data".
            ((JsonObject) reply.body).addProperty("match", req.store.isMatch(me.id, other.id));
            return reply;
        });
        server.route("POST", "ws_post_dislike_user", req -> {
            Member me = req.me();
            req.store.dislikes.put(new Store.Pair(me.id, req.store.member(req.num("user_id")).id), Store.now());
            return Reply.ok();
        });
        server.route("GET", "ws_get_happy_stories", req -> {
            Member me = req.me();
            List<JsonElement> list = new ArrayList<>();
            for (Store.Story s : req.store.stories) {
                JsonObject story = new JsonObject();
                story.addProperty("id", s.id);
                story.add("first_user", req.store.member(s.first).toUser(req.store, me));
                story.add("second_user", req.store.member(s.second).toUser(req.store, me));
                story.addProperty("message", s.message);
                story.addProperty("picture", s.picture);
                story.addProperty("happystory_date", s.date);
                list.add(story);
            }
            return Reply.page(list, req.page());
        });
    }

    /**
     * The members the caller may meet, in join order: of the gender looked for, taking part in the
     * matching, not the caller, not blocked either way, not yet liked or disliked. On a card, is_match tells that the member
     * already likes the caller, so a like makes a match.
     */
    private static Reply cards(Req req) {
        Member me = req.me();
        int wanted = me.lookingFor >= 0 ? me.lookingFor : 1 - me.gender;
        List<JsonElement> list = new ArrayList<>();
        for (Member m : req.store.members.values()) {
            Store.Pair pair = new Store.Pair(me.id, m.id);
            if (m == me || m.gender != wanted || !m.matching || req.store.blocked(me.id, m.id)
                    || req.store.likes.containsKey(pair) || req.store.dislikes.containsKey(pair)) continue;
            JsonObject card = m.toUser(req.store, me);
            card.addProperty("is_match", req.store.likes.containsKey(new Store.Pair(m.id, me.id)));
            list.add(card);
        }
        return Reply.page(list, req.page());
    }
}
