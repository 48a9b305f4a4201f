/* Stand-in for the com.noah.api ad SDK, not the real SDK: only what the project calls. */
package com.noah.api;

import android.app.Activity;
import android.view.View;

import standin.StandInAd;
import standin.StandInSettings;

public class NativeAd extends StandInAd {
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
        StandInSettings.post(() -> {
            if (!StandInSettings.fills(unitId)) {
                listener.onAdError("no fill for " + unitId);
                return;
            }
            NativeAd ad = new NativeAd(unitId);
            ad.listener = listener;
            listener.onAdLoaded(ad);
        });
    }

    // A plain view (a tap is a click), shown on the main thread.
    public View getView(Activity activity) {
        StandInSettings.post(listener::onAdShown);
        return StandInSettings.view(activity, requestId, v -> listener.onAdClicked());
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

    // A win notice with the second price (cents), kept on the ad.
    public void notifyWin(int secondPrice) {
        notice("win " + secondPrice);
    }
}
