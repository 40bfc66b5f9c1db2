// Part of the backend stand-in (see Server): discover cards, likes, happy stories (issue 7).
package backend;

public class Discover {

    static void routes(Server server) {
    }
}
