// Part of the replacement API server (stubs/server): one request as the routes see it.
package apiserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class Request {

    public final String method;
    /** The path after /api, e.g. "/user/7". */
    public final String path;
    /** Query, form and multipart fields and the route's {name} path parts; a repeated name keeps its last value. */
    public final Map<String, String> params = new HashMap<>();
    /** The files of a multipart body, by field name. */
    public final Map<String, Upload> files = new HashMap<>();

    public Request(String method, String path) {
        this.method = method;
        this.path = path;
    }

    /** A parameter, or null. */
    public String get(String name) {
        return params.get(name);
    }

    /** A parameter that must be given: 400 when it is missing or empty. */
    public String need(String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, "缺少参数: " + name);
        }
        return value;
    }

    /** A whole-number parameter, or def when it is missing or empty: 400 when it is not a number. */
    public int getInt(String name, int def) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "参数错误: " + name);
        }
    }

    /** Whether, for each of the fields given as a parameter, the item holds that value (compared as text). */
    public boolean fits(JsonObject item, String... fields) {
        for (String field : fields) {
            String wanted = params.get(field);
            if (wanted != null && !(item.has(field) && item.get(field).getAsString().equals(wanted))) {
                return false;
            }
        }
        return true;
    }

    public static class Upload {
        public final String filename;
        public final byte[] data;

        public Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }
}
