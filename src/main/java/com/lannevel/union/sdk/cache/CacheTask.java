/*
 * Base that only holds the store and the retry flag for subclasses, both fixed at construction.
 */
package com.lannevel.union.sdk.cache;

/**
 * A task whose loads go to rewardCache and fullScreenCache through RewardCacheListener and
 * FullScreenCacheListener; retry loads do not notify the store.
 */
abstract class CacheTask {

    final AdCacheStore store;
    final boolean retry;

    CacheTask(AdCacheStore store, boolean retry) {
        this.store = store;
        this.retry = retry;
    }
}
