/* Stand-in for the com.ptg.adsdk.lib ad SDK, not the real SDK: only what the project calls. */
package com.ptg.adsdk.lib.interf;

import android.view.ViewGroup;

import standin.StandInSettings;

public class PtgSplashAd extends PtgAd {
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdShow();

        void onAdSkip();

        void onAdClick();

        void onAdTimeOver();

        void onAdClose();
    }

    public PtgSplashAd(String unitId) {
        super(unitId);
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(PtgAppDownloadListener listener) {
    }

    // Adds a plain view whose click is the ad click, then shows, times out and closes.
    public void showAd(ViewGroup container) {
        container.addView(StandInSettings.view(container.getContext(), requestId, v -> {
            if (listener != null) {
                listener.onAdClick();
            }
        }));
        StandInSettings.post(() -> {
            if (listener != null) {
                listener.onAdShow();
                listener.onAdTimeOver();
                listener.onAdClose();
            }
        });
    }
}
