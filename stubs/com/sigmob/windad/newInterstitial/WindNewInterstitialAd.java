// Stand-in for the Sigmob ad SDK (not the real SDK): an interstitial; the load answers on the main thread.
package com.sigmob.windad.newInterstitial;

import com.sigmob.windad.AdMetaData;
import com.sigmob.windad.WindAdError;

import java.util.HashMap;
import java.util.Map;

import standin.StandInAd;
import standin.StandInSettings;

public class WindNewInterstitialAd {
    public final StandInAd standIn;
    private final WindNewInterstitialAdRequest request;
    private WindNewInterstitialAdListener listener;

    public WindNewInterstitialAd(WindNewInterstitialAdRequest request) {
        this.request = request;
        standIn = new StandInAd(request.placementId);
    }

    public void setWindNewInterstitialAdListener(WindNewInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInSettings.post(() -> {
            if (StandInSettings.fills(standIn.unitId)) {
                listener.onInterstitialAdLoadSuccess(request.userId);
            } else {
                listener.onInterstitialAdLoadError(new WindAdError(1, "no fill"), request.userId);
            }
        });
    }

    public String getEcpm() {
        return String.valueOf(Math.round(standIn.price));
    }

    public AdMetaData getWindAdMetaData() {
        return () -> standIn.requestId;
    }

    public void sendWinNotificationWithInfo(Map<String, Object> info) {
        standIn.notice("win " + info);
    }

    public void sendLossNotificationWithInfo(Map<String, Object> info) {
        standIn.notice("loss " + info);
    }

    public void show(HashMap<String, String> options) {
        // Closes right after showing, with no ad displayed; the real SDK displays the interstitial
        // until the user closes it.
        StandInSettings.post(() -> {
            listener.onInterstitialAdShow(request.userId);
            listener.onInterstitialAdClosed(request.userId);
        });
    }
}
