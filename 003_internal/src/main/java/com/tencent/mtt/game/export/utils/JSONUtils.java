package com.tencent.mtt.game.export.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers that never throw: bad input gives an empty object, a missing key 0 or "".
 */
public class JSONUtils {

    /**
     * Parses the text; null or invalid text gives an empty object, never null.
     */
    public static JSONObject convertJsonSafa(String json) {
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
            }
        }
        return new JSONObject();
    }

    public static int getIntSafe(JSONObject json, String key) {
        if (json == null || key == null) {
            return 0;
        }
        return json.optInt(key, 0);
    }

    /**
     * The value as text, "" when it is missing or the object is null.
     */
    public static String getStringSafe(JSONObject json, String key) {
        if (json == null || key == null) {
            return "";
        }
        return json.optString(key, "");
    }

    public static void putJsonValueSafe(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
        }
    }
}
