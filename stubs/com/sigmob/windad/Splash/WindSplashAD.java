// Stand-in for the Sigmob ad SDK (not the real SDK): a splash ad; the load answers on the main thread, show puts a plain view in the container.
package com.sigmob.windad.Splash;

import android.view.ViewGroup;

import com.sigmob.windad.WindAdError;

import java.util.Map;

import standin.StandInAd;
import standin.StandInSettings;

public class WindSplashAD {
    public final StandInAd standIn;
    private final WindSplashAdRequest request;
    private final WindSplashADListener listener;
    private boolean ready;

    public WindSplashAD(WindSplashAdRequest request, WindSplashADListener listener) {
        this.request = request;
        this.listener = listener;
        standIn = new StandInAd(request.placementId);
    }

    public void loadAd() {
        StandInSettings.post(() -> {
            if (StandInSettings.fills(standIn.unitId)) {
                ready = true;
                listener.onSplashAdLoadSuccess(request.userId);
            } else {
                listener.onSplashAdLoadFail(new WindAdError(1, "no fill"), request.userId);
            }
        });
    }

    public String getEcpm() {
        return String.valueOf(Math.round(standIn.price));
    }

    public boolean isReady() {
        return ready;
    }

    /** Shown, then closed, on the main thread; a tap on the view is a click. */
    public void show(ViewGroup container) {
        ready = false;
        container.addView(StandInSettings.view(container.getContext(), "Ad " + standIn.requestId,
                v -> listener.onSplashAdClick(request.userId)));
        // Closes right after showing, with no countdown; the real splash stays up until its
        // countdown ends or it is skipped.
        StandInSettings.post(() -> {
            listener.onSplashAdShow(request.userId);
            listener.onSplashAdClose(request.userId);
        });
    }

    public void sendWinNotificationWithInfo(Map<String, Object> info) {
        standIn.notice("win " + info);
    }

    public void sendLossNotificationWithInfo(Map<String, Object> info) {
        standIn.notice("loss " + info);
    }
}
