// Part of the backend stand-in (see Server): conversations and the chat socket (issue 9).
package backend;

import com.google.gson.JsonObject;

import java.util.UUID;

public class Chat {

    static void routes(Server server) {
        server.route("POST", "ws_post_create_conversation", req -> {
            Member me = req.me();
            Member other = req.store.member(req.num("user_id"));
            return Reply.data(conversation(req.store, open(req.store, me.id, other.id), me));
        });
    }

    /** The conversation of these two members, made on first use. */
    public static Store.Conversation open(Store store, int a, int b) {
        for (Store.Conversation c : store.conversations) {
            if ((c.a == a && c.b == b) || (c.a == b && c.b == a)) return c;
        }
        Store.Conversation c = new Store.Conversation();
        c.id = store.nextId();
        c.ckey = UUID.randomUUID().toString();
        c.a = a;
        c.b = b;
        store.conversations.add(c);
        return c;
    }

    /** A Conversation object as `me` sees it. */
    public static JsonObject conversation(Store store, Store.Conversation c, Member me) {
        JsonObject json = new JsonObject();
        json.addProperty("id", c.id);
        json.addProperty("ckey", c.ckey);
        json.add("interlocutor", store.member(c.other(me.id)).toUser(store, me));
        json.addProperty("is_invite", c.messages.isEmpty());
        json.addProperty("is_blocked", store.blocked(c.a, c.b));
        json.addProperty("time", c.messages.isEmpty() ? c.time : c.messages.get(c.messages.size() - 1).time);
        if (!c.messages.isEmpty()) json.add("last_message", message(c.messages.get(c.messages.size() - 1)));
        json.addProperty("push_no_leidos", c.unread.getOrDefault(me.id, 0));
        return json;
    }

    /** A chat message as the socket and the conversation list send it. */
    public static JsonObject message(Store.Msg m) {
        JsonObject json = new JsonObject();
        json.addProperty("_id", m.id);
        json.addProperty("sender", m.sender);
        json.addProperty("type", m.type);
        if (m.text != null) json.addProperty("message", m.text);
        if (m.urlImage != null) json.addProperty("url_image", m.urlImage);
        if (m.urlVideo != null) json.addProperty("url_video", m.urlVideo);
        if (m.urlAudio != null) json.addProperty("url_audio", m.urlAudio);
        if (m.duration > 0) json.addProperty("duration", m.duration);
        json.addProperty("time", m.time);
        return json;
    }
}
