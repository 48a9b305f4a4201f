/*
 * Handles the end of one reward-video load started by a CacheTask and keeps loaded ads in the
 * per-slot lists of rewardCache. An ad with ad info is flagged cached, then appended or put in a
 * new list, and the list is sorted again by ComparatorSort. The store is notified after that.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class RewardCacheListener implements UnionRewardVideoAd.UnionRewardVideoAdListener {

    final CacheTask task;
    final UnionAdSlot slot;

    RewardCacheListener(CacheTask task, UnionAdSlot slot) {
        this.task = task;
        this.slot = slot;
    }

    @Override
    public final void onError(int code, String message) {
        // Errors are reported with the task's retry flag and a null CPM.
        AdCacheStore.onRewardCached(task.store, slot.getSlotId(), task.retry, null);
    }

    @Override
    public final void onLoad(UnionRewardVideoAd advertisement) {
        try {
            if (advertisement.getAdInfo() != null) advertisement.getAdInfo().cached = true;

            if (AdCacheStore.rewardCache.containsKey(slot.getSlotId())) {
                AdCacheStore.rewardCache.get(slot.getSlotId()).add(advertisement);
                Collections.sort(AdCacheStore.rewardCache.get(slot.getSlotId()), new ComparatorSort());
            } else {
                List<UnionRewardVideoAd> ads = new ArrayList<>();
                ads.add(advertisement);
                AdCacheStore.rewardCache.put(slot.getSlotId(), ads);
            }

            // A load made by a retry task stores the ad but sends no notice.
            if (!task.retry) {
                AdCacheStore.onRewardCached(task.store, slot.getSlotId(), false, advertisement.getCpm());
            }
        } catch (Exception e) {
        }
    }
}
