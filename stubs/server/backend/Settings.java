// Part of the backend stand-in (see Server): settings (issue 11).
package backend;

public class Settings {

    static void routes(Server server) {
    }
}
