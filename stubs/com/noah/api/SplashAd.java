/* Stand-in for the com.noah.api ad SDK, not the real SDK: only what the project calls. */
package com.noah.api;

import android.view.ViewGroup;

import standin.StandInSettings;

public class SplashAd extends NoahAd {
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
        StandInSettings.answer(unitId, () -> {
            SplashAd ad = new SplashAd(unitId);
            ad.listener = listener;
            listener.onAdLoaded(ad);
        }, listener::onAdError);
    }

    // Puts a plain view in the container (a tap is a click); shown, then closed, on the main thread.
    public void showSplashAd(ViewGroup container) {
        container.addView(StandInSettings.view(container.getContext(), requestId, v -> listener.onAdClicked()));
        StandInSettings.post(listener::onAdShown);
        StandInSettings.post(listener::onAdClosed);
    }

    // A loss notice, kept on the ad: the winner's price (cents) and network.
    public void notifyLoss(int winPrice, String winner) {
        notice("loss " + winPrice + " " + winner);
    }
}
