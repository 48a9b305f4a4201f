// Stand-in for the Sigmob ad SDK (not the real SDK): the interstitial callbacks.
package com.sigmob.windad.newInterstitial;

import com.sigmob.windad.WindAdError;

public interface WindNewInterstitialAdListener {
    void onInterstitialAdPreLoadSuccess(String userId);

    void onInterstitialAdPreLoadFail(String userId);

    void onInterstitialAdLoadError(WindAdError error, String userId);

    void onInterstitialAdLoadSuccess(String userId);

    void onInterstitialAdShow(String userId);

    void onInterstitialAdShowError(WindAdError error, String userId);

    void onInterstitialAdClicked(String userId);

    void onInterstitialAdClosed(String userId);
}
