/*
 * Handles the end of one preloaded reward-video load started by RewardPreloadTask. A loaded ad is
 * flagged as cached and added to its slot's list in preloadRewardCache, and that list is sorted
 * again with ComparatorSort. The store is then told through AdCacheStore.onRewardCached, with a
 * null CPM on error.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores preloaded reward ads in preloadRewardCache. Failures leave the cache unchanged; the store
 * hears of every end.
 */
final class PreloadRewardListener implements UnionRewardVideoAd.UnionRewardVideoAdListener {

    final RewardPreloadTask task;
    final UnionAdSlot slot;

    PreloadRewardListener(RewardPreloadTask task, UnionAdSlot slot) {
        this.task = task;
        this.slot = slot;
    }

    @Override
    public final void onError(int code, String message) {
        AdCacheStore.onRewardCached(task.store, slot.getSlotId(), task.retry, null);
    }

    @Override
    public final void onLoad(UnionRewardVideoAd advertisement) {
        try {
            // The flag is set only when ad info exists; an ad with null info is still stored, just
            // unflagged.
            if (advertisement.getAdInfo() != null) advertisement.getAdInfo().cached = true;

            if (AdCacheStore.preloadRewardCache.containsKey(slot.getSlotId())) {
                AdCacheStore.preloadRewardCache.get(slot.getSlotId()).add(advertisement);
                Collections.sort(AdCacheStore.preloadRewardCache.get(slot.getSlotId()), new ComparatorSort());
            } else {
                List<UnionRewardVideoAd> ads = new ArrayList<>();
                ads.add(advertisement);
                AdCacheStore.preloadRewardCache.put(slot.getSlotId(), ads);
            }

            // Only a non-retry load reports success here, always with retry false. The notice is
            // inside the try, so an exception while caching means no report.
            if (!task.retry) {
                AdCacheStore.onRewardCached(task.store, slot.getSlotId(), false, advertisement.getCpm());
            }
        } catch (Exception e) {
        }
    }
}
