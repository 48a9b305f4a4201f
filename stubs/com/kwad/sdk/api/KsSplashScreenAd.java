/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not the real SDK: only what the project uses (its loads come with their handler). */
package com.kwad.sdk.api;

import android.app.Activity;
import android.view.View;

import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;

import standin.StandInSettings;

public class KsSplashScreenAd extends KsStandInAd {
    final AdTemplate mAdTemplate = new AdTemplate(new AdInfo(title()));

    public KsSplashScreenAd(String unitId) {
        super(unitId);
    }

    public static void load(String unitId, KsLoadListener<KsSplashScreenAd> listener) {
        load(unitId, 1, KsSplashScreenAd::new, listener);
    }

    // The splash shows and then ends by itself; a click on the view reports the click.
    public View getView(Activity activity, SplashScreenAdInteractionListener listener) {
        post(listener::onAdShowStart, listener::onAdShowEnd);
        return StandInSettings.view(activity, title(), v -> listener.onAdClicked());
    }

    /**
     * Always true here; the real SDK answers false for an ad that can no longer be shown.
     */
    public boolean isAdEnable() {
        return true;
    }

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowStart();

        void onAdShowEnd();

        void onAdShowError(int code, String extra);

        void onSkippedAd();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogCancel();
    }
}
