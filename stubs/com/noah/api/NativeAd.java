/* Stand-in for the com.noah.api ad SDK, not the real SDK: only what the project calls. */
package com.noah.api;

import android.app.Activity;
import android.view.View;

import standin.StandInSettings;

public class NativeAd extends NoahAd {
    private NativeAdListener listener;

    public interface NativeAdListener {
        void onAdLoaded(NativeAd ad);

        void onAdError(String error);

        void onAdShown();

        void onAdClicked();
    }

    public NativeAd(String unitId) {
        super(unitId);
    }

    // Answers on the main thread: the ad, or the error when the unit does not fill.
    public static void load(String unitId, NativeAdListener listener) {
        StandInSettings.answer(unitId, () -> {
            NativeAd ad = new NativeAd(unitId);
            ad.listener = listener;
            listener.onAdLoaded(ad);
        }, listener::onAdError);
    }

    // A plain view (a tap is a click), shown on the main thread.
    public View getView(Activity activity) {
        StandInSettings.post(listener::onAdShown);
        return StandInSettings.view(activity, requestId, v -> listener.onAdClicked());
    }
}
