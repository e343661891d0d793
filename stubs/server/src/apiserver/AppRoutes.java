// Part of the replacement API server (stubs/server): app-wide endpoints (the update check and the files it lists).
package apiserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class AppRoutes {

    private AppRoutes() {
    }

    static void add() {
        ApiServer.on("GET", "/appVersion", AppRoutes::versions);
        ApiServer.on("GET", "/appVersion/{name}", req -> AccountRoutes.file("appVersion", req.get("name")));
    }

    /**
     * The app versions of collection "appVersion" for the os and status asked, newest first by sort; a url given
     * as a path (a file of stubs/server/files/appVersion) is made into this server's url.
     */
    private static Object versions(Request req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : Store.list("appVersion")) {
            if (req.fits(v, "os", "status")) {
                JsonObject copy = v.deepCopy();
                copy.addProperty("url", ArticleRoutes.url(copy.get("url").getAsString()));
                found.add(copy);
            }
        }
        return Reply.page(found, req);
    }
}
