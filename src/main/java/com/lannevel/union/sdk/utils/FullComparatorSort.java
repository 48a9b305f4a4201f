/*
 * Comparator for full-screen video ads by price.
 */
package com.lannevel.union.sdk.utils;

import com.lannevel.union.sdk.UnionFullScreenVideoAd;

import java.util.Comparator;

/** Orders full-screen ads by price, highest cpm first. */
public class FullComparatorSort implements Comparator<UnionFullScreenVideoAd> {
    @Override
    public int compare(UnionFullScreenVideoAd a, UnionFullScreenVideoAd b) {
        // Putting b before a reverses the order, so an ad at cpm 5.0 sorts ahead of one at 4.0.
        return Double.compare(ComparatorSort.cpm(b), ComparatorSort.cpm(a));
    }
}
