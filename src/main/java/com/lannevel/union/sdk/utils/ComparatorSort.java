/*
 * Compares ads of any of the six union ad types by their cpm string, parsed as a double. An
 * unknown type, a null cpm or unparsable text counts as 0, so such ads sort after every positively
 * priced ad.
 */
package com.lannevel.union.sdk.utils;

import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;

import java.util.Comparator;

/** Orders the caches' ad lists by price, highest cpm first (index 0 is the best ad). */
public class ComparatorSort implements Comparator<Object> {
    @Override
    public int compare(Object a, Object b) {
        // Passing b before a gives descending order: cpm 3.5 against 1.2 returns a negative value,
        // which puts the 3.5 ad first.
        return Double.compare(cpm(b), cpm(a));
    }

    static double cpm(Object ad) {
        String cpm = null;
        if (ad instanceof UnionRewardVideoAd) {
            cpm = ((UnionRewardVideoAd) ad).getCpm();
        } else if (ad instanceof UnionFullScreenVideoAd) {
            cpm = ((UnionFullScreenVideoAd) ad).getCpm();
        } else if (ad instanceof UnionSplashAd) {
            cpm = ((UnionSplashAd) ad).getCpm();
        } else if (ad instanceof UnionFeedAd) {
            cpm = ((UnionFeedAd) ad).getCpm();
        } else if (ad instanceof UnionInteractionAd) {
            cpm = ((UnionInteractionAd) ad).getCpm();
        } else if (ad instanceof UnionBannerAd) {
            cpm = ((UnionBannerAd) ad).getCpm();
        }
        try {
            // A null cpm or text that is not a number makes parseDouble throw, and both cases land
            // in the catch.
            return Double.parseDouble(cpm);
        } catch (Exception e) {
            return 0;
        }
    }
}
