/*
 * Loads the head of a slot's waterfall, up to the entry that AdCacheChecker.indexOf finds for
 * cacheKey, and caches what comes back. Reward ads go to AdCacheStore.rewardCache, sorted with
 * ComparatorSort; full-screen ads go to fullScreenPending, sorted with FullComparatorSort. Unless
 * the task is silent, every result calls processNextSlotLoad with the slot id, true and a cpm,
 * which is the ad's cpm on success or "0" on error. Unlike the retry and bidding tasks, it reads
 * and writes neither loadingMap nor retryTimes, so it has no in-flight or retry guard of its own.
 */
package com.lannevel.union.sdk.cache;

import android.text.TextUtils;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.utils.ComparatorSort;
import com.lannevel.union.sdk.utils.FullComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class WaterfallRewardLoadTask implements Runnable {

  final UnionAdSlot slot;
  /**
   * Passed to AdCacheChecker.indexOf to find the waterfall entry where loading stops.
   */
  final long cacheKey;
  /**
   * When true, results are still cached but processNextSlotLoad is never called, so this load does
   * not drive the chain.
   */
  final boolean silent;
  final AdCacheStore cacheStore;

  WaterfallRewardLoadTask(AdCacheStore store, UnionAdSlot adSlot, long lastPos, boolean isSilent) {
    cacheStore = store;
    slot = adSlot;
    cacheKey = lastPos;
    silent = isSilent;
  }

  @Override public final void run() {
    List mList = WaterfallHelper.getWaterfall(slot.getSlotId());
    final boolean hasWf = mList != null && mList.size() != 0 && !TextUtils.isEmpty(((AdSetting.Data.As.Wf.So) mList.get(0)).getSi());
    if (!hasWf) {
      return;
    } else {

      final int index = AdCacheChecker.indexOf(cacheKey, mList);

      // A negative index, meaning no match, ends the run with nothing loaded.
      if (index < 0) {
        return;
      } else {
        // The index is capped at the last entry: with 5 entries and an index of 7, 7 + 1 > 5, so
        // lastIndex becomes 4 and all 5 entries are loaded.
        int lastIndex = index;
        //防止下标超出waterfall数量
        if (lastIndex + 1 > mList.size()) {
          lastIndex = mList.size() - 1;
        }

        final CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> mCopyOnWriteArrayList =
            new CopyOnWriteArrayList<>();
        // Entries 0 through lastIndex inclusive are copied, and only these are loaded.
        for (int i = 0; i < lastIndex + 1; i++) {
          mCopyOnWriteArrayList.add((AdSetting.Data.As.Wf.So) mList.get(i));
        }

        cacheStore.performLoading(mCopyOnWriteArrayList, slot,
            new UnionRewardVideoAd.UnionRewardVideoAdListener() {
              @Override public void onLoad(final UnionRewardVideoAd mRewardVideoAd) {
                try {
                  final String transId = mRewardVideoAd.getAdInfo().transId;
                  // The first ad creates the slot's list; later ones are appended and the list is
                  // sorted again, so it stays ordered after every insert.
                  if (AdCacheStore.rewardCache.containsKey(slot.getSlotId())) {
                    AdCacheStore.rewardCache.get(slot.getSlotId()).add(mRewardVideoAd);
                    Collections.sort(AdCacheStore.rewardCache.get(slot.getSlotId()),
                        new ComparatorSort());
                  } else {
                    List<UnionRewardVideoAd> items = new ArrayList<>();
                    items.add(mRewardVideoAd);
                    AdCacheStore.rewardCache.put(slot.getSlotId(), items);
                  }
                  if (!silent) {
                    cacheStore.processNextSlotLoad(slot.getSlotId(), true,
                        mRewardVideoAd.getCpm());
                  }
                } catch (Exception e) {
                }
              }

              @Override
              public void onError(int error, String message) {
                if (!silent) {
                  // An error hands a cpm of "0" to the chain.
                  cacheStore.processNextSlotLoad(slot.getSlotId(), true, "0");
                }
              }

                },
                new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                  @Override public void onLoad(final UnionFullScreenVideoAd fullScreenVideoAd) {
                    try {
                      fullScreenVideoAd.getCpm();
                      // Full-screen ads go to fullScreenPending here, not to fullScreenCache as in
                      // the retry and bidding tasks.
                      if (AdCacheStore.fullScreenPending.containsKey(slot.getSlotId())) {
                        AdCacheStore.fullScreenPending.get(slot.getSlotId())
                            .add(fullScreenVideoAd);
                        Collections.sort(AdCacheStore.fullScreenPending.get(slot.getSlotId()),
                            new FullComparatorSort());
                      } else {
                        List<UnionFullScreenVideoAd> items = new ArrayList<>();
                        items.add(fullScreenVideoAd);
                        AdCacheStore.fullScreenPending.put(slot.getSlotId(), items);
                      }

                      if (!silent) cacheStore.processNextSlotLoad(slot.getSlotId(), true, fullScreenVideoAd.getCpm());
                    } catch (Exception e) {
                    }
                  }

                  // A full-screen error chains as a reward error does, and reports nothing.
                  @Override public void onError(int error, String message) {
                    if (!silent) cacheStore.processNextSlotLoad(slot.getSlotId(), true, "0");
                  }
                });
      }
    }
  }
}
