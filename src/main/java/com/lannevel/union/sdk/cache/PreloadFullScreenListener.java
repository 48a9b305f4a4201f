package com.lannevel.union.sdk.cache;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.utils.FullComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Preloaded full-screen ads go into fullScreenCache, the same map FullScreenCacheListener fills,
 * so both share one list per slot. Unlike the reward path, no cached flag is set; the store hears
 * of every end as it does of a reward load's.
 */
final class PreloadFullScreenListener implements UnionFullScreenVideoAd.UnionFullScreenVideoAdListener {

    final RewardPreloadTask task;
    final UnionAdSlot slot;

    PreloadFullScreenListener(RewardPreloadTask task, UnionAdSlot slot) {
        this.task = task;
        this.slot = slot;
    }

    @Override
    public final void onError(int code, String message) {
        AdCacheStore.onRewardCached(task.store, slot.getSlotId(), task.retry, null);
    }

    @Override
    public final void onLoad(UnionFullScreenVideoAd advertisement) {
        try {
            String adId = advertisement.getAdInfo().requestId;
            if (AdCacheStore.fullScreenCache.containsKey(slot.getSlotId())) {
                AdCacheStore.fullScreenCache.get(slot.getSlotId()).add(advertisement);
                // Ordered by FullComparatorSort, not ComparatorSort.
                Collections.sort(AdCacheStore.fullScreenCache.get(slot.getSlotId()), new FullComparatorSort());
            } else {
                List<UnionFullScreenVideoAd> ads = new ArrayList<>();
                ads.add(advertisement);
                AdCacheStore.fullScreenCache.put(slot.getSlotId(), ads);
            }
        } catch (Exception e) {
        }
        AdCacheStore.onRewardCached(task.store, slot.getSlotId(), task.retry, advertisement.getCpm());
    }
}
