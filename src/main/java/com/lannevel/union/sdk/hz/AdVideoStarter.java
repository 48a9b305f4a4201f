/*
 * Receives a key naming the ad video that starts; start does nothing with it.
 */
package com.lannevel.union.sdk.hz;

/** Told which ad video starts (its package, or track id); nothing reads it back. */
public final class AdVideoStarter {
    public static void start(String key) {
    }
}
