package com.lannevel.union.sdk.feed;

import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.ptg.adsdk.lib.interf.PtgInteractionAd;

/**
 * Keeps the wrapper and a full-screen listener but overrides no interaction callbacks.
 */
final class MultiSourceAdWrapper$18 implements PtgInteractionAd.AdInteractionListener {
    final MultiSourceAdWrapper wrapper;
    final UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener listener;

    MultiSourceAdWrapper$18(MultiSourceAdWrapper wrapper, UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener listener) {
        this.wrapper = wrapper;
        this.listener = listener;
    }

}
