// Part of the replacement API server (stubs/server): the "me" area: the calorie history derived from the game-time
// reports, feedback, the shop's goods, and the sign-out that closes a login.
package apiserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class MyRoutes {

    /** Calories burnt per second of play. */
    private static final double CALORIES_PER_SECOND = 0.1;

    private MyRoutes() {
    }

    static void add() {
        ApiServer.on("GET", "/user/calorie", MyRoutes::calorie);
        ApiServer.on("POST", "/feedback", MyRoutes::feedback);
        ApiServer.on("GET", "/goods", MyRoutes::goods);
        ApiServer.on("PUT", "/userLogin/{loginId}/signOut", MyRoutes::signOut);
    }

    /**
     * One record per day the user played, oldest first, from the "gametime" reports {uid, time (seconds),
     * createTime "yyyy-MM-dd HH:mm:ss", ...} that GameTimeRoutes keeps: value = play seconds times
     * CALORIES_PER_SECOND (one decimal), createTime = "M.d", rank A (60 and up), B (30), C (10) or D.
     */
    private static Object calorie(Request req) {
        String uid = req.need("uid");
        Map<String, Double> seconds = new TreeMap<>();
        for (JsonObject t : PeopleRoutes.where("gametime", "uid", uid)) {
            String day = t.get("createTime").getAsString().substring(0, 10);
            seconds.put(day, seconds.getOrDefault(day, 0.0) + t.get("time").getAsDouble());
        }
        List<JsonObject> body = new ArrayList<>();
        for (Map.Entry<String, Double> e : seconds.entrySet()) {
            double value = Math.round(e.getValue() * CALORIES_PER_SECOND * 10) / 10.0;
            JsonObject record = new JsonObject();
            record.addProperty("value", value);
            String[] ymd = e.getKey().split("-");
            record.addProperty("createTime", Integer.parseInt(ymd[1]) + "." + Integer.parseInt(ymd[2]));
            record.addProperty("rank", value >= 60 ? "A" : value >= 30 ? "B" : value >= 10 ? "C" : "D");
            body.add(record);
        }
        return body;
    }

    /** Keeps a feedback {uid, content, createTime} in "feedback". */
    private static Object feedback(Request req) {
        JsonObject item = new JsonObject();
        item.addProperty("uid", req.get("uid"));
        item.addProperty("content", req.need("content"));
        item.addProperty("createTime", ArticleRoutes.now());
        Store.add("feedback", "feedbackId", item);
        return item;
    }

    /** The goods page asked, with their image and page paths made into this server's urls (files served by ArticleRoutes). */
    private static Object goods(Request req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : Store.list("goods")) {
            JsonObject copy = g.deepCopy();
            copy.addProperty("avatar", ArticleRoutes.url(g.get("avatar").getAsString()));
            copy.addProperty("url", ArticleRoutes.url(g.get("url").getAsString()));
            JsonObject recommender = copy.getAsJsonObject("recommender");
            recommender.addProperty("avatar", ArticleRoutes.url(recommender.get("avatar").getAsString()));
            found.add(copy);
        }
        return Reply.page(found, req);
    }

    /** Closes the login (signOut, signOutTime): the user counts as offline from then on. */
    private static Object signOut(Request req) {
        JsonObject login = Store.find("userLogin", "userLoginId", req.get("loginId"));
        if (login == null) {
            throw new ApiError(404, "没有这个登录");
        }
        login.addProperty("signOut", true);
        login.addProperty("signOutTime", ArticleRoutes.now());
        return login;
    }
}
