/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not the real SDK: only what the project uses (its loads come with their handler). */
package com.kwad.sdk.api;

import android.app.Activity;

public class KsFullScreenVideoAd extends KsStandInAd {
    private FullScreenVideoAdInteractionListener listener;

    public KsFullScreenVideoAd(String unitId) {
        super(unitId);
    }

    public static void load(String unitId, KsLoadListener<KsFullScreenVideoAd> listener) {
        load(unitId, 1, KsFullScreenVideoAd::new, listener);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    // Plays through: start, end, then the page closes.
    public void showFullScreenVideoAd(Activity activity, Object config) {
        // The config is ignored here; the real SDK applies its play settings.
        if (listener != null) post(listener::onVideoPlayStart, listener::onVideoPlayEnd, listener::onPageDismiss);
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
