/* Stand-in for the com.anythink ad SDK, not the real SDK: only what the project calls. */
package com.anythink.rewardvideo.api;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatus;
import com.anythink.core.api.AdError;

import standin.StandInAd;
import standin.StandInSettings;

public class ATRewardVideoAd extends StandInAd {
    private ATRewardVideoListener listener;
    private ATAdInfo info;

    public ATRewardVideoAd(Activity activity, String unitId) {
        super(unitId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    // Answers later on the main thread: loaded, or failed on no fill.
    public void load() {
        StandInSettings.post(() -> {
            if (StandInSettings.fills(unitId)) {
                info = new ATAdInfo(this);
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailed(new AdError("204", "no fill"));
            }
        });
    }

    public ATAdStatus checkAdStatus() {
        return new ATAdStatus(info);
    }

    public boolean isAdReady() {
        return info != null;
    }

    // Plays at once: start, reward, end, close.
    public void show(Activity activity) {
        // Unlike the SDK, where the reward and close wait on the user watching and leaving the
        // video, all four callbacks come back to back in one post.
        StandInSettings.post(() -> {
            listener.onRewardedVideoAdPlayStart(info);
            listener.onReward(info);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onRewardedVideoAdClosed(info);
        });
    }
}
