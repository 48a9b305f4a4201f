/*
 * Adds the interaction ads from an append load to AdCacheStore.interactionExtraCache under the
 * slot's id and keeps that list sorted with ComparatorSort; errors are ignored, and neither the
 * loading flag nor the load chain is touched.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.Collections;
import java.util.List;

final class InteractionAppendListener implements UnionInteractionAd.UnionInteractionAdListener {

  final UnionAdSlot slot;
  final InteractionAppendTask task;

  InteractionAppendListener(InteractionAppendTask interactionAppendTask, UnionAdSlot adSlot) {
    task = interactionAppendTask;
    slot = adSlot;
  }

  @Override public final void onLoad(List<UnionInteractionAd> list) {
    if (AdCacheStore.interactionExtraCache.get(slot.getSlotId()) == null) {
      // The first result list itself becomes the cached list, so later loads append to it.
      AdCacheStore.interactionExtraCache.put(slot.getSlotId(),list);
    } else {
      AdCacheStore.interactionExtraCache.get(slot.getSlotId()).addAll(list);
    }

    Collections.sort(AdCacheStore.interactionExtraCache.get(slot.getSlotId()),
        new ComparatorSort());
  }

  @Override public final void onError(int error, String message) {
  }

}
