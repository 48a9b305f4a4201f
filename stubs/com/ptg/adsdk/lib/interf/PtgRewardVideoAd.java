/* Stand-in for the com.ptg.adsdk.lib ad SDK, not the real SDK: only what the project calls. */
package com.ptg.adsdk.lib.interf;

import android.app.Activity;
import android.os.Bundle;

import standin.StandInSettings;

public class PtgRewardVideoAd extends PtgAd {
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }

    public PtgRewardVideoAd(String unitId) {
        super(unitId);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(PtgAppDownloadListener listener) {
    }

    public String getAdId() {
        return requestId;
    }

    // Plays at once: show, reward, complete, close.
    public void showRewardVideoAd(Activity activity) {
        // All callbacks fire back to back in one main-thread task with a fixed reward, unlike a
        // real rewarded video, which reports them as playback progresses.
        StandInSettings.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onAdShow();
            listener.onRewardVerify(true, 1, "", 0, "");
            listener.onRewardArrived(true, 0, new Bundle());
            listener.onVideoComplete();
            listener.onAdClose();
        });
    }
}
