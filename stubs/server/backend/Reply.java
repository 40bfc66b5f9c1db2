// Part of the backend stand-in (see Server): the envelope the app's ResponsesManager reads.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class Reply {

    /** Items on one page of a list, as BuildConfig.kItemsByPage. */
    public static final int PAGE = 10;

    public final int status;
    public final JsonElement body;

    public Reply(int status, JsonElement body) {
        this.status = status;
        this.body = body;
    }

    /** {"data": data} with status 200. */
    public static Reply data(JsonElement data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return new Reply(200, body);
    }

    /** {"data": {}}: done, nothing to read. */
    public static Reply ok() {
        return data(new JsonObject());
    }

    /** One page of items: {"data": [...], "last_page": n}. */
    public static Reply page(List<? extends JsonElement> items, int page) {
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(items.size(), page * PAGE); i++) {
            data.add(items.get(i));
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.addProperty("last_page", lastPage(items.size()));
        return new Reply(200, body);
    }

    public static int lastPage(int count) {
        return Math.max(1, (count + PAGE - 1) / PAGE);
    }

    public static JsonObject message(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return body;
    }

    /** Thrown by a handler to answer with an error status and {"message": ...}. */
    public static class Failure extends RuntimeException {
        public final int status;
        public final JsonObject body;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
            this.body = message(message);
        }

        public Failure(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }
}
