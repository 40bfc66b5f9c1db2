// Part of the backend stand-in (see Server): my profile, edit profile, photos, video, matching (issue 4).
package backend;

public class Profile {

    static void routes(Server server) {
    }
}
