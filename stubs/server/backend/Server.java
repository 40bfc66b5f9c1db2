// Stand-in for the app's backend, which cannot be had: the REST API under /api/v1/ and the chat
// socket under /api/, served on one local port by okhttp's MockWebServer with a Dispatcher. It keeps
// its state in memory (Store), starts with a little seed data and computes every answer from that
// state and the request. Run on its own with `main`, or in-process from the tests.
package backend;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class Server extends Dispatcher {

    /** One API call: "METHOD path" is looked up in the routes. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final MockWebServer web = new MockWebServer();
    public Store store;
    private volatile long lastAnswer = System.currentTimeMillis();

    /** Starts serving on 127.0.0.1 at this port (0: any free port). */
    public Server(int port) throws IOException {
        Account.routes(this);
        Profile.routes(this);
        People.routes(this);
        Device.routes(this);
        Discover.routes(this);
        History.routes(this);
        Chat.routes(this);
        Search.routes(this);
        Settings.routes(this);
        Plans.routes(this);
        Catalog.routes(this);
        web.setDispatcher(this);
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        web.start(InetAddress.getByName("127.0.0.1"), port);
        store = new Store("http://127.0.0.1:" + web.getPort() + "/");
    }

    /** Sets the handler of a call and returns the one it replaces. */
    public Handler route(String method, String path, Handler handler) {
        return routes.put(method + " " + path, handler);
    }

    public void stop() throws IOException {
        web.shutdown();
    }

    /** Starts again from the seed data. */
    public synchronized void reset() {
        store = new Store(store.base);
    }

    public String endpoint() {
        return "http://127.0.0.1:" + web.getPort() + "/api/v1/";
    }

    public String wsEndpoint() {
        return "ws://127.0.0.1:" + web.getPort() + "/api/";
    }

    /** Notes that the server has just answered something (a request or a socket frame). */
    void answered() {
        lastAnswer = System.currentTimeMillis();
    }

    /** True when no request has been answered for this many milliseconds. */
    public boolean quietFor(long millis) {
        return System.currentTimeMillis() - lastAnswer > millis;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            return answer(request);
        } finally {
            answered();
        }
    }

    private MockResponse answer(RecordedRequest request) {
        // From the request line, which keeps a query with spaces whole (getPath stops at the first
        // space); a phone's HTTP stack would have sent them encoded.
        String line = request.getRequestLine();
        String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        synchronized (this) {
            try {
                if (path.startsWith("/media/")) {
                    byte[] bytes = store.media.get(path.substring("/media/".length()));
                    if (bytes == null) bytes = Settings.qr(store, path.substring("/media/".length()));
                    if (bytes == null) return new MockResponse().setResponseCode(404);
                    String type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
                    return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(bytes));
                }
                if (path.equals("/api/")) return new MockResponse().withWebSocketUpgrade(new Chat.Socket(this));
                if (path.startsWith("/checkout/")) return Plans.page(store, request, path.substring("/checkout/".length()));
                if (path.startsWith("/api/v1/")) {
                    Req req = new Req(this, request, path.substring("/api/v1/".length()), query(target));
                    Handler handler = routes.get(request.getMethod() + " " + req.path);
                    if (handler == null) {
                        return json(404, Reply.message("Unknown call " + request.getMethod() + " " + req.path));
                    }
                    Reply reply = handler.handle(req);
                    return json(reply.status, reply.body);
                }
                return new MockResponse().setResponseCode(404);
            } catch (Reply.Failure failure) {
                return json(failure.status, failure.body);
            } catch (Exception e) {
                e.printStackTrace();
                return json(500, Reply.message("Server error: " + e));
            }
        }
    }

    private static MockResponse json(int status, JsonElement body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body == null ? "" : body.toString());
    }

    /** The app writes query values without URL-encoding; decode leniently. */
    private static Map<String, String> query(String target) {
        Map<String, String> map = new HashMap<>();
        int q = target.indexOf('?');
        if (q < 0) return map;
        for (String pair : target.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
            } catch (Exception e) {
                // keep the raw text
            }
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }

    /** Serves until killed. Port from the first argument or -Douyuan.server.port (default 8080). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("ouyuan.server.port", 8080);
        Server server = new Server(port);
        System.out.println("API:    " + server.endpoint());
        System.out.println("Socket: " + server.wsEndpoint());
        Thread.currentThread().join();
    }
}
