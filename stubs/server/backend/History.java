// Part of the backend stand-in (see Server): conversations, favourites, blinks, views and gifts lists (issue 8).
package backend;

public class History {

    static void routes(Server server) {
    }
}
