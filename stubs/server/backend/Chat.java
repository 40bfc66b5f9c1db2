// Part of the backend stand-in (see Server): conversations and the chat socket.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class Chat {

    static void routes(Server server) {
        server.route("POST", "ws_post_create_conversation", req -> {
            Member me = req.me();
            Member other = req.store.member(req.num("user_id"));
            Store.Conversation c = open(req.store, me.id, other.id);
            c.deletedBy.remove(Integer.valueOf(me.id));
            return Reply.data(conversation(req.store, c, me));
        });
        server.route("POST", "ws_post_chatpicture", req -> {
            Member me = req.me();
            of(req.store, req.str("ckey"), me);
            JsonObject data = new JsonObject();
            data.addProperty("url", req.store.putMedia("c" + req.store.nextId() + ".jpg", req.picture()));
            return Reply.data(data);
        });
        server.route("POST", "ws_post_chatvideo", req -> {
            Member me = req.me();
            of(req.store, req.str("ckey"), me);
            byte[] video = req.part("video");
            if (video.length == 0) throw new Reply.Failure(400, "The video is empty.");
            JsonObject data = new JsonObject();
            data.addProperty("url", req.store.putMedia("v" + req.store.nextId() + ".mp4", video));
            return Reply.data(data);
        });
        server.route("POST", "ws_post_translate", req -> {
            req.me();
            JsonObject data = new JsonObject();
            data.addProperty("translated", translate(req.str("text"), req.lang == null ? "en" : req.lang));
            return Reply.data(data);
        });
        server.route("DELETE", "ws_delete_conversation", req -> {
            Member me = req.me();
            int id = req.num("conversation_id");
            for (Store.Conversation c : req.store.conversations) {
                if (c.id != id || (c.a != me.id && c.b != me.id)) continue;
                if (!c.deletedBy.contains(me.id)) c.deletedBy.add(me.id);
                c.unread.remove(me.id);
                return Reply.data(conversation(req.store, c, me));
            }
            throw new Reply.Failure(404, "This conversation does not exist.");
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

    /** Closes every chat socket of this server (1001, going away), as a restart of the chat server would. */
    public static void drop(Server server) {
        for (Socket s : Socket.LIVE) {
            if (s.server == server) s.socket.close(1001, "Going away");
        }
    }

    /** The conversation with this ckey that `me` is in; 404 otherwise. */
    private static Store.Conversation of(Store store, String ckey, Member me) {
        for (Store.Conversation c : store.conversations) {
            if (c.ckey.equals(ckey) && (c.a == me.id || c.b == me.id)) return c;
        }
        throw new Reply.Failure(404, "This conversation does not exist.");
    }

    /** A Conversation object as `me` sees it. */
    public static JsonObject conversation(Store store, Store.Conversation c, Member me) {
        JsonObject json = new JsonObject();
        json.addProperty("id", c.id);
        json.addProperty("ckey", c.ckey);
        json.add("interlocutor", store.member(c.other(me.id)).toUser(store, me));
        json.addProperty("is_invite", c.messages.isEmpty());
        json.addProperty("is_blocked", store.blocked(c.a, c.b));
        json.addProperty("time", c.lastTime());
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

    /*
     * Translation. A real translation service cannot be had offline, so this stand-in only swaps
     * the words it knows from a small table of its own (one row per word, one column per
     * language; the first form of a column is the one written). Unknown words stay as they are.
     */
    private static final String[] LANGUAGES = {"en", "es", "fr", "de"};
    private static final String[][] WORDS = {
            {"hello", "hola", "bonjour|salut", "hallo"},
            {"good", "bueno|buena|buenos|buenas", "bon|bonne", "gut|gute|guten"},
            {"day|days", "día|días|dia|dias", "jour|jours", "tag|tage"},
            {"night", "noche|noches", "nuit", "nacht"},
            {"thanks", "gracias", "merci", "danke"},
            {"yes", "sí|si", "oui", "ja"},
            {"no", "no", "non", "nein"},
            {"friend", "amigo|amiga", "ami|amie", "freund|freundin"},
            {"love", "amor", "amour", "liebe"},
            {"how", "cómo|como", "comment", "wie"},
            {"I", "yo", "je", "ich"},
            {"and", "y", "et", "und"},
            {"with", "con", "avec", "mit"},
            {"where", "dónde|donde", "où", "wo"},
            {"coffee", "café|cafe", "café", "kaffee"},
            {"tomorrow", "mañana", "demain", "morgen"},
            {"beautiful", "guapa|guapo|bonita|bonito", "belle|beau", "schön"},
    };
    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    /** The text with each known word written in this language; 400 for a language not in the table. */
    static String translate(String text, String lang) {
        int to = -1;
        for (int i = 0; i < LANGUAGES.length; i++) if (LANGUAGES[i].equalsIgnoreCase(lang)) to = i;
        if (to < 0) throw new Reply.Failure(400, "Messages cannot be translated into this language.");
        StringBuilder out = new StringBuilder();
        Matcher matcher = WORD.matcher(text);
        while (matcher.find()) {
            String word = matcher.group();
            String written = word;
            for (String[] row : WORDS) {
                if (!known(row, word)) continue;
                written = row[to].split("\\|")[0];
                if (Character.isUpperCase(word.charAt(0))) {
                    written = written.substring(0, 1).toUpperCase(Locale.ROOT) + written.substring(1);
                }
                break;
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(written));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static boolean known(String[] row, String word) {
        for (String column : row) {
            for (String form : column.split("\\|")) if (form.equalsIgnoreCase(word)) return true;
        }
        return false;
    }

    /**
     * One chat socket (ws://host/api/). Its first frame logs it into one conversation as one of
     * its two members; then it sends messages, asks for history pages and deletes its own
     * messages. Every new message goes to each socket logged into that conversation, the sender's
     * too. Frames are handled under the Server's lock, like the REST calls.
     */
    public static class Socket extends WebSocketListener {

        /** The sockets logged in, of every server in this process. */
        private static final List<Socket> LIVE = new CopyOnWriteArrayList<>();

        private final Server server;
        private WebSocket socket;
        private Store.Conversation conversation;
        private int member;

        Socket(Server server) {
            this.server = server;
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            server.answered();
            synchronized (server) {
                JsonObject frame;
                try {
                    frame = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    return;
                }
                String type = string(frame, "type");
                JsonObject data = frame.has("data") && frame.get("data").isJsonObject() ? frame.getAsJsonObject("data") : new JsonObject();
                if ("login".equals(type)) {
                    login(socket, frame, true);
                    return;
                }
                // Every frame names its conversation and member: one that comes before the login
                // frame (sent while the socket was still opening) logs the socket in itself.
                if (conversation == null && frame.has("ckey")) login(socket, frame, false);
                // A socket of a conversation from before a reset, or of a deleted member, is logged out.
                if (conversation == null || !server.store.conversations.contains(conversation) || !server.store.members.containsKey(member)) {
                    if (!"ping".equals(type)) socket.send(error("err", "Log in to the chat first."));
                    return;
                }
                server.store.members.get(member).lastSeen = Store.now();
                if ("pmessage".equals(type)) {
                    send(data);
                } else if ("pmessage_paged".equals(type)) {
                    page(data);
                } else if ("pmessage_deletemsg".equals(type)) {
                    delete(data);
                }
            }
        }

        private void login(WebSocket socket, JsonObject frame, boolean answer) {
            Store store = server.store;
            Store.Conversation found = null;
            for (Store.Conversation c : store.conversations) {
                if (c.ckey.equals(string(frame, "ckey"))) found = c;
            }
            int user = number(frame, "user_id");
            if (found == null) {
                if (answer) socket.send(error("login", "This conversation does not exist."));
            } else if ((found.a != user && found.b != user) || !store.members.containsKey(user)) {
                if (answer) socket.send(error("login", "You are not in this conversation."));
            } else {
                LIVE.remove(this);
                this.socket = socket;
                conversation = found;
                member = user;
                LIVE.add(this);
                store.members.get(user).lastSeen = Store.now();
                if (!answer) return;
                JsonObject success = new JsonObject();
                success.addProperty("type", "login");
                success.addProperty("success", true);
                socket.send(success.toString());
            }
        }

        /** Stores a new message and hands it to both members' sockets. */
        private void send(JsonObject data) {
            Store.Conversation c = conversation;
            Store.Msg m = new Store.Msg();
            m.sender = member;
            m.type = data.has("type") ? string(data, "type") : "text";
            m.text = string(data, "message");
            m.urlImage = string(data, "url_image");
            m.urlVideo = string(data, "url_video");
            m.urlAudio = string(data, "url_audio");
            m.duration = number(data, "duration");
            if ((m.text == null || m.text.trim().isEmpty()) && m.urlImage == null && m.urlVideo == null && m.urlAudio == null) {
                socket.send(error("err", "There is nothing to send."));
                return;
            }
            if (server.store.blocked(c.a, c.b)) {
                socket.send(error("err", "You cannot write to this member."));
                return;
            }
            m.id = String.valueOf(server.store.nextId());
            c.messages.add(m);
            c.deletedBy.clear();
            int other = c.other(member);
            boolean otherHere = false;
            for (Socket s : LIVE) otherHere |= s.conversation == c && s.member == other;
            if (!otherHere) c.unread.merge(other, 1, Integer::sum);
            JsonObject frame = new JsonObject();
            frame.addProperty("type", "pmessage");
            frame.add("data", message(m));
            toConversation(frame);
        }

        /** One page of history, newest first, 10 a page; reading it clears this member's unread count. */
        private void page(JsonObject data) {
            List<Store.Msg> messages = conversation.messages;
            int page = Math.max(1, number(data, "page"));
            JsonArray list = new JsonArray();
            int newest = messages.size() - 1 - (page - 1) * Reply.PAGE;
            for (int i = newest; i >= 0 && i > newest - Reply.PAGE; i--) {
                JsonObject entry = new JsonObject();
                entry.add("data", message(messages.get(i)));
                list.add(entry);
            }
            conversation.unread.remove(member);
            JsonObject answer = new JsonObject();
            answer.addProperty("type", "pmessage_paged");
            answer.add("messages", list);
            answer.addProperty("last_page", Reply.lastPage(messages.size()));
            socket.send(answer.toString());
        }

        /** Deletes one of this member's own messages, for both members. */
        private void delete(JsonObject data) {
            String id = string(data, "msg_id");
            Store.Msg found = null;
            for (Store.Msg m : conversation.messages) if (m.id.equals(id)) found = m;
            JsonObject answer = new JsonObject();
            answer.addProperty("type", "pmessage_deletemsg");
            if (found == null || found.sender != member) {
                answer.addProperty("success", false);
                answer.addProperty("message", found == null ? "This message does not exist." : "You can only delete your own messages.");
                socket.send(answer.toString());
                return;
            }
            conversation.messages.remove(found);
            answer.addProperty("success", true);
            JsonObject deleted = new JsonObject();
            deleted.addProperty("msg_id", id);
            answer.add("data", deleted);
            toConversation(answer);
        }

        private void toConversation(JsonObject frame) {
            for (Socket s : LIVE) {
                if (s.conversation == conversation) s.socket.send(frame.toString());
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            LIVE.remove(this);
            socket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            LIVE.remove(this);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, okhttp3.Response response) {
            LIVE.remove(this);
        }

        private static String error(String type, String message) {
            JsonObject answer = new JsonObject();
            answer.addProperty("type", type);
            if (type.equals("login")) answer.addProperty("success", false);
            answer.add("data", Reply.message(message));
            return answer.toString();
        }

        private static String string(JsonObject json, String name) {
            JsonElement value = json.get(name);
            return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
        }

        /** The whole number under this name, or 0 where there is none. */
        private static int number(JsonObject json, String name) {
            try {
                return json.get(name).getAsInt();
            } catch (RuntimeException e) {
                return 0;
            }
        }
    }
}
