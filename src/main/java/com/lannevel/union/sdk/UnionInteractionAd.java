/*
 * Adds to the full-screen ad only a load listener that receives a list; each ad in the list is
 * shown the same way as a full-screen video.
 */
package com.lannevel.union.sdk;

import java.util.List;

/** A loaded interstitial ad, shown full screen as a full-screen video is. */
public interface UnionInteractionAd extends UnionFullScreenVideoAd {

    /**
     * GdtAdHandler sends a single wrapper, wrapped in a one-item list.
     */
    interface UnionInteractionAdListener {
        void onLoad(List<UnionInteractionAd> ads);
        void onError(int code, String message);
    }
}
