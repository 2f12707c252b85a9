// Stand-in for the app's own server, which can't be had: its data. The catalogue, the seed users
// and the site settings come from the JSON files of the data folder; accounts, sessions, SMS codes,
// carts, orders and each user's records live in memory from the start of the server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Store {
    static File dir;
    static JsonObject site;
    static final Map<String, JsonObject> items = new ConcurrentHashMap<>();
    static final List<JsonObject> catalogue = new ArrayList<>();
    /** users by id; sessions map a token to a user id; codes map a phone to its last SMS code */
    static final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    static final Map<String, String> sessions = new ConcurrentHashMap<>();
    static final Map<String, String> codes = new ConcurrentHashMap<>();
    static final List<JsonObject> orders = new ArrayList<>();
    private static final AtomicLong ids = new AtomicLong(1000);

    private Store() {
    }

    static synchronized void load() throws IOException {
        dir = folder();
        items.clear();
        catalogue.clear();
        users.clear();
        sessions.clear();
        codes.clear();
        orders.clear();
        site = read("site.json").getAsJsonObject();
        for (JsonElement e : read("catalogue.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("resId")) o.addProperty("resId", o.get("id").getAsString());
            if (!o.has("goodsId")) o.addProperty("goodsId", o.get("id").getAsString());
            // on sale (the detail pages show an item of another state as lost), by its authors as the detail pages read them
            if (!o.has("state")) o.addProperty("state", 5);
            if (o.has("authorList") && !o.has("principalAuthorList")) o.add("principalAuthorList", o.get("authorList"));
            if (o.has("audioList")) {
                // an audio's file is the WAV tone Site makes: its size in bytes (AudioEntity.size)
                for (JsonElement a : o.getAsJsonArray("audioList")) {
                    JsonObject audio = a.getAsJsonObject();
                    if (!audio.has("size")) audio.addProperty("size", Site.tone(audio.get("duration").getAsInt()).length);
                }
            }
            if (o.has("vid") && !o.has("videoList")) {
                // the app finds an item's videos in videoList (Material.getVideoList)
                JsonObject video = new JsonObject();
                video.add("vid", o.get("vid"));
                JsonArray videos = new JsonArray();
                videos.add(video);
                o.add("videoList", videos);
            }
            catalogue.add(o);
            items.put(o.get("id").getAsString(), o);
        }
        for (JsonElement e : read("users.json").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            users.put(u.get("id").getAsString(), u);
        }
    }

    /**
     * The data folder: the system property phonelawyer.server.data, else stubs/server/data in the
     * working directory or above it, or above the server's own classes.
     */
    private static File folder() {
        String set = System.getProperty("phonelawyer.server.data");
        if (set != null) return new File(set);
        List<File> starts = new ArrayList<>();
        starts.add(new File("").getAbsoluteFile());
        try {
            starts.add(new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory only
        }
        for (File start : starts) {
            for (File d = start; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/server/data");
                if (f.isDirectory()) return f;
            }
        }
        return new File("stubs/server/data");
    }

    static JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    static String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    // ---- catalogue

    /** A copy of a catalogue item, its "@id" references expanded, or null. */
    static JsonObject item(String id) {
        JsonObject o = id == null ? null : items.get(id);
        return o == null ? null : expand(o).getAsJsonObject();
    }

    /**
     * Deep copy in which each string "@id" becomes that item, two levels down; references below
     * that are left out (a list of them becomes empty), so that each answer is finite.
     */
    static JsonElement expand(JsonElement e) {
        return expand(e, 2);
    }

    private static JsonElement expand(JsonElement e, int depth) {
        if (isRef(e)) {
            JsonObject o = items.get(e.getAsString().substring(1));
            return o == null || depth < 0 ? JsonNull.INSTANCE : expand(o, depth - 1);
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                JsonElement y = expand(x, depth);
                if (!y.isJsonNull() || !isRef(x)) a.add(y);
            }
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                JsonElement y = expand(x.getValue(), depth);
                if (!y.isJsonNull()) o.add(x.getKey(), y);
            }
            return o;
        }
        return e.deepCopy();
    }

    private static boolean isRef(JsonElement e) {
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("@");
    }

    static int type(JsonObject item) {
        return item.has("type") ? item.get("type").getAsInt() : 0;
    }

    /** Catalogue items of the given types (all when none given), in file order. */
    static List<JsonObject> ofType(int... types) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : catalogue) {
            if (types.length == 0) out.add(o);
            for (int t : types) if (type(o) == t) out.add(o);
        }
        return out;
    }

    /** True when every word of the keyword is found in the item's titles, authors, brief or tags. */
    static boolean matches(JsonObject item, String keyword) {
        String text = (str(item, "titleCn") + " " + str(item, "name") + " " + str(item, "title") + " " + str(item, "authorName")
                + " " + str(item, "brief") + " " + str(item, "keywords")).toLowerCase();
        for (String w : keyword.toLowerCase().replace("\"", "").split("[\\s,]+")) {
            if (!w.isEmpty() && !text.contains(w)) return false;
        }
        return true;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** One page of a list: pageNo/page (from 1) and pageSize/size, or start (from 0) and size. */
    static JsonArray page(List<? extends JsonElement> all, StandInServer.Req req) {
        int size = req.num("pageSize", req.num("size", req.num("rows", 10)));
        int from;
        if (req.str("start") != null && req.str("pageNo") == null) from = req.num("start", 0);
        else from = (Math.max(1, req.num("pageNo", req.num("page", req.num("pageIndex", 1)))) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, from); i < all.size() && i < from + size; i++) out.add(expand(all.get(i)));
        return out;
    }

    static JsonArray array(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) a.add(expand(e));
        return a;
    }

    // ---- users

    static JsonObject userByToken(String token) {
        String id = token == null ? null : sessions.get(token);
        return id == null ? null : users.get(id);
    }

    static JsonObject userByAccount(String account) {
        for (JsonObject u : users.values()) {
            if (account != null && (account.equals(str(u, "phone")) || account.equals(str(u, "email")))) return u;
        }
        return null;
    }

    static String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, str(user, "id"));
        user.addProperty("token", token);
        return token;
    }

    /** A user's own list (cart, bought, folders, history, ...), created empty on first use. */
    static JsonArray list(JsonObject user, String name) {
        if (!user.has(name) || !user.get(name).isJsonArray()) user.add(name, new JsonArray());
        return user.getAsJsonArray(name);
    }

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.isJsonObject() && value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    static boolean remove(JsonArray list, String key, String value) {
        for (int i = 0; i < list.size(); i++) {
            JsonElement e = list.get(i);
            String v = e.isJsonObject() ? str(e.getAsJsonObject(), key) : e.getAsString();
            if (v.equals(value)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    static boolean contains(JsonArray list, String value) {
        return list.contains(new JsonPrimitive(value));
    }

    static double money(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
