/*
 * A single static flag, false until set, shared by every reader.
 */
package com.lannevel.union.sdk.cache;

/**
 * The reward type that onRewardVerify reports: 2 when set, else 1.
 */
public final class RewardTypeConfig {

    public static boolean useRewardTypeTwo;
}
