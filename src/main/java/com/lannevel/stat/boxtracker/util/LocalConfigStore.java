/*
 * Lazily creates one shared store over the app's private SharedPreferences file, named after the
 * package. Only the first context passed to getInstance is used.
 */
package com.lannevel.stat.boxtracker.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalConfigStore {

    private static SharedPreferences prefs;
    private static LocalConfigStore instance;

    public static
    synchronized LocalConfigStore getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new LocalConfigStore(applicationContext);
        }
        return instance;
    }

    private LocalConfigStore(Context applicationContext) {
        prefs = applicationContext.getSharedPreferences(applicationContext.getPackageName(), Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        synchronized (prefs) {
            // A missing key comes back as an empty string, not null.
            return prefs.getString(key, "");
        }
    }
}
