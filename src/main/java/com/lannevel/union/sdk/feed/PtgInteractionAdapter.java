/*
 * Binds a ptg interaction listener to one ad wrapper and a caller's full-screen listener. Nothing
 * is overridden, so each interaction event takes the interface's default behaviour.
 */
package com.lannevel.union.sdk.feed;

import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.ptg.adsdk.lib.interf.PtgInteractionAd;

/**
 * Keeps the wrapper and a full-screen listener but overrides no interaction callbacks.
 */
final class PtgInteractionAdapter implements PtgInteractionAd.AdInteractionListener {
    final MultiSourceAdWrapper wrapper;
    /**
     * Stored as given, and no callback in this class forwards to it.
     */
    final UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener listener;

    PtgInteractionAdapter(MultiSourceAdWrapper wrapper, UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener listener) {
        this.wrapper = wrapper;
        this.listener = listener;
    }

}
