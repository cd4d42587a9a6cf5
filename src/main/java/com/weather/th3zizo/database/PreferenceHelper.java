/*
 * Wraps the app's default SharedPreferences behind static getters and setters, so every key lives
 * in one shared file and any method reading a key sees what any other method wrote. Each call
 * looks the preferences up again through prefs. Every write goes through apply, which updates the
 * in-memory values at once and writes to disk in the background. Objects round-trip as Gson JSON
 * strings, so getObjectSPR must be given the same type that saveObjectSPR's value had.
 */
package com.weather.th3zizo.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's settings in the default SharedPreferences; objects are kept as Gson text.
 */
public class PreferenceHelper {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * An absent key reads as false.
     */
    public static boolean getBooleanSPR(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * An absent key reads as 0; getInt reads the same entry with a default the caller chooses.
     */
    public static int getIntSPR(String key, Context context) {
        return prefs(context).getInt(key, 0);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Null when the key was never saved, which callers such as isFahrenheit turn into false.
     */
    public static String getStringKey(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static Object getObjectSPR(String key, Type type, Context context) {
        // A missing key gives null without Gson being asked to parse anything.
        String json = prefs(context).getString(key, null);
        // For a generic list, pass a TypeToken's type, since a raw class loses the element type.
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void saveObjectSPR(Object value, String key, Context context) {
        prefs(context).edit().putString(key, new Gson().toJson(value)).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getApiKeyFindLocation(Context context) {
        // An empty string until a key is saved.
        return prefs(context).getString("KEY_API_FIND_LOCATION", "");
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        prefs(context).edit().putString("KEY_API_FIND_LOCATION", apiKey).apply();
    }

    public static String getRadarType(Context context) {
        // The radar layer defaults to rain.
        return prefs(context).getString("KEY_RADAR_TYPE", "rain");
    }

    public static void saveRadarType(Context context, String type) {
        prefs(context).edit().putString("KEY_RADAR_TYPE", type).apply();
    }
}
