package com.lannevel.union.sdk.hz;

/** Remembers which ad video started last (its package, or track id) and when. */
public final class AdVideoStarter {
    public static volatile String lastKey;
    public static volatile long lastStartTime;

    private AdVideoStarter() {
    }

    public static void start(String key) {
        lastKey = key;
        lastStartTime = System.currentTimeMillis();
    }
}
