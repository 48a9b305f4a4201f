// Stand-in for the Sigmob ad SDK (not the real SDK): a reward video; the load answers on the main thread, show plays it through.
package com.sigmob.windad.rewardVideo;

import com.sigmob.windad.AdMetaData;
import com.sigmob.windad.WindAdError;

import java.util.HashMap;
import java.util.Map;

import standin.StandInAd;
import standin.StandInSettings;

public class WindRewardVideoAd {
    public final StandInAd standIn;
    private final WindRewardAdRequest request;
    private WindRewardVideoAdListener listener;
    private boolean ready;

    public WindRewardVideoAd(WindRewardAdRequest request) {
        this.request = request;
        standIn = new StandInAd(request.placementId);
    }

    public void setWindRewardVideoAdListener(WindRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInSettings.post(() -> {
            if (StandInSettings.fills(standIn.unitId)) {
                ready = true;
                listener.onRewardAdLoadSuccess(request.userId);
            } else {
                listener.onRewardAdLoadError(new WindAdError(1, "no fill"), request.userId);
            }
        });
    }

    public String getEcpm() {
        return String.valueOf(Math.round(standIn.price));
    }

    public AdMetaData getWindAdMetaData() {
        return () -> standIn.requestId;
    }

    public boolean isReady() {
        return ready;
    }

    /** Plays through on the main thread: start, reward, end, close. */
    public void show(HashMap<String, String> options) {
        ready = false;
        // The whole play, reward included, is reported in one posted task with nothing shown; the
        // real SDK reports these as the video plays and the user closes it.
        StandInSettings.post(() -> {
            listener.onRewardAdPlayStart(request.userId);
            listener.onRewardAdRewarded(new WindRewardInfo(true), request.userId);
            listener.onRewardAdPlayEnd(request.userId);
            listener.onRewardAdClosed(request.userId);
        });
    }

    public void sendWinNotificationWithInfo(Map<String, Object> info) {
        standIn.notice("win " + info);
    }

    public void sendLossNotificationWithInfo(Map<String, Object> info) {
        standIn.notice("loss " + info);
    }
}
