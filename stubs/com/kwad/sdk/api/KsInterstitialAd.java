/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not the real SDK: only what the project uses (its loads come with their handler). */
package com.kwad.sdk.api;

import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;

// Only its metadata is used here; the show comes with the project's handler.
public class KsInterstitialAd extends KsStandInAd {
    final AdTemplate mAdTemplate = new AdTemplate(new AdInfo(title()));

    public KsInterstitialAd(String unitId) {
        super(unitId);
    }

    public static void load(String unitId, KsLoadListener<KsInterstitialAd> listener) {
        load(unitId, 1, KsInterstitialAd::new, listener);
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
