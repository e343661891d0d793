// Part of the replacement API server (stubs/server): the home screen's games, with the pages and images they show
// (placeholders in stubs/server/files/game).
package apiserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class GameRoutes {

    private GameRoutes() {
    }

    static void add() {
        ApiServer.on("GET", "/game", GameRoutes::games);
        ApiServer.on("GET", "/game/{name}", req -> AccountRoutes.file("game", req.get("name")));
    }

    /** The games of the status asked, one page by sort, with their page and image paths made into this server's urls. */
    private static Object games(Request req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : Store.list("game")) {
            if (req.fits(g, "status")) {
                JsonObject copy = g.deepCopy();
                copy.addProperty("url", ArticleRoutes.url(g.get("url").getAsString()));
                copy.addProperty("avatar", ArticleRoutes.url(g.get("avatar").getAsString()));
                found.add(copy);
            }
        }
        return Reply.page(found, req);
    }
}
