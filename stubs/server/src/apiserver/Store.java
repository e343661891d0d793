// Part of the replacement API server (stubs/server): the data, in memory, seeded from stubs/server/data.json
// (one top-level key per collection, each an array of objects). ApiServer runs each route while holding the
// Store's lock, so a route's reads and writes together are atomic.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Store {

    private static final Map<String, List<JsonObject>> DATA = load();

    private Store() {
    }

    /** The live items of a collection; empty when data.json has none. */
    public static synchronized List<JsonObject> list(String name) {
        List<JsonObject> items = DATA.get(name);
        if (items == null) {
            items = new ArrayList<>();
            DATA.put(name, items);
        }
        return items;
    }

    /** The first item whose field equals value, compared as text, or null. */
    public static synchronized JsonObject find(String name, String field, Object value) {
        for (JsonObject item : list(name)) {
            JsonElement v = item.get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) {
                return item;
            }
        }
        return null;
    }

    /** Adds item with the next free whole-number id in idField and returns that id. */
    public static synchronized long add(String name, String idField, JsonObject item) {
        long id = 1;
        for (JsonObject other : list(name)) {
            if (other.has(idField)) {
                id = Math.max(id, other.get(idField).getAsLong() + 1);
            }
        }
        item.addProperty(idField, id);
        list(name).add(item);
        return id;
    }

    private static Map<String, List<JsonObject>> load() {
        Map<String, List<JsonObject>> data = new HashMap<>();
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)) {
            JsonObject root = new Gson().fromJson(in, JsonObject.class);
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                List<JsonObject> items = new ArrayList<>();
                for (JsonElement item : e.getValue().getAsJsonArray()) {
                    items.add(item.getAsJsonObject());
                }
                data.put(e.getKey(), items);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stubs/server/data.json (run from the repository root)", e);
        }
        return data;
    }
}
