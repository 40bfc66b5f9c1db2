// Part of the backend stand-in (see Server): favourites, blinks, blocks, reports, public profile, ranking, referees (issue 5).
package backend;

public class People {

    static void routes(Server server) {
    }
}
