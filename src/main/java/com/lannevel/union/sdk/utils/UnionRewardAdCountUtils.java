package com.lannevel.union.sdk.utils;

public final class UnionRewardAdCountUtils {
    /** Reward video show attempts in this process. */
    public static volatile int rewardAdCount;

    private UnionRewardAdCountUtils() {
    }

    public static synchronized void addRewardAdCount() {
        rewardAdCount++;
    }
}
