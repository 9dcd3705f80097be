package com.belrato.weather.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrato.weather.model.LocationModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's state in one private SharedPreferences file: the saved city list as JSON, the
 * key of the last page shown ("" for the location page) and the round appearance choice. Cities
 * are stored without their transient runtime state, so a city read back starts unloaded.
 */
public final class CityStorage {
    /**
     * Data already stored stays under these names. Renaming a key orphans it, and the getter falls
     * back to its default.
     */
    private static final String PREFS_NAME = "weather_prefs";
    private static final String KEY_CITIES = "saved_cities";
    private static final String KEY_LAST_CITY = "last_city_key";
    private static final String KEY_ROUND_MODE = "round_mode";

    /**
     * One shared instance is reused for every read and write instead of being built per call.
     */
    private static final Gson GSON = new Gson();

    private CityStorage() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new mutable list on every call, so callers may edit it and save it back. It is
     * empty, never null, when nothing is stored or the stored JSON cannot be read.
     */
    public static List<LocationModel> getCities(Context context) {
        List<LocationModel> result = new ArrayList<>();
        String json = prefs(context).getString(KEY_CITIES, null);
        if (json == null || json.isEmpty()) return result;
        // Gson reports malformed JSON with RuntimeException subclasses. Corrupt data therefore
        // yields an empty list instead of a crash.
        try {
            // The anonymous TypeToken keeps the element type, so Gson builds LocationModel objects
            // rather than maps.
            Type listType = new TypeToken<List<LocationModel>>() {}.getType();
            // A stored JSON null literal parses to null.
            List<LocationModel> stored = GSON.fromJson(json, listType);
            if (stored != null) result.addAll(stored);
        } catch (RuntimeException e) {
            // 数据损坏时按空列表处理
            result.clear();
        }
        return result;
    }

    public static void saveCities(Context context, List<LocationModel> cities) {
        // Transient runtime state is dropped here. apply() writes to disk in the background, but
        // the next read in this process already sees the new list.
        prefs(context).edit().putString(KEY_CITIES, GSON.toJson(cities)).apply();
    }

    /**
     * The key of the last page shown; "" means the location page, and is also the default.
     */
    public static String getLastCityKey(Context context) {
        return prefs(context).getString(KEY_LAST_CITY, "");
    }

    public static void saveLastCityKey(Context context, String key) {
        // Storing a null key removes the entry, so the next getLastCityKey returns "".
        prefs(context).edit().putString(KEY_LAST_CITY, key).apply();
    }

    /**
     * Returns the stored round appearance choice, or defaultValue when none has been stored.
     */
    public static boolean isRoundMode(Context context, boolean defaultValue) {
        // Returns defaultValue only when nothing has been stored, not when the stored choice is
        // false.
        return prefs(context).getBoolean(KEY_ROUND_MODE, defaultValue);
    }

    public static void setRoundMode(Context context, boolean isRound) {
        prefs(context).edit().putBoolean(KEY_ROUND_MODE, isRound).apply();
    }
}
