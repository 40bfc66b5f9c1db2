// Part of the backend stand-in (see Server): everything the server knows, in memory, and its seed.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Store {

    public static final int POINTS_LEVEL1 = 100;
    public static final int POINTS_LEVEL2 = 20;

    /** Who did something to whom (favourite, blink, view, block, like, dislike). */
    public static class Pair {
        public final int from, to;

        public Pair(int from, int to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Pair && ((Pair) o).from == from && ((Pair) o).to == to;
        }

        @Override
        public int hashCode() {
            return Objects.hash(from, to);
        }
    }

    /** A chat message as the socket sends it. */
    public static class Msg {
        public String id;
        public int sender;
        public String type = "text", text, urlImage, urlVideo, urlAudio;
        public int duration;
        public long time = now();
    }

    public static class Conversation {
        public int id;
        public String ckey;
        public int a, b;
        public long time = now();
        public final List<Msg> messages = new ArrayList<>();
        /** Unread messages per member id. */
        public final Map<Integer, Integer> unread = new HashMap<>();
        /** Members who deleted it from their list (ws_delete_conversation); a new message brings it back. */
        public final List<Integer> deletedBy = new ArrayList<>();

        public int other(int me) {
            return me == a ? b : a;
        }

        /** When it last moved: its last message, or when it was opened. */
        public long lastTime() {
            return messages.isEmpty() ? time : messages.get(messages.size() - 1).time;
        }
    }

    /** A product (spent from wallet_type1, sent to an address) or a service (wallet_type2) of the catalog. */
    public static class Item {
        public int id, points;
        public boolean service;
        public String name, description;
        public final List<String> images = new ArrayList<>();
    }

    /** A service bought for a member (or for oneself); active 0 until its owner activates it. */
    public static class Gift {
        public int id, payer, owner, item, quantity = 1, active;
        public long time = now();
    }

    /** A member reported by another, with the reason typed and the picture sent (its media URL). */
    public static class Report {
        public int from, to;
        public String reason, picture;
        public long time = now();
    }

    /** A happy story of two members who met here; date in seconds. */
    public static class Story {
        public int id, first, second;
        public String message, picture;
        public long date;
    }

    /** Base URL of this server ("http://127.0.0.1:port/"), for the media URLs it hands out. */
    public final String base;
    public final Map<Integer, Member> members = new LinkedHashMap<>();
    /** authtoken -> member id (0 while nobody is logged in with it). */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** authtoken -> push token registered with it. */
    public final Map<String, String> pushTokens = new HashMap<>();
    /** authtoken -> the account being made on it (answers, referrer, SMS code) until it joins. */
    public final Map<String, Account.Pending> pending = new HashMap<>();
    /** Mails the server sent, as "address: text", newest last. */
    public final List<String> mails = new ArrayList<>();
    public final Map<String, byte[]> media = new HashMap<>();
    public final List<int[]> kpis = new ArrayList<>();
    public int sessions;
    /** Each relation keeps the time it was made, newest last. */
    public final Map<Pair, Long> favourites = new LinkedHashMap<>(), blinks = new LinkedHashMap<>(),
            views = new LinkedHashMap<>(), blocks = new LinkedHashMap<>(), likes = new LinkedHashMap<>(),
            dislikes = new LinkedHashMap<>();
    public final List<Conversation> conversations = new ArrayList<>();
    public final Map<Integer, Item> items = new LinkedHashMap<>();
    public final List<Gift> gifts = new ArrayList<>();
    /** Happy stories, newest first. */
    public final List<Story> stories = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    /** Cards the payment service saved (none unless a test makes one), and payments begun, by id. */
    public final List<Plans.Card> cards = new ArrayList<>();
    public final Map<Integer, Plans.Checkout> checkouts = new LinkedHashMap<>();
    /** Products redeemed and waiting to be sent. */
    public final List<Catalog.Order> orders = new ArrayList<>();
    private int nextId = 100;

    public Store(String base) {
        this.base = base;
        Seed.fill(this);
    }

    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    public int nextId() {
        return ++nextId;
    }

    public Member memberOf(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : members.get(id);
    }

    public Member member(int id) {
        Member member = members.get(id);
        if (member == null) throw new Reply.Failure(404, "This member does not exist.");
        return member;
    }

    public String newToken() {
        String token = UUID.randomUUID().toString();
        tokens.put(token, 0);
        return token;
    }

    /** How many relations of this kind point at the member. */
    public int count(Map<Pair, Long> relation, int to) {
        int n = 0;
        for (Pair pair : relation.keySet()) if (pair.to == to) n++;
        return n;
    }

    public boolean isMatch(int a, int b) {
        return likes.containsKey(new Pair(a, b)) && likes.containsKey(new Pair(b, a));
    }

    /** A gift of this catalogue item from payer to owner, given now. */
    public Gift give(int payer, int owner, int item) {
        Gift gift = new Gift();
        gift.id = nextId();
        gift.payer = payer;
        gift.owner = owner;
        gift.item = item;
        gifts.add(gift);
        return gift;
    }

    public boolean blocked(int a, int b) {
        return blocks.containsKey(new Pair(a, b)) || blocks.containsKey(new Pair(b, a));
    }

    public int unreadConversations(int id) {
        int n = 0;
        for (Conversation c : conversations) {
            if ((c.a == id || c.b == id) && c.unread.getOrDefault(id, 0) > 0) n++;
        }
        return n;
    }

    /** Members brought in by this one (level 1) or by those (level 2), oldest first. */
    public List<Member> referees(int id, int level) {
        List<Member> list = new ArrayList<>();
        for (Member m : members.values()) {
            if (level == 1 && m.referrer == id) list.add(m);
            if (level == 2 && m.referrer != 0 && members.containsKey(m.referrer)
                    && members.get(m.referrer).referrer == id) list.add(m);
        }
        return list;
    }

    /** Stores an image and returns its URL. */
    public String putMedia(String name, byte[] bytes) {
        media.put(name, bytes);
        return base + "media/" + name;
    }

    /** A small PNG filled with one colour (seed photos). */
    public static byte[] png(int width, int height, int rgb) {
        try {
            byte[] raw = new byte[height * (1 + width * 3)];
            for (int y = 0, i = 0; y < height; y++) {
                raw[i++] = 0;
                for (int x = 0; x < width; x++) {
                    raw[i++] = (byte) (rgb >> 16);
                    raw[i++] = (byte) (rgb >> 8);
                    raw[i++] = (byte) rgb;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) zipped.write(buffer, 0, deflater.deflate(buffer));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", zipped.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] name = type.getBytes("US-ASCII");
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
