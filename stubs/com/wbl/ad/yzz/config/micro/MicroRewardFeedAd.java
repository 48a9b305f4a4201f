/* Stand-in for the com.wbl.ad.yzz.config ad SDK, not the real SDK: only what the project calls. */
package com.wbl.ad.yzz.config.micro;

import android.app.Activity;
import android.os.Bundle;

import standin.StandInAd;
import standin.StandInSettings;

public class MicroRewardFeedAd extends StandInAd {
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onRewardArrived(boolean isVideo, int videoDuration, Bundle data);

        void onFeedComplete();

        void openFeedError();

        void onAdShow();

        void onAdClick();

        void onAdClose();
    }

    MicroRewardFeedAd(String unitId) {
        super(unitId);
    }

    public boolean isReady() {
        return true;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    // Plays at once: show, reward (the ad's price as supplementEcpm), complete, close.
    public void showRewardFeedAd(Activity activity) {
        StandInSettings.post(() -> {
            Bundle data = new Bundle();
            data.putLong("supplementEcpm", Math.round(price));
            data.putLong("count", 1);
            data.putString("taskId", requestId);
            listener.onAdShow();
            listener.onRewardArrived(true, 15, data);
            listener.onFeedComplete();
            listener.onAdClose();
        });
    }
}
