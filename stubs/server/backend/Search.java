// Part of the backend stand-in (see Server): the search form and its results (issue 10).
package backend;

public class Search {

    static void routes(Server server) {
    }
}
