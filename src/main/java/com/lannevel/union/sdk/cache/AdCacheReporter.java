package com.lannevel.union.sdk.cache;

import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.util.List;

/**
 * Takes a served ad out of its cache, so that it is not served again.
 */
public final class AdCacheReporter {

    private AdCacheReporter() {
    }

    /** The served full-screen ad leaves the full-screen cache of its slot. */
    public static void reportFullScreenLoaded(UnionFullScreenVideoAd ad) {
        if (ad == null || ad.getAdInfo() == null) {
            return;
        }
        List<UnionFullScreenVideoAd> ads = AdCacheStore.fullScreenAds.get(ad.getAdInfo().slotId);
        if (ads != null) {
            ads.remove(ad);
        }
    }

    /** A served cached reward ad is the head of its slot's merged list (AdCacheSelector.resolveRewardVideo). */
    public static void reportCacheCount(long slotId) {
        List<UnionRewardVideoAd> ads = AdCacheStore.rewardMergedAds.get(slotId);
        if (ads != null && !ads.isEmpty()) {
            ads.remove(0);
        }
    }
}
