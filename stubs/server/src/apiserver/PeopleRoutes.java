// Part of the replacement API server (stubs/server): users as a visitor sees them (likes, follows, online), the
// user list with its filters, the rank of a user by a field, and follows.
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class PeopleRoutes {

    private PeopleRoutes() {
    }

    static void add() {
        ApiServer.on("GET", "/user", PeopleRoutes::users);
        ApiServer.on("GET", "/user/{uid}", PeopleRoutes::user);
        ApiServer.on("GET", "/user/fieldRank", PeopleRoutes::rank);
        ApiServer.on("POST", "/userFollow", PeopleRoutes::follow);
        ApiServer.on("PUT", "/userFollow", PeopleRoutes::unfollow);
        ApiServer.on("GET", "/userFollow/follower", req -> follows(req, "entityId", "uid"));
        ApiServer.on("GET", "/userFollow/following", req -> follows(req, "uid", "entityId"));
    }

    /** A page of users; name keeps those whose name holds it, online=true/false those signed in or not. */
    private static Object users(Request req) {
        String name = req.get("name");
        String online = req.get("online");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : Store.list("user")) {
            JsonObject view = view(u, req.get("visitorId"));
            if ((name == null || text(u, "name").contains(name))
                    && (online == null || view.get("online").getAsString().equals(online))) {
                found.add(view);
            }
        }
        return Reply.page(found, req);
    }

    private static Object user(Request req) {
        return view(need(req.get("uid")), req.get("visitorId"));
    }

    /** The place of user uid when all users are ordered by field, highest first, as text. */
    private static Object rank(Request req) {
        String field = req.need("field");
        double mine = number(need(req.need("uid")), field);
        int place = 1;
        for (JsonObject u : Store.list("user")) {
            if (number(u, field) > mine) {
                place++;
            }
        }
        return String.valueOf(place);
    }

    /** uid follows entityId, once. */
    private static Object follow(Request req) {
        if (where("userFollow", "uid", req.need("uid"), "entityId", req.need("entityId")).isEmpty()) {
            JsonObject f = new JsonObject();
            f.addProperty("uid", req.get("uid"));
            f.addProperty("entityId", req.get("entityId"));
            f.addProperty("type", req.get("type"));
            f.addProperty("createTime", ArticleRoutes.now());
            Store.add("userFollow", "userFollowId", f);
        }
        return null;
    }

    /** uid no longer follows entityId (sent with isFollow=false). */
    private static Object unfollow(Request req) {
        Store.list("userFollow").removeAll(where("userFollow", "uid", req.need("uid"), "entityId", req.need("entityId")));
        return null;
    }

    /**
     * A page of the users on the other side of uid's follows (followers: by entityId, following: by uid); an
     * empty page has the message "还没有粉丝哦", the end the lists read.
     */
    private static Object follows(Request req, String by, String other) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject f : where("userFollow", by, req.need("uid"))) {
            JsonObject u = Store.find("user", "userId", f.get(other).getAsString());
            if (u != null) {
                found.add(view(u, req.get("visitorId")));
            }
        }
        Reply page = Reply.page(found, req);
        return page.body == null ? new Reply("200", "还没有粉丝哦", null) : page;
    }

    /**
     * The user as visitorId sees them: likes and follows counted, isFollow and isLike for the visitor, online when
     * the user's latest "userLogin" record (by its uid) is not signed out (signOut true).
     */
    private static JsonObject view(JsonObject u, String visitorId) {
        String id = u.get("userId").getAsString();
        String visitor = String.valueOf(visitorId);
        JsonObject v = new JsonObject();
        v.addProperty("userId", id);
        for (String field : new String[] {"name", "gender", "gold", "money", "lastLoginTime"}) {
            if (u.has(field)) {
                v.add(field, u.get(field));
            }
        }
        v.addProperty("avatar", ArticleRoutes.url(text(u, "avatar")));
        v.addProperty("likedNumber", where("likes", "type", "user", "entityId", id).size());
        v.addProperty("followerNumber", where("userFollow", "entityId", id).size());
        v.addProperty("followingNumber", where("userFollow", "uid", id).size());
        v.addProperty("isFollow", !where("userFollow", "uid", visitor, "entityId", id).isEmpty());
        v.addProperty("isLike", !where("likes", "uid", visitor, "type", "user", "entityId", id).isEmpty());
        JsonObject login = null;
        for (JsonObject l : where("userLogin", "uid", id)) {
            if (login == null || l.get("userLoginId").getAsLong() > login.get("userLoginId").getAsLong()) {
                login = l;
            }
        }
        v.addProperty("online", login != null && !"true".equals(text(login, "signOut")));
        return v;
    }

    private static JsonObject need(String userId) {
        JsonObject u = Store.find("user", "userId", userId);
        if (u == null) {
            throw new ApiError(404, "用户不存在");
        }
        return u;
    }

    private static double number(JsonObject item, String field) {
        String value = text(item, field);
        return value == null ? 0 : Double.parseDouble(value);
    }

    /** A field as text, or null when it is missing or null. */
    static String text(JsonObject item, String field) {
        JsonElement value = item.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The items of a collection whose fields hold the values given (field, value, field, value...), as text. */
    static List<JsonObject> where(String name, String... pairs) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : Store.list(name)) {
            boolean fits = true;
            for (int i = 0; i < pairs.length; i += 2) {
                fits &= pairs[i + 1].equals(text(item, pairs[i]));
            }
            if (fits) {
                found.add(item);
            }
        }
        return found;
    }
}
