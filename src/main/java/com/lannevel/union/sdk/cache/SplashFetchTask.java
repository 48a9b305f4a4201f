/*
 * Consumes the splash result for one slot. A cached ad is delivered through onLoad after the
 * splash wait ends, and no ad leads to onTimeout. Exceptions, including those thrown by the
 * listener, are swallowed.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionSplashAd;

// ===================================================================
// 内部 Runnable：开屏广告结果消费任务
// ===================================================================

final class SplashFetchTask implements Runnable {

    final AdCacheStore store;
    final UnionAdSlot slot;
    final UnionSplashAd.UnionSplashAdListener listener;

    SplashFetchTask(AdCacheStore store, UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener) {
        this.store = store;
        this.slot = slot;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            UnionSplashAd splashAd = AdCacheSelector.getSplashAd(slot.getSlotId(), store.cancelled);
            if (listener != null && !store.cancelled && splashAd != null) {
                // Unlike the delayed fetch, this path does not clear the timeout handler.
                AdCacheStore.finishSplashWait(store);
                listener.onLoad(splashAd);
            }
            // A timeout is reported even when the store is cancelled. An ad found after
            // cancellation gets neither callback.
            if (listener != null && splashAd == null) {
                listener.onTimeout();
            }
        } catch (Exception e) {
            // 异常
        }
    }
}
