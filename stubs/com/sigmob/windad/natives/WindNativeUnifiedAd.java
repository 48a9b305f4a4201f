// Stand-in for the Sigmob ad SDK (not the real SDK): the native loader; the load answers on the main thread with one ad.
package com.sigmob.windad.natives;

import com.sigmob.windad.WindAdError;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInAd;
import standin.StandInSettings;

public class WindNativeUnifiedAd {
    public final StandInAd standIn;
    private final WindNativeAdRequest request;
    private WindNativeAdLoadListener listener;

    public interface WindNativeAdLoadListener {
        void onAdLoad(List<WindNativeAdData> adList, String userId);

        void onAdError(WindAdError error, String userId);
    }

    public WindNativeUnifiedAd(WindNativeAdRequest request) {
        this.request = request;
        standIn = new StandInAd(request.placementId);
    }

    public void setNativeAdLoadListener(WindNativeAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInSettings.post(() -> {
            if (StandInSettings.fills(standIn.unitId)) {
                listener.onAdLoad(Collections.singletonList(new WindNativeAdData(standIn)), request.userId);
            } else {
                listener.onAdError(new WindAdError(1, "no fill"), request.userId);
            }
        });
    }

    public void destroy() {
    }

    public void sendWinNotificationWithInfo(Map<String, Object> info) {
        standIn.notice("win " + info);
    }

    public void sendLossNotificationWithInfo(Map<String, Object> info) {
        standIn.notice("loss " + info);
    }
}
