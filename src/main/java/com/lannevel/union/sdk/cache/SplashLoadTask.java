/*
 * Starts the load of one splash source, the one at index in bsoList, as part of a round whose
 * tasks share one completedCount. It clones the base slot so each source has its own slot. It then
 * hands AdCacheStore.loadSplashAd a SplashLoadListener tied to this task, which reads store,
 * listener, total and completedCount back from it.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionSplashAd;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class SplashLoadTask implements Runnable {

    final AdCacheStore store;
    final UnionAdSlot baseSlot;
    final List bsoList;
    final int index;
    /**
     * Shared across the round's tasks. After each source ends, it is passed with total to
     * onSplashResult.
     */
    final AtomicInteger completedCount;
    final UnionSplashAd.UnionSplashAdListener listener;
    final int total;
    final long timeout;

    SplashLoadTask(AdCacheStore store,
                   UnionAdSlot baseSlot,
                   List bsoList,
                   int index,
                   AtomicInteger completedCount,
                   UnionSplashAd.UnionSplashAdListener listener,
                   int total,
                   long timeout) {
        this.store = store;
        this.baseSlot = baseSlot;
        this.bsoList = bsoList;
        this.index = index;
        this.completedCount = completedCount;
        this.listener = listener;
        this.total = total;
        this.timeout = timeout;
    }

    @Override
    public final void run() {
        try {
            UnionAdSlot unionAdSlot = baseSlot.clone();
            AdCacheStore.loadSplashAd(unionAdSlot,
                    (AdSetting.Data.As.Wf.Bso) bsoList.get(index),
                    new SplashLoadListener(this, unionAdSlot),
                    timeout);
        } catch (Exception e) {
            // 异常
        }
    }
}
