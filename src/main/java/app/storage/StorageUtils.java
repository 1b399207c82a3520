package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import app.core.DisplayIdValidation;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/** Preference helpers for the startup checks, and error details as JSON for the logs. */
public final class StorageUtils {
    public static boolean isValidDisplayId(String displayId) {
        // matches needs the whole id to fit the pattern. A null id throws.
        return DisplayIdValidation.DISPLAY_ID_PATTERN.matcher(displayId).matches();
    }

    /** The key that a string resource names. */
    public static String preferenceKey(SharedPreferences preferences, Context context, int keyResId) {
        return context.getString(keyResId);
    }

    /** A startup check runs until it is written false, so an unset key reads as true. */
    public static Object readPreference(SharedPreferences preferences, String key) {
        // getAll reads a value of any stored type, so a key written false stays false. Only a
        // missing key reads as true.
        Object value = preferences.getAll().get(key);
        return value != null ? value : Boolean.TRUE;
    }

    public static void writePreference(SharedPreferences preferences, String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types are stored as their String.valueOf text; a Float, for example, reads
            // back as a string.
            editor.putString(key, String.valueOf(value));
        }
        // commit writes the value to disk before it returns, unlike apply.
        editor.commit();
    }

    public static JSONObject errorToJson(Throwable error) {
        JSONObject json = new JSONObject();
        try {
            json.put("exception", error.getClass().getName());
            // getMessage may be null, and putting a null value removes the key, so the message is
            // then left out.
            json.put("message", error.getMessage());
            json.put("stackTrace", kotlin.ExceptionsKt.stackTraceToString(error));
        } catch (JSONException e) {
            // only strings are put, which never fails
        }
        return json;
    }
}
