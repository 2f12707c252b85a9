package app.util2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the speech recogniser's JSON results: dictation results ({"ws":[{"cw":[{"w":..}]}]}) give
 * their words joined, translation results ({"trans_result":{"src":..,"dst":..}}) give one field.
 */
public class ResultParser {

    /**
     * Any parse failure is only logged, and the words read before it are returned. Input with no
     * "ws" array gives "".
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // the first candidate of each word is the best one
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    public static String parseResult(String json) {
        return parseIatResult(json);
    }

    public static String parse(String json) {
        return parseIatResult(json);
    }

    public static String parseText(String json) {
        return parseIatResult(json);
    }

    /** One field ("src" or "dst") of a translation result; "" when it is missing. */
    public static String parseTransResult(String json, String key) {
        try {
            JSONObject trans = new JSONObject(json).optJSONObject("trans_result");
            // optString also gives "" for a missing key, so a missing field and an empty one look
            // the same.
            return trans == null ? "" : trans.optString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String parseField(String json, String key) {
        return parseTransResult(json, key);
    }
}
