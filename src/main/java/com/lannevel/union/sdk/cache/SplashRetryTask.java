/*
 * Loads the one waterfall entry at index on a clone of the base slot, with a SplashRetryListener
 * that reads this task's counter, total and listener. The entry is cast to
 * AdSetting.Data.As.Wf.So, not the Bso type used by the first pass.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionSplashAd;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Retry counterpart of SplashLoadTask, with its fields (the list is the waterfall). The source is loaded through
 * loadRetrySplashAd and the results go into retrySplashCache.
 */
final class SplashRetryTask implements Runnable {

    final AdCacheStore store;
    final UnionAdSlot baseSlot;
    final List waterfall;
    final int index;
    /**
     * Shared by all retry tasks of one round. SplashRetryListener adds one each time a source ends
     * and passes the count with total to onSplashResult.
     */
    final AtomicInteger completedCount;
    final UnionSplashAd.UnionSplashAdListener listener;
    final int total;
    /**
     * Passed unchanged to loadRetrySplashAd for this source's load.
     */
    final long timeout;

    SplashRetryTask(AdCacheStore store,
                    UnionAdSlot baseSlot,
                    List waterfall,
                    int index,
                    AtomicInteger completedCount,
                    UnionSplashAd.UnionSplashAdListener listener,
                    int total,
                    long timeout) {
        this.store = store;
        this.baseSlot = baseSlot;
        this.waterfall = waterfall;
        this.index = index;
        this.completedCount = completedCount;
        this.listener = listener;
        this.total = total;
        this.timeout = timeout;
    }

    @Override
    public final void run() {
        try {
            // Each task works on its own copy, so the round's tasks never share a slot object.
            UnionAdSlot unionAdSlot = baseSlot.clone();
            AdCacheStore.loadRetrySplashAd(unionAdSlot,
                    (AdSetting.Data.As.Wf.So) waterfall.get(index),
                    new SplashRetryListener(this, unionAdSlot),
                    timeout);
        } catch (Exception e) {
            // 异常
        }
    }
}
