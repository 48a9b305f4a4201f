/* Stand-in for the com.noah.api ad SDK, not the real SDK: only what the project calls. */
package com.noah.api;

import standin.StandInAd;
import standin.StandInSettings;

public class RewardedVideoAd extends StandInAd {
    private RewardedVideoAdListener listener;

    public interface RewardedVideoAdListener {
        void onAdLoaded(RewardedVideoAd ad);

        void onAdError(String error);

        void onAdShown();

        void onAdClicked();

        void onVideoEnd();

        void onRewarded();

        void onAdClosed();
    }

    public RewardedVideoAd(String unitId) {
        super(unitId);
    }

    // Answers on the main thread: the ad, or the error when the unit does not fill.
    public static void load(String unitId, RewardedVideoAdListener listener) {
        StandInSettings.post(() -> {
            if (!StandInSettings.fills(unitId)) {
                listener.onAdError("no fill for " + unitId);
                return;
            }
            RewardedVideoAd ad = new RewardedVideoAd(unitId);
            ad.listener = listener;
            listener.onAdLoaded(ad);
        });
    }

    public boolean isValid() {
        return true;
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

    public String getSessionId() {
        return requestId;
    }

    public DownloadApkInfo getDownloadApkInfo() {
        return null;
    }

    public int getPrice() {
        return (int) price;
    }

    // A win notice with the second price (cents), kept on the ad.
    public void notifyWin(int secondPrice) {
        notice("win " + secondPrice);
    }
}
