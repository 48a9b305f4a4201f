/*
 * Declares the banner ad a loader hands back, and the listener that receives either the ad through
 * onLoad or an error code and message.
 */
package com.lannevel.union.sdk;

import android.view.View;

import com.lannevel.union.sdk.feed.AdRecord;

/** A loaded banner ad. */
public interface UnionBannerAd {
    AdRecord getAdInfo();
    String getCpm();
    String getCacheTime();
    /** The ad's view, which the host adds to its layout. */
    View getBannerView();

    interface UnionBannerAdListener {
        void onLoad(UnionBannerAd ad);
        void onError(int code, String message);
    }
}
