/*
 * Forwards a union slot to AdEventReporter.reportRealSlotUnion unchanged, adding no logic of its
 * own.
 */
package com.lannevel.union.sdk.report;

import com.lannevel.union.sdk.UnionAdSlot;

/** The cache loaders' entry to the union slot report. */
public final class SlotReporter {

    public static void reportRealSlotUnion(UnionAdSlot slot) {
        AdEventReporter.reportRealSlotUnion(slot);
    }
}
