// Part of the backend stand-in (see Server): the profile questions, the register form built from
// them, and a member's answers as Question JSON (to edit) or Answer JSON (to show).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Questions {

    /** Question types the app knows; any other number is a list of choices. */
    public static final int STARS = 3, RANGE = 4, TEXT = 5, NUMBER = 6, CHOICES = 1;

    public static final String[] BLOCKS = {"presentation_phrase", "data_general", "this_i_like",
            "questions_and_dreams", "how_is_the_person_i_am_looking_for", "only_vips"};

    public static class Q {
        public final int id, type, min, max, maxNumChoice;
        public final String block, text;
        public final String[] answers;

        Q(int id, String block, int type, String text, int min, int max, int maxNumChoice, String... answers) {
            this.id = id;
            this.block = block;
            this.type = type;
            this.text = text;
            this.min = min;
            this.max = max;
            this.maxNumChoice = maxNumChoice;
            this.answers = answers;
        }

        /** Answer ids are the question id times 100 plus the answer's place, from 1. */
        public int answerId(int index) {
            return id * 100 + index + 1;
        }

        public String answerText(int answerId) {
            int index = answerId - id * 100 - 1;
            return index >= 0 && index < answers.length ? answers[index] : null;
        }
    }

    public static final Map<Integer, Q> ALL = new LinkedHashMap<>();

    private static void add(int id, String block, int type, String text, int min, int max, int maxNumChoice, String... answers) {
        ALL.put(id, new Q(id, block, type, text, min, max, maxNumChoice, answers));
    }

    static {
        add(1, "presentation_phrase", TEXT, "Describe yourself in one sentence", 0, 0, 1);
        // Register-only: who the member is and whom they look for.
        add(2, "register", CHOICES, "I am", 0, 0, 1, "A man", "A woman");
        add(3, "register", CHOICES, "I am looking for", 0, 0, 1, "Men", "Women");
        add(10, "data_general", NUMBER, "How old are you?", 18, 80, 1);
        add(11, "data_general", NUMBER, "How tall are you? (cm)", 140, 210, 1);
        add(12, "data_general", CHOICES, "Marital status", 0, 0, 1, "Single", "Divorced", "Widowed");
        add(13, "data_general", CHOICES, "Education", 0, 0, 1, "School", "College", "University");
        add(14, "data_general", CHOICES, "Work", 0, 0, 1, "Employee", "Self-employed", "Student", "Retired");
        add(15, "data_general", CHOICES, "Children", 0, 0, 1, "None", "Yes, living with me", "Yes, grown up");
        add(16, "data_general", CHOICES, "Do you smoke?", 0, 0, 1, "No", "Sometimes", "Yes");
        add(17, "data_general", CHOICES, "Do you drink?", 0, 0, 1, "No", "Socially", "Yes");
        add(18, "data_general", CHOICES, "Religion", 0, 0, 1, "None", "Christian", "Buddhist", "Other");
        add(20, "this_i_like", CHOICES, "Hobbies", 0, 0, 3, "Travel", "Cinema", "Sport", "Cooking", "Reading", "Music");
        add(21, "this_i_like", TEXT, "A book or film you love", 0, 0, 1);
        add(30, "how_is_the_person_i_am_looking_for", RANGE, "Age between", 18, 80, 1);
        add(31, "how_is_the_person_i_am_looking_for", STARS, "How much does age matter?", 0, 0, 1);
        add(32, "how_is_the_person_i_am_looking_for", RANGE, "Height between (cm)", 140, 210, 1);
        add(33, "how_is_the_person_i_am_looking_for", STARS, "How much does height matter?", 0, 0, 1);
        add(34, "how_is_the_person_i_am_looking_for", CHOICES, "Marital status I accept", 0, 0, 3, "Single", "Divorced", "Widowed");
        add(35, "how_is_the_person_i_am_looking_for", STARS, "How much does marital status matter?", 0, 0, 1);
        add(36, "how_is_the_person_i_am_looking_for", CHOICES, "Education I look for", 0, 0, 3, "School", "College", "University");
        add(37, "how_is_the_person_i_am_looking_for", STARS, "How much does education matter?", 0, 0, 1);
        add(38, "how_is_the_person_i_am_looking_for", CHOICES, "Children I accept", 0, 0, 3, "None", "Living with them", "Grown up");
        add(39, "how_is_the_person_i_am_looking_for", STARS, "How much do children matter?", 0, 0, 1);
        add(40, "how_is_the_person_i_am_looking_for", CHOICES, "Smoking I accept", 0, 0, 3, "No", "Sometimes", "Yes");
        add(41, "how_is_the_person_i_am_looking_for", STARS, "How much does smoking matter?", 0, 0, 1);
        add(50, "questions_and_dreams", TEXT, "What is your dream?", 0, 0, 1);
        add(51, "questions_and_dreams", STARS, "How romantic are you?", 0, 0, 1);
        add(60, "only_vips", TEXT, "Your secret wish", 0, 0, 1);
        add(61, "only_vips", CHOICES, "Ideal first date", 0, 0, 1, "Dinner", "A walk", "A concert", "A trip");
    }

    /** question_1 .. question_23 of the register form, as profile question ids. */
    public static final int[] REGISTER = {2, 3, 10, 12, 13, 11, 14, 15, 16, 17, 18,
            30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41};

    public static Q get(int id) {
        Q q = ALL.get(id);
        if (q == null) throw new Reply.Failure(400, "Unknown question " + id);
        return q;
    }

    /** A Question object as the app reads it, with this member's answer (if any). */
    public static JsonObject question(Q q, Member.Answered answered) {
        JsonObject json = new JsonObject();
        json.addProperty("question_id", q.id);
        json.addProperty("type", q.type);
        json.addProperty("text", q.text);
        json.addProperty("min", q.min);
        json.addProperty("max", q.max);
        json.addProperty("maxNumChoice", q.maxNumChoice);
        JsonArray answers = new JsonArray();
        for (int i = 0; i < q.answers.length; i++) {
            JsonObject answer = new JsonObject();
            answer.addProperty("id", q.answerId(i));
            answer.addProperty("potential_answer", q.answers[i]);
            answers.add(answer);
        }
        json.add("answers", answers);
        JsonArray done = new JsonArray();
        if (answered != null) {
            for (int id : answered.done) done.add(id);
            json.addProperty("stars", answered.stars);
            if (answered.value != null) json.addProperty("value", answered.value);
        }
        json.add("answers_done", done);
        return json;
    }

    /** The questions of one block with the member's answers (get_full_profile). */
    public static JsonArray block(Member m, String block) {
        JsonArray list = new JsonArray();
        for (Q q : ALL.values()) {
            if (q.block.equals(block)) list.add(question(q, m.answers.get(q.id)));
        }
        return list;
    }

    /** What the member answered, as readable text; null when unanswered or a star rating. */
    public static String answerText(Q q, Member.Answered a) {
        if (a == null) return null;
        switch (q.type) {
            case STARS:
                return null;
            case TEXT:
                return a.value;
            case NUMBER:
                return a.done.isEmpty() ? null : String.valueOf(a.done.get(0));
            case RANGE:
                return a.done.size() < 2 ? null : a.done.get(0) + " - " + a.done.get(1);
            default:
                List<String> names = new ArrayList<>();
                for (int id : a.done) if (q.answerText(id) != null) names.add(q.answerText(id));
                return names.isEmpty() ? null : String.join(", ", names);
        }
    }

    public static boolean answered(Q q, Member.Answered a) {
        return a != null && (q.type == STARS ? a.stars > 0 : answerText(q, a) != null);
    }

    /** The answered questions of one block as Answer objects (a member's public profile). */
    public static JsonArray shown(Member m, String block) {
        JsonArray list = new JsonArray();
        for (Q q : ALL.values()) {
            Member.Answered a = m.answers.get(q.id);
            if (!q.block.equals(block) || !answered(q, a)) continue;
            JsonObject answer = new JsonObject();
            answer.addProperty("id", q.id);
            answer.addProperty("text", q.text);
            answer.addProperty("answer", answerText(q, a));
            answer.addProperty("stars", a.stars);
            list.add(answer);
        }
        return list;
    }

    /** Stores the answer the app sends as a Question object (post_full_profile). */
    public static void store(Member m, JsonObject question) {
        Q q = get(question.get("question_id").getAsInt());
        Member.Answered a = new Member.Answered();
        if (question.has("answers_done")) {
            for (JsonElement id : question.getAsJsonArray("answers_done")) a.done.add(id.getAsInt());
        }
        if (question.has("value") && !question.get("value").isJsonNull()) a.value = question.get("value").getAsString();
        if (question.has("stars")) a.stars = question.get("stars").getAsInt();
        m.answers.put(q.id, a);
    }
}
