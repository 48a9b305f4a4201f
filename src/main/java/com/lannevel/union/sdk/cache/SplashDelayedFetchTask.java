/*
 * Looks once for a cached splash ad for the slot. If one is found and the store is not cancelled,
 * it clears the timeout handler, ends the splash wait and calls onLoad. Finding no ad does
 * nothing.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.union.sdk.UnionSplashAd;

final class SplashDelayedFetchTask implements Runnable {

    final AdCacheStore store;
    final long slotId;
    final UnionSplashAd.UnionSplashAdListener listener;

    SplashDelayedFetchTask(AdCacheStore store, long slotId, UnionSplashAd.UnionSplashAdListener listener) {
        this.store = store;
        this.slotId = slotId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            UnionSplashAd splashAd = AdCacheSelector.getSplashAd(slotId, store.cancelled);
            if (listener != null && splashAd != null && !store.cancelled) {
                // Passing null removes every pending message and callback on the handler, so a
                // queued timeout cannot run after onLoad.
                store.timeoutHandler.removeCallbacksAndMessages(null);
                AdCacheStore.finishSplashWait(store);
                listener.onLoad(splashAd);
            }
        } catch (Exception e) {
            // 异常
        }
    }
}
