// Part of the replacement API server (stubs/server): app-wide endpoints (the update check).
package apiserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class AppRoutes {

    private AppRoutes() {
    }

    static void add() {
        ApiServer.on("GET", "/appVersion", AppRoutes::versions);
    }

    /** The app versions of collection "appVersion" for the os and status asked, newest first by sort. */
    private static Object versions(Request req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : Store.list("appVersion")) {
            if (req.fits(v, "os", "status")) {
                found.add(v);
            }
        }
        return Reply.page(found, req);
    }
}
