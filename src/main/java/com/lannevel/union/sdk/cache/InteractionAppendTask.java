/*
 * Each run starts an interaction ad load on a fresh clone of the slot, so runs never share one
 * slot object, beginning with the "__sdk__tt" source, and the listener gets both the task and that
 * clone.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.adapter.InteractionAdLoader;

/**
 * Loads more interaction ads for a slot (tt first, then gdt, as InteractionAdLoader goes) into
 * interactionExtraCache through InteractionAppendListener.
 */
final class InteractionAppendTask implements Runnable {

    final UnionAdSlot slot;

    InteractionAppendTask(UnionAdSlot slot) {
        this.slot = slot;
    }

    @Override
    public final void run() {
        UnionAdSlot adSlot = slot.clone();
        new InteractionAdLoader(adSlot, new InteractionAppendListener(this, adSlot)).loadAd("__sdk__tt", "");
    }
}
