// Part of the backend stand-in (see Server): plans, checkout, expired subscription (issue 12).
package backend;

public class Plans {

    static void routes(Server server) {
    }
}
