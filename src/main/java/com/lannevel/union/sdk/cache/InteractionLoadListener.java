/*
 * Takes the result of an interaction ad load for one slot. It clears the slot's in-flight flag in
 * AdCacheStore.loadingMap, reports the slot, merges the ads into interactionCache and asks the
 * store for the next waterfall step.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.report.SlotReporter;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.Collections;
import java.util.List;

final class InteractionLoadListener implements UnionInteractionAd.UnionInteractionAdListener {

  final long slotId;
  final UnionAdSlot slot;
  final AdCacheStore cacheStore;

  InteractionLoadListener(AdCacheStore store, UnionAdSlot adSlot, long slotIdentifier) {
    slotId = slotIdentifier;
    slot =adSlot;
    cacheStore = store;
  }

  @Override public final void onLoad(final List<UnionInteractionAd> mAdList) {
    // The flag is cleared first, before the null check, so even a null result frees the slot; a
    // null result skips both the caching and the chain step.
    AdCacheStore.loadingMap.put(slotId, false);

    SlotReporter.reportRealSlotUnion(slot);
    if (mAdList == null) {
      return;
    } else {
      if (AdCacheStore.interactionCache.get(slot.getSlotId()) == null) {
        AdCacheStore.interactionCache.put(slot.getSlotId(), mAdList);
      } else {
        for (int i = 0; i < mAdList.size(); i++) {
          AdCacheStore.interactionCache.get(slot.getSlotId()).add(mAdList.get(i));
        }
        Collections.sort(AdCacheStore.interactionCache.get(slot.getSlotId()), new ComparatorSort());
      }

      // The wfSort of the first ad in this result tells the store where the chain stands; onError
      // passes "-1" in its place.
      cacheStore.processNextInteractionLoad(slot.getSlotId(), mAdList.get(0).getWfSort());
    }
  }

  @Override public final void onError(int error, String message) {
    AdCacheStore.loadingMap.put(slot.getSlotId(), false);

    SlotReporter.reportRealSlotUnion(slot);
    cacheStore.processNextInteractionLoad(slot.getSlotId(), "-1");
  }
}
