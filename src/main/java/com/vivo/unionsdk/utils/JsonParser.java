package com.vivo.unionsdk.utils;

import org.json.JSONObject;

/**
 * Reads one field of a JSON object without throwing. A null object, a missing key, a JSON null
 * or a value of the wrong type gives the default: 0, 0L, false, or null for strings and objects.
 * Numbers and booleans written as strings are converted, e.g. "12" reads as 12.
 */
public class JsonParser {

    public static int getInt(JSONObject json, String key) {
        if (json == null || key == null) {
            return 0;
        }
        return json.optInt(key, 0);
    }

    public static long getLong(JSONObject json, String key) {
        if (json == null || key == null) {
            return 0L;
        }
        return json.optLong(key, 0L);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        if (json == null || key == null) {
            return false;
        }
        return json.optBoolean(key, false);
    }

    public static String getString(JSONObject json, String key) {
        if (json == null || key == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        return json.optJSONObject(key);
    }
}
