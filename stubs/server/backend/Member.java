// Part of the backend stand-in (see Server): a member and the User JSON the app reads of one.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Member {

    public static class Photo {
        public int id;
        public String url;
        public boolean cover;
    }

    /** A member's answer to a profile question: chosen answer ids, free text, stars. */
    public static class Answered {
        public List<Integer> done = new ArrayList<>();
        public String value;
        public int stars;
    }

    public int id;
    public String username, password, email, phone;
    public String name, lastname, city, country = "ES";
    public int age, height, weight;
    /** 0 man, 1 woman; looking for the other unless set. */
    public int gender, lookingFor = -1;
    /** 0 none, 1 basic, 2 VIP; live while subscriptionUntil is in the future. */
    public int subscription;
    public long subscriptionUntil;
    public int wallet1, wallet2;
    public boolean incognito, matching = true, needRegister, online;
    public long registered = Store.now(), lastSeen = Store.now();
    public double lat, lng;
    public boolean located;
    public String videoUrl;
    public String fbid, wechatToken, wechatOpenId;
    /** The "how did you know us" answer (0: none). */
    public int howYouKnow;
    /** Who brought this member in by a referral QR code (0: nobody). */
    public int referrer;
    public List<Photo> photos = new ArrayList<>();
    public List<String> tags = new ArrayList<>();
    /** Notification choices by key (Settings.NOTICES), all on until the member changes them. */
    public final Map<String, Boolean> notices = new LinkedHashMap<>();
    /** The stars the member gave the app (0: none yet). */
    public int rating;
    /** Profile answers by question id. */
    public Map<Integer, Answered> answers = new LinkedHashMap<>();

    public Member() {
        for (String key : Settings.NOTICES) notices.put(key, true);
    }

    public boolean subscribed() {
        return subscription > 0 && subscriptionUntil > Store.now();
    }

    public String cover() {
        for (Photo photo : photos) if (photo.cover) return photo.url;
        return photos.isEmpty() ? null : photos.get(0).url;
    }

    /** The User object as `viewer` sees it (viewer may be this member or null). */
    public JsonObject toUser(Store store, Member viewer) {
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("name", name);
        u.addProperty("age", age);
        u.addProperty("city", city);
        u.addProperty("country", country);
        u.addProperty("height", height);
        u.addProperty("weight", weight);
        u.addProperty("url_foto_principal", cover());
        u.addProperty("url_video", videoUrl);
        u.addProperty("online", online || Store.now() - lastSeen < 300);
        u.addProperty("last_connected_date", lastSeen);
        u.addProperty("register_date", registered);
        u.addProperty("subscription", subscribed() ? subscription : 0);
        JsonArray pictures = new JsonArray();
        for (int i = 0; i < photos.size(); i++) {
            JsonObject p = new JsonObject();
            p.addProperty("picture_id", photos.get(i).id);
            p.addProperty("url", photos.get(i).url);
            p.addProperty("position", i);
            p.addProperty("is_cover", photos.get(i).cover ? 1 : 0);
            pictures.add(p);
        }
        u.add("pictures", pictures);
        JsonArray tagList = new JsonArray();
        for (String tag : tags) tagList.add(tag);
        u.add("tags", tagList);
        if (viewer != null && viewer != this) {
            u.addProperty("is_favorite", store.favourites.containsKey(new Store.Pair(viewer.id, id)));
            u.addProperty("is_match", store.isMatch(viewer.id, id));
        }
        if (viewer == this) {
            u.add("presentation_phrase", Questions.shown(this, "presentation_phrase"));
            u.addProperty("email", email);
            u.addProperty("username", username);
            u.addProperty("lastname", lastname);
            u.addProperty("incognito", incognito);
            u.addProperty("matching", matching);
            u.addProperty("need_register", needRegister);
            u.addProperty("subscription_status", subscribed());
            u.addProperty("wallet_type1", wallet1);
            u.addProperty("wallet_type2", wallet2);
            u.addProperty("latitud", lat);
            u.addProperty("longitud", lng);
            u.addProperty("url_qrcode", store.base + "media/qr" + id + ".png");
            u.addProperty("nfavourites", store.count(store.favourites, id));
            u.addProperty("nblinks", store.count(store.blinks, id));
            u.addProperty("nvisits", store.count(store.views, id));
            u.addProperty("nmessages", store.unreadConversations(id));
            List<Member> level1 = store.referees(id, 1), level2 = store.referees(id, 2);
            u.addProperty("nfriends1", level1.size());
            u.addProperty("nfriends2", level2.size());
            u.addProperty("npoints1", level1.size() * Store.POINTS_LEVEL1);
            u.addProperty("npoints2", level2.size() * Store.POINTS_LEVEL2);
        }
        return u;
    }
}
