/*
 * Handles the end of one full-screen video load started for a CacheTask. A loaded ad is appended
 * to its slot's list in fullScreenCache, or starts a new list, and the list is sorted by
 * FullComparatorSort. Either way AdCacheStore.onRewardCached is then called with the task's store,
 * the slot id and the retry flag.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.utils.FullComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores full-screen ads from CacheTask loads in fullScreenCache, which PreloadFullScreenListener
 * also fills. Errors are not reported; the store hears of every end.
 */
final class FullScreenCacheListener implements UnionFullScreenVideoAd.UnionFullScreenVideoAdListener {

    final CacheTask task;
    final UnionAdSlot slot;

    FullScreenCacheListener(CacheTask task, UnionAdSlot slot) {
        this.task = task;
        this.slot = slot;
    }

    @Override
    public final void onError(int code, String message) {
        // Passes null where onLoad passes the ad's CPM.
        AdCacheStore.onRewardCached(task.store, slot.getSlotId(), task.retry, null);
    }

    @Override
    public final void onLoad(UnionFullScreenVideoAd advertisement) {
        try {
            advertisement.getCpm();
            if (AdCacheStore.fullScreenCache.containsKey(slot.getSlotId())) {
                AdCacheStore.fullScreenCache.get(slot.getSlotId()).add(advertisement);
                // The whole list is sorted again after each add, so it stays in FullComparatorSort
                // order whichever source ends first.
                Collections.sort(AdCacheStore.fullScreenCache.get(slot.getSlotId()), new FullComparatorSort());
            } else {
                List<UnionFullScreenVideoAd> ads = new ArrayList<>();
                ads.add(advertisement);
                AdCacheStore.fullScreenCache.put(slot.getSlotId(), ads);
            }
        } catch (Exception e) {
        }
        // This call sits outside the try, so the store is told even when caching threw. Unlike the
        // reward listeners, it is also told when the task is a retry.
        AdCacheStore.onRewardCached(task.store, slot.getSlotId(), task.retry, advertisement.getCpm());
    }
}
