// Part of the replacement API server (stubs/server): articles by channel, their comments, likes on comments and
// users, and the placeholder images under stubs/server/files.
package apiserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class ArticleRoutes {

    private ArticleRoutes() {
    }

    static void add() {
        ApiServer.on("GET", "/article", ArticleRoutes::articles);
        ApiServer.on("GET", "/article/{aid}", ArticleRoutes::article);
        ApiServer.on("GET", "/comments", ArticleRoutes::comments);
        ApiServer.on("POST", "/comments", ArticleRoutes::comment);
        ApiServer.on("POST", "/likes", ArticleRoutes::like);
        ApiServer.on("PUT", "/likes", ArticleRoutes::unlike);
        ApiServer.on("GET", "/files/{name}", req -> AccountRoutes.file("", req.get("name")));
    }

    /** A page of the articles of channelId, without their content. */
    private static Object articles(Request req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : Store.list("article")) {
            if (req.fits(a, "channelId")) {
                JsonObject row = a.deepCopy();
                row.remove("content");
                row.addProperty("avatar", url(a.get("avatar").getAsString()));
                found.add(row);
            }
        }
        return Reply.page(found, req);
    }

    /** One article with its content; each read counts a visit. */
    private static Object article(Request req) {
        JsonObject a = Store.find("article", "articleId", req.get("aid"));
        if (a == null) {
            throw new ApiError(404, "文章不存在");
        }
        a.addProperty("visitNumber", a.get("visitNumber").getAsInt() + 1);
        JsonObject out = a.deepCopy();
        out.addProperty("avatar", url(a.get("avatar").getAsString()));
        out.addProperty("content", a.get("content").getAsString().replace("\"/files/", "\"" + url("/files/")));
        return out;
    }

    /** The comments on entity eid of the type, newest first, with their likes and whether visitorId liked each. */
    private static Object comments(Request req) {
        String visitor = req.get("visitorId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : PeopleRoutes.where("comments", "entityId", req.need("eid"), "type", req.need("type"))) {
            String id = c.get("commentsId").getAsString();
            JsonObject row = new JsonObject();
            row.add("commentsId", c.get("commentsId"));
            row.add("content", c.get("content"));
            row.add("createTime", c.get("createTime"));
            row.addProperty("likedNumber", PeopleRoutes.where("likes", "type", "comment", "entityId", id).size());
            row.addProperty("isLike", !PeopleRoutes.where("likes", "type", "comment", "entityId", id, "uid",
                    String.valueOf(visitor)).isEmpty());
            JsonObject user = Store.find("user", "userId", c.get("uid").getAsString());
            if (user != null) {
                JsonObject creator = new JsonObject();
                creator.addProperty("userId", user.get("userId").getAsString());
                creator.add("name", user.get("name"));
                creator.add("money", user.get("money"));
                creator.addProperty("avatar", url(PeopleRoutes.text(user, "avatar")));
                row.add("creator", creator);
            }
            out.add(0, row);
        }
        return out;
    }

    private static Object comment(Request req) {
        JsonObject c = new JsonObject();
        c.addProperty("entityId", req.need("entityId"));
        c.addProperty("type", req.need("type"));
        c.addProperty("uid", req.need("uid"));
        c.addProperty("content", req.need("content"));
        c.addProperty("createTime", now());
        return Store.add("comments", "commentsId", c);
    }

    /** uid likes entityId (a comment or a user, by type) once. */
    private static Object like(Request req) {
        if (PeopleRoutes.where("likes", "uid", req.need("uid"), "type", req.need("type"), "entityId",
                req.need("entityId")).isEmpty()) {
            JsonObject like = new JsonObject();
            for (String field : new String[] {"uid", "type", "entityId", "entityUid"}) {
                like.addProperty(field, req.get(field));
            }
            like.addProperty("createTime", now());
            Store.add("likes", "likesId", like);
        }
        return null;
    }

    /** uid takes back the like. */
    private static Object unlike(Request req) {
        Store.list("likes").removeAll(PeopleRoutes.where("likes", "uid", req.need("uid"), "type", req.need("type"),
                "entityId", req.need("entityId")));
        return null;
    }

    /** A path of this server (seed images are kept as "/files/..."), as its URL; other values as they are. */
    static String url(String path) {
        return path != null && path.startsWith("/") ? ApiServer.start() + path : path;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
