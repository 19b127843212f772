/*
 * Stand-in for Logger's static facade (the orhanobut Logger library is not served by any
 * registry here): writes through android.util.Log.
 */
package com.orhanobut.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger {

    private static final String TAG = "Logger";

    private static final int JSON_INDENT = 2;

    private Logger() {
    }

    /**
     * @param args values for the %s places of message; none leaves message as it is
     */
    public static void e(String message, Object... args) {
        Log.e(TAG, args.length == 0 ? String.valueOf(message) : String.format(message, args));
    }

    /**
     * Logs a JSON object or array indented; any other text is logged as it is.
     */
    public static void json(String json) {
        String text = json == null ? "" : json.trim();
        try {
            if (text.startsWith("{")) {
                text = new JSONObject(text).toString(JSON_INDENT);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(JSON_INDENT);
            }
        } catch (JSONException e) {
            Log.d(TAG, "Invalid Json: " + e.getMessage());
        }
        Log.d(TAG, text);
    }
}
