/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not the real SDK: only what the project uses (its loads come with their handler). */
package com.kwad.sdk.api;

// Only its metadata is used here; the show comes with the project's handler.
public class KsFullScreenVideoAd extends KsStandInAd {
    public KsFullScreenVideoAd(String unitId) {
        super(unitId);
    }

    public static void load(String unitId, KsLoadListener<KsFullScreenVideoAd> listener) {
        load(unitId, 1, KsFullScreenVideoAd::new, listener);
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onSkippedVideo();

        void onVideoPlayEnd();

        void onVideoPlayError(int what, int extra);

        void onVideoPlayStart();
    }
}
