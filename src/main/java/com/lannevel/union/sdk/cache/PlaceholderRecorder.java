/*
 * Stores the losing full-screen ad at index 0 of the slot's AdCacheWriter list, replacing whatever
 * was there.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.union.sdk.UnionFullScreenVideoAd;

/**
 * Records the placeholder of a slot whose cached full-screen ad was served: the loser holds slot 0.
 */
public final class PlaceholderRecorder {

    public static void recordLossAd(long slotId, UnionFullScreenVideoAd lossAd) {
        AdCacheWriter.setAd(slotId, lossAd);
    }
}
