/*
 * Runs one step over a list of type infos that several tasks may share. Under the store's lock it
 * takes the next type info and removes the head of the list. It then builds an AdRequest carrying
 * the shared success and completed counters and the caller's two listeners. The video ad type
 * picks which VideoAdLoads method runs, if any, and which task is attached as the request's
 * handler; that task also gets the remaining list, the barrier and the executor. Any exception in
 * run is swallowed, so a failure ends the step silently.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.adapter.RewardVideoAdTask;
import com.lannevel.union.sdk.adapter.VideoAdTask;
import com.lannevel.union.sdk.feed.AdRequest;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

final class VideoLoadTask implements Runnable {

    final AdCacheStore store;

    final UnionAdSlot baseSlot;
    final List typeInfos;
    /**
     * The counters are handed to each request as they are, so every request built from this task
     * sees the same counter objects.
     */
    final AtomicInteger successCount;
    final AtomicInteger completedCount;
    /**
     * Set to true by the only constructor and copied into the request's needCache.
     */
    final boolean needCache;
    final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenListener;
    final UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener;
    /**
     * Only passed on, together with executor, to the handler task built in run.
     */
    final CyclicBarrier barrier;
    final ExecutorService executor;

    VideoLoadTask(AdCacheStore store,
                  UnionAdSlot baseSlot,
                  List typeInfos,
                  AtomicInteger successCount,
                  AtomicInteger completedCount,
                  UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenListener,
                  UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener,
                  CyclicBarrier barrier,
                  ExecutorService executor) {
        this.store = store;
        this.baseSlot = baseSlot;
        this.typeInfos = typeInfos;
        this.successCount = successCount;
        this.completedCount = completedCount;
        this.needCache = true;
        this.fullScreenListener = fullScreenListener;
        this.rewardListener = rewardListener;
        this.barrier = barrier;
        this.executor = executor;
    }

    @Override
    public final void run() {
        try {
            // The clone gets wf_switch "1" and goes to the handler and to the fs and default
            // loads.
            UnionAdSlot unionAdSlot = baseSlot.clone();
            AdTypeInfo adTypeInfo;

            synchronized (store) {
                // 原子操作：取出 typeInfo + 标记流程 + 从 list 中移除
                adTypeInfo = AdCacheStore.pollTypeInfo(typeInfos);

                // A null from pollTypeInfo ends the task without touching the counters or either
                // listener.
                if (adTypeInfo == null) {
                    return;
                }

                // Removing index 0 under the same lock as the poll keeps another task from acting
                // between the two steps.
                typeInfos.remove(0);
                unionAdSlot.setWf_switch("1");
            }

            AdRequest.AdRequestBuilder adRequestBuilder = new AdRequest.AdRequestBuilder();
            adRequestBuilder.successCount = successCount;
            adRequestBuilder.completedCount = completedCount;
            adRequestBuilder.needCache = needCache;
            adRequestBuilder.fullScreenListener = fullScreenListener;
            adRequestBuilder.rewardListener = rewardListener;
            AdRequest adRequest = adRequestBuilder.build();

            // 按 videoAdType 选择拉取器并加载
            if ("fs".equalsIgnoreCase(adTypeInfo.getVideoAdType())) {
                // Matching is case-insensitive, and a null videoAdType fails every test and falls
                // through to the RewardVideoAdTask branch.
                adRequest.fallbackHandler = new VideoAdTask(unionAdSlot, adRequest, typeInfos, barrier, executor);
                // Example: type "FS" matches here, so the clone is loaded as a full-screen ad with
                // a VideoAdTask handler.
                VideoAdLoads.loadFullScreen(unionAdSlot, adRequest, adTypeInfo);
            } else if ("drw".equalsIgnoreCase(adTypeInfo.getVideoAdType())) {
                // drw only attaches a fetcher; no load call is made.
                adRequest.fallbackHandler = new VideoAdTask(unionAdSlot, adRequest, typeInfos, barrier, executor);
            } else if ("frw".equalsIgnoreCase(adTypeInfo.getVideoAdType())) {
                adRequest.fallbackHandler = new VideoAdTask(unionAdSlot, adRequest, typeInfos, barrier, executor);
                // The frw, nfrw and srw loads receive baseSlot rather than the clone, so they
                // do not see wf_switch set to "1".
                VideoAdLoads.loadFeedRewardVideo(baseSlot, adRequest, adTypeInfo);
            } else if ("nfrw".equalsIgnoreCase(adTypeInfo.getVideoAdType())) {
                adRequest.fallbackHandler = new VideoAdTask(unionAdSlot, adRequest, typeInfos, barrier, executor);
                VideoAdLoads.loadNativeRewardVideo(baseSlot, adRequest, adTypeInfo);
            } else if ("srw".equalsIgnoreCase(adTypeInfo.getVideoAdType())) {
                adRequest.fallbackHandler = new VideoAdTask(unionAdSlot, adRequest, typeInfos, barrier, executor);
                VideoAdLoads.loadSplashRewardVideo(baseSlot, adRequest, adTypeInfo);
            } else {
                // Example: type "abc" matches no branch and ends here, with a RewardVideoAdTask
                // handler and a reward load of the clone.
                adRequest.fallbackHandler = new RewardVideoAdTask(unionAdSlot, adRequest, typeInfos, barrier, executor);
                VideoAdLoads.loadRewardVideo(unionAdSlot, adRequest, adTypeInfo);
            }
        } catch (Exception e) {
        }
    }
}
