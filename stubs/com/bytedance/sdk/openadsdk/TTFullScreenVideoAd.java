// Stand-in for the com.bytedance.sdk.openadsdk ad SDK (not the real SDK): only what the project uses.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.Map;

import standin.StandInAd;
import standin.StandInSettings;

public class TTFullScreenVideoAd extends StandInAd {

    public TTFullScreenVideoAd(String unitId) {
        super(unitId);
    }

    public int getInteractionType() {
        return 3;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return TTAdNative.extra(this);
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is ignored here; the real SDK reports the ad's app download progress to it.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    // Plays through on the main thread: show, complete, close.
    public void showFullScreenVideoAd(Activity activity) {
        StandInSettings.post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onAdClose();
        });
    }
}
