/*
 * Collects the end of one splash source load for a SplashLoadTask. onError, onLoad and onTimeout
 * each add one to the shared completedCount, then call AdCacheStore.onSplashResult with the total
 * and the new count. A loaded ad is first appended to its slot's list in splashCache, which is
 * then sorted by ComparatorSort.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SplashLoadListener implements UnionSplashAd.UnionSplashAdListener {

    final SplashLoadTask task;
    final UnionAdSlot slot;

    SplashLoadListener(SplashLoadTask task, UnionAdSlot slot) {
        this.task = task;
        this.slot = slot;
    }

    @Override
    public final void onZoomOut() {
    }

    @Override
    public final boolean isSupportZoomOut() {
        // Zoom-out is not supported, and onZoomOut does nothing.
        return false;
    }

    @Override
    public final void onError(int code, String message) {
        task.completedCount.incrementAndGet();
        AdCacheStore.onSplashResult(task.store, slot.getSlotId(), task.listener, task.total, task.completedCount.get());
    }

    @Override
    public final void onLoad(UnionSplashAd advertisement) {
        task.completedCount.incrementAndGet();
        if (!AdCacheStore.splashCache.containsKey(slot.getSlotId())) {
            List<UnionSplashAd> ads = new ArrayList<>();
            ads.add(advertisement);
            AdCacheStore.splashCache.put(slot.getSlotId(), ads);
        } else {
            AdCacheStore.splashCache.get(slot.getSlotId()).add(advertisement);
        }
        Collections.sort(AdCacheStore.splashCache.get(slot.getSlotId()), new ComparatorSort());
        String extra = advertisement.getAdInfo().toString();
        // Example: with total 3, two loads and one timeout pass counts 1, 2 and 3 in the order
        // they end. Each ad is cached before its own call, so the cache holds every ad loaded so
        // far.
        AdCacheStore.onSplashResult(task.store, slot.getSlotId(), task.listener, task.total, task.completedCount.get());
    }

    @Override
    public final void onTimeout() {
        task.completedCount.incrementAndGet();
        AdCacheStore.onSplashResult(task.store, slot.getSlotId(), task.listener, task.total, task.completedCount.get());
    }
}
