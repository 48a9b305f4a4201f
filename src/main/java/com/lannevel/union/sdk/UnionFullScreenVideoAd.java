/*
 * Declares the full-screen ad that the host shows on an Activity, the listener for its playback
 * events, and the listener for the load outcome.
 */
package com.lannevel.union.sdk;

import android.app.Activity;

import com.lannevel.union.sdk.feed.AdRecord;

/** A loaded full-screen video or interstitial, shown full screen. */
public interface UnionFullScreenVideoAd {
    AdRecord getAdInfo();
    String getCpm();
    String getWfSort();
    String getCacheTime();
    void setFullScreenVideoAdInteractionListener(UnionFullScreenAdInteractionListener listener);
    void showFullScreenVideoAd(Activity activity);

    interface UnionFullScreenAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onSkippedVideo();
        /**
         * For GdtAdHandler's interstitials, verify is the result of the time-on-screen check made
         * at close, amount is 0 and name is "".
         */
        void onRewardVerify(boolean verify, int amount, String name);
        /**
         * Fires when the user asks to watch the ad again.
         */
        void onWatchAgain();
    }

    interface UnionFullScreenVideoAdListener {
        void onLoad(UnionFullScreenVideoAd ad);
        void onError(int code, String message);
    }
}
