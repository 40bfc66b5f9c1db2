// Part of the backend stand-in (see Server): one request, with its parameters and caller.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.RecordedRequest;

public class Req {

    public final Server server;
    public final Store store;
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final JsonObject body;
    /** The body as sent, and its Content-Type header (multipart uploads, see part). */
    public final byte[] raw;
    public final String contentType;
    /** The authtoken header, or null. */
    public final String token;
    /** The lang header (the device's language, e.g. "en"), or null. */
    public final String lang;

    Req(Server server, RecordedRequest request, String path, Map<String, String> query) {
        this.server = server;
        this.store = server.store;
        this.method = request.getMethod();
        this.path = path;
        this.query = query;
        this.raw = request.getBody().readByteArray();
        this.contentType = request.getHeader("Content-Type");
        String text = new String(raw, StandardCharsets.UTF_8);
        this.body = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        this.token = request.getHeader("authtoken");
        this.lang = request.getHeader("lang");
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

    /** The Base64 "picture" parameter, decoded; 400 when it is not a picture. */
    public byte[] picture() {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(str("picture"));
            if (bytes.length == 0) throw new IllegalArgumentException();
            return bytes;
        } catch (IllegalArgumentException e) {
            throw new Reply.Failure(400, "The picture is not valid.");
        }
    }

    /** The bytes of one part of a multipart/form-data body, by its field name; 400 when missing. */
    public byte[] part(String name) {
        String type = contentType == null ? "" : contentType;
        if (!type.contains("boundary=")) throw new Reply.Failure(400, "Not a multipart body");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        // ISO-8859-1 maps each byte to one char and back, so the file bytes survive the split.
        for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"" + name + "\"")) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        throw new Reply.Failure(400, "Missing " + name);
    }

    public int page() {
        return Math.max(1, num("page", 1));
    }
}
