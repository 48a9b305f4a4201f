/*
 * Two static hooks: one removes a full-screen ad from its slot's list in
 * AdCacheStore.fullScreenAds, the other passes a slot id on to AdCacheChecker.refreshRewardAds.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.union.sdk.UnionFullScreenVideoAd;

import java.util.List;

/**
 * The caches after an ad is served: the served ad leaves them (AdCacheStore.consume does the same
 * for every list), and the slot keeps only valid ads.
 */
public final class ServedAdCleanup {

    public static void removeFullScreenAd(UnionFullScreenVideoAd ad) {
        // Without ad info there is no slot id to look up; a slot with no list is skipped too.
        if (ad == null || ad.getAdInfo() == null) {
            return;
        }
        List<UnionFullScreenVideoAd> ads = AdCacheStore.fullScreenAds.get(ad.getAdInfo().slotId);
        if (ads != null) {
            ads.remove(ad);
        }
    }

    /** After a cached reward ad of the slot is served. */
    public static void refreshRewardAds(long slotId) {
        AdCacheChecker.refreshRewardAds(slotId);
    }
}
