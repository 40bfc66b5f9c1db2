// Part of the backend stand-in (see Server): one request, with its parameters and caller.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

public class Req {

    public final Server server;
    public final Store store;
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final JsonObject body;
    /** The authtoken header, or null. */
    public final String token;

    Req(Server server, RecordedRequest request, String path, Map<String, String> query) {
        this.server = server;
        this.store = server.store;
        this.method = request.getMethod();
        this.path = path;
        this.query = query;
        this.body = Server.parseBody(request);
        this.token = request.getHeader("authtoken");
    }

    /** The member this token is logged in as; 401 when there is none. */
    public Member me() {
        Member member = store.memberOf(token);
        if (member == null) throw new Reply.Failure(401, "Your session has ended. Please log in again.");
        member.lastSeen = Store.now();
        return member;
    }

    public boolean has(String name) {
        return query.containsKey(name) || (body.has(name) && !body.get(name).isJsonNull());
    }

    /** A parameter from the query string or the JSON body; 400 when it is missing. */
    public String str(String name) {
        if (query.containsKey(name)) return query.get(name);
        JsonElement value = body.get(name);
        if (value == null || value.isJsonNull()) throw new Reply.Failure(400, "Missing " + name);
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public String str(String name, String fallback) {
        return has(name) ? str(name) : fallback;
    }

    public int num(String name) {
        try {
            return (int) Double.parseDouble(str(name));
        } catch (NumberFormatException e) {
            throw new Reply.Failure(400, "Bad " + name);
        }
    }

    public int num(String name, int fallback) {
        return has(name) ? num(name) : fallback;
    }

    public double real(String name) {
        return Double.parseDouble(str(name));
    }

    public boolean bool(String name) {
        String value = str(name);
        return value.equals("true") || value.equals("1");
    }

    public int page() {
        return Math.max(1, num("page", 1));
    }
}
