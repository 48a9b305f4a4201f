// Stand-in for the Baidu ad SDK (not the real SDK): a splash ad; the load answers on the main thread, show puts a plain view in the container.
package com.baidu.mobads.sdk.api;

import android.view.ViewGroup;

import standin.StandInAd;
import standin.StandInSettings;

public class SplashAd {
    public final StandInAd standIn;
    private final SplashAdListener listener;
    private boolean ready;

    public interface SplashAdListener {
        void onAdLoaded();

        void onAdFailed(String reason);

        void onAdShow();

        void onAdClick();

        void onAdDismissed();
    }

    public SplashAd(String unitId, SplashAdListener listener) {
        standIn = new StandInAd(unitId);
        this.listener = listener;
    }

    public void load() {
        StandInSettings.answer(standIn.unitId, () -> {
            ready = true;
            listener.onAdLoaded();
        }, listener::onAdFailed);
    }

    public boolean isReady() {
        return ready;
    }

    /** Shown, then dismissed, on the main thread; a tap on the view is a click. */
    public void show(ViewGroup container) {
        ready = false;
        // The SDK dismisses after a countdown or a skip; here show and dismiss come together in
        // one post.
        container.addView(StandInSettings.view(container.getContext(), "Ad " + standIn.requestId, v -> listener.onAdClick()));
        StandInSettings.post(() -> {
            listener.onAdShow();
            listener.onAdDismissed();
        });
    }

    public int getPrice() {
        return (int) standIn.price;
    }

    // Bidding notices, kept on the ad: the second price on a win, the winner's price and network on a loss (cents).
    public void notifyWin(int secondPrice, BiddingListener listener) {
        standIn.notice("win " + secondPrice);
        listener.onBiddingResult(true, "", null);
    }

    public void notifyLoss(int winPrice, String winner, BiddingListener listener) {
        standIn.notice("loss " + winPrice + " " + winner);
        listener.onBiddingResult(true, "", null);
    }
}
