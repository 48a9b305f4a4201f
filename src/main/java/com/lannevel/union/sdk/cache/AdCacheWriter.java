/*
 * Keeps, per position id, a list of ad objects by index; all writes go through the synchronized
 * setAd, and the one-argument form writes index 0.
 */
package com.lannevel.union.sdk.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The placeholder record of each position: for each index of its cached list, the ad that holds
 * the place as the selectors decide. Slot 0 takes the ad that stands in for a consumed cached one.
 */
public final class AdCacheWriter {

    private static final Map<Long, List<Object>> slots = new HashMap<>();

    public static void setAd(long posId, Object ad) {
        setAd(posId, 0, ad);
    }

    public static synchronized void setAd(long posId, int index, Object ad) {
        List<Object> list = slots.get(posId);
        if (list == null) {
            list = new ArrayList<>();
            slots.put(posId, list);
        }
        // The list is padded with nulls so that set never goes past the end: index 2 on an empty
        // list adds three nulls and then replaces the third.
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, ad);
    }
}
