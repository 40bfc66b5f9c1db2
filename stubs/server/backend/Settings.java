// Part of the backend stand-in (see Server): settings: password, notification choices,
// black list, incognito, account deletion, help texts, app rating and the member's QR image.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Settings {

    /** The notification choices the app reads and sends; all on until the member changes them. */
    static final String[] NOTICES = {"push_promo", "push_visit", "push_match_users", "push_activty_resume",
            "push_match_recived", "push_messages", "email_visits", "email_match_users", "email_add_favourite"};

    static final String[] REASONS = {"I found a partner here", "I found a partner elsewhere",
            "I don't use the app enough", "I get too many notifications", "Another reason"};

    static final String[][] FAQS = {
            {"How do I get points?", "Invite friends with your QR code: you earn points for each friend who joins, and for the friends they bring."},
            {"What is a blink?", "A blink tells a member you noticed them, without writing a message."},
            {"What does incognito mode do?", "The members whose profiles you visit don't see your visit. It comes with the VIP plan."},
            {"How do I block a member?", "Open their profile or your chat with them and choose Block. You can unblock them in Settings."},
    };

    static final String[][] TIPS = {
            {"Choose a clear main photo", "Profiles whose main photo shows the face get many more likes."},
            {"Answer the questions", "A complete profile helps others find what you have in common."},
            {"Meet in a public place", "For a first date, choose a busy place and tell a friend where you are going."},
    };

    private static final Pattern QR_IMAGE = Pattern.compile("qr(\\d+)\\.png");

    static void routes(Server server) {
        server.route("POST", "ws_post_password_change", req -> {
            Member me = req.me();
            if (!req.str("password_old").equals(me.password)) {
                throw new Reply.Failure(400, "The current password is not correct.");
            }
            me.password = req.str("password_new");
            return Reply.ok();
        });
        server.route("GET", "ws_get_push_email_setup", req -> {
            JsonObject data = new JsonObject();
            for (Map.Entry<String, Boolean> notice : req.me().notices.entrySet()) {
                data.addProperty(notice.getKey(), notice.getValue());
            }
            return Reply.data(data);
        });
        server.route("POST", "ws_post_push_email_setup", req -> {
            Map<String, Boolean> mine = req.me().notices;
            for (String key : NOTICES) {
                if (req.has(key)) mine.put(key, req.bool(key));
            }
            return Reply.ok();
        });
        server.route("GET", "ws_black_list", req -> History.users(req, req.store.blocks, false));
        server.route("POST", "ws_post_mode_incognite", req -> {
            req.me().incognito = req.bool("mode_incognite");
            return Reply.ok();
        });
        server.route("GET", "ws_get_unsubscribe_reasons", req -> Reply.data(entries(REASONS)));
        server.route("POST", "ws_post_unsubscribe", req -> {
            remove(req.store, req.me().id);
            return Reply.ok();
        });
        server.route("GET", "ws_get_faqs", req -> Reply.data(faqs(FAQS)));
        server.route("GET", "ws_get_consejos", req -> Reply.data(faqs(TIPS)));
        server.route("POST", "ws_post_app_rating", req -> {
            Member me = req.me();
            int stars = req.num("rating");
            if (stars < 1 || stars > 5) throw new Reply.Failure(400, "Please choose from 1 to 5 stars.");
            me.rating = stars;
            return Reply.ok();
        });
    }

    /** The reasons to leave, as Reason objects (id from 1). */
    private static JsonArray entries(String[] reasons) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < reasons.length; i++) {
            JsonObject reason = new JsonObject();
            reason.addProperty("id", i + 1);
            reason.addProperty("reason", reasons[i]);
            list.add(reason);
        }
        return list;
    }

    private static JsonArray faqs(String[][] items) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < items.length; i++) {
            JsonObject faq = new JsonObject();
            faq.addProperty("id", i + 1);
            faq.addProperty("question", items[i][0]);
            faq.addProperty("answer", items[i][1]);
            list.add(faq);
        }
        return list;
    }

    /** Deletes a member with their sessions and everything that links them to other members. */
    private static void remove(Store store, int id) {
        store.members.remove(id);
        for (Iterator<Map.Entry<String, Integer>> it = store.tokens.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> token = it.next();
            if (token.getValue() == id) {
                store.pushTokens.remove(token.getKey());
                it.remove();
            }
        }
        for (Map<Store.Pair, Long> relation : Arrays.asList(store.favourites, store.blinks, store.views,
                store.blocks, store.likes, store.dislikes)) {
            relation.keySet().removeIf(pair -> pair.from == id || pair.to == id);
        }
        store.conversations.removeIf(c -> c.a == id || c.b == id);
        store.gifts.removeIf(g -> g.payer == id || g.owner == id);
        store.stories.removeIf(s -> s.first == id || s.second == id);
        store.reports.removeIf(r -> r.from == id || r.to == id);
    }

    /**
     * The PNG of a member's QR code for a media name "qr<id>.png" (User.url_qrcode), or null for any
     * other name. It holds the member's referral code, which the registration's QR scan accepts.
     */
    static byte[] qr(Store store, String name) {
        Matcher matcher = QR_IMAGE.matcher(name);
        if (!matcher.matches() || !store.members.containsKey(Integer.parseInt(matcher.group(1)))) return null;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(Account.QR_PREFIX + matcher.group(1), BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
