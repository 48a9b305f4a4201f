/*
 * Turns a Bundle's entries into a flat JSON object string, with one key per bundle key.
 */
package com.lannevel.union.sdk.utils;

import android.os.Bundle;

import org.json.JSONObject;

public final class JsonUtils {
    /** The bundle as a JSON object string; "" for no bundle. */
    public static String getJson(Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // wrap turns collections, maps and arrays into JSON; a key that fails is skipped
                // and the rest still go in.
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (Exception ignored) {
            }
        }
        return json.toString();
    }
}
