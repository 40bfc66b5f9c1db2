// Part of the backend stand-in (see Server): the search form and its results.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Search {

    /**
     * The extra criteria of the form: profile questions (the answers members give), each paired
     * with the "looking for" question whose answers, in the same order, are the member's own
     * saved criteria.
     */
    private static final int[][] CRITERIA = {{12, 34}, {13, 36}, {15, 38}, {16, 40}};

    static void routes(Server server) {
        server.route("GET", "get_searcher_form", Search::form);
        server.route("POST", "post_searcher_form", Search::results);
    }

    /**
     * The form: the whole age and height bounds (the bars start fully open), no photo or online
     * filter, and the extra criteria with the member's saved choices.
     */
    private static Reply form(Req req) {
        Member me = req.me();
        JsonObject form = new JsonObject();
        form.addProperty("with_picture", false);
        form.addProperty("online", false);
        form.add("age", bounds(10, Questions.get(10).min, Questions.get(10).max));
        form.add("height", bounds(11, Questions.get(11).min, Questions.get(11).max));
        // Kilometres from the member's last position.
        form.add("distance", bounds(0, 1, 10000));
        JsonArray criteria = new JsonArray();
        for (int[] pair : CRITERIA) {
            Questions.Q q = Questions.get(pair[0]);
            Questions.Q wanted = Questions.get(pair[1]);
            Member.Answered saved = new Member.Answered();
            Member.Answered mine = me.answers.get(wanted.id);
            if (mine != null) {
                for (int id : mine.done) {
                    if (wanted.answerText(id) != null) saved.done.add(q.answerId(id - wanted.answerId(0)));
                }
            }
            JsonObject question = Questions.question(q, saved);
            // Any number of the answers may be accepted.
            question.addProperty("maxNumChoice", q.answers.length);
            criteria.add(question);
        }
        form.add("additional_criteria", criteria);
        return Reply.data(form);
    }

    private static JsonObject bounds(int id, int min, int max) {
        JsonObject json = new JsonObject();
        json.addProperty("question_id", id);
        json.addProperty("type", Questions.RANGE);
        json.addProperty("min", min);
        json.addProperty("max", max);
        return json;
    }

    /** The members who meet every criterion sent, nearest first, one page of them. */
    private static Reply results(Req req) {
        Member me = req.me();
        Store store = req.store;
        boolean withPicture = req.has("with_picture") && req.bool("with_picture");
        boolean online = req.has("online") && req.bool("online");
        int[] age = range(req, "age");
        int[] height = range(req, "height");
        JsonArray distance = req.has("distance") ? req.body.getAsJsonArray("distance") : new JsonArray();
        double km = distance.size() > 0 && me.located ? distance.get(0).getAsDouble() : -1;

        List<Member> found = new ArrayList<>();
        for (Member m : store.members.values()) {
            if (m == me || store.blocked(me.id, m.id)) continue;
            if (withPicture && m.photos.isEmpty()) continue;
            if (online && !(m.online || Store.now() - m.lastSeen < 300)) continue;
            if (age != null && (m.age < age[0] || m.age > age[1])) continue;
            if (height != null && (m.height < height[0] || m.height > height[1])) continue;
            if (km >= 0 && (!m.located || km(me, m) > km)) continue;
            if (!answers(req, m)) continue;
            found.add(m);
        }
        if (me.located) found.sort(Comparator.comparingDouble(m -> m.located ? km(me, m) : Double.MAX_VALUE));

        List<JsonElement> users = new ArrayList<>();
        for (Member m : found) users.add(m.toUser(store, me));
        return Reply.page(users, req.page());
    }

    /** [min, max] of a range criterion, or null when it is not sent. */
    private static int[] range(Req req, String name) {
        if (!req.has(name)) return null;
        JsonArray values = req.body.getAsJsonArray(name);
        if (values.size() < 2) return null;
        return new int[]{values.get(0).getAsInt(), values.get(1).getAsInt()};
    }

    /** True when, for each criterion with answers, the member chose at least one of them. */
    private static boolean answers(Req req, Member m) {
        if (!req.has("additional_criteria")) return true;
        for (JsonElement element : req.body.getAsJsonArray("additional_criteria")) {
            JsonObject criterion = element.getAsJsonObject();
            if (!criterion.has("answers_done")) continue;
            Set<Integer> accepted = new HashSet<>();
            for (JsonElement id : criterion.getAsJsonArray("answers_done")) accepted.add(id.getAsInt());
            if (accepted.isEmpty()) continue;
            Member.Answered given = m.answers.get(criterion.get("question_id").getAsInt());
            if (given == null || given.done.stream().noneMatch(accepted::contains)) return false;
        }
        return true;
    }

    /** Great-circle distance between two members' last positions, in km (haversine). */
    public static double km(Member a, Member b) {
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
