/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not the real SDK: only what the project uses (its loads come with their handler). */
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;

public class KsInterstitialAd extends KsStandInAd {
    final AdTemplate mAdTemplate = new AdTemplate(new AdInfo(title()));
    private AdInteractionListener listener;

    public KsInterstitialAd(String unitId) {
        super(unitId);
    }

    public static void load(String unitId, KsLoadListener<KsInterstitialAd> listener) {
        load(unitId, 1, KsInterstitialAd::new, listener);
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    // Shows and plays through, then closes.
    public void showInterstitialAd(Activity activity, Object config) {
        // The config is ignored here; the real SDK applies its play settings.
        if (listener != null) {
            post(listener::onAdShow, listener::onVideoPlayStart, listener::onVideoPlayEnd, listener::onAdClosed);
        }
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdClosed();

        void onAdShow();

        void onPageDismiss();

        void onSkippedAd();

        void onVideoPlayEnd();

        void onVideoPlayError(int what, int extra);

        void onVideoPlayStart();
    }
}
