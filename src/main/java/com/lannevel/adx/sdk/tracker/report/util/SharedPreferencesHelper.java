/*
 * Reads and writes strings in one private preferences file, storing a map as its JSON text.
 */
package com.lannevel.adx.sdk.tracker.report.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The ADX core's preferences (file "adx_sdk").
 */
public class SharedPreferencesHelper {
    private final SharedPreferences preferences;

    private SharedPreferencesHelper(Context context) {
        preferences = context.getSharedPreferences("adx_sdk", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance(Context context) {
        // A new wrapper on every call. Android returns the same preferences object for the same
        // file name, so all instances see each other's writes.
        return new SharedPreferencesHelper(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the value.
        preferences.edit().putString(key, value).apply();
    }

    /** Kept as one JSON object. */
    public void putHashMap(String key, HashMap<String, String> map) {
        // A map {a=1} is stored as {"a":"1"}. It can be read back only as that string through
        // getString.
        putString(key, new JSONObject(map).toString());
    }
}
