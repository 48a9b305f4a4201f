/*
 * Lazily creates one shared holder under the class lock; the context from the first getInstance
 * call is kept, and later arguments are ignored.
 */
package com.lannevel.union.sdk.cache;

import android.content.Context;

/**
 * Holds the context the SDK was started with.
 */
public final class AdContextHolder {

    private static AdContextHolder instance;

    public Context context;

    private AdContextHolder(Context context) {
        this.context = context;
    }

    public static synchronized AdContextHolder getInstance(Context context) {
        if (instance == null) {
            instance = new AdContextHolder(context);
        }
        return instance;
    }
}
