// Stand-in for the com.bytedance.sdk.openadsdk ad SDK (not the real SDK): only what the project uses.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.Map;

import standin.StandInAd;
import standin.StandInSettings;

public class TTRewardVideoAd extends StandInAd {
    private final MediationBaseManager manager = new MediationBaseManager(this);
    private RewardAdInteractionListener listener;

    public TTRewardVideoAd(String unitId) {
        super(unitId);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return 3;
    }

    /**
     * The listener is ignored here; the real SDK reports the ad's app download progress to it.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    // Fires show, reward, complete and close, in that order.
    public void showRewardVideoAd(Activity activity) {
        StandInSettings.post(() -> {
            if (listener == null) {
                return;
            }
            Bundle extra = new Bundle();
            extra.putString("transId", requestId);
            listener.onAdShow();
            listener.onRewardArrived(true, 0, extra);
            listener.onVideoComplete();
            listener.onAdClose();
        });
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return TTAdNative.extra(this);
    }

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
}
