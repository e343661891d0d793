// Part of the replacement API server (stubs/server): accounts. Sign-in with a phone number and the MD5 of the password,
// or with a third-party identity (its user is made on the first sign-in); each sign-in keeps a "userLogin" record.
// The SMS codes stand in for the SMS gateway: each code is logged and kept per phone number in "sms". Also sign-up,
// avatar uploads (kept in memory) and the password reset; and Weibo's users/show, standing in for Weibo's open API.
package apiserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class AccountRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** The uploaded images, by the name in their url. */
    private static final Map<String, byte[]> IMAGES = new HashMap<>();

    private AccountRoutes() {
    }

    static void add() {
        ApiServer.on("POST", "/userLogin", AccountRoutes::login);
        ApiServer.on("POST", "/sms", AccountRoutes::sms);
        ApiServer.on("POST", "/user", AccountRoutes::register);
        ApiServer.on("PUT", "/user/passwordReset", AccountRoutes::resetPassword);
        ApiServer.on("POST", "/imageRes", AccountRoutes::upload);
        ApiServer.on("GET", "/imageRes/{name}", AccountRoutes::image);
        ApiServer.on("GET", "/2/users/show.json", AccountRoutes::weiboUser);
    }

    /**
     * mediaType "my": phoneNumber and password (MD5) must match a user. Any other mediaType (wb, qq, wx) signs in
     * the identity given as "<mediaType>Uid", making its user from name, avatar and gender the first time.
     */
    private static Object login(Request req) {
        String mediaType = req.need("mediaType");
        JsonObject user;
        if ("my".equals(mediaType)) {
            user = Store.find("user", "phoneNumber", req.need("phoneNumber"));
            if (user == null) {
                throw new ApiError(400, "该手机号尚未注册");
            }
            if (!req.need("password").equals(PeopleRoutes.text(user, "password"))) {
                throw new ApiError(400, "密码错误");
            }
        } else {
            String field = mediaType + "Uid";
            user = Store.find("user", field, req.need(field));
            if (user == null) {
                user = newUser(req);
                user.addProperty(field, req.get(field));
                Store.add("user", "userId", user);
            }
        }
        user.addProperty("lastLoginTime", ArticleRoutes.now());
        JsonObject login = new JsonObject();
        login.addProperty("uid", PeopleRoutes.text(user, "userId"));
        login.addProperty("mediaType", mediaType);
        login.addProperty("appOs", req.get("appOs"));
        login.addProperty("loginTime", ArticleRoutes.now());
        login.addProperty("signOut", false);
        long loginId = Store.add("userLogin", "userLoginId", login);
        JsonObject body = new JsonObject();
        body.addProperty("userId", PeopleRoutes.text(user, "userId"));
        body.addProperty("name", PeopleRoutes.text(user, "name"));
        body.addProperty("avatar", ArticleRoutes.url(PeopleRoutes.text(user, "avatar")));
        body.addProperty("userLoginId", String.valueOf(loginId));
        return new Reply("200", "登录成功", body);
    }

    /** Sends (logs) a new 6-digit code for the phone number; type "register" or "resetPassword". */
    private static Object sms(Request req) {
        String phone = req.need("phoneNumber");
        String type = req.need("type");
        boolean known = Store.find("user", "phoneNumber", phone) != null;
        if ("register".equals(type) && known) {
            throw new ApiError(400, "该手机号已注册");
        }
        if ("resetPassword".equals(type) && !known) {
            throw new ApiError(400, "该手机号尚未注册");
        }
        JsonObject sms = new JsonObject();
        sms.addProperty("phoneNumber", phone);
        sms.addProperty("type", type);
        sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        sms.addProperty("createTime", ArticleRoutes.now());
        long smsId = Store.add("sms", "smsId", sms);
        System.out.println("[SMS] to " + phone + ": 验证码 " + PeopleRoutes.text(sms, "code") + " (" + type + ")");
        JsonObject body = new JsonObject();
        body.addProperty("smsId", String.valueOf(smsId));
        return new Reply("200", "验证码已发送", body);
    }

    /** Makes a phone user once smsId and captcha match a register code sent to that number. */
    private static Object register(Request req) {
        String phone = req.need("phoneNumber");
        checkCode(req, phone, "register");
        if (Store.find("user", "phoneNumber", phone) != null) {
            throw new ApiError(400, "该手机号已注册");
        }
        JsonObject user = newUser(req);
        user.addProperty("phoneNumber", phone);
        user.addProperty("password", req.need("password"));
        Store.add("user", "userId", user);
        JsonObject body = user.deepCopy();
        body.remove("password");
        return new Reply("200", "注册成功", body);
    }

    /** Sets a new password (MD5) once smsId and captcha match a resetPassword code sent to that number. */
    private static Object resetPassword(Request req) {
        String phone = req.need("phoneNumber");
        checkCode(req, phone, "resetPassword");
        JsonObject user = Store.find("user", "phoneNumber", phone);
        if (user == null) {
            throw new ApiError(400, "该手机号尚未注册");
        }
        user.addProperty("password", req.need("password"));
        return new Reply("200", "修改成功", null);
    }

    /** Keeps the uploaded "file" and answers [{imageResId, type, url}]. */
    private static Object upload(Request req) {
        Request.Upload file = req.files.get("file");
        if (file == null) {
            throw new ApiError(400, "缺少参数: file");
        }
        JsonObject image = new JsonObject();
        image.addProperty("type", req.get("type"));
        long id = Store.add("imageRes", "imageResId", image);
        String name = id + "_" + file.filename;
        IMAGES.put(name, file.data);
        image.addProperty("url", ApiServer.start() + "/imageRes/" + name);
        return new JsonObject[]{image};
    }

    /** An uploaded image, else a placeholder of stubs/server/files/imageRes (e.g. avatar.png). */
    private static Object image(Request req) {
        byte[] data = IMAGES.get(req.get("name"));
        return data != null ? data : file("imageRes", req.get("name"));
    }

    /** Weibo's users/show for the uid the Weibo sign-in stand-in gave: Weibo's own format, no envelope. */
    private static Object weiboUser(Request req) {
        req.need("access_token");
        String uid = req.need("uid");
        JsonObject user = new JsonObject();
        user.addProperty("id", Long.parseLong(uid));
        user.addProperty("screen_name", "微博用户" + uid);
        user.addProperty("avatar_hd", ApiServer.start() + "/imageRes/avatar.png");
        user.addProperty("gender", "m");
        return user.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A file of stubs/server/files/<dir>: 404 when there is none. */
    static byte[] file(String dir, String name) {
        try {
            return Files.readAllBytes(Paths.get("stubs/server/files", dir, name));
        } catch (IOException e) {
            throw new ApiError(404, "没有这个文件");
        }
    }

    private static JsonObject newUser(Request req) {
        JsonObject user = new JsonObject();
        user.addProperty("name", req.need("name"));
        String avatar = req.get("avatar");
        user.addProperty("avatar", avatar == null || avatar.isEmpty() ? ApiServer.start() + "/imageRes/avatar.png" : avatar);
        user.addProperty("gender", req.get("gender"));
        user.addProperty("gold", 0);
        user.addProperty("money", 0);
        user.addProperty("likedNumber", 0);
        user.addProperty("createTime", ArticleRoutes.now());
        return user;
    }

    private static void checkCode(Request req, String phone, String type) {
        JsonObject sms = Store.find("sms", "smsId", req.need("smsId"));
        if (sms == null || !phone.equals(PeopleRoutes.text(sms, "phoneNumber"))
                || !type.equals(PeopleRoutes.text(sms, "type"))
                || !req.need("captcha").equals(PeopleRoutes.text(sms, "code"))) {
            throw new ApiError(400, "验证码错误");
        }
    }
}
