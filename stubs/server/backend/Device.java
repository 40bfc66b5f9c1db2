// Part of the backend stand-in (see Server): location and push (issue 6).
package backend;

public class Device {

    static void routes(Server server) {
    }
}
