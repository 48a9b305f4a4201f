/* Stand-in for the com.anythink ad SDK, not the real SDK: only what the project calls. */
package com.anythink.interstitial.api;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatus;
import com.anythink.core.api.AdError;

import standin.StandInAd;
import standin.StandInSettings;

public class ATInterstitial extends StandInAd {
    private ATInterstitialListener listener;
    private ATAdInfo info;

    public ATInterstitial(Activity activity, String unitId) {
        super(unitId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    // Answers later on the main thread: loaded, or failed on no fill.
    public void load() {
        StandInSettings.post(() -> {
            if (StandInSettings.fills(unitId)) {
                info = new ATAdInfo(this);
                listener.onInterstitialAdLoaded();
            } else {
                listener.onInterstitialAdLoadFail(new AdError("204", "no fill"));
            }
        });
    }

    public ATAdStatus checkAdStatus() {
        return new ATAdStatus(info);
    }

    /**
     * Unlike the SDK, where the ad stays on screen until the user closes it, this fires show and
     * then close together in one main-thread post.
     */
    public void show(Activity activity) {
        StandInSettings.post(() -> {
            listener.onInterstitialAdShow(info);
            listener.onInterstitialAdClose(info);
        });
    }
}
