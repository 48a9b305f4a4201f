// Stand-in for the Baidu ad SDK (not the real SDK): an interstitial; the load answers on the main thread, show runs it through.
package com.baidu.mobads.sdk.api;

import android.app.Activity;

import standin.StandInAd;
import standin.StandInSettings;

public class ExpressInterstitialAd {
    public final StandInAd standIn;
    private final InterstitialAdListener listener;

    public interface InterstitialAdListener {
        void onAdLoaded();

        void onAdFailed(String reason);

        void onAdShow();

        void onAdClose();
    }

    public ExpressInterstitialAd(String unitId, InterstitialAdListener listener) {
        standIn = new StandInAd(unitId);
        this.listener = listener;
    }

    public void load() {
        StandInSettings.answer(standIn.unitId, listener::onAdLoaded, listener::onAdFailed);
    }

    /** Shown, then closed, on the main thread. */
    public void show(Activity activity) {
        StandInSettings.post(() -> {
            listener.onAdShow();
            listener.onAdClose();
        });
    }

    public int getPrice() {
        return (int) standIn.price;
    }
}
