/*
 * Starts one retry load of a slot's waterfall, under the same static AdCacheStore guards as the
 * bidding task. loadingMap blocks a second load while one is in flight, and retryTimes, checked
 * against the maxRetry the caller passes in, limits how many loads start. A load that starts
 * stamps the count on the slot as its retry number, takes its entries from
 * WaterfallHelper.entriesWithUnit and passes them to performLoading. Each listener clears the
 * flag, reports the slot and calls processNextAdLoad with the slot id and a wfSort. Full-screen
 * ads are also kept, sorted, in fullScreenCache.
 */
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

final class RetryLoadTask implements Runnable {

  final AdCacheStore cacheStore;
  final UnionAdSlot slot;
  /**
   * Key for loadingMap and retryTimes; the waterfall and the caches are keyed by slot.getSlotId().
   */
  final long slotId;
  /**
   * Limit compared with retryTimes; a count equal to it already stops the run.
   */
  final int maxRetry;

  RetryLoadTask(AdCacheStore store, UnionAdSlot adSlot, long slotIdentifier, int retryCount) {
    cacheStore = store;
    slot = adSlot;
    slotId = slotIdentifier;
    maxRetry = retryCount;
  }

  @Override public final void run() {
    // Raw list: entries are cast to So where they are read.
    List waterfall = WaterfallHelper.getWaterfall(slot.getSlotId());
    final boolean hasWf = waterfall != null
        && waterfall.size() != 0
        && !TextUtils.isEmpty(((AdSetting.Data.As.Wf.So) waterfall.get(0)).getSi());

    if (!hasWf) {
      return;
    } else if (AdCacheStore.loadingMap.containsKey(slotId)
        && AdCacheStore.loadingMap.get(slotId) != null
        && AdCacheStore.loadingMap.get(slotId)) {
      return;
    } else if (AdCacheStore.retryTimes.containsKey(slotId)
        && AdCacheStore.retryTimes.get(slotId) != null
        && AdCacheStore.retryTimes.get(slotId) >= maxRetry) {
    } else {
      // Reached only when a waterfall exists, no load is in flight and the count is below
      // maxRetry; at the limit the empty branch above ends the run with nothing changed.
      AdCacheStore.loadingMap.put(slotId, Boolean.TRUE);

      // The count starts at 1, as in BiddingLoadTask, and both share retryTimes. The check runs
      // before the increment, so with maxRetry 2 the count goes 1, 2 and a third run stops: two
      // loads.
      if (!AdCacheStore.retryTimes.containsKey(slotId)) {
        AdCacheStore.retryTimes.put(slotId, 1);
      } else {
        AdCacheStore.retryTimes.put(slotId, AdCacheStore.retryTimes.get(slotId) + 1);
      }

      // The slot carries the count just stored, so the first load goes out with 1 and the second
      // with 2.
      slot.setRty_cn(AdCacheStore.retryTimes.get(slotId));

      CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> list = WaterfallHelper.entriesWithUnit(slot.getSlotId(), waterfall);

      cacheStore.performLoading(list, slot,
          new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override public void onLoad(final UnionRewardVideoAd mUnionRewardVideoAd) {
              try {
                AdCacheStore.loadingMap.put(slotId, Boolean.FALSE);
                SlotReporter.reportRealSlotUnion(slot);
                final String transId = mUnionRewardVideoAd.getAdInfo().transId;

                AdCacheStore.waterfallCache.get(slot.getSlotId()).size();
                // Chains with the wfSort of the loaded ad; the error paths and a failed read pass "-1" instead.
                cacheStore.processNextAdLoad(slot.getSlotId(), mUnionRewardVideoAd.getWfSort());
              } catch (Exception e) {
                // The chain goes on as after an error.
                cacheStore.processNextAdLoad(slot.getSlotId(), "-1");
              }
            }

            @Override public void onError(int error, String message) {
              // Clearing the flag lets the next run of this task pass the in-flight check.
              AdCacheStore.loadingMap.put(slotId, Boolean.FALSE);
              SlotReporter.reportRealSlotUnion(slot);
              cacheStore.processNextAdLoad(slot.getSlotId(), "-1");
            }
          },
          new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
            @Override public void onLoad(final UnionFullScreenVideoAd fullScreenVideoAd) {
              try {
                // The flag is cleared and the slot reported before the cache update, so both
                // happen even if the update throws; the chain step comes last.
                AdCacheStore.loadingMap.put(slotId, Boolean.FALSE);
                SlotReporter.reportRealSlotUnion(slot);
                fullScreenVideoAd.getCpm();

                // Same insert-then-sort as the bidding task: the first ad creates the list, and
                // later ones are appended and the list is sorted again.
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

                cacheStore.processNextAdLoad(slot.getSlotId(), fullScreenVideoAd.getWfSort());
              } catch (Exception e) {
              }
            }

            @Override public void onError(int error, String message) {
              AdCacheStore.loadingMap.put(slotId, Boolean.FALSE);
              SlotReporter.reportRealSlotUnion(slot);
              cacheStore.processNextAdLoad(slot.getSlotId(), "-1");
            }
          });
    }
  }
}
