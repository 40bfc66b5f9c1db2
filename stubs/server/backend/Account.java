// Part of the backend stand-in (see Server): start of the app (init, session, KPIs, push token),
// login and logout, password recovery, the referral code and "how did you know us", registration
// (form, SMS code, username and email checks, join) and the member's own profile and photos.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

public class Account {

    /** What a member's referral QR code holds, followed by the member's id. */
    public static final String QR_PREFIX = "ouyuan:member:";

    /** The "how did you know us" answers, by id. */
    static final String[] REASONS = {"A friend told me", "Social networks", "A search engine", "An advertisement", "Other"};

    /** An account being made on a device token: what it answered and chose before it joins. */
    public static class Pending {
        /** Gender, looking for, age, height and answers of the register form. */
        public final Member member = new Member();
        /** The phone the last SMS code went to, that code, and whether it was typed back. */
        public String phone, code;
        public boolean verified;
    }

    private static final Random RANDOM = new Random();

    static void routes(Server server) {
        server.route("GET", "ws_get_init", Account::init);
        server.route("POST", "ws_create_session", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("id", ++req.store.sessions);
            return Reply.data(data);
        });
        server.route("POST", "ws_print_kpi", req -> {
            req.store.kpis.add(new int[]{req.num("sessionId"), req.num("kpiId"), req.num("value")});
            return Reply.ok();
        });
        server.route("POST", "ws_post_register_pushtoken/android", req -> {
            if (req.token == null || !req.store.tokens.containsKey(req.token)) {
                throw new Reply.Failure(401, "Unknown device.");
            }
            req.store.pushTokens.put(req.token, req.str("pushtoken"));
            return Reply.ok();
        });
        server.route("GET", "ws_get_profile", req -> Reply.data(req.me().toUser(req.store, req.me())));

        server.route("POST", "ws_post_login", req -> {
            String name = req.str("username", "");
            for (Member m : req.store.members.values()) {
                if ((name.equalsIgnoreCase(m.username) || name.equalsIgnoreCase(m.email)) && req.str("password", "").equals(m.password)) {
                    return login(req, m);
                }
            }
            throw new Reply.Failure(400, "Wrong username or password.");
        });
        server.route("POST", "ws_login_facebook", req -> {
            String fbid = req.str("fbid");
            for (Member m : req.store.members.values()) {
                if (fbid.equals(m.fbid)) return login(req, m);
            }
            throw new Reply.Failure(404, "No account is linked to this Facebook account.");
        });
        server.route("POST", "ws_login_wechat", req -> {
            String token = req.str("access_token"), openId = req.str("openid");
            for (Member m : req.store.members.values()) {
                if (token.equals(m.wechatToken) && openId.equals(m.wechatOpenId)) return login(req, m);
            }
            throw new Reply.Failure(404, "No account is linked to this WeChat account.");
        });
        server.route("POST", "ws_post_password_recovery", req -> {
            String name = req.str("username");
            for (Member m : req.store.members.values()) {
                if (name.equalsIgnoreCase(m.email) || name.equalsIgnoreCase(m.username)) {
                    m.password = String.format("%08d", RANDOM.nextInt(100000000));
                    req.store.mails.add(m.email + ": your new password is " + m.password);
                    return Reply.ok();
                }
            }
            throw new Reply.Failure(404, "There is no account with this email.");
        });
        server.route("POST", "ws_post_logout", req -> {
            req.me();
            req.store.tokens.put(req.token, 0);
            return Reply.ok();
        });

        server.route("GET", "ws_get_howyouknow_reasons", req -> {
            JsonArray list = new JsonArray();
            for (int i = 0; i < REASONS.length; i++) {
                JsonObject reason = new JsonObject();
                reason.addProperty("id", i + 1);
                reason.addProperty("reason", REASONS[i]);
                list.add(reason);
            }
            return Reply.data(list);
        });
        server.route("POST", "ws_post_howyouknow", req -> {
            int id = req.num("reason_id");
            if (id < 1 || id > REASONS.length) throw new Reply.Failure(400, "Unknown reason.");
            pending(req).member.howYouKnow = id;
            return Reply.ok();
        });
        server.route("POST", "ws_mgm_adduser", req -> {
            String code = req.str("qrdata").trim();
            Member referrer = null;
            if (code.startsWith(QR_PREFIX) && code.substring(QR_PREFIX.length()).matches("\\d{1,9}")) {
                referrer = req.store.members.get(Integer.parseInt(code.substring(QR_PREFIX.length())));
            }
            if (referrer == null) throw new Reply.Failure(400, "This is not the code of an Ouyuan member.");
            pending(req).member.referrer = referrer.id;
            return Reply.ok();
        });

        server.route("GET", "ws_get_register_form", req -> {
            JsonObject form = new JsonObject();
            for (int i = 0; i < Questions.REGISTER.length; i++) {
                form.add("question_" + (i + 1), Questions.question(Questions.get(Questions.REGISTER[i]), null));
            }
            return Reply.data(form);
        });
        server.route("POST", "ws_post_register_form", Account::registerForm);
        server.route("POST", "ws_post_request_smscode", req -> {
            Pending pending = pending(req);
            pending.phone = req.str("phone_number").trim();
            if (pending.phone.isEmpty()) throw new Reply.Failure(400, "Please type your phone number.");
            pending.code = String.format("%04d", RANDOM.nextInt(10000));
            pending.verified = false;
            return Reply.ok();
        });
        server.route("POST", "ws_post_validate_sms", req -> {
            Pending pending = pending(req);
            if (pending.code == null || !pending.phone.equals(req.str("phone_number").trim())
                    || !pending.code.equals(req.str("validation_code").trim())) {
                throw new Reply.Failure(400, "The code is not right.");
            }
            pending.verified = true;
            return Reply.ok();
        });
        server.route("GET", "ws_get_validate_username", req -> {
            freeUsername(req.store, req.str("username").trim());
            return Reply.ok();
        });
        server.route("GET", "ws_get_validate_email", req -> {
            freeEmail(req.store, req.str("email").trim());
            return Reply.ok();
        });
        server.route("POST", "ws_post_join", Account::join);

        server.route("GET", "get_full_profile", req -> Reply.data(fullProfile(req.store, req.me())));
        server.route("POST", "post_full_profile", req -> {
            Member me = req.me();
            for (String block : Questions.BLOCKS) {
                if (!req.body.has(block)) continue;
                // The app sends the block's answered questions: the block is replaced.
                for (Questions.Q q : Questions.ALL.values()) if (q.block.equals(block)) me.answers.remove(q.id);
                for (JsonElement question : req.body.getAsJsonArray(block)) Questions.store(me, question.getAsJsonObject());
            }
            // Age and height are also fields of the member (the User the others see).
            if (answered(me, 10)) me.age = me.answers.get(10).done.get(0);
            if (answered(me, 11)) me.height = me.answers.get(11).done.get(0);
            return Reply.ok();
        });
        server.route("POST", "ws_post_foto", req -> {
            Member me = req.me();
            Member.Photo photo = new Member.Photo();
            photo.id = req.store.nextId();
            photo.url = req.store.putMedia("p" + photo.id + ".jpg", req.picture());
            photo.cover = me.cover() == null;
            me.photos.add(photo);
            // The photos step of registration is done once the member has a photo.
            me.needRegister = false;
            return Reply.ok();
        });
        server.route("POST", "ws_post_update_foto", req -> {
            Member me = req.me();
            Member.Photo photo = photo(me, req.num("picture_id"));
            if (req.has("picture")) photo.url = req.store.putMedia("p" + photo.id + "-" + req.store.nextId() + ".jpg", req.picture());
            me.photos.remove(photo);
            me.photos.add(Math.max(0, Math.min(req.num("position", me.photos.size()), me.photos.size())), photo);
            boolean cover = req.bool("is_cover");
            if (cover) for (Member.Photo p : me.photos) p.cover = false;
            photo.cover = cover;
            return Reply.ok();
        });
        server.route("DELETE", "ws_delete_foto", req -> {
            Member me = req.me();
            Member.Photo photo = photo(me, req.num("picture_id"));
            me.photos.remove(photo);
            if (photo.cover && !me.photos.isEmpty()) me.photos.get(0).cover = true;
            return Reply.ok();
        });
    }

    /** A token this server handed out is handed back as it is; any other gets a new one. */
    private static Reply init(Req req) {
        String token = req.token != null && req.store.tokens.containsKey(req.token) ? req.token : req.store.newToken();
        JsonObject data = new JsonObject();
        data.addProperty("authtoken", token);
        return Reply.data(data);
    }

    /** The device's token becomes the member's session; the answer is the member's User. */
    private static Reply login(Req req, Member member) {
        if (req.token == null || !req.store.tokens.containsKey(req.token)) throw new Reply.Failure(401, "Unknown device.");
        req.store.tokens.put(req.token, member.id);
        req.store.pending.remove(req.token);
        return Reply.data(member.toUser(req.store, member));
    }

    /** The account being made on this device's token. */
    private static Pending pending(Req req) {
        if (req.token == null || !req.store.tokens.containsKey(req.token)) throw new Reply.Failure(401, "Unknown device.");
        return req.store.pending.computeIfAbsent(req.token, t -> new Pending());
    }

    /**
     * The register form's answers ("question1".."question23", lists of numbers by Questions.REGISTER):
     * kept on the account being made, or on the member when this device is already logged in.
     */
    private static Reply registerForm(Req req) {
        Member target = req.store.memberOf(req.token);
        if (target == null) target = pending(req).member;
        for (int i = 0; i < Questions.REGISTER.length; i++) {
            Questions.Q q = Questions.get(Questions.REGISTER[i]);
            JsonElement value = req.body.get("question" + (i + 1));
            if (value == null || !value.isJsonArray() || value.getAsJsonArray().size() == 0) continue;
            Member.Answered answered = new Member.Answered();
            for (JsonElement n : value.getAsJsonArray()) answered.done.add(n.getAsInt());
            if (q.type == Questions.STARS) {
                answered.stars = answered.done.get(0);
                answered.done.clear();
            }
            target.answers.put(q.id, answered);
        }
        target.gender = choice(target, 0, "I am");
        target.lookingFor = choice(target, 1, "whom you look for");
        target.age = number(target, 2);
        target.height = number(target, 5);
        return Reply.ok();
    }

    /** 0 for the first answer of a register question (men), 1 for the second (women). */
    private static int choice(Member m, int index, String what) {
        Questions.Q q = Questions.get(Questions.REGISTER[index]);
        Member.Answered a = m.answers.get(q.id);
        if (a == null || a.done.isEmpty() || q.answerText(a.done.get(0)) == null) {
            throw new Reply.Failure(400, "Please answer " + what + ".");
        }
        return a.done.get(0) - q.answerId(0);
    }

    private static int number(Member m, int index) {
        Questions.Q q = Questions.get(Questions.REGISTER[index]);
        Member.Answered a = m.answers.get(q.id);
        if (a == null || a.done.isEmpty() || a.done.get(0) < q.min || a.done.get(0) > q.max) {
            throw new Reply.Failure(400, "Please answer: " + q.text);
        }
        return a.done.get(0);
    }

    private static boolean answered(Member m, int questionId) {
        return m.answers.containsKey(questionId) && !m.answers.get(questionId).done.isEmpty();
    }

    /** Makes the member from the account being made on this token and logs the token in as it. */
    private static Reply join(Req req) {
        Pending pending = pending(req);
        String username = req.str("username", "").trim();
        freeUsername(req.store, username);
        String password = req.str("password", "");
        if (password.length() < 4) throw new Reply.Failure(400, "The password needs at least 4 characters.");
        String email = req.str("email", "").trim();
        if (!email.isEmpty()) freeEmail(req.store, email);
        String phone = req.str("phone", "").trim();
        if (!pending.verified || !phone.equals(pending.phone)) throw new Reply.Failure(400, "Please verify your phone number first.");

        Member m = pending.member;
        m.id = req.store.nextId();
        m.username = username;
        m.name = username;
        m.password = password;
        m.email = email.isEmpty() ? null : email;
        m.phone = phone;
        if (m.lookingFor < 0) m.lookingFor = 1 - m.gender;
        m.registered = Store.now();
        m.lastSeen = Store.now();
        m.needRegister = true;
        req.store.members.put(m.id, m);
        req.store.pending.remove(req.token);
        req.store.tokens.put(req.token, m.id);
        return Reply.data(m.toUser(req.store, m));
    }

    /** Refuses a blank or taken username; a taken one is answered with free ones in `data`. */
    private static void freeUsername(Store store, String username) {
        if (username.isEmpty()) throw new Reply.Failure(400, "Please choose a username.");
        if (!taken(store, username)) return;
        JsonArray free = new JsonArray();
        for (int n = 1; free.size() < 3; n++) {
            if (!taken(store, username + n)) free.add(username + n);
        }
        JsonObject body = Reply.message("This username is taken. You could use one of these:");
        body.add("data", free);
        throw new Reply.Failure(409, body);
    }

    private static boolean taken(Store store, String username) {
        for (Member m : store.members.values()) {
            if (username.equalsIgnoreCase(m.username)) return true;
        }
        return false;
    }

    private static void freeEmail(Store store, String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Reply.Failure(400, "This email is not valid.");
        for (Member m : store.members.values()) {
            if (email.equalsIgnoreCase(m.email)) throw new Reply.Failure(409, "This email is already in use.");
        }
    }

    /** The Profile the app edits: the member's own User fields and the six question blocks. */
    static JsonObject fullProfile(Store store, Member me) {
        JsonObject profile = me.toUser(store, me);
        for (String block : Questions.BLOCKS) profile.add(block, Questions.block(me, block));
        return profile;
    }

    private static Member.Photo photo(Member me, int id) {
        for (Member.Photo photo : me.photos) if (photo.id == id) return photo;
        throw new Reply.Failure(404, "This photo does not exist.");
    }
}
