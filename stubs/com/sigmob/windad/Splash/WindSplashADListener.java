// Stand-in for the Sigmob ad SDK (not the real SDK): the splash callbacks.
package com.sigmob.windad.Splash;

import com.sigmob.windad.WindAdError;

public interface WindSplashADListener {
    void onSplashAdLoadSuccess(String userId);

    void onSplashAdLoadFail(WindAdError error, String userId);

    void onSplashAdShow(String userId);

    void onSplashAdShowError(WindAdError error, String userId);

    void onSplashAdClick(String userId);

    void onSplashAdClose(String userId);

    void onSplashAdSkip(String userId);
}
