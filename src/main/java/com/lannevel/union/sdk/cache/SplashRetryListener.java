/*
 * Records the end of one retried splash source load. A loaded ad goes into its slot's list in
 * retrySplashCache, which is sorted again by ComparatorSort. Every end, whether error, load or
 * timeout, then adds one to the task's completedCount and calls AdCacheStore.onSplashResult with
 * the task's total and the new count.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SplashRetryListener implements UnionSplashAd.UnionSplashAdListener {

    final SplashRetryTask task;
    final UnionAdSlot slot;

    SplashRetryListener(SplashRetryTask task, UnionAdSlot slot) {
        this.task = task;
        this.slot = slot;
    }

    @Override
    public final void onZoomOut() {
    }

    @Override
    public final boolean isSupportZoomOut() {
        // Zoom-out is not supported, and onZoomOut is a no-op.
        return false;
    }

    @Override
    public final void onError(int code, String message) {
        task.completedCount.incrementAndGet();
        AdCacheStore.onSplashResult(task.store, slot.getSlotId(), task.listener, task.total, task.completedCount.get());
    }

    @Override
    public final void onLoad(UnionSplashAd advertisement) {
        if (!AdCacheStore.retrySplashCache.containsKey(slot.getSlotId())) {
            List<UnionSplashAd> ads = new ArrayList<>();
            ads.add(advertisement);
            AdCacheStore.retrySplashCache.put(slot.getSlotId(), ads);
        } else {
            AdCacheStore.retrySplashCache.get(slot.getSlotId()).add(advertisement);
        }
        Collections.sort(AdCacheStore.retrySplashCache.get(slot.getSlotId()), new ComparatorSort());
        // Here the count is raised after caching, while SplashLoadListener raises it first. In
        // both, the ad is cached before onSplashResult runs.
        task.completedCount.incrementAndGet();
        AdCacheStore.onSplashResult(task.store, slot.getSlotId(), task.listener, task.total, task.completedCount.get());
    }

    @Override
    public final void onTimeout() {
        task.completedCount.incrementAndGet();
        AdCacheStore.onSplashResult(task.store, slot.getSlotId(), task.listener, task.total, task.completedCount.get());
    }
}
