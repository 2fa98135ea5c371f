package net.youmi.android.core.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's JSON helpers, on the platform's org.json.
 */
public final class JsonUtils {

    public static JSONObject parse(String text) throws JSONException {
        return new JSONObject(text);
    }

    public static String getString(JSONObject object, String name, String defaultValue) {
        return object.optString(name, defaultValue);
    }
}
