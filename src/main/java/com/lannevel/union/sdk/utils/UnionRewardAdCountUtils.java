/*
 * A process-wide counter; the increment is synchronized because volatile alone does not make ++
 * atomic.
 */
package com.lannevel.union.sdk.utils;

public final class UnionRewardAdCountUtils {
    /** Reward video show attempts in this process. */
    public static volatile int rewardAdCount;

    public static synchronized void addRewardAdCount() {
        rewardAdCount++;
    }
}
