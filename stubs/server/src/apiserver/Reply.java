// Part of the replacement API server (stubs/server): the envelope the app reads, {"status", "message", "body"}.
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Reply {

    public final String status;
    public final String message;
    public final Object body;

    public Reply(String status, String message, Object body) {
        this.status = status;
        this.message = message;
        this.body = body;
    }

    /**
     * One page of items, ordered by the request's sort=field[,desc] and cut by page (from 0) and size; an
     * empty page is answered with the message " no content " and no body, which the lists read as the end.
     */
    public static Reply page(List<JsonObject> items, Request req) {
        List<JsonObject> sorted = new ArrayList<>(items);
        String sort = req.get("sort");
        if (sort != null && !sort.isEmpty()) {
            final String[] by = sort.split(",");
            Comparator<JsonObject> order = new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return compareValues(a.get(by[0]), b.get(by[0]));
                }
            };
            sorted.sort(by.length > 1 && by[1].equalsIgnoreCase("desc") ? order.reversed() : order);
        }
        int size = req.getInt("size", 20);
        int from = Math.min(req.getInt("page", 0) * size, sorted.size());
        List<JsonObject> page = sorted.subList(from, Math.min(from + size, sorted.size()));
        return page.isEmpty() ? new Reply("200", " no content ", null) : new Reply("200", "ok", page);
    }

    private static int compareValues(JsonElement a, JsonElement b) {
        if (a == null || a.isJsonNull() || b == null || b.isJsonNull()) {
            return (a == null || a.isJsonNull() ? 0 : 1) - (b == null || b.isJsonNull() ? 0 : 1);
        }
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.isJsonPrimitive() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareTo(b.getAsString());
    }
}
