/* Stand-in for the com.noah.api ad SDK, not the real SDK: only what the project calls. */
package com.noah.api;

import standin.StandInSettings;

public class RewardedVideoAd extends NoahAd {
    private RewardedVideoAdListener listener;

    public interface RewardedVideoAdListener {
        void onAdLoaded(RewardedVideoAd ad);

        void onAdError(String error);

        void onAdShown();

        void onVideoEnd();

        void onRewarded();

        void onAdClosed();
    }

    public RewardedVideoAd(String unitId) {
        super(unitId);
    }

    // Answers on the main thread: the ad, or the error when the unit does not fill.
    public static void load(String unitId, RewardedVideoAdListener listener) {
        StandInSettings.answer(unitId, () -> {
            RewardedVideoAd ad = new RewardedVideoAd(unitId);
            ad.listener = listener;
            listener.onAdLoaded(ad);
        }, listener::onAdError);
    }

    // Plays through on the main thread: shown, ended, rewarded, then closed.
    public void show() {
        StandInSettings.post(() -> {
            listener.onAdShown();
            listener.onVideoEnd();
            listener.onRewarded();
            listener.onAdClosed();
        });
    }
}
