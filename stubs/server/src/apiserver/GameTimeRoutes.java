// Part of the replacement API server (stubs/server): the games' play-time report (AppURL.submitGame).
package apiserver;

import com.google.gson.JsonObject;

final class GameTimeRoutes {

    private GameTimeRoutes() {
    }

    static void add() {
        ApiServer.on("POST", "/gametime", GameTimeRoutes::submit);
    }

    /** Keeps one "gametime" record per round played and adds its gold to the player's in "user". */
    private static Object submit(Request req) {
        JsonObject record = new JsonObject();
        record.addProperty("uid", req.need("uid"));
        record.addProperty("deviceId", req.getInt("deviceId", 0));
        record.addProperty("gameId", req.get("gameId"));
        record.addProperty("time", req.getInt("time", 0));
        record.addProperty("score", req.getInt("score", 0));
        record.addProperty("gold", req.getInt("gold", 0));
        record.addProperty("createTime", ArticleRoutes.now());
        Store.add("gametime", "gametimeId", record);
        JsonObject user = Store.find("user", "userId", record.get("uid").getAsString());
        if (user != null) {
            int gold = user.has("gold") ? user.get("gold").getAsInt() : 0;
            user.addProperty("gold", gold + record.get("gold").getAsInt());
        }
        return record;
    }
}
