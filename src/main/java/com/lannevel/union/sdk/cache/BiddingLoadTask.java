/*
 * Runs one pre-fetch load for the bidding slot named by the Adx manager. Two static maps on
 * AdCacheStore guard it, and it shares them with the other cache tasks: loadingMap marks a slot as
 * in flight, and retryTimes counts started loads against the configured limit. If a waterfall
 * exists and no guard stops it, the task marks the slot as loading, raises the count, flags the
 * slot as a bidding slot and passes the waterfall to performLoading. Each listener clears the
 * loading flag and calls processNextAdLoad. A loaded full-screen ad is also kept, sorted, in
 * fullScreenCache.
 */
package com.lannevel.union.sdk.cache;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.report.SlotReporter;
import com.lannevel.union.sdk.utils.FullComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 预拉取竞价专用的Slot
 */
final class BiddingLoadTask implements Runnable {
  /**
   * Store whose performLoading runs the load and whose processNextAdLoad moves the chain on after
   * each result.
   */
  final AdCacheStore cacheStore;

  BiddingLoadTask(AdCacheStore store) {
    cacheStore = store;
  }

  @Override
  public final void run() {
    // The id is read once, and every shared map below is keyed by it, so the guards and the
    // listeners all work on the same entry.
    final long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
    // Each load asks for a single ad, with the slot type the Adx manager gives for this same id.
    final UnionAdSlot unionAdSlot =
        new UnionAdSlot.Builder()
            .setSlotId(biddingSlotId)
            .setSlotType(AdTool.getAdTool().getAdxManager().getWfSlotType(biddingSlotId))
            .setAdCount(1)
            .build();

    List<AdSetting.Data.As.Wf.So> list = WaterfallHelper.getWaterfall(biddingSlotId);
    // A waterfall counts only if it is non-null and non-empty and its first entry has a non-empty
    // si; otherwise the run ends with nothing marked or counted.
    final boolean hasWf = list != null && list.size() != 0 && !TextUtils.isEmpty(list.get(0).getSi());
    if (!hasWf) {
      return;
    } else {
      // Adx后台配置的最大加载次数
      final int maxRetryTimes = AdTool.getAdTool().getAdxManager().getRetryCount(biddingSlotId);

      // A true flag means a load for this slot is still in flight, so this run returns without
      // starting another one; a missing or null flag lets it through.
      if (AdCacheStore.loadingMap.containsKey(biddingSlotId)
          && AdCacheStore.loadingMap.get(biddingSlotId) != null
          && AdCacheStore.loadingMap.get(biddingSlotId)) {
        return;
      } else if (AdCacheStore.retryTimes.containsKey(biddingSlotId)
          && AdCacheStore.retryTimes.get(biddingSlotId) != null
          && AdCacheStore.retryTimes.get(biddingSlotId) >= maxRetryTimes) {
        return;
      } else {
        // The count starts at 1 and rises once per started load while it is below the limit. With
        // a limit of 2 it goes 1, 2, so two loads start before the check above stops further ones.
        AdCacheStore.loadingMap.put(biddingSlotId, true);

        if (!AdCacheStore.retryTimes.containsKey(biddingSlotId)) {
          AdCacheStore.retryTimes.put(biddingSlotId, 1);
        } else {
          AdCacheStore.retryTimes.put(
              biddingSlotId, AdCacheStore.retryTimes.get(biddingSlotId) + 1);
        }

        // Both flags are set on the slot before it goes to performLoading, so the load is made as
        // a bidding request.
        unionAdSlot.setBiddingSlot(true);
        unionAdSlot.setBidding(true);
        final CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> mList = WaterfallHelper.toCopyOnWriteList(list);

        cacheStore.performLoading(mList,
            unionAdSlot,
            new UnionRewardVideoAd.UnionRewardVideoAdListener() {
              @Override
              public void onError(int error, String message) {
                // Clearing the flag lets a later run of this task pass the in-flight check; if it
                // stayed true, every later run would return early.
                AdCacheStore.loadingMap.put(biddingSlotId, false);
                SlotReporter.reportRealSlotUnion(unionAdSlot);
                cacheStore.processNextAdLoad();
              }

              @Override
              public void onLoad(final UnionRewardVideoAd mUnionRewardVideoAd) {
                try {

                  // A loaded reward ad is not stored here; only the flag reset, the report and the
                  // chain step run.
                  AdCacheStore.loadingMap.put(biddingSlotId, false);
                  SlotReporter.reportRealSlotUnion(unionAdSlot);
                  cacheStore.processNextAdLoad();
                } catch (Exception e) {
                  // The chain goes on as after an error.
                  cacheStore.processNextAdLoad();
                }
              }
            },
            new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
              @Override
              public void onLoad(final UnionFullScreenVideoAd fullScreenVideoAd) {
                try {

                  fullScreenVideoAd.getCpm();
                  // The first ad for a slot creates its list; later ads are appended and the list
                  // is sorted again with FullComparatorSort, so the order holds after every
                  // insert.
                  if (AdCacheStore.fullScreenCache.containsKey(unionAdSlot.getSlotId())) {
                    AdCacheStore.fullScreenCache.get(unionAdSlot.getSlotId()).add(fullScreenVideoAd);
                    Collections.sort(
                        AdCacheStore.fullScreenCache.get(unionAdSlot.getSlotId()), new FullComparatorSort());
                  } else {
                    List<UnionFullScreenVideoAd> items = new ArrayList<>();
                    items.add(fullScreenVideoAd);
                    AdCacheStore.fullScreenCache.put(unionAdSlot.getSlotId(), items);
                  }

                  AdCacheStore.loadingMap.put(biddingSlotId, false);
                  cacheStore.processNextAdLoad();
                } catch (Exception e) {
                }
              }

              @Override
              public void onError(int error, String message) {
                // Unlike the reward error path, a full-screen error is not reported to
                // SlotReporter.
                AdCacheStore.loadingMap.put(biddingSlotId, false);
                cacheStore.processNextAdLoad();
              }
            });
      }
    }
  }
}
