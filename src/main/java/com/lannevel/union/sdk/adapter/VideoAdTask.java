/*
 * Ends one load chain of a video request, either by handing a loaded ad to the request's listener
 * or by trying the next ad type taken from the shared typeInfos list. However the chain ends,
 * finish records it exactly once in the request's counters and queues one barrier wait. The other
 * callbacks do nothing, and onError never consumes a failure.
 */
package com.lannevel.union.sdk.adapter;

import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.cache.VideoAdLoads;
import com.lannevel.union.sdk.feed.AdRequest;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;

/**
 * Fallback handler of one VideoLoadTask load: a failed load takes the next entry of the shared
 * typeInfos list; a loaded ad goes to the request's listener. When the chain ends it counts toward
 * the request's totals and waits at the barrier on the executor, not on the SDK's callback thread.
 */
public class VideoAdTask implements AdFallbackHandler {
    final UnionAdSlot slot;
    final AdRequest request;
    /**
     * Raw list shared by all chains of one load; it is read and changed only under the
     * AdCacheStore lock.
     */
    final List typeInfos;
    final CyclicBarrier barrier;
    final ExecutorService executor;
    /**
     * Set only inside the synchronized finish, so a late second callback cannot end the chain
     * twice.
     */
    boolean finished;

    public VideoAdTask(UnionAdSlot slot, AdRequest request, List typeInfos, CyclicBarrier barrier,
                       ExecutorService executor) {
        this.slot = slot;
        this.request = request;
        this.typeInfos = typeInfos;
        this.barrier = barrier;
        this.executor = executor;
    }

    @Override
    public void onAdLoaded(Object ad) {
        // Reward listener first, then full-screen listener. An ad that matches neither type, or
        // whose listener is null, reaches no host listener, but it still counts as a success.
        if (ad instanceof UnionRewardVideoAd && request.rewardListener != null) {
            request.rewardListener.onLoad((UnionRewardVideoAd) ad);
        } else if (ad instanceof UnionFullScreenVideoAd && request.fullScreenListener != null) {
            request.fullScreenListener.onLoad((UnionFullScreenVideoAd) ad);
        }
        finish(true);
    }

    @Override
    public void onLoadFailed(String source) {
        AdTypeInfo info = null;
        // The same lock as VideoLoadTask's, which takes entries from the same list.
        synchronized (AdCacheStore.getInstance()) {
            // Takes the head of the list, so chains running at the same time never get the same
            // entry. A list that is already empty leaves info null.
            if (!typeInfos.isEmpty()) info = (AdTypeInfo) typeInfos.remove(0);
        }
        if (info == null) {
            finish(false);
            return;
        }
        String type = info.getVideoAdType();
        // The matching ignores case, so "FS" and "fs" lead to the same load. Any type not listed
        // here, including a null type, takes the plain reward load.
        if ("fs".equalsIgnoreCase(type)) {
            VideoAdLoads.loadFullScreen(slot, request, info);
        } else if ("drw".equalsIgnoreCase(type)) {
            // A "drw" entry is skipped: the call recurses to take the next entry. Once the list
            // runs out, the chain ends unloaded.
            onLoadFailed(source);
        } else if ("frw".equalsIgnoreCase(type)) {
            VideoAdLoads.loadFeedRewardVideo(slot, request, info);
        } else if ("nfrw".equalsIgnoreCase(type)) {
            VideoAdLoads.loadNativeRewardVideo(slot, request, info);
        } else if ("srw".equalsIgnoreCase(type)) {
            VideoAdLoads.loadSplashRewardVideo(slot, request, info);
        } else {
            VideoAdLoads.loadRewardVideo(slot, request, info);
        }
    }

    private synchronized void finish(boolean loaded) {
        // After the first end, later loads or failures change neither the counters nor the
        // barrier.
        if (finished) return;
        finished = true;
        // Every end raises completedCount; only a loaded end raises successCount. For example,
        // three chains where one loads end with completed 3 and success 1.
        if (loaded) request.successCount.incrementAndGet();
        request.completedCount.incrementAndGet();
        // Each ended chain submits exactly one await, so every chain takes one party of the
        // barrier.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    barrier.await();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdShow(String msg) {
    }

    @Override
    public boolean onError(int code, String msg) {
        // Always returns false, so a network's failure is never consumed and reaches onLoadFailed
        // while the chain is still running.
        return false;
    }

    @Override
    public void loadAd(String preFix, String origin) {
    }

    @Override
    public void onRewardVideoAdLoaded(List<String> download, UnionRewardVideoAd ad) {
    }

    /** True once this load chain has ended; until then a failure always reaches onLoadFailed. */
    @Override
    public boolean isFinished() {
        return finished;
    }
}
