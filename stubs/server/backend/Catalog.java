// Part of the backend stand-in (see Server): products, services, redeeming (issue 13).
package backend;

public class Catalog {

    static void routes(Server server) {
    }
}
