/*
 * Declares the reward video that the host shows on an Activity: its price and app fields, the ad
 * record, the interaction listener, and the listener for the load outcome.
 */
package com.lannevel.union.sdk;

import android.app.Activity;

import com.lannevel.union.sdk.feed.AdRecord;

/** A loaded reward video, as the host gets it. */
public interface UnionRewardVideoAd {
    String getCpm();
    int getProType();
    String getAct();
    boolean isApp();
    /**
     * The record's network; compare it with source() on the other ad types.
     */
    String source();
    String getWfSort();
    boolean isClose();
    String getPkgName();
    String getAppName();
    String getId();
    int getAdIndex();
    String getCacheTime();
    boolean isValid();
    void setUnionRewardAdInteractionListener(UnionRewardAdInteractionListener listener);
    UnionRewardAdInteractionListener getAdInteractionListener();
    void showRewardVideoAd(Activity activity);
    AdRecord getAdInfo();
    void setAdInfo(AdRecord adInfo);

    interface UnionRewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onSkippedVideo();
        /**
         * In GdtAdHandler's reward video, adIndex is 2 when AdCacheStore.isAltMode is set and 1
         * otherwise, amount is 0 and name is "". verify is always true, because the network only
         * fires onReward when the reward is earned.
         */
        void onRewardVerify(boolean verify, int adIndex, int amount, String name);
    }

    interface UnionRewardVideoAdListener {
        void onLoad(UnionRewardVideoAd ad);
        void onError(int code, String message);
    }
}
