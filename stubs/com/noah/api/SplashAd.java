/* Stand-in for the com.noah.api ad SDK, not the real SDK: only what the project calls. */
package com.noah.api;

import android.view.ViewGroup;

import standin.StandInAd;
import standin.StandInSettings;

public class SplashAd extends StandInAd {
    private SplashAdListener listener;

    public interface SplashAdListener {
        void onAdLoaded(SplashAd ad);

        void onAdError(String error);

        void onAdShown();

        void onAdClicked();

        void onAdClosed();
    }

    public SplashAd(String unitId) {
        super(unitId);
    }

    // Answers on the main thread: the ad, or the error when the unit does not fill.
    public static void load(String unitId, SplashAdListener listener) {
        StandInSettings.post(() -> {
            if (!StandInSettings.fills(unitId)) {
                listener.onAdError("no fill for " + unitId);
                return;
            }
            SplashAd ad = new SplashAd(unitId);
            ad.listener = listener;
            listener.onAdLoaded(ad);
        });
    }

    // Puts a plain view in the container (a tap is a click); shown, then closed, on the main thread.
    public void showSplashAd(ViewGroup container) {
        container.addView(StandInSettings.view(container.getContext(), requestId, v -> listener.onAdClicked()));
        StandInSettings.post(listener::onAdShown);
        StandInSettings.post(listener::onAdClosed);
    }

    public boolean isValid() {
        return true;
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

    // Bidding notices, kept on the ad: the second price on a win, the winner's price and network on a loss (cents).
    public void notifyWin(int secondPrice) {
        notice("win " + secondPrice);
    }

    public void notifyLoss(int winPrice, String winner) {
        notice("loss " + winPrice + " " + winner);
    }
}
