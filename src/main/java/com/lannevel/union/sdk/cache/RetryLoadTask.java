package com.lannevel.union.sdk.cache;

import android.text.TextUtils;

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
 * Retries loading one slot up to maxRetry times, with at most one load per slot in flight.
 */
final class RetryLoadTask implements Runnable {

  final AdCacheStore cacheStore;
  final UnionAdSlot slot;
  final long slotId;
  final int maxRetry;

  RetryLoadTask(AdCacheStore store, UnionAdSlot adSlot, long slotIdentifier, int retryCount) {
    cacheStore = store;
    slot = adSlot;
    slotId = slotIdentifier;
    maxRetry = retryCount;
  }

  @Override public final void run() {
    List waterfall = ClickTipHelper.getWaterfall(slot.getSlotId());
    final boolean hasWf = waterfall != null
        && waterfall.size() != 0
        && !TextUtils.isEmpty(((AdSetting.Data.As.Wf.So) waterfall.get(0)).getSi());

    if (!hasWf) {
      return;
    } else if (AdCacheStore.loadingMap.containsKey((Long) slotId)
        && AdCacheStore.loadingMap.get((Long) slotId) != null
        && AdCacheStore.loadingMap.get((Long) slotId)) {
      // Another load for this slot is still running, so this run does nothing.
      return;
    } else if (AdCacheStore.retryTimes.containsKey((Long) slotId)
        && AdCacheStore.retryTimes.get((Long) slotId) != null
        && AdCacheStore.retryTimes.get((Long) slotId) >= maxRetry) {
      // Once the limit is reached nothing loads and no callback fires, so processNextAdLoad is not
      // reached from this run.
      Long.valueOf(slotId);
      Integer.valueOf(maxRetry);
    } else {
      AdCacheStore.loadingMap.put((Long) slotId, Boolean.TRUE);

      // The count starts at 1, as in BiddingLoadTask, and both share retryTimes. The check runs
      // before the increment, so with maxRetry 2 the count goes 1, 2 and a third run stops: two
      // loads.
      if (!AdCacheStore.retryTimes.containsKey((Long) slotId)) {
        AdCacheStore.retryTimes.put((Long) slotId, 1);
      } else {
        AdCacheStore.retryTimes.put((Long) slotId, AdCacheStore.retryTimes.get((Long) slotId) + 1);
      }

      // The slot carries the current attempt number, which is 1 on the first load.
      slot.setRty_cn(AdCacheStore.retryTimes.get((Long) slotId));

      CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> list = ClickTipHelper.filterBySlot(slot.getSlotId(), waterfall);
      Long.valueOf(slot.getSlotId());
      AdCacheStore.retryTimes.get((Long) slotId);
      Integer.valueOf(list.size());

      cacheStore.performLoading(list, slot,
          new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override public void onLoad(final UnionRewardVideoAd mUnionRewardVideoAd) {
              try {
                // The flag is cleared first, so the slot is free for the next run even if reading
                // the ad info below throws.
                AdCacheStore.loadingMap.put((Long) slotId, Boolean.FALSE);
                SlotReporter.reportRealSlotUnion(slot);
                Thread.currentThread().getName();
                slot.getSlotId();
                mUnionRewardVideoAd.getCpm();
                mUnionRewardVideoAd.getWfSort();
                final String transId = mUnionRewardVideoAd.getAdInfo().deepLink;

                AdCacheStore.retryTimes.get((Long) slotId);

                slot.getSlotId();
                AdCacheStore.waterfallCache.get(slot.getSlotId()).size();
                // Chains with the wfSort of the loaded ad; the error paths and a failed read pass "-1" instead.
                cacheStore.processNextAdLoad(slot.getSlotId(), mUnionRewardVideoAd.getWfSort());
              } catch (Exception e) {
                AdCacheStore.retryTimes.get((Long) slotId);
                e.getMessage();
                // The chain goes on as after an error.
                cacheStore.processNextAdLoad(slot.getSlotId(), "-1");
              }
            }

            @Override public void onError(int error, String message) {
              AdCacheStore.loadingMap.put((Long) slotId, Boolean.FALSE);
              AdCacheStore.retryTimes.get((Long) slotId);

              Long.valueOf(slotId);
              SlotReporter.reportRealSlotUnion(slot);
              cacheStore.processNextAdLoad(slot.getSlotId(), "-1");
            }
          },
          new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
            @Override public void onLoad(final UnionFullScreenVideoAd fullScreenVideoAd) {
              try {
                AdCacheStore.loadingMap.put((Long) slotId, Boolean.FALSE);
                SlotReporter.reportRealSlotUnion(slot);
                AdCacheStore.retryTimes.get((Long) slotId);
                fullScreenVideoAd.getCpm();

                // Full-screen results go into fullScreenCache, re-sorted by FullComparatorSort
                // after each add.
                if (AdCacheStore.fullScreenCache.containsKey(slot.getSlotId())) {
                  AdCacheStore.fullScreenCache.get(slot.getSlotId())
                      .add(fullScreenVideoAd);
                  Collections.sort(AdCacheStore.fullScreenCache.get(slot.getSlotId()),
                      new FullComparatorSort());
                } else {
                  List<UnionFullScreenVideoAd> items = new ArrayList<>();
                  items.add(fullScreenVideoAd);
                  AdCacheStore.fullScreenCache.put(slot.getSlotId(), items);
                }

                AdCacheStore.retryTimes.get((Long) slotId);
                slot.getSlotId();
                AdCacheStore.fullScreenCache.get(slot.getSlotId()).size();
                cacheStore.processNextAdLoad(slot.getSlotId(), fullScreenVideoAd.getWfSort());

                AdCacheStore.retryTimes.get((Long) slotId);
                waterfall.size();
              } catch (Exception e) {
                AdCacheStore.retryTimes.get((Long) slotId);
                e.getMessage();
              }
            }

            @Override public void onError(int error, String message) {
              AdCacheStore.loadingMap.put((Long) slotId, Boolean.FALSE);
              Long.valueOf(slotId);
              AdCacheStore.retryTimes.get((Long) slotId);
              SlotReporter.reportRealSlotUnion(slot);
              cacheStore.processNextAdLoad(slot.getSlotId(), "-1");
            }
          });
    }
  }
}
